/* Stand-in for the dorsaza UPOS card-reader SDK, which cannot be had here: its bean/JSON converter, here done with Gson over the bean's fields. */
package com.dorsaza.upos.sdk.utils.json;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    private static final Gson GSON = new Gson();

    public static JSONObject toJSON(Object bean) {
        try {
            return new JSONObject(GSON.toJson(bean));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object fromJSON(JSONObject json, Class<?> type) {
        return GSON.fromJson(json.toString(), type);
    }
}
