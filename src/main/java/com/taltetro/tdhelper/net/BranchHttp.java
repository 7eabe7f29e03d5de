/*
 * Sends a branch query to a caller-given URL with the session fields from CloudUtil. It reports
 * the result to the handler given at construction: what 1000 carries the JSON response with the
 * caller's flag in arg1, and what 1002 carries the exception text.
 */
package com.taltetro.tdhelper.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.CloudUtil;

import org.json.JSONObject;

public class BranchHttp {
    private static final String Tag = "GoodsManagerHttp";
    private CloudUtil mCloudUtil;
    private Handler handler;
    private Context cx;

    public BranchHttp(Context cx, Handler handler) {
        this.cx = cx;
        mCloudUtil = new CloudUtil(cx);
        this.handler = handler;
    }

    /**
     * 查询分区信息
     *
     * @param flag 查询标记
     * @param urlStr   请求地址
     */

    public void QueryBranchs(final int flag, String urlStr) {
        try {
            // 构造请求参数
            JSONObject param = new JSONObject();
            param.put("AppName", mCloudUtil.AppName());
            param.put("PKV", mCloudUtil.PKV());
            param.put("TenantCode", mCloudUtil.RequestTenantCode());
            param.put("SessionKey", mCloudUtil.RequestSessionKey());
            Log.i(Tag, param.toString());
            // The helper returns the response directly, so the calling thread waits for the
            // request to finish. The handler is also passed along to the helper.
            JSONObject infoResponse = HttpHelper.RequestWithReturn(cx, urlStr, param, handler);
            Message msg = Message.obtain();
            // A null response sends no message from this method, so the handler hears nothing for
            // that request.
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
