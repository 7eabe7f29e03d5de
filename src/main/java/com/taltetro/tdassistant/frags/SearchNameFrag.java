/*
 * Implements the product-search screen of a point-of-sale flow, where typed or scanned text is
 * matched against the local item database, exact hits go straight into the sale list held by the
 * host activity, and other hits are shown for the cashier to pick. Text changes are debounced
 * through a main-thread Handler, and onQuerry runs the local queries, decodes balance-scale
 * barcodes, updates the cart and falls back to a cloud lookup when nothing normal is found. Row
 * buttons and an on-screen keypad adjust quantity, weight or amount through the shared ItemAdapter
 * state, and every cart change ends with activity.caculate(). getSearchNameFragInstance must be
 * called before the view is created, because initialize reads the static activity.
 */
package com.taltetro.tdassistant.frags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.KeyBoardView;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.ItemMultcode;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ItemAdapter;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.scan.BeepManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchNameFrag extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by every instance and set only by getSearchNameFragInstance;
     * initialize dereferences activity.list, so a fragment created any other way fails in
     * onCreateView.
     */
    private static PosMainActivity activity;
    private View view;
    private ListView lvItem;
    private EditText etSearch;
    private LinearLayout llKey;
    private ImageView ivSearch;
    private Item searchItem;
    private MessageDialog dialog;
    private KeyBoardView keyView;

    /**
     * Current search results; this list is handed to ItemAdapter, and each change below is
     * followed by notifyDataSetChanged so the ListView reflects it.
     */
    private List<Item> listItem = new ArrayList<Item>();
    /**
     * Scratch buffer rebuilt from iAdapter.inputStr on every keypad press or delete, so the
     * adapter, not this buffer, holds the lasting entry text.
     */
    private StringBuffer mInputString = new StringBuffer("");

    public ItemAdapter iAdapter;

    /**
     * The text actually searched: the raw query, or the five item-code digits cut from a
     * balance-scale barcode; the cloud handler also reports it to showIfAdd.
     */
    private String searchStr;

    private Context mContext;
    private BeepManager beepManager;
    /**
     * Records the isPlucodeQuery flag of the last onQuerry call.
     */
    public Boolean searchType = false;

    SharedPreUtil pref;

    /**
     * what codes posted by the cloud-lookup thread to myMessageHandler: saved item, item offered
     * for adding, and any other response type.
     */
    public static final int ADD_ITEM_ACTION_MSG1 = 11;
    public static final int ADD_ITEM_ACTION_MSG2 = 12;
    public static final int ADD_ITEM_ACTION_MSG3 = 13;

    /**
     * Stores the activity in the static field before returning a new fragment.
     */
    public static SearchNameFrag getSearchNameFragInstance(PosMainActivity activity_) {
        activity = activity_;
        return new SearchNameFrag();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences come from the attached activity; they supply the scale prefix, code format
        // and precision settings read in onQuerry and SetBalanceAdd.
        mContext = getActivity();
        pref = new SharedPreUtil(mContext);
        view = inflater.inflate(R.layout.frag_search_name, container, false);
        initialize(view);
        return view;
    }

    /**
     * Any failure, such as a null window token before layout, is only logged.
     */
    private void HideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field first and then searches through the fragment instance the activity holds,
     * with the flag that allows the out-of-stock and cloud fallbacks.
     */
    public void onEnterKey() {
        Log.e("scan", "OnKeyListener");
        String search = etSearch.getText().toString();
        etSearch.setText("");
        activity.mSearchNameFrag.onQuerry(search, true);
    }

    /**
     * Binds the views and wires three input paths: text changes feed the debounced search, row +/-
     * buttons call refreshItem, and the keypad edits the current row through iAdapter.inputStr,
     * currentKg, currentAmount and currentIndex.
     */
    private void initialize(View view) {
        lvItem = (ListView) view.findViewById(R.id.lvItem);
        etSearch = (EditText) view.findViewById(R.id.etSearch1);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        keyView = (KeyBoardView) view.findViewById(R.id.keyView);
        llKey = (LinearLayout) view.findViewById(R.id.llKey);
        ivSearch.setOnClickListener(this);
        beepManager = new BeepManager((Activity) mContext);

        // The adapter also receives activity.list, the sale list, alongside the search results.
        iAdapter = new ItemAdapter(listItem, mContext, activity.list);

        etSearch.addTextChangedListener(textWatcher);

        // Only ACTION_DOWN is handled, so a single Enter press searches once instead of on both
        // down and up; other keys return false and reach the EditText normally.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    SearchNameFrag.this.onEnterKey();
                    return true;
                }

                return false;
            }
        });

        iAdapter.listenner = new ItemAdapter.OperatorListenner() {

            // Minus button: takes one unit off the row and hides any open keypad entry.
            @Override
            public void des(View view, int postion) {
                refreshItem(postion, -1);
                iAdapter.showInput = false;
            }

            @Override
            public void add(View v, int postion) {
                refreshItem(postion, 1);
            }

            // Shows the keypad panel and tells the activity to open its input mode; sure() and
            // close() undo both.
            @Override
            public void put() {
                llKey.setVisibility(View.VISIBLE);
                activity.openInput();
            }
        };

        lvItem.setAdapter(iAdapter);

        keyView.inputListenner = new KeyBoardView.InputListenner() {

            // Confirms keypad entry for the row at iAdapter.currentIndex; the cart entry is
            // matched by ItemCode, while refreshItem matches by ItemId.
            @Override
            public void sure() {
                iAdapter.showInput = false;
                llKey.setVisibility(View.GONE);
                activity.closeInput();
                Item chooseItem = null;
                for (Item i : activity.list) {
                    if (i.ItemCode.equals(listItem.get(iAdapter.currentIndex).ItemCode)) {
                        chooseItem = i;
                        break;
                    }
                }

                if (chooseItem != null) {
                    // An entry of exactly "0" or an empty entry removes the item from the sale;
                    // "0.0" does not match here and is parsed as quantity zero instead.
                    if (iAdapter.inputStr.equals("0") || TextUtils.isEmpty(iAdapter.inputStr)) {
                        activity.removeItem(chooseItem);
                        activity.caculate();
                        cleardata();
                        return;
                    }

                    // inputType 1 is plain quantity entry from currentStr; the other types fill
                    // currentKg and currentAmount in inputDeal, and each is applied only when
                    // non-empty.
                    if (iAdapter.inputType == 1) {
                        iAdapter.currentStr.replace(".", "");
                        chooseItem.SaleQty = ExtFunc.parseDouble(iAdapter.currentStr);
                        iAdapter.notifyDataSetChanged();
                        iAdapter.currentStr = "";
                    } else {
                        if (!"".equals(iAdapter.currentKg)) {
                            chooseItem.SaleQty = ExtFunc.parseDouble(iAdapter.currentKg);
                        }

                        if (!"".equals(iAdapter.currentAmount)) {
                            chooseItem.saleMoney = ExtFunc.parseDouble(iAdapter.currentAmount);
                        }
                        iAdapter.notifyDataSetChanged();
                        cleardata();
                    }
                } else {
                    // Row not yet in the cart: it is added with the weight and amount taken from
                    // the keypad fields.
                    Item item = listItem.get(iAdapter.currentIndex);
                    item.SaleQty = ExtFunc.parseDouble(iAdapter.currentKg);
                    item.saleMoney = ExtFunc.parseDouble(iAdapter.currentAmount);
                    cleardata();
                    activity.addItem(item);
                    iAdapter.notifyDataSetChanged();
                }

                activity.caculate();
            }

            // Digits and the decimal point go through onNumberClicked so the two-decimals rule is
            // kept.
            @Override
            public void input(String str) {
                onNumberClicked(str);
            }

            @Override
            public void close() {
                closeInput();
                iAdapter.notifyDataSetChanged();
            }

            // Backspace: drops the last character and recalculates via inputDeal; with an empty
            // entry nothing changes.
            @Override
            public void delete() {
                mInputString.delete(0, mInputString.length());
                mInputString.append(iAdapter.inputStr);

                if (mInputString.toString().length() != 0) {
                    mInputString.delete(mInputString.length() - 1, mInputString.length());
                    inputDeal(mInputString.toString());
                }

            }
        };

        // Tapping a row that is already in the cart does nothing except clear the keypad fields.
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                Item item = listItem.get(postion);
                cleardata();
                if (!activity.list.contains(item)) {
                    // Items whose MeasureFlag is not "p" become the current row so a quantity,
                    // weight or amount can be typed; "p" items go straight into the cart with
                    // quantity 1 and currentIndex -1.
                    if (!item.MeasureFlag.equalsIgnoreCase("p")) {
                        iAdapter.currentIndex = postion;
                        activity.caMemberPrice(item);
                        iAdapter.notifyDataSetChanged();
                    } else {
                        item.SaleQty = 1;
                        iAdapter.currentIndex = -1;
                        activity.caMemberPrice(item);
                        activity.addItem(item);
                        activity.caculate();
                        iAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Resets the buffer and keypad fields, hides the panel and closes the activity's input mode,
     * undoing put().
     */
    public void closeInput() {
        mInputString.delete(0, mInputString.length());
        iAdapter.showInput = false;
        llKey.setVisibility(View.GONE);
        activity.closeInput();
        cleardata();
    }

    /**
     * Adds num (+1 or -1) to the cart quantity of the result row at postion. Increments stop at
     * 999. For an item in the cart with SaleQty 1, num -1 gives 0, so it is removed; with SaleQty
     * 2 it becomes 1 and saleMoney = SalePrice * 1.
     */
    private void refreshItem(int postion, double num) {
        boolean isSelct = false;

        Item item = listItem.get(postion);
        // Checks the row's own quantity against the 999 cap; the loop below checks the cart copy,
        // which may be a different object.
        if (item.SaleQty == 999 && num > 0) {
            return;
        }

        for (Item m : activity.list) {
            if (m.ItemId == item.ItemId) {
                if (m.SaleQty >= 999 && num > 0) {
                    return;
                }
                isSelct = true;
                break;
            }
        }

        if (isSelct) {
            for (Item i : activity.list) {
                if (i.ItemId == item.ItemId) {
                    // Any result of zero or less removes the line instead of leaving a zero or
                    // negative quantity.
                    if (i.SaleQty + num <= 0) {
                        activity.removeItem(i);
                    } else {
                        i.SaleQty += num;
                        i.saleMoney = i.SalePrice * i.SaleQty;
                    }
                    break;
                }
            }
        } else {
            // A row not yet in the cart starts from its current SaleQty, so a fresh row with 0
            // enters with 1; a minus press on it gives -1 and it is still added.
            item.SaleQty += num;
            activity.caMemberPrice(item);
            activity.addItem(item);
        }

        activity.caculate();
    }

    /**
     * Empties the four adapter entry fields; called after each confirm, close or new row selection
     * so a stale entry never carries over.
     */
    public void cleardata() {
        iAdapter.currentKg = "";
        iAdapter.currentAmount = "";
        iAdapter.currentStr = "";
        iAdapter.inputStr = "";
    }

    /**
     * Appends one keypad character within a two-decimal limit. Without a point anything, the point
     * included, is appended. With a point, only non-point characters are accepted while fewer than
     * two digits follow it: "3.5" + "2" gives "3.52", but "3.52" + "1" is ignored.
     */
    private void onNumberClicked(String str) {

        mInputString.delete(0, mInputString.length());
        mInputString.append(iAdapter.inputStr);
        int index = mInputString.indexOf(".");

        if (index < 0) {
            mInputString.append(str);
            inputDeal(mInputString.toString());
        } else if (index + 1 == mInputString.length() || mInputString.length() == index + 2) {
            // 小数点后最多两位，且不能再输入小数点
            if (!str.equalsIgnoreCase(".")) {
                mInputString.append(str);
                inputDeal(mInputString.toString());
            }
        }

    }

    /**
     * Applies an entry string to the current row according to iAdapter.inputType: 1 is quantity, 2
     * is weight with the amount derived, any other value is amount with the weight derived.
     */
    public void inputDeal(String str) {

        // Quantities above 999 are rejected by leaving the previous entry unchanged.
        if (iAdapter.inputType == 1) {
            if (ExtFunc.parseDouble(str) <= 999) {
                iAdapter.currentStr = str;
                iAdapter.inputStr = str;
            }
        } else {

            // Weight and amount modes need a selected row, so currentIndex must point into
            // listItem; member pricing is applied first so SalePrice is current.
            Item item = listItem.get(iAdapter.currentIndex);

            activity.caMemberPrice(item);

            if (iAdapter.inputType == 2) {
                if (ExtFunc.parseDouble(str) > 999) {
                    return;
                }

                iAdapter.inputStr = str;

                iAdapter.currentKg = str;

                str.replaceAll(".", "");

                // Amount = weight * price to two decimals: 1.5 at price 12 gives 18.0. A zero
                // weight blanks the amount.
                iAdapter.currentAmount = "" + ExtFunc.round(ExtFunc.parseDouble(str) * item.SalePrice, 2);

                if (ExtFunc.parseDouble(str) == 0) {
                    iAdapter.currentAmount = "";
                }
            } else {

                // Amount entries are limited to seven characters, for example "9999.99".
                if (str.length() > 7) {
                    return;
                }

                iAdapter.inputStr = str;

                iAdapter.currentAmount = str;

                str.replaceAll(".", "");
                // Weight = amount / price to two decimals: amount 18 at price 12 gives 1.5. A zero
                // amount blanks the weight.
                iAdapter.currentKg = "" + ExtFunc.round(ExtFunc.parseDouble(str) / item.SalePrice, 2);

                if (ExtFunc.parseDouble(str) == 0) {
                    iAdapter.currentKg = "";
                }
            }
        }

        // Marks the adapter as showing live entry values and redraws the list.
        iAdapter.showInput = true;

        iAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                etSearch.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Debounces typing and scanning: each change records cur_time and re-posts webthread 300 ms
     * later, cancelling the previous post, so only the last change in a burst triggers a search.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("scan", "textWatcher");
            // 输入停止 delaytime 毫秒后再查询
            cur_time = System.currentTimeMillis();
            if (null != handler) {
                handler.removeCallbacks(webthread);
                handler.postDelayed(webthread, delaytime);
            }
        }
    };

    /**
     * Time of the latest text change, compared with the clock inside webthread.
     */
    long cur_time;
    long old_time;
    /**
     * Debounce delay in milliseconds, used for both the post delay and the elapsed-time check.
     */
    int delaytime = 300;
    /**
     * Created with the fragment, so webthread's run() executes on that Handler's looper thread; it
     * is never start()ed, so it is only used as a Runnable.
     */
    private Handler handler = new Handler();
    private Thread webthread = new Thread(new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            Log.i("scan", (time - cur_time) + "<------------------Thread id " + Thread.currentThread().getId());
            // A second guard on top of removeCallbacks: the search runs only if no text change
            // happened within the last delaytime milliseconds.
            if ((time - cur_time >= delaytime)) {
                String query = etSearch.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    // Text ending in a newline, as a scanner suffix would give, clears the field;
                    // the resulting empty-text change re-posts webthread, which then skips because
                    // the text is empty.
                    if (query.endsWith("\t\n") | query.endsWith("\n")) {
                        etSearch.setText("");
                    }
                    onQuerry(query.trim(), true);
                }
            }
        }
    });


    /**
     * Searches the local database and updates results and cart. When isPlucodeQuery is true and no
     * normal item matches, the not-for-sale check and then the cloud lookup follow. The field
     * regains focus after 400 ms.
     */
    public void onQuerry(String str, boolean isPlucodeQuery) {
        searchStr = str;
        boolean currentFlag = false;

        // 条码秤条码：去掉秤码标识，取商品码部分
        if (str.length() == 13 | str.length() == 18) {
            // With the BlanceSign prefix "21", the 13-digit scan "2112345012340" is searched as
            // "12345", the characters from 2 to 6.
            if (str.substring(0, 2).equals(pref.getShare().getString(SharedPreUtil.BlanceSign, ""))) {
                searchStr = str.substring(2, 7);
            }
        }

        // Items with Status 0 or 1 whose code, name, mnemonic or any extra barcode contains
        // searchStr, up to 20 rows; the left join lets items without extra barcodes match too.
        String sql = "select  distinct  a.* from Items a left join ItemMultcodes b on b.Item_id " +
                "= a.Item_id where (a.Status = 0 or a.Status = 1) and (a.Item_code like ? or a" +
                ".Item_name like ? or a.Mnemonic like ? or b.Code like ?) limit ?";
        searchType = isPlucodeQuery;
        String str1 = "%" + searchStr + "%";

        List<Item> items = Item.findWithQuery(Item.class, sql, str1, str1, str1, str1, "20");

        // The join can repeat an item once per matching barcode, so rows are de-duplicated by
        // ItemId.
        boolean Exist = false;
        listItem.clear();

        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < listItem.size(); j++) {
                if (items.get(i).ItemId == listItem.get(j).ItemId) {
                    Exist = true;
                    break;
                }
            }
            if (!Exist) {
                // An exact match on code, name or mnemonic is inserted at the front, so the last
                // such match returned ends up first.
                currentFlag = searchStr.equals(items.get(i).ItemCode) |
                        searchStr.equals(items.get(i).ItemName);
                currentFlag = currentFlag | searchStr.equals(items.get(i).Mnemonic);
                if (currentFlag) {
                    listItem.add(0, items.get(i));
                } else {
                    listItem.add(items.get(i));
                }
            }
            Exist = false;
        }

        // Exact extra-barcode lookup; only its first row is used below to spot the scanned item.
        sql = "select  distinct * from ItemMultcodes b where b.Code = ? limit ?";

        List<ItemMultcode> ItemMultcodes = Item.findWithQuery(ItemMultcode.class, sql, searchStr, "20");


        boolean isSelct = false;

        // Each result whose item code, or whose first exact extra barcode, equals searchStr is put
        // into the cart automatically, without a tap.
        for (int i = 0; i < listItem.size(); i++) {
            currentFlag = listItem.get(i).ItemCode.equals(searchStr);
            if (ItemMultcodes != null && ItemMultcodes.size() > 0) {
                // Non-short-circuit | is used, so both sides are evaluated; the result equals a
                // logical OR.
                currentFlag = currentFlag | (ItemMultcodes.get(0).ItemId == listItem.get(i).ItemId &&
                        ItemMultcodes.get(0).Code.equals(searchStr));
            }
            if (currentFlag) {
                isSelct = false;
                // Already in the cart: non-"p" items take the cart object's place in the results
                // and add the decoded scale weight or amount; "p" items gain one unit with
                // saleMoney recomputed to two decimals.
                for (Item d : activity.list) {
                    if (d.ItemId == listItem.get(i).ItemId ) {
                        if (!d.MeasureFlag.equalsIgnoreCase("p")) {
                            listItem.set(i, d);
                            SetBalanceAdd(i, str);
                            isSelct = true;
                        } else {
                            d.SaleQty += 1;
                            d.saleMoney = ExtFunc.round(d.SaleQty * d.SalePrice, 2);
                            isSelct = true;
                        }
                        break;
                    }
                }
                // New cart line: it starts at quantity 1 with member price applied, and for
                // non-"p" items is then overwritten from the barcode; that decoding depends on the
                // length of the raw scan, not on whether the prefix matched.
                if (!isSelct) {
                    listItem.get(i).SaleQty = 1;
                    activity.caMemberPrice(listItem.get(i));
                    if (!listItem.get(i).MeasureFlag.equalsIgnoreCase("p")) {
                        if (str.length() == 13) {
                            // The CodeFormat setting chooses whether the 13-digit code carries an
                            // amount or a weight in characters 7 to 11; with any other setting the
                            // quantity stays 1.
                            if ("13位金额码".equals(pref.getShare().getString(SharedPreUtil.CodeFormat, ""))) {
                                int MP = 0;
                                if (!"".equals(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""))) {
                                    MP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""));
                                }
                                // Amount code "2112345012340" with MoneyPrecise 2 gives 1234 / 100
                                // = 12.34 as saleMoney, and quantity = 12.34 / SalePrice; an empty
                                // precision setting means 0 decimals.
                                listItem.get(i).saleMoney = Integer.parseInt(str.substring(7, 12)) / Math.pow(10, MP);
                                listItem.get(i).SaleQty = listItem.get(i).saleMoney / listItem.get(i).SalePrice;
                            } else if ("13位重量码".equals(pref.getShare().getString(SharedPreUtil.CodeFormat, ""))) {
                                int WP = 0;
                                if (!"".equals(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""))) {
                                    WP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""));
                                }
                                listItem.get(i).SaleQty = Integer.parseInt(str.substring(7, 12)) / Math.pow(10, WP);
                            }
                        } else if (str.length() == 18) {
                            // 18-digit code "211234500250012345": weight from characters 7 to 11
                            // is 250 / 10^3 = 0.25 with WeightPrecise 3, and amount from 12 to 16
                            // is 1234 / 10^2 = 12.34 with MoneyPrecise 2.
                            int WP = 0;
                            if (!"".equals(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""))) {
                                WP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""));
                            }
                            listItem.get(i).SaleQty = Integer.parseInt(str.substring(7, 12)) / Math.pow(10, WP);
                            int MP = 0;
                            if (!"".equals(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""))) {
                                MP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""));
                            }
                            listItem.get(i).saleMoney = Integer.parseInt(str.substring(12, 17)) / Math.pow(10, MP);
                            // Unit price is derived back from the barcode: 12.34 / 0.25 = 49.36,
                            // rounded to MoneyPrecise decimals.
                            listItem.get(i).SalePrice = ExtFunc.round(listItem.get(i).saleMoney / listItem.get(i).SaleQty, MP);
                        }
                    }
                    // Added straight to activity.list instead of activity.addItem; totals are then
                    // refreshed by caculate().
                    activity.list.add(listItem.get(i));
                }
                activity.caculate();
            }
        }
        //查询停售或淘汰的商品
        String sqlNotNormalQuery = "select  distinct  a.* from Items a left join ItemMultcodes b " +
                "on b.Item_id = a.Item_id where (a.Status = 2 or a.Status = 3) and (a.Item_code like ? or " +
                "a.Item_name like ? or a.Mnemonic like ? or b.Code like ?) limit ?";
        // The fallbacks run only when the normal query returned nothing and the call allows them,
        // so the search for Status 2 or 3 items reuses the same pattern.
        if (items.size() == 0 && isPlucodeQuery) {
            List<Item> items2 = Item.findWithQuery(Item.class, sqlNotNormalQuery, str1, str1, str1, str1,
                    "20");

            // A blocked item shows an alert and stops there; no cloud lookup is made.
            if (items2.size() != 0) {
                iAdapter.notifyDataSetChanged();
                ShowAlertMessage.ShowAlertDialog(mContext, "该商品处于停售或淘汰等无法正常销售状态！");
            } else {
                searchFromCloud(searchStr);
                iAdapter.notifyDataSetChanged();
            }
        } else {
            iAdapter.notifyDataSetChanged();
        }

        // Focus is restored after a delay so the next scan or keystroke lands in the search field.
        etSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                etSearch.requestFocus();
            }
        }, 400);

    }


    /**
     * Adds a scale barcode's weight and/or amount onto an item already in the cart, with the same
     * character ranges and precision settings as onQuerry. With "13-digit weight" format and
     * WeightPrecise 3, scanning "2112345002500" twice gives 0.25 + 0.25 = 0.5.
     */
    public void SetBalanceAdd(int i, String str) {
        if (!listItem.get(i).MeasureFlag.equalsIgnoreCase("p")) {
            if (str.length() == 13) {
                if ("13位金额码".equals(pref.getShare().getString(SharedPreUtil.CodeFormat, ""))) {
                    int MP = 0;
                    if (!"".equals(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""))) {
                        MP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""));
                    }
                    // The amount accumulates, and quantity is recomputed from the new total at the
                    // current SalePrice.
                    listItem.get(i).saleMoney += Integer.parseInt(str.substring(7, 12)) / Math.pow(10, MP);
                    listItem.get(i).SaleQty = listItem.get(i).saleMoney / listItem.get(i).SalePrice;
                } else if ("13位重量码".equals(pref.getShare().getString(SharedPreUtil.CodeFormat, ""))) {
                    int WP = 0;
                    if (!"".equals(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""))) {
                        WP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""));
                    }
                    listItem.get(i).SaleQty += Integer.parseInt(str.substring(7, 12)) / Math.pow(10, WP);
                }
            } else if (str.length() == 18) {
                int WP = 0;
                if (!"".equals(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""))) {
                    WP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.WeightPrecise, ""));
                }
                listItem.get(i).SaleQty += Integer.parseInt(str.substring(7, 12)) / Math.pow(10, WP);
                int MP = 0;
                if (!"".equals(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""))) {
                    MP = Integer.parseInt(pref.getShare().getString(SharedPreUtil.MoneyPrecise, ""));
                }
                listItem.get(i).saleMoney += Integer.parseInt(str.substring(12, 17)) / Math.pow(10, MP);
                // Unit price is recomputed from the accumulated totals, so it is a weighted
                // average of both scans.
                listItem.get(i).SalePrice = ExtFunc.round(listItem.get(i).saleMoney / listItem.get(i).SaleQty, MP);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the cloud lookup on a new thread while a progress bar is shown; results return to the
     * main thread only through myMessageHandler messages, since views cannot be touched from this
     * thread.
     */
    public void searchFromCloud(String searchStr) {
        // Reset first so an unrecognised response type reports a null item rather than one from an
        // earlier lookup.
        searchItem = null;
        ProgressBarUtil.showBar(mContext, R.string.PosAddSaleDialog_query);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject param = HttpHelper.getPostJson(mContext);
                    param.put("ItemCode", searchStr);
                    JSONObject jsonResponse = HttpHelper.RequestWithReturn(mContext, "client/clientitems/CloudItemQuery", param, myMessageHandler);

                    if (jsonResponse != null) {
                        // ItemType "0": the server item is parsed, given its Id as ItemId and its
                        // SalePrice as OriginalPrice, and saved locally so later searches find it
                        // offline.
                        if (jsonResponse.getString("ItemType").equalsIgnoreCase("0")) {
                            Gson gson = new Gson();
                            JSONObject obj = new JSONObject(jsonResponse.get("CreatedItem").toString());
                            searchItem = gson.fromJson(obj.toString(), Item.class);

                            try {
                                searchItem.ItemId = obj.getLong("Id");
                                searchItem.OriginalPrice = searchItem.SalePrice;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Item.save(searchItem);
                            ProgressBarUtil.dismissBar();

                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG1;
                            myMessageHandler.sendMessage(msg);
                        } else if (jsonResponse.getString("ItemType").equalsIgnoreCase("1")) {
                            Gson gson = new Gson();
                            JSONObject obj = new JSONObject(jsonResponse.get("CreatedItem").toString());
                            searchItem = gson.fromJson(obj.toString(), Item.class);

                            try {
                                searchItem.ItemId = obj.getLong("Id");
                                searchItem.OriginalPrice = searchItem.SalePrice;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG2;
                            myMessageHandler.sendMessage(msg);
                        } else {

                            // Any other type sends MSG3 with searchItem still null.
                            Message msg = myMessageHandler.obtainMessage();
                            msg.what = ADD_ITEM_ACTION_MSG3;
                            myMessageHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, JSON parsing included, becomes a 1001 message whose text the
                    // handler shows in a dialog.
                    myMessageHandler.sendMessage(myMessageHandler.obtainMessage(1001, "查询错误"));
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread and is the only place cloud results touch the views or the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 and 1002 both carry their text in msg.obj, which must not be null here.
                case 1001: // 查询错误
                case 1002:
                    ProgressBarUtil.dismissBar();
                    MessageDialog dDialog = new MessageDialog(mContext, msg.obj.toString());
                    dDialog.show();
                    break;

                // The saved cloud item replaces all current results as the only row.
                case ADD_ITEM_ACTION_MSG1:

                    ProgressBarUtil.dismissBar();
                    listItem.clear();
                    listItem.add(searchItem);
                    iAdapter.notifyDataSetChanged();

                    break;

                // Both remaining cases let the activity decide with the searched text and whatever
                // item was parsed.
                case ADD_ITEM_ACTION_MSG2:

                    ProgressBarUtil.dismissBar();
                    activity.showIfAdd(searchStr, searchItem);
                    break;

                case ADD_ITEM_ACTION_MSG3:
                    ProgressBarUtil.dismissBar();
                    activity.showIfAdd(searchStr, searchItem);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Open and close callbacks for an input panel.
     */
    public interface InputListenner {
        void open();

        void close();
    }
}
