/*
 * Queries and charges a prepaid card through a form-post API that signs each request, running each
 * call on a new background thread and reporting back through a Handler the caller supplies. Both
 * request methods take the same steps. They format the current time, encrypt and Base64-encode the
 * password with that time as a prefix, compute an MD5 signature over a string wrapped in the app
 * secret, and post the parameter list through HttpHelper.jmkPayRequest. onQueryCard parses the
 * JSON reply and posts either a list of JMKPayCardEntity with what 1000 or a failure text with
 * what 1002. cardPay only logs the reply.
 */
package com.taltetro.cloud.pos.pay;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.EncryptUtil;
import com.taltetro.tdhelper.JMKPayCardEntity;
import com.taltetro.tdhelper.net.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JMKPay {
    private Context context;

    public JMKPay(Context context) {
        this.context = context;
    }

    /**
     * 查询金玛卡信息
     *
     * @param cardNo 金玛卡号
     */
    public void onQueryCard(final String cardNo, final Handler handler) {
        // The whole request runs on this new thread and the method returns right after start(), so
        // the caller learns the outcome only from Handler messages.
        Thread thread = new Thread() {
            public void run() {
                try {
                    long nowTime = System.currentTimeMillis();
                    // The locale is fixed so the digits and field layout of the timestamp don't
                    // depend on the device locale. The same string is later used as the password
                    // prefix, the timestamp parameter and part of the signature, so all three
                    // always agree.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    String date = sDateFormat.format(new java.util.Date(nowTime));
                    Log.d("Login", "date:" + date);
                    String formatValue = "JSON";
                    String signMethodValue = "MD5";
                    String methodValue = "allinpay.card.cardinfo.get";
                    String appKey = "YOUR_APP_KEY";
                    String cardIdValue = cardNo;
                    String passwordValue = "YOUR_CARD_PASSWORD";
                    String versionValue = "1.0";
                    String appSecrete = "YOUR_APP_SECRET";
                    String dataSecret = "YOUR_KEY";

                    // 优先生成加密后的密码串
                    passwordValue = date + "aop" + passwordValue;
                    // The password is prefixed with the timestamp and "aop", then encrypted with
                    // the data key through EncryptUtil.desCrypto. Because of the prefix, the
                    // ciphertext changes from one second to the next even when the password stays
                    // the same.
                    byte[] result = EncryptUtil.desCrypto(passwordValue.getBytes(), dataSecret);
                    BASE64Encoder encode = new BASE64Encoder();
                    // This must happen before signSrc is built, because the signature covers the
                    // encoded password and not the plain one.
                    passwordValue = encode.encode(result);

                    // 生成signSrc
                    String signSrc = appSecrete
                            + "app_key" + appKey
                            + "card_id" + cardIdValue
                            + "format" + formatValue
                            + "method" + methodValue
                            + "password" + passwordValue
                            + "sign_method" + signMethodValue
                            + "sign_v" + "1"
                            + "timestamp" + date
                            + "v" + versionValue
                            + appSecrete;

                    // Each value here must be identical to the one placed in signSrc. Any
                    // difference in a value, or a parameter added without also adding it to
                    // signSrc, makes the sign below stop matching the request.
                    BasicNameValuePair app_key = new BasicNameValuePair("app_key", appKey);
                    BasicNameValuePair format = new BasicNameValuePair("format", formatValue);
                    BasicNameValuePair method = new BasicNameValuePair("method", methodValue);
                    // The signature is the MD5 of the app secret, then each name followed by its
                    // value in the order written, then the app secret again. The sign parameter
                    // itself is not part of that string.
                    BasicNameValuePair sign = new BasicNameValuePair("sign", EncryptUtil.encryptMd5(signSrc));
                    BasicNameValuePair sign_method = new BasicNameValuePair("sign_method", signMethodValue);
                    BasicNameValuePair sign_v = new BasicNameValuePair("sign_v", "1");
                    BasicNameValuePair timestamp = new BasicNameValuePair("timestamp", date);
                    BasicNameValuePair v = new BasicNameValuePair("v", versionValue);
                    BasicNameValuePair card_id = new BasicNameValuePair("card_id", cardIdValue);
                    BasicNameValuePair password = new BasicNameValuePair("password", passwordValue);
                    // The list order is independent of the signature order; the signature relies
                    // only on the values.
                    List<BasicNameValuePair> parameters = new ArrayList<>();
                    parameters.add(app_key);
                    parameters.add(format);
                    parameters.add(method);
                    parameters.add(sign);
                    parameters.add(sign_method);
                    parameters.add(sign_v);
                    parameters.add(timestamp);
                    parameters.add(v);
                    parameters.add(card_id);
                    parameters.add(password);
                    // The Handler is passed in as well, so HttpHelper may post messages of its own
                    // besides the ones this method sends.
                    String jmkPayReturn = HttpHelper.jmkPayRequest(Constant.jmkQueryUrl, parameters, handler);
                    // An empty or null reply sends no message from this method, so the Handler
                    // hears nothing back.
                    if (!TextUtils.isEmpty(jmkPayReturn)) {
                        JSONObject object = new JSONObject(jmkPayReturn);
                        // A successful reply carries card_cardinfo_get_response. Without it, the
                        // code looks for error_response so the server's code and msg can be shown;
                        // if neither is present, a generic failure is sent.
                        JSONObject cardResponse = object.optJSONObject("card_cardinfo_get_response");
                        if (cardResponse == null) {
                            JSONObject errorResponse = object.optJSONObject("error_response");
                            if (errorResponse == null) {
                                Message msg = new Message();
                                msg.obj = "获取金玛卡信息异常";
                                msg.what = 1002;
                                handler.sendMessage(msg);
                            } else {
                                String code = errorResponse.optString("code");
                                String msg = errorResponse.optString("msg");
                                Message msg2 = new Message();
                                msg2.obj = "获取金玛卡信息异常，code:" + code + ", msg:" + msg;
                                msg2.what = 1002;
                                handler.sendMessage(msg2);
                            }
                        } else {
                            // getJSONObject, getInt and getString throw when a key is missing or
                            // has the wrong type, and the catch block below turns that into a 1002
                            // failure.
                            JSONObject cardInfoObject = cardResponse.getJSONObject("card_info");
                            int card_stat = cardInfoObject.getInt("card_stat");
                            Message msg = new Message();
                            // card_stat 0 is the only status that can yield card data; 1 to 3 each
                            // map to a fixed failure text. Any other value matches no case, so no
                            // message is sent.
                            switch (card_stat) {
                                case 0:
                                    // 检查有效期
                                    String temp = cardInfoObject.getString("validity_date");
                                    // isValidate reads the first eight characters as yyyyMMdd.
                                    // Strings of six characters or fewer are rejected here before
                                    // it is called, and a card that fails the date check is
                                    // reported as expired.
                                    if (temp.length() <= 6 || !isValidate(temp)) {
                                        msg.what = 1002;
                                        msg.obj = "此卡已过期";
                                        handler.sendMessage(msg);
                                        break;
                                    }

                                    // The return value is not used, but a missing card_id still
                                    // throws here and ends in the generic failure.
                                    cardInfoObject.getString("card_id");
                                    JSONObject productObject = cardInfoObject.getJSONObject("card_product_info_arrays");
                                    JSONArray productArray = productObject.getJSONArray("card_product_info");
                                    ArrayList<JMKPayCardEntity> jmkPayCardList = new ArrayList<>();
                                    // An empty product array is reported as a failure instead of
                                    // an empty list, so a 1000 message always carries at least one
                                    // entity.
                                    if (productArray != null && productArray.length() > 0) {
                                        for (int i = 0; i < productArray.length(); i++) {
                                            JSONObject productInfoObject = productArray.getJSONObject(i);
                                            JMKPayCardEntity jmkPayCardEntity = new JMKPayCardEntity();
                                            jmkPayCardEntity.card_id = productInfoObject.getString("card_id");
                                            jmkPayCardEntity.product_id = productInfoObject.getInt("product_id");
                                            jmkPayCardEntity.product_name = productInfoObject.getString("product_name");
                                            jmkPayCardEntity.product_stat = productInfoObject.getInt("product_stat");
                                            jmkPayCardEntity.validate_date = productInfoObject.getString("validity_date");
                                            jmkPayCardEntity.valid_balance = productInfoObject.getDouble("valid_balance");
                                            jmkPayCardEntity.account_balance = productInfoObject.getDouble("account_balance");

                                            jmkPayCardList.add(jmkPayCardEntity);
                                        }
                                        // what 1000 carries an ArrayList of JMKPayCardEntity in
                                        // obj; every failure path uses what 1002 with a String in
                                        // obj.
                                        msg.what = 1000;
                                        msg.obj = jmkPayCardList;
                                        handler.sendMessage(msg);
                                    } else {
                                        msg.what = 1002;
                                        msg.obj = "获取金玛卡信息异常";
                                        handler.sendMessage(msg);
                                    }
                                    break;
                                case 1:
                                    msg.what = 1002;
                                    msg.obj = "此卡已挂失";
                                    handler.sendMessage(msg);
                                    break;
                                case 2:
                                    msg.what = 1002;
                                    msg.obj = "此卡已冻结";
                                    handler.sendMessage(msg);
                                    break;
                                case 3:
                                    msg.what = 1002;
                                    msg.obj = "此卡已作废";
                                    handler.sendMessage(msg);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the try block, whether from signing, the request or JSON
                    // parsing, leads to one generic 1002 message. The cause is only printed as a
                    // stack trace.
                    Message errMsg = new Message();
                    errMsg.obj = "获取金玛卡信息异常";
                    errMsg.what = 1002;
                    handler.sendMessage(errMsg);
                }
            }
        };
        thread.start();
    }

    /**
     * 查询金玛卡 检查有效期
     *
     * @param validateDate 有效期
     * @return true or false
     */
    private boolean isValidate(String validateDate) {
        // The first four characters are the year, the next two the month and the next two the day.
        // A non-numeric part throws NumberFormatException, which reaches the catch block in
        // onQueryCard.
        int year = Integer.parseInt(validateDate.substring(0, 4));
        int month = Integer.parseInt(validateDate.substring(4, 6));
        int day = Integer.parseInt(validateDate.substring(6, 8));

        // Both dates are built with the same deprecated Date(int, int, int) constructor, each with
        // a 1-based month, so their order matches calendar order even though the constructor reads
        // its arguments differently.
        Date date1 = new Date(year, month, day);
        Calendar c = Calendar.getInstance();
        Date now = new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        // after is strict, so a card whose validity date is today counts as expired and false is
        // returned.
        return date1.after(now);
    }

    /**
     * Sends a password payment request for the card in jmkPayCardEntity on a new thread. Only
     * card_id comes from the entity; the order ids, merchant id, payment id, currency and amount
     * come from local constants. The thread has no try/catch, and this method sends nothing to the
     * handler itself.
     */
    public void cardPay(final JMKPayCardEntity jmkPayCardEntity, final Handler handler) {
        Thread thread = new Thread() {
            public void run() {
                long nowTime = System.currentTimeMillis();
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String date = sDateFormat.format(new java.util.Date(nowTime));
                Log.d("Login", "date:" + date);
                String formatValue = "JSON";
                String signMethodValue = "MD5";
                String methodValue = "allinpay.card.paywithpassword.add";
                String appKey = "YOUR_APP_KEY";
                String passwordValue = "YOUR_CARD_PASSWORD";
                String versionValue = "1.0";
                String appSecrete = "YOUR_APP_SECRET";
                String dataSecret = "YOUR_KEY";
                // mer_tm reuses the formatted timestamp, so it and the timestamp parameter always
                // share one value.
                String orderIdValue = "8888011805221330300001";
                String typeValue = "01";
                String merIdValue = "999990053990001";
                String merTmValue = date;
                String merOrderIdValue = "8888011805221330300001";
                String payCurValue = "CNY";
                String paymentIdValue = "0000000002";
                String amountValue = "1000";

                // 优先生成加密后的密码串
                passwordValue = date + "aop" + passwordValue;
                // The password is encrypted exactly as in onQueryCard, and so is the card id
                // below. Both encrypted forms are what go into signSrc and into the parameters.
                byte[] result = EncryptUtil.desCrypto(passwordValue.getBytes(), dataSecret);
                BASE64Encoder encode = new BASE64Encoder();
                passwordValue = encode.encode(result);

                // 对card_id加密
                String encryptedCardId = encode.encode(EncryptUtil.desCrypto(jmkPayCardEntity.card_id.getBytes(), dataSecret));

                // 生成signSrc
                String signSrc = appSecrete
                        + "amount" + amountValue
                        + "app_key" + appKey
                        + "card_id" + encryptedCardId
                        + "format" + formatValue
                        + "mer_id" + merIdValue
                        + "mer_order_id" + merOrderIdValue
                        + "mer_tm" + merTmValue
                        + "method" + methodValue
                        + "order_id" + orderIdValue
                        + "password" + passwordValue
                        + "payment_id" + paymentIdValue
                        + "pay_cur" + payCurValue
                        + "sign_method" + signMethodValue
                        + "sign_v" + "1"
                        + "timestamp" + date
                        + "type" + typeValue
                        + "v" + versionValue
                        + appSecrete;

                // The signature string for this request covers eighteen names with their values,
                // including the encrypted card_id. Adding, removing or reordering a name in
                // signSrc changes the MD5 result.
                BasicNameValuePair app_key = new BasicNameValuePair("app_key", appKey);
                BasicNameValuePair format = new BasicNameValuePair("format", formatValue);
                BasicNameValuePair method = new BasicNameValuePair("method", methodValue);
                // The same MD5 over signSrc as in onQueryCard. sign is left out of its own input.
                BasicNameValuePair sign = new BasicNameValuePair("sign", EncryptUtil.encryptMd5(signSrc));
                BasicNameValuePair sign_method = new BasicNameValuePair("sign_method", signMethodValue);
                BasicNameValuePair sign_v = new BasicNameValuePair("sign_v", "1");
                BasicNameValuePair timestamp = new BasicNameValuePair("timestamp", date);
                BasicNameValuePair v = new BasicNameValuePair("v", versionValue);
                BasicNameValuePair order_id = new BasicNameValuePair("order_id", orderIdValue);
                BasicNameValuePair type = new BasicNameValuePair("type", typeValue);
                BasicNameValuePair mer_id = new BasicNameValuePair("mer_id", merIdValue);
                BasicNameValuePair mer_tm = new BasicNameValuePair("mer_tm", merTmValue);
                BasicNameValuePair mer_order_id = new BasicNameValuePair("mer_order_id", merOrderIdValue);
                BasicNameValuePair payment_id = new BasicNameValuePair("payment_id", paymentIdValue);
                BasicNameValuePair pay_cur = new BasicNameValuePair("pay_cur", payCurValue);
                BasicNameValuePair amount = new BasicNameValuePair("amount", amountValue);
                // Unlike the query request, card_id is sent encrypted, as the same value that went
                // into signSrc.
                BasicNameValuePair card_id = new BasicNameValuePair("card_id", encryptedCardId);

                BasicNameValuePair password = new BasicNameValuePair("password", passwordValue);
                // The parameter list order differs from the signSrc order (pay_cur, then
                // payment_id, for example); only the name-value pairs have to match.
                List<BasicNameValuePair> parameters = new ArrayList<>();
                parameters.add(app_key);
                parameters.add(format);
                parameters.add(method);
                parameters.add(sign);
                parameters.add(sign_method);
                parameters.add(sign_v);
                parameters.add(timestamp);
                parameters.add(v);
                parameters.add(order_id);
                parameters.add(type);
                parameters.add(mer_id);
                parameters.add(mer_tm);
                parameters.add(mer_order_id);
                parameters.add(pay_cur);
                parameters.add(payment_id);
                parameters.add(amount);
                parameters.add(card_id);
                parameters.add(password);
                // The call blocks this worker thread until the reply arrives.
                String jmkPayReturn = HttpHelper.jmkPayRequest(Constant.jmkQueryUrl, parameters, handler);
                // The reply is only written to the log, so the result never reaches the Handler
                // from this method.
                if (!TextUtils.isEmpty(jmkPayReturn)) {
                    Log.d("PayActivity", jmkPayReturn);
                }
            }
        };
        thread.start();
    }
}
