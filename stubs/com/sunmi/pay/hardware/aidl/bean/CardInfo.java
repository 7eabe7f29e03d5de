/* Stand-in for Sunmi's card-reader card data (a device), which can't be had here: only the members that the app calls. */
package com.sunmi.pay.hardware.aidl.bean;

public class CardInfo {
}
