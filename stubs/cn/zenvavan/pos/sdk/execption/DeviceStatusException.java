/* Stand-in for the cn.zenvavan POS SDK, a device SDK that cannot be had here: the error a device in a wrong state raises. */
package cn.zenvavan.pos.sdk.execption;

public class DeviceStatusException extends RuntimeException {
    public DeviceStatusException(String message) {
        super(message);
    }
}
