/*
 * Shows one role's name, store type and permission switches, and saves or deletes the role on the
 * server. getData loads the role on a worker thread into fields. Message 1000 on myMessageHandler
 * then fills the views and unpacks the RoleGrant integer into right, the array handed to
 * RightsAdapter. The store dropdown changes roleType, and the more-functions menu starts
 * saveUserInfo or delete. Those methods pack right back into an integer and post success codes
 * that finish the screen with result 1. Every network call runs off the UI thread and reports back
 * only through the handler.
 */
package com.taltetro.cloud.pos.possecond;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.PosMainMoreFuncMenu;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.RightsAdapter;
import com.taltetro.tdhelper.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageRoleInfoActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ListView lv;
    private RightsAdapter adapter;
    private TextView tvStore;
    /**
     * Nine permission slots, where index i holds bit i of RoleGrant, least significant first. Each
     * entry is a character code, 48 for '0' or 49 for '1', not a plain 0 or 1.
     */
    private int[] right = new int[9];
    private String[] rightName;
    private String[] listName;
    private TextView tvRoleName;
    private SpinnerMoreFuncMenu menu;
    PosMainMoreFuncMenu pWndMoreFunc;
    private CloudUtil mUtil;
    private String name;
    private int myrights;
    char[] rightBits;
    private String roleType = "";//角色性质
    private String roleId;
    private String id;
    private String branch;
    private StringBuffer buffer;
    /**
     * Message codes for save and delete success, kept apart from the 1000 to 1002 codes used by
     * loading and errors.
     */
    private final int SAVE_INFO_SUCCESS = 7876;
    private final int GET_DELETE_SUCCESS = 7878;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manageroleinfo);
        setcolor(this, R.color.blue_color);
        initView();
        getData();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        mContext = this;
        mUtil = new CloudUtil(mContext);
        // Role id passed by the list screen as a string. It is the key sent when loading, saving
        // and deleting.
        roleId = getIntent().getStringExtra("RoleId");
        tvStore = (TextView) findViewById(R.id.tvStore);
        tvRoleName = (TextView) findViewById(R.id.tvRoleName);
        findViewById(R.id.llMenu).setOnClickListener(this);
        findViewById(R.id.rlStore).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        listName =new String[]{"总部","分店"};
        lv = (ListView) findViewById(R.id.lv);
        rightName = getResources().getStringArray(R.array.rolerights);
        // The adapter is given the right array itself. The handler fills that array in place and
        // then calls notifyDataSetChanged.
        adapter = new RightsAdapter(rightName, mContext, right);
        lv.setAdapter(adapter);
        // Called after setAdapter because the height is measured from the adapter's rows.
        setListViewHeightBasedOnChildren(lv);
    }

    private void getData() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pinfo = putProtocol();
                    pinfo.put("RoleId", roleId);
                    JSONObject objReturn = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/GetRoleInfo", pinfo, myMessageHandler);
                    if (objReturn != null) {
                        // These fields are written on the worker thread and read by the handler
                        // once message 1000 arrives. When a key is missing, optInt yields 0 and
                        // optString yields "".
                        myrights = objReturn.optInt("RoleGrant");
                        name = objReturn.optString("Name");
                        branch = objReturn.optString("Branch");
                        id = objReturn.optString("Id");
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1000));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }

            }
        }).start();
    }

    private JSONObject putProtocol() throws JSONException {
        JSONObject pinfo = new JSONObject();
        pinfo.put("AppName", mUtil.AppName());
        pinfo.put("PKV", mUtil.PKV());
        pinfo.put("TenantCode", mUtil.RequestTenantCode());
        pinfo.put("SessionKey", mUtil.RequestSessionKey());
        return pinfo;

    }

    private Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    ProgressBarUtil.dismissBar(mContext);
                    tvRoleName.setText(name);

                    // Seeding roleType with the loaded branch means a save made without using the
                    // dropdown sends the server's value back unchanged.
                    roleType = branch;
                    if(branch.equalsIgnoreCase("Z")){
                        tvStore.setText("总部");
                    }else {
                        tvStore.setText("分店");
                    }
                    // 转换二进制
                    String out = Integer.toBinaryString(myrights);
                    rightBits = out.toCharArray();
                    int princCount = rightBits.length;
                    // Example: RoleGrant 5 gives "101" and princCount 3. Then right[0] =
                    // rightBits[2] = '1', right[1] = '0' and right[2] = '1'. Slots 3 to 8 lie past
                    // the string's end and get '0'. Bits above the ninth are never read.
                    for (int i = 0; i < right.length; i++) {
                        if (i >= rightBits.length) {
                            // '0' is stored as character code 48, the same encoding as the bit
                            // characters copied below.
                            right[i] = '0';
                            continue;
                        }
                        right[i] = rightBits[princCount - 1 - i];

                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1001:
                case 1002:
                    ProgressBarUtil.dismissBar(mContext);
                    ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
                    break;
                case SAVE_INFO_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    // Result code 1 is reported to the calling screen before it closes.
                    setResult(1);
                    finish();
                    break;
                case GET_DELETE_SUCCESS:
                    ProgressBarUtil.dismissBar(mContext);
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llMenu:
                showMoreFunc(v);
                break;
            case R.id.rlStore:
                showStoreFun();
                break;
            default:
                break;
        }
    }
    /**
     * Opens a dropdown of the two store labels under tvStore. It is shifted right by the label's
     * width minus 85 dp.
     */
    private void showStoreFun() {
        TextView t = (TextView) findViewById(R.id.tvStore);
        int width = t.getWidth();
        menu = new SpinnerMoreFuncMenu(mContext, listName, new SpinnerMoreFuncMenu.OnSelectItemListener() {
            @Override
            public void onSelectItem(String funcName, int pos) {
                // The field is cleared after dismissal so the next tap builds a new dropdown.
                menu.dismiss();
                menu = null;
                tvStore.setText(listName[pos]);
                // Position 0, the headquarters label, maps to "Z", which is the value the loader
                // treats as headquarters. Any other position maps to "S".
                if (pos==0) {
                    roleType="Z";
                }else {
                    roleType="S";
                }
            }

        });
        menu.setBackgroundDrawable(new ColorDrawable(0));
        menu.showAsDropDown(t, width - ExtFunc.dip2px(mContext, 85), 0);


    }
    private void showMoreFunc(View anchor) {
        pWndMoreFunc = new PosMainMoreFuncMenu(ManageRoleInfoActivity.this, new PosMainMoreFuncMenu.OnSelectItemListener() {
            @Override
            public void onSelectItem(int funcName) {
                // The null check ignores a selection that arrives after the menu has already been
                // dismissed and cleared.
                if (pWndMoreFunc != null) {
                    pWndMoreFunc.dismiss();
                    pWndMoreFunc = null;
                    onClickedMoreFunc(funcName);
                }
            }
        }, 4);
        pWndMoreFunc.setBackgroundDrawable(new ColorDrawable(0));
        pWndMoreFunc.showAsDropDown(anchor, 0, ExtFunc.dip2px(mContext, 0));
    }

    /**
     * Only item 0 (save) and item 2 (delete) do anything; every other index is ignored.
     */
    private void onClickedMoreFunc(int num) {
        switch (num) {
            case 0:
            saveUserInfo();
                break;
            case 2:
            delete();
                break;
            default:
                break;
        }
    }

    private void saveUserInfo() {
        buffer = new StringBuffer();
        // Reads right from slot 8 down to slot 0, so the string is most significant bit first, the
        // reverse of the unpacking in the handler. For example, slots 0 and 2 set give
        // "000000101", which parses to 5.
        for (int i=0;i<right.length;i++){
            if(right[right.length-1-i]==48){
                buffer.append("0");
            }else if(right[right.length-1-i]==49){
                buffer.append("1");
            }
        }
        // If any slot holds something other than 48 or 49, the string comes out short and the save
        // is dropped silently, before the progress bar appears.
        if (buffer.length() != right.length) {
            return;
        }
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pinfo = putProtocol();
                    // Id is the role id from the intent, so this request edits the loaded role.
                    pinfo.put("Id", roleId);
                    // The name is read from the label, which this screen sets only from the loaded
                    // data.
                    pinfo.put("Name", tvRoleName.getText().toString());
                    pinfo.put("Branch", roleType);
                    // Nine binary digits always fit in an int, so parseInt with radix 2 gives a
                    // value from 0 to 511.
                    pinfo.put("RoleGrant", Integer.parseInt(buffer.toString(),2));
                    JSONObject objReturn = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/AddOrEditRole", pinfo, myMessageHandler);
                    if (objReturn != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(SAVE_INFO_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }

            }
        }).start();
    }
    private void delete() {
        ProgressBarUtil.showBar(mContext, "请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pinfo = putProtocol();
                    pinfo.put("RoleId", roleId);
                    // Sends only the common fields plus RoleId. Success is reported as
                    // GET_DELETE_SUCCESS, which closes the screen.
                    JSONObject objReturn = HttpHelper.RequestWithReturn(mContext, "client/clientsystem/DeleteRole", pinfo, myMessageHandler);
                    if (objReturn != null) {
                        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(GET_DELETE_SUCCESS));
                    }
                } catch (JSONException e) {
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, e.getMessage()));
                }

            }
        }).start();
    }
    /**
     * Sets the list's height to the total of all its rows, so every row is laid out without the
     * list scrolling. Each row is built with getView and measured with unspecified size
     * constraints, and one divider height is added between each pair of rows. For example, three
     * 40-pixel rows with a 2-pixel divider give 124.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A missing list or adapter leaves the layout untouched.
        if (listView == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
