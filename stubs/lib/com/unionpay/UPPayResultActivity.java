/*
 * Part of the stand-in for the UnionPay payment plug-in SDK (com.unionpay), which no registry
 * reachable here serves. A billing service: this screen shows nothing and answers at once that the
 * payment was cancelled ("pay_result" = "cancel"). It never answers "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
