package com.norrovel.dating.message.im.Task;

import com.norrovel.dating.message.im.IMManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the IM tasks one after another, off the UI thread. mIMUserID names the conversation that is
 * open on screen (null when none), so its new messages are not counted as unread.
 */
public class IMCommonTaskThread extends Thread {

    /**
     * This is volatile because another thread writes it while this thread reads it.
     */
    public volatile String mIMUserID;

    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public IMCommonTaskThread() {
        super("im-common-task");
        // As a daemon, this thread does not keep the process alive.
        setDaemon(true);
    }

    public void add(Runnable task) {
        queue.add(task);
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // Interrupting the thread while it waits ends it, and tasks still queued never
                // run.
                return;
            }
            try {
                task.run();
            } catch (Exception e) {
                // One failed task must not stop the ones after it.
                e.printStackTrace();
            }
        }
    }

    /**
     * A job for this thread; enqueue puts it at the end of the queue.
     */
    public abstract static class Task implements Runnable {

        /**
         * The cast throws when getCommonThread returns anything but an IMCommonTaskThread.
         */
        public void enqueue() {
            ((IMCommonTaskThread) IMManager.getInstance().getCommonThread()).add(this);
        }
    }
}
