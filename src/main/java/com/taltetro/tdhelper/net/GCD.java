/*
 * Static helpers that run a DispatchTask on a new thread or on the main looper. Each either
 * returns at once or waits for completion. Each waiting call makes its own AtomicBoolean, which
 * the runner sets and the caller polls.
 */
package com.taltetro.tdhelper.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 线程助手
 *
 */
public class GCD {

    /**
     * Bound to the main looper when the class loads, so posted tasks run on the main thread
     * whichever thread posts them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void dispatch_async_in_thread(final DispatchTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }).start();
    }

    //  在主线上执行异步
    public static void dispatch_async_in_main_thread(final DispatchTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    //  在子线程中执行并等待完成
    public static void dispatch_sync_in_thread(final DispatchTask task) {
        final AtomicBoolean result = new AtomicBoolean(false);// 使用原子boolean
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } finally {
                    // Set in finally so the waiting caller is released even when the task throws.
                    result.set(true);
                }
            }
        }).start();
        while (!result.get()) {

        }
    }

    //  在主线上执行并等待完成
    public static void dispatch_sync_in_main_thread(final DispatchTask task) {
        // On the main thread the task runs inline, because posting and then spinning here would
        // keep the looper from ever running it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.execute();
            return;
        }
        final AtomicBoolean result = new AtomicBoolean(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                task.execute();
                result.set(true);
            }
        });
        while (!result.get()) {

        }
    }
}
