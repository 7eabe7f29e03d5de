/*
 * Builds a new transfer order. The sending branch comes from the stored BranchName and BranchId
 * system parameters. The receiving branch is picked in a BranchListDialog or taken from a
 * referenced order. Requests on BranchHttp and ReqOrderHttp run on background threads and share
 * branchhandler; the codes they are given (106 for an order query, BranchLst for the branch list)
 * are the values handlerMsArg switches on, together with choicedBranch for a pick made in the
 * dialog. handlerMsArg fills listbranch, transfinBranchDto, items, Req_sheetMaster and mSheetNo,
 * and the next button carries them into TransOrderDetailActivity.
 */
package com.taltetro.cloud.pos.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.HandlerMsArg;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.myHandler;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.chainSheetDetailDto;
import com.taltetro.tdhelper.chainSheetMasterDto;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.taltetro.tdhelper.net.ReqOrderHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTransOrderAty extends Activity implements HandlerMsArg{

    @BindView(R.id.iv_wback)
    ImageView ivWback;

    @BindView(R.id.tv_next)
    TextView tvNext;

    Context mContext;
    @BindView(R.id.ly_reqOrder)
    LinearLayout lyReqOrder;
    @BindView(R.id.tv_reqOrder)
    TextView tv_reqOrder;
    BranchHttp branchHttp;
    @BindView(R.id.tv_trinbranch)
    TextView tvTrinbranch;
    public ChainSheetBranchDto transfOutBranchDto;
    @BindView(R.id.llinbranch)
    LinearLayout llInbranch;
    @BindView(R.id.tv_Sendbranch)
    TextView tvSendbranch;
    @BindView(R.id.llOutbranch)
    LinearLayout llOutbranch;
    /**
     * Receiving branch. A choicedBranch message replaces it whole, dialog cancel resets it, and a
     * referenced order fills it; the next button and the dialog's confirm both treat a branch id
     * of 0 as no branch chosen.
     */
    public ChainSheetBranchDto transfinBranchDto;

    /**
     * Sending branch id, parsed once in onCreate and forwarded to the detail screen as
     * SendBranchId.
     */
    public long transfOutbranchId = 0;
    /**
     * Filled by the BranchLst response and handed by reference to each BranchListDialog; also
     * searched for the referenced order's receiving branch and, in getDeliveryType, for the
     * sending branch.
     */
    List<ChainSheetBranchDto> listbranch = new ArrayList<ChainSheetBranchDto>();

    /**
     * msg.arg1 codes for branch-list responses and dialog picks; they must differ from each other
     * and from 106, since handlerMsArg tells messages apart only by arg1.
     */
    public static final int BranchLst =2131234;
    public static final int choicedBranch =2131235;
    private ReqOrderHttp reqOrderHttp;
    /**
     * Detail lines of the referenced order, rebuilt on each 106 response and passed on only when
     * not empty.
     */
    public ArrayList<chainSheetDetailDto> items = new ArrayList<chainSheetDetailDto>();
    public myHandler branchhandler;
    /**
     * The order chosen for reference, from the launching intent or from ReqOrderListActivity; its
     * id drives the detail query and its sheet number is shown.
     */
    chainSheetMasterDto sheetMaster;
    /**
     * Carries only the Amount of the referenced order's master; it stays null until an order has
     * been referenced.
     */
    chainSheetMasterDto Req_sheetMaster;
    /**
     * SheetNo taken from the 106 response; it stays null until an order has been referenced.
     */
    private String mSheetNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_add_transf_order);
        ButterKnife.bind(this);
        tvSendbranch.setTextColor(getResources().getColor(R.color.color_black9));
        mContext=this;
        transfOutBranchDto = new ChainSheetBranchDto();
        tvSendbranch.setText(SysParm.getSystem("BranchName", ""));
        // getDeliveryType reads this same BranchId parameter again later.
        transfOutbranchId=Long.parseLong(SysParm.getSystem("BranchId", ""));
        transfinBranchDto = new ChainSheetBranchDto();
        branchhandler = new myHandler(this, this);
        branchHttp = new BranchHttp(this,branchhandler);
        reqOrderHttp = new ReqOrderHttp(mContext,branchhandler);
        // The order query below runs on its own thread, so the branch list and order detail
        // responses can arrive in either order.
        refreshbranch();
        sheetMaster = (chainSheetMasterDto) getIntent().getSerializableExtra("sheetMaster");
        // todbPage is read only when an order is passed in; otherwise isDbPage stays false and is
        // forwarded as false.
        if(sheetMaster!=null){
            isDbPage=getIntent().getBooleanExtra("todbPage",false);
            ProgressBarUtil.showBar(mContext, "稍等");
            new Thread() {
                @Override
                public void run() {
                    // Runs off the UI thread; the response is handled under code 106 in
                    // handlerMsArg.
                    reqOrderHttp.onQuerryDetail("client/clientchainsheet/query", 106, "yh",sheetMaster.getId());
                }
            }.start();
        }
    }

    boolean isDbPage;
    private void refreshbranch() {
        new Thread(){
            public void run() {
                branchHttp.QueryBranchs(BranchLst, "client/clientchainsheet/QueryBranchList");
            };
        }.start();
    }

    @Override
    public void handlerMsArg(Message msg) {
        // Every message dismisses the progress bar, including a choicedBranch pick, which never
        // showed one.
        ProgressBarUtil.dismissBar();
        switch (msg.arg1) {
            case 106:
                try {
                    // Any JSON error in this case is caught below and only printed, leaving the
                    // screen as it was.
                    JSONObject jsobj=new JSONObject(msg.obj.toString());
                    int code=jsobj.getInt("Code");
                    String message=jsobj.getString("Message");
                    if(code==0){
                        JSONObject master=jsobj.getJSONObject("Master");
                        String inputBranch=master.optString("DBranchName");
                        // The order is rejected when its receiving branch name equals the
                        // displayed sending branch name; in that case nothing from the order is
                        // kept.
                        if(tvSendbranch.getText().toString().equals(inputBranch)){
                            Toast.makeText(mContext,"调入门店和调出门店不能相同！",Toast.LENGTH_LONG).show();
                        }else{
                            mSheetNo=master.optString("SheetNo");
                            tvTrinbranch.setText(inputBranch);
                            transfinBranchDto.setBranchName(inputBranch);
                            transfinBranchDto.setBranchId(master.optLong("DBranchId"));
                            // DeliveryType is copied from the listbranch entry with the same id;
                            // if the branch list has not arrived yet or has no match, it is left
                            // unchanged.
                            for(int i=0;i<listbranch.size();i++){
                                if(listbranch.get(i).getBranchId()==master.optLong("DBranchId")){
                                    transfinBranchDto.setDeliveryType(listbranch.get(i).DeliveryType);
                                    break;
                                }
                            }
                            // Locks the receiving branch to the order's branch by disabling its
                            // row.
                            llInbranch.setEnabled(false);
                            Req_sheetMaster=new chainSheetMasterDto();
                            Req_sheetMaster.setAmount(master.optDouble("Amount"));
                            JSONArray Itemsjson = jsobj.getJSONArray("Detail");
                            // Cleared so that referencing another order replaces the lines instead
                            // of adding to them.
                            items.clear();
                            for(int i=0;i<Itemsjson.length();i++){
                                chainSheetDetailDto pro=new chainSheetDetailDto();
                                JSONObject projso=Itemsjson.getJSONObject(i);
                                // ItemId is read with getLong, so a line without it throws; items
                                // then keeps only the lines added before it.
                                pro.ItemId=projso.getLong("ItemId");
                                pro.Qty=projso.optDouble("Qty");
                                pro.LargeQty=projso.optDouble("LargeQty");
                                pro.Price=projso.optDouble("Price");
                                pro.Amount=projso.optDouble("Amount");
                                pro.ItemCode=projso.optString("ItemCode");
                                pro.ItemName=projso.optString("ItemName");
                                pro.Specification=projso.optString("Specification");
                                double packfactor=projso.optDouble("PackFactor");
                                // A pack factor below 1 is raised to 1, e.g. 0 or 0.5 becomes 1,
                                // while 12 stays 12.
                                if(packfactor<1){
                                    packfactor=1;
                                }
                                pro.PackFactor=packfactor;
                                pro.UnitName=projso.optString("UnitName");
                                pro.Memo = projso.optString("Memo");
                                items.add(pro);
                            }
                            Toast.makeText(mContext, "订单引用成功"+message, Toast.LENGTH_LONG).show();
                            // The label shows the sheet number from sheetMaster, not the SheetNo
                            // from the response stored in mSheetNo.
                            tv_reqOrder.setText(sheetMaster.getSheetNo());
                        }
                    }else{
                        Toast.makeText(mContext, "订单引用失败，"+message, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BranchLst:
                try {
                    JSONObject jsobj = new JSONObject(msg.obj.toString());
                    int code = jsobj.getInt("Code");
                    String message = jsobj.getString("Message");
                    if (code == 0) {
                        JSONArray Branches = jsobj.getJSONArray("Branches");
                        // Branches are appended to listbranch without clearing it first.
                        for(int i=0;i<Branches.length();i++){
                            ChainSheetBranchDto branchs = (ChainSheetBranchDto)
                                    JSONUtils.fromJSON(Branches.getJSONObject(i), ChainSheetBranchDto.class);
                            listbranch.add(branchs);
                        }
                        // Replaces the click listener that the binding set on llInbranch. Until
                        // this response arrives, a tap on the row reaches the empty llinbranch
                        // case of onViewClicked and does nothing.
                        llInbranch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap builds a new dialog over the shared listbranch; a pick
                                // in it arrives as a choicedBranch message on branchhandler.
                                final BranchListDialog bdialog = new BranchListDialog(mContext, R.style.dialog, listbranch, branchhandler,choicedBranch);
                                bdialog.listenner = new BranchListDialog.DialogLiatenner() {
                                    @Override
                                    public void sure() {
                                        // Checks transfinBranchDto as last set by a choicedBranch
                                        // message. The dialog stays open when nothing was picked
                                        // or when the pick has the sending branch's name.
                                        if (transfinBranchDto != null && transfinBranchDto .getBranchId() != 0) {
                                            if (tvSendbranch.getText().toString().equals(transfinBranchDto.getBranchName())) {
                                                Toast.makeText(mContext, "调入门店与调出门店不能相同！", Toast.LENGTH_LONG).show();
                                            } else {
                                                tvTrinbranch.setText(transfinBranchDto.getBranchName());
                                                bdialog.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(mContext, "请选择一个门店后点确定！", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    @Override
                                    public void cancel() {
                                        // Clears both the pick and its label; the dialog dismisses
                                        // itself after calling this.
                                        transfinBranchDto = new ChainSheetBranchDto();
                                        tvTrinbranch.setText("");
                                    }
                                };
                                bdialog.show();
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "门店查询失败," + message, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case choicedBranch:
                // Only stores the pick; the label is updated when the dialog is confirmed.
                transfinBranchDto = (ChainSheetBranchDto)msg.obj;
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @OnClick({R.id.iv_wback, R.id.ly_reqOrder, R.id.llinbranch, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                onBackPressed();
                break;
            case R.id.ly_reqOrder:
                Intent it_reqo=new Intent(mContext,ReqOrderListActivity.class);
                // Passes the currently referenced sheet number to the list screen, if there is
                // one.
                if(sheetMaster!=null&&sheetMaster.getSheetNo()!=null){
                    it_reqo.putExtra("VoucherNo",sheetMaster.getSheetNo());
                }
                // Request code 200 is matched with result code 201 in onActivityResult.
                startActivityForResult(it_reqo,200);
                break;
            case R.id.llinbranch:
                break;
            case R.id.tv_next:
                // Proceeds only when a receiving branch with a non-zero id has been picked or
                // taken from an order.
                if(transfinBranchDto!=null&&transfinBranchDto.getBranchId()!=0){
                    Intent it=new Intent(mContext,TransOrderDetailActivity.class);
                    it.putExtra("isDbPage",isDbPage);
                    it.putExtra("addorder",1);
                    it.putExtra("status",0);
                    it.putExtra("TransNo","db");
                    it.putExtra("transfinBranchDto",transfinBranchDto);
                    it.putExtra("SendBranchId",transfOutbranchId);
                    it.putExtra("SheetNo",mSheetNo);
                    it.putExtra("deliveryType", getDeliveryType());
                    Bundle bd=new Bundle();
                    // stockSheet is null unless an order was referenced, and stockSheetDetail is
                    // added only when items is not empty.
                    bd.putSerializable("stockSheet",Req_sheetMaster);
                    if(items!=null&&!items.isEmpty()){
                        bd.putParcelableArrayList("stockSheetDetail",items);
                    }
                    it.putExtra("bd",bd);
                    startActivity(it);
                    // Closes this screen, so going back from the detail screen does not return
                    // here.
                    finish();
                }else{
                    Toast.makeText(mContext,"调入门店为空，请先点击选中的门店信息确认！",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /** 获取当前门店配送类型*/
    private String getDeliveryType() {
        String deliveryType = "";
        // Finds the sending branch in listbranch by BranchId. A DeliveryType of "4" gives "4", any
        // other value gives "2", and no match, for example before the branch list has loaded,
        // gives an empty string.
        long BranchId=Long.parseLong(SysParm.getSystem("BranchId", ""));
        ChainSheetBranchDto currentBrand = null;
        for (int index = 0;index < listbranch.size();index ++) {
            if (listbranch.get(index).BranchId == BranchId) {
                currentBrand = listbranch.get(index);
                break;
            }
        }
        if (currentBrand != null) {
            if (currentBrand.DeliveryType.equals("4")) {
                deliveryType = "4";
            } else {
                deliveryType = "2";
            }
        }

        return deliveryType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an order picked in ReqOrderListActivity: it takes the order from the
        // bdstockSheet bundle and queries its detail under code 106, the same way onCreate does.
        if(requestCode == 200 & resultCode == 201)
        {
            sheetMaster = (chainSheetMasterDto)data.getBundleExtra("bdstockSheet").getSerializable("stockSheet");
            ProgressBarUtil.showBar(mContext, "稍等");
            new Thread() {
                @Override
                public void run() {
                    reqOrderHttp.onQuerryDetail("client/clientchainsheet/query", 106, "yh",sheetMaster.getId());
                }
            }.start();
        }
    }
}
