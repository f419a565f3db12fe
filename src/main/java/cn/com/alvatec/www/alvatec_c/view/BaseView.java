package cn.com.alvatec.www.alvatec_c.view;

import android.content.Context;
import android.view.View;

/**
 * 一个抽象基类，所有view都继承自它
 */
public abstract class BaseView{
	/***
	 * 获得窗口
	 * @param context
	 * @return
	 */
	public abstract View getView(Context context);
}
