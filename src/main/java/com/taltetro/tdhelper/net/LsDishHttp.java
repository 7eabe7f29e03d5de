/*
 * Sends sheet requests to a cloud service and reports the results to the UI through an Android
 * Handler. Each request method builds a JSON body from four session fields taken from CloudUtil
 * (AppName, PKV, TenantCode, SessionKey), adds its own fields, logs it and passes it to
 * HttpHelper.RequestWithReturn with the caller's URL and the shared handler. Most methods post a
 * non-null response as message 1000, with the caller's flag in arg1 and the response in obj. Any
 * exception in a request method is posted as 1002 carrying the exception message. onAuditBatch
 * chains into onQueryResult, which polls for an approval result until it is final, and
 * setStartQuery lets another thread stop that poll.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.Dishdiffobj;
import com.taltetro.tdhelper.StockCheckDetailDto;
import com.taltetro.tdhelper.StockCheckDto;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one context, handler and CloudUtil for its whole life, so every request from an instance
 * reports to the same handler.
 */
public class LsDishHttp {
    /**
     * Passed to HttpHelper on every request; it is also the context the CloudUtil was built from.
     */
    private Context cx;
    /**
     * Receives every result from this class, and is also handed to HttpHelper on each request, so
     * both report to the same place.
     */
    private Handler handler;
    /**
     * The four session fields are fetched from it each time a body is built, not cached in this
     * class.
     */
    private CloudUtil mCloudUtil;
    private final String Tag = getClass().getSimpleName();

    /**
     * Boxed and initially null. onQueryResult sets it to true before its loop unboxes it, and a
     * write of false from another thread stops the loop at its next check; volatile makes that
     * write visible to the polling thread.
     */
    private volatile Boolean startQuery;

    /**
     * Needs a non-null handler, since every result and every failure is sent through it.
     */
    public LsDishHttp(Context context, Handler handler) {
        super();
        this.cx = context;
        this.mCloudUtil = new CloudUtil(context);
        this.handler = handler;
    }

