/*
 * Declares the start and stop operations of a scan for implementers.
 */
package com.taltetro.presenter;

public interface BasePresenter {
    void startScan();
    void stopScan();
}
