/*
 * Edits receipt-printing settings held in SysParm: paper width, copies, blank lines and several
 * yes/no print flags. initView binds the rows and gives each one a dropdown. initData then loads
 * the stored values into the labels and the index fields. A selection only changes a label and its
 * index. saveParam turns the labels and indexes back into SysParm strings, and it runs only from
 * onPause. For every yes/no list, index 0 is "是" and is stored as "1".
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

public class SetTicketActivity extends BaseActivity {
    private TextView tvZS, tvFS, tvKH, tvPO, tvPC, tvVipName, tvAssistant, tvCard, tvPrize;
    private RelativeLayout rlZS, rlFS, rlKH, rlPC, rlPO, rlVipName, rlAssistant, rlCard, rlPrize;
    private SpinnerMoreFuncMenu menu;
    private Context mContext;

    /**
     * Index of the current choice in each row's menu, set by initData and by the selection
     * listeners. saveParam reads zPos, cPos, oPos, vPos, aPos, cardPos and prizePos; copies and
     * blank lines are saved from their label text instead.
     */
    private int zPos = 0, fPos = 0, kPos = 0, oPos = 0, cPos = 0, vPos = 0, aPos = 0, cardPos = 0, prizePos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setticket);

        setTColor(this, getResources().getColor(R.color.white_color));
        // initView must run first, because initData calls setText on the views that initView looks
        // up.
        initView();
        initData();
    }

    private void initData() {

        // Only "32" is treated as 58mm (zPos 0). Any other stored value, such as "48", shows 80mm
        // with zPos 1, and saveParam then writes "40" back.
        String xp_prt_len = SysParm.getSystem("xp_prt_len", "32");
        if (xp_prt_len.equals("32")) {
            tvZS.setText("58mm");
            zPos = 0;
        } else {
            tvZS.setText("80mm");
            zPos = 1;
        }

        // The stored text is shown as-is, without checking it against the 1–3 choices of the menu.
        String PrintNoteCount = SysParm.getSystem("PrintNoteCount", "1");
        tvFS.setText(PrintNoteCount);

        String PrintFootLine = SysParm.getSystem("PrintFootLine", "1");
        tvKH.setText(PrintFootLine);

        // Two-character flag string: the first character drives tvPC/cPos and the second
        // tvPO/oPos, where "1" means "是". For example "10" gives PC 是 (cPos 0) and PO 否 (oPos 1).
        // The value needs at least two characters for the substring calls.
        String xp_param = SysParm.getSystem("xp_param", "00");
        if (xp_param.substring(0, 1).equals("1")) {
            tvPC.setText("是");
            cPos = 0;
        } else {
            tvPC.setText("否");
            cPos = 1;
        }
        if (xp_param.substring(1, 2).equals("1")) {
            tvPO.setText("是");
            oPos = 0;
        } else {
            tvPO.setText("否");
            oPos = 1;
        }

        // Same two-character layout: the first character is the VIP-name flag and the second the
        // assistant flag.
        String va_param = SysParm.getSystem("va_param", "00");
        if (va_param.substring(0, 1).equals("1")) {
            tvVipName.setText("是");
            vPos = 0;
        } else {
            tvVipName.setText("否");
            vPos = 1;
        }
        if (va_param.substring(1, 2).equals("1")) {
            tvAssistant.setText("是");
            aPos = 0;
        } else {
            tvAssistant.setText("否");
            aPos = 1;
        }

        // Only an exact "1" counts as yes; any other value shows 否 and sets cardPos 1. prize_param
        // below follows the same rule.
        String card_param = SysParm.getSystem("card_param", "0");

        if ("1".equals(card_param)) {
            tvCard.setText("是");
            cardPos = 0;
        } else {
            tvCard.setText("否");
            cardPos = 1;
        }

        String prize_param = SysParm.getSystem("prize_param", "0");

        if ("1".equals(prize_param)) {
            tvPrize.setText("是");
            prizePos = 0;
        } else {
            tvPrize.setText("否");
            prizePos = 1;
        }

    }

    private void initView() {
        mContext = this;

        tvZS = (TextView) findViewById(R.id.tvZS);
        tvFS = (TextView) findViewById(R.id.tvFS);
        tvKH = (TextView) findViewById(R.id.tvKH);
        tvPO = (TextView) findViewById(R.id.tvPO);
        tvPC = (TextView) findViewById(R.id.tvPC);
        tvVipName = (TextView) findViewById(R.id.tvVipName);
        tvAssistant = (TextView) findViewById(R.id.tvAssistant);
        tvCard = (TextView) findViewById(R.id.tvCard);
        tvPrize = (TextView) findViewById(R.id.tvPrize);
        rlZS = (RelativeLayout) findViewById(R.id.rlZS);
        rlFS = (RelativeLayout) findViewById(R.id.rlFS);
        rlKH = (RelativeLayout) findViewById(R.id.rlKH);
        rlPO = (RelativeLayout) findViewById(R.id.rlPO);
        rlPC = (RelativeLayout) findViewById(R.id.rlPC);
        rlVipName = (RelativeLayout) findViewById(R.id.rlVipName);
        rlAssistant = (RelativeLayout) findViewById(R.id.rlAssistant);
        rlCard = (RelativeLayout) findViewById(R.id.rlCard);
        rlPrize = (RelativeLayout) findViewById(R.id.rlPrize);

        // Menu order matters: the 58mm/80mm order matches zPos, and every yes/no list puts "是" at
        // index 0, which initData and saveParam rely on.
        final String[] zs = new String[]{"58mm", "80mm"};
        final String[] fs = new String[]{"1", "2", "3"};
        final String[] kh = new String[]{"1", "2", "3", "4"};
        final String[] po = new String[]{"是", "否"};
        final String[] pc = new String[]{"是", "否"};
        final String[] vipName = new String[]{"是", "否"};
        final String[] assistant = new String[]{"是", "否"};
        final String[] card = new String[]{"是", "否"};
        final String[] prize = new String[]{"是", "否"};

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //纸张宽度
        rlZS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvZS);
                int tvposx = t.getWidth();

                // Each click creates a new menu and stores it in the shared field, which the
                // listener uses to dismiss it.
                menu = new SpinnerMoreFuncMenu(mContext, zs, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        // Only the label and index change here; the value reaches SysParm when the
                        // activity pauses.
                        zPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvZS.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Same placement as the other rows: the x offset is the label width minus 145 dp
                // from ExtFunc.dip2px, with the menu directly below.
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        //打印份数
        rlFS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvFS);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, fs, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        fPos = pos;
                        menu.dismiss();
                        menu = null;
                        // saveParam stores this label text, trimmed, as PrintNoteCount.
                        tvFS.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        //打印留空行(至切刀)
        rlKH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvKH);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, kh, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        kPos = pos;
                        menu.dismiss();
                        menu = null;
                        // This label text becomes PrintFootLine in saveParam.
                        tvKH.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        // This row controls the second character of xp_param.
        rlPO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvPO);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, po, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        oPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvPO.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        // This row controls the first character of xp_param.
        rlPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvPC);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, pc, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        cPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvPC.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        //打印会员名称
        rlVipName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvVipName);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, vipName, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        vPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvVipName.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        //打印助理
        rlAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvAssistant);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, assistant, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        aPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvAssistant.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        //打印卡
        rlCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = (TextView) findViewById(R.id.tvCard);
                int tvposx = t.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, card, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        cardPos = pos;
                        menu.dismiss();
                        menu = null;
                        tvCard.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                menu.showAsDropDown(t, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
            }
        });
        rlPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one may open the menu above the label when there is
                // too little room below.
                int tvposx = tvPrize.getWidth();

                menu = new SpinnerMoreFuncMenu(mContext, prize, new SpinnerMoreFuncMenu.OnSelectItemListener() {
                    @Override
                    public void onSelectItem(String funcName, int pos) {
                        prizePos = pos;
                        menu.dismiss();
                        menu = null;
                        tvPrize.setText(funcName);
                    }
                });
                menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //更改popupwindow的定位显示在textview的上方，主要根据需求自己更改
                //计算LAYOUT大小
                menu.getContentView().measure(0, 0);
                //根据measure参数计算LAYOUT高度
                int menuHeight = menu.getContentView().getMeasuredHeight();
                //获取Y
                float rlPrizeY = rlPrize.getY();
                // getY is relative to each view's parent, so the row's y plus the label's y inside
                // the row estimates the label's vertical position.
                float tvPrizeY = tvPrize.getY();
                int tvPrizeHeight = tvPrize.getHeight();
