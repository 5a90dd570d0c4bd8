/*
 * Shows a bundled HTML info page in a WebView, choosing the asset by the device language and
 * falling back to English. The view is set up in initComponents, then onViewCreated configures the
 * WebView and loads the page, and the WebView clients toggle the spinner, fade and error views as
 * loading proceeds. While the fragment lives, MainActivity's back key moves back through the
 * WebView history first. Only when the history is empty does back reach the activity.
 */
package com.lantarel.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;

import java.io.IOException;
import java.util.HashMap;

public class InfoFragment extends BaseFragment {

    private WebView mWebView;
    private ProgressBar mLoading;

    private View fade;

    private ImageView errorView;

    public static InfoFragment newInstance() {

        Bundle args = new Bundle();
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and relies on mWebView, mLoading, fade and errorView
        // having been found in initComponents.
        setUpLoading();

        HashMap<String, String> map = new HashMap<>();
        map.put("App_Page_Type", "General_Info");
        initAd(view, map);
    }

    @Override
    protected void initComponents(View v) {
        super.initComponents(v);

        // Sends the screen view to GATracker every time the components are set up, so a recreated
        // view counts again.
        GATracker.getInstance(getActivity()).sendScreen("General Info", getActivity());

        mLoading = v.findViewById(R.id.progressBar);
        mLoading.setVisibility(View.VISIBLE);
        mWebView = v.findViewById(R.id.webView);
        errorView = v.findViewById(R.id.errorView);
        fade = v.findViewById(R.id.fade);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
        mWebView.setLongClickable(false);
        ((MainActivity) getActivity()).setOnBackPressedListener(new MainActivity.OnBackPressedListener() {
            @Override
            public void doBack() {
                // Back first walks the WebView history; only with no history left does it reach
                // the activity.
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }else if(getActivity() != null) {
                    ((MainActivity)getActivity()).setOnBackPressedListener(null);
                    // The listener clears itself before calling onBackPressed, so it is no longer
                    // registered when the activity handles this back press.
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        ((MainActivity)getActivity()).setOnBackPressedListener(null);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpLoading() {
        WebSettings webSettings = mWebView.getSettings();

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());

        // JavaScript is enabled because the page is loaded only from local assets in getFileName.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);
                // The spinner is shown again for each page load, including links followed inside
                // the WebView.
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoading.setVisibility(View.GONE);
                // The fade overlay is removed only when a page finishes; the error callbacks leave
                // it as it is.
                fade.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mLoading.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                mLoading.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                mLoading.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });

        mWebView.loadUrl("file:///android_asset/" + getFileName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the WebView together with the fragment so it does not keep working
        // while the fragment is off screen.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Loads every link in this same WebView and returns true to mark the load as handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        // play the video inline by taking it out of the full-screen frame
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // Other custom views are left as super handled them.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();
                    frame.removeView(video);
                    video.start();
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the info items are added here; unlike the start screen, no filter item is added.
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_info_menu_items));
        super.onCreateOptionsMenu(menu, inflater);
    }

    private String getFileName() {
        Configuration configuration = getActivity().getResources().getConfiguration();
        try {
            // Probes for a language-specific asset by opening and closing it; any IOException,
            // including a missing file, returns the English page.
            String name = "info-" + configuration.locale.getLanguage() + ".html";
            getActivity().getAssets().open(name).close();
            return name;
        } catch (IOException e) {
            return "info-en.html";
        }
    }

}
