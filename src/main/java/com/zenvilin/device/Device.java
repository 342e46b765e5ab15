package com.zenvilin.device;

/**
 * A named port-like device. open may throw; close declares no exception.
 */
public interface Device 
{
	
	/**
	 * Open port
	 * @throws Exception
	 */
	public void open() throws Exception;
	
	public String getName();
	public void setName(String deviceName);
	
	/**
	 * Close port
	 */
	public void close();
}
