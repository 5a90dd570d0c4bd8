/*
 * Shows YouTube's embed page for the video id passed in the starting intent, in the WebView of its
 * layout, with JavaScript on so the page's player script can run.
 */
package com.lantarel.util;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantarel.constant.Constant;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;

/**
 * Plays the YouTube video of the "video_id" extra: its player page, in a WebView.
 */
public class YoutubePlayer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initToolBar(null, true);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages the player opens inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(Constant.BUNDLE_PARAM_VIDEO_ID));
    }
}
