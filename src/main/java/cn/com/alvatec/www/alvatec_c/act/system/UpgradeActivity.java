/*
 * Sends an upgrade switch and a version string to the server. The back text closes the page.
 * Submit opens a confirmation dialog, and only its confirm button builds and sends message 5553.
 * The body is one flag byte taken from the checked radio button, followed by a fixed 10-byte
 * version slot.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_title;
	private RadioButton rb_close;
	private RadioButton rb_open;
	private Button btn_submit;
	private EditText et_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		initView();

		initListener();

		initData();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		tv_title = (TextView) findViewById(R.id.TITLE);
		rb_close = (RadioButton) findViewById(R.id.rb_close);
		rb_open = (RadioButton) findViewById(R.id.rb_open);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_version = (EditText) findViewById(R.id.et_version);
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Defaults the switch to rb_close, so confirming without touching the radios sends flag 1.
	 */
	private void initData() {
		tv_right.setVisibility(View.GONE);
		//初始化开关
		rb_close.setChecked(true);
		tv_title.setText("设置版本升级");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.T_L:
				finisAnimAct();
				break;
			case R.id.btn_submit:
				checkData();
				break;
		}
	}

	/**
	 * 上传数据；
	 */
	private void checkData() {
		// Nothing is sent until the dialog's confirm button is pressed; the cancel button only
		// closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		TipManager.showCustomDialog(builder.setTitle("慎重")
				.setMessage("确定更改吗？")
				.setNegBtn("取消", null)
				.setPosBtn("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If neither radio button is checked, the dialog closes without sending
						// anything or showing a toast.
						TipManager.closeCustomDialog();
						//发送数据到服务器；
						if(rb_close.isChecked()){
							//设置为关；
							sendUpgradeData((byte)1,et_version.getText().toString().trim());
							// The toast follows starting the send, so it only reports that the
							// request was handed to RSdata, not that the server accepted it.
							Utils.showToast("指令发送成功",3000);
						}else if(rb_open.isChecked()){
							//设置为开；
							sendUpgradeData((byte)0,et_version.getText().toString().trim());
							Utils.showToast("指令发送成功",3000);
						}
					}
				}), true);
	}



	/**
	 * 发送升级数据
	 */
	private void sendUpgradeData(byte flag,String version) {
		// Builds a header with event 5553 from GV.MYPHONE and an 11-byte body: the flag (1 for
		// rb_close, 0 for rb_open) and then the version slot.
		MSG_H h = new MSG_H();
		h.ev = 5553;
		h.id = GV.MYPHONE;
		h.len = 11;

		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN+h.len);
		req.clear();
		RS.write_msghead(req, h);
		req.put(flag);
		// The typed version (e.g. "2016120118") goes in a 10-byte slot, so the body length never
		// changes; an empty one leaves the server's version as it is.
		byte[] by = version.getBytes();
		int mark = req.position();
		// Longer versions are cut to their first 10 bytes; for example, a 12-byte string keeps
		// bytes 0 to 9. Shorter ones leave the rest of the slot zero, as ByteBuffer.allocate
		// zero-fills.
		req.put(by, 0, Math.min(by.length, 10));
		// Moves to the end of the 10-byte field, so the field ends 11 bytes after the header.
		req.position(mark+10);
		new RSdata(req).start();
	}

	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}
}
