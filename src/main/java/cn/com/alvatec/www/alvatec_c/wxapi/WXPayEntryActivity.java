package cn.com.alvatec.www.alvatec_c.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.alvatec.www.alvatec_c.utils.Utils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat returns the pay result to this class by its fixed name. The result is handed to
 * Pay_Activity as the int extra "wxPayResult" (0 ok, -1 fail, -2 cancel) on the app's local
 * broadcast, and this screen closes at once; it has no view of its own.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes with each prepay reply, so none is known here. It is not needed to
		// read the result out of the intent.
		api = WXAPIFactory.createWXAPI(this, null);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("wxPayResult", resp.errCode);
		LocalBroadcastManager.getInstance(Utils.getContext()).sendBroadcast(intent);
		finish();
	}
}
