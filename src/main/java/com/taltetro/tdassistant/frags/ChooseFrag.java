/*
 * Runs a point-of-sale picker with a list of top-level categories, a list of the items in the
 * chosen category and its sub-categories, and an on-screen keypad for typed quantities, weights or
 * amounts. onCreateView binds the views, loads root categories from the database, and wires the
 * adapters and click handlers. Item taps, the plus and minus buttons and keypad confirmations all
 * edit the hosting activity's list, then call its caculate. Typed input lives in fields of the
 * item adapter, which onNumberClicked and inputDeal fill and cleardata resets. A plus tap also
 * flies a ball image toward the cart icon on a temporary layer over the window.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Category;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.CategoryAdapter;
import com.taltetro.tdhelper.adapter.SItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseFrag extends Fragment{
	private View view;
	/**
	 * Holds only root categories (Parent_id 0); its positions line up with activity.listNum, which
	 * gets one 0.00 entry per category on every load.
	 */
	public List<Category> listCategory= new ArrayList<Category>() ;
	public CategoryAdapter cAdapter;
	/**
	 * Host callback; when it is null the keypad row llKey is never shown or hidden by this class.
	 */
	public InputListenner inputListenner;
	/**
	 * Backing list of iAdapter, always cleared and refilled in place so the adapter keeps pointing
	 * at the same list object.
	 */
	private List<Item> listItem = new ArrayList<Item>();
	public SItemAdapter iAdapter;
	private ListView lvCategory;
	private ListView lvItem;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private KeyBoardView keyView;
	private PosMainActivity activity;
	private Context mContext;
	private ImageView cartImg;
	/*** 动画的view**/
	private ImageView ball;
	/*** 动画图层*/
	private ViewGroup anim_mask_layout;
	
	private Boolean isPrepared = false;
	
	private Boolean isVisible = false;
	private LinearLayout llKey ;
	/**
	 * Scratch buffer rebuilt from iAdapter.inputStr on each key press or delete; it carries no
	 * text between presses.
	 */
	private StringBuffer mInputString= new StringBuffer("");
	public ChooseFrag() {
	}
	
	
	@SuppressLint({ "NewApi", "ValidFragment" })
	public ChooseFrag(PosMainActivity saleAOrderActivity) {
		// initData dereferences activity; after a re-creation through the empty constructor,
		// onCreateView takes the hosting activity instead.
		this.activity = saleAOrderActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_choose, container,false);
		mContext = getActivity();
		if (activity == null) {
			activity = (PosMainActivity) getActivity();
		}
		// initialize must run before initData, because data() sets adapters on lvCategory and
		// lvItem, which initialize looks up.
		isPrepared = true;
		initialize(view);
		initData();
		initAnim();
		return view;
	}
	
	private void initData(){
		// Parent_id "0" selects root categories; the result replaces listCategory, so any earlier
		// list object is dropped.
		listCategory = Category.find(Category.class, "Parent_id = ?","0");
		activity.listNum.clear();
		for(int i = 0; i<listCategory.size(); i++){
			activity.listNum.add(0.00);
		}
		
		// The item adapter is built even with no categories, so cleardata, closeInput and
		// refrshData have an adapter to use.
		iAdapter = new SItemAdapter(listItem, mContext,activity.list);
		
		// With no categories, data() is skipped and cAdapter stays null; refrshData later sees the
		// null and builds the adapters once categories have arrived.
		if(listCategory.size() == 0){
			// Confirming calls activity.openAndDownload; cancelling only closes the dialog.
			MessageDialog dialog = new MessageDialog(mContext, "商品为空 ,是否去下传数据" , "确定", "取消", 0);
			dialog.listenner = new MessageDialog.DialogLiatenner() {
				
				@Override
				public void sure() {
					activity.openAndDownload();
				}
				
				@Override
				public void cancel() {
					
				}
			};
			dialog.show();
		}else{
			data();
		}
	}
	
	private void data(){
		cAdapter = new CategoryAdapter(listCategory, mContext,activity.listNum);
		lvCategory.setAdapter(cAdapter);
		
		// The first root category's items are shown first; every item query keeps only flag 0 with
		// Status 0 or 1, capped at 200 rows.
		String s = listCategory.get(0).CategoryId + "";
		
		listItem.clear();
		listItem.addAll(Item.find(Item.class, "Category_id = ? and flag = 0 and (Status = 0 or Status = 1) limit 200", s));
		iAdapter.notifyDataSetChanged();
		// Minus and plus both go through refreshItem with -1 or +1 and hide the inline input; put
		// opens the keypad.
		iAdapter.listenner = new SItemAdapter.OperatorListenner() {
			
			@Override
			public void des(View view,int postion) {
				refreshItem(postion,-1.00);
				iAdapter.showInput = false;
			}
			
			@Override
			public void add(View v,int postion) {
				// Window coordinates of the tapped button become the ball's start margins in
				// addViewToAnimLayout.
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				ball = new ImageView(mContext);
				ball.setImageResource(R.drawable.boll);// 设置小球的图片
				setAnim(ball, start_location);// 开始执行动画
				iAdapter.showInput = false;
				refreshItem(postion,1.00);
			}

			@Override
			public void put() {
				if(inputListenner != null){
					llKey.setVisibility(View.VISIBLE);
					inputListenner.open();
				}
			}
		};
		lvItem.setAdapter(iAdapter);
		
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Switching category highlights the row, reloads items including sub-categories,
				// then closes the keypad and clears the partly typed value.
				cAdapter.currentIndex = arg2;
				cAdapter.notifyDataSetChanged();
				listItem.clear();
				String id = listCategory.get(arg2).CategoryId+"";
				queryItemList(id);
				iAdapter.showInput = false;
				iAdapter.notifyDataSetChanged();
				if(inputListenner != null){
					llKey.setVisibility(View.GONE);
					inputListenner.close();
					iAdapter.currentStr = "";
				}
			}
		});
		lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
			
				// cleardata drops any typed value first; rows already in the activity's list are
				// then left as they are. Items whose MeasureFlag is not "p" are only selected for
				// keypad entry via currentIndex, while "p" items are added at once with quantity
				// 1.
				Item entity = listItem.get(postion);
				cleardata();
				if(activity.list.contains(entity)){
					return;
				}else{
					if(!entity.MeasureFlag.equalsIgnoreCase("p")){
						iAdapter.currentIndex = postion;
						activity.caMemberPrice(entity);
						iAdapter.notifyDataSetChanged();
					}else{
						entity.SaleQty = 1.00D;
						iAdapter.currentIndex = -1;
						activity.caMemberPrice(entity);
						activity.addItem(entity);
						activity.caculate();
					}
				}
			}
		});
	}
	
	/**
	 * Appends to listItem, so callers clear it first. It adds items of the category, of each
	 * direct child, and of each grandchild under a child whose IsLeaf is "N", three levels in all.
	 * Each query has its own 200 cap, so the total can pass 200; a category with two children, one
	 * of them non-leaf with three sub-categories, runs 1+2+3 = 6 item queries.
	 */
	private void queryItemList(String id){
		List<Category> listChild = Category.find(Category.class,"Parent_id = ?", id);
		listItem.addAll(Item.find(Item.class, "Category_id=? and flag = 0 and (Status = 0 or Status = 1) limit 200", id));
		if(listChild != null && listChild.size() >0){
			for (int i = 0; i<listChild.size();i++ ) {
				listItem.addAll(Item.find(Item.class, "Category_id=? and flag = 0 and (Status = 0 or Status = 1) limit 200", listChild.get(i).CategoryId+""));
				if("N".equals(listChild.get(i).getIsLeaf())){
					List<Category> listSun = Category.find(Category.class,"Parent_id = ?", ""+listChild.get(i).CategoryId);
					if(listSun != null && listSun.size() >0){
						for (int j = 0; j<listSun.size();j++ ) {
							listItem.addAll(Item.find(Item.class, "Category_id=? and flag = 0 and (Status = 0 or Status = 1) limit 200", ""+listSun.get(j).CategoryId));
						}
					}
				}
			}
		}
	}
	
	/**
	 * num is +1 or -1. A quantity of 999 blocks further increments. The list entry is matched by
	 * ItemId, not by object.
	 */
	private void refreshItem(int postion,double num){
		Item entity = listItem.get(postion);
		if(entity.SaleQty == 999.00 && num  > 0){
			return;
		}
		boolean isContains = false;
		for (Item it : activity.list) {
			if(it.ItemId==entity.ItemId){
				isContains =true;
				break;
			}
		}
		Item current = null;
		if(isContains){
			for (Item item : activity.list) {
				if(item.ItemId==entity.ItemId){
					current = item;
					break;
				}
		    }
			// If the step brings the entry to zero or below it is removed; otherwise quantity and
			// money are recomputed, e.g. quantity 2 at SalePrice 3.5 plus 1 gives 3 and saleMoney
			// 10.5.
			if(current.SaleQty+num <= 0){
				activity.removeItem(current);
			}else{
				current.SaleQty = current.SaleQty +num;
				current.saleMoney = current.SaleQty*current.SalePrice;
			}
		}else{
			// An item not yet in the list is adjusted by num, priced through caMemberPrice and
			// added itself.
			entity.SaleQty = entity.SaleQty+num ;
			activity.caMemberPrice(entity);
			activity.addItem(entity);
		}
		// Runs after every branch, so the activity recomputes from the updated list.
		activity.caculate();
	}
	
	private void initialize(View view){
		lvCategory = (ListView) view.findViewById(R.id.lvCategory);
		lvItem = (ListView) view.findViewById(R.id.lvItem);
		// The icon with id v is the target that setAnim measures for the ball's end position.
		cartImg = (ImageView) view.findViewById(R.id.v);
		keyView = (KeyBoardView) view.findViewById(R.id.keyView);
		llKey = (LinearLayout) view.findViewById(R.id.llKey);
		keyView.inputListenner = new KeyBoardView.InputListenner() {
			
			@Override
			public void sure() {
				// Confirm finds the list entry by the ItemCode of the row at
				// iAdapter.currentIndex, so currentIndex must point at a valid row here.
				iAdapter.showInput = false;
				if(inputListenner != null){
					llKey.setVisibility(View.GONE);
					inputListenner.close();
				}
				Item current = null;
				for (Item item : activity.list) {
					if(item.ItemCode.equals(listItem.get(iAdapter.currentIndex).ItemCode )){
						current =  item;
						break;
					}
			    }
				if(current != null){
					// Empty or "0" input removes the entry instead of setting a zero quantity.
					if(iAdapter.inputStr.equals("0") || TextUtils.isEmpty(iAdapter.inputStr)){
						activity.removeItem(current);
						activity.caculate();
						cleardata();
						return;
					}
					if(iAdapter.inputType == 1){
						iAdapter.currentStr.replace(".", "");
						current.SaleQty = ExtFunc.parseDouble(iAdapter.currentStr);
						iAdapter.notifyDataSetChanged();
						iAdapter.currentStr = "";
					}else{
					// When only one of weight or amount was typed, inputDeal derives the other
					// into the adapter; when both are present they are written straight to the
					// entry.
					if(TextUtils.isEmpty(iAdapter.currentKg) && !TextUtils.isEmpty(iAdapter.currentAmount)){
						inputDeal(iAdapter.currentAmount);
					}else if(TextUtils.isEmpty(iAdapter.currentAmount) && !TextUtils.isEmpty(iAdapter.currentKg)){
						inputDeal(iAdapter.currentKg);
					}else{
						current.SaleQty = ExtFunc.parseDouble(iAdapter.currentKg);
						current.saleMoney =ExtFunc.parseDouble(iAdapter.currentAmount);
					}
					iAdapter.notifyDataSetChanged();
					cleardata();
					}
				}else{
					// With no entry yet, the row's item takes the typed weight and amount before
					// cleardata blanks those adapter fields, and it is then added.
					Item entity = listItem.get(iAdapter.currentIndex);
					entity.SaleQty = ExtFunc.parseDouble(iAdapter.currentKg);
					entity.saleMoney =ExtFunc.parseDouble(iAdapter.currentAmount);
					cleardata();
					activity.addItem(entity);
					iAdapter.notifyDataSetChanged();
				}
				activity.caculate();
			}
			
			@Override
			public void input(String flag) {
				onNumberClicked(flag);
			}
			
			@Override
			public void close() {
				closeInput();
				iAdapter.notifyDataSetChanged();
			}

			@Override
			public void delete() {
				// Removes the last character of the current input and re-applies the rest through
				// inputDeal; empty input does nothing.
				mInputString.delete(0, mInputString.length());
				mInputString.append(iAdapter.inputStr);
				if(mInputString.toString().length() != 0){
					mInputString.delete(mInputString.length() -1 , mInputString.length());
					inputDeal(mInputString.toString());
				}
			}
		};
		
	}
	
	/**
	 * Does nothing until iAdapter exists, and only hides the keypad and clears values when a host
	 * listener is set.
	 */
	public void closeInput(){
		if(iAdapter != null){
			mInputString.delete(0, mInputString.length());
			if(inputListenner != null){
				llKey.setVisibility(View.GONE);
				inputListenner.close();
				iAdapter.showInput = false;
				cleardata();
			}
		}
	}
	
	/**
	 * Needs iAdapter to be non-null; it blanks all four typed strings together so no field keeps
	 * an old value.
	 */
	public void cleardata(){
		iAdapter.currentKg = "";
		iAdapter.currentAmount = "";
		iAdapter.currentStr = "";
		iAdapter.inputStr = "";
		
	}
	
	/**
	 * Without a dot any key is appended, including the first dot. After a dot only non-dot keys
	 * are accepted, and only while fewer than two decimals exist: "12." plus 5 gives "12.5",
	 * "12.5" plus 3 gives "12.53", and "12.53" rejects 4.
	 */
	private void onNumberClicked(String flag) {
		mInputString.delete(0, mInputString.length());
		mInputString.append(iAdapter.inputStr);
		int index = mInputString.indexOf(".");
		if(index < 0){
			mInputString.append(flag);
			inputDeal(mInputString.toString());
		}else{
			if(index+1 == mInputString.length() || mInputString.length() == index+2){
				if(!flag.equalsIgnoreCase(".")){
					mInputString.append(flag);
					inputDeal(mInputString.toString());
				}
			}
		}
	}
	
	/**
	 * inputType 1 is a plain quantity accepted up to 999, inputType 2 is a weight that yields an
	 * amount, and any other type is an amount that yields a weight.
	 */
	public void inputDeal(String num){
		if(iAdapter.inputType == 1){
			if(ExtFunc.parseDouble(num) <= 999.00){
				iAdapter.currentStr = num;
				iAdapter.inputStr = num;
			}
		}else{
		iAdapter.inputStr = num;
		Item entity = listItem.get(iAdapter.currentIndex);
		// Runs before SalePrice is read, so the derived field uses whatever price caMemberPrice
		// leaves on the entity.
		activity.caMemberPrice(entity);
		if(iAdapter.inputType == 2){
			  if(ExtFunc.parseDouble(num)>999.00){
				  return;
			  }
				iAdapter.inputStr = num;
				iAdapter.currentKg = num;
				num.replaceAll(".", "");
				// Weight times price, rounded to two places: weight 1.5 at SalePrice 12 gives an
				// amount of 18. A zero weight blanks the amount.
				iAdapter.currentAmount = ExtFunc.round(ExtFunc.parseDouble(num)*entity.SalePrice,2)+"";
				if(ExtFunc.parseDouble(num)== 0){
					iAdapter.currentAmount = "";
				}
		}else{
			// A zero price would divide by zero when deriving the weight, so amount entry stops
			// with an alert.
			if(entity.SalePrice == 0){
				ShowAlertMessage.ShowAlertDialog(mContext, "商品单价为0，不能输入商品金额！");
				return;
			}
			if(num.length() > 7){
				return;
			}
			iAdapter.inputStr = num;
			iAdapter.currentAmount = num;
			num.replaceAll(".", "");
			// Amount divided by price: 30 at SalePrice 12 gives weight 2.5; inputs longer than 7
			// characters are ignored.
			iAdapter.currentKg = ExtFunc.round(ExtFunc.parseDouble(num)/entity.SalePrice,2)+"";
			if(ExtFunc.parseDouble(num)== 0){
				iAdapter.currentKg = "";
			}
		  }
		}
		// Reached by every path except the early returns, so the row shows the value and the
		// adapter redraws.
		iAdapter.showInput = true;
		iAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The host is told when the keypad opens and closes, in step with llKey's visibility.
	 */
	public interface InputListenner{
		void open();
		void close();
	}
	
	/**
	 * 光标移至最后
	 */
	public void change(EditText view){
		// Only Spannable text can carry a selection, so other text is left as it is.
		CharSequence charSequence = view.getText();
		if(charSequence instanceof Spannable){
			Spannable spanText = (Spannable)charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
	
	 private void initAnim() {
		  // mShowAction slides a view up from one of its own heights below into place, and
		  // mHiddenAction slides it back down, each over 300 ms.
		  mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
       		 Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
	          mShowAction.setDuration(300);

	          
	          mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
	        		  Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
	          mHiddenAction.setDuration(300);
	    }
	 
	 @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/*** 创建动画层*/
	private ViewGroup createAnimLayout() {                                   
		// Each call adds a new transparent full-window layer to the decor view; setAnim removes it
		// when the ball has landed.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// The layer gets a fixed id of Integer.MAX_VALUE.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/*** 将执行动画的view添加到动画层*/
	
	private View addViewToAnimLayout(final ViewGroup parent, final View view,int[] location) {
		// location comes from getLocationInWindow, and the layer fills the decor view, so these
		// margins put the ball over the tapped button.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/*** 初始化并执行动画*/
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		cartImg.getLocationInWindow(end_location);// 购物车图标的位置
		// 计算位移
		int endX =0- start_location[0] + ExtFunc.dip2px(mContext, 50);  // 动画位移的X坐标
		int endY =end_location[1]- start_location[1] - ExtFunc.dip2px(mContext, 40);// 动画位移的y坐标
		// X moves linearly and Y accelerates, so the ball follows a falling curve; the set's 800
		// ms duration applies to both.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0,0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				v.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				v.setVisibility(View.GONE);
				// The ball's layer leaves the decor view after this frame, so layers do not pile up.
				final View layer = (View) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
			}
		});
		
	}

	/**
	 * Refills listCategory in place so a CategoryAdapter already built on it sees the new rows,
	 * and resets listNum to match. Adapters and handlers are built the first time categories
	 * exist; later calls just redraw.
	 */
	public void refrshData() {
		listCategory.clear();
		listCategory.addAll(Category.find(Category.class, "Parent_id = ?","0"));
		activity.listNum.clear();
		for(int i = 0; i<listCategory.size(); i++){
			activity.listNum.add(0.00);
		}
		if(cAdapter == null){
			if(listCategory.size() > 0){
				data();
			}
		}else{
			cAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Reloads items for the highlighted category; before the category adapter exists it only
	 * empties listItem, and it needs currentIndex to stay within listCategory.
	 */
	public void load() {
		listItem.clear();
		if(cAdapter != null){
			String id = listCategory.get(cAdapter.currentIndex).CategoryId+"";
			queryItemList(id);
			iAdapter.showInput = false;
			iAdapter.notifyDataSetChanged();
		}
	}
}
