/*
 * Sends purchase-sheet requests to a server and reports each result to the caller's Handler. Every
 * public method builds a JSON request from four common fields (AppName, PKV, TenantCode,
 * SessionKey, all taken from one CloudUtil) plus its own fields. It logs a copy of the request
 * with the session key removed and calls HttpHelper.RequestWithReturn. A non-null response goes to
 * the Handler as message 1000, with the caller's flag in arg1 and the response in obj. Any
 * exception goes to the Handler as message 1002, carrying the exception text.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.StockSheet;
import com.taltetro.tdhelper.StockSheetDetail;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHttp {
    /**
     * Log tag for the Log.i calls made before each request.
     */
    private static final String Tag = "PurchaseHttp";
    private Context cx;
    private CloudUtil mCloudUtil;
    /**
     * Receives every result message, and is also passed into each HttpHelper.RequestWithReturn
     * call.
     */
    private Handler handler;

    /**
     * The CloudUtil is built once from the context and then supplies the four common request
     * fields on every call.
     */
    public PurchaseHttp(Context cx, Handler handler) {
        this.cx = cx;
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }

    // Request text for the log, without the session key
    private static String logParam(JSONObject param) throws JSONException {
        // Rebuilding the object from its text gives an independent copy, so removing SessionKey
        // here leaves the request that is sent untouched.
        JSONObject copy = new JSONObject(param.toString());
        copy.remove("SessionKey");
        return copy.toString();
    }

    /**
     * Queries a page of sheets. IsPO is always sent, and the optional filters come from map. The
     * caller's flag comes back as arg1 so it can tell which query a 1000 message answers.
     */
    public void onQuerryPorder(String relatedurl, int flag, HashMap map, boolean IsPO) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("IsPO", IsPO);
            // With a null or empty map, only the common fields and IsPO are sent, and nothing is
            // logged.
            if (null != map && !map.isEmpty()) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Only the listed keys are copied, and any other key is ignored. PageIndex and
                    // PageSize are parsed to int, and VendorId, BranchId and WorkerId to long. For
                    // example, {"PageIndex":"2","VendorId":"x"} puts PageIndex 2, then fails on
                    // VendorId with NumberFormatException, which ends in message 1002.
                    if ("PageIndex".equals(entry.getKey().toString()))
                        param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
                    else if ("PageSize".equals(entry.getKey().toString()))
                        param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
                    else if ("SheetNo".equals(entry.getKey().toString()))
                        param.put("SheetNo", entry.getValue().toString());
                    else if ("StartDate".equals(entry.getKey().toString()))
                        param.put("StartDate", entry.getValue().toString());
                    else if ("EndDate".equals(entry.getKey().toString()))
                        param.put("EndDate", entry.getValue().toString());
                    else if ("Status".equals(entry.getKey().toString()))
                        param.put("Status", entry.getValue().toString());
                    else if ("SheetType".equals(entry.getKey().toString()))
                        param.put("SheetType", entry.getValue().toString());
                    else if ("VendorId".equals(entry.getKey().toString()))
                        param.put("VendorId", Long.parseLong(entry.getValue().toString()));
                    else if ("BranchId".equals(entry.getKey().toString()))
                        param.put("BranchId", Long.parseLong(entry.getValue().toString()));
                    else if ("WorkerId".equals(entry.getKey().toString()))
                        param.put("WorkerId", Long.parseLong(entry.getValue().toString()));
                }
                // Logging sits inside the map check, so unfiltered queries are not logged.
                Log.i(Tag, logParam(param));
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            // When the response is null, the Handler gets no message at all, neither 1000 nor
            // 1002.
            if (null != infoResponse) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            // Parse failures, JSON errors and exceptions thrown by the request all end here. The
            // caller sees them only as a 1002 message whose obj is the exception message, which
            // may be null.
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches one sheet by its Id. The result is delivered the same way as in the paged query.
     */
    public void onQuerryDetail(String relatedurl, int flag, long id) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Id", id);
            Log.i(Tag, logParam(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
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
     * The endpoint is fixed here rather than passed in, and no filter fields are added.
     */
    public void onQuerrySimpleVendor(int flag) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            Log.i(Tag, logParam(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, "client/clientitems/GetVendorList", param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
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
     * Saves one sheet as a master plus three detail lists. The orderitem passed in is changed in
     * place: its TransNo, IO and Memo may be rewritten before it is serialized.
     */
    public void onDishUpdate(String relatedurl, int flag, StockSheet orderitem, List<StockSheetDetail> addlist,
                             List<StockSheetDetail> modifiedlist, List<StockSheetDetail> delelist) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // The original value is captured first, so both checks below test what the caller
            // passed, not what the first check wrote.
            String TransNo = orderitem.getTransNo();
            // Each of the two text labels becomes a sheet code with a stock direction: the first
            // becomes PI with IO "+", the second RO with IO "-".
            if ("收货单".equals(TransNo)) {
                orderitem.setTransNo("PI");
                orderitem.setIO("+");
            } else if ("退货单".equals(TransNo)) {
                orderitem.setTransNo("RO");
                orderitem.setIO("-");
            }
            // A TransNo already given as PI or RO still gets its IO set. A label matched above
            // does not match again here, because TransNo holds the captured original.
            if ("PI".equals(TransNo)) {
                orderitem.setTransNo("PI");
                orderitem.setIO("+");
            } else if ("RO".equals(TransNo)) {
                orderitem.setTransNo("RO");
                orderitem.setIO("-");
            }
            // The literal text "null" in Memo is cleared to an empty string before serialization.
            if ("null".equals(orderitem.Memo)) {
                orderitem.Memo = "";
            }
            // Master must be serialized after the normalization above, or the unconverted TransNo,
            // IO and Memo would be sent.
            param.put("Master", JSONUtils.toJSON(orderitem));
            JSONArray ad_jsArray, mod_jsArray, del_jsArray;
            // A null list leaves its key out of the request. An empty list sends an empty array.
            // The same rule holds for the modified and deleted lists.
            if (addlist != null) {
                ad_jsArray = new JSONArray();
                for (int i = 0; i < addlist.size(); i++) {
                    ad_jsArray.put(JSONUtils.toJSON(addlist.get(i)));
                }
                param.put("AddedItems", ad_jsArray);
            }
            if (modifiedlist != null) {
                mod_jsArray = new JSONArray();
                for (int i = 0; i < modifiedlist.size(); i++) {
                    mod_jsArray.put(JSONUtils.toJSON(modifiedlist.get(i)));
                }
                param.put("ModifiedItems", mod_jsArray);
            }
            if (delelist != null) {
                del_jsArray = new JSONArray();
                for (int i = 0; i < delelist.size(); i++) {
                    del_jsArray.put(JSONUtils.toJSON(delelist.get(i)));
                }
                param.put("DeletedItems", del_jsArray);
            }
            Log.i(Tag, logParam(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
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
     * Deletes a sheet by Id. Only the common fields and Id are sent.
     */
    public void onOrderDelete(String relatedurl, int flag, long id) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Id", id);
            Log.i(Tag, logParam(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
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
     * Audits sheet id. ModifiedCount and SheetType are sent exactly as the caller gives them. Note
     * that flag is the fourth parameter here, not the second.
     */
    public void onAuditOrder(String relatedurl, long id, int modifcout, int flag, String sheetype) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Id", id);
            param.put("ModifiedCount", modifcout);
            param.put("SheetType", sheetype);
            Log.i(Tag, logParam(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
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
