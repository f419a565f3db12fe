package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside the brand lists (Brand_Activity, AuthBrandActivity).
 *
 * Both screens group AM.brand_map by BRAND_T.cap in map order, starting a new group whenever the
 * cap differs from the previous brand's, and index their pos[] (one entry per group) with the
 * position this bar reports. So the bar shows exactly those groups' letters, built the same way
 * from AM.brand_map, and reports the touched letter's group index.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, int position);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    private List<String> letters = new ArrayList<>();
    private int choose = -1;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * The centred TextView that shows the touched letter while the finger is down.
     */
    public void setTextView(TextView textView) {
        this.mTextDialog = textView;
    }

    /**
     * Rebuilt on every draw and touch, because brand_map can be reloaded while the screen is open.
     */
    private void buildLetters() {
        letters.clear();
        String samecap = "";
        for (BRAND_T b : AM.brand_map.values()) {
            if (!samecap.equals(b.cap)) {
                samecap = b.cap;
                letters.add(b.cap);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildLetters();
        int size = letters.size();
        if (size == 0) {
            return;
        }
        float width = getWidth();
        float singleHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / size;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Each letter is centred in its slot.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), width / 2, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        buildLetters();
        int size = letters.size();
        if (size == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        float slotsHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int c = (int) ((event.getY() - getPaddingTop()) / slotsHeight * size);
        // A finger dragged past either end stays on the first or last letter.
        if (c < 0) {
            c = 0;
        } else if (c >= size) {
            c = size - 1;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        if (c != choose) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c), c);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters.get(c));
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
