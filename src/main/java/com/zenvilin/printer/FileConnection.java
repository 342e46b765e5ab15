/*
 * Treats a file as a printer link. openSession opens a writer, in append or truncate mode, and a
 * reader that starts at the beginning of the same file. write sends bytes through the writer, and
 * transact writes a command and then fills the response from the reader. Every I/O method checks
 * its stream for null, so calls made before openSession, or after a failed one, do nothing. open
 * is a no-op, and close delegates to closeSession.
 */
package com.zenvilin.printer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Physical channel represented as a file.
 * 
 */
public class FileConnection implements PrinterLink{

  private File file;
  private OutputStream outputStream;
  private boolean append;
  private InputStream inputStream;
  
  public FileConnection(File file,boolean append) {
    this.file=file;
    this.append=append;
  }
  
  /**
   * Creates the file when it is missing. If that fails, no streams are opened and write and
   * transact do nothing.
   */
  @Override
  public void openSession() {
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
    }
    try {
      // The writer is opened before the reader, so with append false the file is truncated before
      // any reading starts.
      outputStream=new FileOutputStream(file,append);
      inputStream=new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void write(byte[] chars) throws IOException {
    if (outputStream!=null) {      
      this.outputStream.write(chars);
    }
  }
  
  public static final String PRINTER_NAME="PrinterFile";
  
  @Override
  public void closeSession() {
    try {
      // Each stream is closed in its own try, so a failure on the first still lets the second be
      // closed.
      if (inputStream!=null) {
        inputStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      if (outputStream!=null) {
        outputStream.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  private String name;
  @Override
  public String getName() {
    // Null until setName is called.
    return name;
  }
  @Override
  public void setName(String name) {
    this.name=name;
  }

  @Override
  public void open() {
  }

  @Override
  public boolean isOffline() {
    return false;
  }

  @Override
  public void transact(byte[] cmd, byte[] response) throws IOException {
    if (outputStream!=null) {      
      outputStream.write(cmd);
    }
    if (inputStream!=null) {
     // Reads until the response is full or the file ends.
     inputStream.readNBytes(response, 0, response.length);
    }
  }

  @Override
  public void close() {
    closeSession();
  }

}
