/*
 * Builds JSON request bodies for item operations, sends each one through
 * HttpHelper.RequestWithReturn and reports the outcome to the caller's Handler. Every public
 * method starts from the same four fields taken from the shared CloudUtil (AppName, PKV,
 * TenantCode and SessionKey), then adds its own fields. Most methods log a copy of the parameters
 * without the session key. The request path is either fixed or passed in by the caller. The
 * caller's flag is echoed back in arg1, so one handler can serve many requests: a non-null reply
 * arrives with what 1000, and any exception arrives as what 1002 with its message.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.ItemVendor;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state between calls; each method builds a fresh parameter object, so calls
 * share only the context, the handler and the CloudUtil.
 */
public class GoodsManagerHttp {

    private static final String Tag = "GoodsManagerHttp";

    /**
     * Passed to every HttpHelper call and used once to build the CloudUtil.
     */
    private Context cx;
    /**
     * Receives every result message posted by these methods and is also passed into each
     * HttpHelper request.
     */
    private Handler handler;
    /**
     * Supplies the four common request fields; it is queried on every request rather than cached
     * here, so the next request uses whatever values it returns then.
     */
    private CloudUtil mCloudUtil;

    public GoodsManagerHttp(Context cx, Handler handler) {
        this.cx = cx;
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }

    // Request parameters as logged, without the session key
    private static String loggable(JSONObject param) {
        try {
            // Round-trips through text to get a separate object, so removing the key affects only
            // the log text and leaves the request that is sent unchanged.
            JSONObject copy = new JSONObject(param.toString());
            copy.remove("SessionKey");
            return copy.toString();
        } catch (JSONException e) {
            // On a parse failure the log line carries no parameters at all, rather than falling
            // back to the original object that still holds the key.
            return "";
        }
    }

    /**
     * Sends a base64 image string to the fixed uploadfile path, with the item id under the
     * DeviceId key.
     */
    public void UploadImage(int flag, String imgStr, long ItemId) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("Base64Bytes", imgStr);
            // Concatenating with an empty string turns the long into text, so an id of 42 reaches
            // the server as "42", not as the number 42.
            param.put("DeviceId", ItemId + "");
            Log.i(Tag, loggable(param));

