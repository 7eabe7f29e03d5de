/*
 * Lets an operator find one member by typed code, camera scan or card read, edit and save the
 * member's details, and open the stored-value recharge, score change, card list and password
 * screens. Every lookup goes through getMemberInfo, which passes the code and the shared
 * memberInfo object to MemberUtil, and MemberUtil was given memberQueryHandler in initView. The
 * GET_MEMBER_INFO case of that handler redraws the form, and when isCharhe is set it first prints
 * a receipt. The card reader is chosen once in initView from the posType setting and the device
 * brand and model, and each reader path ends in getMemberInfo. Work done on worker threads and in
 * hardware callbacks reaches the views only through the two Handlers or runOnUiThread.
 */
package com.taltetro.cloud.pos.member;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lkl.cloudpos.aidl.magcard.AidlMagCard;
import com.lkl.cloudpos.aidl.magcard.EncryptMagCardListener;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.ScanInitBaseActivity;
import com.taltetro.cloud.pos.card.Utility;
import com.taltetro.cloud.pos.posmain.CaptureActivity;
import com.taltetro.cloud.pos.posmain.CardListActivity;
import com.taltetro.cloud.pos.posmain.ChangeMemberPasswordActivity;
import com.taltetro.cloud.pos.posmain.ChangeScoreActivity;
import com.taltetro.cloud.pos.posmain.NewMemberActivity;
import com.taltetro.cloud.pos.posmain.RechargeActivity;
import com.taltetro.cloud.pos.report.ChooseTimeDialog;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.MemberUtil;
import com.taltetro.cloud.pos.util.PosGrantCheckUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.StringByteUtils;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.presenter.LDReadPresenter;
import com.taltetro.presenter.ReadView;
import com.taltetro.tdhelper.MemberCategory;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.OverViewTimeType;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;
import com.taltetro.tdhelper.readcard.NFCReader;
import com.taltetro.tdhelper.readcard.RFCardControl;
import com.taltetro.tdhelper.readcard.SunmiCardControl;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Acts as the click listener for most views and as the touch listener that makes the add button
 * draggable.
 */
@SuppressLint("HandlerLeak") public class SingleMemberActivity extends ScanInitBaseActivity implements OnClickListener,OnTouchListener {

    // ========================活动类型============================//
    public static final int GET_MEMBER_INFO = 1410211739;//获取会员信息
    // ========================内部变量============================//
    private String errorMsg = "";
    private EditText etSearch;//会员号
    private ImageView ivAdd, ivSearch;//添加会员、查询会员
    private ScrollView svInfo;//会员信息
    private RelativeLayout rlInfo;//会员信息存放界面
    private TextView tvSave;//保存
    private EditText etNO, etPhone, etName;//会员号，手机号，姓名
    private TextView tvChangePwd, tvValue, tvScore, tvType,tvBirth;//修改密码，余额，积分，会员类型
    private TextView tvCardNum;//会员卡数量
    private RelativeLayout rl_card, rl_value, rl_score;//添加会员卡，卡值充值，积分充值
    /**
     * UI-thread handler for the swipe and recharge flow; its codes 1 to 7 are handled in initView,
     * and every message first dismisses the progress bar.
     */
    private Handler hander;
    private Context mContext;
    private ApplicationExt mAppcts = null;// 变量应用
    private AidlMagCard magCardDev = null;//读卡器服务
    /**
     * Bound lazily in onResume on posType 80 devices and used in turn by open, isExists, auth and
     * readBlockData.
     */
    public AidlRFCard rfcard = null;
    /**
     * One shared object that every lookup refills and that the save, recharge, score, card list
     * and print paths read; Id 0 means no member is loaded, and those paths check it before
     * opening another screen.
     */
    private MemberInfo memberInfo;
    private SpinnerMoreFuncMenu menu;
    private List<MemberCategory> list;
    /**
     * Category names in the same order as list, so an index picked in the drop-down is also an
     * index into list.
     */
    private String listName[];
    private MemberUtil util;
    private ChooseTimeDialog chooseTimeDialog;
    /**
     * isLKL and is960 are fixed by posType in initView; move records whether the current touch on
     * the add button has dragged it.
     */
    private Boolean isLKL = false, is960 = false,move = false;

    /**
     * Block used by both m1auth and m1readblock, so the block that is authenticated is the block
     * that is read.
     */
    private int blockAddress = 8;
    /**
     * Index into list of the chosen category; showMemberInfo resets it from the loaded member, the
     * drop-down overwrites it, and onUpdateMemberInfo reads it when saving.
     */
    private int postion = 0;
    //============printer============
    private final int MESSAGE_PRINTER_SUCCESS = 101;
    private final int MESSAGE_PRINTER_FAILED = 102;
    /**
     * Cash amount returned with result 214; only the generic printer path in checkPrinterAndPrint
     * passes it on.
     */
    double CashAmt;
    PrinterInterface RzAidlprinter;
    SharedPreUtil pref;
    /**
     * Reason text returned with result 214; each GET_MEMBER_INFO copies it into memberInfo.Memo
     * before any receipt is printed.
     */
    private String memberSavingMemo = "";
    // ==============================公共变量=================================//

