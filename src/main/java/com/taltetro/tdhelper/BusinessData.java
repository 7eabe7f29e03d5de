/*
 * Report row whose date, value and two rate fields are strings, each empty by default.
 */
package com.taltetro.tdhelper;

public class BusinessData {
    public String date="";
    public String data="";
    public String rate="";//毛利率
    public String comsition="";//构成率
}
