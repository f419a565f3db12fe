package cn.com.alvatec.www.alvatec_c.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.alvatec.www.alvatec_c.MainActivity;

/**
 * 不带轮播图的首页 Fragment 基类（客服、系统、财务首页）
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView before getMyView, because subclasses inflate their root with it.
     */
    protected MainActivity mActivity;
    protected View view;//根View

    /**
     * getMyView sets the root first, then initView looks up children in it, then listeners and
     * data follow.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        view = getMyView();
        initView();
        initListener();
        initData();
        return view;
    }

    protected abstract View getMyView();

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    protected void startActAnim(Class c) {
        mActivity.startAnimAct(c);
    }

    protected void startActAnim(Class c, String key, boolean value) {
        mActivity.startAnimAct(c, false, key, value);
    }
}