    private Intent intent;
    /**
     * Request body rebuilt by putProtocol on every save; it is written and read on the worker
     * thread of updateMemberInfo.
     */
    private JSONObject param;
    private CloudUtil mUtil;  
    /*****服务器接口*****/
    private final int UPDATE_SUCCESS = 15623;//保存会员信息
    // sunmi
    private final int Block = 0;//块
    private final int section = 2;//扇区
    /**
     * Taken from ApplicationExt only on P1N and P1_4G devices; readCard, m1auth and m1readblock
     * use it, and cancelCheckCard skips the call while it is null.
     */
    private HardwareOpt mHardwareOpt;
    private SunmiCardControl control;
    private Boolean isP1 = false, isP1N = false,isV2_PRO = false, isP1_4G = false;
    /**
     * Created only on V2_PRO; it reads the card number once the tag kept in nfcTag has been
     * connected.
     */
    private NFCReader sumiNFCReader;
    private LDReadPresenter readPresenter;
    /**
     * Callback for the posType 960 presenter: a read number is put in the search box and looked
     * up, and a failure text is shown as an alert.
     */
    private ReadView readView = new ReadView() {
        @Override public void success(String result) {
            etSearch.setText(result);
            getMemberInfo(result);
        }

        @Override public void fail(String result) {
            ShowAlertMessage.ShowAlertDialog(mContext, result);
        }
    };
    /**
     * Built in onResume on P1 devices and passed to SunmiCardControl.readBlock by the read-card
     * button; a successful read looks up the returned value.
     */
    private RFCardControl.RFCardDelegate delegate;
    private NfcAdapter              nfcAdapter;         // nfc适配器
    /**
     * Points back at this activity class, so foreground NFC dispatch delivers tags to onNewIntent
     * instead of another app.
     */
    private PendingIntent           pendingIntent;      // 延迟意图(NFC用)
    /**
     * Latest tag delivered by NFC dispatch; it stays null until a card has been presented, and
     * nfcConneted then prompts for a card.
     */
    private Tag                     nfcTag;             // nfc标签
    memberNFCListener               nfcListener;        // nfc标签监听器
    /**
     * Receives tags from onNewIntent; the only implementation here stores the tag in nfcTag for a
     * later read.
     */
    public interface memberNFCListener {
        void onReadData(Tag tag);
    }
    /*****others*****/
    private DisplayMetrics dm;
    private View ll_member;
    /**
     * Raw screen position of the previous touch event while the add button is dragged; each move
     * step is measured from here.
     */
    private int lastX, lastY;
    /**
     * The order matters: initView sets mContext, hander and the device flags, and initLKLSwipCard
     * and initPrint read them afterwards.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_single_member);
        setTColor(this,getResources().getColor(R.color.blue_color));
        pref = new SharedPreUtil(this);
        initView();
        initLKLSwipCard();
        initPrint();
    }

    /**
     * On posType 80 devices this starts a magnetic card search through the service manager held by
     * LklPrinter. The result arrives on a binder thread, so the card number is posted to hander as
     * message 7 instead of touching views directly. Timeouts, track failures, errors and cancels
     * are ignored, and cancelSwipe stops the search in onDestroy.
     */
    private void initLKLSwipCard() {
        if (isLKL) {
            // Without the LKL service manager no reader can be obtained, so only a toast is shown
            // and no search starts.
            if (LklPrinter.serviceManager == null) {
                Toast.makeText(mContext, "读卡连接失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    magCardDev = AidlMagCard.Stub.asInterface(LklPrinter.serviceManager.getMagCardReader());
                    if (magCardDev != null) {
                        // 开启磁卡搜寻
                        magCardDev.searchEncryptCard(60000, (byte) 0, (byte) 1, null, (byte) 0, new EncryptMagCardListener.Stub() {
                            
                            @Override public void onTimeout() throws RemoteException {
                            }
                            
                            @Override public void onSuccess(String[] trackInfo) throws RemoteException {
                                // Only the third track string is used as the member code; the
                                // first two are ignored.
                                String cardNo = trackInfo[2];
                                Message msg = hander.obtainMessage();
                                msg.what = 7;
                                msg.obj = cardNo;
                                hander.sendMessage(msg);
                            }
                            
                            @Override public void onGetTrackFail() throws RemoteException {
                            }
                            
                            @Override public void onError(int code) throws RemoteException {
                            }
                            
                            @Override public void onCanceled() throws RemoteException {
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Besides finding views, this creates hander, loads the category list and picks the card
     * reader; the code after it assumes these fields are set.
     */
    private void initView() {
        mContext = this;
        mAppcts = (ApplicationExt) getApplicationContext();

        mUtil = new CloudUtil(mContext);

        hander = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ProgressBarUtil.dismissBar(mContext);
                MessageDialog dialog;
                // Codes: 1 shows errorMsg; 2 asks for the recharge grant and then runs checkPwd; 3
                // offers to set a missing password, with cancel going straight on to recharge; 4
                // opens the recharge screen; 5 and 6 report that recharge is off or not allowed on
                // this device; 7 carries a swiped card number to look up.
                switch (msg.what) {
                    case 1://弹窗提示
                        dialog = new MessageDialog(mContext, errorMsg);
                        dialog.show();
                        break;
                    case 2:
                        ExtFunc.grantOperation(mContext, R.string.grant_title_013, PosEnumOperatorGrant.recharge,
                                new PosGrantCheckUtil.DialogLiatenner() {
                                    @Override public void sure() {
                                        checkPwd();
                                    }
                                });
                        break;
                    case 3://弹窗提示未设置密码
                        // Choosing to set a password opens the password screen with type 0 for
                        // request 25; result 218 in onActivityResult then marks the password as
                        // set and goes on to the recharge screen.
                        dialog = new MessageDialog(mContext, mContext.getString(R.string.nopwd), "确定", "取消", 0);
                        dialog.listenner = new MessageDialog.DialogLiatenner() {
                            @Override public void sure() {
                                intent = new Intent(mContext, ChangeMemberPasswordActivity.class);
                                intent.putExtra("Id", memberInfo.Id);
                                intent.putExtra("type", 0);
                                startActivityForResult(intent, 25);
                            }
                            
                            @Override public void cancel() {
                                showPayDialog();
                            }
                        };
                        dialog.show();
                        break;
                    case 4://进入兑换充值界面
                        showPayDialog();
                        break;
                    case 5:
                        dialog = new MessageDialog(mContext, mContext.getResources().getString(R.string.norecharge));
                        dialog.show();
                        break;
                    case 6:
                        String ClientCode = SysParm.getSystem("ClientCode", "");
                        String messageTitle = mContext.getResources().getString(R.string.noequipmentallow) + "设备号:" + ClientCode;
                        dialog = new MessageDialog(mContext, messageTitle);
                        dialog.show();
                        break;
                    case 7:
                        // Clearing isCharhe keeps this lookup from printing a receipt when the
                        // reply arrives.
                        isCharhe = false;
                        etSearch.setText(msg.obj.toString());
                        getMemberInfo(msg.obj.toString());
                        break;
                }
                
            }
        };
        
        
        /***********************初始化控件*************************/
        memberInfo = new MemberInfo();
        // MemberUtil gets memberQueryHandler, so lookup replies land in that handler and not in
        // hander.
        util = new MemberUtil(mContext, memberQueryHandler);
        ll_member = findViewById(R.id.ll_member);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        svInfo = (ScrollView) findViewById(R.id.svInfo);
        rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
        rl_card = (RelativeLayout) findViewById(R.id.rl_card);
        rl_value = (RelativeLayout) findViewById(R.id.rl_value);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);
        etNO = (EditText) findViewById(R.id.etNO);
        // Categories come from local storage; when there are none the type field keeps its layout
        // text and onUpdateMemberInfo refuses to save.
        list = MemberCategory.listAll(MemberCategory.class);
        listName = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            listName[i] = list.get(i).Name;
        }
        tvType = (TextView) findViewById(R.id.tvType);
        if (listName.length == 0) {
            ShowAlertMessage.ShowAlertDialog(mContext, "当前会员类别为空");
        } else {
            tvType.setText(listName[0]);
        }
        tvType.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                int width = tvType.getWidth();//获取当前检查的TextView
                // The menu is rebuilt on every click and shifted left by 145 dp from the field's
                // right edge; picking an item stores its index in postion so the save uses that
                // category.
                menu = new SpinnerMoreFuncMenu(mContext, listName, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    
                    @Override public void onSelectItem(String funcName, int pos) {
                        postion = pos;
                        menu.dismiss();
                        menu = null;
                        tvType.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(0));
                menu.showAsDropDown(v, width - ExtFunc.dip2px(mContext, 145), 0);
            }
        });
        tvBirth = (TextView)findViewById(R.id.tvBirth);
        tvBirth.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvCardNum = (TextView) findViewById(R.id.tvCardNum);
        etName = (EditText) findViewById(R.id.etName);
        tvChangePwd = (TextView) findViewById(R.id.tvChangePwd);
        tvValue = (TextView) findViewById(R.id.tvValue);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvSave = (TextView) findViewById(R.id.tvSave);
        /***********************控件监听*************************/
        tvChangePwd.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivAdd.setOnTouchListener(this);
        rl_value.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_card.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivScan).setOnClickListener(this);
        findViewById(R.id.tvReadCard).setOnClickListener(this);
        // The keyboard's search action runs the same non-printing lookup as the search icon.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isCharhe = false;
                    getMemberInfo(etSearch.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // With IsMemberKeyboardEnabled set to N the search box is disabled, so members can be
        // found only by scan or card read.
        String IsMemberKeyboardEnabled = SysParm.getSystem("IsMemberKeyboardEnabled","Y");
        if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")){
            etSearch.setEnabled(false);
        }
        // posType chooses the reader: 1 is split further by device brand and model, 80 uses the
        // LKL card services and 960 uses LDReadPresenter. The read-card button is made visible
        // only for these three values; any other posType leaves every reader flag false.
        String posType = SysParm.getSystem("posType", "0");
        String deviceBrand = android.os.Build.BRAND;// 手机品牌
        String deviceModel = android.os.Build.MODEL;// 手机型号
        if (posType.equals("1")) {
            if ("SUNMI".equals(deviceBrand) && "P1N".equals(deviceModel)) {
                isP1N = true;
                mHardwareOpt = ApplicationExt.mHardwareOpt;
            } else if ("SUNMI".equals(deviceBrand) && "P1_4G".equals(deviceModel)) {
                isP1_4G = true;
                mHardwareOpt = ApplicationExt.mHardwareOpt;
            } else if ("V2_PRO".equals(deviceModel)) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()), 0);
                isV2_PRO = true;
                sumiNFCReader = new NFCReader(mContext);
                String initReleaseSDK = sumiNFCReader.init();
                if (initReleaseSDK.equals(1 + "")) {
                    nfcListener = new memberNFCListener() {
                        @Override public void onReadData(Tag tag) {
                            nfcTag = tag;
                        }
                    };
                }
            } else {
                // Any other model with posType 1 is treated as a P1 and reads through
                // SunmiCardControl.
                isP1 = true;
            }
            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
        } else if (posType.equals("80")) {
            isLKL = true;
            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
        } else if (posType.equals("960")) {
            is960 = true;
            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
            readPresenter = new LDReadPresenter(readView);
        }
        // Screen size that onTouch uses to keep the dragged add button on screen.
        dm = this.getResources().getDisplayMetrics();
    }

    /**
     * Copies memberInfo into the form and shows the info panels; memberQueryHandler calls it after
     * each lookup reply.
     */
    private void showMemberInfo() {
        if (memberInfo.hasPwd) {
            tvChangePwd.setText("修改密码");
        } else {
            tvChangePwd.setText("设置密码");
        }
        /***********************初始化数据*************************/
        rlInfo.setVisibility(View.VISIBLE);
        svInfo.setVisibility(View.VISIBLE);
        memberInfo.backId = memberInfo.Id;
        etNO.setText(memberInfo.Code);
        tvBirth.setText(memberInfo.Birthday);
        etName.setText(memberInfo.Name);
        tvType.setText(memberInfo.category.Name);
        tvType.setTag(memberInfo.category.CategoryId);
        // postion is reset and then set to the last category whose CategoryId matches, so a member
        // whose category is not in list is saved with the first category unless the drop-down is
        // used.
        postion = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).CategoryId == memberInfo.category.CategoryId) postion = i;
        }
        etPhone.setText(memberInfo.Phone);
        tvCardNum.setText("" + memberInfo.cardNum);
        tvScore.setText(String.valueOf(memberInfo.RemainScore));
        // RemainAmt is a string; it is parsed, rounded to two places by ExtFunc.round and shown as
        // a Java double, so 10 shows as 10.0 and 12.5 as 12.5, with no trailing zero.
        double round = ExtFunc.round(ExtFunc.parseDouble(memberInfo.RemainAmt), 2);
        tvValue.setText("" + round);
    }

    private Printer mPrinter;

    /**
     * printerType 2 sets up a Bluetooth printer; otherwise posType 02 sets up the built-in printer
     * that checkPrinterAndPrint uses. Other setups need no preparation here.
     */
    private void initPrint() {
        mPrinter = new Printer(mContext);

        if (mPrinter.printerType == 2) {
            initBluePrint();//蓝牙初始化
        }else if ("02".equals(SysParm.getSystem("posType", ""))){
            initIMachinePrinter();
        }
    }

    /**
     * Size of the root layout, passed to ChooseTimeDialog when the birthday field is tapped.
     */
    public int getHeight() {
        return ll_member.getHeight();
    }

    public int getWidth() {
        return ll_member.getWidth();
    }

    /**
     * Every click is ignored while ButtonUtil reports a fast double click, which keeps a second
     * tap from opening a screen or starting a read twice.
     */
    @Override public void onClick(View v) {
        if (!ButtonUtil.isFastDoubleClick()) {
            MessageDialog dialog;
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.tvSave://保存会员信息
                    // Edits are saved only for a member whose Status is "0"; any other status
                    // shows a warning instead.
                    if ("0".equals(memberInfo.Status)) {
                        onUpdateMemberInfo();//当前会员状态正常
                    } else {
                        dialog = new MessageDialog(mContext, mContext.getString(R.string.member_warning));
                        dialog.show();
                    }
                    break;
                case R.id.ivSearch:
                    isCharhe = false;
                    getMemberInfo(etSearch.getText().toString());
                    break;
                case R.id.etSearch:
                    String IsMemberKeyboardEnabled = SysParm.getSystem("IsMemberKeyboardEnabled","Y");
                    if (IsMemberKeyboardEnabled.equalsIgnoreCase("N")){
                        ShowToast.Showtoast(mContext,"键盘输入已禁止，如需开启，请前往商户后台 零售管理-销售设置 开启");
                    }
                    break;
                case R.id.ivAdd:
                    onAddMember(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.MemberRegister.getValue()));
                    break;
                case R.id.ivScan: {//调用第三方扫一扫
                    // Without camera permission the scanner is not started here;
                    // onRequestPermissionsResult starts it once the request with code 0 is
                    // granted.
                    int check = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.CAMERA}, 0);
                        break;
                    }
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 5);
                    break;
                }
                case R.id.rl_value:
                    onRecharge(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.recharge.getValue()));
                    break;
                case R.id.rl_score:
                    onaddScore(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.ScoreAddOrSub.getValue()));
                    break;
                case R.id.rl_card:
                    // The card list needs a loaded member; its result 114 reloads the member in
                    // onActivityResult.
                    if (memberInfo.Id != 0) {
                        long id = memberInfo.Id;
                        intent = new Intent(mContext, CardListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id",  id + "");
                        bundle.putString("code", memberInfo.Code);
                        bundle.putSerializable("member", memberInfo);
                        intent.putExtra("MemberInfo", bundle);
                        startActivityForResult(intent, 114);
                    } else {
                        Toast.makeText(mContext, "请先搜索会员号!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tvBirth:
                    // Only the begin date picked in the dialog is used as the birthday.
                    chooseTimeDialog = new ChooseTimeDialog(mContext, getHeight(), getWidth(), 1);
                    chooseTimeDialog.show();
                    chooseTimeDialog.listenner = new ChooseTimeDialog.onTimeChooseListenner() {
                        @Override public void choose(String beginDate, String endDate, OverViewTimeType type) {
                            tvBirth.setText(beginDate);
                        }
                    };
                    break;
                // With a password, type 1 opens the change screen without waiting for a result;
                // without one, type 2 is started for request 25 so that result 2181 can set hasPwd
                // and relabel the button.
                case R.id.tvChangePwd:
                    //不仅仅有密码修改,也可以有密码设置
                    if (memberInfo.hasPwd) {
                        intent = new Intent(mContext, ChangeMemberPasswordActivity.class);
                        intent.putExtra("Id", memberInfo.Id);
                        intent.putExtra("type", 1);//修改密码标志
                        startActivity(intent);
                    } else {
                        intent = new Intent(mContext, ChangeMemberPasswordActivity.class);
                        intent.putExtra("Id", memberInfo.Id);
                        intent.putExtra("type", 2);//设置密码标志
                        startActivityForResult(intent, 25);
                    }
                    break;
                case R.id.tvReadCard:
                    // Several flags are tested, but initView sets at most one of P1, P1N, P1_4G
                    // and V2_PRO, and isLKL or is960 only for other posType values, so one reader
                    // runs per press.
                    if (isP1) {
                        try {
                            control = new SunmiCardControl(mContext, ApplicationExt.mReadCardOpt);
                            control.open();
                            // Reads block 8 through SunmiCardControl with the result going to
                            // delegate; control is kept in a field so onPause can close it.
                            control.readBlock(memberQueryHandler, Block, 8, delegate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (isP1N) {
                        readCard();
                    }
                    if (isP1_4G){
                        readCard();
                    }
                    if (isV2_PRO && sumiNFCReader != null) {
                        boolean isConnect = nfcConneted();
                        if (!isConnect) {
                            break;
                        }
                        // A card number fills the search box and the search icon is clicked 800 ms
                        // later, which runs the normal lookup; an empty read does nothing.
                        String cardNumber = sumiNFCReader.readCardNumber();
                        if (!TextUtils.isEmpty(cardNumber)) {
                            etSearch.setText(cardNumber);
                            ivSearch.postDelayed(new Runnable() {
                                @Override public void run() {
                                    ivSearch.performClick();
                                }
                            }, 800);
                        }
                    }
                    if (isLKL) {
                        lklRead();
                    }
                    if (is960) {
                        // The 960 reader reports back through readView, which fills the search box
                        // and looks the member up.
                        readPresenter.searchCard();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The card type comes from the ReadCardType preference, the M1 card by default. M1 reads go to
     * mReadCardCallback, which authenticates and reads a block; magnetic reads go to
     * mCheckCardCallback, which uses the track data. Any other stored value starts no read.
     */
    private void readCard() {
        //这里要对读卡的类型进行区分
        String ReadCardTypeStr = pref.getShare().getString(SharedPreUtil.ReadCardType, "M1卡");
        if ("M1卡".equals(ReadCardTypeStr)){
            int allType = 8;
            try {
                // Exceptions from the check are only logged, so a reader fault leaves the screen
                // unchanged.
                mHardwareOpt.checkCard(allType, mReadCardCallback, 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ("磁条卡".equals(ReadCardTypeStr)){
            try {
                int allType = 1;//只检测磁条卡
                mHardwareOpt.checkCard(allType, mCheckCardCallback, 60);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        cancelCheckCard();//注意这里，P1N，P1_4G
    }

    /**
     * Base-class hook for an external scan result: it fills the search box and looks the member
     * up, the same as typed input.
     */
    @Override public void setRzEtSearchTxt(String result) {
        etSearch.setText(result);
        getMemberInfo(result);
    }

    @Override public void setD5500EtSearchTxt(String result) {
        etSearch.setText(result);
        getMemberInfo(result);
    }

    private void cancelCheckCard() {
        // 使用完成后，一定要调用
        try {
            // Called from onBackPressed; the null check covers devices other than P1N and P1_4G,
            // where mHardwareOpt is never set.
            if (mHardwareOpt != null) mHardwareOpt.cancelCheckCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on a binder thread by mCheckCardCallback; the work moves to the UI thread, and a null
     * info or one with all three tracks empty is dropped.
     */
    private void handleResult(final PayCardInfo cardInfo) {

        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (cardInfo != null) {
                    boolean isEmpty = TextUtils.isEmpty(cardInfo.track1) && TextUtils.isEmpty(cardInfo.track2) && TextUtils.isEmpty(cardInfo.track3);
                    if (!isEmpty) success(cardInfo.track1, cardInfo.track2, cardInfo.track3);
                }
            }
        });
    }
    /**
     * The first non-empty track is used as the member code, tried in the order 1, 2, 3; for
     * example an empty track1 and a filled track2 looks up track2.
     */
    private void success(String track1, String track2, String track3) {
        if (!TextUtils.isEmpty(track1)) {
            getMemberInfo(track1);
        } else if (!TextUtils.isEmpty(track2)) {
            getMemberInfo(track2);
        } else if (!TextUtils.isEmpty(track3)) {
            getMemberInfo(track3);
        }
    }

    private ReadCardCallback mCheckCardCallback = new ReadCardCallback.Stub() {
        @Override public void onCardDetected(PayCardInfo payCardInfo) throws RemoteException {
            handleResult(payCardInfo);
        }
        
        // An error is passed on as null, which handleResult drops, so a failed magnetic read shows
        // nothing.
        @Override public void onError(int code, String message) throws RemoteException {
            handleResult(null);
        }
        
        @Override public void onStartCheckCard() throws RemoteException {
        }
    };

    /**
     * Returns true only when a tag has been delivered and NFCReader connects to it; each failure
     * shows its own toast and the caller stops.
     */
    private boolean nfcConneted() {
        boolean isConnected = false;
        if (nfcTag == null) {
            Toast.makeText(mContext, "请先放卡", Toast.LENGTH_SHORT).show();
        } else {
            isConnected = sumiNFCReader.connectedCard(nfcTag);
            if (!isConnected) {
                Toast.makeText(mContext, "请勿移动卡", Toast.LENGTH_SHORT).show();
            }
        }
        return isConnected;
    }

    /**
     * While foreground dispatch is enabled in onResume, NFC tags arrive here as new intents; the
     * tag is only stored, and reading waits for the read-card button.
     */
    @Override // 这里是nfc的，一定要注意
    protected void onNewIntent(Intent intent) {
        Log.i("TAG%%", "onNewIntent()---------------------");
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null && nfcListener != null) nfcListener.onReadData(tag);
    }

    /**
     * Request code 0 is the camera request from the scan button; granting it starts the scanner at
     * once with request code 5.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "相机授权成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 5);
            } else {
                Toast.makeText(mContext, "相机授权失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /*****save member info*****/
    private void onUpdateMemberInfo() {
        // The checks run in order: the category list must not be empty, the code must not be
        // empty, and the phone must match the pattern; only then is the progress bar shown and the
        // save started.
        if (listName.length==0){
            ShowAlertMessage.ShowAlertDialog(mContext,"没有选择会员类别");
        }else {
            memberInfo.Code = etNO.getText().toString().trim();
            memberInfo.Birthday = tvBirth.getText().toString().trim();
            memberInfo.Name = etName.getText().toString().trim();
            memberInfo.Phone = etPhone.getText().toString().trim();
            // The saved category comes from postion, set when a member is shown or by the drop-down. Its index
            // lines up with list because listName is built in the same order.
            memberInfo.category.Name = list.get(postion).Name;
            memberInfo.category.CategoryId = list.get(postion).CategoryId;
            if (TextUtils.isEmpty(memberInfo.Code)) {
                ShowAlertMessage.ShowAlertDialog(mContext, "请输入会员号");
            } else {
                // The phone must be 11 digits: 1, then one of 3 to 9, then eight more digits; an
                // empty phone fails this check too, so a member cannot be saved without a phone.
                if (!TextUtils.isEmpty(memberInfo.Phone) && Pattern.matches("^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9]|16[0-9]|19[0-9])\\d{8}$", memberInfo.Phone)) {
                    ProgressBarUtil.showBar(mContext, "正在保存,请稍等");
                    updateMemberInfo("client/clientmember/memberupdate", memberInfo);
                } else {
                    ShowAlertMessage.ShowAlertDialog(mContext, "请输入正确的手机号");
                }
            }
        }
    }
    
    /**
     * Runs the request on a new thread because HttpHelper.RequestWithReturn returns the reply
     * directly; a non-null reply is posted as UPDATE_SUCCESS, and a JSONException while building
     * the body is posted as 1002.
     */
    public void updateMemberInfo(final String api, MemberInfo memberInfo) {
        // Captured for the anonymous thread; it refers to the same object that was passed in, not
        // a copy.
        final MemberInfo member2 = memberInfo;
        Thread registerThread = new Thread() {
            @Override public void run() {
                try {
                    putProtocol();
                    JSONObject member = new JSONObject();
                    member.put("Id", member2.Id);
                    member.put("Code", member2.Code);
                    member.put("Name", member2.Name);
                    member.put("MemberCategoryId", member2.category.CategoryId);
                    member.put("Sex", member2.Sex);
                    member.put("Birthday", member2.Birthday);
                    member.put("Phone", member2.Phone);
                    member.put("Email", member2.Email);
                    member.put("AccountScore", member2.AccountScore);
                    member.put("Status", member2.Status);
                    // The member object is nested under Member, next to the session fields that
                    // putProtocol wrote.
                    param.put("Member", member);
                    JSONObject jso = HttpHelper.RequestWithReturn(mContext, api, param, memberQueryHandler);
                    // A null reply posts nothing from here; HttpHelper is also given
                    // memberQueryHandler.
                    if (jso != null) memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(UPDATE_SUCCESS, jso));
                } catch (JSONException e) {
                    handleException(e.getMessage());
                }
            }
        };
        registerThread.start();
    }

    /**
     * Replaces param with a new object holding the app name, PKV, tenant code and session key, so
     * no field from an earlier request remains.
     */
    private void putProtocol() throws JSONException {
        param = new JSONObject();
        param.put("AppName", mUtil.AppName());
        param.put("PKV", mUtil.PKV());
        param.put("TenantCode", mUtil.RequestTenantCode());
        param.put("SessionKey", mUtil.RequestSessionKey());
    }

    /**
     * memberQueryHandler shows code 1002 as a dialog with the given text.
     */
    private void handleException(String e) {
        memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(1002, e));
    }
    
    /**
     * Runs on the UI thread after mReadCardCallback sees a card. The key is the RFRWPASS user
     * setting read as hex, or a fixed default when that is empty, and key type 0 is used. A zero
     * result from mifareAuth goes on to m1readblock; any other result, or a RemoteException, shows
     * a failure toast.
     */
    private void m1auth() {
        //認證密碼是否正確
        int keyType = 0;// 认证A密钥
        try {
            String mCardPassword = mUtil.GetUserData("RFRWPASS");// 密码为中间件统一用函数调用，这里的密码不再需要维护
            if (TextUtils.isEmpty(mCardPassword)) mCardPassword = "ffffffffffff";
            byte[] key = StringByteUtils.hexStringToBytes2(mCardPassword);
            int result = mHardwareOpt.mifareAuth(keyType, blockAddress, key);
            if (result == 0) {
                m1readblock();
            } else {
                Toast.makeText(this, getString(R.string.m1auth) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.m1auth) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void m1readblock() {
        //讀取內容
        try {
            // The 260-byte buffer is handed to mifareReadBlock, and a return code of 0 means it
            // was filled.
            byte[] datas = new byte[260];
            int blockResult = mHardwareOpt.mifareReadBlock(blockAddress, datas);
            if (blockResult == 0) {
                String block = StringByteUtils.bytesToHexString(datas);
                Log.e("m1readblock", block);
                // Hex characters 4 to 35 are the sixteen bytes after the first two; they are
                // decoded as text with the platform charset and trimmed, so zero or space bytes
                // around the number are dropped.
                if (block != null && block.length() > 36) {
                    // 会员号为第4到36位的十六进制ASCII码
                    String no = block.substring(4, 36);
                    byte[] bytes = Utility.hexStringToBytes(no);
                    String memberNo = new String(bytes);
                    etSearch.setText(memberNo.trim());
                    etSearch.setSelection(etSearch.getText().length());
                    getMemberInfo(etSearch.getText().toString());
                }
            } else {
                Toast.makeText(this, this.getString(R.string.m1readblock) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, this.getString(R.string.m1readblock) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Without the register grant an authorisation dialog is shown, and on success this method
     * calls itself with true; with the grant NewMemberActivity opens. onRecharge and onaddScore
     * follow the same pattern.
     */
    private void onAddMember(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_020, PosEnumOperatorGrant.MemberRegister,
                    new PosGrantCheckUtil.DialogLiatenner() {
                        @Override public void sure() {
                            onAddMember(true);
                        }
                    });
        } else {
            intent = new Intent();
            intent.setClass(mContext, NewMemberActivity.class);
            startActivity(intent);
        }
    }
    
    private void onRecharge(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_013, PosEnumOperatorGrant.recharge,
                    new PosGrantCheckUtil.DialogLiatenner() {
                        @Override public void sure() {
                            onRecharge(true);
                        }
                    });
        } else {
            doValueRecharge();
        }
    }
    
    private void onaddScore(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_021, PosEnumOperatorGrant.ScoreAddOrSub,
                    new PosGrantCheckUtil.DialogLiatenner() {
                        @Override public void sure() {
                            onaddScore(true);
                        }
                    });
        } else {
            doScoreRecharge();
        }
    }
    
    /**
     * Opens the score change screen with the current score and Id for request 12; result 216 then
     * prints a receipt with the returned score.
     */
    private void doScoreRecharge() {
        if (memberInfo.Id != 0) {
            long id = memberInfo.Id;
            int score = memberInfo.RemainScore;
            Intent intent = new Intent();
            intent.setClass(mContext, ChangeScoreActivity.class);
            intent.putExtra("score", score);
            intent.putExtra("id", id);
            ((Activity) mContext).startActivityForResult(intent, 12);
        } else {
            Toast.makeText(mContext, "请先搜索会员号!", Toast.LENGTH_LONG).show();
        }
    }

    /*****do recharge*****/
    private void doValueRecharge() {
        // The progress bar shown here is closed by hander when recharge posts a message, or by the
        // runOnUiThread branch when no member is loaded.
        ProgressBarUtil.showBar(mContext, "请稍等...");
        new Thread() {
            public void run() {
                super.run();
                recharge();
            }
        }.start();
    }
    
    /**
     * Runs on a worker thread, so all UI work goes through hander. The checks run in order: member
     * saving on in the system settings, recharge allowed on this device, a member loaded, the
     * member's isSaving not N, Status 0 and the recharge grant. The first failing check picks the
     * message; passing all of them leads to checkPwd. Without the grant, message 2 asks for it.
     */
    private void recharge() {
        if (SysParm.getSystem("IsMemberSavingOpen", "N").equals("N")) {
            Message msg = hander.obtainMessage();
            msg.what = 5;
            hander.sendMessage(msg);
        } else if (Constant.isRecharge.equals("N")) {
            Message msg = hander.obtainMessage();
            msg.what = 6;
            hander.sendMessage(msg);
        } else {
            if (memberInfo.Id != 0) {
                if (!memberInfo.isSaving.equalsIgnoreCase("N")) {
                    if (memberInfo.Status.equals("0")) {
                        if (ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.recharge.getValue())) {
                            checkPwd();
                        } else {
                            Message msg = hander.obtainMessage();
                            msg.what = 2;
                            hander.sendMessage(msg);
                        }
                    } else {
                        errorMsg = mContext.getResources().getString(R.string.memberisstop);
                        Message msg = hander.obtainMessage();
                        msg.what = 1;
                        hander.sendMessage(msg);
                    }
                    
                } else {
                    errorMsg = mContext.getResources().getString(R.string.membernocharge);
                    Message msg = hander.obtainMessage();
                    msg.what = 1;
                    hander.sendMessage(msg);
                }
            } else
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ProgressBarUtil.dismissBar(mContext);
                        Toast.makeText(mContext, "请先搜索会员号!", Toast.LENGTH_LONG).show();
                    }
                });
        }
    }
    
    /**
     * Opens RechargeActivity for request 12; result 214 later brings back the amounts for the
     * receipt.
     */
    private void showPayDialog() {
        if (memberInfo.Id != 0) {
            long id = memberInfo.Id;
            Intent intent = new Intent();
            intent.setClass(mContext, RechargeActivity.class);
            intent.putExtra("id", id);
            ((Activity) mContext).startActivityForResult(intent, 12);
        } else
            Toast.makeText(mContext, "请先搜索会员号!", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Posts message 3 when the member has no password and 4 when it has one; both reach
     * showPayDialog unless the operator chooses to set a password first.
     */
    private void checkPwd() {
        Boolean hasPwd = false;
        if (memberInfo != null) hasPwd = memberInfo.hasPwd;
        if (!hasPwd) {
            Message msg = hander.obtainMessage();
            msg.what = 3;
            hander.sendMessage(msg);
        } else {
            Message msg = hander.obtainMessage();
            msg.what = 4;
            hander.sendMessage(msg);
        }
    }
    
    /**
     * When true, the next GET_MEMBER_INFO prints a receipt and clears it; manual lookups set it
     * false first.
     */
    private Boolean isCharhe = false;
    private int printType = 0;//0:查询 1:充值 2:兑换
    
    /**
     * Stores the receipt fields and reloads the member by the code in the form, so the reply
     * prints with the refreshed balance.
     */
    public void search(String id, String paymentCode,String all, String charge) {
        this.id = id;
        this.paymentCode = paymentCode;
        this.all = all;
        this.charge = charge;
        isCharhe = true;
        String code = etNO.getText().toString();
        getMemberInfo(code);
    }
    
    private String id;
    private String paymentCode,all,charge;
    private int score;
    
    /**
     * Created when the activity object is built, so it runs on the main thread. It receives lookup
     * replies through MemberUtil, save replies, errors and printer results, and dismisses the
     * progress bar on every message.
     */
    @SuppressLint("HandlerLeak") private final Handler memberQueryHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar(mContext);
            MessageDialog dialog;
            switch (msg.what) {
                case 1001:
                case 1002://同步数据失败 弹窗并提示
                    dialog = new MessageDialog(mContext, msg.obj.toString());
                    dialog.show();
                    break;
                case GET_MEMBER_INFO://获取会员信息
                    memberInfo.Memo = memberSavingMemo;//小票上顺便把余额变动原因给打印出来
                    // Printing happens before the form is redrawn, using the just-loaded
                    // memberInfo and the amounts stored by onActivityResult or search.
                    if (isCharhe) {
                        isCharhe = false;
                        checkPrinterAndPrint();
                    }
                    showMemberInfo();
                    break;
                case UPDATE_SUCCESS:
                    try {
                        JSONObject jso = new JSONObject(msg.obj.toString());
                        // Code 0 means the save worked; the toast text depends on whether the
                        // member already has an Id.
                        int Code = Integer.parseInt(jso.optString("Code"));
                        if (Code == 0) {
                            if (memberInfo.Id != 0) {
                                ShowToast.Showtoast(mContext, "会员信息修改成功");
                            } else {
                                ShowToast.Showtoast(mContext, "新会员保存成功");
                            }
                        } else {
                            if (memberInfo.Id != 0) {
                                ShowToast.Showtoast(mContext, "会员信息修改失败，" + jso.getString("Message"));
                            } else {
                                ShowToast.Showtoast(mContext, "新会员保存失败，" + jso.getString("Message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_PRINTER_SUCCESS:
                    ProgressBarUtil.dismissBar();
                    break;
                case MESSAGE_PRINTER_FAILED:
                    // A missing error or the text "null" gives an empty reason; the dialog's print
                    // button retries the whole print path.
                    String message = "";
                    if (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null")) {
                        message = msg.obj.toString();
                    }
                    message += "\r\n" + mContext.getString(R.string.posmain_Message0020);
                    String cancel = mContext.getString(R.string.posmain_Message0021);
                    String print = mContext.getString(R.string.posmain_Message0022);
                    dialog = new MessageDialog(mContext, message, print, cancel, 0);
                    dialog.listenner = new MessageDialog.DialogLiatenner() {
                        @Override public void sure() {
                            checkPrinterAndPrint();
                        }
                        
                        @Override public void cancel() {
                            ProgressBarUtil.dismissBar();
                        }
                    };
                    dialog.show();
                    break;
            }
        }
    };
    
    /**
     * The same memberInfo object is passed on every call, and the reply goes to
     * memberQueryHandler, which util was given in initView.
     */
    private void getMemberInfo(String string) {
        util.getMemberInfo(string, memberInfo, null, "N");
    }
    
    /**
     * 得到小票打印的模板 并开始打印
     */
    public void checkPrinterAndPrint() {
        // Picks a printer by posType, and each matched branch prints and returns. When no branch
        // returns (posType 02 with an exception, R330 with AIDL printing off, or any other
        // posType) or a branch throws, control falls through to the generic printer chosen by
        // UsePrinter.
        try {
            String posType = SysParm.getSystem("posType", "0");
            if (posType.equals("900")){//新大陆
                final NewLandPrinter printer = new NewLandPrinter(mContext);
                printer.myInitPrint();
                String status = printer.getStatus();
                // A status containing the out-of-paper text shows a retry dialog instead of
                // printing, and retry runs this method again.
                if (status.contains("缺纸")) {
                    MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
                    msg.listenner = new MessageDialog.DialogLiatenner() {
                        @Override public void sure() {
                            checkPrinterAndPrint();
                        }
                        
                        @Override public void cancel() {
                        }
                    };
                    msg.show();
                    return;
                }
                // The NewLand print runs on its own thread; the other device branches print on the
                // calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            }else if (posType.equals("500")){
                JLPrinter printer = new JLPrinter(mContext);
                printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                return;
            }else if (posType.equals("80")){
                LklPrinter printer = LklPrinter.getInstance(mContext);
                printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                return;
            }else if (posType.equals("300")){
                BoxPrinter printer = BoxPrinter.getInstance(mContext);
                printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                return;
            }else if (posType.equals("8610")){
                ObamaPrinter printer = new ObamaPrinter(mContext);
                printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                return;
            }else if (posType.equals("02")){
                try {
                    if (iMachinePrinter.getRtPrinter()!=null){
                        iMachinePrinter.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (posType.equals(ApplicationExt.WISENET5)){
                WANPosPrinter printer = new WANPosPrinter(mContext);
                printer.setLatticePrinter(latticePrinter);
                printer.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                return;
            }else if (posType.equals(ApplicationExt.R330)){
                String anINT = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
                if ("on".equals(anINT)) {//使用aidl方式打印
                    // The AIDL printer is taken from aidlprinterRzClas only while it is connected;
                    // otherwise any earlier RzAidlprinter value is kept.
                    if (aidlprinterRzClas.isConnected()){
                        RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();
                    }
                    // When RzAidlprinter is still null no receipt is printed, and the generic path
                    // is skipped because the branch returns.
                    if (RzAidlprinter == null) Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
                    else aidlprinterRzClas.PrintRechargeBill(paymentCode, memberInfo, all, charge + "", score);
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
        // UsePrinter 0 means no printer is set; any other value prints on a worker thread and
        // reports back as MESSAGE_PRINTER_SUCCESS or MESSAGE_PRINTER_FAILED.
        if (printerType == 0) {
            MessageDialog dialog = new MessageDialog(mContext, "当前未设置打印机");
            dialog.show();
        } else {
            Thread thread = new Thread() {
                @Override public void run() {
                    Message msg = memberQueryHandler.obtainMessage();
                    StringBuilder errMessage = new StringBuilder();
                    // blueComm and CashAmt are passed only on this path; errMessage collects the
                    // failure text for the retry dialog.
                    boolean rtn = mPrinter.PrintRechargeBill(mContext, blueComm, paymentCode, memberInfo, all, charge + "", CashAmt, score, errMessage);
                    if (rtn) {
                        msg.what = MESSAGE_PRINTER_SUCCESS;
                    } else {
                        msg.what = MESSAGE_PRINTER_FAILED;
                        msg.obj = errMessage.toString();
                    }
                    memberQueryHandler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }
    
    /**
     * Results are told apart mainly by resultCode; only the scan result (request 5, result 856)
     * and the card list (request 114, result 114) also check requestCode.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 214 stores the recharge receipt fields, sets score to 0 and reloads the member,
        // so the reply prints with the new balance.
        if (resultCode == 214) {
            id = data.getStringExtra("id");
            paymentCode = data.getStringExtra("paymentCode");
            all = data.getStringExtra("all");
            charge = data.getStringExtra("charge");
            CashAmt = data.getDoubleExtra("CashAmt", 0);
            memberSavingMemo = data.getStringExtra("memberSavingMemo");
            isCharhe = true;
            printType = 1;
            score = 0;
            getMemberInfo(memberInfo.Code);
        }
        // Result 216 keeps the earlier payment fields and sets only the score before it reloads
        // and prints.
        if (resultCode == 216) {
            String scoreStr = data.getStringExtra("score");
            score = Integer.parseInt(scoreStr);
            isCharhe = true;
            printType = 2;
            getMemberInfo(memberInfo.Code);
        }
        if (resultCode == 218) {
            if (memberInfo.Id == 0) {
                Toast.makeText(mContext, "请先搜索会员号!", Toast.LENGTH_LONG).show();
            } else {
                // Result 218 treats the password as now set and goes on to the recharge screen,
                // the path started from message 3.
                memberInfo.hasPwd = true;
                showPayDialog();
            }
        }
        if (resultCode == 2181) {//修改密码设置成功，刷新界面
            memberInfo.hasPwd = true;
            tvChangePwd.setText("修改密码");
        }
        // The scanner returns the code in the extra named code, and it is looked up like typed
        // input.
        if (requestCode == 5 && resultCode == 856) {//调用第三方扫一扫的结果
            String result = data.getStringExtra("code");
            etSearch.setText(result);
            getMemberInfo(result);
        }
        // After the card list, an empty search box is refilled with the member code before the
        // reload, so the box matches the member shown.
        if (requestCode == 114 && resultCode == 114) {//返回会员卡列表: requestCode == 114
            if (TextUtils.isEmpty(etSearch.getText().toString())) {
                if (memberInfo != null && memberInfo.Code != null) {
                    etSearch.setText(memberInfo.Code);
                    getMemberInfo(memberInfo.Code);
                }
            } else {
                getMemberInfo(memberInfo.Code);
            }
        }
    }
       
    /**
     * Stops the LKL card search and, when one was made, the Bluetooth link.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        cancelSwipe();
        if (blueComm != null) {
            blueComm.stop();
        }
    }
    
    /**
     * Stops the magnetic search started in initLKLSwipCard; nothing happens when no reader was
     * bound.
     */
    public void cancelSwipe() {
        if (null != magCardDev) {
            try {
                magCardDev.stopSearch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Tags with NfcV or NfcA technology are sent to this activity while it is in front.
        if (isV2_PRO && nfcAdapter != null) {
            String[][] techList = new String[][]{
                    new String[]{NfcV.class.getName()},
                    new String[]{NfcA.class.getName()}
            };
            IntentFilter[] intentFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
            };
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                    intentFilters, techList); // NFC监听器
        }
        // The P1 read delegate is rebuilt on every resume; a failure is shown only while mContext
        // is set.
        if (isP1 == true) {
            delegate = new RFCardControl.RFCardDelegate() {
                public void didReadComplete(boolean isSucess, String result, String errorMsg) {
                    if (isSucess) {
                        getMemberInfo(result);
                    } else {
                        if (mContext == null) return;
                        ShowAlertMessage.ShowAlertDialog(mContext, errorMsg);
                    }
                }
            };
        }
        // The LKL RF reader is bound once and kept; a missing service manager shows a toast and
        // returns early.
        if (isLKL) {//读卡
            if (rfcard == null) {
                if (LklPrinter.serviceManager == null) {
                    Toast.makeText(mContext, "读卡连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    rfcard = AidlRFCard.Stub.asInterface(LklPrinter.serviceManager.getRFIDReader());
                } catch (RemoteException e) {
                    Toast.makeText(mContext, "RF读卡连接失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
        // Bound here and unbound in onPause, so the 960 reader is active only while the screen is
        // in front.
        if (is960) readPresenter.bindDeviceService(this);
    }
    
    @Override protected void onPause() {
        super.onPause();
        // Closes the P1 reader that the read-card button opened.
        if (control != null) control.close();
        if (is960) readPresenter.unbindDeviceService();
    }
    //-------------------------------------------
    public Boolean open() {
        // First step of lklRead. It returns false with an alert when no RF reader is bound or the
        // reader fails to open; a RemoteException returns false with no alert.
        boolean bool = false;
        if (rfcard == null) {
            showMessage("读卡连接失败");
            return bool;
        }
        try {
            bool = rfcard.open();
            if (!bool) {
                showMessage("打开非接卡设备失败");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bool;
    }
    
    /**
     * Used for M1 reads; the card info is kept in payCardInfo, and the key check and block read
     * move to the UI thread through m1auth. Errors are ignored.
     */
    ReadCardCallback mReadCardCallback = new ReadCardCallback.Stub() {
        @Override public void onCardDetected(final PayCardInfo cardInfo) throws RemoteException {
            payCardInfo = cardInfo;
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    m1auth();
                }
            });
        }
        
        @Override public void onError(int code, String message) throws RemoteException {
        }
        
        @Override public void onStartCheckCard() throws RemoteException {
            
        }
        
        
    };
    PayCardInfo payCardInfo;
    
    /**
     * Second step of lklRead; it returns false with an alert when no card is present.
     */
    public Boolean isExists() {
        boolean bool = false;
        try {
            bool = rfcard.isExist( );
            if (!bool) {
                showMessage("未检测到卡片");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bool;
    }
    
    /**
     * Third step: resets the card and authenticates block 8 with key type 0, passing the reset
     * reply to auth. The key is RFRWPASS when it has exactly 12 characters, parsed as six hex
     * pairs, so "0A1B2C3D4E5F" gives 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F; any other length uses the
     * default bytes. A non-hex pair returns false at once with no alert.
     */
    public Boolean auth() {
        Boolean bool = false;//卡认证
        byte defaultBlockNo = 8;
        byte[] userPassWord = new byte[6];
        byte[] defaultPassWord = new byte[]{
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        CloudUtil clu = new CloudUtil(mContext);
        String passwd = clu.GetUserData("RFRWPASS");

        if (!TextUtils.isEmpty(passwd) && passwd.length() == 12) {
            int k = 0;
            try {
            for (int i = 0; i < userPassWord.length; i++) {
                String x = passwd.substring(k, k + 2);
                userPassWord[i] = (byte) Integer.parseInt(x, 16);
                k += 2;
            }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            userPassWord = defaultPassWord;
        }

        try {
            byte[] buff = rfcard.reset(0);
            int iCode = rfcard.auth(0, defaultBlockNo, userPassWord, buff);
            if (iCode == 0) {
                bool = true;
            } else {
                showMessage("认证失败(密码错误或者为空卡)");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bool;
    }
    
    private void showMessage(String msg) {
        ShowAlertMessage.ShowAlertDialog(mContext, msg);
    }
    
    /**
     * Reads 32 bytes of block 8 and stops at the first zero byte. 0x30 is subtracted from each
     * byte and the number appended, so the bytes 0x31, 0x32, 0x33 give "123", while 0x41 gives
     * "17". An empty result asks for the card to be issued first; otherwise the text is looked up.
     */
    public void readBlockData() {
        int defaultBlockNo = 8;
        try {
            byte[] buff = new byte[32];
            rfcard.readBlock((byte) defaultBlockNo, buff);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < buff.length; i++) {
                if (buff[i] == 0) break;
                int f = buff[i] - 0x30;
                stringBuffer.append(f + "");
            }
            if (stringBuffer.toString().equals("")) {
                ShowAlertMessage.ShowAlertDialog(mContext, "卡内容为空，请先发卡");
            } else {
                etSearch.setText(stringBuffer.toString());
                getMemberInfo(stringBuffer.toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each step runs only when the previous one returned true and shows its own failure alert, so
     * this needs rfcard bound in onResume.
     */
    public void lklRead() {
        if (open()) {
            if (isExists()) {
                if (auth()) {
                    readBlockData();
                }
            }
        }
    }

    /**
     * Makes the add button draggable. Returning true consumes every event, so the view's own click
     * handling does not run, and the ACTION_UP branch opens the add screen only when no move
     * happened.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        int ea = event.getAction();
        int m_screenWidth = dm.widthPixels;
        int m_screenHeight = dm.heightPixels;
        switch (v.getId()){
            case R.id.ivAdd:
                switch (ea) {
                    case MotionEvent.ACTION_DOWN: //按下
                        move = false;//move 是自定义的全局变量;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: //移动
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        if (dx != 0 || dy != 0) {
                            move = true;
                        }
                        // The new box is kept on screen. For example, with left 10, width 100 and
                        // dx -30, left becomes -20, is set to 0, and right becomes 100; the top,
                        // right and bottom edges are handled the same way.
                        int left = v.getLeft() + dx;
                        int bottom = v.getBottom() + dy;
                        int right = v.getRight() + dx;
                        int top = v.getTop() + dy;
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (right > m_screenWidth) {
                            right = m_screenWidth;
                            left = right - v.getWidth();
                        }
                        if (bottom > m_screenHeight) {
                            bottom = m_screenHeight;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        //不添加下面两行代码，当改变位置之后，图片会在你下次点击的时候回到原来位置。
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP: //松开
                        // A tap without a drag still registers a member, with the same grant check
                        // as the click listener.
                        if (!move) onAddMember(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.MemberRegister.getValue()));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
