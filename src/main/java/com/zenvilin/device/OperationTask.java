package com.zenvilin.device;

/**
 * Template for a device task. execute runs doWork and records the outcome instead of throwing, so
 * callers check isSuccess and getError afterwards.
 */
public abstract class OperationTask
{
	private boolean success;
	private Exception error;

	public final boolean execute()
	{
		try
		{
			doWork();
			setSuccess(true);
		}
		catch(Exception exception)
		{
			// Any Exception from doWork is kept here. A later successful run sets success but
			// leaves this error in place.
			setError(exception);
			setSuccess(false);
		}
		
		return isSuccess();
	}
	
	public final void finish()
	{
		onFinish();
	}
	
	public abstract void doWork() throws Exception;
	
	public abstract void onStart();
	
	public abstract void onFinish();
	
	public abstract String getTitle();
	
	/**
	 * @return true when task execution is successful
	 */
	public final boolean isSuccess()
	{
		return success;
	}
	
	/**
	 * Sets the flag indicating if task execution was successful.
	 * @param value execution flag
	 */
	protected final void setSuccess(boolean value)
	{
		success = value;
	}
	
	/**
	 * @return error object, error is not null when task execution failed
	 */
	public final Exception getError()
	{
		return error;
	}
	
	/**
	 * Sets the error object captured during task execution.
	 * @param value error object
	 */
	protected final void setError(Exception value)
	{
		error = value;
	}
}
