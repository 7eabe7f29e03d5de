/*
 * Declares a one-method callback interface, CallAty, taking a single String total.
 */
package com.taltetro.cloud.pos.notifymsg;

public interface FragmentCallback {
    void CallAty(String total);
}
