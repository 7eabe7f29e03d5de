/*
 * Sets a member's score. The member id and current score come from the intent, and the Sure button
 * sends the entered score, the passed-in score and a memo to the server. goPay ignores fast repeat
 * taps and empty score input. changeScore builds and sends the request on a worker thread.
 * memberQueryHandler, back on the main thread, either returns the typed score under "score" with
 * result 216 or shows the server message for codes 1001 and 1002. A detail link opens
 * ScoreDetailActivity for the member unless Constant.isLsPro is set.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.net.HttpHelper;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeScoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The what code the worker thread posts once the server returns a non-null response.
     */
    private final static int CHANGE_CECCESS = 255;

    private EditText etSend, etCharge;
    private ImageView ivBack;
    LinearLayout layoutCategory;
    private TextView tvSure;
    private TextView tv_detail;

    private CloudUtil mUtil;
    private Context mContext;
    private long memberId;
    double rechargeMoney = 0;

    /**
     * Score passed in by the caller; it is sent back to the server unchanged as RemainScore.
     */
    private long score = 0;
    private EditText etCurrent;
    private StringBuffer mInputString = new StringBuffer("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changescore);
        setTColor(this, getResources().getColor(R.color.white_color));
        getData();
        initView();
    }

    private void getData() {
        Intent intent = getIntent();
        // memberId reads the lowercase "id" extra, and score reads "score" as an int widened to
        // long. Both default to 0 when absent, so the caller must put score as an int for it to be
        // picked up.
        memberId = intent.getLongExtra("id", 0);
        score = intent.getIntExtra("score", 0);
        mContext = this;
    }

    private void initView() {
        etSend = (EditText) findViewById(R.id.etSend);
        etCharge = (EditText) findViewById(R.id.etCharge);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvSure = (TextView) findViewById(R.id.tvSure);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        ivBack.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        mUtil = new CloudUtil(this);
        // When Constant.isLsPro is set, the detail link is hidden, so the tv_detail branch of
        // onClick is not reached.
        if (Constant.isLsPro) {
            tv_detail.setVisibility(View.GONE);
        } else {
            tv_detail.setVisibility(View.VISIBLE);
        }
        // Sure has its own listener rather than going through onClick, so onClick only handles
        // ivBack and tv_detail.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPay();
            }
        });
    }

    //点击计算机上的按钮
    private void onNumberClicked(String nunber) {
        if (nunber.equals("-")) {
            if (mInputString.toString().length() > 0) {
                return;
            }
        }
        mInputString.delete(0, mInputString.length());
        mInputString.append(etCurrent.getText().toString());
        int dotposition = mInputString.indexOf(".");
        if (dotposition < 0) {
            if (mInputString.length() < 10) {
                mInputString.append(nunber);
            }
            etCurrent.setText(mInputString.toString());
        } else {
            if (dotposition + 1 == mInputString.length() || mInputString.length() == dotposition + 2) {
                if (!nunber.equalsIgnoreCase(".")) {
                    mInputString.append(nunber);
                    etCurrent.setText(mInputString.toString());
                }
            }
        }
        change(etCurrent);
    }

    private void initEdittext(EditText mEtInput) {
        if (Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;

            try {
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the cursor to the end of the field's text when that text is a Spannable, as an
     * EditText's Editable is, so typing continues after the last character.
     */
    public void change(EditText etAmount) {
        CharSequence text = etAmount.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tv_detail:
                Intent intent = new Intent(this, ScoreDetailActivity.class);
                // The member id is forwarded under the same "id" key this screen reads in getData.
                intent.putExtra("id", memberId);
                startActivity(intent);
                break;
        }

    }

    private void goPay() {
        // Taps for which ButtonUtil.isFastDoubleClick returns true do nothing. Otherwise an empty
        // score field shows a toast, and any other text starts changeScore.
        if (!ButtonUtil.isFastDoubleClick()) {
            if (TextUtils.isEmpty(etCharge.getText().toString())) {
                ShowToast.Showtoast(mContext, mContext.getResources().getString(R.string.RechargeMoneyNoEmpty));
            } else {
                changeScore();
            }
        }
    }

    /**
     * Created during construction on the main thread, so the finish and dialog calls below run
     * there. It is also passed to HttpHelper, and every message first dismisses the progress bar
     * shown by changeScore.
     */
    private final Handler memberQueryHandler = new Handler() {

        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case CHANGE_CECCESS:
                    Intent intent = new Intent();
                    // The caller receives the score as the typed String, read from the field when
                    // the reply arrives, not as a parsed number.
                    intent.putExtra("score", etCharge.getText().toString());
                    setResult(216, intent);
                    finish();
                    break;
                case 1001:
                case 1002:
                    // Codes 1001 and 1002 must carry a non-null obj; its text is shown in a
                    // MessageDialog and the screen stays open so the user can try again.
                    MessageDialog dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
            }
        }
    };

    private void changeScore() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        Thread queryThread = new Thread() {
            public void run() {
                try {
                    JSONObject param = putProtocol();
                    // MemberId goes as a plain number, while Score and Memo go as the raw field
                    // text without parsing here.
                    param.put("MemberId", memberId);
                    param.put("Score", etCharge.getText().toString());
                    param.put("RemainScore", score);
                    param.put("Memo", etSend.getText().toString());
                    // The handler is passed along with the request. A null return means no
                    // CHANGE_CECCESS is posted, so the screen stays open.
                    JSONObject memberGetResponse = HttpHelper.RequestWithReturn(
                            mContext, "client/clientmember/memberscoreupdate", param,
                            memberQueryHandler);
                    if (memberGetResponse != null) {
                        Message msg = memberQueryHandler.obtainMessage();
                        msg.what = CHANGE_CECCESS;
                        memberQueryHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {

                }
            }
        };
        queryThread.start();
    }

    /**
     * 构造协议头
     *
     * @return 协议头
     */
    private JSONObject putProtocol() throws JSONException {
        // Header keys every request here starts from; changeScore adds its own fields to the
        // returned object.
        JSONObject param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
        return param;
    }
}
