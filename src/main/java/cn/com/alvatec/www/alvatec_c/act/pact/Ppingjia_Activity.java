/*
 * Collects four ratings for an order and submits them to the server as one binary request, then
 * waits for a broadcast reply. Each RatingBar callback writes the rating times ten into its value
 * TextView and calls changeSum, which adds the four values into a good, medium or bad verdict.
 * OkPingJia sends through sendPingJiaMsg, asking first only when the verdict is bad. The value
 * TextViews hold the shared state: changeSum and OkPingJia parse their text back into integers, so
 * they must always hold integer strings. The receiver registered in onCreate and released in
 * onDestroy shows the success dialog, which notifies other screens and closes this one.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;

public class Ppingjia_Activity extends BaseActivity {

    private RatingBar rb_hz;
    private RatingBar rb_js;
    private RatingBar rb_xl;
    private RatingBar rb_td;
    private TextView tv_hzValue;
    private TextView tv_jsValue;
    private TextView tv_xlValue;
    private TextView tv_tdValue;
    private TextView tv_l;
    private TextView tv_r;
    private TextView tv_title;
    /**
     * Only changeSum writes this and only OkPingJia reads it, so if no rating ever changes, the 0
     * set here is what gets sent.
     */
    private byte type = 0;        //0为好评 1为中评 2为差评
    private TextView tv_sum;
    private ImageView iv_sum;
    /**
     * Required extra; sendPingJiaMsg writes it into a fixed 16-byte field of the request.
     */
    private String orderId;

    private PingjiaReceiver pingjia_receive;     //广播接收器
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puserpingjia);
        orderId = getIntent().getStringExtra("orderId");
        if(orderId == null || orderId.equals("")){
            Utils.showToast("订单为空",3000);
            finish();
        }
        // Registered before the views are set up and unregistered in onDestroy, so a reply can
        // arrive at any point while the screen exists.
        pingjia_receive = new PingjiaReceiver();
        regLB(pingjia_receive);
        initView();
        initListener();
        initData();
    }
    /**
     * 显示评价成功的对话框
     */
    private void showPingSuccessDialog() {
        // Closes the progress dialog that OkPingJia opened when it sent the request.
        TipManager.closeProgressDialog();       //关闭掉评价后的进度条
        TipManager.showCustomDialog(new CustomDialog.Builder(this)
                .setTitle("提示").setMessage("评价操作成功").setPosBgDraw(R.drawable.dia_sele_onedefbtn).
                        setPosBtn("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TipManager.closeCustomDialog();
                                // The intent carries no action, only isChangeState=true, and is
                                // sent through sendLB before the screen closes.
                                Intent intent_order = new Intent();
                                intent_order.putExtra("isChangeState",true);
                                sendLB(intent_order);
                                finisAnimAct();
                            }
                        }), false);
    }

    @Override
    protected void onDestroy() {
        // The null check plus clearing the field keep the receiver from being unregistered twice.
        if(pingjia_receive != null){
            unregLB(pingjia_receive);
            pingjia_receive = null;
        }
        super.onDestroy();
    }

    private void initView() {
        rb_hz = (RatingBar) findViewById(R.id.rb_hz);
        rb_js = (RatingBar) findViewById(R.id.rb_js);
        rb_xl = (RatingBar) findViewById(R.id.rb_xl);
        rb_td = (RatingBar) findViewById(R.id.rb_td);

        tv_hzValue = (TextView) findViewById(R.id.tv_hzValue);
        tv_jsValue = (TextView) findViewById(R.id.tv_jsValue);
        tv_xlValue = (TextView) findViewById(R.id.tv_xlValue);
        tv_tdValue = (TextView) findViewById(R.id.tv_tdValue);

        tv_l = (TextView) findViewById(R.id.T_L);
        tv_r = (TextView) findViewById(R.id.T_R);
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        iv_sum = (ImageView) findViewById(R.id.iv_sum);
    }

    private void initListener() {
        rb_hz.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only a change made by the user rewrites the text, for example 3.5 stars becomes
                // "35", but changeSum runs on every change so the verdict stays current.
                if (fromUser) {
                    tv_hzValue.setText((int) (rating * 10) + "");
                }
                changeSum();
            }
        });
        rb_js.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    tv_jsValue.setText((int) (rating * 10) + "");
                }
                changeSum();
            }
        });
        rb_xl.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    tv_xlValue.setText((int) (rating * 10) + "");
                }
                changeSum();
            }
        });
        rb_td.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    tv_tdValue.setText((int) (rating * 10) + "");
                }
                changeSum();
            }
        });

        tv_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

        //滑动时同步更新分值
        rb_hz.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each ACTION_MOVE the current rating is copied into the text while dragging,
                // before the final change callback. Returning false lets the RatingBar still
                // handle the touch itself.
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                    tv_hzValue.setText(((int)(rb_hz.getRating()*10))+"");
                    changeSum();
                }
                return false;
            }
        });

        rb_js.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                    tv_jsValue.setText(((int)(rb_js.getRating()*10))+"");
                    changeSum();
                }
                return false;
            }
        });
        rb_xl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                    tv_xlValue.setText(((int)(rb_xl.getRating()*10))+"");
                    changeSum();
                }
                return false;
            }
        });
        rb_td.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                    tv_tdValue.setText(((int)(rb_td.getRating()*10))+"");
                    changeSum();
                }
                return false;
            }
        });
    }

    private void initData() {
        tv_l.setText("返回");
        tv_r.setVisibility(View.GONE);
        tv_title.setText("评价卖家");
    }

    /**
     * Parses the four value texts, adds them, and picks the verdict from two thresholds. For
     * example, 40+40+40+40=160 gives 好评 with type 0, 35+30+30+30=125 gives 中评 with type 1, and a
     * sum of 119 gives 差评 with type 2.
     */
    private void changeSum() {
        // Integer.parseInt throws on text that is not an integer, so the value TextViews must
        // already hold numbers before the first rating change.
        int hzValue = Integer.parseInt(tv_hzValue.getText().toString());
        int jsValue = Integer.parseInt(tv_jsValue.getText().toString());
        int xlValue = Integer.parseInt(tv_xlValue.getText().toString());
        int tdValue = Integer.parseInt(tv_tdValue.getText().toString());
        int sum = hzValue + jsValue + xlValue + tdValue;
        if(sum >= 160){
            tv_sum.setText("好评");
            tv_sum.setTextColor(Color.RED);
            iv_sum.setBackgroundResource(R.mipmap.icon_face_hao);
            type = 0;
        }else if(sum>= 120){
            tv_sum.setText("中评");
            tv_sum.setTextColor(Color.BLUE);
            iv_sum.setBackgroundResource(R.mipmap.icon_face_zhong);
            type = 1;
        }else{
            tv_sum.setText("差评");
            tv_sum.setTextColor(Color.GRAY);
            iv_sum.setBackgroundResource(R.mipmap.icon_face_cha);
            type = 2;
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler. The scores are read as strings now
     * and made final so the dialog listener below can capture them.
     */
    public void OkPingJia(View view){
        final String hzValue = tv_hzValue.getText().toString();
        final String jsValue = tv_jsValue.getText().toString();
        final String xlValue = tv_xlValue.getText().toString();
        final String tdValue = tv_tdValue.getText().toString();
        // Only a bad verdict needs a confirmation. Cancel does nothing, and confirm sends the
        // request and shows the same progress dialog as the direct path. The listener reads the
        // type field at the moment the button is pressed.
        if(type == 2){
            CustomDialog.Builder dialog = new CustomDialog.Builder(this).setTitle("提示")
                    .setMessage("您的评价为[差评]，是否确认该评价?").setNegBtn("取消", null)
                    .setPosBtn("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendPingJiaMsg(hzValue,jsValue,xlValue,tdValue,type);
                            TipManager.closeCustomDialog();
                            TipManager.showProgressDialog(Ppingjia_Activity.this,null,
                                    null, true, true);
                        }
                    });
            TipManager.showCustomDialog(dialog,true);
        }else{
            sendPingJiaMsg(hzValue, jsValue, xlValue, tdValue, type);
            TipManager.showProgressDialog(this,null,
                    null, true, true);
        }
    }

    /**
     * 发送评价信息给服务器
     * @param hz    货真
     * @param js    价实
     * @param xl    效率
     * @param td    态度
     * @param type  评价总结
     */
    public void sendPingJiaMsg(String hz,String js,String xl,String td, byte type){

        // Event 5523 with a body of 21 bytes: 16 for the order id, one byte for each of the four
        // scores, and one for the verdict.
        MSG_H h = new MSG_H();
        h.ev = (short) 5523;
        h.id = GV.MYPHONE;
        h.len = 21;

        // The buffer holds the header plus the body. ByteBuffer.allocate zero-fills it, so any
        // field bytes left unwritten are zero.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        // 写入消息头
        RS.write_msghead(req, h);
        // The id is written at the start of its 16-byte field, and moving the position to mark+16
        // skips the unused zero bytes. An id of 10 bytes leaves 6 zero bytes before the scores.
        byte[] by = orderId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 16);
        // Each score is narrowed to one byte. Values 0..127 keep their value, for example 45
        // becomes 0x2D, while larger values would wrap negative.
        byte bhz = (byte) Integer.parseInt(hz);
        byte bjs = (byte) Integer.parseInt(js);
        byte bxl = (byte) Integer.parseInt(xl);
        byte btd = (byte) Integer.parseInt(td);
        req.put(bhz);
        req.put(bjs);
        req.put(bxl);
        req.put(btd);
        req.put(type);

        // The buffer is handed to RSdata and started here. The reply does not come back to this
        // method; it arrives as a broadcast handled by PingjiaReceiver.
        RSdata rsdata = new RSdata(req);
        rsdata.start();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * Acts only when pingJiaResult is exactly "success". A missing extra or any other value is
     * ignored and leaves the progress dialog as it is.
     */
    private class PingjiaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pingJiaResult = intent.getStringExtra("pingJiaResult");
            if(pingJiaResult != null){
                if(pingJiaResult.equals("success")){
                    showPingSuccessDialog();
                }
            }
        }
    }
}
