/*
 * Shows one member's details on a POS screen, finds members by typed text, scanned code or a card
 * read from whichever terminal reader is configured, and then returns the chosen member to the
 * caller or cancels. Every lookup goes through getMemberInfo into MemberUtil, whose replies land
 * in memberQueryHandler; on GET_MEMBER_INFO the shared memberInfo is displayed, and a receipt is
 * printed first when isCharhe is set. Two records coexist: member comes with the Intent,
 * memberInfo comes from lookups, and a member.MemberId of 0 selects memberInfo. Recharge checks
 * run on a worker thread and report through hander, while child screens report back by result
 * code.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.taltetro.presenter.LDReadPresenter;
import com.taltetro.presenter.ReadView;
import com.taltetro.tdhelper.Member;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.model.PosEnumOperatorGrant;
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

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Clicks on all controls come to onClick. Touches on ivAdd come to onTouch, which lets the add
 * button be dragged around the screen and treats a touch without movement as a tap.
 */
public class MemberActivity extends ScanInitBaseActivity implements View.OnClickListener ,View.OnTouchListener{
    /**
     * Message code that memberQueryHandler treats as a finished member lookup. It must stay
     * distinct from 1001, 1002, 101 and 102, which the same handler also switches on.
     */
    public static final int GET_MEMBER_INFO = 1410211739;
    private ImageView ivAdd, ivSearch;//添加会员，搜索
    private TextView tvNo, tvType, tvBirth, tvName, tvPhone, tvCardNum, tvChangePwd, tvValue, tvScore, tvUse;
    private EditText etSearch;
    private RelativeLayout rlInfo, rl_card, rl_value, rl_score;
    /**
     * Shared by several click and dialog paths, each of which replaces it before use, so only the
     * most recently built Intent is held.
     */
    private Intent intent;
    private CloudUtil mUtil;
    /**
     * id, paymentCode, all and charge describe the last recharge. They are filled from the
     * RechargeActivity result 214 or by search(), and they are only read when a receipt is
     * printed.
     */
    private String id;
    private String paymentCode;
    private String all, charge;
    /**
     * Cash part of the last recharge. Only the generic mPrinter branch of checkPrinterAndPrint
     * passes it on.
     */
    double CashAmt;

    private Context mContext;
    private ScrollView svInfo;
    /**
     * Points printed on the receipt. Result 216 sets it from the score screen, and a recharge
     * (result 214) resets it to 0.
     */
    private int score;
    private MemberUtil util;
    private MemberInfo memberInfo;//会员信息，从网络获取
    private Member member;//页面跳转携带的会员信息
    /**
     * lastX and lastY hold the raw touch position from the previous drag step. Each ACTION_MOVE
     * moves ivAdd by the difference and then stores the new position.
     */
    private int lastX, lastY;
    /**
     * Screen size in pixels, read at the end of initView, so onTouch can keep the dragged button
     * on screen.
     */
    private DisplayMetrics dm;
    /**
     * Written on the recharge worker thread just before message 1 is sent. Case 1 of hander then
     * shows it, so it must be set before every such message.
     */
    private String errorMsg = "";
    private ApplicationExt mAppcts = null;
    /**
     * Kept after the swipe search starts so that cancelSwipe can stop it in onDestroy.
     */
    private AidlMagCard magCardDev=null;
    /**
     * Bound lazily in onResume for isLKL terminals. open, isExists, auth and readBlockData all
     * call it, and they expect it to be bound before lklRead runs.
     */
    public AidlRFCard rfcard = null;
    private Boolean isLKL = false;//拉卡拉设备标志
    private Boolean is960 = false;//新大陆960
    private Boolean move = false;
    /**
     * The same block is authenticated in m1auth and then read in m1readblock, so both calls must
     * use this one value.
     */
    private int blockAddress = 8;//读取的数据块号

    /**
     * Comes from the recharge result 214 and is copied onto memberInfo.Memo on every
     * GET_MEMBER_INFO, so the receipt printed after that lookup carries it.
     */
    private String memberSavingMemo="";

//传输层通讯 aidl
    PrinterInterface RzAidlprinter;

PayCardInfo payCardInfo;
    /**
     * Exists only when the NFCReader init returned "1". Without it onNewIntent drops every tag,
     * nfcTag stays null, and a card read only shows the place-card toast.
     */
    memberNFCListener nfcListener;
    private NfcAdapter nfcAdapter;
    /**
     * Last tag delivered by foreground dispatch. nfcConneted connects to it when the read button
     * is pressed.
     */
    private Tag nfcTag;
    private PendingIntent pendingIntent;
    private NFCReader sumiNFCReader;
    private SunmiCardControl control;
    /**
     * Built in onResume for isP1 terminals and handed to SunmiCardControl.readBlock. A successful
     * read runs a lookup, and a failure shows the reader's message.
     */
    private RFCardControl.RFCardDelegate delegate;
    //是否设备类型为商米P1
    private Boolean isP1 = false;
    //是否设备类型为商米P1N
    private Boolean isP1N = false;
    private Boolean isV2_PRO = false;
    private SharedPreUtil pref;
    /**
     * Taken from the application object for isP1N terminals. The M1 path (checkCard, mifareAuth,
     * mifareReadBlock) and the magnetic-track path both go through it.
     */
    private HardwareOpt mHardwareOpt;

    /**
     * Callback for the magnetic-track read on isP1N. A detected card and an error both go to
     * handleResult, and the error passes null, which handleResult ignores.
     */
    private ReadCardCallback mCheckCardCallback = new ReadCardCallback.Stub() {

        @Override
        public void onCardDetected(PayCardInfo info) throws RemoteException {
            handleResult(info);
        }

        @Override
        public void onStartCheckCard() throws RemoteException {

        }

        @Override
        public void onError(int code, String message) throws RemoteException {
            handleResult(null);
        }
    };

    @Override
    public void setRzEtSearchTxt(String etSearchTxt) {
        etSearch.setText(etSearchTxt);
        getMemberInfo(etSearchTxt);
    }

    @Override
    public void setD5500EtSearchTxt(String D5500EtSearchTxt) {
        etSearch.setText(D5500EtSearchTxt);
        getMemberInfo(D5500EtSearchTxt);
    }

