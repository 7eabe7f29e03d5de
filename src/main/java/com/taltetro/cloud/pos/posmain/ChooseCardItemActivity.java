/*
 * Matches sale items to card entries by ItemCode, lets the user edit how many times each card is
 * used, and returns the sale list split for card use. getData reads both lists from the intent,
 * and initItem pre-fills each card's useTimes. The adapter writes the user's edits back into
 * useTimes. On Sure, CheckItem validates the totals per item; only when it returns an empty string
 * does editItem split items, tag card units and finish with result 596 and the new list under
 * "list". Items and cards are changed in place, so listFen holds some of the same Item objects as
 * listItem.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.adapter.ChooseCardAdapter;
import com.taltetro.tdhelper.model.PosEnumDiscountType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseCardItemActivity extends BaseActivity {


    @BindView(R.id.ivBack)
    RelativeLayout ivBack;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.lvCard)
    ListView lvCard;
    private List<CardItem> listCard;
    private ChooseCardAdapter adapter;
    private List<Item> listItem;
    /**
     * Output list, cleared and rebuilt on each editItem call; it mixes clones with original
     * listItem objects.
     */
    private List<Item> listFen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_carditem);
        ButterKnife.bind(this);
        setTColor(this, getResources().getColor(R.color.blue_color));
        getData();
        initView();

    }

    private void getData() {
        // Both extras must be present; the unchecked casts require the caller to put Lists of
        // CardItem and Item under "listcard" and "listitem".
        listCard = (List<CardItem>) getIntent().getExtras().getSerializable("listcard");
        listItem = (List<Item>) getIntent().getExtras().getSerializable("listitem");
        initItem();
    }

    /**
     * Spreads each item's quantity across cards with the same ItemCode in list order. For example,
     * SaleQty 5 with cards of usableNum 3 and 4 gives useTimes 3, then 2, and stops. If the cards
     * together hold less, each takes its full usableNum and the rest stays unassigned. Any item
     * with a matching card is marked isCard, and SaleQty is truncated to int.
     */
    private void initItem() {
        for (Item flow : listItem) {
            int qty = (int) flow.SaleQty;
            for (CardItem item : listCard) {
                if (item.ItemCode.equals(flow.ItemCode)) {
                    flow.isCard = true;
                    int use = ExtFunc.ParseInt(item.usableNum);
                    if (use >= qty) {
                        item.useTimes = qty;
                        break;
                    } else {
                        item.useTimes = use;
                        qty -= use;
                    }
                }
            }
        }
    }

    /**
     * Returns the first error text found, or "" when every card item passes. For each card item it
     * compares the summed useTimes (use) with the summed tempUseNum (allUse) and the truncated
     * SaleQty (qty).
     */
    private String CheckItem() {
        String message = "";
        for (Item flow : listItem) {
            if (!flow.isCard) {
                continue;
            } else {
                int qty = (int) flow.SaleQty;
                int use = 0;
                int allUse = 0;
                for (CardItem item : listCard) {
                    if (item.ItemCode.equals(flow.ItemCode)) {
                        flow.isCard = true;
                        use += item.useTimes;
                        allUse += ExtFunc.ParseInt(item.tempUseNum);
                    }
                }
                // With qty 2 and allUse 3: use 4 fails the first rule, use 3 fails the second, use
                // 1 fails the third, and use 2 passes.
                if (use > allUse) {
                    message = "消费次数不可大于可用次数,请修改";
                    break;
                } else if (use > qty) {
                    message = "消费次数大于商品数量,请修改";
                    break;

                } else if (use < qty && use != allUse) {
                    message = "消费次数小于商品数量,请修改";
                    break;
                } else if (use < qty && use == allUse) {
                    // Using every available use while still short of qty is allowed, as with qty
                    // 5, allUse 3 and use 3. Only a toast is shown and checking continues, because
                    // editItem will split off the uncovered quantity.
                    Toast.makeText(ChooseCardItemActivity.this, "商品数量大于次卡可用次数", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return message;
    }

    /**
     * Builds listFen in two passes and then assigns cards. The first pass splits off quantity that
     * the cards can't cover. The second pass breaks every card item into units of one. Finally,
     * each unit is linked to a card.
     */
    private void editItem() {
        listFen.clear();
        for (Item flow : listItem) {
            if (flow.isCard) {
                int allUse = 0; //实际使用次数
                int qty = (int) flow.SaleQty;
                for (CardItem item : listCard) {
                    if (item.ItemCode.equals(flow.ItemCode)) {
                        allUse += ExtFunc.ParseInt(item.tempUseNum);
                    }
                }
                // For example, qty 5 with allUse 3 adds a clone of SaleQty 2 at MemberPrice that
                // is no longer a card item. The original drops to SaleQty 3, and both saleMoney
                // values are recomputed as SalePrice times SaleQty.
                if (qty > allUse) {//次卡数量不够，分拆Item
                    int num = qty - allUse;
                    try {
                        Item newItem = (Item) flow.clone();
                        newItem.SaleQty = num;
                        newItem.isCard = false;
                        newItem.saleMoney = newItem.SalePrice * newItem.SaleQty;
                        newItem.DiscountType= PosEnumDiscountType.MemberPrice;
                        listFen.add(newItem);
                        flow.SaleQty = allUse;
                        flow.saleMoney = flow.SalePrice * flow.SaleQty;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Split-off remainders from the pass above come first in listFen, then listItem in order.
        // Non-card items are added as they are.
        for (Item item : listItem) {
            if (!item.isCard) {
                listFen.add(item);
            } else {
                // A card item of SaleQty 0 falls to the loop below, which runs zero times, so
                // nothing is added for it.
                if (item.SaleQty == 1) {
                    listFen.add(item);
                } else {
                    int qty = (int) item.SaleQty;
                    Item newItem = new Item();
                    // For example, SaleQty 3 becomes three clones of SaleQty 1, each with
                    // saleMoney equal to SalePrice; the original object itself is not added.
                    for (int i = 0; i < qty; i++) {
                        try {
                            newItem = (Item) item.clone();

                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        newItem.SaleQty = 1;
                        newItem.saleMoney = newItem.SalePrice * newItem.SaleQty;
                        listFen.add(newItem);
                    }
                }
            }
        }

        // Each card's tempUseNum becomes its usableNum before the units below take uses from
        // useTimes.
        for (CardItem item : listCard) {
            item.usableNum = item.tempUseNum;
        }
        // Each card unit takes the first card of its item in list order with useTimes left,
        // decrementing it and tagging the unit MemberCard with that CardId.
        for (Item flow : listFen) {
            if (flow.isCard) {
                for (CardItem item : listCard) {
                    if (item.useTimes != 0 && item.ItemCode.equals(flow.ItemCode)) {
                        item.useTimes--;
                        flow.DiscountType=PosEnumDiscountType.MemberCard;
                        String id=item.CardId;
                        flow.cardID=id;
                        Log.e("dd",id);
                        break;
                    }
                }
            }
        }
        // Result 596 carries the split list; the caller reads it from the "list" extra.
        Intent intent = new Intent(ChooseCardItemActivity.this, PosMainActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("list", (Serializable) listFen);
        intent.putExtras(mBundle);
        setResult(596, intent);
        finish();

    }


    private void initView() {
        adapter = new ChooseCardAdapter(listCard, ChooseCardItemActivity.this);
        lvCard.setAdapter(adapter);

        // Each edit in the list writes the chosen count into the card at that row, which CheckItem
        // then sums as use.
        adapter.listenner = new ChooseCardAdapter.onOperateListenner() {
            @Override
            public void onOperate(int num, int pos) {
                listCard.get(pos).useTimes = num;

            }
        };

        RelativeLayout ivBack = (RelativeLayout) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @OnClick({R.id.ivBack, R.id.tvSure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSure:
                // Any non-empty message blocks editItem and is shown as an alert, so nothing is
                // returned until the counts pass.
                String message = CheckItem();
                if (!message.equals("")) {
                    ShowAlertMessage.ShowAlertDialog(ChooseCardItemActivity.this, message);
                } else {
                    editItem();
                }
                break;
        }
    }
}
