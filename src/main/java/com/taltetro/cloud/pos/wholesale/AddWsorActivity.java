/*
 * Lets the user create a wholesale customer, or view, edit and delete an existing one, calling the
 * server through WholesaleHttp on background threads and handling each reply in addwshandler on
 * the main thread. onCreate binds the views, builds the fixed price-type list and starts the
 * area-list query. When the launching intent carries extras, it also starts the detail query that
 * fills the form. The area and price pickers are given the same handler, whose ChoicedArea and
 * FlagChoicePriceType branches hold pending choices; their sure callbacks turn those into
 * choicedArea and choicedobj, which saving requires. Save and delete replies both arrive under the
 * FlaySave request flag and are told apart by arg2.
 */
package com.taltetro.cloud.pos.wholesale;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.goodsmanager.ChoiceSimpleSingleDialog;
import com.taltetro.cloud.pos.util.CommonUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ToastUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Obj;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.WhsleCustomerAreaDto;
import com.taltetro.tdhelper.WhsleCustomerDto;
import com.taltetro.tdhelper.net.WholesaleHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增批发商界面
 */
public class AddWsorActivity extends Activity {

    /**
     * Request code used when asking for CALL_PHONE; onRequestPermissionsResult dials only when it
     * sees this value.
     */
    public static final int REQUEST_CALL_PERMISSION = 1002;
    private String TAG = getClass().getSimpleName();
    /**
     * Assigned in onCreate before any request thread starts or any click listener can fire, so the
     * handler branches and dialogs that use it see it set.
     */
    private Context mContext;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ly_status)
    View lyStatus;
    @BindView(R.id.et_momerycode)
    EditText etMomerycode;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_SareaOrder)
    TextView tv_SareaOrder;
    @BindView(R.id.tv_SpriceTypeOrder)
    TextView tv_SpriceTypeOrder;
    @BindView(R.id.et_contactperson)
    EditText etContactperson;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.rb_normal)
    RadioButton rbNormal;
    @BindView(R.id.rb_lock)
    RadioButton rbLock;
    @BindView(R.id.rg_bt)
    RadioGroup rgBt;
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.iv_phone)
    ImageView ivPhone;
    /**
     * Status value sent on save: "Y" for normal, "N" for locked. The radio-group listener keeps it
     * in step with the checked button, so checking a button from code also updates it.
     */
    public String checked = "Y";
    @BindView(R.id.ly_area_view)
    View ly_area_view;
    @BindView(R.id.ly_priceType_view)
    View ly_priceType_view;
    @BindView(R.id.et_branch)
    EditText etBranch;
    @BindView(R.id.tv_branch)
    TextView tvBranch;
    /**
     * 保存或删除请求
     */
    public static final int FlaySave = 102;
    /**
     * 删除请求
     */
    public static final int FlayDelete = 103;
    /**
     * 选择区域
     */
    public static final int ChoicedArea = 104;
    /**
     * 查询区域
     */
    public static final int ChoicedAreaHttp = 105;
    /**
     * 选择价格类型
     */
    public static final int FlagChoicePriceType = 106;
    /**
     * 查询批发商详情
     */
    public static final int FlagQuaryWsorDetail = 107;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.tv_code_title)
    TextView tv_code_title;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_areaOrder)
    TextView tv_areaOrder;
    @BindView(R.id.tv_priceTypeOrder)
    TextView tv_priceTypeOrder;
    /**
     * Created in onCreate with addwshandler; the flag each call passes is the arg1 value the
     * handler switches on for its reply.
     */
    WholesaleHttp wsHttp;
    /**
     * Customer being edited. It starts as an empty DTO that holds only the branch from settings.
     * In edit mode it is first replaced by the intent's item extra, whose Id drives the detail and
     * delete calls, and then by a fresh DTO built from the detail response. Save reads its Id and
     * branch fields.
     */
    WhsleCustomerDto wsCustomerDto = new WhsleCustomerDto();
    /**
     * Filled by the ChoicedAreaHttp reply, which appends one DTO per entry of the response's Areas
     * array. The area dialog is handed this same list object when tapped, and the list may still
     * be empty if the reply has not yet arrived.
     */
    List<WhsleCustomerAreaDto> arealist = new ArrayList<>();
    /**
     * Confirmed area that save requires. It is set from PrechoicedArea when the area dialog is
     * confirmed, cleared by its cancel, or rebuilt with only the Id from a detail response. Save
     * sends its Id plus the text in tv_SareaOrder as AreaName, so an Id-only object still sends
     * the loaded area name.
     */
    WhsleCustomerAreaDto choicedArea;
    /**
     * Pending pick stored by the handler's ChoicedArea branch; it becomes choicedArea only when
     * the dialog's sure callback runs.
     */
    WhsleCustomerAreaDto PrechoicedArea;
    /**
     * Confirmed price type; its Id is sent as AppointPrice. After a detail load it holds only the
     * Id, which is also the list index used to show the name.
     */
    Obj choicedobj;
    /**
     * Pending price type stored by the FlagChoicePriceType branch, copied into choicedobj when the
     * price dialog is confirmed.
     */
    Obj Preobj;
    /**
     * Price-type options built by initWSpricetype; position and Id are equal, and the detail
     * branch relies on that to look up a name by AppointPrice.
     */
    List<Obj> listObj;
    /**
     * Number captured when the phone icon is tapped. onRequestPermissionsResult reads it again, so
     * a call placed after a permission prompt dials the number as it was at tap time, not any
     * later edit.
     */
    String phonestr;

    /**
     * Dispatches on msg.what first: 1000 carries a server reply or picker result routed by arg1,
     * and the other handled codes show an alert with msg.obj as its text. The progress bar is
     * dismissed before the switch for every message.
     */
    public Handler addwshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "msg.obj_OK=" + msg.obj);
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case 1000: //Message dispose success

                    // arg1 is the flag given when the request or dialog was started; unknown flags
                    // fall to default and are ignored.
                    switch (msg.arg1) {
                        case FlaySave://保存或者删除请求
                            try {
                                // Save and delete both use FlaySave as arg1. arg2 is FlaySave for
                                // a save and FlayDelete for a delete, so one parser covers both. A
                                // Code of 0 toasts success and closes the screen; otherwise the
                                // server Message is appended to the failure toast. An arg2 that is
                                // neither shows nothing.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.optInt("Code");
                                String ms = jsobj.optString("Message");
                                if (code == 0) {//操作成功
                                    if (msg.arg2 == FlaySave) {
                                        ToastUtils.ToastMessage(AddWsorActivity.this, "保存成功");
                                        finish();
                                    } else if (msg.arg2 == FlayDelete) {
                                        ToastUtils.ToastMessage(AddWsorActivity.this, "删除成功");
                                        finish();
                                    }

                                } else {
                                    if (msg.arg2 == FlaySave) {
                                        Toast.makeText(AddWsorActivity.this, "保存失败," + ms, Toast.LENGTH_LONG).show();
                                    } else if (msg.arg2 == FlayDelete) {
                                        Toast.makeText(AddWsorActivity.this, "删除失败," + ms, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                // A reply that is not JSON is caught and only printed, leaving the
                                // screen unchanged.
                                e.printStackTrace();
                            }
                            break;
                        case FlagQuaryWsorDetail:
                            //获取批发商详情成功
                            //填充数据;
                            try {
                                // Customer is read only after Code is 0. getJSONObject throws if
                                // Customer is absent, and the catch below swallows that, so the
                                // form stays as it was.
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.optInt("Code");
                                String ms = jsobj.optString("Message");
                                if (code == 0) {//操作成功
                                    //绑定数据
                                    JSONObject customer = jsobj.getJSONObject("Customer");
                                    // The DTO is rebuilt from the response, replacing the intent
                                    // extra, so later saves and deletes use the server's Id and
                                    // branch.
                                    wsCustomerDto = new WhsleCustomerDto();
                                    wsCustomerDto.Id = customer.optLong("Id");
                                    wsCustomerDto.Code = customer.optString("Code");
                                    wsCustomerDto.Name = customer.optString("Name");
                                    wsCustomerDto.AppointPrice = customer.optInt("AppointPrice");

                                    // choicedobj and choicedArea are recreated holding only their
                                    // Ids, so saving without reopening the pickers still sends the
                                    // loaded price type and area.
                                    choicedobj = new Obj();
                                    choicedobj.Id = wsCustomerDto.AppointPrice;
                                    wsCustomerDto.Status = customer.optString("Status");
                                    wsCustomerDto.Phone = customer.optString("Phone");

                                    wsCustomerDto.AreaId = customer.optLong("AreaId");

                                    choicedArea = new WhsleCustomerAreaDto();
                                    choicedArea.Id = wsCustomerDto.AreaId;

                                    wsCustomerDto.AreaName = customer.optString("AreaName");
                                    wsCustomerDto.Contacts = customer.optString("Contacts");
                                    wsCustomerDto.Address = customer.optString("Address");
                                    wsCustomerDto.Memo = customer.optString("Memo");
                                    wsCustomerDto.BranchId = customer.optLong("BranchId");
                                    wsCustomerDto.BranchName = customer.optString("BranchName");

                                    et_code.setText(CommonUtil.Null2emptyStr(wsCustomerDto.Code));
                                    // The code cannot be edited for an existing customer; the
                                    // field is disabled and greyed.
                                    et_code.setEnabled(false);
                                    et_code.setTextColor(getResources().getColor(R.color.hint_gray));
                                    etName.setText(wsCustomerDto.Name);
                                    etContactperson.setText(CommonUtil.Null2emptyStr(wsCustomerDto.Contacts));
                                    etPhone.setText(CommonUtil.Null2emptyStr(wsCustomerDto.Phone));
                                    etAddress.setText(CommonUtil.Null2emptyStr(wsCustomerDto.Address));
                                    // Checking a radio button fires the group listener, which also
                                    // updates checked. A Status other than Y or N leaves both
                                    // buttons and checked as they were.
                                    if ("N".equals(wsCustomerDto.Status)) {
                                        rbLock.setChecked(true);
                                    } else if ("Y".equals(wsCustomerDto.Status)) {
                                        rbNormal.setChecked(true);
                                    }
                                    etMemo.setText(CommonUtil.Null2emptyStr(wsCustomerDto.Memo));
                                    // The delete action is made visible once an existing customer
                                    // has loaded.
                                    tvDelete.setVisibility(View.VISIBLE);
                                    // The area and price texts come from the response, not from
                                    // the pickers. The price name is looked up in listObj by
                                    // AppointPrice; for example, 5 gives the retail-price entry. A
                                    // value outside 0 to 6 throws into the catch, leaving the
                                    // price and branch texts unset.
                                    tv_SareaOrder.setText(wsCustomerDto.getAreaName());
                                    //价格类型
                                    String apriceName = listObj.get(wsCustomerDto.getAppointPrice()).getName();
                                    tv_SpriceTypeOrder.setText(apriceName);
                                    etBranch.setText(wsCustomerDto.getBranchName());

                                } else {
                                    Toast.makeText(AddWsorActivity.this, "批发商详情获取失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case ChoicedAreaHttp:
                            //查询区域
                            //填充区域数据
                            try {
                                JSONObject jsobj = new JSONObject(msg.obj.toString());
                                int code = jsobj.optInt("Code");
                                String ms = jsobj.optString("Message");
                                if (code == 0) {//操作成功
                                    //绑定数据
                                    JSONArray jsonArray = jsobj.optJSONArray("Areas");
                                    // Entries are appended to arealist without clearing it first.
                                    // optJSONArray returns null when Areas is missing, and the
                                    // exception that follows is caught and shown as the area
                                    // failure toast.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        WhsleCustomerAreaDto areaDto = new WhsleCustomerAreaDto();
                                        areaDto.setId(jsonArray.getJSONObject(i).optLong("Id"));
                                        areaDto.setCode(jsonArray.getJSONObject(i).optString("Code"));
                                        areaDto.setName(jsonArray.getJSONObject(i).optString("Name"));


                                        arealist.add(areaDto);
                                    }
                                } else {
                                    Toast.makeText(AddWsorActivity.this, "区域获取失败," + ms, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(AddWsorActivity.this, "区域获取失败", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case ChoicedArea:

                            try {

                                // Holds the pick until the dialog's sure callback copies it into
                                // choicedArea. A payload that is not an area DTO is caught and
                                // printed, keeping the previous pending pick.
                                PrechoicedArea = (WhsleCustomerAreaDto) msg.obj;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Same pending-then-confirm scheme as areas: the price type becomes
                        // choicedobj only when the price dialog's sure callback runs.
                        case FlagChoicePriceType:
                            //选择价格类型回调
                            Preobj = (Obj) msg.obj;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1007://Response timeout
                    ProgressBarUtil.dismissBar(mContext);
                    // For each failure kind msg.obj becomes the dialog body; the "" + prefix turns
                    // a null obj into the text "null" instead of throwing.
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问超时", "" + msg.obj, 0);
                    break;
                case 1001: //Message dispose failed
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "操作失败", "" + msg.obj, 0);
                    break;
                case 1002://Network connection failed
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertTipDialog(mContext, "网络访问异常", "" + msg.obj, 0);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_add_wsor);
        // Views must be bound before any of them are touched below, and wsHttp must exist before
        // the request threads start.
        ButterKnife.bind(this);
        mContext = AddWsorActivity.this;
        wsHttp = new WholesaleHttp(AddWsorActivity.this, addwshandler);

//编码 *
        tv_code_title.setText(Html.fromHtml("编码" + " <font color='#fc403d'>*</font>"));
        // Each label gets a red asterisk, marking the fields that save refuses to send empty,
        // except the branch, which is filled from settings and locked instead.
        tvName.setText(Html.fromHtml("名称" + " <font color='#fc403d'>*</font>"));
        tv_areaOrder.setText(Html.fromHtml("区域" + " <font color='#fc403d'>*</font>"));
        tv_priceTypeOrder.setText(Html.fromHtml("约定价格" + " <font color='#fc403d'>*</font>"));
        tvBranch.setText(Html.fromHtml("门店" + " <font color='#fc403d'>*</font>"));

        // New customers are saved with the branch from system settings, and the name falls back to
        // a default label when unset. The branch field only displays this and cannot be edited.
        this.wsCustomerDto.setBranchId(Long.parseLong(SysParm.getSystem("BranchId", "")));
        this.wsCustomerDto.setBranchName(SysParm.getSystem("BranchName", "本门店"));
        etBranch.setText(wsCustomerDto.getBranchName());
        //禁止点击
        etBranch.setEnabled(false);


        // The listener is registered before rbNormal.setChecked and the detail load check a
        // button, so the initial selection also gets the blue or grey styling and the matching
        // checked value.
        rgBt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //点击change
                if (checkedId == rbNormal.getId()) {
                    rbNormal.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    rbNormal.setTextColor(getResources().getColor(R.color.white));
                    rbLock.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    rbLock.setTextColor(getResources().getColor(R.color.text_gray));
                    checked = "Y";
                } else if (checkedId == rbLock.getId()) {
                    rbLock.setBackground(getResources().getDrawable(R.drawable.bg_blue_bt));
                    rbLock.setTextColor(getResources().getColor(R.color.white));
                    rbNormal.setBackground(getResources().getDrawable(R.drawable.bg_gray_bt));
                    rbNormal.setTextColor(getResources().getColor(R.color.text_gray));
                    checked = "N";
                }
            }
        });
//初始化价格类型
        initWSpricetype();
        //选择价格类型
        ly_priceType_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用选择价格类型
                ChoiceSimpleSingleDialog priceType_dialog = new ChoiceSimpleSingleDialog(mContext, R.style.dialog, listObj,
                        FlagChoicePriceType, addwshandler
                );
                // A new dialog is built on every tap with the current listObj. sure keeps the
                // previous choice when nothing is pending. cancel clears it, so save refuses until
                // a type is chosen again.
                priceType_dialog.listenner = new ChoiceSimpleSingleDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (Preobj != null) {
                            choicedobj = Preobj;
                        }
                        if (choicedobj != null) {
                            tv_SpriceTypeOrder.setText(choicedobj.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choicedobj = null;
                        tv_SpriceTypeOrder.setText("");
                    }
                };
                priceType_dialog.show();
            }
        });

        //进入界面请求接口
        Bundle bd = getIntent().getExtras();
        // No extras means a new customer. Any extras bundle is treated as edit mode and is
        // expected to hold the item entry, whose Id is queried.
        if (bd == null) {
            //新建
            rbNormal.setChecked(true);
        } else {
            tvTitle.setText("批发客户详情");
            //获取传递到的值
            wsCustomerDto = (WhsleCustomerDto) bd.getSerializable("item");
            //请求进行查询接口
            ProgressBarUtil.showBar(mContext, "请稍等...");
            // The detail query runs off the main thread; its reply dismisses the progress bar
            // shown just above when it reaches the handler.
            new Thread() {
                @Override
                public void run() {
                    wsHttp.QueryWserDetail("client/ClientWhsleCustomer/QueryInfo", FlagQuaryWsorDetail, wsCustomerDto.Id);
                }
            }.start();


        }

        //进行接口请求，填充区域。
        new Thread() {
            @Override
            public void run() {
                // The area list is requested in both modes, alongside any detail query. The two
                // replies may arrive in either order because they write different state: arealist
                // here, the form and chosen ids there.
                wsHttp.SelectWsorArea("client/ClientWhsleCustomer/QuerySelectAreaList",
                        ChoicedAreaHttp, "");
            }
        }.start();


        //选择区域监听
        ly_area_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //调用dialog
                WsAreaListDialog bdialog = new WsAreaListDialog(mContext, R.style.dialog, arealist,
                        addwshandler, ChoicedArea
                );

                // sure copies the pending pick and shows its name; with no pending pick the
                // current area is kept. cancel clears the area, which save then rejects.
                bdialog.listenner = new WsAreaListDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        if (PrechoicedArea != null) {
                            choicedArea = PrechoicedArea;
                            tv_SareaOrder.setText(choicedArea.getName());
                        }
                    }

                    @Override
                    public void cancel() {
                        choicedArea = null;
                        tv_SareaOrder.setText("");
                    }
                };
                bdialog.show();
            }
        });


    }

    /**
     * Builds seven fixed options: ids 0 to 4 named wholesale price 1 to 5, then 5 retail price and
     * 6 delivery price, so each Id equals its list position.
     */
    private void initWSpricetype() {
        listObj = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            Obj obj = new Obj();
            obj.setId(i);
            obj.setName("批发价" + (i + 1));
            listObj.add(obj);
        }
        Obj obj1 = new Obj();
        obj1.setId(5L);
        obj1.setName("零售价");
        listObj.add(obj1);

        Obj obj2 = new Obj();
        obj2.setId(6L);
        obj2.setName("配送价");
        listObj.add(obj2);


    }

    /**
     * Posts to et's queue a task that, after 500 ms, hides the soft keyboard for et's window and
     * clears its focus; any exception is printed and ignored.
     */
    private void HideInputMethod(final EditText et) {
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) AddWsorActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    et.clearFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }


    @OnClick({R.id.iv_back, R.id.iv_phone, R.id.tv_delete, R.id.tv_save})
    public void onViewClicked(View view) {
        // Handles the four views bound by the OnClick annotation: back, dial, delete and save.
        switch (view.getId()) {
            case R.id.iv_back:
                //返回
                onBackPressed();
                break;
            case R.id.iv_phone:
                //电话
                phonestr = etPhone.getText() + "";
                Log.i(TAG, phonestr + "");

                // Concatenating with "" means phonestr is never null here; the "null" comparison
                // catches that literal text. An empty number stops before any permission prompt.
                if (phonestr == null || "null".equals(phonestr) || "".equals(phonestr)) {
                    Toast.makeText(mContext, "电话号码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Dials at once if CALL_PHONE is already granted; otherwise the dial happens in
                // onRequestPermissionsResult once the user grants it.
                checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION);

                break;
            case R.id.tv_delete:
                //删除
                MessageDialog dialog = new MessageDialog(mContext, "您将删除此批发客户，是否确定？", "确定", "取消", 0);
                // Delete runs only after confirmation. The request uses FlaySave as arg1 and
                // FlayDelete as arg2, so the handler reports it as a delete. Cancel does nothing.
                dialog.listenner = new MessageDialog.DialogLiatenner() {
                    @Override
                    public void sure() {
                        //删除
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    wsHttp.deleteWser("client/ClientWhsleCustomer/Delete", FlaySave, FlayDelete, wsCustomerDto.Id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void cancel() {

                    }
                };
                dialog.show();

                break;
            case R.id.tv_save:
                //保存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Validation runs on the worker thread, so each failure posts its toast
                        // through runOnUiThread and returns before any request. Checks run in the
                        // order code, code length, name, area, price type, and only the first
                        // failure is reported.
                        try {
                            JSONObject jsobj = new JSONObject();
                            String code = et_code.getText() + "";
                            if (code == null || "null".equals(code) || "".equals(code)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "编号不能为空！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            jsobj.put("Code", code);
                            // Code has already been put, but returning here discards jsobj. For
                            // example, a seven-character code such as ABC1234 is refused, while
                            // ABC123 passes.
                            if (code.length() > 6) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "编码长度不能超过6位数！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            String name = etName.getText() + "";
                            if (name == null || "null".equals(name) || "".equals(name)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "名称不能为空！", Toast.LENGTH_LONG).show();
                                    }
                                });

                                return;
                            }

                            jsobj.put("Name", name);
                            // AreaName is taken from the shown text, which is the response's
                            // AreaName for a loaded customer and the picked entry's name after a
                            // dialog pick.
                            if (choicedArea != null) {
                                jsobj.put("AreaId", choicedArea.getId());
                                jsobj.put("AreaName", tv_SareaOrder.getText() + "");
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "区域不能为空！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            //约定价格
                            if (choicedobj != null) {
                                jsobj.put("AppointPrice", choicedobj.getId());
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "约定价格不能为空！", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }

                            // For a new customer the Id is whatever a freshly constructed DTO
                            // holds; for an existing one it is the Id from the detail response or
                            // the intent extra.
                            if (wsCustomerDto != null) {
                                jsobj.put("Id", wsCustomerDto.Id);
                            }
                            jsobj.put("Status", checked);
                            jsobj.put("Phone", etPhone.getText() + "");
                            jsobj.put("Contacts", etContactperson.getText() + "");
                            jsobj.put("Address", etAddress.getText() + "");
                            jsobj.put("Memo", etMemo.getText() + "");
                            // Branch fields come from wsCustomerDto: the settings values for a new
                            // customer, the loaded values for an existing one.
                            jsobj.put("BranchId", wsCustomerDto.getBranchId());
                            // The save call then passes FlaySave as both arg1 and arg2, which is
                            // how the handler tells a save reply from a delete one.
                            jsobj.put("BranchName", wsCustomerDto.getBranchName());
                            //保存
                            wsHttp.saveWser("client/ClientWhsleCustomer/Save", FlaySave, FlaySave, jsobj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * 检查权限，已授权则直接拨号
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        // Returns true only when the permission was already granted and the call was started. When
        // the permission is missing, the request is made and false is returned, with the outcome
        // delivered to onRequestPermissionsResult under requestCode.
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
            // The tel URI is built from phonestr, so the phone-icon handler must set it before
            // calling this.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonestr));
            startActivity(intent);
        } else {
            //申请授权。
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CALL_PERMISSION is acted on; results for any other code are ignored.
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // Any outcome other than a grant of the first permission shows the hint. A grant
                // dials phonestr, which was set when the phone icon was tapped.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonestr));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