            // The calling thread waits here until RequestWithReturn returns. The flag is never
            // sent to the server; it only tags the local message.
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    "client/clientitems/uploadfile", param, handler);

            Message msg = Message.obtain();
            // A null reply posts no message from this method, so a caller waiting for 1000 or 1002
            // receives neither in that case.
            if (infoResponse != null) {
                msg.what = 1000;
                msg.arg1 = flag;
                // obj carries the whole response object; any parsing of its contents is left to
                // the handler.
                msg.obj = infoResponse;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            // Any exception from building the parameters or from the request is reported as 1002.
            // getMessage may return null, so handlers cannot assume obj is a non-null String.
            ex.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1002;
            msg.obj = ex.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Same flow as UploadImage, but posts to changeitempicture with the image under ItemPicture
     * and the id, again as text, under ItemId.
     */
    public void LsUploadImage(int flag, String imgStr, long ItemId) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("ItemPicture", imgStr);
            param.put("ItemId", ItemId + "");
            Log.i(Tag, loggable(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    "client/clientitems/changeitempicture", param, handler);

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
     * Sends the item id together with the sale, purchase, minimum and five VIP prices to the
     * caller's path. A null item throws before any request is made and is reported as 1002.
     */
    public void QuickPricing(int flag, Item item, String urlstr) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("ItemId", item.ItemId);
            param.put("SalePrice", item.SalePrice);
            param.put("PurcPrice", item.PurcPrice);
            param.put("MinPrice", item.MinPrice);
            param.put("VipPrice", item.VipPrice);
            param.put("VipPrice2", item.VipPrice2);
            param.put("VipPrice3", item.VipPrice3);
            param.put("VipPrice4", item.VipPrice4);
            param.put("VipPrice5", item.VipPrice5);
            Log.i(Tag, loggable(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    urlstr, param, handler);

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
     * Sends only the four common fields to the caller's path; the content of the reply is not
     * inspected here.
     */
    public void GetNewDefaultItem(int flag, String urlStr) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            Log.i(Tag, loggable(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    urlStr, param, handler);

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
     * Has the same body as GetNewDefaultItem, so only the caller's path and flag distinguish the
     * two requests and their replies.
     */
    public void GetUnitList(int flag, String urlStr) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            Log.i(Tag, loggable(param));

            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx,
                    urlStr, param, handler);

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

    //Handle 创建商品=====================================================
    public void CreateGoods(String relatedurl, int flag, Item item,
                            ItemVendor itemVendor) {
        // Sends the item and its vendor together to the caller's path, after reshaping the item
        // JSON so that ItemId becomes Id.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // The rename is a plain text replace over the serialized item. Every occurrence of
            // ItemId, in keys and string values alike, becomes Id. For example, {"ItemId":7}
            // becomes {"Id":7}, and any longer key containing ItemId is shortened the same way.
            String newItemStr = JSONUtils.toJSON(item).toString()
                    .replace("ItemId", "Id");
            // Reparsing turns the edited text back into an object, so the item nests as JSON
            // rather than as a quoted string.
            param.put("Item", new JSONObject(newItemStr));
            // The vendor is nested without the rename, so it keeps its own field names.
            param.put("ItemVendor", JSONUtils.toJSON(itemVendor));
            Log.i(Tag, loggable(param));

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
     * Works like CreateGoods but sends only the renamed item, with no vendor.
     */
    public void LsCreateGoods(String relatedurl, int flag,
                              Item item) {
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            String newItemStr = JSONUtils.toJSON(item).toString()
                    .replace("ItemId", "Id");
            param.put("Item", new JSONObject(newItemStr));
            Log.i(Tag, loggable(param));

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


    //Handle 单个商品获取=========================================================
    public void QueryGoodsDetail(String relatedurl, int flag, long ItemId) {
        // Looks up one item by id. The id goes out as a JSON number, unlike the upload methods,
        // which send it as text, and these parameters are not logged.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            param.put("ItemId", ItemId);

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

    //Handle 按条件筛选=========================================================
    public void QuerryGoodsbyFilter(String relatedurl, int flag,
                                    HashMap map) {
        // Copies only recognised keys from the map into the request. Page numbers are converted to
        // int and category and brand ids to long, and any other key is dropped without notice.
        try {
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            // A null or empty map sends only the common fields. Nothing is logged then, because
            // the log call sits inside this block.
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Keys are compared by their toString text, so a key of any type whose text
                    // matches counts. For example, {"PageIndex":"2","Color":"red"} adds PageIndex
                    // 2 and ignores Color.
                    if ("PageIndex".equals(entry.getKey().toString())) {
                        // A value that is not a whole number, such as "2.5", or a null value
                        // throws here. The failure is reported as 1002 and no request is made.
                        param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
                    } else if ("PageSize".equals(entry.getKey().toString())) {
                        param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
                    } else if ("ItemCode".equals(entry.getKey().toString())) {
                        param.put("ItemCode", entry.getValue().toString());
                    } else if ("ItemName".equals(entry.getKey().toString())) {
                        param.put("ItemName", entry.getValue().toString());
                    } else if ("Mnemonic".equals(entry.getKey().toString())) {
                        param.put("Mnemonic", entry.getValue().toString());
                    } else if ("Status".equals(entry.getKey().toString())) {
                        param.put("Status", entry.getValue().toString());
                    } else if ("MeasureFlag".equals(entry.getKey().toString())) {
                        param.put("MeasureFlag", entry.getValue().toString());
                    } else if ("CategoryId".equals(entry.getKey().toString())) {
                        // CategoryId and BrandId are parsed as long, so ids beyond int range are
                        // kept exactly; "3000000000" is sent as 3000000000.
                        param.put("CategoryId", Long.parseLong(entry.getValue().toString()));
                    } else if ("BrandId".equals(entry.getKey().toString())) {
                        param.put("BrandId", Long.parseLong(entry.getValue().toString()));
                    } else if ("SaleTypes".equals(entry.getKey().toString())) {
                        param.put("SaleTypes", entry.getValue().toString());
                    }
                }
                Log.i(Tag, loggable(param));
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
     * Works like QuerryGoodsbyFilter, except that the separate ItemCode, ItemName and Mnemonic
     * keys are replaced by one Filter text key. Passing ItemCode here has no effect.
     */
    public void LsQuerryGoodsbyFilter(String relatedurl, int flag,
                                      HashMap map) {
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
                    // Page values follow the same int parsing as in QuerryGoodsbyFilter, so "abc"
                    // ends in a 1002 message instead of a request.
                    if ("PageIndex".equals(entry.getKey().toString())) {
                        param.put("PageIndex", Integer.parseInt(entry.getValue().toString()));
                    } else if ("PageSize".equals(entry.getKey().toString())) {
                        param.put("PageSize", Integer.parseInt(entry.getValue().toString()));
                    } else if ("Filter".equals(entry.getKey().toString())) {
                        param.put("Filter", entry.getValue().toString());
                    } else if ("Status".equals(entry.getKey().toString())) {
                        param.put("Status", entry.getValue().toString());
                    } else if ("MeasureFlag".equals(entry.getKey().toString())) {
                        param.put("MeasureFlag", entry.getValue().toString());
                    } else if ("CategoryId".equals(entry.getKey().toString())) {
                        param.put("CategoryId", Long.parseLong(entry.getValue().toString()));
                    } else if ("BrandId".equals(entry.getKey().toString())) {
                        param.put("BrandId", Long.parseLong(entry.getValue().toString()));
                    } else if ("SaleTypes".equals(entry.getKey().toString())) {
                        param.put("SaleTypes", entry.getValue().toString());
                    }
                }
                Log.i(Tag, loggable(param));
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
}
