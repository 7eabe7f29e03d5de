/* Stand-in for the Chainway (rscja) device API, which cannot be had here: the error raised when the device is not configured. */
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
