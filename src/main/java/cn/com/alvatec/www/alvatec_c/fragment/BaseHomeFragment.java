/*
 * Provides an abstract home-screen fragment whose header is an endlessly looping, auto-advancing
 * image carousel with a row of indicator dots. onCreateView asks the subclass for its root view
 * through getMyView, then runs initView, initListener and initData in that order, because the
 * listeners and adapter need the pager and dot container that initView finds. A weakly referenced
 * handler advances the pager one page every 5000 ms from onStart until onStop, and touching the
 * pager pauses it until the finger lifts. Horizontal swipes are kept from being taken by an
 * enclosing ScrollView or SwipeRefreshLayout that a subclass may assign to sv and refreshLayout.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.WebViewActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.ui.anim.CubeTransformer;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 首页
 */
public abstract class BaseHomeFragment extends Fragment {

    protected MainActivity mActivity;
    protected View view;//根View
    public ViewPager viewPager;//轮播图ViewPager
    /**
     * Holds one dot ImageView per entry of GV.HOME_ADVS; the dot at the current ad index is blue
     * and the rest are white.
     */
    private LinearLayout ll_point;
    /**
     * Dot size and side margins are converted from dp to pixels once, when the fragment is
     * constructed.
     */
    private int pointPx = Utils.dip2px(7);
    private int pointMarPx = Utils.dip2px(4);
    /**
     * Created in initData, so it is null until the view exists; every use checks for null.
     */
    private UpdateUIHandler uiHandler;
    protected PagerAdapter mPagerAdapter;
    /**
     * X position at ACTION_DOWN, kept as the fixed reference for measuring horizontal drift during
     * ACTION_MOVE.
     */
    private float mLastX;
    /**
     * Left null here and checked before each use, so a subclass sets these only if its layout has
     * such containers.
     */
    protected ScrollView sv;
    protected SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException.
        mActivity = (MainActivity) getActivity();
        view = getMyView();
        initView();
        initListener();
        initData();
        return  view;
    }

    /**
     * Must return the inflated root; initView looks up R.id.userPager and R.id.ll_point in it, so
     * the layout needs both.
     */
    protected abstract View getMyView();

    protected void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.userPager);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
    }

    protected void initListener() {
        //广告页监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Adapter positions run up to Integer.MAX_VALUE, so they are folded into the ad
                // range; with 5 ads, page 12 selects dot 2.
                position = position % GV.HOME_ADVS.length;
                // The dots are rebuilt from scratch on every selection rather than recoloured in
                // place.
                ll_point.removeAllViews();
                for (int i = 0; i < GV.HOME_ADVS.length; i++) {
                    ImageView imageView = new ImageView(mActivity);
                    if (position == i) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointPx, pointPx);
                        params.setMargins(pointMarPx, 0, pointMarPx, 0);
                        imageView.setBackgroundResource(R.drawable.comm_oval_blue);
                        imageView.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointPx, pointPx);
                        params.setMargins(pointMarPx, 0, pointMarPx, 0);
                        imageView.setBackgroundResource(R.drawable.comm_oval_white);
                        imageView.setLayoutParams(params);
                    }
                    ll_point.addView(imageView);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Pauses auto-play while a finger is down and resumes it 5000 ms after release or cancel.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (uiHandler != null) {
                            uiHandler.removeCallbacksAndMessages(null);
                        }
                        mLastX = event.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                        if (sv != null) {
                            sv.requestDisallowInterceptTouchEvent(false);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only horizontal drift over 10 px counts as a swipe. Pull-to-refresh is
                        // then switched off, and the ScrollView is told not to steal the gesture,
                        // so the pager gets it. Both are restored on ACTION_UP or ACTION_CANCEL.
                        if (Math.abs(event.getX() - mLastX) > 10) {
                            if (refreshLayout != null) {
                                refreshLayout.setEnabled(false);
                            }
                            if (sv != null) {
                                sv.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still does its own
                // swipe handling.
                return false;
            }
        });
    }

    /**
     * Dots are added before the adapter is set; the first one is blue because the pager starts at
     * item 0 and onPageSelected is not called for that initial item.
     */
    protected void initData() {
        initPoint();
        mPagerAdapter = new pageAdapter();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setPageTransformer(true, new CubeTransformer());
        // Every page change, including those the handler makes, then animates over 1000 ms.
        setSlideTransformDuration(1000);
        //更新ViewPager的Handler
        uiHandler = new UpdateUIHandler(this);
    }

    //viewpage滑动效果
    private void setSlideTransformDuration(int duartion) {
        try {
            // ViewPager has no setter for its scroll animator, so its private mScroller field is
            // replaced through reflection; if the lookup or assignment fails, the exception is
            // printed and the default scroller remains.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mActivity, new DecelerateInterpolator(2));
            mScroller.set(viewPager, scroller);
            // Setting the duration after installing still takes effect, because the pager holds
            // this same scroller instance.
            scroller.setmDuration(duartion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //动态添加广告位下的小圆点
    private void initPoint() {
        // Builds the starting dot row; onPageSelected replaces it on each page change.
        for (int i = 0; i < GV.HOME_ADVS.length; i++) {
            ImageView imageView = new ImageView(mActivity);
            if (i == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointPx, pointPx);
                params.setMargins(pointMarPx, 0, pointMarPx, 0);
                imageView.setBackgroundResource(R.drawable.comm_oval_blue);
                imageView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointPx, pointPx);
                params.setMargins(pointMarPx, 0, pointMarPx, 0);
                imageView.setBackgroundResource(R.drawable.comm_oval_white);
                imageView.setLayoutParams(params);
            }
            ll_point.addView(imageView);
        }
    }

    protected void startActAnim(Class c) {
        mActivity.startAnimAct(c);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts the 5000 ms auto-play loop each time the fragment starts; from then on the
        // handler keeps rescheduling itself.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending advance, so the loop stays stopped until onStart restarts it.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    //广告轮播
    class pageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A huge count makes the carousel seem endless; instantiateItem maps each position
            // back onto GV.HOME_ADVS by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(mActivity, R.layout.home_viewpage_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_guanggao);
            // With 5 ads, position 9 shows ad 4; an empty GV.HOME_ADVS makes this modulo throw
            // ArithmeticException.
            int i = position % GV.HOME_ADVS.length;
            String imageName = GV.HOME_ADVS[i];
            String imagePath = GV.APPPATH + "/" + imageName;
            File file = new File(imagePath);
            // The file name goes on the view's tag. If the file already exists under GV.APPPATH it
            // is shown at once; otherwise HandlerEvent.getpicturereq is asked for it by name.
            iv.setTag(imageName);
            if (file.exists()) {
                MyApplication.getBitmapUtils().display(iv, imagePath);
            } else {
                HandlerEvent.getpicturereq(imageName);
            }
            // Only the ad at index 4 is clickable; it opens WebViewActivity and passes the
            // help_url string under the "loadUrl" key.
            if (i == 4) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startAnimAct(WebViewActivity.class, false, "loadUrl", getResources().getString(R.string.help_url));
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Scroller that ignores the duration callers ask for and always uses mDuration, which defaults
     * to 500 ms and is set to 1000 ms by setSlideTransformDuration.
     */
    private class FixedSpeedScroller extends Scroller {
        private int mDuration = 500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    /**********************
     * 通过传递弱引用实例
     * 并且配合内部类的使用
     * Handler能有效的释放资源
     ******************/
    private static class UpdateUIHandler extends Handler {

        /**
         * Held weakly, so queued delayed messages do not keep a stopped or destroyed fragment
         * alive.
         */
        private WeakReference<BaseHomeFragment> mFragment;

        UpdateUIHandler(BaseHomeFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {

            // Once the fragment is collected, nothing is rescheduled and the loop ends by itself.
            BaseHomeFragment fragment = mFragment.get();
            if (fragment != null) {
                // Only increments the item; the adapter's modulo turns this into wrap-around, so
                // with 5 ads, moving from item 4 to 5 shows ad 0 again.
                int nextItem = fragment.viewPager.getCurrentItem() + 1;
                fragment.viewPager.setCurrentItem(nextItem);
                // Self-scheduling keeps one advance pending every 5000 ms; the message's what
                // value is ignored.
                sendEmptyMessageDelayed(0, 5000);

            }
        }
    }
}
