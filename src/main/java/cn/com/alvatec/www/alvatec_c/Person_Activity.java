/*
 * Shows the logged-in user's record and copies its editable values into fields of this screen. A
 * choice list, a date picker, City_Activity (through the "cityId" broadcast) and HeadImgActivity
 * (through onActivityResult) change only those copies. save checks the text fields, writes the
 * copies into AM.user_t and sends the address update. The receiver's "modifyinfo" reply then sets
 * the address, stores the record locally and tells other screens the record changed. Head pictures
 * that are not on disk are requested and shown when a "picture" broadcast names them.
 */
package cn.com.alvatec.www.alvatec_c;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.AuthBrandActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ChoujiangActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ResPoolListActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.MyUserInfoManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

/**
 * 个人资料：查看并修改自己的资料、地址和头像。卖家另有保证金、主营品牌、资源池和抽奖入口。
 * Edits stay on this screen until 保存, which sends them as the own-record update (ev 5500).
 */
public class Person_Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_left, tv_right;
    private ImageView iv_head;
    private TextView per_phone, per_utype, per_regtime, per_sex, per_bird, per_city;
    private EditText et_name, et_shopname, et_address;
    private MyReceiver receiver;

    // Values being edited, written to AM.user_t on 保存.
    private byte sex, picidx;
    /**
     * headName is the file of the head on screen. It is compared with incoming "picture"
     * broadcasts so that only that file is drawn.
     */
    private String bird, cityId, headName;
    /** The address sent with 保存; it becomes AM.user_t.addr when the reply (6500) arrives. */
    private String inputAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        receiver = new MyReceiver();
        // Registered before showHead may request a missing picture, so the arrival broadcast is
        // not missed.
        regLB(receiver);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        per_phone = (TextView) findViewById(R.id.per_phone);
        per_utype = (TextView) findViewById(R.id.per_utype);
        per_regtime = (TextView) findViewById(R.id.per_regtime);
        per_sex = (TextView) findViewById(R.id.per_sex);
        per_bird = (TextView) findViewById(R.id.per_bird);
        per_city = (TextView) findViewById(R.id.per_city);
        et_name = (EditText) findViewById(R.id.et_name);
        et_shopname = (EditText) findViewById(R.id.et_shopname);
        et_address = (EditText) findViewById(R.id.et_address);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        per_sex.setOnClickListener(this);
        per_bird.setOnClickListener(this);
        per_city.setOnClickListener(this);
        findViewById(R.id.per_vip).setOnClickListener(this);
        findViewById(R.id.tv_authBrand).setOnClickListener(this);
        findViewById(R.id.tv_resPool).setOnClickListener(this);
        findViewById(R.id.tv_choujiang).setOnClickListener(this);
    }

    private void initData() {
        ((TextView) findViewById(R.id.TITLE)).setText("个人资料");
        tv_left.setText("返回");
        tv_right.setText("保存");

        // Working on copies means edits left unsaved, for example by pressing 返回, never reach
        // AM.user_t.
        sex = AM.user_t.sex;
        picidx = AM.user_t.picidx;
        bird = AM.user_t.bird;
        cityId = AM.user_t.cityid;
        headName = UserUtils.getUserHeadPicName(AM.user_t);

        per_phone.setText("账号：" + AM.user_t.phone);
        per_utype.setText("类型：" + AM.user_t.getUserTypeDes());
        per_regtime.setText("注册时间：" + AM.user_t.regtime);
        et_name.setText(AM.user_t.name);
        et_shopname.setText(AM.user_t.shopname);
        // "选填" is the placeholder for no address.
        et_address.setText(AM.user_t.addr.equals("选填") ? "" : AM.user_t.addr);
        showSex();
        showBird();
        showCity();
        showHead();
        showVip();

        // The deposit, main brands, the stock pool and the lottery are the seller's.
        if (AM.user_t.utype != 0) {
            findViewById(R.id.ll_dealer).setVisibility(View.GONE);
        }
    }

    private void showSex() {
        // sex 1 shows 先生, and any other value shows 女士.
        per_sex.setText("性别：" + (sex == 1 ? "先生" : "女士"));
    }

    private void showBird() {
        // An empty birthday shows 未填.
        per_bird.setText("生日：" + (bird.equals("") ? "未填" : bird));
    }

    private void showCity() {
        per_city.setText("城市：" + CityUtils.getCityAreaNameForCityId(cityId, "待选"));
    }

    private void showVip() {
        ((TextView) findViewById(R.id.per_vip)).setText("保证金：" + (AM.user_t.vip == 1 ? "已加保，点击再加保" : "未交，点击加保"));
    }

    private void showHead() {
        // Head pictures are cached as files under GV.APPPATH.
        File f = new File(GV.APPPATH + "/" + headName);
        if (f.exists()) {
            MyApplication.getBitmapUtils().display(iv_head, GV.APPPATH + "/" + headName);
        } else {
            iv_head.setImageResource(R.mipmap.icon_pic_load);
            // The placeholder stays until the receiver gets a "picture" broadcast with this name.
            HandlerEvent.getpicturereq(headName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                save();
                break;
            case R.id.iv_head:
                // 999 is the request code that onActivityResult matches.
                statAnimActForResult(HeadImgActivity.class, false, 999);
                break;
            case R.id.per_sex:
                new AlertDialog.Builder(this).setItems(new String[]{"先生", "女士"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first item, 先生, stores 1 and the second, 女士, stores 0, matching what
                        // showSex shows.
                        sex = (byte) (which == 0 ? 1 : 0);
                        showSex();
                    }
                }).show();
                break;
            case R.id.per_bird:
                selectBird();
                break;
            case R.id.per_city:
                // City_Activity answers with the "cityId" broadcast.
                startAnimAct(City_Activity.class, false);
                break;
            case R.id.per_vip:
                // Pay_Activity asks for the shares (× FINANCE.bzj) and answers with "vipChange".
                GV.PAYTYPE = GV.PAYVIP;
                GV.PAYTITLE = "保证金";
                GV.PAYCOUNT = FINANCE.bzj;
                startAnimAct(Pay_Activity.class, false);
                break;
            case R.id.tv_authBrand:
                startAnimAct(AuthBrandActivity.class, false);
                break;
            case R.id.tv_resPool:
                startAnimAct(ResPoolListActivity.class, false);
                break;
            case R.id.tv_choujiang:
                startAnimAct(ChoujiangActivity.class, false);
                break;
            default:
                break;
        }
    }

    private void selectBird() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
        // Only a stored yyyy-MM-dd value is parsed, and the pattern guarantees the substrings are
        // digits. An empty or differently shaped value opens the picker on today.
        if (bird.matches("\\d{4}-\\d{2}-\\d{2}")) {
            year = Integer.parseInt(bird.substring(0, 4));
            // Calendar months start at 0, so a stored month "05" becomes 4.
            month = Integer.parseInt(bird.substring(5, 7)) - 1;
            day = Integer.parseInt(bird.substring(8, 10));
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // Exactly the 10 bytes the record has for it.
                bird = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
                showBird();
            }
        }, year, month, day).show();
    }

    /**
     * The update request takes every field from AM.user_t except the address, so the edits go
     * there first.
     */
    private void save() {
        String name = et_name.getText().toString().trim();
        String shopname = et_shopname.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // sendUpdateMyAddress sends nothing for an empty address.
        if (address.equals("") || address.equals("选填")) {
            Utils.showToast("请填写地址", 3000);
            return;
        }
        // The record has 20, 50 and 100 GBK bytes for these.
        if (gbkLength(name) > 20 || gbkLength(shopname) > 50 || gbkLength(address) > 100) {
            Utils.showToast("输入内容过长", 3000);
            return;
        }
        // All checks finish before any field of AM.user_t changes, so a rejected save leaves the
        // record untouched.
        inputAddress = address;
        AM.user_t.name = name;
        AM.user_t.shopname = shopname;
        AM.user_t.sex = sex;
        AM.user_t.bird = bird;
        AM.user_t.cityid = cityId;
        AM.user_t.picidx = picidx;
        // The receiver closes this dialog when "modifyinfo" arrives.
        TipManager.showProgressDialog(this, "", "正在保存...", true, false);
        sendUpdateMyAddress(inputAddress);
    }

    private static int gbkLength(String s) {
        return s.getBytes(Charset.forName("GBK")).length;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // HeadImgActivity returns the index of h0.jpg..h23.jpg.
        if (requestCode == 999 && resultCode == 999 && data != null) {
            // When the extra is missing, the default keeps the current index.
            picidx = (byte) data.getIntExtra("seleImgPosition", picidx);
            // For example, picidx 7 gives h7.jpg, which showHead then draws from disk or requests.
            headName = "h" + picidx + ".jpg";
            showHead();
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
            // Pictures that arrive for an earlier choice of head are ignored.
            if (picName != null && picName.equals(headName)) {
                MyApplication.getBitmapUtils().display(iv_head, GV.APPPATH + "/" + picName);
            }

            String newCityId = intent.getStringExtra("cityId");
            if (newCityId != null) {
                // Stays local until 保存.
                cityId = newCityId;
                showCity();
            }

            if (intent.getBooleanExtra("vipChange", false)) {
                // showVip reads AM.user_t.vip itself, not a copy, so whatever that field holds is
                // shown at once.
                showVip();
            }

            // Because of the inputAddress check, a "modifyinfo" broadcast that does not follow
            // this screen's save changes nothing here.
            if (intent.getStringExtra("modifyinfo") != null && inputAddress != null) {
                AM.user_t.addr = inputAddress;
                // The record is stored after addr is set, so the saved copy includes the new
                // address.
                MyUserInfoManager.writeMyInfoToLocal();
                // Cleared so that later "modifyinfo" broadcasts are ignored until the next save.
                inputAddress = null;
                TipManager.closeProgressDialog();
                Utils.showToast("修改资料成功", 3000);
                // CenterFragment2 redraws its header on this.
                Intent changed = new Intent();
                changed.putExtra("myInfoChange", true);
                sendLB(changed);
            }
        }
    }
}
