package com.taltetro.cloud.pos.util;

/**
 * All fields are mutable statics shared across the whole process. Special price types are string
 * codes "20" to "24".
 */
public class ConstantUtil {

    public static Boolean isForFree = false;

    //折扣比例
    public static String discount = "1";
    //价格便签的价格
    public static String price = "20";
    /**
     * special price type
     */
    //直接折扣特价
    public static String DIRECT_SPECIAL_PRICE = "20";
    //件数特价
    public static String PIECE_COUNT_SPECIAL_PRICE = "21";
    //凑单特价
    public static String FULL_AMOUNT_SPECIAL_PRICE = "22";
    //N件M折
    public static String EVEN_NUMBER_SPECIAL_PRICE = "23";
    //条件组合特价
    public static String CONDITION_COMBINE_SPECIAL_PRICE = "24";
    /**
     * price label print type
     */
    public static int type = 0;
    /**
     * price label print level
     */
    public static int level = 0;
}
