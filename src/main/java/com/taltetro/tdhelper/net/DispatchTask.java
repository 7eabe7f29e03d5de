/*
 * Single-method callback that GCD runs on a worker or main thread.
 */
package com.taltetro.tdhelper.net;

/**
 * 续派任务接口
 *
 */
public interface DispatchTask {

    void execute();
}
