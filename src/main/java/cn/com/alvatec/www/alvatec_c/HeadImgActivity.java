/*
 * Shows a grid of 24 avatar images and returns the index of the one the user picks. Each image
 * file is read from GV.APPPATH. If a file is missing, the cell shows a placeholder and
 * HandlerEvent.getpicturereq asks for the file; MyReceiver then draws it once a "picture"
 * broadcast names it. The single selection lives in lastSeletPositon, where 999 means none, and
 * ImageAdapter redraws the tick and grey tint from it. The receiver is registered with regLB in
 * onCreate and removed with unregLB in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;

/**
 * 选择头像
 */
public class HeadImgActivity extends BaseActivity {
    private GridView gv;
    private TextView tv_title, tv_left, tv_right;
    private Button btn_commit;
    //图片名
    private String[] headImgs = new String[]{
            "h0.jpg",
            "h1.jpg",
            "h2.jpg",
            "h3.jpg",
            "h4.jpg",
            "h5.jpg",
            "h6.jpg",
            "h7.jpg",
            "h8.jpg",
            "h9.jpg",
            "h10.jpg",
            "h11.jpg",
            "h12.jpg",
            "h13.jpg",
            "h14.jpg",
            "h15.jpg",
            "h16.jpg",
            "h17.jpg",
            "h18.jpg",
            "h19.jpg",
            "h20.jpg",
            "h21.jpg",
            "h22.jpg",
            "h23.jpg",
    };
    //记录上一次选择的position
    //初始值设置一个大值，表明未选择
    private int lastSeletPositon = 999;
    private ImageAdapter adapter;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_head_img);
        receiver = new MyReceiver();
        regLB(receiver);
        // initListener runs before initData, so adapter is still null here; the click handlers
        // only read it when a click happens, after initData has set it.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        gv = (GridView) findViewById(R.id.gv);
        btn_commit = (Button) findViewById(R.id.btn_commit);
    }

    private void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected cell again clears the choice. For example, tap 3 gives 3,
                // tap 3 again gives 999, and tap 5 gives 5.
                if (position == lastSeletPositon) {
                    lastSeletPositon = 999;
                } else {
                    lastSeletPositon = position;
                }
                // Every visible cell is rebound, so the cell that was selected before loses its
                // tick and tint.
                adapter.notifyDataSetChanged();
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unselected value 999 is larger than the 24 names and fails this check, which
                // shows the toast. Any grid position from 0 to 23 passes.
                if (lastSeletPositon <= headImgs.length) {
                    Intent intent = new Intent();
                    intent.putExtra("seleImgPosition", lastSeletPositon);
                    // The caller gets the grid index under "seleImgPosition" with result code 999,
                    // not the file name.
                    setResult(999, intent);
                    finisAnimAct();
                }else {
                    Utils.showToast("请选择头像后提交",3000);
                }
            }
        });
    }

    private void initData() {
        tv_title.setText("选择头像");
        tv_right.setVisibility(View.GONE);
        tv_left.setText("返回");
        adapter = new ImageAdapter();
        gv.setAdapter(adapter);
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return headImgs.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new cell is inflated only when there is no recycled view, so every state below
                // must be set again on each call.
                convertView = View.inflate(HeadImgActivity.this, R.layout.headimg_lv, null);
            }
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            CheckBox cb_img = (CheckBox) convertView.findViewById(R.id.cb_img);
            String imgname = headImgs[position];
            // The file name is used as the image view's tag so that MyReceiver can find this cell
            // with findViewWithTag when the download arrives.
            iv_img.setTag(imgname);
            cb_img.setTag(position);
            String filename = GV.APPPATH + "/" + imgname;
            File f = new File(filename);
            // Each time a cell whose file is still missing is bound, another request is sent.
            if (!f.exists()) {
                iv_img.setImageResource(R.mipmap.icon_pic_load);
                HandlerEvent.getpicturereq(imgname);
            } else {
                MyApplication.getBitmapUtils().display(iv_img, filename);
            }
            //选择头像
            if (lastSeletPositon <= headImgs.length) {
                // A recycled cell may still hold the tick or tint of another position, so both
                // branches set the checkbox and the filter explicitly.
                if (position == lastSeletPositon) {
                    cb_img.setChecked(true);
                    iv_img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    cb_img.setChecked(false);
                    iv_img.clearColorFilter();
                }
            } else {
                cb_img.setChecked(false);
                iv_img.clearColorFilter();
            }
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregLB(receiver);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String picName = intent.getStringExtra("picture");
            if (picName != null && !picName.equals("")) {
                if (adapter == null) {
                    return;
                }
                // findViewWithTag only searches cells that currently have views. A cell that is
                // off screen gives null and loads the file from disk the next time it is bound.
                View iv = gv.findViewWithTag(picName);
                if (iv != null) {
                    MyApplication.getBitmapUtils().display((ImageView) iv, GV.APPPATH + "/" + picName);
                }
            }
        }
    }
}
