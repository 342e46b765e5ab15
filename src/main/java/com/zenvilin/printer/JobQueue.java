/*
 * PrinterLink base that separates callers from a slow link: write and transact append jobs to a
 * shared list and signal a single worker thread. The worker drains the list in batches and passes
 * each batch to the subclass's processJobs. The session methods start and stop that worker.
 * transact blocks until the worker marks its job complete or the timeout runs out. executeJobs is
 * the helper subclasses use to send a batch and read the replies.
 */
package com.zenvilin.printer;

import com.zenvilin.CompletionFlag;
import com.zenvilin.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public abstract class JobQueue implements PrinterLink {


    protected class Job {
        public byte[] data;

        public Job(byte[] input) {
            data = input;
        }
    }

    /**
     * A job that expects a reply: the worker fills response in place and then releases the waiting
     * caller.
     */
    protected class SyncJob extends Job {
        public byte[] response;
        private CompletionFlag waiter;

        public SyncJob(byte[] input, byte[] outputBuffer) {
            super(input);
            this.response = outputBuffer;
            waiter = new CompletionFlag();
        }

        public void complete() {
            waiter.notifyNext();
        }

        public boolean await(int timeout) {
            return waiter.waitNext(timeout);
        }
    }

    /**
     * timeout is used only by transact when it waits for a reply.
     */
    public JobQueue(int timeout) {
        this.timeout = timeout;
        // Worker thread: waits for queued jobs and hands them to processJobs in batches
        Runnable worker = new Runnable() {
            private List<Job> batch = new ArrayList<Job>();

            @Override
            public void run() {
                while (!JobQueue.this.worker.isInterrupted() && signal.waitNext()) {
                    // Drains under the lock, then processes outside it, so write and transact are
                    // not held up by a slow link.
                    synchronized (jobs) {
                        batch.addAll(jobs);
                        jobs.clear();
                    }
                    processJobs(batch);
                    batch.clear();
                }
                // What is still queued is sent before the worker ends.
                synchronized (jobs) {
                    batch.addAll(jobs);
                    jobs.clear();
                }
                if (!batch.isEmpty())
                    processJobs(batch);
                synchronized (JobQueue.this.worker) { JobQueue.this.worker.notify(); }
            }
        };
        // The thread is created here but only started by openSession.
        this.worker = new Thread(worker);
    }

    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String value) {
        name = value;
    }

    /**
     * Called on the worker thread with a batch that is cleared after it returns, so
     * implementations must not keep the list.
     */
    protected abstract void processJobs(List<Job> batch);

    @Override
    public void openSession() {
        // Thread.start throws IllegalThreadStateException if openSession runs twice on the same queue.
        worker.start();
    }

    /**
     * Sends jobs in order; for a SyncJob, it reads until response is full before moving on to the
     * next job.
     */
    protected void executeJobs(InputStream inputStream, OutputStream outputStream, List<Job> batch) throws IOException {
        for (Job data : batch) {

            outputStream.write(data.data);
            Log.info(getName(), String.format("send data %d bytes", data.data.length));
            if (data instanceof SyncJob) {
                SyncJob syncData = (SyncJob) data;
                int n = 0;
                Log.info(getName(), String.format("start read cmd response %d bytes", syncData.response.length));
                // Reads fill the buffer in pieces: for an 8-byte response, reads of 5 and then 3
                // move n to 5 and then to 8, which ends the loop.
                while (n < syncData.response.length) {
                    int l = inputStream.read(syncData.response, n, syncData.response.length - n);
                    // End of stream stops reading with the buffer partly filled, yet the job is
                    // still completed.
                    if (l < 0) {
                        break;
                    } else if (l != 0) {
                        n += l;
                        Log.info(getName(), String.format("chunk read %d bytes", l));
                    }
                }

                Log.info(getName(), String.format("cmd response %d bytes", syncData.response.length));
                syncData.complete();
            }
        }
    }

    @Override
    public void closeSession() {
        // The worker leaves its loop at the next check of the interrupt flag, sends what is still
        // queued and ends; closeSession waits for it.
        worker.interrupt();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final int timeout;

    /**
     * Shared between callers and the worker; every access is synchronized on this list.
     */
    private final List<Job> jobs = new ArrayList<Job>();
    /**
     * Signalled on each enqueue to wake the worker.
     */
    private final CompletionFlag signal = new CompletionFlag();
    private final Thread worker;

    @Override
    public void write(byte[] data) throws IOException {
        synchronized (jobs) {
            jobs.add(new Job(data));
            signal.notifyNext();
        }
    }

    @Override
    public void transact(byte[] data, byte[] outputBuffer) throws IOException, TimeoutException {
        SyncJob syncData = new SyncJob(data, outputBuffer);
        synchronized (jobs) {
            jobs.add(syncData);
            signal.notifyNext();
        }

        // On timeout the job stays queued or in flight; only the caller gives up.
        if (!syncData.await(timeout)) {
            throw new TimeoutException();
        }
    }

}
