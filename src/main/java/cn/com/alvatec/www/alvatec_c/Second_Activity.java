/*
 * Runs a full-screen guide pager over four fixed image names, with a dot row and skip and start
 * buttons. Each page loads its image from GV.APPPATH when the file exists, or else requests it
 * through HandlerEvent. A local broadcast naming a picture then displays it in the page view
 * tagged with that name. Both buttons open Login_Activity2 and store firstEnter as false, and back
 * finishes every activity through AppManager.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class Second_Activity extends BaseActivity {
	private MSG_MYMSG msg_receive;
	private ViewPager viewPager;
	private PagerAdapter mPagerAdapter;
	private LinearLayout ll_point;
	private TextView tv_jump, tv_start;
	/**
	 * Dot size of 10dp and side margin of 8dp, converted to pixels once per instance.
	 */
	private int pointPx = Utils.dip2px(10);
	private int pointMarPx = Utils.dip2px(8);
	/**
	 * Its order sets the page order and its size the page and dot count; the last index is where
	 * the start button appears.
	 */
	private ArrayList<String> imageNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏，隐藏系统通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_second);
		msg_receive = new MSG_MYMSG();
		regLB(msg_receive);

		viewPager = (ViewPager) findViewById(R.id.secondPager);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		tv_start = (TextView) findViewById(R.id.tv_start);

		initListener();
		// initData must come before initPoint, which reads imageNameList to build the dots.
		initData();
		initPoint();
	}

	private void initListener() {
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
		});
		tv_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// 当页面被选中时，调用
			@Override
			public void onPageSelected(int position) {
				// 更新按钮、小圆点刷新。
				if (position == imageNameList.size() - 1) {
					tv_jump.setVisibility(View.GONE);
					tv_start.setVisibility(View.VISIBLE);
				} else {
					tv_jump.setVisibility(View.VISIBLE);
					tv_start.setVisibility(View.GONE);
				}
				// The dot row is rebuilt on each page change: blue for the selected page, white
				// for the rest.
				ll_point.removeAllViews();
				for (int i = 0; i < imageNameList.size(); i++) {
					ImageView imageView = new ImageView(Second_Activity.this);
					if (position == i) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointPx,
								pointPx);
						layoutParams.setMargins(pointMarPx, 0, pointMarPx, 0);
						imageView
								.setBackgroundResource(R.drawable.comm_oval_blue);
						imageView.setLayoutParams(layoutParams);
					} else {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointPx,
								pointPx);
						layoutParams.setMargins(pointMarPx, 0, pointMarPx, 0);
						imageView
								.setBackgroundResource(R.drawable.comm_oval_white);
						imageView.setLayoutParams(layoutParams);
					}
					ll_point.addView(imageView);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initData() {
		imageNameList = new ArrayList<>();
		imageNameList.add("adv1.jpg");
		imageNameList.add("adv2.jpg");
		imageNameList.add("adv3.jpg");
		imageNameList.add("adv4.jpg");
		// viewpage设置完成默认自动隐藏系统通知栏
		viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		mPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected void onDestroy() {
		unregLB(msg_receive);
		super.onDestroy();
	}

	// 返回键
	@Override
	public void onBackPressed() {
		// Finishes every activity tracked by AppManager before the default back handling.
		AppManager.getAppManager().finishAllActivity();
		super.onBackPressed();
	}

	public class MSG_MYMSG extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String picture = intent.getStringExtra("picture");
			if (picture != null && !picture.equals("")) {
				if (null != viewPager) {
					// Finds the ImageView whose tag instantiateItem set to this image name; null
					// means the page is not currently instantiated.
					View view = viewPager.findViewWithTag(picture);
					// 此处判断不为空，则代表此界面被打开
					if (view != null) {
						MyApplication.getBitmapUtils().display((ImageView) view,
								GV.APPPATH + "/" + picture);
					}
				}
			}
		}
	}

	class MyPagerAdapter extends PagerAdapter {

		// 获取条目的总个数
		@Override
		public int getCount() {
			return imageNameList.size();
		}

		// 是否由对象生成界面，view相当于item的view
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated root view itself, so identity is enough.
			return view == object;
		}

		// 销毁条目

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 实例化条目
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(Second_Activity.this,
					R.layout.home_viewpage_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_guanggao);

			String imageName = imageNameList.get(position);
			String imagePath = GV.APPPATH + "/" + imageName;
			// 查看本地是否存在该图片
			File file = new File(imagePath);
			// The tag is set before the file check so a later picture broadcast can find this
			// view.
			iv.setTag(imageName);
			if (file.exists()) {
				// 如果存在，则直接从本地读取该图片
				MyApplication.getBitmapUtils().display(iv, imagePath);
			} else {
				// 如果本地不存在该图片，则向服务端请求图片
				HandlerEvent.getpicturereq(imageName);
			}
			container.addView(view);
			return view;
		}

	}

	/**
	 * 添加小圆点
	 */
	private void initPoint() {
		// The pager starts on page 0, so the first dot starts blue.
		for (int i = 0; i < imageNameList.size(); i++) {
			ImageView imageView = new ImageView(Second_Activity.this);
			if (i == 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointPx, pointPx);
				layoutParams.setMargins(pointMarPx, 0, pointMarPx, 0);
				imageView.setBackgroundResource(R.drawable.comm_oval_blue);
				imageView.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointPx, pointPx);
				layoutParams.setMargins(pointMarPx, 0, pointMarPx, 0);
				imageView.setBackgroundResource(R.drawable.comm_oval_white);
				imageView.setLayoutParams(layoutParams);
			}
			ll_point.addView(imageView);
		}
	}

	/**
	 * Both the skip and start buttons end here.
	 */
	private void startLoginActivity() {
		startAnimAct(Login_Activity2.class, true);
		SpUtils.setBoolean("firstEnter", false);
	}
}
