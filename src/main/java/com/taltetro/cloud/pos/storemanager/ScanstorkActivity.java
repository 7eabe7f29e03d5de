package com.taltetro.cloud.pos.storemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.tdhelper.R;

/**
 * 扫描条码: the code is typed (or entered by a scanner acting as a keyboard) and returned to the
 * caller under "code" with the result code 8561; back returns nothing.
 */
public class ScanstorkActivity extends Activity {

    public static final int RESULT_CODE = 8561;

    protected EditText etCode;

    /** The result code the callers of this screen check. */
    protected int resultCode() {
        return RESULT_CODE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        etCode = (EditText) findViewById(R.id.et_scan_code);
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                returnCode();
                return true;
            }
        });
        findViewById(R.id.tv_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCode();
            }
        });
        findViewById(R.id.tv_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void returnCode() {
        String code = etCode.getText().toString().trim();
        if (code.length() == 0)
            return;
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(resultCode(), data);
        finish();
    }
}
