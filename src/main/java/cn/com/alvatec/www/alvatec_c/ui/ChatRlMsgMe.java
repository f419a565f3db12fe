/*
 * RelativeLayout subclass with no behaviour of its own. Its three constructors only forward to the
 * parent, and the two-argument one allows XML inflation.
 */
package cn.com.alvatec.www.alvatec_c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatRlMsgMe extends RelativeLayout {

    public ChatRlMsgMe(Context context) {
        super(context);
    }

    public ChatRlMsgMe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRlMsgMe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
