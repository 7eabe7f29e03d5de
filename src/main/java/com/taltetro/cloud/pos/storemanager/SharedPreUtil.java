/*
 * Wraps the app's private SharedPreferences file "dale" and declares the key strings and scope
 * codes used with it. The constructor opens the file and creates one Editor, which putString and
 * commit share. Values staged with putString are written only when commit is called on the same
 * instance. getEditor returns a separate Editor on each call, and changes made through it need
 * their own commit or apply.
 */
package com.taltetro.cloud.pos.storemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
    public Context mContext;
    public SharedPreferences daleshare;
    /**
     * This editor is created once per instance, and putString calls accumulate on it until
     * commit().
     */
    SharedPreferences.Editor  edit;
    /**
     * Four distinct int codes, 0 through 3, one for each scope name.
     */
    public static final  int singlescope = 0;
    public static final  int categoryscope = 1;
    public static final  int brandscope = 2;
    public static final  int allscope = 3;
    /**
     * These keys are public static but not final, so any code that reassigns one changes which
     * preference entry later reads and writes use.
     */
    public static String Constant_IsCashier="Constant.IsCashier";
    public static String isAidlPrintOpened = "是否打开AIDL打印";
    public static String SendInOrder = "调入门店Id";
    public static String SendInBrandName = "调入门店名称";
    public static String SendOutOrder = "调出门店Id";
    public static String SendOutBrandName = "调出门店名称";
    public static String SendStatus = "发货状态";
    public static String WhsleId = "批发商";
    public static String ReadCardType = "读卡类型";
    public static String CodeStr = "电子秤条码";
    public static String CodeFormat = "条码格式";
    public static String BlanceSign = "秤标识";
    public static String MoneyPrecise = "金额精度";
    public static String WeightPrecise = "重量精度";
    public static String stime = "开始时间";
    public static String etime = "结束时间";
    public static String SheetType = "单据类型";
    public static String VendorId = "供应商";
    public static String WorkerId = "经手人ID";
    public static String audit_status = "审核状态";
    public static String queryStork = "盈点";
    public static String makeperson = "制定人";
    public static String auditperson = "审单人";
    public static String dishscope = "盘点范围";
    public static String BatchNo ="";
    public static String Memo = "备注";
    public static String category = "类别";
    public static String branch = "门店";
    public static String brank = "品牌";
    /**
     * vendor holds the same text as VendorId, so both names address the same preference entry.
     */
    public static String vendor = "供应商";
    public static String ProStatus = "商品状态";
    public static String ValuateType = "计价类型";
    public static String SaleStatus = "销售情况";
    public static String ISLIKE="0";
    public static String scanWithDailog = "0";
    public SharedPreUtil(Context cx){
        mContext = cx;
        daleshare = mContext.getSharedPreferences("dale", Context.MODE_PRIVATE);
        this.edit =daleshare.edit();
    }
    public SharedPreferences getShare(){
        return daleshare;
    }

    public SharedPreferences.Editor getEditor(){
        // edit() hands back a new Editor on each call, distinct from the edit field, so commit()
        // below does not write changes made through this one.
        return getShare().edit();
    }
    public void commit(){
        // This writes everything staged through putString synchronously. The boolean result is
        // ignored, so a failed write is not reported.
        edit.commit();
    }
    public void putString(String flag,String value){
        edit.putString(flag,value);
    }
}
