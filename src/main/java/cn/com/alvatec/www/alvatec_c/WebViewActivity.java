/*
 * Builds a screen with a title bar above a WebView. The right bar button is hidden, and both the
 * left bar button and the back key leave through finisAnimAct. The plain WebViewClient keeps link
 * navigation inside the view, and the chrome client copies each page title it receives into the
 * bar.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;

/**
 * Shows the page named by the "loadUrl" extra; the title follows the page title.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Final so the anonymous chrome client below can write each received page title into it.
        final TextView tv_title = (TextView) findViewById(R.id.TITLE);
        TextView tv_left = (TextView) findViewById(R.id.T_L);
        findViewById(R.id.T_R).setVisibility(View.GONE);
        tv_left.setText("返回");
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

        WebView wv = (WebView) findViewById(R.id.wv);
        // Links open inside this screen, not in a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tv_title.setText(title);
            }
        });
        // The address comes only from the intent extra; nothing else is loaded, and the bar title
        // stays as the layout sets it until the page reports one.
        wv.loadUrl(getIntent().getStringExtra("loadUrl"));
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }
}
