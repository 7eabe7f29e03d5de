/*
 * Receives each scanned code as a String through one callback.
 */
package com.sr.scan.sdk;

public interface ScanCodeCallback
{
    void scanCodeResult(String code);
}
