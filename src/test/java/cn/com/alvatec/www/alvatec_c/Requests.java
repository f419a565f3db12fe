package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

/**
 * For the rule tests: sends a request the way the app's screens do (RS header, RSdata on the app's
 * connection, as the logged-in phone) and waits for the app's broadcast of the reply.
 */
final class Requests {
    private Requests() {
    }

    /** Sends ev with body and returns the first broadcast carrying extra within 4 s, or null. */
    static Intent send(AppDriver app, int ev, byte[] body, final String extra) {
        final Intent[] got = new Intent[1];
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (got[0] == null && intent.hasExtra(extra)) got[0] = intent;
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Utils.getContext());
        lbm.registerReceiver(r, new IntentFilter("alvatec_c_broadcast"));
        MSG_H h = new MSG_H();
        h.ev = (short) ev;
        h.id = GV.MYPHONE;
        h.len = body.length;
        ByteBuffer req = ByteBuffer.allocate(17 + body.length);
        RS.write_msghead(req, h);
        req.put(body);
        new RSdata(req).start();
        for (int i = 0; i < 40 && got[0] == null; i++) app.run(100);
        lbm.unregisterReceiver(r);
        return got[0];
    }

    /** Text in an n-byte slot padded with zeros (GBK when gbk). */
    static byte[] slot(String s, int n, boolean gbk) {
        byte[] x = s.getBytes(Charset.forName(gbk ? "GBK" : "UTF-8"));
        byte[] b = new byte[n];
        System.arraycopy(x, 0, b, 0, x.length);
        return b;
    }

    /** 5505 body: order id, new state, pay type, amount, serial, no deposit notice. */
    static byte[] orderState(String id, int next, int pay, int money) {
        return ByteBuffer.allocate(66).put(slot(id, 16, false)).put((byte) next).put((byte) pay).putInt(money)
                .put(slot(Utils.getliuShuiHao(), 17, false)).array();
    }
}
