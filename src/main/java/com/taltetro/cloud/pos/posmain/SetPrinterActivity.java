/*
 * Manages saved printers. It lists MyPrinter records, deletes one on long-press, adds them through
 * AddPrinterActivity and finds network printers. Turning the search switch on runs ping, which
 * probes addresses .0 to .255 on the local IPv4 prefix and collects replies in listIp. Handler
 * message 4 then starts isHostConnectable, which tries TCP port 9100 on each address and saves new
 * ones as type 0. Message 5 dismisses the progress bar. On the R330 model a switch also stores the
 * AIDL print choice in preferences.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.ShowToast;
import com.taltetro.tdhelper.MyPrinter;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.MyPrinterAdapter;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class SetPrinterActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView lvPrinter;
	private SwitchButton	swSearch;
	private Context mContext;
	private List<MyPrinter> listPrinter;
	private MyPrinterAdapter adapter;
	private TextView tvP;
	/**
	 * Filled by the ping thread and read by the isHostConnectable thread. Nothing in this class
	 * clears it, so a second scan adds to the addresses from the first.
	 */
	private List<String> listIp=new ArrayList<String>();
	private SwitchButton swAidlRzCon;
	private RelativeLayout R330rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setprinter);
		setTColor(this, getResources().getColor(R.color.white_color));
		initView();
		initData();
		
	}
	
	private void initView()
	{

		//R330特有  是否开启AIDL打印
		if(ApplicationExt.R330.equals(Build.MODEL)){

			R330rl=(RelativeLayout)findViewById(R.id.R330rl);
		    R330rl.setVisibility(View.VISIBLE);
			swAidlRzCon = (SwitchButton) findViewById(R.id.swAidlRzCon);
			// The stored value is the string "on" or "off", and it counts as "on" when nothing has
			// been saved yet.
			String isAidlPrintOpenedStr=pref.getShare().getString(SharedPreUtil.isAidlPrintOpened,"on");
			if("on".equals(isAidlPrintOpenedStr)){
				swAidlRzCon.setChecked(true);
			}else{
				swAidlRzCon.setChecked(false);
			}
			swAidlRzCon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(arg1){
						pref.putString(SharedPreUtil.isAidlPrintOpened,"on");
						pref.commit();
					}else{
						pref.putString(SharedPreUtil.isAidlPrintOpened,"off");
						pref.commit();
					}
				}
			});
		}

		mContext=this;
		tvP=(TextView)findViewById(R.id.tvP);
		lvPrinter=(ListView)findViewById(R.id.lvPrinter);
		swSearch=(SwitchButton)findViewById(R.id.swSearch);
		
		findViewById(R.id.rlAddPrinter).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		// Only switching on starts a scan; switching off does nothing and does not stop one
		// already running.
		swSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1)
				{
					ping();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// tvP is hidden when no printer is saved; nothing here shows it again after printers are
		// added.
		listPrinter=MyPrinter.listAll(MyPrinter.class);
		if(listPrinter.size()==0)
		{
			tvP.setVisibility(View.GONE);
		}
		adapter=new MyPrinterAdapter(listPrinter,mContext);
		lvPrinter.setAdapter(adapter);
        lvPrinter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, final int arg2, long arg3) {
				MessageDialog dialog = new MessageDialog(mContext, "确定删除这个打印机吗?", "确定", "取消", 0);
				dialog.show();
				dialog.listenner = new MessageDialog.DialogLiatenner() {

					@Override
					public void sure() {

						// The tapped row's address finds the stored record, and the first match is
						// deleted. Type 1 then opens Bluetooth settings and clears
						// BluePrinterAddress; any other type clears PrinterIp.
						MyPrinter print=MyPrinter.find(MyPrinter.class,"address= ?",listPrinter.get(arg2).address).get(0);
						print.delete();
						if(print.type==1)
						{
							ShowToast.Showtoast(mContext, "请手动解绑");
							Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
							startActivity(intent);
							SysParm.setSystem("BluePrinterAddress", "");
						}
						else
						{
							SysParm.setSystem("PrinterIp", "");
						}
						changePrint();
					}
					
					@Override
					public void cancel() {
						
					}
				};
				return false;
			}
		});
	}
		/**
		 * Refills the same list object given to the adapter rather than replacing it, then
		 * notifies, so the adapter sees the reloaded records.
		 */
		public void changePrint(){
			listPrinter.clear();
			listPrinter.addAll(MyPrinter.listAll(MyPrinter.class));
			adapter.notifyDataSetChanged();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlAddPrinter:
			Intent itent=new Intent();
			itent.setClass(mContext,AddPrinterActivity.class);
			// onActivityResult checks only the result code (2), not this request code.
			startActivityForResult(itent, 2);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code 2 reloads every saved printer from storage into the shared list.
		if(resultCode==2)
		{
			listPrinter.clear();
			listPrinter.addAll(MyPrinter.listAll(MyPrinter.class));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取本地IP
	 * @return 本地IPv4地址，获取失败时为空字符串
	 */
	public String getLocalHostIp() {

		String ipaddress = "";

		try {

			Enumeration<NetworkInterface> en = NetworkInterface

					.getNetworkInterfaces();

			// 遍历所用的网络接口

			while (en.hasMoreElements()) {

				// 得到每一个网络接口绑定的所有ip

				NetworkInterface nif = en.nextElement();

				Enumeration<InetAddress> inet = nif.getInetAddresses();

				// 遍历每一个接口绑定的所有ip

				while (inet.hasMoreElements()) {

					InetAddress ip = inet.nextElement();
					
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {

						ipaddress = ip.getHostAddress();

						break;

					}

				}

			}

		} catch (SocketException e) {

			Log.e("SetPrinterActivity", "获取本地ip地址失败");

			e.printStackTrace();

		}

		return ipaddress;

	}


	public void ping(){
        // The local address is read on the calling thread before the worker starts; an empty
        // result skips probing but still ends the scan.
        final String hostIp = getLocalHostIp();
        ProgressBarUtil.showBar(mContext,"请稍等,可能需要20秒的时间");
        new Thread(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(hostIp))
				{
					 String ip="";
			        String[] ipStr = hostIp.split("\\.");
			        for(int i=0;i<ipStr.length-1;i++){
			            ip+=ipStr[i]+".";
			        }  
			           
			        for(int i=0;i<=255;i++){
			            try {
			            	//这种方式就是效率比较低
			                if(InetAddress.getByName(ip+i).isReachable(50)){
			                    System.out.println(ip+i);
			                    listIp.add(ip+i);
			                }
			            } catch (UnknownHostException e) {
			            	e.printStackTrace();
			            } catch (ConnectException e) {
			            	System.out.println("==============");
			                System.out.println(ip+i);
			                System.out.println("==============");
			                e.printStackTrace();
			            } catch (IOException e) {
			            	e.printStackTrace();
			            }
	
			        }
				}
				// Sent whether or not any host was probed, so an empty hostIp ends in the "no
				// printer found" alert.
				hander.sendMessage(hander.obtainMessage(4));
			}
		}).start();
	}
	
	
	/**
	 * Bound to the main looper, since the activity builds its fields on the main thread. Code 2
	 * appends an address, 4 ends the ping scan, and 5 ends the port check.
	 */
	private Handler hander=new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				//正在搜索
				listIp.add(msg.obj.toString());
				break;
			case 4:
				//扫描完毕
				if(listIp.size()==0){
					 ProgressBarUtil.dismissBar();
					 ShowAlertMessage.ShowAlertDialog(mContext, "未找到打印机");
				}else{
					isHostConnectable();
				}
				break;
			case 5:
				ProgressBarUtil.dismissBar();
				// The alert depends on whether any printer is saved at all, not on whether this
				// scan found one.
				if(listPrinter.size()==0)
				{
					ShowAlertMessage.ShowAlertDialog(mContext, "未找到打印机");
				}
				else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	public void isHostConnectable() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Addresses are tried one after another, each with a 15 s connect timeout on port
				// 9100, so the worst case is listIp.size() times 15 s. A failed connect is
				// skipped.
				for (int i = 0; i < listIp.size(); i++) {
					// 每个地址使用新的Socket，已连接或已关闭的Socket不能再次连接
					Socket socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(listIp.get(i),9100), 15000);
						final String address = listIp.get(i);
						// The duplicate check and save are posted to the main thread, so
						// listPrinter and the adapter are only touched there; address is a final
						// copy for the Runnable.
						hander.post(new Runnable() {
							@Override
							public void run() {
								boolean num = false;
								for(MyPrinter printer : listPrinter){
									// A stored printer with the same address anywhere in the list
									// stops the save, so rescans do not duplicate entries.
									if(printer.address.equals(address)){
										num = true;
									}
								}
								if(!num){
									// A new entry is saved with type 0 and appended, and the list
									// is refreshed.
									MyPrinter print = new MyPrinter();
									print.address = address;
									print.type = 0;
									print.save();
									listPrinter.add(print);
									adapter.notifyDataSetChanged();
								}
							}
						});
					} catch (IOException e) {
						System.out.println("");
					}
					// The socket is closed whether or not the connect succeeded.
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Posted runnables and this message share one queue on the main looper, so every
				// save queued above runs before message 5 is handled.
				hander.sendMessage(hander.obtainMessage(5));
			}
		}).start();
	}
}
