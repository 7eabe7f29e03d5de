/*
 * Builds JSON requests to create an advance-payment sheet, check one, look one up by customer,
 * page through orders, and page through wholesale customers. Each outcome goes to one shared
 * handler. Every method adds the same four session fields from CloudUtil plus its own fields, then
 * calls HttpHelper.RequestWithReturn and waits for its return value. On success it posts what 1000
 * with the response JSON, and on any exception it posts what 1002 with the exception text. Where a
 * flag argument exists, it is echoed in arg1 so the handler can tell which request replied.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.SysParm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FastPayHttp {
    private CloudUtil mCloudUtil;
    private static final String Tag = "FastPayHttp";
    private Context cx;
    private Handler handler;

    public FastPayHttp(Context cx, Handler handler) {
        this.cx = cx;
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }


    /**
     * 预收款单审核操作
     */

    public void
    checkedFastPay(final String relatedurl, final String SheetNo, final double discountAmount, final double amout, final String payway, final String payFlowNo) {
        // Sends SheetNo with Amount, DiscountAmount, PayWay and PayFlowNo. No BranchId is added
        // here, unlike the create and query calls.
        try {
            // 构造请求参数
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetNo",SheetNo);
            // JSONObject.put rejects NaN or infinite doubles with JSONException, so such an amount
            // ends up as a 1002 message and no request is sent.
            param.put("Amount",amout);
            param.put("DiscountAmount",discountAmount);
            param.put("PayWay",payway);
            param.put("PayFlowNo",payFlowNo);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                // This method has no flag parameter, so arg1 stays 0 as handed out by
                // Message.obtain. The handler must tell this reply apart by other means.
                msg.what = 1000;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            // The error message leaves arg1 unset, so a 1002 cannot be matched to a flag. obj is
            // null when the exception has no message.
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 创建预收款单
     */

    public void createFastPay(String relatedurl,final int flag, final long customerId,final double discountAmount, final double amout, final String payway,String payFlowNo,String memo) {
        try {
            // 构造请求参数
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // customerId goes out as a JSON number. Amount and DiscountAmount go as doubles, for
            // example 100.0 and 5.0, with no rounding applied here.
            param.put("CustomerId",customerId);
            param.put("Amount",amout);
            param.put("DiscountAmount",discountAmount);
            param.put("PayWay",payway);
            // BranchId is not an argument. It is read from SysParm each call, so the sheet is tied
            // to whatever branch is stored there at that moment.
            param.put("BranchId", SysParm.getSystem("BranchId",""));
            param.put("PayFlowNo",payFlowNo);
            // A null payway, payFlowNo or memo is simply absent from the body, because
            // JSONObject.put with a null value removes the key.
            param.put("Memo",memo);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 查询预收款单编号
     */

    public void queryFastPayInfo(String relatedurl,final int flag, final long customerId) {
        try {
            // 构造请求参数
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // The lookup is keyed only by customer and the stored branch. No sheet number or date
            // range is sent.
            param.put("CustomerId",customerId);
            param.put("BranchId", SysParm.getSystem("BranchId",""));
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 按条件分页查询订单
     */

    public void onQuerryWPorder(String url,int what,HashMap map){
        try {
            // 构造请求参数
            JSONObject data = new JSONObject();
            data.put("AppName", mCloudUtil.AppName());
            data.put("PKV", mCloudUtil.PKV());
            data.put("TenantCode", mCloudUtil.RequestTenantCode());
            data.put("SessionKey", mCloudUtil.RequestSessionKey());
            data.put("BranchId", SysParm.getSystem("BranchId",""));

            // Only the six recognised keys are copied and any other key is ignored. A null or
            // empty map sends just the session fields and BranchId, and skips the log line.
            if(map!=null&&!map.isEmpty()){
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {

                    // For a map of PageIndex "2", PageSize "20" and Note "x", the body gains
                    // PageIndex 2 and PageSize 20 as ints and drops Note. Each key appears once in
                    // a map, so HashMap's iteration order does not change the result.
                    Map.Entry entry = (Map.Entry) iter.next();
                    if("PageIndex".equals(entry.getKey().toString())){
                        // Values are read through toString. A value like "abc" throws
                        // NumberFormatException, and a null key or value throws
                        // NullPointerException, so the loop stops and a 1002 is sent before any
                        // HTTP call.
                        data.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
                    }else if("PageSize".equals(entry.getKey().toString())){
                        data.put("PageSize", Integer.parseInt(entry.getValue().toString()));
                    }else if("StartDate".equals(entry.getKey().toString())){
                        data.put("StartDate",entry.getValue().toString());
                    }else if("EndDate".equals(entry.getKey().toString())){
                        data.put("EndDate", entry.getValue().toString());
                    }else if("CustomerId".equals(entry.getKey().toString())){
                        // CustomerId is parsed as a long, so ids beyond int range still fit.
                        data.put("CustomerId", Long.parseLong(entry.getValue().toString()));
                    }else if("SheetNo".equals(entry.getKey().toString())){
                        data.put("SheetNo", entry.getValue().toString());
                    }

                }
                Log.i(Tag, data.toString());
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,url,data, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = what;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 查询批发客户信息
     */

    public void onQuerryWholeSaler(String relatedurl,final int flag,int startNum, int PageSize,String FilterStr) {
        try {
            // 构造请求参数
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // startNum is sent unchanged under the key PageIndex. A null FilterStr leaves Filter
            // out of the body, because JSONObject.put with null removes the key.
            param.put("Filter",FilterStr);
            param.put("PageIndex",startNum);
            param.put("PageSize",  PageSize);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl,param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }
}
