/*
 * Shows a waiting screen that the user cannot dismiss: an optional tip text from the "tipMsg"
 * extra and an image that turns one full circle every 1.5 seconds, forever.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;

public class ProgressBarActivity extends BaseActivity {

	private ObjectAnimator mObjectAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progressbar);
		
		// Touches outside the window do not close it; only code can finish it.
		this.setFinishOnTouchOutside(false);
		
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		String tipMsg = getIntent().getStringExtra("tipMsg");
		if(tipMsg!=null){
			tv_tip.setText(tipMsg);
		}
		
		ImageView iv_pb = (ImageView) findViewById(R.id.iv_pb);
		//设置旋转动画
		//ObjectAnimator  类方法设置旋转
		mObjectAnimator = ObjectAnimator.ofFloat(iv_pb, "rotation", 0F, 360F);
		mObjectAnimator.setDuration(1500);
		mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
		mObjectAnimator.start();
	}
	
	/**
	 * Back is swallowed, so the screen stays until the code that opened it closes it.
	 */
	@Override
	public void onBackPressed() {
		//do no thing
	}

	@Override
	protected void onDestroy() {
		// Cancels the endless animation so it stops driving the view once the activity is gone.
		if (mObjectAnimator != null) {
			mObjectAnimator.cancel();
		}
		super.onDestroy();
	}

}
