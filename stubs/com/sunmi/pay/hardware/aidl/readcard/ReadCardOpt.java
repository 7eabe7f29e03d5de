/* Stand-in for Sunmi's card reader (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.pay.hardware.aidl.readcard;

public class ReadCardOpt {
}
