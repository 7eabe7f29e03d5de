/* Stand-in for Landi's terminal SDK (eptapi, a device), which can't be had here: only the members that the app calls. */
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {
}
