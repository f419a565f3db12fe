/*
 * Plain RelativeLayout subclass. Each constructor passes its arguments straight to the parent, so
 * layout and drawing are exactly those of RelativeLayout.
 */
package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatRlMsgYou extends RelativeLayout {

    public ChatRlMsgYou(Context context) {
        super(context);
    }

    public ChatRlMsgYou(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRlMsgYou(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
