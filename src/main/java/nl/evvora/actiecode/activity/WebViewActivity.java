/*
 * Loads the page named by an intent extra into a WebView with JavaScript switched on. The back
 * button only finishes the activity.
 */
package nl.evvora.actiecode.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.evvora.actiecode.R;

/**
 * Shows the page of the URL_PARAM extra. With OVERRIDE_MODE_PARAM "0" the links on the page open
 * inside this view too.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_screen);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, the WebView hands link clicks to the system to open elsewhere.
        // A plain WebViewClient keeps them in this view. Any other value, or no extra, keeps the
        // default.
        if ("0".equals(getIntent().getStringExtra("OVERRIDE_MODE_PARAM"))) {
            webView.setWebViewClient(new WebViewClient());
        }
        webView.loadUrl(getIntent().getStringExtra("URL_PARAM"));

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
