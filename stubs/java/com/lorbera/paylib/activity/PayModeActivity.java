// Plain stand-in (stubs/java) for the payment library's pay screen (the payment service is not
// rebuilt): it shows the order (title, description, order code, price). Paying always answers
// unpaid: the screen returns RESULT_CANCELED, as does going back.
package com.lorbera.paylib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sx.smartcampus.R;

public class PayModeActivity extends Activity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESC = "desc";
    private static final String EXTRA_ORDER_CODE = "orderCode";
    private static final String EXTRA_PRICE = "price";

    public static void actionStart(Activity activity, int requestCode, String title, String desc, String orderCode, double price) {
        actionStart(activity, requestCode, title, desc, orderCode, price, false);
    }

    /** flag: the last argument some screens pass; it changes nothing here. */
    public static void actionStart(Activity activity, int requestCode, String title, String desc, String orderCode, double price, boolean flag) {
        Intent intent = new Intent(activity, PayModeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DESC, desc);
        intent.putExtra(EXTRA_ORDER_CODE, orderCode);
        intent.putExtra(EXTRA_PRICE, price);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paylib_activity_pay_mode);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_pay_title)).setText(intent.getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.tv_pay_desc)).setText(intent.getStringExtra(EXTRA_DESC));
        ((TextView) findViewById(R.id.tv_pay_order_code)).setText(getString(R.string.pay_order_code, intent.getStringExtra(EXTRA_ORDER_CODE)));
        ((TextView) findViewById(R.id.tv_pay_price)).setText(getString(R.string.pay_price, intent.getDoubleExtra(EXTRA_PRICE, 0)));
        setResult(RESULT_CANCELED);
        findViewById(R.id.tv_pay_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PayModeActivity.this, R.string.pay_unavailable, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