    /**
     * Callback for the M1 read on isP1N. The card arrives on a binder thread, so m1auth is posted
     * to the UI thread because it shows toasts and writes etSearch. Errors are ignored.
     */
    ReadCardCallback mReadCardCallback = new ReadCardCallback.Stub() {

        @Override
        public void onCardDetected(PayCardInfo info) throws RemoteException {
            payCardInfo = info;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m1auth();
                }
            });
        }

        @Override
        public void onStartCheckCard() throws RemoteException {

        }

        @Override
        public void onError(int code, String message) throws RemoteException {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        pref=new SharedPreUtil(this);
        setTColor(this, this.getResources().getColor(R.color.blue_color));

        getData();
        initView();
        initLKLSwipCard();//拉卡拉初始化
        initPrint();
    }

    /**
     * 拉卡拉刷卡初始化
     */
    private void initLKLSwipCard() {
        // Only posType 80 terminals have isLKL set. One encrypted magnetic-card search starts when
        // the screen is created, with 60000 as its timeout, and only onSuccess acts on it.
        if(isLKL) {
            if (LklPrinter.serviceManager == null) {
                Toast.makeText(mContext, "读卡连接失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                magCardDev = AidlMagCard.Stub.asInterface(LklPrinter.serviceManager.getMagCardReader());

                if(magCardDev!=null) {
                    magCardDev.searchEncryptCard(60000,(byte)0, (byte)1,  null,(byte) 0,  new EncryptMagCardListener.Stub() {
                        @Override
                        public void onTimeout() throws RemoteException {

                        }

                        @Override
                        public void onSuccess(String[] strings) throws RemoteException {
                            // onSuccess runs on a binder thread, so the third element of the track
                            // array is sent as message 7 to hander. Case 7 then puts it in the
                            // search box and looks it up on the main thread.
                            Message msg=hander.obtainMessage();
                            msg.what=7;
                            msg.obj=strings[2];
                            hander.sendMessage(msg);
                        }

                        @Override
                        public void onGetTrackFail() throws RemoteException {

                        }

                        @Override
                        public void onError(int i) throws RemoteException {

                        }

                        @Override
                        public void onCanceled() throws RemoteException {

                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void getData() {
        // The caller must supply a Member extra under "member", because showMember and many click
        // paths read its fields without checking.
        member = (Member) getIntent().getSerializableExtra("member");

    }

    private void initView() {
        // mContext is set first because almost every later step, including the MemberUtil and
        // CloudUtil constructors, uses it.
        mContext = this;
        mAppcts = (ApplicationExt) this.getApplicationContext();//获取mAppcts对象
        mUtil = new CloudUtil(mContext);
        memberInfo = new MemberInfo();
        // MemberUtil gets memberQueryHandler, so the results of every getMemberInfo call arrive in
        // that handler.
        util = new MemberUtil(mContext, memberQueryHandler);

        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        svInfo = (ScrollView) findViewById(R.id.svInfo);
        rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
        rl_card = (RelativeLayout) findViewById(R.id.rl_card);
        rl_value = (RelativeLayout) findViewById(R.id.rl_value);
        rl_score = (RelativeLayout) findViewById(R.id.rl_score);

        tvNo = (TextView) findViewById(R.id.tvNO);
        tvType = (TextView) findViewById(R.id.tvType);
        tvBirth = (TextView) findViewById(R.id.tvBirth);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvCardNum = (TextView) findViewById(R.id.tvCardNum);
        tvName = (TextView) findViewById(R.id.tvName);
        tvChangePwd = (TextView) findViewById(R.id.tvChangePwd);
        tvValue = (TextView) findViewById(R.id.tvValue);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvUse = (TextView) findViewById(R.id.tvUse);
        tvChangePwd.setOnClickListener(this);
        etSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivAdd.setOnTouchListener(this);
        rl_value.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_card.setOnClickListener(this);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivScan).setOnClickListener(this);
        findViewById(R.id.tvReadCard).setOnClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // actionId 3 is EditorInfo.IME_ACTION_SEARCH. Returning true for it consumes the
                // keyboard action.
                if (actionId == 3) {
                    // A lookup started by hand must not print a recharge receipt, so the print
                    // flag is cleared first.
                    isCharhe = false;
                    getMemberInfo(etSearch.getText().toString());
                    flag = true;
                }
                return flag;
            }
        });
        // With the setting "N" the box cannot be typed into, but scanner hooks, card reads and
        // code all still fill it.
        if (SysParm.getSystem("IsMemberKeyboardEnabled", "Y").equalsIgnoreCase("N")) {//是否开启输入系统设置
            etSearch.setEnabled(false);
        }
        showMember();

        // Picks the card reader from posType. Under "1", the model decides between isP1N, isV2_PRO
        // and isP1, and only one of them is set. "80" sets isLKL and "960" sets is960. Any other
        // posType sets no reader flag and does not make the read button visible.
        String posType = SysParm.getSystem("posType", "0");
        String brand = Build.BRAND;
        String model = Build.MODEL;
        if (posType.equals("1")) {
        if("SUNMI".equals(brand) && ("P1N".equals(model)||"P1_4G".equals(model))){
                isP1N = true;
                mHardwareOpt = mAppcts.mHardwareOpt;


            }else if("V2_PRO".equals(model)){
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);

            // The PendingIntent targets this same activity class, so a discovered tag is delivered
            // to onNewIntent while foreground dispatch is enabled in onResume.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);
            isV2_PRO = true;

            sumiNFCReader = new NFCReader(mContext);
            String  state=sumiNFCReader.init();
            // init reports success as the string "1". Any other value leaves nfcListener null.
            if(state.equals(1+"")){
                nfcListener = new memberNFCListener() {
                    @Override
                    public void onReadData(Tag tag) {
                        nfcTag = tag;
                    }
                };
            }


        }else {
            // Every other posType "1" model is handled as isP1.
            isP1 = true;
        }

            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
        } else if(posType.equals("80")){
            isLKL = true;
            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
        } else if(posType.equals("960")){
            is960 = true;
            findViewById(R.id.tvReadCard).setVisibility(View.VISIBLE);
            // The presenter reports read results to readView. It is bound in onResume and unbound
            // in onPause.
            readPresenter = new LDReadPresenter(readView);

        }
        dm = getResources().getDisplayMetrics();

    }

    //显示会员
    private void showMember() {
        // A MemberId of 0 means no member was passed in, and nothing is filled. Otherwise the
        // passed member fills every field, and the use button gets the cancel label.
        if (member.MemberId != 0) {
            if(member.hasPwd){
                tvChangePwd.setVisibility(View.VISIBLE);
            }else{
                tvChangePwd.setVisibility(View.GONE);
            }
            rlInfo.setVisibility(View.VISIBLE);
            svInfo.setVisibility(View.VISIBLE);
            tvNo.setText(member.MemberCode);
            tvType.setText(member.CategoryName);
            tvBirth.setText(member.Birthday);
            tvPhone.setText(member.phone);
            tvName.setText(member.MemberName);
            tvCardNum.setText(member.cardNum + "");
            // onClick compares this label with the consume label, so showing it here makes a press
            // on the button return result 50.
            tvUse.setText("取消消费");//取消消费
            tvScore.setText(String.valueOf(member.remainScore));
            double amt = ExtFunc.round(ExtFunc.parseDouble(member.remainValue), 2);
            tvValue.setText(amt + "");
            etSearch.setText(member.MemberCode);
        }
    }

    private void showMemberInfo() {
        // Called after every successful lookup. It refills every field from memberInfo, and the
        // password button is shown only when the member has a password.
        if(memberInfo.hasPwd){
            tvChangePwd.setVisibility(View.VISIBLE);
        }else{
            tvChangePwd.setVisibility(View.GONE);
        }
        rlInfo.setVisibility(View.VISIBLE);
        svInfo.setVisibility(View.VISIBLE);
        // backId is copied from Id on every display.
        memberInfo.backId = memberInfo.Id;

        tvNo.setText(memberInfo.Code);
        tvBirth.setText(memberInfo.Birthday);
        tvName.setText(memberInfo.Name);
        tvType.setText(memberInfo.category.Name);
        // The category id is stored as the view's tag so it travels with the displayed category
        // name.
        tvType.setTag(memberInfo.category.CategoryId);//在控件中隐藏保存类别id
        tvPhone.setText(memberInfo.Phone);
        // This label makes the use button return memberInfo with result 49 in onClick.
        tvUse.setText("消费");
        tvCardNum.setText(memberInfo.cardNum + "");
        tvScore.setText(String.valueOf(memberInfo.RemainScore));
        double amt = ExtFunc.round(ExtFunc.parseDouble(memberInfo.RemainAmt), 2);
        tvValue.setText(amt + "");

    }

    private void initPrint() {
        // mPrinter must exist before checkPrinterAndPrint reaches its generic branch. Printer type
        // 2 also sets up Bluetooth printing, and posType "02" sets up its built-in printer.
        mPrinter = new Printer(mContext);
        if (mPrinter.printerType == 2) {
            initBluePrint();
        } else if("02".equals(SysParm.getSystem("posType",""))){
            initIMachinePrinter();
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks that ButtonUtil counts as a fast double click are dropped whole, including the
        // delayed performClick after an NFC read.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.tvUse:
                    intent = new Intent();
                    if (tvUse.getText().toString().equals("消费")) {
                        // Only a member whose Status is "0" can be handed back for a purchase. Any
                        // other status shows a warning and leaves the screen open.
                        if(!"0".equals(memberInfo.Status)){
                            MessageDialog dialog = new MessageDialog(mContext,mContext.getString(R.string.member_warning));
                            dialog.show();
                            return;
                        }
                        intent.putExtra("member", memberInfo);

                        // 49 returns the looked-up member and 50 tells the caller to drop its
                        // member. Both cases then finish the screen.
                        setResult(49, intent);
                    } else {
                        setResult(50, intent);

                    }
                    finish();
                    break;
                case R.id.ivSearch:
                    isCharhe = false;
                    getMemberInfo(etSearch.getText().toString());

                    break;
                case R.id.etSearch:
                    if (SysParm.getSystem("IsMemberKeyboardEnabled", "Y").equalsIgnoreCase("N")) {//是否开启输入系统设置
                        ShowToast.Showtoast(mContext, "键盘输入已禁止，如需开启，请前往商户后台 零售管理-销售设置 开启");
                    }
                    break;
                case R.id.ivAdd:
                    // Passes whether the operator already holds the register grant. onAddMember
                    // asks for authorization when the grant is missing.
                    onAddMember(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.MemberRegister.getValue()));

                    break;
                case R.id.ivScan: {
                    Intent intent=new Intent(mContext,CaptureActivity.class);
                    ((Activity)mContext).startActivityForResult(intent,5);
                    break;
                }
                case R.id.rl_value:
                        onRecharge(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.recharge.getValue()));

                    break;
                case R.id.rl_score:
                        onaddScore(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.ScoreAddOrSub.getValue()));

                    break;
                case R.id.rl_card:
                    long id_server;
                    //判断页面接收到的会员信息的id是否为0，为0说明接收到的是搜索到的会员
                    if (member.MemberId == 0) {
                        id_server=memberInfo.Id;
                    } else {
                        id_server=member.MemberId;
                    }

                    intent=new Intent(mContext,CardListActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("id",id_server+"");

                    //判断页面 是否传值
                    if(member!=null&&(member.MemberCode==null||TextUtils.isEmpty(member.MemberCode))){
                        bundle.putString("code",memberInfo.Code);
                    }else {
                        bundle.putString("code", member.MemberCode);
                    }
                    // memberInfo is always sent, even when it is still the blank object created in
                    // initView.
                    bundle.putSerializable("member",memberInfo);
                    intent.putExtra("MemberInfo",bundle);
                    // Request 114 gets a member refresh in onActivityResult when the card list
                    // returns result 114.
                    startActivityForResult(intent,114);
                    break;
                case R.id.tvChangePwd:
                    intent=new Intent(mContext,ChangeMemberPasswordActivity.class);
                    // type 1 is sent here, and case 3 of hander sends type 0 for the same screen.
                    intent.putExtra("Id",member.MemberId == 0 ? memberInfo.Id : member.MemberId);
                    intent.putExtra("type",1);
                    startActivity(intent);
                    break;
                case R.id.tvReadCard:
                    // These reader branches are separate if statements, but initView sets at most
                    // one reader flag, so one branch runs per press.
                    if(isP1){

                        try {
                            control = new SunmiCardControl(mContext, mAppcts.mReadCardOpt);
                            control.open();
                            // Opens the reader and reads with Block 0 and 8. The result is
                            // reported through delegate, which onResume must already have built.
                            // onPause closes the control.
                            control.readBlock(memberQueryHandler, Block, 8, delegate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(isP1N){
                        // A saved card-type preference picks M1 or magnetic reading. When nothing
                        // is saved, the M1 label is the default.
                        String  ReadCardTypeStr=pref.getShare().getString(SharedPreUtil.ReadCardType,"M1卡");

                        if("M1卡".equals(ReadCardTypeStr)){
                            int cardType= 8;
                            try {
                                // Passes cardType 8 with 60 as the timeout. A detected card
                                // arrives in mReadCardCallback, which runs m1auth.
                                mHardwareOpt.checkCard(cardType,mReadCardCallback, 60);
                            } catch (Exception e) {
                                //抛出接口调用异常
                                e.printStackTrace();
                            }
                        }else if("磁条卡".equals(ReadCardTypeStr)) {
                            try {
                                // Passes 1 with 60 as the timeout. The result arrives in
                                // mCheckCardCallback, which passes the tracks to handleResult.
                                mHardwareOpt.checkCard(1, mCheckCardCallback, 60);
                            } catch (Exception e) {
                                //抛出接口调用异常
                                e.printStackTrace();
                            }
                        }
                    }
                    if (isV2_PRO&&null!=sumiNFCReader){
                        // Stops when no tag has been delivered yet or the connection fails.
                        // nfcConneted has already shown a toast for both cases.
                        boolean isConnect=nfcConneted();
                        if(!isConnect)return;
                        String cardNumber=sumiNFCReader.readCardNumber();
                        if(!TextUtils.isEmpty(cardNumber)){
                            etSearch.setText(cardNumber);
                            // After 800 ms a click on ivSearch runs the normal manual lookup. That
                            // path clears isCharhe and goes through the double-click guard.
                            ivSearch.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivSearch.performClick();
                                }
                            },800);

                        }

                        }
                    // Opens the RF reader, checks for a card, authenticates and reads, stopping at
                    // the first step that fails.
                    if(isLKL){
                        lklRead();
                    }
                    if(is960){
                        readPresenter.searchCard();
                    }
                    break;

            }
        }
    }

    /**
     * Runs on a binder thread and moves its work to the UI thread. A null info, sent on error, or
     * a card with all three tracks empty leads to no lookup and no message.
     */
    private void handleResult(PayCardInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = true;
                if (info != null) {
                    // isEmpty is false as soon as any one track has text.
                    isEmpty = !(!TextUtils.isEmpty(info.track1) || !TextUtils.isEmpty(info.track2) || !TextUtils.isEmpty(info.track3));
                    if (!isEmpty) {
                        success(info.track1, info.track2, info.track3);
                    }
                }
            }
        });
    }

    /**
     * Looks up the first non-empty track in the order 1, 2, 3. For example, an empty track1 and a
     * track2 of "123" search for "123".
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

    /**
     * Returns false with a toast when no tag has arrived yet or when connecting fails. A true
     * result lets the caller read the card number at once.
     */
    private boolean nfcConneted() {
        boolean isConnect = false;
        if (nfcTag == null) {
            Toast.makeText(mContext, "请先放卡", Toast.LENGTH_SHORT).show();
            return isConnect;
        }
        isConnect = sumiNFCReader.connectedCard(nfcTag);
        if (!isConnect) {
            Toast.makeText(mContext, "请勿移动卡", Toast.LENGTH_SHORT).show();
            return isConnect;
        }

        return isConnect;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //当有nfc标签靠近时回调这个方法，获取这个nfc标签
        Log.i("TAG%%", "onNewIntent()---------------------");
        // Only stores the tag. The card is actually read when the read button is pressed.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag != null ){
            if(nfcListener != null){
                nfcListener.onReadData(tag);
            }
        }
    }


    /**
     * Authenticates blockAddress with key type 0 and the RFRWPASS user setting parsed from hex. An
     * empty setting uses the built-in default key. A result of 0 goes on to the block read. Any
     * other result, or a RemoteException, shows the failure toast.
     */
    private  void  m1auth(){
        int  keyType=0;
        try {
            String mCardPassword= mUtil.GetUserData("RFRWPASS");
            if(TextUtils.isEmpty(mCardPassword))
                mCardPassword="ffffffffffff";
            byte[] key =StringByteUtils.hexStringToBytes2(mCardPassword);
            int  result=mHardwareOpt.mifareAuth(keyType, blockAddress, key);
            if (result == 0) {
                m1readblock();
            }else{
                Toast.makeText(this, getString(R.string.m1auth) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.m1auth) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }

    private  void  m1readblock(){
        try {
            // The 260-byte buffer becomes a 520-character hex string, so the length check below
            // passes whenever the conversion succeeds.
            byte[] blockData = new byte[260];
            int blockResult = mHardwareOpt.mifareReadBlock(blockAddress, blockData);
            if (blockResult == 0) {
               String block=StringByteUtils.bytesToHexString(blockData);
                Log.e("m1readblock",block);
                if(block!=null&&block.length()>36) {
                    // Hex characters 4 to 35 are bytes 2 to 17 of the block. For example, "0000"
                    // followed by 32 hex digits gives 16 bytes. These are decoded with the
                    // platform charset, trimmed, and used as the member number.
                    String no=block.substring(4,36);
                    byte[] memberByte= Utility.hexStringToBytes(no);
                    String memberNo=new String(memberByte);

                    etSearch.setText(memberNo.trim());
                    etSearch.setSelection(etSearch.getText().length());
                    getMemberInfo(etSearch.getText().toString());
                }
            }else{
                Toast.makeText(this, getString(R.string.m1readblock) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.m1readblock) + getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the grant is missing, an authorization dialog opens, and confirming it calls this
     * method again with true. Otherwise the new-member screen opens. onRecharge and onaddScore
     * follow the same pattern.
     */
    private void onAddMember(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_020, PosEnumOperatorGrant.MemberRegister, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onAddMember(true);
                }
            });
            return;
        }else {
            intent = new Intent();
            intent.setClass(mContext, NewMemberActivity.class);
            startActivity(intent);
        }
    }

        private void onRecharge(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_013, PosEnumOperatorGrant.recharge, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onRecharge(true);
                }
            });
            return;
        }else {
            // Does the recharge checks on a worker thread, behind a progress bar.
            doValueRecharge();
        }
    }
    private void onaddScore(Boolean isGrant) {
        if (!isGrant) {
            ExtFunc.grantOperation(mContext, R.string.grant_title_021, PosEnumOperatorGrant.ScoreAddOrSub, new PosGrantCheckUtil.DialogLiatenner() {
                @Override
                public void sure() {
                    onaddScore(true);
                }
            });
            return;
        }else {
            doScoreRecharge();
        }
    }




    /**
     * Sends the current score and member id from the active record, using memberInfo when no
     * member was passed in. The score screen answers with result 216, which triggers a refresh and
     * a receipt.
     */
    private void doScoreRecharge() {
        int score=0;
        long id;
        if (member.MemberId == 0) {
            id =memberInfo.Id;
            score=memberInfo.RemainScore;
        } else {
            id =member.MemberId;
            score=member.remainScore;
        }
        Intent intent=new Intent();
        intent.setClass(mContext, ChangeScoreActivity.class);
        intent.putExtra("score",score);
        intent.putExtra("id",id);
        ((Activity)mContext).startActivityForResult(intent,12);

    }

    private void doValueRecharge() {
        // The bar stays up until hander handles one of the messages that recharge or checkPwd
        // send, because hander dismisses it on every message.
        ProgressBarUtil.showBar(mContext,"请稍等...");
        new Thread(){
            @Override
            public void run() {
                super.run();
                recharge();
            }
        }.start();
    }

    /**
     * Runs on a worker thread, so each outcome is a message to hander rather than a UI call. The
     * checks run in this order: member saving setting, terminal recharge flag, member's isSaving,
     * member Status, recharge grant, and then the password check.
     */
    private void recharge() {
        String memberSaving="";
        // The setting defaults to "N", so recharging is refused unless it is turned on.
        if(SysParm.getSystem("IsMemberSavingOpen","N").equals("N")){
            Message msg=hander.obtainMessage();
            msg.what=5;
            hander.sendMessage(msg);
            return;
        }
        if(Constant.isRecharge.equals("N")){
            //不允许充值
            Message msg=hander.obtainMessage();
            msg.what=6;
            hander.sendMessage(msg);
            return;
        }else {

            if(member.MemberId==0){
                memberSaving=memberInfo.isSaving;
            }else {
                memberSaving=member.isSaving;
            }
            // The isSaving flag comes from the active record. "N" in any case stops the recharge
            // with message 1.
            if (memberSaving.equalsIgnoreCase("N")) {//不支持充值
                errorMsg = mContext.getResources().getString(R.string.membernocharge);
                Message msg=hander.obtainMessage();
                msg.what=1;
                hander.sendMessage(msg);
                return;
            }
            // Only Status "0" can recharge. Any other value stops the recharge with message 1.
            if(!(member.MemberId==0?memberInfo.Status:member.Status).equals("0")){
                errorMsg = mContext.getResources().getString(R.string.memberisstop);
                Message msg=hander.obtainMessage();
                msg.what=1;
                hander.sendMessage(msg);
                return;
            }
            // Without the grant, case 2 of hander asks for authorization, and confirming it goes
            // straight on to checkPwd.
            if(!ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.recharge.getValue())){
                Message msg=hander.obtainMessage();
                msg.what=2;
                hander.sendMessage(msg);
                return;
            }
            checkPwd();

        }
    }




    /**
     * Opens the recharge screen with request 12 for the active record's id. A successful recharge
     * returns result 214.
     */
    private void showPayDialog() {
        long id;
        if (member.MemberId == 0) {
            id =memberInfo.Id;

        } else {
            id =member.MemberId;
        }
        Intent intent=new Intent();
        intent.setClass(mContext, RechargeActivity.class);
        intent.putExtra("id",id);
        ((Activity)mContext).startActivityForResult(intent,12);
    }

    private void checkPwd() {
        // Reads hasPwd from the passed member when it has an id, and otherwise from memberInfo. It
        // then sends 3 (no password) or 4 (go to payment). It sends a message because it is called
        // from the worker thread as well as from case 2 on the UI thread.
        Boolean hasPwd=false;
        if(member.MemberId!=0){
            hasPwd = member.hasPwd;
        }else if(memberInfo!=null){
            hasPwd = memberInfo.hasPwd;
        }
        if (!hasPwd) {

            Message msg=hander.obtainMessage();
            msg.what=3;
            hander.sendMessage(msg);
            return;

        }else{

            Message msg=hander.obtainMessage();
            msg.what=4;
            hander.sendMessage(msg);
        }
    }

    /**
     * When true, the next GET_MEMBER_INFO prints a receipt before the display is refreshed.
     * search() and results 214 and 216 set it. Manual lookups, message 7, and the handler itself
     * after printing clear it.
     */
    private Boolean isCharhe = false;

    @SuppressLint("HandlerLeak")

    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case 1://提示错误信息
                    MessageDialog dialog= new MessageDialog(mContext,errorMsg);
                    dialog.show();
                    break;
                case 2://充值权限不够

                    ExtFunc.grantOperation(mContext, R.string.grant_title_013, PosEnumOperatorGrant.recharge, new PosGrantCheckUtil.DialogLiatenner() {
                        @Override
                        public void sure() {
                            checkPwd();
                        }
                    });
                    break;
                case 3: //没密码，修改密码

                    // Confirming opens the password screen with request 25. Its result 218 then
                    // marks hasPwd and opens payment. Cancelling goes to payment without a
                    // password.
                    MessageDialog dialog3= new MessageDialog(mContext,mContext.getString(R.string.nopwd),"确定","取消",0);
                    dialog3.listenner=new MessageDialog.DialogLiatenner(){
                        @Override
                        public void sure() {
                            intent=new Intent(mContext,ChangeMemberPasswordActivity.class);
                            intent.putExtra("Id",member.MemberId == 0 ? memberInfo.Id : member.MemberId);
                            intent.putExtra("type",0);

                            startActivityForResult(intent,25);
                        }

                        @Override
                        public void cancel() {
                            showPayDialog();
                        }
                    };
                   dialog3.show();
                   break;
                case 4:
                    showPayDialog();
                    break;
                case 5:
                    MessageDialog dialog1= new MessageDialog(mContext,mContext.getResources().getString(R.string.norecharge));
                    dialog1.show();
                    break;
                case 6:
                    String ClientCode=SysParm.getSystem("ClientCode","");
                    MessageDialog dialog2= new MessageDialog(mContext,mContext.getResources().getString(R.string.noequipmentallow)+"设备号:"+ClientCode);//不允许充值
                    dialog2.show();
                    break;
                case 7:
                    // Delivers the track sent from the swipe listener. The lookup that follows
                    // must not print a receipt.
                    isCharhe = false;
                    etSearch.setText(msg.obj.toString());
                    getMemberInfo(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public interface memberNFCListener {
        /**
         * Called from onNewIntent with each delivered tag. The V2_PRO listener keeps only the
         * latest one.
         */
        void onReadData( Tag tag);
    }

    //重新获取当前会员信息
    public void search(String id, String paymentCode,String all,String charge) {
        // Stores the payment details, sets the print flag and repeats the lookup for the code
        // shown in tvNo, so a receipt is printed when the refreshed record arrives.
        this.id=id;
        this.paymentCode=paymentCode;
        this.all=all;
        this.charge=charge;
        isCharhe = true;
        String code = tvNo.getText().toString();
        getMemberInfo(code);
    }

    private void getMemberInfo(String code) {
        // Every lookup path ends here. It passes the shared memberInfo and the flag "N", and the
        // reply reaches memberQueryHandler.
        util.getMemberInfo(code, memberInfo, null,"N");
    }
    @SuppressLint("HandlerLeak")
    private final Handler memberQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBarUtil.dismissBar(mContext);
            switch (msg.what) {
                case MemberActivity.GET_MEMBER_INFO:
                    // The memo is attached before printing so that the receipt includes it.
                    memberInfo.Memo=memberSavingMemo;
                    // Printing comes before showMemberInfo, but both use the memberInfo that the
                    // lookup has just updated.
                    if (isCharhe) {
                        isCharhe = false;
                        //充值成功后打印
                        checkPrinterAndPrint();
                    }
                    showMemberInfo();

                    break;

                case 1001:
                case 1002:
                    MessageDialog dialog= new MessageDialog(mContext,msg.obj.toString());
                    dialog.show();
                    break;
                case MESSAGE_PRINTER_SUCCESS://打印成功

                    ProgressBarUtil.dismissBar();
                    break;
                // The failure text comes from the printer, and an obj of "null" is treated as
                // empty. Choosing yes runs the whole print check again.
                case MESSAGE_PRINTER_FAILED://打印失败
                    String failTitle = mContext.getString(R.string.posmain_Message0020);
                    String failMsg = (msg.obj != null && !msg.obj.toString().equalsIgnoreCase("null")) ? msg.obj.toString() : "";
                    failMsg = failMsg + "\r\n" + failTitle;

                    String no = mContext.getString(R.string.posmain_Message0021);
                    String yes = mContext.getString(R.string.posmain_Message0022);
                    MessageDialog  dialog2=new MessageDialog(mContext,failMsg,yes,no,0);
                    dialog2.listenner=new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            checkPrinterAndPrint();
                        }

                        @Override
                        public void cancel() {
                            ProgressBarUtil.dismissBar();
                        }
                    };
                    dialog2.show();


                    break;

            }
        }
    };
    /**
     * These must not equal GET_MEMBER_INFO, 1001 or 1002, because memberQueryHandler switches on
     * all of them.
     */
    private final int MESSAGE_PRINTER_SUCCESS = 101;
    private final int MESSAGE_PRINTER_FAILED = 102;

    private int printType = 0;//打印类型 0：不打印 1：充值 2：更改积分
    /**
     * 检查打印机是否正常，并且打印
     */
    public void checkPrinterAndPrint() {


        try {
            // Each posType with its own printer prints and returns. posType "02" falls through
            // when it throws, R330 falls through when its AIDL printing setting is off, and any
            // other type goes to the UsePrinter setting below.
            String type=SysParm.getSystem("posType","0");
            if(type.equals("900")) {

                final NewLandPrinter  Nprinter= new NewLandPrinter(mContext);
                Nprinter.myInitPrint();
                // An out-of-paper status opens a retry dialog and nothing is printed. Otherwise
                // printing runs on its own thread, with no success or failure message sent back.
                if (Nprinter.getStatus().contains("缺纸")) {
                    MessageDialog msg=new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
                    msg.listenner=new MessageDialog.DialogLiatenner() {
                        @Override
                        public void sure() {
                            checkPrinterAndPrint();
                        }

                        @Override
                        public void cancel() {}
                    };
                    msg.show();
                    return;
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Nprinter.PrintRechargeBill(paymentCode,memberInfo, all,""+charge,score);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                }
            }

            if(type.equals("500")) {
                    JLPrinter printer=new JLPrinter(mContext);
                    printer.PrintRechargeBill(paymentCode,memberInfo, all, ""+charge,score);
                    return;
            }

            if(type.equals("80")) {

                 LklPrinter printer=LklPrinter.getInstance(mContext);
                 printer.PrintRechargeBill(paymentCode,memberInfo, all,""+charge,score);
                 return;
            }

            if (type.equals("300")) {
                   BoxPrinter printer=BoxPrinter.getInstance(mContext);
                   printer.PrintRechargeBill(paymentCode, memberInfo,all, ""+charge , score);
                   return;
            }

            if (type.equals("8610")) {
                 ObamaPrinter printer = new ObamaPrinter(mContext);
                 printer.PrintRechargeBill(paymentCode, memberInfo, all, ""+charge ,score);
                 return;
            }

            if (type.equals("02")) {
                try{
                    // A missing printer handle prints nothing but still returns. An exception here
                    // falls through to the generic printer.
                    if (iMachinePrinter.getRtPrinter() != null){
                        iMachinePrinter.PrintRechargeBill(paymentCode, memberInfo, all, ""+charge ,score);
                    }
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (type.equals(ApplicationExt.WISENET5)){
                WANPosPrinter wanPosPrinter = new WANPosPrinter(mContext);
                wanPosPrinter.setLatticePrinter(latticePrinter);
                wanPosPrinter.PrintRechargeBill(paymentCode, memberInfo, all, ""+charge ,score);
                return;

            }

            if (type.equals(ApplicationExt.R330)) {
                String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
                if("on".equals(isAidlPrintOpenedStr)){
                    // The AIDL handle is refreshed only while connected. Otherwise the previously
                    // stored handle, or null, decides between printing and the failure toast.
                    if (aidlprinterRzClas.isConnected()) {
                        RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();

                    }
                    if (RzAidlprinter != null) {
                        aidlprinterRzClas.PrintRechargeBill(paymentCode, memberInfo, all, "" + charge, score);
                    }else{
                        Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }

        // "0" means no printer is configured, and only a dialog is shown. Any other value prints
        // on a worker thread and reports 101 or 102 to memberQueryHandler.
        int printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "0"));
        if (printerType == 0) {
            MessageDialog dialog= new MessageDialog(mContext,"当前未设置打印机");
            dialog.show();
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Message msg = memberQueryHandler.obtainMessage();
                    StringBuilder errMessage = new StringBuilder();
                    boolean rtn = mPrinter.PrintRechargeBill(mContext, blueComm, paymentCode, memberInfo, all, "" + charge, CashAmt, score, errMessage);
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


    //更新会员信息
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Results 214, 216 and 218 are handled by result code alone, whatever request started the
        // child screen. Codes 5 and 114 also check the request code.
        super.onActivityResult(requestCode, resultCode, data);
        // After a recharge, the payment details and memo are stored, score is reset to 0, and the
        // record is looked up again. The reply then prints the recharge receipt.
        if(resultCode==214) {
            id=data.getStringExtra("id");
            paymentCode = data.getStringExtra("paymentCode");
            all = data.getStringExtra("all");
            charge = data.getStringExtra("charge");
            CashAmt = data.getDoubleExtra("CashAmt",0 );
            memberSavingMemo=data.getStringExtra("memberSavingMemo");
            isCharhe = true;
            printType = 1;//充值后打印
            score=0;
            String code;
            if (member.MemberId == 0) {
                code = memberInfo.Code;
            } else {
                code = member.MemberCode;
            }
            getMemberInfo(code);
        }
        if (resultCode == 216) {//更改积分
           // The score screen returns the new score as a string, and Integer.parseInt throws if it
           // is not a whole number.
           score=Integer.parseInt(data.getStringExtra("score"));
            isCharhe=true;
            printType=2;
            String code;
            if(member.MemberId==0){
                code=memberInfo.Code;
            }else{
                code=member.MemberCode;
            }
            getMemberInfo(code);
        }
        // The password was just set, so hasPwd is marked on the active record and payment opens
        // without another check.
        if(resultCode==218){//修改好密码后弹出充值的支付dialog
           if(member.MemberId==0){
               memberInfo.hasPwd=true;
           }else{
               member.hasPwd=true;
           }
            showPayDialog();
        }
        if(requestCode==5){//扫描二维码的返回结果
            if(resultCode==856){
                String code=data.getStringExtra("code");
                etSearch.setText(code);
                getMemberInfo(code);
            }
        }
        if(requestCode==114){//卡券列表
            if(resultCode==114){
               String code = "";
                // An empty search box is refilled from memberInfo.Code first and from the passed
                // member's code second. A non-empty box is refreshed from the active record.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    if (memberInfo != null
                            && memberInfo.Code != null) {
                        code = memberInfo.Code;
                        etSearch.setText(code);
                        getMemberInfo(code);
                    }else if (member != null
                            && member.MemberCode != null) {
                        code = member.MemberCode;
                        etSearch.setText(code);
                        getMemberInfo(code);
                    }
                }else {
                    if (member.MemberId == 0) {
                        code = memberInfo.Code;
                    } else {
                        code = member.MemberCode;
                    }
                    getMemberInfo(code);
          }

            }
        }

    }

    /**
     * Created in initPrint and used only by the generic branch of checkPrinterAndPrint.
     */
    private  Printer mPrinter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the magnetic swipe search and the Bluetooth link. Both are checked for null first,
        // so terminals that never opened them are fine.
        cancelSwipe();
        if (blueComm != null) {
            blueComm.stop();
        }
    }
    public  void cancelSwipe() {
        if(magCardDev!=null)
        {
            try {
                magCardDev.stopSearch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // Enables NFC foreground dispatch for NfcV and NfcA tags on V2_PRO, builds the isP1 read
        // delegate, binds the RF reader once for isLKL, and binds the presenter for is960.
        super.onResume();
        if (isV2_PRO){

            if(nfcAdapter != null) {
                String [][] techList = new String[][] { new String[] { NfcV.class.getName() }, { NfcA.class.getName() } };
                IntentFilter[] intentFilters = new IntentFilter[]{
                        new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
                };

                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techList);
            }


        }
        if(isP1 ){
            // The delegate is rebuilt on every resume, and control.readBlock uses it.
            delegate = new RFCardControl.RFCardDelegate() {
                @Override
                public void didReadComplete(boolean success, String data, String message) {
                    if (success) {
                        getMemberInfo(data);
                    } else if (mContext != null) {
                        ShowAlertMessage.ShowAlertDialog(mContext, message);
                    }
                }
            };
        }
        if(isLKL){
            // The reader is bound only once. If the service manager is null, a toast is shown and
            // the rest of onResume is skipped.
            if (rfcard == null){
                if (LklPrinter.serviceManager == null){
                    Toast.makeText(mContext, "读卡连接失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    rfcard =AidlRFCard.Stub.asInterface(LklPrinter.serviceManager.getRFIDReader());
                } catch (RemoteException e) {
                    Toast.makeText(mContext, "RF读卡连接失败"+e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
        if(is960){
            readPresenter.bindDeviceService(this);
        }
    }
    @Override
    protected void onPause() {
        // Closes the isP1 reader and unbinds the is960 presenter. Both are opened or bound again
        // on the next resume or read.
        super.onPause();
        if(control != null) {
            control.close();
        }
        if(is960){
            readPresenter.unbindDeviceService();
        }


    }

    private LDReadPresenter readPresenter;

    private ReadView readView = new ReadView() {
        // Receives results from the is960 reader. A read puts the result in the box and looks it
        // up, and a failure shows the reader's message.
        @Override
        public void success(String result) {
            etSearch.setText(result);
            getMemberInfo(result);
        }

        @Override
        public void fail(String result) {
            ShowAlertMessage.ShowAlertDialog(mContext, result);
        }
    };




    public  Boolean open() {
        // Opens the RF reader. A RemoteException is only logged and returns false, so lklRead
        // stops without a message.
        boolean flag = false;
        try {
            flag = rfcard.open();
            if (!flag)
                showMessage("打开非接卡设备失败");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public  Boolean isExists() {
        // Reports whether a card is present. A false result shows a message, and a RemoteException
        // returns false without one.
        boolean flag = false;
        try {
            flag = rfcard.isExist();
            if (!flag)
                showMessage("未检测到卡片");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public  Boolean auth() {
        // Authenticates block 8 with the 12-character RFRWPASS key, or with the default key when
        // the setting is empty or a different length. Any result other than 0 from auth shows a
        // message and returns false.
        int blockNo = 8;
        Boolean b = false;

        byte[] defaultPassWord = { (byte) 255, (byte) 255, (byte) 255,
                (byte) 255, (byte) 255, (byte) 255 };
        String password=new CloudUtil(mContext).GetUserData("RFRWPASS");
        byte[] userPassWord = null;
        if (!TextUtils.isEmpty(password)&&password.length()==12) {
            userPassWord = new byte[6];
            int index = 0;
            try {
            for (int i = 0; i < userPassWord.length; i++) {

                // Two hex characters become one key byte, e.g. "A0A1A2A3A4A5" gives 0xA0, 0xA1 ...
                // 0xA5. A non-hex character fails the authentication.
                userPassWord[i] = (byte) Integer.parseInt(password.substring(
                        index, index + 2), 16);
                index += 2;
            }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            userPassWord = defaultPassWord;
        }
        try {
            // The UID from resetting the card is passed to auth with the key.
            byte[] rfCardUID = rfcard.reset(0);
            int i = rfcard.auth(0,(byte) blockNo, userPassWord, rfCardUID);
            if (0 == i){
                b = true;
            }
            else{
                showMessage("认证失败(密码错误或者为空卡)");
                b = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return b;
    }

    private void showMessage(String string) {//显示读卡错误信息
        ShowAlertMessage.ShowAlertDialog(mContext, string);
    }

    /**
     * Block number handed to SunmiCardControl.readBlock on isP1 terminals.
     */
    private final int Block = 0;
    private final int section = 2;

    //读取卡内信息
    public void readBlockData() {
        // Reads block 8 into a 32-byte buffer and builds the member code from it. The lookup runs
        // only when at least one byte comes before the first zero byte.
        int blockNo = 8;
        try {
            byte[] buff = new byte[32];
            rfcard.readBlock((byte) blockNo, buff);
            StringBuffer buff1 = new StringBuffer();
            // Each byte up to the first zero is written as its value minus 48. For example, the
            // bytes 49, 50, 51, 0 give "123", while a byte of 65 would add "17".
            for (int j = 0; j < buff.length && 0 != buff[j]; j++) {

                buff1.append((buff[j] - 48) + "");
            }

            if (buff1.toString().equals("")) {
                ShowAlertMessage.ShowAlertDialog(mContext, "卡内容为空，请先发卡");

            } else {
                etSearch.setText(buff1.toString());
                getMemberInfo(buff1.toString());

            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void lklRead() {
        //拉卡拉读卡
        if (open()) {
            if (isExists()) {
                if (auth()) {
                    readBlockData();
                }

            }
        }
    }

    /**
     * Moves ivAdd with the finger while keeping it inside the screen, and treats a touch with no
     * movement as a tap on add.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;
        switch (v.getId()){
            case R.id.ivAdd:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        move = false;
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int)event.getRawX() - lastX;
                        int dy = (int)event.getRawY() - lastY;
                        // Any movement at all, even one pixel, marks the gesture as a drag, so
                        // releasing the finger will not add a member.
                        if (dx != 0 || dy != 0){
                            move = true;
                        }

                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;

                        // Each overflowing edge is pinned and the opposite edge keeps the view's
                        // size. For example, on a 1080-pixel-wide screen a 100-pixel button
                        // dragged to r = 1100 ends with r = 1080 and l = 980.
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (r > screen_width) {
                            r = screen_width;
                            l = r - v.getWidth();
                        }
                        if (b > screen_height) {
                            b = screen_height;
                            t = b - v.getHeight();
                        }

                        // 移动控件到新位置
                        v.layout(l, t, r, b);
                        // 记录下当前的位置,供下次移动使用
                        lastX = (int) event.getRawX();// 再次获取触摸事件触摸位置的原始X坐标
                        // The position is stored after every step, so the next ACTION_MOVE moves
                        // the view only by the new distance.
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:// 手指离开时如果没有发生移动,则添加会员

                        // move stays false only when the finger never moved, so a tap adds a member
                        // and a drag does not.
                        if (!move) {
                            onAddMember(ExtFunc.checkGrant(Constant.PosGrant, PosEnumOperatorGrant.MemberRegister.getValue()));
                        }
                        break;
                }
                break;
        }

        // Returning true consumes every touch on ivAdd, so the framework does not fire its click
        // listener. The tap is handled by ACTION_UP above instead.
        return true;
    }
}
