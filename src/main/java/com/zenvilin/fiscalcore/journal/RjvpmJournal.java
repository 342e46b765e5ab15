package com.zenvilin.fiscalcore.journal;

import com.zenvilin.device.storage.FileStorage;
import com.zenvilin.device.storage.Storage;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;

import java.io.File;

/**
 * A journal on a virtual fiscal memory: RJVPM.fm, a 256 KiB file in store.
 */
public class RjvpmJournal extends RecJournal2
{
	public RjvpmJournal(File store, File stateFile)
	{
		super(createMemory(store), stateFile);
	}

	private static FiscalMemory createMemory(File store)
	{
		Storage storage = new Storage(new FileStorage(new File(store, "RJVPM.fm").getPath(), 1024 * 256, (byte)0xFF), "RJVPM");
		storage.execute();
		return new FiscalMemory(storage);
	}
}
