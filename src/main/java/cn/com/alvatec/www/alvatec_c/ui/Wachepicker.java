package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.com.alvatec.www.alvatec_c.R;

/**
 * NumberPicker in the app's text style. NumberPicker adds its input field during its own
 * constructor and then takes the wheel's paint colour and size from that field, so the style is
 * applied in addView, which every ViewGroup.addView variant ends in.
 */
public class Wachepicker extends NumberPicker {

    public Wachepicker(Context context) {
        super(context);
    }

    public Wachepicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    private void updateView(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(getResources().getColor(R.color.colorDark));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }
}
