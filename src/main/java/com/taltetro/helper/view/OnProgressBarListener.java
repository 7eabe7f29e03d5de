package com.taltetro.helper.view;

/**
 * Passes the new progress together with a caller-defined flag.
 */
public interface OnProgressBarListener {
    /**
     * Notifies a progress change.
     *
     * @param newProgress the current progress value.
     */
    void onProgressChange(int newProgress, int flag);
}
