/*
 * Maps payment-line flags to fixed int codes and back.
 */
package com.taltetro.tdhelper.enm;

public enum PosEnumPayFlag {

    /// 支付
    Pay(0),
    /// 找零

    Odd(1),
    /// 小找零

    SmallChange(2);

    private int value;

    PosEnumPayFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over values(); any number other than 0, 1 or 2 throws IllegalArgumentException
     * with no message.
     */
    public static PosEnumPayFlag  getEnum(int arg) {
        for (PosEnumPayFlag v : values()) {
            if (arg == v.getValue()) {
                return v;
            }
        }
        throw new IllegalArgumentException();
    }
}
