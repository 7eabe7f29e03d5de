/*
 * Builds JSON request bodies for wholesale operations (customer lookup, save and delete; sheet
 * query, detail, update, delete and audit; price lookup) and hands each one to
 * HttpHelper.RequestWithReturn, whose returned JSONObject the calling thread waits for. Every
 * request starts with the same four fields from CloudUtil: AppName, PKV, TenantCode and
 * SessionKey. Outcomes go to the Handler given to the constructor: a non-null response arrives as
 * what 1000 with arg1 set to the caller's flag and obj holding the response. A caught exception
 * arrives as what 1002 with the exception message in obj. Logged bodies pass through paramForLog
 * so that SessionKey never reaches the log.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.WhsleSheetDetailDto;
import com.taltetro.tdhelper.WhsleSheetMasterDto;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholesaleHttp {
    /**
     * Log tag for every Log.i in this class; its text differs from the class name, so log filters
     * must use this string.
     */
    private static final String Tag = "PurchaseHttp";
    /**
     * Passed to CloudUtil once and to every HttpHelper call.
     */
    private Context cx;
    /**
     * Receives every 1000 and 1002 message and is also handed to HttpHelper on each request.
     */
    private Handler handler;
    /**
     * Supplies the four common fields; each method calls it anew per request, so a changed session
     * key is picked up on the next call.
     */
    private CloudUtil mCloudUtil;


    /**
     * The CloudUtil is built from the same context that is later passed to HttpHelper.
     */
    public WholesaleHttp(Context cx, Handler handler) {
        this.cx = cx;
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }

    /**
     * 日志输出用 不含SessionKey
     * */
    private static String paramForLog(JSONObject param) {
        // Round-trips through a string to get an independent copy, so removing SessionKey leaves
        // the body that is actually sent untouched; a parse failure logs an empty string instead.
        try {
            JSONObject copy = new JSONObject(param.toString());
            copy.remove("SessionKey");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Sends the common fields plus Filter and logs nothing. Only JSONException is caught here, so
     * any other runtime exception reaches the caller instead of becoming a 1002. A null filterStr
     * removes the Filter key, following Android's org.json put semantics.
     */
    public void SelectWsorArea(String relatedurl, final int flag,String filterStr){
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Filter", filterStr);

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);

            // On a null response the obtained Message is never sent, so the handler receives no
            // 1000 for this flag.
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }

        }catch (JSONException e){
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 查询批发单
     * */
    public void onQuerryWSorder(String relatedurl, final int flag, HashMap map){
        // Copies only recognised keys from the raw map, matched by exact name, and ignores all
        // others. Values are turned into strings first: PageNumber and PageSize are parsed to int;
        // CustomerId, BranchId and WorkerId to long; the rest stay strings. For example,
        // {"PageNumber":"2","Status":"1"} becomes PageNumber 2 as a number and Status "1" as text.
        // An unparsable number or a null value throws, and the catch turns that into a 1002.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // A null or empty map still sends the request with only the four common fields, but
            // skips the log line.
            if (map!=null&&!map.isEmpty()){
                for( Iterator it = map.entrySet().iterator(); it.hasNext();){
                    Map.Entry dto = (Map.Entry) it.next();
                    if ("PageNumber".equals(dto.getKey().toString())){
                        param.put("PageNumber",Integer.parseInt(dto.getValue().toString()));
                    }else if ("PageSize".equals(dto.getKey().toString())){
                        param.put("PageSize",Integer.parseInt(dto.getValue().toString()));
                    }else if ("SheetNo".equals(dto.getKey().toString())){
                        param.put("SheetNo",dto.getValue().toString());
                    }else if ("StartDate".equals(dto.getKey().toString())){
                        param.put("StartDate",dto.getValue().toString());
                    }else if ("EndDate".equals(dto.getKey().toString())){
                        param.put("EndDate",dto.getValue().toString());
                    }else if ("Status".equals(dto.getKey().toString())){
                        param.put("Status",dto.getValue().toString());
                    }else if ("SheetType".equals(dto.getKey().toString())){
                        param.put("SheetType",dto.getValue().toString());
                    }else if ("CustomerId".equals(dto.getKey().toString())){
                        param.put("CustomerId",Long.parseLong(dto.getValue().toString()));
                    }else if ("BranchId".equals(dto.getKey().toString())){
                        param.put("BranchId",Long.parseLong(dto.getValue().toString()));
                    }
                    else if ("WorkerId".equals(dto.getKey().toString())){
                        param.put("WorkerId",Long.parseLong(dto.getValue().toString()));
                    }
                }
                // Logged once, after all map entries have been applied.
                Log.i(Tag, paramForLog(param));
            }


            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);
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
     * 查询单据明细
     * SheetType 单据类型
     * SheetId 单据Id
     * */
    public void onQuerryDetail(String relatedurl,final int flag,String TransNo,long id){
        // TransNo is lowercased into SheetType, so "SW" is sent as "sw"; a null TransNo throws and
        // is reported as 1002.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetType",TransNo.toLowerCase());
            param.put("SheetId",id);

            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /******************这里开始是批发商信息**************************************************/
    /**
     * 新增客户
     * */
    public void saveWser(String relatedurl,final int flag, int arg2, JSONObject wsor){
        // The customer JSON is nested whole under Customer. arg2 is echoed back in msg.arg2 so the
        // handler can tell one save apart from another with the same flag.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Customer",wsor);

            Log.i(Tag, paramForLog(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                // Only saveWser and deleteWser set arg2; every other method leaves it at 0.
                msg.arg2 = arg2;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Identifies the customer by CustomerId alone and echoes arg2 like saveWser.
     */
    public void deleteWser(String relatedurl,final int flag,int arg2, long CustomerId){
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("CustomerId",CustomerId);
            Log.i(Tag, paramForLog(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.arg2=arg2;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 查询客户详情
     *  CustomerId
     * */
    public void QueryWserDetail(String relatedurl,final int flag, long CustomerId){
        // Sends only CustomerId beyond the common fields; the endpoint chosen by relatedurl
        // decides what detail comes back.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("CustomerId",CustomerId);

            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 查询批发商（客户）
     * 1.Filter
     * 2.PageIndex
     * 3.PageSize
     *
     * */
    public void onQuerryWholeSaler(String relatedurl,final int flag,int startNum,int PageSize,String FilterStr){
        // startNum is sent under the name PageIndex, so callers must pass whatever index base the
        // server expects; this code does no conversion.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());

            param.put("Filter",FilterStr);
            param.put("PageIndex",startNum);
            param.put("PageSize",PageSize);

            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /***********************************下面是批发单处理******服务***************************/
    /**
     * 批发单修改的 方法
     * SheetType 单据类型
     * 1.AddedDetail[]
     * 2.ModifiedDetail[]
     * 3.DeletedDetail[]
     * isQuoteOrder 报价单生成销售单时 单号保留为VoucherNo 新的单号  为SheetNo
     *
     */
    public void onDishUpdate(String relatedurl, final int flag, WhsleSheetMasterDto orderitem, List<WhsleSheetDetailDto> addlist, List<WhsleSheetDetailDto>modifiedlist, List<WhsleSheetDetailDto>delelist,String TransNo, boolean isQuoteOrder){
        // Mutates orderitem before serialising it, and the changes stay on the caller's object.
        // AddedDetail, ModifiedDetail and DeletedDetail are each sent as arrays of serialised
        // detail DTOs.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetType",TransNo.toLowerCase());

            // Only the literal text "null" is cleared to an empty string; a Java null Memo is left
            // as it is.
            if ("null".equals(orderitem.Memo)){
                orderitem.Memo = "";
            }
            //是否是报价单生成的销售单
            if (TransNo.toLowerCase().equals("sw") && isQuoteOrder &&
                    !TextUtils.isEmpty(orderitem.SheetNo) && TextUtils.isEmpty(orderitem.VoucherNo)){
                //报价单的单号 赋值到参考单号 生成新单号
                orderitem.setVoucherNo(orderitem.getSheetNo());
                // An empty SheetNo is sent so the server side can assign the new number.
                orderitem.setSheetNo("");
            }

            // Serialised after the Memo and number edits so that both are included in Master.
            param.put("Master",JSONUtils.toJSON(orderitem));

            // A null list leaves its key out entirely, while an empty list sends an empty array;
            // the three lists are handled the same way.
            if (addlist != null) {
                JSONArray ad_jsArray = new JSONArray();
                for (int i = 0; i < addlist.size(); i++) {
                    ad_jsArray.put(JSONUtils.toJSON(addlist.get(i)));
                }
                param.put("AddedDetail",ad_jsArray);
            }
            if (modifiedlist != null) {
                JSONArray mod_jsArray = new JSONArray();
                for (int i = 0; i < modifiedlist.size(); i++) {
                    mod_jsArray.put(JSONUtils.toJSON(modifiedlist.get(i)));
                }
                param.put("ModifiedDetail",mod_jsArray);
            }
            if (delelist != null) {
                JSONArray del_jsArray = new JSONArray();
                for (int i = 0; i < delelist.size(); i++) {
                    del_jsArray.put(JSONUtils.toJSON(delelist.get(i)));
                }
                param.put("DeletedDetail",del_jsArray);
            }
            // Logs the full body including detail arrays, which can be large for long sheets.
            Log.i(Tag, paramForLog(param));
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除批发单
     * SheetId 单据Id
     * SheetType 单据类型
     * */
    public void onOrderDelete(String relatedurl, final int flag,long id, String SheetType){
        // Unlike onQuerryDetail and onDishUpdate, SheetType is sent exactly as given, with no
        // lowercasing, so the caller must supply the form the server expects.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId",id);
            param.put("SheetType",SheetType);
            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * 审核单据
     * SheetId 单据Id
     * ModifiedCount 单据修改次数
     * SheetType 单据类型
     * */
    public void onAuditOrder(String relatedurl, long id, int modifcout, int flag, String sheetype){
        // Parameter order differs from the other methods: flag comes after id and modifcout.
        // ModifiedCount is sent together with SheetId and SheetType.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId",id);
            param.put("ModifiedCount",modifcout);
            param.put("SheetType",sheetype);
            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }
    /*******************************下面开始是批发价格*****************************************************/
    /**
     * 获取批发价
     * CustomerId 客户Id
     * ItemIds 商品Ids
     * */
    public void QueryWSPrice(String relatedurl, final int flag, long CustomerId, Long[] ItemIds){
        // Looks up prices for one customer across the given items; a null ItemIds leaves the key
        // out, and each Long is appended to the array in order.
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("CustomerId",CustomerId);
            if (ItemIds != null) {
                JSONArray id_jsArray = new JSONArray();
                for (int i = 0; i < ItemIds.length; i++) {
                    id_jsArray.put(ItemIds[i]);
                }
                param.put("ItemIds",id_jsArray);
            }
            Log.i(Tag, paramForLog(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the same body as QueryWserDetail but never logs it; only relatedurl distinguishes the
     * two.
     */
    public void QueryWpDetail(String relatedurl,final int flag, long CustomerId){
        try{
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("CustomerId",CustomerId);
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,relatedurl, param, handler);
            Message msg = Message.obtain();
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

}
