/*
 * Lists a member's times cards. onCreate reads the "MemberInfo" bundle and queries the cards on a
 * background thread. The parsed items are posted to the handler, which refreshes the list in place
 * and replaces the stored CardItem records with them. Buy and per-card return both open child
 * screens under request code 25, and a child result of 52 closes this screen with 114. The detail
 * button is hidden when Constant.isLsPro is set.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.CardListAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListActivity extends BaseActivity {
    /**
     * Handler codes for a non-empty card reply and an empty one. They sit apart from the error
     * codes 1001 and 1002.
     */
    private static final int CHECK_MEMBER_CARD_SUCCESSS = 0X00;
    private static final int NO_MEMBER_CARDS = 0X03;

    private CardListAdapter adapter;
    private Context mContext; // 记录上下文环境
    private TextView tvBuy,tvDetail;
    /**
     * The adapter holds this same list, so it is always changed in place with clear and addAll and
     * never reassigned.
     */
    private List<CardItem> list = new ArrayList<>();
    private ListView listCard;
    private String memberId;
    private CloudUtil mUtil;
    private JSONObject param;
    private String memberCode;
    private MemberInfo member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtil=new CloudUtil();
        mContext=this;
        setContentView(R.layout.activity_cardlist);
        setTColor(this,getResources().getColor(R.color.blue_color));

        // The query starts before initView creates the adapter. Handler messages run on the main
        // thread only after onCreate returns, so the adapter exists by then.
        getData();
        initView();

    }

    private void getData() {
        ProgressBarUtil.showBar(mContext,"请稍等");
        // The "MemberInfo" bundle must be present, while "member" inside it may be null.
        Bundle bundle=getIntent().getBundleExtra("MemberInfo");
        memberId=bundle.getString("id");
        memberCode=bundle.getString("code");
        member=(MemberInfo)bundle.getSerializable("member");
        QueryMemberCardById(memberId);
    }


    private void initView() {
        tvBuy=(TextView) findViewById(R.id.tvBuy);
        tvDetail=(TextView)findViewById(R.id.tvDetail);
        listCard = (ListView) findViewById(R.id.lvCard);
        adapter=new CardListAdapter(list,this,0,member);
        listCard.setAdapter(adapter);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //检查会员卡状态
                if(!((member!=null)&&(!member.Status.equals("0")))) {
                    Intent intent=new Intent(CardListActivity.this,BuyCardListActivity.class);
                    intent.putExtra("id",memberId);
                    intent.putExtra("code",memberCode);
                    startActivityForResult(intent,25);
                }else{
                    ShowAlertMessage.ShowAlertDialog(mContext, mContext.getResources().getString(R.string.membernotbuycard));
                }
            }
        });


        // Hides the detail button when Constant.isLsPro is set and shows it otherwise.
        if (Constant.isLsPro)
          tvDetail.setVisibility(View.GONE);
        else
            tvDetail.setVisibility(View.VISIBLE);

        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CardListActivity.this,TimesCardDetailActivity.class);
                intent.putExtra("id",memberId);
                startActivity(intent);
            }
        });
        // onRerurn passes the tapped card with the member id and code to ReturnCardActivity. onNum
        // does nothing in this mode.
        adapter.listenner=new CardListAdapter.onReturnListenner() {
            @Override
            public void onRerurn(int pos) {
                Intent intent=new Intent(CardListActivity.this,ReturnCardActivity.class);
                intent.putExtra("item",list.get(pos));
                intent.putExtra("id",memberId);
                intent.putExtra("code",memberCode);
                startActivityForResult(intent,25);
            }

            @Override
            public void onNum(boolean isDec, int num, int pos,boolean isInput) {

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so result 52 from either child closes this screen with
        // result 114.
        if(resultCode==52){
            setResult(114);
            finish();

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_MEMBER_CARD_SUCCESSS:
                    ProgressBarUtil.dismissBar();
                    list.clear();
                    list.addAll((List<CardItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    CardItem.deleteAll(CardItem.class);
                    for(CardItem item:list){
                        item.save();
                    }

                    break;
                case NO_MEMBER_CARDS:
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, "没有次卡可用,请先购买!");
                    // The list is cleared here, so this refresh empties the view.
                    // The cached rows are left untouched.
                    list.clear();
                    adapter.notifyDataSetChanged();

                    break;
                // Error codes, whose msg.obj text is shown in a dialog. The query thread itself
                // sends 1002 with the exception text.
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
     * Sends MemberId as a string. A null response ends the thread without any message from this
     * method.
     */
    public void QueryMemberCardById(final String memberId) {
        Thread thread= new Thread() {
            @Override
            public void run() {
                try {
                    putProtocol();
                    param.put("MemberId",memberId);

                    JSONObject membeCardResponse = HttpHelper.RequestWithReturn(
                            mContext, "client/clientmember/membertimescard", param, handler);
                    if (membeCardResponse == null)
                        return;

                    // A missing "MemberTimesCards" throws JSONException, which is reported as
                    // 1002.
                    JSONArray memberTimesCards=membeCardResponse.getJSONArray("MemberTimesCards");
                    // An empty reply also empties the list.
                    final List<CardItem> cards = new ArrayList<>();
                    if(memberTimesCards.length()==0){
                        handler.sendEmptyMessage(NO_MEMBER_CARDS);
                    }else{
                        for(int i=0;i<memberTimesCards.length();i++){
                            CardItem item=new CardItem();
                            JSONObject jsonObject=memberTimesCards.getJSONObject(i);
                            item.CardName=jsonObject.getString("TimesCardName");
                            item.ShopName=jsonObject.getString("ItemName");
                            item.TotalNum=jsonObject.getString("StorageCount");
                            item.usableNum=jsonObject.getString("RemainCount");
                            item.ItemCode=jsonObject.getString("ItemCode");
                            item.refundCount=jsonObject.getString("RefundCount");
                            item.CardId=jsonObject.getString("Id");
                            // Id holds TimesCardId, while CardId holds the record's own "Id",
                            // which BuyCardActivity sends as TimesCardStorageId.
                            item.Id=jsonObject.getInt("TimesCardId");
                            // The temporary use count starts equal to the remaining count.
                            item.tempUseNum=item.usableNum;
                            item.salePrice=jsonObject.getDouble("SalePrice");

                            // The code compares the value against the text "null" to spot a
                            // missing date, which shows the no-validity string instead. Any other
                            // value keeps its first 10 characters, and a shorter value throws and
                            // is reported as 1002.
                            if("null".equals(jsonObject.getString("ValidDate"))) {
                                item.validityDate =mContext.getString(R.string.noValiditydate);
                                                         }
                            else {
                                item.validityDate = jsonObject.getString("ValidDate").toString().substring(0,10);
                            }

                            cards.add(item);

                        }
                        // The parsed cards go to the handler as obj, so the shared list is only
                        // touched on the main thread.
                        handler.obtainMessage(CHECK_MEMBER_CARD_SUCCESSS, cards).sendToTarget();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(1002, e.toString()).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(1002, e.toString()).sendToTarget();
                }
            }
        };

        thread.start();
    }

    /**
     * Builds a new param with the app, PKV, tenant and session fields. QueryMemberCardById then
     * adds MemberId to it.
     */
    private void putProtocol() throws JSONException {
        param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }



}
