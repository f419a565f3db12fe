/*
 * Shows the signed-in user's own rating and usage summary inside a title-bar screen of the hosting
 * MainActivity. When the view is created, a broadcast receiver is registered with the activity,
 * the title bar is set up, and a request with event 5503 carrying the user id is handed to an
 * RSdata object and started. When a broadcast with the "myInfo" flag arrives, the root layout is
 * rebuilt from the shared AM.user_t and AM.mypraise values. The receiver is unregistered again in
 * onDestroyView.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;

import java.nio.ByteBuffer;

public class KoubeiFragment extends Fragment{

    private MainActivity activity;
    private MyBroadcastReceiver receiver;
    private View view;
    private RelativeLayout rl_root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        receiver = new MyBroadcastReceiver();
        // getActivity() is null when the fragment is not attached; registration is then skipped,
        // and onDestroyView checks the same field before unregistering.
        if(activity != null){
            activity.regLB(receiver);
        }
        view = View.inflate(getActivity(), R.layout.fragment_koubei, null);
        initView();
        initListener();
        initData();
        return view;
    }

    private void initView() {
        //口碑信息
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
    }

    private void initListener() {

    }

    /**
     * The title bar is configured before the request is sent, so the screen shows its title while
     * the reply is pending.
     */
    private void initData(){
        activity.setTitle(getString(R.string.tit_koubei));
        activity.setLeft("", View.GONE, null);
        activity.setRight("", View.GONE, null);
        activity.setTitleLayoutVisible(View.VISIBLE);

        getMyInfo();
    }

    /**显示自己的口碑*/
    private void showMyKoubei(){
        // Clearing first keeps repeated broadcasts from stacking a second copy of the layout on
        // top of the first.
        rl_root.removeAllViews();

        // Only utype 0 and 1 add a layout; any other value leaves the root empty after the clear.
        if(AM.user_t.utype == 0){
            View suserKoubeiView = View.inflate(activity, R.layout.koubei_suser, null);
            RatingBar rb_hz = (RatingBar) suserKoubeiView.findViewById(R.id.rb_hz);
            RatingBar rb_js = (RatingBar) suserKoubeiView.findViewById(R.id.rb_js);
            RatingBar rb_xl = (RatingBar) suserKoubeiView.findViewById(R.id.rb_xl);
            RatingBar rb_td = (RatingBar) suserKoubeiView.findViewById(R.id.rb_td);
            TextView tv_hzValue = (TextView) suserKoubeiView.findViewById(R.id.tv_hzValue);
            TextView tv_jsValue = (TextView) suserKoubeiView.findViewById(R.id.tv_jsValue);
            TextView tv_xlValue = (TextView) suserKoubeiView.findViewById(R.id.tv_xlValue);
            TextView tv_tdValue = (TextView) suserKoubeiView.findViewById(R.id.tv_tdValue);
            TextView tv_good_count = (TextView) suserKoubeiView.findViewById(R.id.tv_good_count);
            TextView tv_normal_count = (TextView) suserKoubeiView.findViewById(R.id.tv_normal_count);
            TextView tv_bad_count = (TextView) suserKoubeiView.findViewById(R.id.tv_bad_count);

            // A zero count skips the averages, which avoids dividing by zero, and the bars and
            // texts keep their layout defaults.
            if(AM.mypraise.count != 0){
                // Each value is a per-review average, for example cargo 90 over count 2 gives 45,
                // shown as a 4.5 rating and the text "45".
                float hzValue = AM.mypraise.cargo/AM.mypraise.count;
                float jsValue = AM.mypraise.price/AM.mypraise.count;
                float xlValue = AM.mypraise.eff/AM.mypraise.count;
                float tdValue = AM.mypraise.att/AM.mypraise.count;

                rb_hz.setRating(hzValue/10);
                rb_js.setRating(jsValue/10);
                rb_xl.setRating(xlValue/10);
                rb_td.setRating(tdValue/10);

                tv_hzValue.setText(""+(int)hzValue);
                tv_jsValue.setText(""+(int)jsValue);
                tv_xlValue.setText(""+(int)xlValue);
                tv_tdValue.setText(""+(int)tdValue);

                tv_good_count.setText(AM.mypraise.good+" 次");
                tv_normal_count.setText(AM.mypraise.normal+" 次");
                tv_bad_count.setText(AM.mypraise.bad+" 次");
            }
            rl_root.addView(suserKoubeiView);

        }else if(1 == AM.user_t.utype){
            View puserinfoview = View.inflate(activity, R.layout.koubei_puser, null);
            TextView regtime = (TextView) puserinfoview.findViewById(R.id.puserinfo_regtime);
            regtime.setText(""+AM.user_t.regtime);

            TextView search = (TextView) puserinfoview.findViewById(R.id.puserinfo_search);
            search.setText(""+AM.mypraise.search);

            TextView order = (TextView) puserinfoview.findViewById(R.id.puserinfo_order);
            order.setText(""+AM.mypraise.order);

            TextView hit = (TextView) puserinfoview.findViewById(R.id.puserinfo_hit);
            hit.setText(""+AM.mypraise.strike);

            TextView good = (TextView) puserinfoview.findViewById(R.id.puserinfo_good);
            good.setText(AM.mypraise.good+" 次");

            TextView normal = (TextView) puserinfoview.findViewById(R.id.puserinfo_normal);
            normal.setText(AM.mypraise.normal+" 次");

            TextView bad = (TextView) puserinfoview.findViewById(R.id.puserinfo_bad);
            bad.setText(AM.mypraise.bad+" 次");
            rl_root.addView(puserinfoview);
        }

    }

    /**向服务器请求自己的赞*/
    private void getMyInfo(){
        // The message header carries event 5503, this phone's number as id, and a fixed 15-byte
        // body length.
        MSG_H h = new MSG_H();
        h.ev = 5503;
        h.id = GV.MYPHONE;
        h.len = 15;
        // The buffer is sized for header plus body; a freshly allocated ByteBuffer is zero-filled,
        // so body bytes not written stay zero.
        ByteBuffer req = ByteBuffer.allocate(h.len+GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);

        // getBytes uses the platform default charset; if the id needs more bytes than remain after
        // the header, put throws BufferOverflowException.
        byte []by = AM.user_t.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        // Skipping to mark + 15 fixes the body at 15 bytes whatever the id length, leaving the
        // unused tail as zero padding.
        req.position(mark + 15);

        RSdata rq = new RSdata(req);
        rq.start();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so broadcasts without it do not redraw the screen.
            boolean myInfo = intent.getBooleanExtra("myInfo", false);
            if(myInfo){
                showMyKoubei();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if(activity != null){
            activity.unregLB(receiver);
        }
        super.onDestroyView();
    }
}
