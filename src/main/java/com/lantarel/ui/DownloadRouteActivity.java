/*
 * Screen that shows one route's header, decides from stored purchases and server-side privilege
 * lists whether the user may download it, and then downloads every map tile for the route into the
 * external cache. Startup runs in a fixed order: the route is read from the local database (or
 * fetched and then re-read), the header is drawn, the in-app billing service is bound, and only
 * once it connects does initUI start the permission checks. Pressing download asks the server for
 * the tile list, queues one file task per tile, and counts completed tasks until all are done. The
 * route is then marked downloaded, and the screen finishes with DOWNLOAD_COMPLETE as its result.
 * The warning text doubles as the entry to login and to the two-option subscription purchase,
 * whose result comes back through onActivityResult.
 */
package com.lantarel.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.lantarel.GlideApp;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.helper.AlertHelper;
import com.lantarel.model.Purchase;
import com.lantarel.model.RInfo;
import com.lantarel.model.Response;
import com.lantarel.model.Tile;
import com.lantarel.model.TileResponse;
import com.lantarel.model.UserPreference;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.RLog;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.lantarel.view.RatingBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the download button, retry button and warning text all
 * route into the single onClick switch.
 */
public class DownloadRouteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code set before finishing, both after a finished download and when the route was
     * already downloaded.
     */
    public static final int DOWNLOAD_COMPLETE = 5;
    /**
     * Key and success value read from the bundle returned by getBuyIntent.
     */
    public final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public final String RESPONSE_CODE = "RESPONSE_CODE";
    public final int BILLING_RESPONSE_RESULT_OK = 0;
    private final String TAG = DownloadRouteActivity.class.getName();
    private final int REQUEST_LOGIN = 1000;
    private final int REQUEST_IN_APP = 1001;
    /**
     * Created anew on each downloadTile call; onDestroy pauses the tasks tied to whichever
     * listener is current.
     */
    private FileDownloadListener downloadListener;
    /**
     * Kept from the last tile request so retry can requeue the same tiles without asking the
     * server again.
     */
    private TileResponse tileResponse;
    /**
     * Counters for the current batch; downloadTile adds to totalFilesDownload, so they must be
     * zeroed before each new batch, as the retry branch does.
     */
    private int filesDownloaded, totalFilesDownload;
    private ProgressBar progressBar;
    private ProgressBar progressCircle;
    private RelativeLayout mLoadingLayout;
    private TextView progressText;
    private AppCompatButton retry, download;
    private String routeId;
    private RInfo route;
    private ImageView routeIcon;
    private TextView routeTitle;
    private RatingBar rateView;
    private TextView routeLength, routeDesc;
    private TextView errorText;
    private LinearLayout mDownloadLayout;
    private ApiManager<Response, Integer> request;
    private FileDownloadQueueSet queueSet;
    private DBAdapter dbAdapter;
    private TextView downloadWarning;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before the route header or any view is touched.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_route);
        // Initialize toolbar.
        initToolBar(getString(R.string.m_download_title), true);
        HashMap<String, String> map = new HashMap<>();
        map.put("App_Page_Type", "Route_Download");
        initAd(map);

        // Fills route and routeId from the intent extras and the local database; route stays null
        // when the database has no row for the id.
        initRouteInfo();

        // Billing is bound only once a route exists, because initUI and checkAuthorPermission rely
        // on route.authorId and route.authorName.
        if (route != null) {
            setRouteInfoHeader();
            bindInAppService();
        } else {
            // Fallback: fetch the route from the server, then re-read it from the database in the
            // completion callback.
            getRouteInfo();
        }
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The adapter is created here because initRouteInfo, initUI and the permission handlers
        // all read from it.
        dbAdapter = new DBAdapter(this);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        downloadWarning = findViewById(R.id.downloadWarning);
        mDownloadLayout = findViewById(R.id.downloadLayout);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        errorText = findViewById(R.id.errorText);

        progressCircle = findViewById(R.id.progressCircle);
        // Placeholder text shown until the route and permission checks finish.
        progressText.setText(getString(R.string.getting_rout_info));
        routeTitle = findViewById(R.id.roinfo_ro_title);
        rateView = findViewById(R.id.ratingBar);
        routeDesc = findViewById(R.id.roinfo_desc);
        routeLength = findViewById(R.id.roinfo_ro_distance);
        routeIcon = findViewById(R.id.roinfo_rotype);
        retry = findViewById(R.id.retry);
        download = findViewById(R.id.download);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The warning text is also clickable; the permission handlers remove its listener once
        // download is already allowed.
        retry.setOnClickListener(this);
        download.setOnClickListener(this);
        downloadWarning.setOnClickListener(this);
    }


    private void bindInAppService() {
        // Connecting is what triggers initUI, so the permission checks and the download area wait
        // for the billing service; a disconnect clears mService and shows the error view.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                showError();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                initUI();
            }
        };

        // Explicit binding intent for the store's billing service; setting the package limits the
        // bind to that app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void initUI() {
        // A stored purchase row exists only between handleInAppPurchaseSuccess inserting it and a
        // successful server upload deleting it, so finding one here means the upload must be
        // retried.
        if (dbAdapter.getInApp() != null) {
            enableDownloadUI(getString(R.string.warning_plus_account_user));
            final Purchase purchase = dbAdapter.getInApp();
            // The price lookup and upload use the purchase row read just above; if the price
            // lookup fails, onError does nothing and the row stays for the next attempt.
            getProductPrice(purchase.productId, new ProductPriceListener() {
                @Override
                public void onPriceReceived(String price, String currency) {
                    // price gets a fixed string per product id, while amount and currency come
                    // from the store listing below; other ids leave price as read.
                    switch (purchase.productId) {
                        case "myrouteyou_plus_1_month":
                            purchase.price = "2.49";
                            break;
                        case "myrouteyou_plus_1_year":
                            purchase.price = "20.65";
                            break;
                    }
                    purchase.amount = price;
                    purchase.currency = currency;
                    upgradeToPlusAccountServer(purchase);
                }

                @Override
                public void onError() {

                }
            });
        } else {
            // No pending purchase: the route author's privileges decide first, and the user's are
            // checked only if needed.
            checkAuthorPermission();
        }
    }

    /**
     * Get user login object.
     *
     * @return UserPreference
     */
    private UserPreference getLoginUserId() {
        // Returns the stored preference under key "id"; null means no user is logged in, which the
        // login, purchase and permission paths test for.
        return dbAdapter.getUserPreference("id");
    }

    /**
     * Init route info from the intent extras.
     */
    private void initRouteInfo() {

        // With no extras, routeId and route stay null and getRouteInfo then parses a null id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            routeId = bundle.getString("route_id");

            // Update to latest viewed route
            if (routeId != null)
                dbAdapter.updateToLatestViewedRoute(routeId);
            // Looks up the route in the local database; it returns data only after the route has
            // been stored, for example by the GET_ROUTE request below.
            route = dbAdapter.getRouteInfo(routeId);
            // Hands the extras to the base class; getRouteInfo later reads the language from the
            // bundle field, so this must run first.
            setBundleParam(bundle);
        }
    }

    /**
     * Get route info
     */
    private void getRouteInfo() {
        // The language comes from the bundle stored through setBundleParam and is passed as an
        // extra argument to the GET_ROUTE request.
        String language = bundle.getString("language");
        ApiManager apiManager = new ApiManager<Response, Void>(getApplicationContext(), new ApiManager.APIResponse<Response, Void>() {

            @Override
            public void onBegin(int requestId) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(Response data, int requestId) {
                progressBar.setVisibility(View.GONE);
                // The response body is not read; the route is reloaded from the database, so a
                // missing row after a successful call still ends in showError.
                initRouteInfo();
                if (route != null) {
                    setRouteInfoHeader();
                    bindInAppService();
                } else {
                    showError();
                }
            }

            @Override
            public void onError(Response error, int requestId) {
                progressBar.setVisibility(View.GONE);
                showError();
            }
        }, ApiManager.GET_ROUTE, language);
        // The request takes the route id as a one-element integer list; a non-numeric routeId
        // throws NumberFormatException here.
        List<Integer> param = new ArrayList<>();
        param.add(Integer.parseInt(routeId));
        apiManager.execute(param);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Set data to ui.
     */
    private void setRouteInfoHeader() {

        if (route != null) {
            routeTitle.setText(route.name);
            // The description is rendered as HTML and made link-clickable; a null description
            // leaves the view's layout text untouched.
            if (route.desc != null) {
                routeDesc.setText(Html.fromHtml(route.desc));
                routeDesc.setMovementMethod(LinkMovementMethod.getInstance());
            }

            String distanceAuthorInfo = Util.distanceToString(this, route.distance);

            // Builds two colored HTML spans, distance plus the author label in one color and the
            // author name in another, for example "12 km | by" then "Anna".
            String distanceStr = "<font color=" + getString(R.string.ro_info_distance_color) + ">"
                    + distanceAuthorInfo + " | "
                    + getString(R.string.ro_author_name) + "</font>"
                    + "<font color=" + getString(R.string.ro_info_authorname_color) + ">"
                    + route.authorName + "</font>";
            routeLength.setText(Html.fromHtml(distanceStr));


            // The icon URL is built from the numeric route type, so each type has its own 64-pixel
            // image.
            String image = "http://theme.maps-host.example/rty/route/ty" + route.type + "-si64" + ".png";
            // Glide is only started while the activity is a valid context for it, so a late call
            // after the screen closes does not load into a dead view.
            if (isValidContextForGlide(DownloadRouteActivity.this)) {
                GlideApp.with(DownloadRouteActivity.this).
                        load(image)
                        .into(routeIcon);
            }

            // The score is scaled to five stars, for example 0.7 gives a rating of 3.5.
            float rating = route.score * 5.0f;
            rateView.setRating(rating);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Check if the route selected for download is already downloaded or not
     */
    public boolean getDownloadedStatus(String routeId) {
        // Queries the route content provider for rows with is_all_route 2 and this _id; the last
        // matching row's isCompleted decides, and no matching row gives false.
        boolean status = false;
        String WHERE_IS_ROUTE_FILE_DOWNLOADED = "is_all_route = ?  and _id = ?";

        String[] selectionArgs = {"2", routeId};
        Cursor cursor = getContentResolver().query(DBConstant.RO_URI, new String[]{"isCompleted"}, WHERE_IS_ROUTE_FILE_DOWNLOADED, selectionArgs, null);

        while (cursor.moveToNext()) {
            status = (cursor.getInt(cursor.getColumnIndex("isCompleted")) == 0 ? false : true);
        }
        cursor.close();
        return status;
    }

    public void downloadMapDetails(String routeId) {
        // Stored in a field; asks the server for the tile list of the route and passes it to
        // downloadTile.
        request = new ApiManager<Response, Integer>(getApplicationContext(), new ApiManager.APIResponse<Response, Integer>() {

            @Override
            public void onBegin(int requestId) {

            }

            @Override
            public void onCompleted(Response data, int requestId) {
                // This activity can finish before completing the tiles request
                if (!isFinishing() && data.getApiResponse() != null) {
                    // The payload is cast to TileResponse, whose result maps zoom level to that
                    // level's tiles.
                    TileResponse response = (TileResponse) data.getApiResponse();
                    downloadTile(response);
                } else {
                    showMessage(getString(R.string.gneric_error), true);
                }
            }

            @Override
            public void onError(Response error, int requestId) {
                // Network, no-space and not-writable codes get specific messages (the last two
                // share one), and any other code gets the generic error.
                if(error.getErrorCode() == Constant.ERROR_NO_NETWORK){
                    showMessage(getString(R.string.no_network), true);
                }else if(error.getErrorCode() == Constant.ERROR_SDCARD_NO_SPACE){
                    showMessage(getString(R.string.download_space_error), true);
                }else if(error.getErrorCode() == Constant.ERROR_SDCARD_NOT_WRITABLE){
                    showMessage(getString(R.string.download_space_error), true);
                }else{
                    showMessage(getString(R.string.gneric_error), true);
                }
                RLog.e("Error response"+error.getErrorMessage());
            }
        }, ApiManager.DOWNLOAD_MAP);


        // routeId must parse as an int; the request is sent with the numeric id only.
        request.execute(Integer.parseInt(routeId));
    }

    public void downloadTile(TileResponse response) {
        // Saved before any check so retry can reuse it even when this attempt stops early for lack
        // of space.
        tileResponse = response;
        downloadListener = createDownloadListener();
        queueSet = new FileDownloadQueueSet(downloadListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();

        // First pass only counts tiles; the result is added to totalFilesDownload, so it must
        // start at zero.
        for (Map.Entry<Integer, List<Tile>> tile : response.result.entrySet()) {
            totalFilesDownload += tile.getValue().size();
        }

        // Find required size to download
        double requiredMBSize = (totalFilesDownload * 25) / (1024.0 * 1024.0);
        // Each tile counts as 25 units and the sum is divided by 1024*1024, for example 2000 tiles
        // give about 0.048, which is compared with Util.freeSpace().
        double freeSpace = Util.freeSpace();

        if(requiredMBSize> freeSpace) {
            showMessage("No space", true);
            return;
        }

        // Second pass builds one task per tile; the map key is the zoom level and becomes both a
        // URL segment and a folder name.
        for (Map.Entry<Integer, List<Tile>> tile : response.result.entrySet()) {
            int level = tile.getKey();
            List<Tile> mapTile = tile.getValue();
            String mPath = "https://a.tile.thunderforest.com/landscape/" + level;
            for (Tile mmt : mapTile) {
                // The tile URL follows level/x/y.png, with a query key appended.
                String downloadAddress = mPath + "/" + mmt.x + "/" + mmt.y + ".png" + "?apikey=YOUR_THUNDERFOREST_API_KEY";

                // Tiles with negative coordinates are skipped.
                if(mmt.x >=0 && mmt.y>=0) {
                    // Tiles land under the cache Tiles folder by level, for example level 14, x
                    // 8400, y 5500 gives Tiles/14/8400_5500.png.
                    String filePath = getFilePath(level, mmt.x, mmt.y);
                    // If a level folder cannot be created, the whole batch is abandoned before any
                    // task starts.
                    if (filePath == null) {
                        return;
                    }
                    // Passing false to setPath means the path names the file itself, not a folder
                    // to put it in.
                    BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(downloadAddress)
                            .setPath(filePath, false);
                    tasks.add(baseDownloadTask);
                }else{
                    RLog.e("Ignore the file download");
                    // Skipped tiles are taken out of the total so completion still reaches 100
                    // percent.
                    totalFilesDownload--;
                }
            }
        }

        // Progress callbacks are turned off, so the progress bar only moves as whole files
        // complete.
        queueSet.disableCallbackProgressTimes();
        // Each failed task is retried once before the listener's error callback runs.
        queueSet.setAutoRetryTimes(1);
        // Tasks are set to run in parallel, and nothing is sent until start is called.
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    public String getFilePath(int level, int x, int y) {
        // Returns cache/Tiles/level/x_y.png; on failure it shows a message and returns null, which
        // callers must check.
        String fileName = x + "_" + y + ".png";
        File dir = crateTileFolder();
        // The level folder is made with mkdir, which only works because crateTileFolder has
        // already created the Tiles parent.
        dir = new File(dir, level + "");
        if (!dir.exists())
            dir.mkdir();
        if (dir.exists()) {
            return dir.getAbsolutePath() + File.separator + fileName;
        } else {
            showMessage("Failed to create tile folder", true);
        }
        return null;
    }

    /**
     * Update download status to database.
     */
    private void updateDownloadStatus(String routeId) {
        // updating db
        dbAdapter.updateDownloadStatus(routeId, true);
        //adding result
        setResult(DOWNLOAD_COMPLETE);
        // Runs from the completion callback after the database row is marked downloaded and the
        // result code is set.
        finish();
    }

    private File crateTileFolder() {
        File applicationCache;
        // getExternalCacheDir() may return null when external storage is unavailable; the
        // File(null, child) form then builds a relative path.
        applicationCache = this.getExternalCacheDir();
        applicationCache = new File(applicationCache, "Tiles");
        if (!applicationCache.exists())
            applicationCache.mkdirs();
        return applicationCache;
    }

    @Override
    protected void onDestroy() {
        // Pause the file download when destroying the activity.
        if(downloadListener!= null) {
            // Pausing by listener stops only the tasks of the current batch.
            FileDownloader.getImpl().pause(downloadListener);
        }
        // mService is non-null only between connect and disconnect, so unbinding is skipped when
        // the service never connected.
        if(mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }

    private FileDownloadListener createDownloadListener() {
        // Only completed, paused and error have bodies; pending, progress and warn are empty.
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The counter increases once per finished file, whatever its order in the queue.
                filesDownloaded = filesDownloaded + 1;
                // Percentage of finished files, for example 3 of 8 gives 37.5, shown as "37.50%".
                float val = ((float) filesDownloaded / totalFilesDownload) * 100;
                // Uses >= so the batch still finishes when the total was reduced by skipped tiles;
                // this is the only path that marks the route downloaded.
                if (filesDownloaded >= totalFilesDownload) {
                    progressBar.setProgress(100);
                    progressText.setText("100" + "%");
                    updateDownloadStatus(routeId);
                } else {
                    progressBar.setProgress((int) val);
                    progressText.setText(String.format("%.2f", val) + "%");
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
             // A paused batch, including one paused by the error callback, reveals the retry
             // button.
             retry.setVisibility(View.VISIBLE);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                showMessage(getString(R.string.no_network), true);
                // One failing tile stops every queued download rather than letting the rest
                // continue.
                FileDownloader.getImpl().pauseAll();
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                download.setVisibility(View.GONE);
                // Already-downloaded routes skip the network; confirming the dialog closes the
                // screen with the success result.
                if (getDownloadedStatus(routeId)) {
                    new AlertHelper(this).showAlert(getString(R.string.route_downloaded), getString(R.string.settings_dialog_ok), new AlertHelper.PositiveCallBack() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(DOWNLOAD_COMPLETE);
                            finish();
                        }
                    }, false);
                } else {
                    // Shows the progress area before the tile list request is sent.
                    findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                    downloadMapDetails(routeId);
                }
                break;

            case R.id.retry:
                // Retry only works once a tile list has been received.
                if(tileResponse!= null) {
                    // Both counters are zeroed because downloadTile adds to the total again;
                    // without this, the total would double and progress would never reach 100.
                    filesDownloaded = 0;
                    totalFilesDownload = 0;
                    downloadTile(tileResponse);
                    retry.setVisibility(View.GONE);
                }
                break;

            case R.id.downloadWarning:
                // Logged-out users go to login first; the purchase dialog is offered only when a
                // user id is stored.
                if (getLoginUserId() == null)
                    startActivityForResult(new Intent(DownloadRouteActivity.this, LoginActivity.class), REQUEST_LOGIN);
                else
                    upgradeToPlusAccount();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login the permission checks run again, since the user's privileges
        // may now allow the download.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            initUI();
        }

        // The purchase data JSON from the billing flow is read from the result intent and stored.
        if (requestCode == REQUEST_IN_APP && resultCode == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            handleInAppPurchaseSuccess(purchaseData);
        }
    }

    private void upgradeToPlusAccount() {
        final String[] purchaseText = {getString(R.string.one_month), getString(R.string.one_year)};
        // Product ids follow the order of the dialog labels, so the tapped index picks the
        // matching id.
        final String[] productIds = {"myrouteyou_plus_1_month", "myrouteyou_plus_1_year"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.purchase_title));
        builder.setItems(purchaseText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    String purchaseType = "subs";
                    // Asks billing API version 3 for a subscription buy intent, passing the
                    // product id as the developer payload; any failure, including a null mService,
                    // is caught and only logged.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productIds[which], purchaseType, productIds[which]);
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                    int responseCode = buyIntentBundle.getInt(RESPONSE_CODE);
                    // Only a zero response code launches the purchase screen, whose result returns
                    // under REQUEST_IN_APP.
                    if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                REQUEST_IN_APP, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void handleInAppPurchaseSuccess(String purchaseData) {
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            final String productId = jsonObject.getString("productId");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Start and end dates are written in UTC, formatted as year-month-day
            // hours:minutes:seconds.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            final Purchase purchase = new Purchase();
            purchase.productId = productId;
            purchase.name = getString(R.string.subscribe);
            // Needs a logged-in user; a null preference here throws and is not caught by the JSON
            // handler.
            purchase.userId = Integer.parseInt(getLoginUserId().value);
            purchase.language = SettingsPref.getLanguageCode(this);
            purchase.startDate = format.format(calendar.getTime());
            purchase.purchaseToken = jsonObject.optString("purchaseToken");
            purchase.transaction = jsonObject.toString();
            // The monthly product ends one calendar month after now with subtype 34, the yearly
            // one a year later with subtype 25; other ids leave the end date and subtype unset.
            switch (productId) {
                case "myrouteyou_plus_1_month":
                    calendar.add(Calendar.MONTH, 1);
                    purchase.endDate = format.format(calendar.getTime());
                    purchase.subtype = 34;
                    break;
                case "myrouteyou_plus_1_year":
                    calendar.add(Calendar.YEAR, 1);
                    purchase.endDate = format.format(calendar.getTime());
                    purchase.subtype = 25;
                    break;
            }
            // The purchase is saved locally before any upload, so initUI can resend it if the
            // server call fails.
            try {
                dbAdapter.insertInApp(purchase);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Download is allowed at once, without waiting for the price lookup or the server
            // upload.
            enableDownloadUI(getString(R.string.warning_plus_account_user));

            // The stored purchase is uploaded only once the store price arrives; on failure
            // onError does nothing and the local row remains for a later initUI.
            getProductPrice(productId, new ProductPriceListener() {
                @Override
                public void onPriceReceived(String price, String currency) {
                    switch (purchase.productId) {
                        case "myrouteyou_plus_1_month":
                            purchase.price = "2.49";
                            break;
                        case "myrouteyou_plus_1_year":
                            purchase.price = "20.65";
                            break;
                    }
                    purchase.amount = price;
                    purchase.currency = currency;
                    upgradeToPlusAccountServer(purchase);
                }

                @Override
                public void onError() {

                }
            });

        } catch (JSONException ex) {
            ex.printStackTrace();
            showError();
        }
    }

    /**
     * Consumes the given purchase token through billing API version 3 on a background thread;
     * remote errors are only logged.
     */
    private class ConsumePurchase extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... purchaseTokens) {
            try {
                mService.consumePurchase(3, getPackageName(), purchaseTokens[0]);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    private void upgradeToPlusAccountServer(Purchase purchase) {
        // Sends the purchase with request id 10.
        new ApiManager(this, new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestId) {

            }

            @Override
            public void onCompleted(Response data, int requestId) {
                Log.i(TAG, data.getApiResponse().toString());
                // Clearing the local row marks the upload done, so initUI will not send it again;
                // the saved flag asks for privileges to be refreshed.
                dbAdapter.deleteInApp();
                PreferenceUtil.savePrivilegeRefreshStatus(DownloadRouteActivity.this, true);
            }

            @Override
            public void onError(Response error, int requestId) {
                Log.i(TAG, error.getErrorMessage().toString());
            }
        }, 10).execute(purchase);
    }

    private void checkUserPermission() {
        // Fetches the logged-in user's privileges with request id 11; loading stays visible until
        // the answer is handled.
        new ApiManager(this, new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestId) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(Response data, int requestId) {
                mLoadingLayout.setVisibility(View.GONE);
                handleUserPermission(data);
            }

            @Override
            public void onError(Response error, int requestId) {
                Log.i(TAG, error.getErrorMessage().toString());
                showError();
            }
        }, 11).execute(getLoginUserId().value);
    }

    private void checkAuthorPermission() {
        // Fetches the route author's privileges; on failure the error view is shown, with a
        // no-network message when that is the cause.
        new ApiManager(this, new ApiManager.APIResponse() {
            @Override
            public void onBegin(int requestId) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(Response data, int requestId) {
                handleAuthorPermission(data);
            }

            @Override
            public void onError(Response error, int requestId) {
                Log.i(TAG, error.getErrorMessage().toString());
                showError();
                if (error.getErrorCode() == Constant.ERROR_NO_NETWORK) {
                    errorText.setText(getString(R.string.no_network));
                }
            }
        }, ApiManager.GET_AUTHOR_INFO).execute(route.authorId);
    }

    private void handleAuthorPermission(Response data) {
        try {
            // The result's privileges array is read into a list of integers; malformed JSON shows
            // the error view instead.
            JSONObject jsonObject = new JSONObject(data.getApiResponse().toString());
            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("privileges");
            List<Integer> privileges = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                privileges.add(jsonArray.getInt(i));
            }
            // If the author holds privilege 29, anyone may download and the warning text stops
            // acting as a purchase link.
            if (privileges.contains(29)) {
                mLoadingLayout.setVisibility(View.GONE);
                enableDownloadUI(getString(R.string.warning_plus_account_author, route.authorName));
                downloadWarning.setOnClickListener(null);
            } else if (getLoginUserId() != null) {
                checkUserPermission();
            } else if (dbAdapter.getDownloadedRouteCount() == 0) {
                enableDownloadUI(getString(R.string.warning_download_limit));
            } else {
                disableDownloadUI(getString(R.string.warning_login_for_download));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            showError();
        }
    }

    private void handleUserPermission(Response data) {
        try {
            JSONObject jsonObject = new JSONObject(data.getApiResponse().toString());
            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("privileges");
            List<Integer> privileges = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                privileges.add(jsonArray.getInt(i));
            }
            // Privilege 27 or 34 unlocks download; without them, the first download is still
            // allowed and later ones need a subscription.
            if (privileges.contains(27) || privileges.contains(34)) {
                enableDownloadUI(getString(R.string.warning_plus_account_user));
                downloadWarning.setOnClickListener(null);
            } else if (dbAdapter.getDownloadedRouteCount() == 0) {
                enableDownloadUI(getString(R.string.warning_download_limit));
            } else {
                disableDownloadUI(getString(R.string.warning_plus_account_required));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            showError();
        }
    }

    /**
     * Hides loading with INVISIBLE, so the area keeps its space, and shows the download controls
     * under the warning.
     */
    private void enableDownloadUI(String text) {
        downloadWarning.setText(Html.fromHtml(text));
        mLoadingLayout.setVisibility(View.INVISIBLE);
        mDownloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the download controls and leaves only the warning, whose click handler still leads to
     * login or purchase.
     */
    private void disableDownloadUI(String text) {
        mDownloadLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        downloadWarning.setText(Html.fromHtml(text));
    }

    /**
     * Hides the spinner and reveals the error text; callers may then change that text.
     */
    private void showError() {
        progressCircle.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up one subscription's store listing off the main thread and reports the result once,
     * on the main thread.
     */
    private void getProductPrice(final String productId, final ProductPriceListener listener) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                try {
                    // A null mService or remote failure is caught and returns null, which leads to
                    // onError.
                    return mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bundle skuDetails) {
                super.onPostExecute(skuDetails);
                // Only response code 0 is read; a null bundle or any other code falls through to
                // onError.
                if (skuDetails != null) {
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");
                        // The first entry whose productId matches yields its price and currency
                        // code and returns at once; entries that fail to parse are skipped.
                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                String curProductId = object.getString("productId");
                                if (productId.equals(curProductId)) {
                                    String price = object.getString("price");
                                    String currency = object.getString("price_currency_code");
                                    if (listener != null) {
                                        listener.onPriceReceived(price, currency);
                                    }
                                    return;
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Reached when nothing matched, so exactly one of the two callbacks runs per
                // lookup.
                if (listener != null) {
                    listener.onError();
                }
            }
        }.execute();
    }

    /**
     * Callback for getProductPrice: either a price string with its currency code, or an error with
     * no detail.
     */
    private interface ProductPriceListener {
        void onPriceReceived(String price, String currency);

        void onError();
    }
}