    /**
     * Posts the approval request for one sheet and then, only if that request returned a response,
     * polls the fixed approval-query path with the same sheet id and flag. The handler gets no
     * message for the approval request itself; its 1000 comes from onQueryResult once the approval
     * is final, so this call blocks for the whole poll.
     */
    public void onAuditBatch(String relatedurl, int flag, long batchsheetid, String batchSheetNoFeild, List<Dishdiffobj> dishdiffobjs) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", batchsheetid);
            param.put("SheetNo", batchSheetNoFeild);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            if (infoResponse != null) {
                // Uses a fixed relative path rather than relatedurl. onQueryResult resets
                // startQuery to true, so a stop requested earlier does not carry over into this
                // poll.
                onQueryResult("client/clientbatchno/ApproveQuery", flag, batchsheetid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions raised while polling are caught inside onQueryResult, so this 1002 covers
            // only building the body and the approval request.
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the ids as a SheetIds array in list order; for example, ids 7 and 9 give SheetIds
     * [7,9]. A null list leaves the key out of the body, while an empty list sends an empty array.
     */
    public void onDeleteBatchNos(String relatedurl, int flag, List<Long> batchsheetids) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (batchsheetids != null) {
                JSONArray delete_jsArray = new JSONArray();
                for (int i = 0; i < batchsheetids.size(); i++) {
                    delete_jsArray.put(batchsheetids.get(i));
                }
                param.put("SheetIds", delete_jsArray);
            }
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
            Message msg = Message.obtain();
            // Only a non-null response is posted here; when it is null, this method sends nothing
            // further.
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
     * Looks up one sheet by id. The body is the four session fields plus SheetId, the same shape
     * that onQuerryDetail and createBatchDiff send to their own URLs.
     */
    public void onQuerryBatchDetail(String relatedurl, int flag, long batchsheetid) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", batchsheetid);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Copies only the eight recognised filter keys from map into the body, each as a string; any
     * other key is dropped. Keys are compared by their toString, so a non-string key whose string
     * form is "Status" still matches. A null key or value throws NullPointerException, which is
     * posted as 1002. A null or empty map sends only the session fields.
     */
    public void onQuerryBatch(String relatedurl, int flag, HashMap map) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if ("SheetNo".equals(entry.getKey().toString())) {
                        param.put("SheetNo", entry.getValue().toString());
                    } else if ("BeginDate".equals(entry.getKey().toString())) {
                        param.put("BeginDate", entry.getValue().toString());
                    } else if ("EndDate".equals(entry.getKey().toString())) {
                        param.put("EndDate", entry.getValue().toString());
                    } else if ("Memo".equals(entry.getKey().toString())) {
                        param.put("Memo", entry.getValue().toString());
                    } else if ("CheckRange".equals(entry.getKey().toString())) {
                        param.put("CheckRange", entry.getValue().toString());
                    } else if ("Status".equals(entry.getKey().toString())) {
                        param.put("Status", entry.getValue().toString());
                    } else if ("ApproverId".equals(entry.getKey().toString())) {
                        param.put("ApproverId", entry.getValue().toString());
                    } else if ("OperId".equals(entry.getKey().toString())) {
                        param.put("OperId", entry.getValue().toString());
                    }
                }
                // Logged only when the map had entries, so an unfiltered query leaves no log line
                // of its body.
                Log.i(Tag, param.toString());
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Creates a batch from map. Memo, CheckRange and CheckDetail are copied as strings and
     * ValidNoApproved as a boolean; every other key is ignored. A null or empty map sends only the
     * session fields.
     */
    public void onAddBatchNo(String relatedurl, int flag, HashMap map) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if ("Memo".equals(entry.getKey().toString())) {
                        param.put("Memo", entry.getValue().toString());
                    } else if ("CheckRange".equals(entry.getKey().toString())) {
                        param.put("CheckRange", entry.getValue().toString());
                    } else if ("ValidNoApproved".equals(entry.getKey().toString())) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case. So
                        // "TRUE" becomes true, while "1" or "yes" becomes false, and this step
                        // never fails on a non-null value.
                        param.put("ValidNoApproved", Boolean.parseBoolean(entry.getValue().toString()));
                    } else if ("CheckDetail".equals(entry.getKey().toString())) {
                        param.put("CheckDetail", entry.getValue().toString());
                    }
                }
                Log.i(Tag, param.toString());
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Paged query in which PageIndex and PageSize go out as JSON numbers and the other filters as
     * strings. It takes StartDate where onQuerryBatch takes BeginDate, and it has no Memo or
     * CheckRange key.
     */
    public void onQuerryOption(String relatedurl, int flag, HashMap map) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if ("PageIndex".equals(entry.getKey().toString())) {
                        // Integer.parseInt accepts only a plain decimal integer: "2" becomes 2,
                        // while "2.0" or "" throws NumberFormatException. That exception ends the
                        // call with a 1002 message and no request is sent.
                        param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
                    } else if ("PageSize".equals(entry.getKey().toString())) {
                        param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
                    } else if ("SheetNo".equals(entry.getKey().toString())) {
                        param.put("SheetNo", entry.getValue().toString());
                    } else if ("StartDate".equals(entry.getKey().toString())) {
                        param.put("StartDate", entry.getValue().toString());
                    } else if ("EndDate".equals(entry.getKey().toString())) {
                        param.put("EndDate", entry.getValue().toString());
                    } else if ("Status".equals(entry.getKey().toString())) {
                        param.put("Status", entry.getValue().toString());
                    } else if ("ApproverId".equals(entry.getKey().toString())) {
                        param.put("ApproverId", entry.getValue().toString());
                    } else if ("OperId".equals(entry.getKey().toString())) {
                        param.put("OperId", entry.getValue().toString());
                    }
                }
                Log.i(Tag, param.toString());
            }
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Fetches one sheet's detail by id and posts the reply as 1000 with the given flag; there is
     * no polling.
     */
    public void onQuerryDetail(String relatedurl, int flag, long id) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", id);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Builds the same body as onDeleteBatchNos, with the ids in list order under SheetIds and the
     * key omitted when the list is null.
     */
    public void onOrderDelete(String relatedurl, int flag, List<Long> SheetIds) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            if (SheetIds != null) {
                JSONArray delete_jsArray = new JSONArray();
                for (int i = 0; i < SheetIds.size(); i++) {
                    delete_jsArray.put(SheetIds.get(i));
                }
                param.put("SheetIds", delete_jsArray);
            }
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Sends one master record and up to three item lists in a single request, so additions, edits
     * and deletions reach the server together. Each list element is converted with
     * JSONUtils.toJSON into an array entry. A null list omits its key and an empty list sends [].
     * Deleted items are sent as whole objects rather than as ids.
     */
    public void onDishUpdate(String relatedurl, int flag, StockCheckDto orderitem, List<StockCheckDetailDto> addlist, List<StockCheckDetailDto> modifiedlist, List<StockCheckDetailDto> delelist) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Master", JSONUtils.toJSON(orderitem));
            if (addlist != null) {
                JSONArray ad_jsArray = new JSONArray();
                for (int i = 0; i < addlist.size(); i++) {
                    ad_jsArray.put(JSONUtils.toJSON(addlist.get(i)));
                }
                param.put("AddedItems", ad_jsArray);
            }
            if (modifiedlist != null) {
                JSONArray mod_jsArray = new JSONArray();
                for (int i = 0; i < modifiedlist.size(); i++) {
                    mod_jsArray.put(JSONUtils.toJSON(modifiedlist.get(i)));
                }
                param.put("ModifiedItems", mod_jsArray);
            }
            if (delelist != null) {
                JSONArray del_jsArray = new JSONArray();
                for (int i = 0; i < delelist.size(); i++) {
                    del_jsArray.put(JSONUtils.toJSON(delelist.get(i)));
                }
                param.put("DeletedItems", del_jsArray);
            }
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Asks the server to build the difference for one sheet. The handler receives the reply like
     * any other query, with no polling.
     */
    public void createBatchDiff(String relatedurl, int flag, long id) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", id);
            Log.i(Tag, param.toString());
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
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
     * Polls the given URL with the sheet id and posts at most one 1000 message, for the first
     * final answer. Example: if two replies carry an ApproveFlag that is neither "error" nor
     * "success" and the third carries "success", three requests are made over about 1.5 s and one
     * 1000 carries the third reply.
     */
    public void onQueryResult(String relatedurl, int flag, long id) {
        try {
            // Set before the loop for two reasons: a stop requested before this call has no
            // effect, and the boxed field is non-null when the loop unboxes it.
            this.setStartQuery(true);
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("SheetId", id);
            Log.i(Tag, param.toString());
            // Polls until the server reports a final ApproveFlag, refuses the query or cannot be
            // reached, or setStartQuery(false) is called. The 500 ms sleep comes before every
            // request, including the first, so the earliest result arrives after about half a
            // second. The calling thread is blocked for the whole loop.
            while (true) {
                // Checked only once per round, before the sleep. A stop that arrives during the
                // sleep or during the request still lets that round's reply be handled, so a final
                // reply can be delivered after setStartQuery(false).
                if (!startQuery) {
                    // A stop ends the call quietly, without sending any message to the handler.
                    return;
                }
                Thread.sleep(500);
                JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, relatedurl, param, handler);
                // A null response ends polling: HttpHelper has already sent the handler its 1001,
                // 1002 or 1007. A nonzero Code is sent as 1000, as the other requests send it. An
                // ApproveFlag other than "error" or "success" causes another round. A response
                // missing Code or ApproveFlag throws instead, which ends polling.
                if (infoResponse == null) {
                    break;
                }
                if (infoResponse.getInt("Code") != 0 || "error".equals(infoResponse.getString("ApproveFlag"))
                        || "success".equals(infoResponse.getString("ApproveFlag"))) {
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = flag;
                    msg.obj = infoResponse;
                    handler.sendMessage(msg);
                    // Leaves the flag false after a final answer, so the field reads false until
                    // the next call to onQueryResult.
                    this.setStartQuery(false);
                    break;
                }
            }
        } catch (Exception ex) {
            // As with the other requests, a failure here is reported as a 1002 message when
            // polling stops on an exception.
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Setter method for property <tt>startQuery</tt>.
     *
     * @param startQuery value to be assigned to property startQuery
     */
    public void setStartQuery(boolean startQuery) {
        // Any thread may call this. Setting it to true does not start polling, because only
        // onQueryResult runs the loop and it sets the flag itself.
        this.startQuery = startQuery;
    }
}
