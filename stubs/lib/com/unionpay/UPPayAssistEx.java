/*
 * Stand-in for the UnionPay payment plug-in SDK (com.unionpay.UPPayAssistEx), which no registry
 * reachable here serves. A billing service: the stand-in answers unpaid, always.
 *
 * It acts as an installed plug-in that declines every payment: startPay opens UPPayResultActivity
 * for a result, which returns at once with "pay_result" = "cancel", so the caller's
 * onActivityResult sees a cancelled payment. No payment is ever made.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_PAY = 10;

    /** The stand-in plug-in is always there. */
    public static boolean checkInstalled(Context context) {
        return true;
    }

    /** Nothing to install: checkInstalled is always true. */
    public static void installUPPayPlugin(Context context) {
    }

    /** spId, sysProvider, tn (the server's order number) and mode are not used: nothing is paid. */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, UPPayResultActivity.class), REQUEST_PAY);
    }
}
