/*
 * Shows the checkout screen for a bill handed over by the launching screen. It lists the bill's
 * items, totals their money and discounts, and lets the operator edit or delete lines, apply a
 * whole-bill discount, attach or clear a member and a salesman, fetch the bill, and go on to
 * payment. The item list taken from the intent is the shared state: every action changes it, then
 * refreshAmt recomputes the totals and the adapter is told to redraw. The member, item-detail,
 * discount and card-choice screens are started for a result, and onActivityResult applies what
 * they return to the list. The salesman list is fetched on a worker thread and handed back through
 * the Handler, which opens the picker dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DbHelper;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.OperateUtil;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.InputPwdDialog;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.Salesman;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.ClearingAdapter;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.model.PosEnumDiscountType;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.net.HttpHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and as the row-click listener for the item list,
 * so onClick and onItemClick dispatch on view id and row position.
 */
public class ClearingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView ivMorePress, ivMore;
    private TextView tvPay, tvYouhui, tvMemberCode;
    private ListView lvItem;
    private Context mContext;
    private List<Item> list;
    private TextView tvAmount, tvEdit, tvDiscount;
    private TextView tvOrderNo, tvMemberNo, tvCashierNo, tvOrder, tvItemNum, tvReturnItem;
    private TextView tvFetchNo;
    private ImageView ivMember, ivCashier, ivreturn, ivFetch, ivClear;
    private RelativeLayout llMore, rl1;
    public LinearLayout llPo, ll_member, ll_member_discount;
    /**
     * Sum of the non-card lines' sale money, rebuilt from scratch by refreshAmt; doPay and the
     * discount screen read it, so it is only current after refreshAmt has run.
     */
    private double amt = 0.00;
    private ClearingAdapter adapter;
    private BillInfo mBillInfo;
    public Salesman mSalesmanInfo;
    private ApplicationExt mAppcts = null;
    private String currentNo;
    private FrameLayout flDiscount;
    private int width;
    private int heigh;
    private Intent intent;
    /**
     * Index of the row last opened in ItemDetailActivity; onActivityResult removes or replaces the
     * row at this index, so the list order must not change while the detail screen is open.
     */
    private int choosePos = 0;
    /**
     * Message code the salesman query thread posts after it has stored a non-null response in
     * salesmanGetResponse.
     */
    private static final int MessageSaleManQuerySuccessed = 123;

    OperateUtil utile;

    /**
     * Copy of list that the delete step iterates over, so rows can be removed from list itself
     * without a ConcurrentModificationException.
     */
    List<Item> listSnapshot = new ArrayList<>();
    /**
     * Written by the query thread and read by checkSaleman only after the success message arrives
     * on the handler.
     */
    private JSONObject salesmanGetResponse = null;
    /**
     * Turns the query thread's messages into UI work on the thread that created the activity.
     * Codes 1001 and 1002 both close the progress bar and show the message object's text as an
     * alert; the query thread below sends 1001 for a JSON error while building the request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MessageSaleManQuerySuccessed:
                    checkSaleman();
                    
                    break;
                case 1001:
                case 1002:
                    
                    ProgressBarUtil.dismissBar();
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
            }
        }

        // Parses the SalesmanList field, a JSON array held as a string, into Salesman objects one
        // element at a time with Gson. An empty array clears the stored SalesmanName system
        // parameter and only shows a toast; otherwise the names are offered in a picker dialog,
        // and the Salesman overload of its callback applies the choice through useSaleman. The
        // string overload is left empty. A JSON error is only printed.
        private void checkSaleman() {
            try {

                String content;
                content = salesmanGetResponse.getString("SalesmanList");
                JSONArray salesManList = new JSONArray(content);
                List<Salesman> list = new ArrayList<>();
                List<String> listName = new ArrayList<>();
                ProgressBarUtil.dismissBar();
                for (int i = 0; i < salesManList.length(); i++) {
                    Gson gson = new Gson();
                    Salesman sale = gson.fromJson(salesManList.get(i).toString(), Salesman.class);
                    list.add(sale);
                    listName.add(sale.Name);
                }
                if (list.size() == 0){
                    ShowToast.Showtoast(mContext,"当前没有营业员");
                    SysParm.setSystem("SalesmanName","");
                }else {
                    InputPwdDialog dialog = new InputPwdDialog(mContext, "营业员", "确定", "取消", 1, list, listName);
                    dialog.show();
                    dialog.listenner = new InputPwdDialog.DialogLiatenner() {
                        @Override
                        public void sure(String str) {
                        }

                        @Override
                        public void sure(Salesman sale) {
                            useSaleman(sale);


                        }
                    };
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    @SuppressLint("ResourceAsColor")
    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_clearing);
        setcolor(this, R.color.white_color);
        // getData must run before initView, because initView builds the adapter from list and
        // reads mBillInfo and mSalesmanInfo.
        getData();
        initView();

    }

    /**
     * Unpacks the extras sent by the launching screen: items, bill, salesman, stored card items
     * and the bill number. The bundle is used without a null check, so the launching intent must
     * carry these extras; list is the object every later edit changes.
     */
    private void getData() {
        
        Bundle b = getIntent().getExtras();
        list = (List) b.getSerializable("list");
        mBillInfo = (BillInfo) b.getSerializable("bill");
        mSalesmanInfo = (Salesman) b.getSerializable("saleman");
        listCard = (List<CardItem>) b.getSerializable("listcard");
        currentNo = b.getString("no");
        
    }

    /**
     * Binds views, wires listeners, fills the list and sets labels from the sale way and member
     * state. refreshAmt is called before the adapter is attached to the ListView, which works
     * because it only needs the adapter object to exist; the height helper must follow setAdapter
     * since it reads the adapter back from the ListView.
     */
    private void initView() {
        mContext = this;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();
        ivMorePress = (ImageView) findViewById(R.id.ivMorePress);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        tvPay = (TextView) findViewById(R.id.tvPay);
        lvItem = (ListView) findViewById(R.id.lvItem);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvItemNum = (TextView) findViewById(R.id.tvItemNum);
        tvReturnItem = (TextView) findViewById(R.id.tvReturnItem);
        tvFetchNo = (TextView) findViewById(R.id.tvFetchNo);
        llMore = (RelativeLayout) findViewById(R.id.llMore);
        tvMemberNo = (TextView) findViewById(R.id.tvMemberNo);
        flDiscount = (FrameLayout) findViewById(R.id.flDiscount);
        flDiscount.setVisibility(View.VISIBLE);
        llPo = (LinearLayout) findViewById(R.id.llpo);
        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        ll_member_discount = (LinearLayout) findViewById(R.id.ll_member_discount);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        // The expanded more panel starts hidden with only its toggle icon showing; the ivMore and
        // ivMorePress handlers switch between these two states.
        llMore.setVisibility(View.GONE);
        ivMore.setVisibility(View.VISIBLE);
        
        adapter = new ClearingAdapter(list, this, mContext);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);


        flDiscount.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivMorePress.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        refreshAmt();


        lvItem.setAdapter(adapter);
        // Gives the ListView the full height of all its rows, so none of them scroll inside it.
        setListViewHeightBaseOnChildren(lvItem);
        lvItem.setOnItemClickListener(this);


        // A return bill relabels the number field and turns the pay button into a refund button;
        // any other sale way is treated as a normal sale.
        if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvOrder.setText("退货单号：");
            tvOrderNo.setText(currentNo);

            tvPay.setText("退款");

        } else {
            tvOrder.setText("销售单号：");
            tvOrderNo.setText(currentNo);
            tvPay.setText("收款");
        }
        tvYouhui = (TextView) findViewById(R.id.tvYouhui);
        tvMemberCode = (TextView) findViewById(R.id.tvMemberCode);
        
        // A MemberId of 0 means no member is attached; otherwise the member's category name is
        // shown along with a label made of the category name, the discount rate and a discount
        // suffix.
        if (mBillInfo.MemberInfo.MemberId != 0) {
            tvMemberCode.setText(mBillInfo.MemberInfo.CategoryName);
            tvYouhui.setText(String.format("%s%s折", mBillInfo.MemberInfo.CategoryName, mBillInfo.MemberInfo.DiscountRate));
            tvYouhui.setTextColor(ContextCompat.getColor(mContext, R.color.color_orange_3));

        } else {
            tvYouhui.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
        }
        ivMember = (ImageView) findViewById(R.id.ivMember);
        ivCashier = (ImageView) findViewById(R.id.ivCashier);
        tvCashierNo = (TextView) findViewById(R.id.tvCashierNo);
        ivreturn = (ImageView) findViewById(R.id.ivReturn);
        ivFetch = (ImageView) findViewById(R.id.ivFetch);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivMore.setOnClickListener(this);
        ivMember.setOnClickListener(this);
        ivCashier.setOnClickListener(this);
        ivreturn.setOnClickListener(this);
        ivFetch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        findViewById(R.id.tvAllChoose).setOnClickListener(this);
        findViewById(R.id.tvDetele).setOnClickListener(this);


        // Salesman Id 0 means none is chosen; the cashier label is only revealed when one is set.
        if (mSalesmanInfo.Id != 0) {
            showCashier();
        }
        FrameLayout flMember = (FrameLayout) findViewById(R.id.flMember);
        // Constant.VipView decides whether the member entry is offered at all.
        if (Constant.VipView) {
            flMember.setVisibility(View.VISIBLE);
        } else {
            flMember.setVisibility(View.GONE);
        }

    }

    /**
     * Creates each row's view, measures it with measure(0, 0), that is with unspecified size
     * constraints, sums the heights, adds one divider between each pair of rows, and writes the
     * result as the ListView's fixed height. For example, three rows of 60 px with a 1 px divider
     * give 180 + 2 × 1 = 182 px. With an empty adapter the divider term is one negative divider
     * height.
     */
    private void setListViewHeightBaseOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private List<CardItem> listCard;

    /**
     * 刷新金额
     */
    public void refreshAmt() {
        
        // Recomputes the bill total, the total discount and the item count from list, then redraws
        // the rows. Card lines add to the quantity count but add nothing to amt or the discount.
        double discountTotal = 0.0;
        // 商品个数
        double num = 0.0;
        amt = 0.0;
        for (Item item : list) {
            
            num += item.SaleQty;
            if (!item.isCard) {
                
                
                // A zero saleMoney is treated as not yet set and is filled from price times
                // quantity.
                if (item.saleMoney == 0) {
                    // Storing the product back means later passes and doBillDiscount read
                    // saleMoney directly; for example, qty 2 at 3.50 adds 7.00 to amt and saves
                    // 7.00 on the line.
                    amt += item.SaleQty * item.SalePrice;
                    item.saleMoney = item.SalePrice * item.SaleQty;
                } else {
                    amt += item.saleMoney;
                }


                // Discount is counted only for lines that carry some discount type and a non-zero
                // original price: the original amount rounded to 2 places minus the sale money.
                // For example, 3 × 10.00 originally, now sold for 27.00, adds 3.00.
                if (item.DiscountType.getValue() != 0 && item.OriginalPrice != 0) {
                    
                    double mOriginalAmount = ExtFunc.round(item.SaleQty * item.OriginalPrice, 2);
                    discountTotal += mOriginalAmount - item.saleMoney;
                }
            }

        }

        
        DecimalFormat formater = new DecimalFormat();
        // Pattern ###0.00 always shows two decimals and no grouping, so 1234.5 is shown as
        // 1234.50.
        formater.applyPattern("###0.00");

        // For a return bill only the text gets a minus sign; amt itself is not negated here.
        if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvAmount.setText(String.format("¥-%s", formater.format(amt)));
        } else {
            tvAmount.setText(String.format("¥%s", formater.format(amt)));
        }

        // The discount label is hidden when no discounted line added anything to the total.
        if (discountTotal == 0.0) {
            tvDiscount.setVisibility(View.GONE);
        } else {
            
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(String.format("折扣 %s", formater.format(discountTotal)));
        }
        
        adapter.notifyDataSetChanged();
        // num is a double because quantities can be fractional; it is passed as text to
        // ExtFunc.parseMYDouble for the count label.
        tvItemNum.setText(ExtFunc.parseMYDouble("" + num));


    }

    /**
     * 显示会员号
     */
    public void showMember() {
        tvMemberNo.setVisibility(View.VISIBLE);
    }

    /**
     * 显示收银号
     */
    public void showCashier() {
        tvCashierNo.setVisibility(View.VISIBLE);
    }


    /**
     * Request code 0 is the camera request sent from the pay button. Payment only continues when
     * that single permission was granted; a denial leaves the user on this screen with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            /* 获取权限成功 */
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                doPay();
            } else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.ivBack:
                // Result 17 is also sent by onBackPressed and when every row is deleted, so the
                // caller sees these exits the same way.
                setResult(17);
                finish();
                break;
            case R.id.tvPay:

                // Payment needs the camera permission; when it is missing the request is made here
                // and doPay runs later from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    /* 权限申请 */
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA},
                            0);
                    
                } else {
                    
                    doPay();
                }

                break;
            case R.id.tvEdit:
                // adapter.show is the edit-mode flag: when on, the bottom bar rl1 is swapped for
                // llPo and row clicks toggle selection instead of opening details. onItemClick
                // detects edit mode from this button's text, so the label and the flag must always
                // be changed together.
                if (adapter.show) {
                    //处于显示待点击状态
                    tvEdit.setText("编辑");

                    adapter.show = false;
                    rl1.setVisibility(View.VISIBLE);
                    llPo.setVisibility(View.GONE);
                } else {
                    tvEdit.setText("取消");
                    adapter.show = true;
                    rl1.setVisibility(View.GONE);
                    llPo.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvAllChoose:
                for (Item item : list) {
                    item.check = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvDetele:
                // Counts and removes the checked rows. For example, with 5 rows and 2 checked, num
                // is 2 and 3 rows remain; with all 5 checked the activity closes with result 17
                // instead of showing an empty bill, and with none checked an alert asks for a
                // selection.
                int num = 0;
                listSnapshot.clear();
                listSnapshot.addAll(list);
                Iterator<Item> it = listSnapshot.iterator();
                while (it.hasNext()) {
                    Item x = it.next();
                    if (x.check) {
                        num++;
                        list.remove(x);
                    }
                }
                if (num == 0) {
                    ShowAlertMessage.ShowAlertDialog(mContext, "请先选择商品");
                } else {
                    if (num == listSnapshot.size()) {
                        setResult(17);
                        finish();
                    } else {
                        // A partial delete leaves edit mode by resetting the flag, the label and
                        // both bars together, then refreshAmt recomputes the totals for the rows
                        // that are left.
                        adapter.show = false;
                        tvEdit.setText("编辑");

                        rl1.setVisibility(View.VISIBLE);
                        llPo.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        refreshAmt();
                    }


                }


                break;

            case R.id.ivMore:

                // Opening the panel refreshes the fetch count from the database and shows the
                // member and salesman labels only when each one is set.
                showFetchNum();
                if (mBillInfo.MemberInfo.MemberId != 0) {
                    tvMemberNo.setVisibility(View.VISIBLE);
                } else {
                    tvMemberNo.setVisibility(View.GONE);

                }
                if (mSalesmanInfo.Id != 0) {
                    tvCashierNo.setVisibility(View.VISIBLE);
                } else {
                    tvCashierNo.setVisibility(View.GONE);

                }
                llMore.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.GONE);
                break;
            case R.id.ivClear:
                // Empties the shared list in place and closes without setting a result.
                list.clear();
                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                finish();
                break;
            case R.id.ivCashier:
                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                chooseCashier();
                break;
            case R.id.ivMember:
                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);

                // The current member goes to MemberActivity under request 39; onActivityResult
                // handles result 49, which carries a chosen member, and result 50, which clears
                // the member.
                Intent intent = new Intent();
                intent.setClass(mContext, MemberActivity.class);
                intent.putExtra("member", mBillInfo.MemberInfo);
                startActivityForResult(intent, 39);
                
                break;
            case R.id.flDiscount:
                // ExtFunc.checkGrant reports whether the operator holds the bill-discount grant;
                // onDisscount asks for authorization when it does not.
                onDisscount(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.DiscountBill.getValue()));
                break;
            case R.id.ivFetch:

                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                // Hands the bill and list to OperateUtil.fetch, then returns result 27 to the
                // caller and closes.
                OperateUtil utile = OperateUtil.getInstance(mContext);
                utile.fetch(mBillInfo, list);
                adapter.notifyDataSetChanged();

                setResult(27);

                finish();

                break;
            case R.id.ivMorePress:
                llMore.setVisibility(View.GONE);
                ivMore.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }

    }

    /**
     * Opens the discount screen with the current total under request 27. If any line already
     * carries a bill discount, the user must confirm first; confirming rolls back the bill and
     * promotion discounts, so the new discount is based on the restored money. Cancelling leaves
     * everything unchanged.
     */
    private void doDiscount() {

        Boolean isRemove = false;
        for (Item item : list) {
            if (item.DiscountType == PosEnumDiscountType.DiscountBill) {
                isRemove = true;
                break;
            }
        }
        if (isRemove) {
            MessageDialog dialog = new MessageDialog(mContext, mContext.getString(R.string.pospay_Message1016), "确定", "取消", 0);
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    doRollBack();
                    // refreshAmt must run before amt is read, otherwise the discount screen would
                    // still receive the discounted total.
                    refreshAmt();

                    Intent intent = new Intent();
                    intent.setClass(mContext, DiscountActivity.class);
                    intent.putExtra("amt", amt);
                    ((Activity) mContext).startActivityForResult(intent, 27);
                }

                @Override
                public void cancel() {

                }
            };
            dialog.show();

        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, DiscountActivity.class);
            intent.putExtra("amt", amt);
            ((Activity) mContext).startActivityForResult(intent, 27);
        }


    }

    /**
     * Restores lines from their backup fields: the second backup set undoes a bill discount, the
     * first undoes any type whose value is at least PromotionsSpecPrice's. The bill-discount step
     * runs first, so if the type it restores is itself at that level, the same pass unwinds that
     * one too. Each backup set is zeroed and reset to None once used.
     */
    private void doRollBack() {
        // 恢复各种折扣前的商品
        for (Item flow : list) {
            if (flow.DiscountType == PosEnumDiscountType.DiscountBill) {
                flow.DiscountType = flow.BakDiscountType2;
                flow.SalePrice = flow.BakSalePrice2;
                flow.saleMoney = flow.BakSaleMoney2;

                flow.BakSalePrice2 = 0;
                flow.BakSaleMoney2 = 0;
                flow.BakDiscountType2 = PosEnumDiscountType.None;
            }
            if (flow.DiscountType.getValue() >= PosEnumDiscountType.PromotionsSpecPrice.getValue()) {
                flow.DiscountType = flow.BakDiscountType;
                flow.SalePrice = flow.BakSalePrice;
                flow.saleMoney = flow.BakSaleMoney;

                flow.BakSalePrice = 0;
                flow.BakSaleMoney = 0;
                flow.BakDiscountType = PosEnumDiscountType.None;
            }
        }
    }

    /**
     * Refuses outright when the bill has a single line marked IsDiscount N; with more lines,
     * doBillDiscount skips such lines instead. Without the grant, an authorization dialog is shown
     * and on success the method runs again with isGrant true.
     */
    private void onDisscount(final Boolean isGrant) {
        if (list.size() == 1 && list.get(0).IsDiscount.equalsIgnoreCase("N")) {
            
            ShowAlertMessage.ShowAlertDialog(mContext, "此商品不允许折扣");
            return;
        }
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_022, PosEnumOperatorGrant.DiscountBill, 100, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onDisscount(true);
                }
            });
            return;
        }
        llMore.setVisibility(View.GONE);
        ivMore.setVisibility(View.VISIBLE);
        doDiscount();
    }

    /**
     * An empty list does nothing. The total is rounded by ExtFunc.smallChangeRound according to
     * the sale way, and PayActivity receives that amount, type 1, the list, the bill and the bill
     * number. It is started without a result, so this screen stays open underneath.
     */
    private void doPay() {
        if (list.size() != 0) {
            double mTotalNeedPay = ExtFunc.smallChangeRound(mBillInfo.SaleWay, amt);
            Intent intent = new Intent();
            intent.setClass(mContext, PayActivity.class);
            Bundle bunle = new Bundle();
            bunle.putInt("type", 1);
            bunle.putDouble("amount", mTotalNeedPay);
            bunle.putSerializable("list", (Serializable) list);
            bunle.putSerializable("bill", mBillInfo);
            bunle.putString("no", currentNo);
            intent.putExtras(bunle);
            startActivity(intent);
        }
    }


    /**
     * 显示取单号
     */
    public void showFetchNum() {
        // Reads the stored fetch count for the current tenant; 0 hides the badge and any other
        // value is shown as its number.
        int num = DbHelper.getFetchNo("" + Constant.TenantId);
        if (num != 0) {
            tvFetchNo.setVisibility(View.VISIBLE);
            tvFetchNo.setText("" + num);
        } else {
            tvFetchNo.setVisibility(View.GONE);
        }
    }


    /**
     * With a salesman already set, asks whether to clear it; confirming only clears, so choosing a
     * new one takes another tap. With none set, the list is fetched from the server.
     */
    public void chooseCashier() {
        if (mSalesmanInfo.Id != 0) {
            MessageDialog dialog = new MessageDialog(mContext, mContext.getString(R.string.posmain_morefunc_saleman_message_existed), "确定", "取消", 0);
            dialog.show();
            dialog.listenner = new MessageDialog.DialogLiatenner() {
                @Override
                public void sure() {
                    posmainMorefuncSaleManCleaned();
                }

                @Override
                public void cancel() {

                }
            };
        } else {
            getOperator();
        }

    }

    /**
     * 清除营业员
     */
    private void posmainMorefuncSaleManCleaned() {
        // Clears the salesman object in place rather than replacing it and copies the empty values
        // onto every line, so no line keeps the old salesman.
        mSalesmanInfo.Id = 0;
        mSalesmanInfo.Code = "";
        mSalesmanInfo.Name = "";
        for (Item item : list) {
            item.SalesmanId = mSalesmanInfo.Id;
            item.SalesmanCode = mSalesmanInfo.Code;
            item.SalesmanName = mSalesmanInfo.Name;
        }
    }

    /**
     * Shows a progress bar, then on a new thread posts the app name, PKV, tenant code and session
     * key to the salesman list endpoint; the handler is also passed to
     * HttpHelper.RequestWithReturn. A non-null response is stored and signalled with code 123. A
     * JSON error while building the request is sent as code 1001, which closes the bar and shows
     * the error.
     */
    private void getOperator() {
        try {
            
            ProgressBarUtil.showBar(mContext, mContext.getString(R.string.ProgressMessageWait));
            Thread queryThread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        CloudUtil mUtil = new CloudUtil(mContext);
                        param.put("AppName", mUtil.AppName());
                        param.put("PKV", mUtil.PKV());
                        param.put("TenantCode", mUtil.RequestTenantCode());
                        param.put("SessionKey", mUtil.RequestSessionKey());
                        salesmanGetResponse = HttpHelper.RequestWithReturn(mContext, "client/clientbill/salesmangetlist", param, handler);

                        if (salesmanGetResponse != null) {
                            android.os.Message msg = handler.obtainMessage();
                            msg.what = MessageSaleManQuerySuccessed;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        android.os.Message msg = new android.os.Message();
                        msg.obj = e.toString();
                        msg.what = 1001;
                        handler.sendMessage(msg);
                    }
                }
            };
            queryThread.start();
        } catch (Exception ex) {
            ShowAlertMessage.ShowAlertDialog(mContext, ex.toString());
        }
    }

    /**
     * Opens the salesman dialog without a prefetched list; a chosen salesman is applied through
     * useSaleman, as in the server-list path.
     */
    private void showChooseO() {

        InputPwdDialog dialog = new InputPwdDialog(mContext, "营业员", "确定", "取消", 1);
        dialog.show();
        dialog.listenner = new InputPwdDialog.DialogLiatenner() {
            @Override
            public void sure(String str) {
            }

            @Override
            public void sure(Salesman sale) {
                useSaleman(sale);
            }
        };
    }

    /**
     * Copies the chosen salesman's fields into the existing mSalesmanInfo object rather than
     * replacing it, stamps them on every line, stores the name as the SalesmanName system
     * parameter and reveals the cashier label.
     */
    private void useSaleman(Salesman salesman) {
        mSalesmanInfo.Id = salesman.Id;
        mSalesmanInfo.Code = salesman.Code;
        mSalesmanInfo.Name = salesman.Name;
        for (Item item : list) {
            item.SalesmanId = salesman.Id;
            item.SalesmanCode = salesman.Code;
            item.SalesmanName = salesman.Name;
        }

        SysParm.setSystem("SalesmanName",salesman.Name);
        showCashier();
    }


    /**
     * On a return bill the button offers to cancel the return; on any other sale way it offers a
     * return.
     */
    public void showReturnName() {
        if (mBillInfo.SaleWay.getValue() == PosEnumSellWay.RETURN.getValue()) {
            tvReturnItem.setText("取消退货");
        } else {
            tvReturnItem.setText("退货");
        }
    }

    /**
     * item点击
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int postion, long arg3) {
        // Ignores rapid repeat clicks and card lines. In edit mode, detected by the edit button
        // showing its cancel label, a click toggles the row's check flag; otherwise the row index
        // is saved in choosePos and the item opens in ItemDetailActivity under request 53.
        if (ButtonUtil.isFastDoubleClick()) {
            
            return;
        }
        if (list.get(postion).isCard) {
            
            return;
        }
        if (tvEdit.getText().equals("取消")) {
            
            Item item = list.get(postion);
            if (item.check) {
                item.check = false;
            } else {
                item.check = true;
            }
            adapter.notifyDataSetChanged();
        } else {
            
            choosePos = postion;
            Intent intent =
                    new Intent(mContext
                            , ItemDetailActivity.class);
            intent.putExtra("item", (Serializable) list.get(postion));
            startActivityForResult(intent
                    , 53);
        }

    }

    @Override
    public void onBackPressed() {
        // Same exit as the back icon: result 17 and finish, without calling the superclass.
        setResult(17);
        finish();
    }

    /**
     * 单据折扣
     *
     * @param type
     * @param value
     * @param isGrant
     */
    public void doBillDiscount(final int type, double value, boolean isGrant) {
        
        // type 0 means value is a percentage of the whole bill and type 1 means value is the total
        // to charge; either way value ends up as the target total. Lines whose SalePrice differs
        // from OriginalPrice keep their money, summed as dismoney, and a rate is derived for the
        // original-priced lines so the bill lands on the target.
        double discountRate = value;
        final double myvalue = value;
        double money = 0.00;
        double dismoney = 0.00;
        final double discountRateO = value;
        // 验证销售单
        final Item s = list.get(0);
        // A single line whose price already differs from its original price cannot be discounted
        // again.
        if (list.size() == 1 && s.SalePrice != s.OriginalPrice) {
            
            ShowAlertMessage.ShowAlertDialog(mContext, "已享受折扣的商品不再打折");
            return;
        }
        
        double allMoney = 0;
        for (Item flow : list) {
            allMoney += flow.saleMoney;
        }
        // 得到折扣的金额,参与折扣的金额
        if (type == 0) {
            value = allMoney * discountRate / 100;
        }
        for (Item sale : list) {
            if (sale.SalePrice == sale.OriginalPrice) {
                money += sale.saleMoney;
            } else {
                dismoney += sale.saleMoney;
            }
        }
        // money 0 means every line is already discounted, so no line could absorb the discount.
        if (money == 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "已享受折扣的商品不再打折");
            return;
        }
        // The target cannot go below what the already discounted lines cost, since their money is
        // kept. For a rate, the minimum is shown as a percentage: dismoney 50 out of allMoney 200
        // gives 25.
        if (value < dismoney) {
            if (type == 1) {
                ShowAlertMessage.ShowAlertDialog(mContext, "金额折不能小于" + dismoney);
            } else {
                double discount = ExtFunc.round(100 * dismoney / allMoney, 2);
                ShowAlertMessage.ShowAlertDialog(mContext, "折扣比率不能小于" + discount);
            }
            return;
        }
        
        // For example, allMoney 200 with 50 already discounted and 150 at original price, type 0
        // and value 90: the target is 180 and the rate is (180 - 50) / 150 × 100 = 86.67.
        discountRate = ExtFunc.round((value - dismoney) / money * 100, 2);
        
        try {
            ExtFunc.w("", "discountRate:%f,value:%f", discountRate, myvalue);
            // Without isGrant, authorization is asked for when the operator lacks the
            // bill-discount grant bit, when DiscountLimit is 0, or when the entered value is below
            // DiscountLimit; on success the method runs again with the same type and value and
            // isGrant true.
            if (!isGrant) {
                int result = Constant.PosGrant & PosEnumOperatorGrant.DiscountBill.getValue();
                if (result == 0 || Constant.DiscountLimit == 0 || Constant.DiscountLimit > discountRateO) {
                    final int doDiscountType = type;
                    final double doDiscountRate = myvalue, doDiscountValue = myvalue;
                    
                    ExtFunc.grantOperation(mContext, R.string.pospay_Message1017, PosEnumOperatorGrant.DiscountBill, (int) doDiscountRate, new PosGrantCheckUtil.DialogLiatenner() {
                        @Override
                        public void sure() {
                            doBillDiscount(doDiscountType, doDiscountValue, true);
                        }

                    });
                    return;
                }
            }
            
            double tempMoney = 0;
            int time = 0;
            double keepMoney = 0;
            Item sale = null;
            // Each original-priced line that allows discounts saves its type, price and money into
            // the second backup set, which doRollBack restores, then gets its price scaled by the
            // rate and rounded, and its money recomputed from that price. Original-priced lines
            // marked N add to keepMoney instead.
            for (Item model : list) {
                if (model.SalePrice == model.OriginalPrice && !model.IsDiscount.equalsIgnoreCase("N")) {
                    // The first discounted line is kept in sale so it can absorb the rounding gap
                    // below.
                    if (time == 0) {
                        time += 1;
                        sale = model;
                    }
                    
                    model.BakDiscountType2 = model.DiscountType;
                    model.BakSalePrice2 = model.SalePrice;
                    model.BakSaleMoney2 = model.saleMoney;
                    model.SalePrice = ExtFunc.round(0.01 * discountRate * model.SalePrice, 2);
                    model.saleMoney = ExtFunc.round(model.SaleQty * model.SalePrice, 2);
                    model.DiscountType = PosEnumDiscountType.DiscountBill;
                    tempMoney += model.saleMoney;
                    
                    ExtFunc.w("", "SalePrice:%.2f,SaleMoney:%.2f,tempMoney:%f", model.SalePrice, model.saleMoney, tempMoney);
                } else if (model.SalePrice == model.OriginalPrice) {
                    keepMoney += model.saleMoney;
                }
            }
            // For an amount discount, any gap between the target and what the lines now add up to
            // goes onto the first discounted line's money. For example, target 100.00 with
            // dismoney and keepMoney both 0, and lines summing to 99.99: 0.01 is added to that
            // line.
            tempMoney = Math.abs(tempMoney);
            if (type == 1 && tempMoney != value - dismoney - keepMoney) {
                tempMoney = value - dismoney - keepMoney - tempMoney;
                sale.saleMoney = sale.saleMoney + tempMoney;
            }
            
            for (Item model : list) {
                if (model.DiscountType != PosEnumDiscountType.DiscountBill) {
                    
                }
            }
            // Recomputes the totals from the new saleMoney values; it also runs after an
            // exception, so the screen matches whatever lines were already changed.
            refreshAmt();
        } catch (Exception e) {
            ShowAlertMessage.ShowAlertDialog(mContext, e.toString());
            refreshAmt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        // Result 49 applies the chosen member through OperateUtil.UseMember, then checkCardItem
        // marks the lines covered by stored card items. A category rate of 100 shows no discount
        // in black; any other rate is shown in orange.
        if (requestCode == 39 && resultCode == 49) {
            MemberInfo info = (MemberInfo) data.getSerializableExtra("member");
            OperateUtil util = OperateUtil.getInstance(mContext);
            
            util.UseMember(info, mBillInfo, list);
            checkCardItem();
            if (info != null) {
                tvMemberCode.setText(info.category.Name);
                if (info.category.DiscountRate == 100) {
                    tvYouhui.setText("无优惠");
                    tvYouhui.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
                } else {
                    tvYouhui.setText(String.format("%s折", info.category.DiscountRate));
                    tvYouhui.setTextColor(ContextCompat.getColor(mContext, R.color.color_orange_3));
                }

            }
            // When card items apply and some line has several to choose from,
            // ChooseCardItemActivity opens under request 596 with the lines and the candidates.
            // Otherwise editItem splits card lines into single units, and each unit takes one use
            // from a matching first card item with uses left, gaining its card id and the
            // MemberCard type. For example, a qty 3 line against an item with 2 uses left: two
            // units are marked, and the third keeps isCard but gets no card id. Only the in-memory
            // counts change.
            if (hascard) {
                if (listCardItem.size() > 0) {
                    intent = new Intent(mContext, ChooseCardItemActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("listitem", (Serializable) list);

                    b.putSerializable("listcard", (Serializable) listCardItem);
                    intent.putExtras(b);
                    startActivityForResult(intent, 596);
                } else {
                    editItem();
                    for (Item flow : listFen) {
                        if (flow.isCard) {
                            for (CardItem item : firstCardItems) {
                                if (item.ItemCode.equals(flow.ItemCode)) {
                                    int i = ExtFunc.ParseInt(item.usableNum);
                                    if (i != 0) {
                                        i--;
                                        item.usableNum = "" + i;
                                        flow.cardID = item.CardId;
                                        flow.DiscountType = PosEnumDiscountType.MemberCard;
                                        break;
                                    }

                                }
                            }
                        }
                    }
                    // list is refilled in place, keeping the same object that was given to the
                    // adapter and that doPay sends on.
                    list.clear();
                    list.addAll(listFen);
                    adapter.notifyDataSetChanged();
                }

            }

            refreshAmt();
        }
        // Result 50 removes the member from the bill and the lines through OperateUtil and resets
        // both labels.
        if (requestCode == 39 && resultCode == 50) {
            tvMemberCode.setText("无");
            tvYouhui.setText("无优惠");
            tvYouhui.setTextColor(ContextCompat.getColor(mContext, R.color.black_color));
            OperateUtil util = OperateUtil.getInstance(mContext);
            util.posmainMorefuncMemberCleaned(mBillInfo, list);
            refreshAmt();
        }
        // Results 52 and 54 from the detail screen remove or replace the row at choosePos; 54
        // returns the edited item as an extra.
        if (requestCode == 53 && resultCode == 52) {
            list.remove(choosePos);
            refreshAmt();

        }
        if (requestCode == 53 && resultCode == 54) {
            Item chooseItem = (Item) data.getSerializableExtra("item");
            list.remove(choosePos);
            list.add(choosePos, chooseItem);
            refreshAmt();


        }
        // Result 78 carries the type and value chosen on the discount screen; passing true skips
        // the grant and limit checks in doBillDiscount.
        if (requestCode == 27 && resultCode == 78) {

            // 整单折扣
            int tyep = data.getIntExtra("type", 0);
            double value = data.getDoubleExtra("value", 0);
            doBillDiscount(tyep, value, true);
        }
        // The card-choice screen returns the full updated line list, which replaces the contents
        // of list.
        if (requestCode == 596 && resultCode == 596) {
            List<Item> listItem = (List) data.getExtras().getSerializable("list");
            list.clear();
            list.addAll(listItem);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Working list that editItem builds, with card lines split into single units.
     */
    private List<Item> listFen = new ArrayList<>();
    private List<CardItem> listCardItem = new ArrayList<>();
    private List<CardItem> firstCardItems = new ArrayList<>();
    /**
     * Set by checkCardItem when any line has a card item with uses left.
     */
    private boolean hascard;

    /**
     * Marks lines that have stored card items with uses left. The first match per item goes to
     * firstCardItems. listCardItem collects all matches only for items with more than one, so a
     * non-empty listCardItem means a choice is needed.
     */
    public void checkCardItem() {
        hascard = false;
        listCardItem.clear();
        firstCardItems.clear();
        for (Item flow : list
                ) {
            // isCard is reset first, so a line loses the flag when its item has no usable card
            // entry any more.
            flow.isCard = false;
            // Looks up stored CardItem rows for the item code with a non-zero usable_num; the code
            // is bound to the placeholder, not pasted into the query.
            List<CardItem> listI = CardItem.find(CardItem.class, "Item_code = ? and usable_num != 0", flow.ItemCode);
            if (listI.size() > 0) {
                flow.isCard = true;
                hascard = true;
                firstCardItems.add(listI.get(0));
            }
            if (listI.size() > 1) {
                listCardItem.addAll(listI);
            }
        }
    }

    /**
     * Rebuilds listFen from list: non-card lines and card lines of quantity 1 are kept as they
     * are, and each other card line is replaced by clones of quantity 1 whose money equals the
     * unit price. The clone count is the quantity cut to an int, so 2.5 gives two clones and a
     * quantity below 1 gives none.
     */
    private void editItem() {
        listFen.clear();
        for (Item item : list
                ) {
            if (!item.isCard) {
                listFen.add(item);
                continue;
            }
            if (item.SaleQty == 1f) {
                listFen.add(item);
                continue;
            }
            int qty = (int) item.SaleQty;
            Item newItem = null;
            for (int i = 0; i < qty; i++) {
                try {
                    newItem = (Item) item.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                newItem.SaleQty = 1;
                newItem.saleMoney = newItem.SalePrice * newItem.SaleQty;
                listFen.add(newItem);

            }

        }
    }
}
