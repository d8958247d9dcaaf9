package com.by.listing;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {
    // Placeholder: the app's own page goes here.
    private final String WebUrl = "https://example.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(WebActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(WebUrl);
        setContentView(webView);
    }
}
