/*
 * Purchase screen for member times cards. It receives a CardItem list and a member id through the
 * intent, shows the total, and recomputes it whenever the adapter reports a new quantity. Pay
 * opens PayActivity with that amount and type 2 under request code 10. A paid result starts a
 * background thread that posts one sale request per card, and the handler then shows success, sets
 * result 52 and finishes. CardListActivity reacts to a result of 52 by closing itself with 114.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.CardListAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardActivity extends BaseActivity {
    @BindView(R.id.lvCard)
    ListView lvCard;
    @BindView(R.id.tvMoney)
    TextView tvMoney;
    @BindView(R.id.tvNum)
    TextView tvNum;
    @BindView(R.id.tvPay)
    TextView tvPay;
    @BindView(R.id.ivCar)
    ImageView ivCar;
    @BindView(R.id.ivBack)
    RelativeLayout ivBack;

    private Context mContext; // 记录上下文环境
    /**
     * Success message code, kept apart from the error codes 1001 and 1002 that the handler also
     * handles.
     */
    private final int BUY_CARD_SUCCESSS = 0XFF;
    private CardListAdapter adapter;
    private List<CardItem> list;
    /**
     * Total price, rebuilt from zero by Caculate and sent to PayActivity as "amount".
     */
    double amt = 0;
    private CloudUtil mUtil;
    private JSONObject param;
    private String memberId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card);
        ButterKnife.bind(this);
        setTColor(this,getResources().getColor(R.color.blue_color));
        getData();
        initView();
    }

    private void getData(){

        // Needs intent extras carrying a serializable "list". Caculate already sets tvMoney here,
        // which works because ButterKnife.bind ran earlier in onCreate.
        list = (List<CardItem>) getIntent().getExtras().getSerializable("list");
        memberId=getIntent().getStringExtra("id");
        Caculate();
    }

    private void initView(){
        mContext = this;
        mUtil = new CloudUtil();
        // Mode 1 with no member, the same adapter CardListActivity uses with mode 0.
        adapter=new CardListAdapter(list,this,1,null);
        lvCard.setAdapter(adapter);


        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BuyCardActivity.this,PayActivity.class);
                Bundle bundle=new Bundle();
                bundle.putDouble("amount",amt);
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                startActivityForResult(intent,10);

            }
        });
        // Only onNum acts here. It writes the new quantity into the item at pos and recalculates
        // the total.
        adapter.listenner=new CardListAdapter.onReturnListenner() {
            @Override
            public void onRerurn(int pos) {


            }

            @Override
            public void onNum(boolean isDec,int num,int pos,boolean isInput) {

                    list.get(pos).purCardNum=num;

                Caculate();

            }
        };


        RelativeLayout ivBack = (RelativeLayout) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Resets amt and sums, for each item, purCardNum times usableNum parsed as a number. The
     * result is shown as "¥ " plus the double, so 37.5 displays as "¥ 37.5".
     */
    public void Caculate(){
        amt=0;
        for (CardItem d:list){
            // Each line is rounded to 2 decimals before it is added, e.g. 3 × "12.5" = 37.5. The
            // sum is rounded to 2 decimals again after the loop.
            amt+= ExtFunc.round(d.purCardNum*ExtFunc.parseDouble(d.usableNum),2);
        }
        amt = ExtFunc.round(amt,2);

        tvMoney.setText("¥ "+amt);

    }

    /**
     * Runs on the main thread, where the sale thread's results are turned into dialogs and the
     * activity result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BUY_CARD_SUCCESSS:
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, "购买成功");
                    // Result code 52 is what CardListActivity checks for in its onActivityResult.
                    setResult(52);
                    finish();
                    break;
                // The error text is read from msg.obj, so these messages must carry a non-null
                // object.
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts every card in the list, including those with quantity 0. A null response ends the
     * thread early, so the remaining cards are not sent and no success message follows. A
     * JSONException is only printed.
     */
    private void saleMemberCard(final String paymentid) {
        Thread thread= new Thread() {
            @Override
            public void run() {
                try {
                    for (int i=0;i<list.size();i++){
                        String storageId=list.get(i).CardId;
                        int qty=list.get(i).purCardNum;

                        // param is a shared field, and rebuilding it for each card keeps values
                        // from the previous request out of this one.
                        putProtocol();
                        // The member id is sent as a number here, whereas CardListActivity sends
                        // it as a string.
                        param.put("MemberId", ExtFunc.ParseLong(memberId));
                        param.put("TimesCardStorageId", storageId);
                        param.put("Qty", qty);
                        param.put("PaymentId", paymentid);

                        JSONObject membeCardResponse = HttpHelper.RequestWithReturn(
                                mContext, "client/clientmember/timescardsale", param, handler);
                        if (membeCardResponse == null)
                            return;

                    }

                    // Sent only after every request in the loop returned a non-null response.
                    handler.sendEmptyMessage(BUY_CARD_SUCCESSS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * Replaces param with a new object holding the app, PKV, tenant and session fields required by
     * every request.
     */
    private void putProtocol() throws JSONException {
        param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 10:
                switch (resultCode) {
                    // RESULT_PAID is the paid result from PayActivity, carrying "paymentid". Any other
                    // result leaves the screen as it is.
                    case PayActivity.RESULT_PAID:
                        // Assumes PayActivity returned an intent. The payment id is attached to
                        // every sale request for this purchase.
                        String paymentid=data.getStringExtra("paymentid");
                        ProgressBarUtil.showBar(mContext,"请稍等");
                        saleMemberCard(paymentid);
                        break;
                    default:
                        break;
                }
         break;
        }
    }

}
