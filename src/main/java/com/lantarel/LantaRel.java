package com.lantarel;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lantarel.receiver.NetWorkChangeListener;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * The application: its request queue, the downloader, the saved language, and the flags that
 * screens share.
 */
public class LantaRel extends Application {

    /** Set when the search filter or the content code changed, so the routes are loaded again. */
    public static boolean isReload;

    public static boolean isRouteViewVisited;

    private static LantaRel instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setup(this);
        Util.setApplicationLanguage(this, SettingsPref.getLanguageCode(this));
        registerReceiver(new NetWorkChangeListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized LantaRel getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
