/*
 * Base screen that the app's activities extend: it registers each instance with AppManager,
 * restores the logged-in user after the process is killed, and offers throttled animated
 * navigation, local broadcasts, dialogs, an in-app update download and a profile update message.
 * Navigation helpers all pass through canStartAct, which shares one timestamp per activity to drop
 * repeat launches within 500 ms. The update path runs showNeedUpdateDialog, then startDownloadAPK,
 * then isSignedLikeThisApp, then the system installer, with downloadPD shared across the download
 * callbacks. The user saved in onSaveInstanceState under "userInfo" is what onCreate reads back to
 * rebuild the app from its launch screen.
 */
package cn.com.alvatec.www.alvatec_c.act;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cn.com.alvatec.www.alvatec_c.CongratulateActivity;
import cn.com.alvatec.www.alvatec_c.DialogActivity;
import cn.com.alvatec.www.alvatec_c.ProgressBarActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.FileUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Request code passed to requestPermissions when asking for CALL_PHONE; a subclass compares it
	 * in its permission result callback.
	 */
	public static final int REQUEST_CODE_CALL_PHONE = 0x8;		// 打电话
	public static final int REQUEST_CODE_CAMERA		= 0x9;		// 拍照
	/**
	 * Time in ms of the last launch accepted by canStartAct; it starts at 0, so the first launch
	 * always passes.
	 */
	private long lastTime;
	/**
	 * Download progress dialog, created in OpenProgressDialog when the download starts and used by
	 * the later download callbacks.
	 */
	private ProgressDialog downloadPD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*	app被kill后重新启动*/
			if (savedInstanceState != null) {
				Serializable userInfo = savedInstanceState.getSerializable("userInfo");
				TRACE.S(2, "调用了获取数据");
				if (userInfo != null) {
					USER_T user = (USER_T) userInfo;
					AM.user_t = user;

					GV.MYPHONE = user.phone;
					GV.MYPASS = user.pass;

					TRACE.S(2, "调用了获取到的数据" + AM.user_t.name);

					// Rather than restore this screen in place, every tracked activity is closed
					// and the app is restarted from its launch intent with the restored
					// credentials. The early return skips addActivity, so this finishing instance
					// is never registered.
					AppManager.getAppManager().finishAllActivity();
					Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}
			}

		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 防止短时间内重复启动页面，对话框类页面不受限制
	 */
	private boolean canStartAct(Class cls) {
		// Dialog-style screens skip the throttle and also leave lastTime untouched, so they never
		// block a following normal launch.
		if (cls != null) {
			if (cls.equals(DialogActivity.class) || cls.equals(ProgressBarActivity.class) || cls.equals(CongratulateActivity.class)) {
				return true;
			}
		}
		long currentTime = System.currentTimeMillis();
		// Example: accepted at t=1000 sets lastTime=1000; a call at 1300 (300 < 500) is refused; a
		// call at 1600 passes and sets lastTime=1600.
		if ((currentTime - lastTime) < 500) {
			return false;
		}
		lastTime = currentTime;
		return true;
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls, boolean isFinishThis){
		// Every launch helper below follows the same steps: throttle check, start, standard slide
		// transition, then optionally finish this screen through AppManager so its activity list
		// stays in step.
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}

	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls) {
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis, String keyWord, String value){
		if (canStartAct(cls)) {
			Intent intent = new Intent(this, cls);
			intent.putExtra(keyWord, value);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis,String keyWord[],String value[]){
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			// value must have at least keyWord.length entries, or the loop throws
			// ArrayIndexOutOfBoundsException; pairs are matched by index.
			for(int i=0;i<keyWord.length;i++){
				intent.putExtra(keyWord[i], value[i]);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis, String keyWord, boolean value){
		if (canStartAct(cls)) {
			Intent intent = new Intent(this, cls);
			intent.putExtra(keyWord, value);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}

	/**
	 * activity开始动画
	 */
	public void startAnimAct(Intent intent, boolean isFinishThis) {
		// With no target class known, null is passed, so this launch is always subject to the 500
		// ms throttle, even for dialog screens.
		if (canStartAct(null)) {
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis, String keyWord, Serializable value){
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			intent.putExtra(keyWord, value);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis == true) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis, String keyWord, int value){
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			intent.putExtra(keyWord, value);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis == true) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * activity开始动画
	 */
	public void startAnimAct(Class cls,boolean isFinishThis, String keyWordN, int value, String keyWordN2, Serializable value2){
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			intent.putExtra(keyWordN, value);
			intent.putExtra(keyWordN2,value2);
			startActivity(intent);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis == true) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	/**
	 * 以指定的动画启动activity
	 */
	public void startActYouAnim(Class cls, boolean isFinishThis, String keyWord, String value, int in, int out) {
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			// The extra is added only when both key and value are non-empty, so callers can pass
			// null or "" to launch with no extra.
			if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(value)) {
				intent.putExtra(keyWord, value);
			}
			startActivity(intent);
			overridePendingTransition(in, out);
			if (isFinishThis) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
	}
	
	
	/**
	 * activity开始动画
	 */
	public void statAnimActForResult(Class cls, boolean isFinishThis,
			int requestCode) {
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			// The result returns to this activity's onActivityResult with requestCode; if
			// isFinishThis is true this screen is finished and will not receive it.
			startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis == true) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
		
	}
	
	/**
	 * activity开始动画
	 */
	public void statAnimActForResult(Class cls, boolean isFinishThis,
			int requestCode, String keyWord, String value) {
		if (canStartAct(cls)) {
			Intent intent = new Intent(BaseActivity.this, cls);
			intent.putExtra(keyWord, value);
			startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.comm_start_tran_in, R.anim.comm_start_tran_out);
			if (isFinishThis == true) {
				AppManager.getAppManager().finishActivity(this);
			}
		}
		
	}

	public LayoutAnimationController getListViewAnim() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.lv_item_show);
		// Each list child starts its item animation 0.25 of that animation's duration after the
		// previous one.
		LayoutAnimationController lac = new LayoutAnimationController(animation, 1.0f);
		lac.setDelay(0.25f);
		return lac;
	}
	
	/**
	 * activity结束动画
	 */
	public void finisAnimAct(){
		AppManager.getAppManager().finishActivity(this);
		overridePendingTransition(R.anim.comm_finish_tran_in, R.anim.comm_finish_tran_out); 
	}
	
	public void finisActYouAnim(int in, int out){
		AppManager.getAppManager().finishActivity(this);
		overridePendingTransition(in, out); 
	}
	
	/**
	 * activity结束动画
	 */
	public void finisAnimAct(Class cls){
		// Closes whichever activity of class cls AppManager tracks, yet the closing transition is
		// applied on this activity.
		AppManager.getAppManager().finishActivity(cls);
		overridePendingTransition(R.anim.comm_finish_tran_in, R.anim.comm_finish_tran_out); 
	}
	
	/**
	 * 注册本地广播
	 */
	public void regLB(BroadcastReceiver receiver) {
		if (receiver != null) {
			// All local broadcasts in the app share the single action "alvatec_c_broadcast", so
			// receivers must tell messages apart by their extras.
			IntentFilter filter = new IntentFilter();
			filter.addAction("alvatec_c_broadcast");
			// The manager is taken from the application context from Utils, so register,
			// unregister and send use the same instance whichever activity calls them.
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Utils.getContext());
			lbm.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 销毁本地广播
	 */
	public void unregLB(BroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Utils.getContext());
			lbm.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 发送本地广播
	 */
	public void sendLB(Intent intent) {
		if (intent != null) {
			// Any action already set on the intent is replaced, so a caller's own action is lost
			// and only extras reach the receiver.
			intent.setAction("alvatec_c_broadcast");
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Utils.getContext());
			lbm.sendBroadcast(intent);
		}
	}
	
	/**
	 * 登录失败提示
	 */
	public void loginFailTip(byte loginFailResult) {
		// Codes 1 to 4 each get their own message; 0, negative or any other value falls to the
		// generic failure toast.
		if(loginFailResult == 1) {
			Utils.showToast("登录失败，您的用户名或密码有误", 3000);
		} else if(loginFailResult == 2) {
			Utils.showToast("登录失败，用户不存在", 3000);
		} else if(loginFailResult == 3) {
			Utils.showToast("登录失败，密码错误", 3000);
		} else if(loginFailResult == 4) {
			Utils.showToast("登录失败，该用户已失效", 3000);
		} else {
			Utils.showToast("登录失败", 3000);
		}
	}

	protected void showNeedUpdateDialog(String updateTip, DialogInterface.OnClickListener negOnClick){
		// false is passed as the last argument, which showSimpeDialog names isBackCancelable; the
		// negative button runs the caller's listener, the positive one starts the download.
		TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("版本更新提示")
				.setMessage(updateTip)
				.setNegBtn("取消", negOnClick)
				.setPosBtn("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownloadAPK();
					}
				}),false);
	}

	private void startDownloadAPK(){
		File file = null;
		// Any file left at the target path from an earlier download is deleted first, so the new
		// download writes to an empty path.
		file = new File(GV.APPPATH + "/" + GV.currDownName);
		if(file.exists()){
			file.delete();
		}
		HttpUtils http = new HttpUtils();
		http.download("http://www.download.example/filedownload/downloadapk?filename="+GV.currDownName, GV.APPPATH + "/" +GV.currDownName , false, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				OpenProgressDialog();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Percentage in the 0 to 100 range that matches the dialog maximum; e.g. 2,500,000
				// of 10,000,000 bytes gives 250,000,000/10,000,000 = 25.
				long progress = (current*100/total);
				downloadPD.setProgress((int)progress);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloadPD.dismiss();
				File apkFile = new File(GV.APPPATH + "/" + GV.currDownName);
				// The downloaded package is installed only when its package name and signing
				// certificates match this installed app; otherwise the file is removed and the
				// same message as a network failure is shown.
				if (!isSignedLikeThisApp(apkFile)) {
					apkFile.delete();
					Utils.showToast("下载失败，请重试", 3000);
					return;
				}
				// Sets mode 644 on the APK in the app's directory so the system package installer,
				// running as another user, can read the file behind the file Uri.
				FileUtils.chmod(GV.APPPATH + "/" + GV.currDownName,"644");
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				Uri uri = Uri.fromFile(apkFile);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast("下载失败，请重试", 3000);
				downloadPD.dismiss();
			}
		});
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and its signature array equals the installed one element by element in
	 * the same order; any exception counts as a mismatch.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private void OpenProgressDialog(){
		downloadPD = new ProgressDialog(this);//创建一个ProgressDialog
		downloadPD.setTitle("正在下载");//设置标题
		downloadPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置对话框风格
		// Maximum of 100 so the percentage from onLoading can be set directly.
		downloadPD.setMax(100);
		downloadPD.setProgress(0);
		downloadPD.setCanceledOnTouchOutside(false);//点击其他地方不消失。
		downloadPD.show();
	}

	public void showSimpeDialog(String strTitle, String strContent) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(strTitle)
				.setMessage(strContent)
				.setPosBtn("确定", null)
				.setPosBgDraw(R.drawable.dia_sele_onedefbtn);
		// Single confirm button with a null listener and the one-button background; the second
		// argument is the back-cancel flag, true here.
		TipManager.showCustomDialog(builder, true);;
	}

	public void showSimpeDialog(String strTitle, String strContent, boolean isBackCancelable, DialogInterface.OnClickListener clickListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(strTitle)
				.setMessage(strContent)
				.setPosBtn("确定", clickListener)
				.setPosBgDraw(R.drawable.dia_sele_onedefbtn);
		TipManager.showCustomDialog(builder, isBackCancelable);;
	}

	public void showTwoButtomDialog(String strTitle, String strContent, boolean isBackCancelable, DialogInterface.OnClickListener posClick, DialogInterface.OnClickListener negClick) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(strTitle)
				.setMessage(strContent)
				.setPosBtn("确定", posClick)
				.setNegBtn("取消", negClick);
		TipManager.showCustomDialog(builder, isBackCancelable);;
	}

	public void sendUpdateMyAddress(String address) {
		// Nothing is sent for null, empty, or the placeholder text that the address field shows
		// when left blank.
		if(address!=null && !address.equals("") && !address.equals("选填")){
			byte data[] = null;
			MSG_H msg_h = new MSG_H();
			msg_h.ev = 5500;
			msg_h.id = GV.MYPHONE;
			// Body length 415 is the sum of the fixed field widths written below: 11+12+18+10,
			// seven single bytes, then 15+6+20+50+6+100+30+10+20+100.
			msg_h.len = 419-4;
			// ByteBuffer.allocate zero-fills, so each field shorter than its width is padded with
			// zero bytes when the position is advanced past it.
			ByteBuffer bf=ByteBuffer.allocate(0+GV.HEADLEN+msg_h.len);
			bf.clear();
			RS.write_msghead(bf, msg_h);
			// Every string field uses the same pattern: note the start, write the bytes, then move
			// to start plus the field width so the next field lands at its fixed offset; bytes
			// beyond the width are overwritten by the next field or overflow the buffer at the
			// end.
			data = AM.user_t.phone.getBytes();
			int position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+11);
			data = AM.user_t.tel.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+12);
			data = AM.user_t.iden.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+18);
			data = AM.user_t.bird.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+10);
			// Seven single-byte fields follow in this fixed order, with no padding between them.
			bf.put(AM.user_t.sex);
			bf.put(AM.user_t.utype);
			bf.put(AM.user_t.vip);
			bf.put(AM.user_t.sign);
			bf.put(AM.user_t.picidx);
			bf.put(AM.user_t.state);
			bf.put(AM.user_t.valid);
			data = AM.user_t.id.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+15);
			data = AM.user_t.pass.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+6);
			try {
				// Name, shop name, address and intro are encoded as GBK, while the other string
				// fields use the platform default charset.
				data = AM.user_t.name.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+20);
			try {
				data = AM.user_t.shopname.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+50);
			data = AM.user_t.cityid.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+6);
			try {
				data = address.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+100);
			data = AM.user_t.headPicName.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+30);
			data = AM.user_t.regtime.getBytes();
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+10);
			data = "192.168.0.1".getBytes();
			position = bf.position();
			// Writes all bytes of this fixed string except the first into a 20-byte field.
			bf.put(data,1,data.length-1);
			bf.position(position+20);
			try {
				data = AM.user_t.intro.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			position = bf.position();
			bf.put(data,0,data.length);
			bf.position(position+100);
			// The filled buffer, header plus 415-byte body, is passed to RSdata and started.
			RSdata rsdata = new RSdata(bf);
			rsdata.start();
		}
	}

	public void requestCallPhonePermission(final String phoneNum){
		int currentApiVersion = Build.VERSION.SDK_INT;
		// Runtime permission checks exist only from Android 6.0 (API 23); on older versions the
		// install-time grant applies and the call dialog opens directly.
		if (currentApiVersion >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				// True when the user has already refused once; the app then shows its own dialog
				// pointing to the app's system settings page instead of asking again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CALL_PHONE)) {

					new AlertDialog.Builder(this)
							.setMessage("app需要开启电话权限才能使用此功能")
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.parse("package:" + getPackageName());
									intent.setData(uri);
									startActivity(intent);
								}
							})
							.setNegativeButton("取消",null)
							.create()
							.show();
				} else {
					// The answer arrives in onRequestPermissionsResult with
					// REQUEST_CODE_CALL_PHONE; this branch does not place the call.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
				}
			}else {
				callPhone(phoneNum);
			}
		}else {
			callPhone(phoneNum);
		}
	}

	public void callPhone(final String phoneNum) {
		// A null or empty number shows an error toast instead of the confirm dialog.
		if (phoneNum != null && !phoneNum.equals("")) {
			TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("拨打电话")
					.setMessage(phoneNum)
					.setNegBtn("取消", null)
					.setPosBtn("呼叫", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// ACTION_CALL can throw, for example SecurityException when CALL_PHONE
							// is not granted, and that case is caught and reported as a toast.
							try {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
								startActivity(intent);
							} catch (Exception ex) {
								Utils.showToast("错误", 5000);
							}
						}
					}), false);
		} else {
			Utils.showToast("号码错误", 5000);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current user under the "userInfo" key that onCreate reads back when the
		// process is recreated; nothing is saved when no user is logged in.
		if (AM.user_t != null) {
				// 保存数据，供被kill后重新进入用
				TRACE.S(2, "调用了保存数据");
				outState.putSerializable("userInfo", AM.user_t);
		}
	}

	@Override
	protected void onDestroy() {
		// Hands this activity to AppManager before the framework teardown, matching the
		// addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

}
