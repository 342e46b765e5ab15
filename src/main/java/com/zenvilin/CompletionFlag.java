package com.zenvilin;

/**
 * Auto-reset event: notifyNext sets the flag and a waiter that sees it clears it again.
 */
public class CompletionFlag
{
	private boolean signaled;

	public synchronized void notifyNext()
	{
		signaled = true;
		notifyAll();
	}

	/**
	 * Waits without limit; false when the thread is interrupted.
	 */
	public boolean waitNext()
	{
		return waitNext(0);
	}

	/**
	 * Waits up to timeout ms, 0 meaning without limit; false on timeout or interrupt.
	 */
	public synchronized boolean waitNext(int timeout)
	{
		long deadline = System.currentTimeMillis() + timeout;
		try
		{
			while (!signaled)
			{
				long left = deadline - System.currentTimeMillis();
				if (timeout > 0 && left <= 0)
					return false;
				wait(timeout > 0 ? left : 0);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
		signaled = false;
		return true;
	}
}
