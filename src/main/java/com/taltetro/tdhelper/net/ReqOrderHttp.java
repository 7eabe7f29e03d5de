/*
 * Sends requisition-sheet requests to a server and reports each result to the caller's Handler.
 * Each request method builds a JSON request from the same four common fields (AppName, PKV,
 * TenantCode, SessionKey) provided by CloudUtil. It logs a copy without the session key and calls
 * HttpHelper.RequestWithReturn. A non-null response is posted as message 1000, with the caller's
 * flag in arg1 and the response in obj. An exception is posted as message 1002 with the exception
 * text. Sheets are addressed by SheetId, and most requests also carry SheetType.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.chainSheetDetailDto;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqOrderHttp {
    /**
     * The tag text is the same as in PurchaseHttp, so log lines from both classes appear under one
     * tag.
     */
    private static final String Tag = "PurchaseHttp";
    /**
     * Holds a value that callers store and read through setmDialogType and getmDialogType. No
     * request method in this class reads it.
     */
    private int mDialogType;
    private Context cx;
    private CloudUtil mCloudUtil;
    private Handler handler;

    public ReqOrderHttp(Context cx, Handler handler) {
        this.cx = cx;
        // One CloudUtil is built per instance and supplies the four common fields to every
        // request.
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }

    // Request text for the log, without the session key
    private static String logParam(JSONObject param) throws JSONException {
        // Copying through text keeps the removal of SessionKey from affecting the request that is
        // actually sent.
        JSONObject copy = new JSONObject(param.toString());
        copy.remove("SessionKey");
        return copy.toString();
    }

    public void onQueryAllBranch(String relatedurl, int flag)
    {

    }
    /**
     * Queries a page of requisition sheets using the filters in map. Unlike the purchase query, it
     * sends no IsPO, and it takes the page number under PageNumber.
     */
    public void onQuerryReqorder(String relatedurl, int flag, HashMap map) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (null != map && !map.isEmpty()) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Only the listed keys are copied, and unknown keys are dropped. PageNumber
                    // and PageSize become int, and CustomerId, BranchId and WorkerId become long.
                    // DBranchId and DeliverStatus stay strings. For example,
                    // {"BranchId":"7","DBranchId":"9"} sends BranchId 7 as a number and DBranchId
                    // "9" as text. A non-numeric value in a parsed key throws, which leads to
                    // message 1002.
                    if ("PageNumber".equals(entry.getKey().toString()))
                        param.put("PageNumber", Integer.parseInt(entry.getValue().toString()));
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
                    else if ("CustomerId".equals(entry.getKey().toString()))
                        param.put("CustomerId", Long.parseLong(entry.getValue().toString()));
                    else if ("BranchId".equals(entry.getKey().toString()))
                        param.put("BranchId", Long.parseLong(entry.getValue().toString()));
                    else if ("WorkerId".equals(entry.getKey().toString()))
                        param.put("WorkerId", Long.parseLong(entry.getValue().toString()));
                    else if ("DeliverStatus".equals(entry.getKey().toString()))
                        param.put("DeliverStatus", entry.getValue().toString());
                    else if ("DBranchId".equals(entry.getKey().toString()))
                        param.put("DBranchId", entry.getValue().toString());
                }
                // Logging happens only when the map held entries. An unfiltered query is sent
                // without a log line.
                Log.i(Tag, logParam(param));
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            // A null response sends no message, so the caller gets no reply for that request.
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
     * SheetType is lower-cased here, so "PI" and "pi" produce the same request. A null transNo
     * throws NullPointerException and is reported as 1002.
     */
    public void onQuerryDetail(String relatedurl, int flag, String transNo, long id) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetType", transNo.toLowerCase());
            param.put("SheetId", id);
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
     * Looks up one item for the given delivery type. The result carries flag in arg1 like the
     * other requests.
     */
    public  void  onQueryItemPriceStork(int flag,String DeliveryType,Long ItemId,long branchId,long dBranchId)
    {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("DeliveryType",DeliveryType);
            // The single ItemId is wrapped in a one-element ItemIds array.
            param.put("ItemIds",new JSONArray().put(ItemId));
            // The branch pair is sent only when both ids are non-zero. For example, branchId 5
            // with dBranchId 0 sends neither key. Note that these keys start with a lower-case
            // letter, unlike the other fields.
            if(branchId!=0&&dBranchId!=0)
            {
                param.put("branchId",branchId);
                param.put("dBranchId",dBranchId);
            }
            Log.i(Tag, logParam(param));
            // The endpoint is fixed here rather than passed in by the caller.
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, "client/clientchainsheet/queryitem", param, handler);
            Message msg = Message.obtain();
            if (null != infoResponse) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    public int getmDialogType() {
        return mDialogType;
    }

    public void setmDialogType(int mDialogType) {
        this.mDialogType = mDialogType;
    }

    /**
     * Saves a requisition sheet as a master plus three detail lists. Memo on orderitem is changed
     * in place when it holds the text "null".
     */
    public void onDishUpdate(String relatedurl, int flag, String transNo, chainSheetMasterDto orderitem,
                             List<chainSheetDetailDto> addlist,
                             List<chainSheetDetailDto> modifiedlist,
                             List<chainSheetDetailDto> delelist) {
        try {

            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // The sheet type is lower-cased before sending, as in the detail query. A null transNo
            // ends in message 1002.
            param.put("SheetType", transNo.toLowerCase());
            if ("null".equals(orderitem.getMemo())) {
                orderitem.setMemo("");
            }
            // Master is serialized only after the Memo fix above, so the cleared value is the one
            // sent.
            param.put("Master", JSONUtils.toJSON(orderitem));
            JSONArray ad_jsArray, mod_jsArray, del_jsArray;
            // A null list omits its key, and an empty list sends an empty array. Keys here are
            // AddedDetail, ModifiedDetail and DeletedDetail, not the *Items names that
            // PurchaseHttp uses.
            if (addlist != null) {
                ad_jsArray = new JSONArray();
                for (int i = 0; i < addlist.size(); i++) {
                    ad_jsArray.put(JSONUtils.toJSON(addlist.get(i)));
                }
                param.put("AddedDetail", ad_jsArray);
            }
            if (modifiedlist != null) {
                mod_jsArray = new JSONArray();
                for (int i = 0; i < modifiedlist.size(); i++) {
                    mod_jsArray.put(JSONUtils.toJSON(modifiedlist.get(i)));
                }
                param.put("ModifiedDetail", mod_jsArray);
            }
            if (delelist != null) {
                del_jsArray = new JSONArray();
                for (int i = 0; i < delelist.size(); i++) {
                    del_jsArray.put(JSONUtils.toJSON(delelist.get(i)));
                }
                param.put("DeletedDetail", del_jsArray);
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
     * Deletes a sheet by SheetId. sheetype is sent as given, without the lower-casing used by the
     * detail query and the update.
     */
    public void onOrderDelete(String relatedurl, int flag, long id, String sheetype) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", id);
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

    /**
     * Audits a sheet. SheetId, ModifiedCount and SheetType are sent as given. Note that flag is
     * the fourth parameter in this method.
     */
    public void onAuditOrder(String relatedurl, long id, int modifcout, int flag, String sheetype) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", id);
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
