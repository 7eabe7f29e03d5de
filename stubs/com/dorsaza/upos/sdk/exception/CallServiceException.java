/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: the error a failed device-service call raises. */
package com.dorsaza.upos.sdk.exception;

public class CallServiceException extends Exception {
    public CallServiceException() {
    }
}
