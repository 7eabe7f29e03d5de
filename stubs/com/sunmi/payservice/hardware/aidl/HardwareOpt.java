/* Stand-in for Sunmi's pay-service hardware handle (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.payservice.hardware.aidl;

public class HardwareOpt {
}
