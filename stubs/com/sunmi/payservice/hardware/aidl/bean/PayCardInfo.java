/* Stand-in for Sunmi's pay-service card data (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.payservice.hardware.aidl.bean;

public class PayCardInfo {
    public String track1;
    public String track2;
    public String track3;
}
