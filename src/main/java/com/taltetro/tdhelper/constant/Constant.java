/*
 * Holds application-wide static constants; currently only the fetch page size.
 */
package com.taltetro.tdhelper.constant;

public class Constant {
    // 获取数据每次返回的条数
    public static final int LIMITS = 100;
}
