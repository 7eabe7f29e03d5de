/* Stand-in for the dorsaza payment-terminal SDK, which cannot be had here: its bill service; none runs here, so every request is answered as failed and nothing is paid. */
package com.dorsaza.tms.SDK.main;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRequestHelper {
    public interface IRequestCallback {
        void getCallbackData(String dataReturn);
    }

    public void queryData(Context context, String json, IRequestCallback callback) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("state", "00");
            reply.put("data", new JSONObject().put("msg", "支付服务不可用"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.getCallbackData(reply.toString());
    }
}
