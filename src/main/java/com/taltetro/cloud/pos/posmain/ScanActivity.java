/*
 * Builds a sale list from codes entered one at a time, each looked up in the local item store. The
 * editor action and the add button both go through addCode. It either adds one to a line already
 * in items, or queries the store and appends the first match at quantity 1. refresh then rebuilds
 * the display strings in rows, the list the adapter reads. Tapping 完成 returns the items
 * themselves, with their SaleQty, to the caller.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码开单: each code typed (or entered by a keyboard scanner) is looked up among the local items
 * and added at quantity 1, or one more of an item already listed. 完成 returns the lines under
 * "list" with the result code 352.
 */
public class ScanActivity extends Activity {

    /**
     * Passed to setResult in place of RESULT_OK, so the caller must compare against this value to
     * pick up the list.
     */
    public static final int RESULT_CODE = 352;

    private EditText etCode;
    /**
     * Kept apart from rows: items are what goes back to the caller, while rows only feeds the list
     * view and is rebuilt from items on every change.
     */
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_items);
        etCode = (EditText) findViewById(R.id.et_scan_code);
        ListView lv = (ListView) findViewById(R.id.lv_scan_items);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        lv.setAdapter(adapter);
        // Any editor action, such as the Enter key a keyboard scanner sends, adds the code;
        // returning true marks the action as handled.
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                addCode();
                return true;
            }
        });
        findViewById(R.id.tv_scan_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode();
            }
        });
        findViewById(R.id.tv_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("list", items);
                data.putExtras(b);
                setResult(RESULT_CODE, data);
                finish();
            }
        });
        findViewById(R.id.tv_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addCode() {
        String code = etCode.getText().toString().trim();
        if (code.length() == 0)
            return;
        // Cleared before the lookup, so the field is ready for the next scan even when this code
        // is not found.
        etCode.setText("");
        // A code already listed only gets one more unit and no second query; scanning the same
        // code twice shows the row "name  code  x2".
        for (Item it : items) {
            if (code.equals(it.ItemCode)) {
                it.SaleQty += 1;
                refresh();
                return;
            }
        }
        // Only the first match is used when several stored items share the code.
        List<Item> found = Item.find(Item.class, "Item_code = ?", code);
        if (found.isEmpty()) {
            Toast.makeText(this, "没有找到该商品：" + code, Toast.LENGTH_SHORT).show();
            return;
        }
        Item item = found.get(0);
        // Assigned rather than incremented, so a new line always starts at 1 whatever SaleQty the
        // stored record held.
        item.SaleQty = 1;
        items.add(item);
        refresh();
    }

    private void refresh() {
        rows.clear();
        for (Item it : items)
            rows.add(it.ItemName + "  " + it.ItemCode + "  x" + it.SaleQty);
        adapter.notifyDataSetChanged();
    }
}
