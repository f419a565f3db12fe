package cn.com.alvatec.www.alvatec_c.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;

/**
 * The app's own dialog (layout custom_dialog, theme R.style.Dialog): a title, a message or any
 * content view, and up to two buttons. It is built with CustomDialog.Builder and usually shown
 * through TipManager.showCustomDialog.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String negText;
        private DialogInterface.OnClickListener negListener;
        private String posText;
        private DialogInterface.OnClickListener posListener;
        private int posBgRes;
        private Integer posColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A view shown under the message, in place of it when no message is set.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 左侧（取消）按钮
         * @param listener gets the dialog and DialogInterface.BUTTON_NEGATIVE; null only closes
         *                 the dialog. A listener must close the dialog itself when it wants to.
         */
        public Builder setNegBtn(String text, DialogInterface.OnClickListener listener) {
            this.negText = text;
            this.negListener = listener;
            return this;
        }

        /**
         * 右侧（确定）按钮
         * @param listener gets the dialog and DialogInterface.BUTTON_POSITIVE; null only closes
         *                 the dialog. A listener must close the dialog itself when it wants to.
         */
        public Builder setPosBtn(String text, DialogInterface.OnClickListener listener) {
            this.posText = text;
            this.posListener = listener;
            return this;
        }

        /**
         * 确定按钮背景
         * @param resId a drawable resource
         */
        public Builder setPosBgDraw(int resId) {
            this.posBgRes = resId;
            return this;
        }

        /**
         * 确定按钮文字颜色
         * @param color a color value, not a resource id
         */
        public Builder setPosColorDraw(int color) {
            this.posColor = color;
            return this;
        }

        /**
         * Builds the dialog. Parts that were not set (title, message, content, either button) are
         * left out.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            dialog.setContentView(layout);

            TextView tvTitle = (TextView) layout.findViewById(R.id.cd_title);
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            TextView tvMessage = (TextView) layout.findViewById(R.id.cd_message);
            if (message != null) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            FrameLayout flContent = (FrameLayout) layout.findViewById(R.id.cd_content);
            if (contentView != null) {
                flContent.addView(contentView);
            } else {
                flContent.setVisibility(View.GONE);
            }

            Button btnNeg = (Button) layout.findViewById(R.id.cd_neg);
            if (negText != null) {
                btnNeg.setText(negText);
                btnNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negListener != null) {
                            negListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                btnNeg.setVisibility(View.GONE);
            }

            Button btnPos = (Button) layout.findViewById(R.id.cd_pos);
            if (posText != null) {
                btnPos.setText(posText);
                if (posBgRes != 0) {
                    btnPos.setBackgroundResource(posBgRes);
                }
                if (posColor != null) {
                    btnPos.setTextColor(posColor);
                }
                btnPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (posListener != null) {
                            posListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                btnPos.setVisibility(View.GONE);
            }

            if (negText == null && posText == null) {
                layout.findViewById(R.id.cd_buttons).setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
