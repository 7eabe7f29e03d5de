/*
 * Runs the screen for starting a new request order: it picks the requesting branch, the sending
 * (headquarters) branch and a validity date, then hands them to ReqOrderDetailActivity. onCreate
 * seeds the requesting branch from SysParm and queries the branch list on a background thread
 * through BranchHttp. Replies come back through branchhandler into handlerMsArg, which uses
 * msg.arg1 to tell the branch-list reply apart from a pick made in BranchListDialog. The date is
 * chosen in a bottom popup of three LoopView wheels, and their listeners write into the shared
 * year, mooth and day fields. tv_next checks that a branch and a date are set before opening the
 * next screen.
 */
package com.taltetro.cloud.pos.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.HandlerMsArg;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.TimeUtil;
import com.taltetro.cloud.pos.util.myHandler;
import com.taltetro.helper.view.loopview.LoopView;
import com.taltetro.helper.view.loopview.OnItemSelectedListener;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.db.ChainSheetBranchDto;
import com.taltetro.tdhelper.net.BranchHttp;
import com.dorsaza.upos.sdk.utils.json.JSONUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddReqOrderAty extends Activity implements HandlerMsArg {

    @BindView(R.id.iv_wback)
    ImageView ivWback;
    @BindView(R.id.tv_ReqBranch)
    TextView tvReqBranch;
    @BindView(R.id.iv_ReqBranch_arrow)
    ImageView ivReqBranchArrow;
    @BindView(R.id.ly_Reqview)
    LinearLayout lyReqview;
    @BindView(R.id.tv_Sendbranch)
    TextView tvSendbranch;
    @BindView(R.id.iv_Sendbranch_arrow)
    ImageView ivSendbranchArrow;
    @BindView(R.id.ly_Sendview)
    LinearLayout lySendview;
    @BindView(R.id.tv_validatime)
    TextView tvValidatime;
    @BindView(R.id.iv_validatime_arrow)
    ImageView ivValidatimeArrow;
    @BindView(R.id.ly_validatimeview)
    LinearLayout lyValidatimeview;
    @BindView(R.id.tv_next)
    TextView tvNext;
    Context mContext;
    /**
     * Holds every branch parsed from the query reply, in reply order; the same list object is
     * handed to BranchListDialog for picking.
     */
    List<ChainSheetBranchDto> listbranch = new ArrayList<>();
    BranchHttp branchHttp;
    /**
     * Tag sent to QueryBranchs and read back from msg.arg1 in handlerMsArg to mark the branch-list
     * reply.
     */
    public final static int BranchLst = 2131234;
    /**
     * Tag given to BranchListDialog; handlerMsArg reads it from msg.arg1 to recognise a branch
     * picked in the dialog.
     */
    public final static int choicedBranch = 2131235;
    public myHandler branchhandler;
    /**
     * Requesting branch passed to the next screen; tv_next rejects it when it is null (dialog
     * cancelled) or its id is -1 (not chosen yet).
     */
    public ChainSheetBranchDto reqOBranchDto;
    public long branchId = -1;//申请单默认选中的门店
    /**
     * Stays -1 when no branch in the reply has IsZb set, and is passed on unchanged in that case.
     */
    public long SendBranchId = -1;//总部仓库

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound before any of them are touched, and branchhandler must exist before
        // BranchHttp is given it; refreshbranch runs last so the reply finds reqOBranchDto already
        // set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_addreq_order);
        ButterKnife.bind(this);
        tvSendbranch.setTextColor(getResources().getColor(R.color.color_black9));
        mContext = this;
        tvReqBranch.setText(SysParm.getSystem("BranchName", ""));
        // The branch id is stored as a string in SysParm and parsed to a long here.
        branchId = Long.parseLong(SysParm.getSystem("BranchId", ""));
        reqOBranchDto = new ChainSheetBranchDto();//默认本门店为要货门店
        reqOBranchDto.setBranchId(branchId);
        // The name is copied from the view text, so the default requesting branch carries exactly
        // the name shown on screen.
        reqOBranchDto.setBranchName("" + tvReqBranch.getText());//默认要货门店是本店
        branchhandler = new myHandler(this, this);
        branchHttp = new BranchHttp(this, branchhandler);
        refreshbranch();
    }

    // 门店查询
    private void refreshbranch() {
        // Runs the network query off the UI thread; the result reaches handlerMsArg through the
        // branchhandler given to BranchHttp.
        new Thread() {
            public void run() {
                branchHttp.QueryBranchs(BranchLst, "client/clientchainsheet/QueryBranchList");
            }
        }.start();
    }


    @Override
    public void handlerMsArg(Message msg) {
        // Dismissed for every message, including choicedBranch picks, not only for the query
        // reply.
        ProgressBarUtil.dismissBar();
        switch (msg.arg1) {
            case BranchLst:
                try {
                    // The reply must be JSON with Code, Message and Branches; Code 0 is success,
                    // and any parse failure drops to the catch and shows its message.
                    JSONObject jsobj = new JSONObject(msg.obj.toString());
                    int code = jsobj.getInt("Code");
                    String message = jsobj.getString("Message");
                    if (code == 0) {
                        JSONArray Branches = jsobj.getJSONArray("Branches");
                        for (int i = 0; i < Branches.length(); i++) {
                            ChainSheetBranchDto branchs = (ChainSheetBranchDto) JSONUtils.fromJSON(Branches.getJSONObject(i), ChainSheetBranchDto.class);
                            listbranch.add(branchs);
                            // When several branches have IsZb set, each overwrites the previous
                            // one, so the last in the reply becomes the sending branch.
                            if (branchs.IsZb) {
                                tvSendbranch.setText(branchs.getBranchName());
                                SendBranchId = branchs.getBranchId();
                            }//总部是默认发货门店
//                            第一次判断后要判断是否有本点的机构存在，要货时自己点自己不能要货
                            if (branchs.IsZb && branchs.getBranchName().equals(SysParm.getSystem("BranchName", ""))) {
                                tvSendbranch.setText(branchs.getBranchName());
                                SendBranchId = branchs.getBranchId();
                                //本店即总部时，要货门店需手动选择
                                tvReqBranch.setText("");
                                branchId = -1;
                                reqOBranchDto.setBranchId(branchId);
                                reqOBranchDto.setBranchName("");
                                // A tap on tvReqBranch opens BranchListDialog; picks arrive as
                                // choicedBranch messages that replace reqOBranchDto before sure()
                                // is pressed.
                                tvReqBranch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final BranchListDialog bdialog = new BranchListDialog(mContext, R.style.dialog, listbranch, branchhandler, choicedBranch);
                                        bdialog.listenner = new BranchListDialog.DialogLiatenner() {
                                            @Override
                                            public void sure() {
                                                if (reqOBranchDto != null && reqOBranchDto.getBranchId() != -1) {
                                                    // Compares names, not ids: a pick whose name equals
                                                    // the sending branch text is refused and the dialog
                                                    // stays open.
                                                    if (tvSendbranch.getText().toString().equals(reqOBranchDto.getBranchName())) {
                                                        Toast.makeText(mContext, "要货门店与发货门店不能相同！", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        tvReqBranch.setText(reqOBranchDto.getBranchName());
                                                        bdialog.dismiss();
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, "请选择一个门店后点确定！", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void cancel() {
                                                // A null reqOBranchDto makes tv_next show the
                                                // empty-branch toast until a new pick arrives.
                                                reqOBranchDto = null;
                                                tvReqBranch.setText("");
                                            }
                                        };
                                        bdialog.show();
                                    }
                                });
                            } else if (branchs.getBranchName().equals(SysParm.getSystem("BranchName", "")) && !branchs.IsZb) {
                                reqOBranchDto.setBranchId(branchs.getBranchId());
                                reqOBranchDto.setBranchName(branchs.getBranchName());
                                reqOBranchDto.setDeliveryType(branchs.getDeliveryType());
                                tvReqBranch.setEnabled(false);
                                tvReqBranch.setTextColor(getResources().getColor(R.color.color_black9));
                            }
                        }

                    } else {
                        Toast.makeText(mContext, "门店查询失败," + message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "门店查询失败," + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;

            case choicedBranch://注：单选选中的机构

                // msg.obj is the ChainSheetBranchDto object posted by BranchListDialog.
                reqOBranchDto = (ChainSheetBranchDto) msg.obj;

                break;

            default:
                break;
        }
    }

    /**
     * Taps on ly_Reqview and ly_Sendview reach the default case and do nothing here.
     */
    @OnClick({R.id.iv_wback, R.id.ly_Reqview, R.id.ly_validatimeview, R.id.tv_next,R.id.ly_Sendview})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_wback:
                this.onBackPressed();
                break;
            case R.id.tv_next:
                if (reqOBranchDto == null || reqOBranchDto.getBranchId() == -1) {
                    Toast.makeText(mContext, "要货门店为空，请先点击选中的门店信息确认！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Empty text means no date has been confirmed yet.
                if ((tvValidatime.getText() == null)|("" .equals(""+tvValidatime.getText()))){
                    Toast.makeText(mContext, "请选择有效日期！", Toast.LENGTH_LONG).show();
                    return;
                }
                String validtime =""+ tvValidatime.getText();
                Intent it = new Intent(mContext, ReqOrderDetailActivity.class);
                it.putExtra("addorder", 1);//  1：新增要货单
                it.putExtra("status",0);
                it.putExtra("TransNo","yh");//默认拖单号
                it.putExtra("reqOBranchDto",reqOBranchDto);
                // Still -1 when the reply held no branch with IsZb set.
                it.putExtra("SendBranchId",SendBranchId);
                it.putExtra("validtime",validtime);
                startActivity(it);
                // Finishing removes this screen, so Back from the detail screen does not come back
                // here.
                this.finish();
                break;
            case R.id.ly_validatimeview:
                // initView must run first, because it assigns the LoopView fields that initData
                // and initEvent use.
                initView(tvValidatime);
                initData();
                initEvent();
                break;
            default:
                break;
        }
    }

    //初始化popwindow
    LoopView loopView_year, loopView_mooth, loopView_day;
    TextView tv_cancel, tv_confirm;

    /**
     * Builds a new PopupWindow on each call and shows it at the bottom of the R.id.main view;
     * confirm writes the date into tv.
     */
    private void initView(final TextView tv) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.poptime, null);
        final PopupWindow popWnd = new PopupWindow(mContext);
        popWnd.setContentView(contentView);
        popWnd.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(null);


        loopView_year = (LoopView) contentView.findViewById(R.id.loopView_year);
        loopView_mooth = (LoopView) contentView.findViewById(R.id.loopView_mooth);
        loopView_day = (LoopView) contentView.findViewById(R.id.loopView_day);

        tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        //确定
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Calendar months start at 0, hence mooth - 1, and day 1 keeps set from rolling
                // into the next month; for mooth 2 in a non-leap year the maximum is 28, so day 30
                // is refused.
                cal.set(year, mooth - 1, 1);
                if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    Toast.makeText(mContext, "请选择有效日期！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Pads month and day to two digits, so mooth 3 and day 5 become "-03-05".
                tv.setText(year + "-" + (mooth < 10 ? "0" + mooth : mooth) + "-" + (day < 10 ? "0" + day : day));
                popWnd.dismiss();
            }
        });
        popWnd.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

    }

    //初始化数据
    ArrayList<String> list_year = new ArrayList<>(), list_mooth = new ArrayList<>(), list_day = new ArrayList<>();
    int year, mooth, day;

    /**
     * Resets year, mooth and day to today, so confirming without scrolling gives today's date.
     */
    private void initData() {
        year = getYear();
        mooth = getMooth();
        day = getDay();
        list_year.clear();
        list_mooth.clear();
        list_day.clear();
        // Offers years 2000 to 2030; when the current year is outside that range, no wheel
        // position is set.
        for (int i = 2000; i < 2031; i++) {
            list_year.add("" + i);
        }
        loopView_year.setItems(list_year);
        for (int i = 0; i < list_year.size(); i++) {
            if (Integer.parseInt(list_year.get(i)) == getYear()) {
                loopView_year.setCurrentPosition(i);
            }
        }

        for (int i = 1; i < 13; i++) {
            list_mooth.add("" + i);
        }
        loopView_mooth.setItems(list_mooth);
        // The list starts at 1, so month m sits at index m - 1.
        loopView_mooth.setCurrentPosition(getMooth() - 1);

        // Always offers 1 to 31 whatever the month; the confirm check refuses days past the
        // month's end.
        for (int i = 1; i < 32; i++) {
            list_day.add("" + i);
        }
        loopView_day.setItems(list_day);
        loopView_day.setCurrentPosition(getDay() - 1);
    }

    //当前的年份
    public int getYear() {

        // Reads the current year through TimeUtil; initData uses it both as the default value and
        // to place the wheel.
        return TimeUtil.getTimeInt("yyyy");
    }

    //当前的月份
    public int getMooth() {

        return TimeUtil.getTimeInt("M");
    }

    //当前的日期
    public int getDay() {

        return TimeUtil.getTimeInt("d");
    }

    /**
     * Each listener maps a wheel index back into the list that fed that wheel, so the lists must
     * still match the wheel items when the user scrolls.
     */
    private void initEvent() {
        loopView_year.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                year = Integer.parseInt(list_year.get(index));
            }
        });
        loopView_mooth.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mooth = Integer.parseInt(list_mooth.get(index));
            }
        });

        loopView_day.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                day = Integer.parseInt(list_day.get(index));
            }
        });
    }

}
