package com.zenvilin.util.net;

import com.zenvilin.logging.Log;

import java.io.IOException;
import java.net.InetAddress;

public final class HostReachability
{
	private static final int TIMEOUT_MS = 1000;

	private HostReachability() {}

	/**
	 * True when the host answers within a second; errors are logged under tag and give false.
	 */
	public static boolean isReachable(String host, String tag)
	{
		try
		{
			return InetAddress.getByName(host).isReachable(TIMEOUT_MS);
		}
		catch (IOException e)
		{
			Log.warning(tag, e);
			return false;
		}
	}
}
