package com.taltetro.tdhelper.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP layer. Client APIs go to Constant.HTTPURL (the shakehands HostName), platform APIs
 * to the platform address Constant.HTTPURL1, wallet requests to the address their caller names.
 * A request that fails posts to the handler 1001 (the server refused it, obj = its message),
 * 1002 (network or reply fault) or 1007 (time-out), and returns null. Success posts nothing.
 * The system property stub.url, when set, sends every request to that address instead (same path).
 */
public class HttpHelper {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private static volatile String currentWebApi = "";

	/** The webapi of the latest request. */
	public static String GetCurrentWebApi() {
		return currentWebApi;
	}

	/** The protocol fields every client request carries. */
	public static JSONObject getPostJson(Context context) {
		JSONObject param = new JSONObject();
		try {
			CloudUtil util = new CloudUtil(context);
			param.put("AppName", util.AppName());
			param.put("PKV", util.PKV());
			param.put("TenantCode", util.RequestTenantCode());
			param.put("SessionKey", util.RequestSessionKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject param, Handler handler) {
		return RequestWithReturn(context, webapi, param, handler, Constant.HTTPURL);
	}

	public static JSONObject RequestWithReturn(Context context, String webapi, JSONObject param, Handler handler, String baseUrl) {
		currentWebApi = webapi;
		String reply = send(baseUrl + webapi, "application/json; charset=utf-8", param.toString(), handler);
		return toJson(reply, handler);
	}

	public static JSONObject RequestToPlatform(Context context, String webapi, JSONObject param, Handler handler) {
		return RequestWithReturn(context, webapi, param, handler, new Constant().HTTPURL1);
	}

	/** The flag is the caller's; the platform address is the one Constant gives. */
	public static JSONObject RequestToPlatform(Context context, String webapi, JSONObject param, Handler handler, boolean https) {
		return RequestToPlatform(context, webapi, param, handler);
	}

	public static JSONObject RequestWithReturnPlatform(Activity context, String webapi, JSONObject param, Handler handler) {
		return RequestToPlatform(context, webapi, param, handler);
	}

	/** GET of a platform API (type 0) or of a full address (type 1); the reply text, or null. */
	public static String HttpGetRequest(String webapi, int type) {
		currentWebApi = webapi;
		return send(type == 0 ? new Constant().HTTPURL1 + webapi : webapi, null, null, null);
	}

	public static String HttpGetTenantCanEditInfo(String webapi) {
		return HttpGetRequest(webapi, 0);
	}

	/** Fetches the authorisation page address and opens it in AuthorizeActivity (extra webUrl). */
	public static void HttpGetAuthorizeRequest(String webapi, Context context) {
		String url = HttpGetRequest(webapi, 0);
		if (url == null)
			return;
		Intent intent = new Intent();
		intent.setClassName(context, "com.taltetro.cloud.pos.posmain.AuthorizeActivity");
		intent.putExtra("webUrl", url.trim());
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Wallet request with a JSON text body; the reply text, or null. */
	public static String AliPayRequest(String url, String body, Handler handler) {
		return send(url, "application/json; charset=utf-8", body, handler);
	}

	/** Wallet request with form fields; the reply text, or null. */
	public static String YiPayRequest(String url, Map<?, ?> params, Handler handler) {
		StringBuilder form = new StringBuilder();
		if (params != null)
			for (Map.Entry<?, ?> e : params.entrySet())
				addField(form, String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		return send(url, "application/x-www-form-urlencoded; charset=utf-8", form.toString(), handler);
	}

	/** Wallet request with form fields; the reply text, or null. */
	public static String jmkPayRequest(String url, List<BasicNameValuePair> params, Handler handler) {
		StringBuilder form = new StringBuilder();
		if (params != null)
			for (BasicNameValuePair p : params)
				addField(form, p.getName(), p.getValue() == null ? "" : p.getValue());
		return send(url, "application/x-www-form-urlencoded; charset=utf-8", form.toString(), handler);
	}

	// ---- transport ----

	/** The address a request really goes to: the given one, or the stub.url setting with its path. */
	static String address(String url) {
		String stub = System.getProperty("stub.url");
		if (stub == null || stub.isEmpty())
			return url;
		int scheme = url.indexOf("://");
		String rest = scheme < 0 ? url : url.substring(scheme + 3);
		int slash = rest.indexOf('/');
		String path = slash < 0 ? "" : rest.substring(slash + 1);
		while (path.startsWith("/"))
			path = path.substring(1); // a webapi named with a leading slash ("/client/...")
		return (stub.endsWith("/") ? stub : stub + "/") + path;
	}

	private static void addField(StringBuilder form, String name, String value) {
		try {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String send(String url, String contentType, String body, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
			if (status == HttpURLConnection.HTTP_OK)
				return text;
			String message = text;
			try {
				message = new JSONObject(text).optString("Message", text);
			} catch (Exception notJson) {
				// the reply text itself is the message
			}
			tell(handler, 1001, message);
		} catch (SocketTimeoutException e) {
			tell(handler, 1007, "网络访问超时，请稍后重试");
		} catch (Exception e) {
			e.printStackTrace();
			tell(handler, 1002, "网络异常：" + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	private static JSONObject toJson(String reply, Handler handler) {
		if (reply == null)
			return null;
		try {
			return new JSONObject(reply);
		} catch (Exception e) {
			tell(handler, 1002, "服务器返回数据有误");
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
		} finally {
			in.close();
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void tell(Handler handler, int what, String text) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, text);
			handler.sendMessage(msg);
		}
	}
}