//获取屏幕高度
                WindowManager wm = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                // Uses the default display's full pixel height as the limit.
                int screenHeight = outMetrics.heightPixels;
//判断显示
                if (rlPrizeY + tvPrizeY + tvPrizeHeight + menuHeight * 2 > screenHeight) {
                    menu.showAsDropDown(tvPrize, 0, -menuHeight * 2);
                } else {
                    //默认PopupWindow显示到 tvPrize 的下边
                    menu.showAsDropDown(tvPrize, tvposx - ExtFunc.dip2px(mContext, 145.0F), 0);
                }

            }
        });
    }

    //保存设置
    private void saveParam() {
        // zPos 0 (58mm) writes "32"; zPos 1 writes "40".
        if (zPos == 0) {
            SysParm.setSystem("xp_prt_len", "32");
        } else {
            SysParm.setSystem("xp_prt_len", "40");
        }

        StringBuilder xp_param = new StringBuilder();
        // Rebuilt in the order initData reads it, PC first and PO second; for example cPos 0 and
        // oPos 1 give "10".
        xp_param.append(cPos == 0 ? "1" : "0").append(oPos == 0 ? "1" : "0");
        SysParm.setSystem("xp_param", xp_param.toString());

        StringBuilder va_param = new StringBuilder();
        // Same pattern for va_param: vPos 0 and aPos 0 give "11".
        va_param.append(vPos == 0 ? "1" : "0").append(aPos == 0 ? "1" : "0");
        SysParm.setSystem("va_param", va_param.toString());

        String PrintNoteCount = tvFS.getText().toString().trim();
        SysParm.setSystem("PrintNoteCount", PrintNoteCount);

        String PrintFootLine = tvKH.getText().toString().trim();
        SysParm.setSystem("PrintFootLine", PrintFootLine);

        String card_param;
        // cardPos 0 (是) stores "1"; anything else stores "0", matching the exact-"1" test in
        // initData.
        if (cardPos == 0) {
            card_param = "1";
        } else {
            card_param = "0";
        }
        SysParm.setSystem("card_param", card_param);

        String prize_param;
        if (prizePos == 0) {
            prize_param = "1";
        } else {
            prize_param = "0";
        }
        SysParm.setSystem("prize_param", prize_param);
    }

    @Override
    protected void onPause() {
        // Settings are written only here, before super.onPause, so nothing chosen on this screen
        // is persisted while it stays in the foreground.
        saveParam();

        super.onPause();
    }
}
