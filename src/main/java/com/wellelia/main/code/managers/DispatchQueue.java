/*
 * Runs a background thread with its own Looper and Handler, so callers can queue runnables and
 * messages onto it. The constructor starts the thread at once. run prepares the Looper, creates
 * the Handler and only then releases readyLatch, and each queueing or cancelling method waits on
 * that latch first. Subclasses override handleMessage to process sent messages.
 */
package com.wellelia.main.code.managers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class DispatchQueue extends Thread {

    private volatile Handler handler = null;
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    public DispatchQueue(final String threadName) {
        setName(threadName);
        start();
    }

    public void cancelRunnable(final Runnable runnable) {
        try {
            readyLatch.await();
            handler.removeCallbacks(runnable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cleanupQueue() {
        try {
            readyLatch.await();
            handler.removeCallbacksAndMessages(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMessage(Message inputMessage) { /* override in subclasses to handle messages */ }

    public void postRunnable(final Runnable runnable) {
        postRunnable(runnable, 0);
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare on this thread, so the no-argument Handler binds to this
        // thread's Looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DispatchQueue.this.handleMessage(msg);
            }
        };
        readyLatch.countDown();
        Looper.loop();
    }

    public void sendMessage(Message message, int delay) {
        try {
            readyLatch.await();
            // A delay of zero or less queues the message without any delay.
            if (delay <= 0) {
                handler.sendMessage(message);
            }
            else {
                handler.sendMessageDelayed(message, delay);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postRunnable(final Runnable runnable, final long delay) {
        try {
            readyLatch.await();
            if (delay <= 0) {
                handler.post(runnable);
            }
            else {
                handler.postDelayed(runnable, delay);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
