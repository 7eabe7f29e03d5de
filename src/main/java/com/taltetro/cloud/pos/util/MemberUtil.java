/*
 * Looks up a shop member over HTTP, fills a MemberInfo from the reply, then replaces the locally
 * stored times cards with that member's cards. getMemberInfo picks the route: an 18-character code
 * starting with "6" (when Constant.isLsPro) or "4" (otherwise) is first turned into a card number
 * by the micro-member endpoint, and other codes go straight to getMemberInfofinal. Network calls
 * run on new threads. Results reach the UI through myMessageHandler and the caller's
 * memberQueryHandler, which gets GET_MEMBER_INFO on success and Query_Error with a text on
 * failure. MemberNoFeild and param are instance state rewritten by each lookup, so one lookup
 * should finish before the next starts on the same instance.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberUtil {
    /**
     * Message code sent to memberQueryHandler only after the member's cards have been saved.
     */
    public static final int GET_MEMBER_INFO = 1410211739;
    private CloudUtil mUtil;
    private Context mContext;
    /**
     * Request body, rebuilt by putProtocol before each request; getMemberInfofinal and then
     * QueryMemberCard fill it one after another on the same worker thread.
     */
    private JSONObject param;
    /**
     * Set only by the five-argument getMemberInfo, and only on the micro-member route; it receives
     * code 415643 with the resolved card number. The four-argument variant leaves any earlier
     * value in place.
     */
    public Handler handler;
    /**
     * Code sent as MemberCode: set by getMemberInfo, then overwritten by the codeNo returned from
     * the micro-member lookup.
     */
    String MemberNoFeild;
    private Handler memberQueryHandler;
    /**
     * Codes handled by myMessageHandler; Query_Error is also what handleException sends to
     * memberQueryHandler.
     */
    private final static int Member_Query = 1000;
    private final static int Other_Query = 1001;
    private final static int Query_Error = 1002;

    /**
     * hander receives results and errors; CloudUtil supplies the protocol fields and the password
     * encryption.
     */
    public MemberUtil(Context mContext,   Handler hander) {
        this.mContext = mContext;
        this.memberQueryHandler = hander;
        mUtil = new CloudUtil(mContext);
    }


    /**
     * Shows the progress bar, then posts the scanned code with tenant and branch ids from a
     * background thread. On Code 1 the full lookup continues through myMessageHandler; on a null
     * reply or any other Code it returns without posting anything here.
     */
    private void searchMicroMemberByCode(final String searchStr, final MemberInfo member) {
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("QRcode", searchStr);
                    param.put("TenantId",SysParm.getSystem("TenantId",""));
                    param.put("BranchId",SysParm.getSystem("BranchId",""));
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "microMember/ClientMicroMember/GetMemberCode", param,
                            myMessageHandler, Constant.HTTPURL);
                    if (jsonResponse == null) {
                        return;
                    }
                    if (jsonResponse.getInt("Code") == 1) {

                        // The returned card number replaces the scanned code, so the later
                        // memberget request is made with it.
                        MemberNoFeild = jsonResponse.getString("codeNo");
                        if (handler != null) {
                            Message ms = new Message();
                            ms.obj = MemberNoFeild;
                            ms.what = 415643;
                            handler.sendMessage(ms);
                        }
                        // The MemberInfo travels in msg.obj so the handler can pass it to
                        // getMemberInfofinal.
                        Message msg = new Message();
                        msg.what = Member_Query;
                        msg.obj = member;
                        myMessageHandler.sendMessage(msg);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Falls back to toString() when the message is null, so the error dialog
                    // always has text.
                    handleException(e.getMessage() != null ? e.getMessage() : e.toString());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Bound to the thread that constructs MemberUtil. It dismisses the progress bar on every
     * message, whatever its code.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ProgressBarUtil.dismissBar();
            switch (msg.what) {
                case Member_Query:
                    Toast.makeText(mContext, "微会员卡号" + MemberNoFeild + "返回成功", Toast.LENGTH_LONG).show();
                    // "W" as isPassWord keeps isPassWord and MemberPwd out of the memberget
                    // request.
                    getMemberInfofinal((MemberInfo) msg.obj, null, "W");
                    break;
                case Other_Query:
                    String errMessage = msg.obj.toString();
                    ShowAlertMessage.ShowAlertDialog(mContext, errMessage);
                    break;
                case Query_Error:
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Example: "6" followed by 17 digits with Constant.isLsPro true takes the micro-member route,
     * while a 10-digit code goes straight to the member query. MemberNo must not be null.
     */
    public void getMemberInfo(String MemberNo, MemberInfo member, String MemberPwd, String isPassWord, Handler handler) {
        MemberNoFeild = MemberNo;
        if ((MemberNo.length() == 18 && MemberNo.startsWith("6") && Constant.isLsPro) || (MemberNo.length() == 18 && MemberNo.startsWith("4") && !Constant.isLsPro)) {
            this.handler = handler;
            searchMicroMemberByCode(MemberNo, member);
        } else {
            getMemberInfofinal(member, MemberPwd, isPassWord);
        }
    }


    public void getMemberInfo(String MemberNo, MemberInfo member, String MemberPwd, String isPassWord) {
        MemberNoFeild = MemberNo;
        if ((MemberNo.length() == 18 && MemberNo.startsWith("6") && Constant.isLsPro) || (MemberNo.length() == 18 && MemberNo.startsWith("4") && !Constant.isLsPro)) {
            searchMicroMemberByCode(MemberNo, member);
        } else {
            getMemberInfofinal(member, MemberPwd, isPassWord);
        }
    }

    /**
     * Runs on a new thread: builds the request, fetches member and category, copies them into
     * member, then calls QueryMemberCard on the same thread. Password fields are added only when
     * isLsPro is true and isPassWord is not "W".
     */
    private void getMemberInfofinal(final MemberInfo member, final String MemberPwd, final String isPassWord) {
        ProgressBarUtil.showBar(mContext, "正在查询,请稍等");
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    putProtocol();
                    param.put("MemberCode", MemberNoFeild);
                    if (Constant.isLsPro && !"W".equals(isPassWord)) {
                        if (isPassWord != null) {
                            param.put("isPassWord", isPassWord);
                        }
                        // Example: MemberPwd "null", "" or null all leave MemberPwd out; any other
                        // value is sent encrypted.
                        boolean isEmptyPwd = "".equals(MemberPwd);
                        boolean isBlankPwd = "null".equals(MemberPwd) | isEmptyPwd;
                        if (!((MemberPwd == null) | isBlankPwd)) {
                            param.put("MemberPwd", mUtil.UsrEncrypt(MemberPwd));
                        }
                    }
                    // A null reply ends the lookup here; memberQueryHandler is handed to
                    // HttpHelper with the request.
                    JSONObject memberGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientmember/memberget", param, memberQueryHandler);
                    if (memberGetResponse == null) {
                        return;
                    }
                    JSONObject categoryObj = memberGetResponse.optJSONObject("MemberCategory");
                    JSONObject memberObj = memberGetResponse.optJSONObject("Member");
                    // Both objects are required; if either is missing, the Failure string goes out
                    // as Query_Error.
                    if (categoryObj == null || memberObj == null) {
                        handleException(mContext.getResources().getString(R.string.Failure));
                        return;
                    }
                    member.hasPwd = memberObj.optBoolean("HasPassword");
                    member.Id = memberObj.optLong("Id");
                    member.Status = memberObj.optString("Status");
                    member.Code = optString(memberObj, "Code");
                    member.Name = optString(memberObj, "Name");
                    member.Sex = optString(memberObj, "Sex");
                    member.Birthday = optString(memberObj, "Birthday");
                    member.Phone = optString(memberObj, "Phone");
                    member.Email = optString(memberObj, "Email");
                    member.category.CategoryId = categoryObj.optLong("Id");
                    member.category.Name = optString(categoryObj, "Name");
                    member.category.Code = optString(categoryObj, "Code");
                    // Percentage narrowed to short; OperateUtil applies it only when it lies
                    // between 0 and 100, exclusive.
                    member.category.DiscountRate = (short) categoryObj.optInt("DiscountRate");
                    member.category.IsCountScore = optString(categoryObj, "IsCountScore");
                    member.category.Scheme = optString(categoryObj, "Scheme");
                    member.AccountScore = memberObj.optInt("AccountScore");
                    member.RemainScore = memberObj.optInt("RemainScore");
                    member.isSaving = optString(categoryObj, "IsSaving");
                    member.isPaidByScore = memberObj.optBoolean("IsPaidByScore");
                    member.ExchangeScoreWorthAmount = memberObj.optDouble("ExchangeScoreWorthAmount");
                    member.ExchangeScoreForPaying = memberObj.optDouble("ExchangeScoreForPaying");
                    // optString yields the text "null" for a JSON null, which is stored as a zero
                    // balance; a missing key stores "".
                    if (memberObj.optString("SavingRemainAmt").equals("null")) {
                        member.RemainAmt = "0";
                    } else {
                        member.RemainAmt = memberObj.optString("SavingRemainAmt");
                    }
                    String apiStr = "client/clientmember/membertimescard";
                    QueryMemberCard(apiStr, member);
                } catch (JSONException e) {
                    handleException(e.getMessage());
                }
            }
        };
        thread.start();
    }

    /**
     * Cards from the most recent query, cleared at the start of each parse.
     */
    private ArrayList<CardItem> cardItems = new ArrayList<>();

    /**
     * Runs on the calling thread, here the lookup worker. It parses MemberTimesCards, replaces all
     * stored CardItem rows with the new list and then signals GET_MEMBER_INFO. Any exception,
     * including a short ValidDate, is reported as Query_Error.
     */
    public void QueryMemberCard(String api, final MemberInfo member) {
        try {
            putProtocol();
            param.put("MemberId", member.Id);
            JSONObject membeCardResponse = HttpHelper.RequestWithReturn(mContext, api, param, memberQueryHandler);
            if (membeCardResponse == null) {
                return;
            } else {
                JSONArray memberTimesCards = membeCardResponse.getJSONArray("MemberTimesCards");
                member.cardNum = memberTimesCards.length();
                cardItems.clear();
                for (int i = 0; i < memberTimesCards.length(); i++) {
                    CardItem item = new CardItem();
                    JSONObject jsonObject = memberTimesCards.getJSONObject(i);
                    item.CardName = jsonObject.getString("TimesCardName");
                    item.ShopName = jsonObject.getString("ItemName");
                    item.TotalNum = jsonObject.getString("StorageCount");
                    item.usableNum = jsonObject.getString("RemainCount");
                    item.ItemCode = jsonObject.getString("ItemCode");
                    item.CardId = jsonObject.getString("Id");
                    // The usable count for this sale starts equal to the remaining count.
                    item.tempUseNum = item.usableNum;
                    // The text "null" shows the localized no-validity label; otherwise only the
                    // first ten characters are kept, the date part of a timestamp.
                    if ("null".equals(jsonObject.getString("ValidDate"))) {
                        item.validityDate = mContext.getString(R.string.noValiditydate);
                    } else {
                        item.validityDate = jsonObject.getString("ValidDate").substring(0, 10);
                    }
                    cardItems.add(item);
                }
                // All old rows are deleted first, so the table holds only this member's cards.
                CardItem.deleteAll(CardItem.class);
                for (CardItem item : cardItems) {
                    item.save();
                }
                memberQueryHandler.sendEmptyMessage(GET_MEMBER_INFO);
            }
        } catch (Exception e) {
            handleException(e.getMessage() != null ? e.getMessage() : e.toString());
            e.printStackTrace();
        }
    }

    private void handleException(String e) {
        memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(Query_Error, e));
    }

    /**
     * Returns "" for a missing key or a JSON null, where optString alone would give "null".
     */
    private String optString(JSONObject obj, String mapKey) {
        return obj.isNull(mapKey) ? "" : obj.optString(mapKey);
    }

    /**
     * A fresh object each time, so keys such as MemberCode or MemberPwd from an earlier request
     * never carry into the next.
     */
    private void putProtocol() throws JSONException {
        param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }
}
