/*
 * Defines integer codes for transaction kinds. Values 0 to 6 are consecutive, and MANAGEMENT
 * stands apart at 255.
 */
package com.payment;

public class TransactionType {

    public static final int SIGNIN = 0;
    public static final int DOWNLOADAPP = 1;
    public static final int DOWNLOADCAK = 2;
    public static final int SALE = 3;
    public static final int VOID = 4;
    public static final int SIGNOUT = 5;
    public static final int REFUND = 6;
    public static final int MANAGEMENT = 255;
}
