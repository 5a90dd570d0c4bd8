/*
 * Shows a premium-upgrade screen: an auto-scrolling pager of four help pages above either a
 * "subscribed" status panel or two purchase buttons. On view creation a logged-in user's profile
 * is fetched through ApiManager, SaveUserAsync stores its privileges in the local DB, and
 * prepareUI picks the panel by whether a privileges preference exists. A button click binds the
 * in-app billing service and, once connected, requests a buy intent for the chosen subscription
 * SKU and launches it. onActivityResult parses the returned purchase, stores it locally, looks up
 * its store price through the still-bound service and sends it to the server, deleting the local
 * record on success. mService and mServiceConn are shared by binding, purchase and price lookup,
 * and are released when the view or fragment is destroyed.
 */
package com.lantarel.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;
import com.lantarel.db.DBAdapter;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Purchase;
import com.lantarel.model.Response;
import com.lantarel.model.UserPreference;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.SettingsPref;
import com.lantarel.view.AutoScrollViewPager;
import com.lantarel.view.ZoomOutTranformer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoPremiumFragment extends BaseFragment implements View.OnClickListener {

    private AutoScrollViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * mLayoutStatus and mSubscriptionAction are kept in opposite visibility by hideShowStatus;
     * mProgressBar covers the profile fetch.
     */
    private View mProgressBar, mLayoutStatus, mSubscriptionAction;

    /**
     * Bundle key under which getBuyIntent returns the PendingIntent that starts the purchase flow.
     */
    public final String RESPONSE_BUY_INTENT = "BUY_INTENT";

    /**
     * Bundle key for the integer result of getBuyIntent, compared with BILLING_RESPONSE_RESULT_OK.
     */
    public final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Request code to identify before - after subscription purchase
     */
    private final int REQUEST_IN_APP = 1001;
    /**
     * In App purchase call back flag - sucess
     */
    public final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Inapp purchase service
     */
    private IInAppBillingService mService;
    /**
     * Replaced on every purchase click by bindInAppService; releaseInAppBilling unbinds whichever
     * connection is current, but only while mService is non-null.
     */
    private ServiceConnection mServiceConn;

    /**
     * Source of the login "id" and "name" preferences and the "privileges" preference, and where
     * pending purchases are written.
     */
    private DBAdapter mDbAdapter;
    private ProgressHelper mProgressHelper;

    /**
     * Arguments bundle is empty; the fragment takes no parameters.
     */
    public static GoPremiumFragment newInstance() {
        Bundle args = new Bundle();
        GoPremiumFragment fragment = new GoPremiumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        return inflater.inflate(R.layout.fragment_go_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = view.findViewById(R.id.progressCircle);
        mLayoutStatus = view.findViewById(R.id.layout_already_subscribed);
        mSubscriptionAction = view.findViewById(R.id.layout_subscribe_option);

        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setPageTransformer(false, new ZoomOutTranformer());
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        ExtensiblePageIndicator indicator = (ExtensiblePageIndicator) view.findViewById(R.id.flexibleIndicator);
        indicator.initViewPager(mViewPager);
        // No cycling and stop-on-touch: the pager advances every 6000 ms, the first move also
        // after 6000 ms, and halts when the user touches it.
        mViewPager.setBorderAnimation(true);
        mViewPager.setCycle(false);
        mViewPager.setSwipeScrollDurationFactor(1.0);//scroll duration factor
        mViewPager.setAutoScrollDurationFactor(6.0);//auto scroll duration factor
        mViewPager.setStopScrollWhenTouch(true);
        mViewPager.setInterval(6000);
        mViewPager.startAutoScroll(6000); // display time

        // The DB adapter and progress helper must exist before checkUserPrivilege and any click
        // handler, which both read from mDbAdapter.
        mDbAdapter = new DBAdapter(getActivity());
        mProgressHelper = new ProgressHelper(getActivity());
        ((ProgressBar) mProgressBar).getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        // The argument is used only as a log message inside checkUserPrivilege.
        checkUserPrivilege(GoPremiumFragment.class.getName());

        setEventListeners(view);
    }

    private void prepareUI() {
        mProgressBar.setVisibility(View.GONE);
        // Any stored privileges value, whatever its content, counts as subscribed.
        boolean isSubscribed = mDbAdapter.getUserPreference("privileges") != null;
        // Subscribed shows the status panel and hides the buttons; otherwise the reverse.
        hideShowStatus(isSubscribed ? View.VISIBLE : View.GONE,
                !isSubscribed ? View.VISIBLE : View.GONE);
    }

    private void hideShowStatus(int statusVisibility, int actionVisibility) {
        mLayoutStatus.setVisibility(statusVisibility);
        mSubscriptionAction.setVisibility(actionVisibility);
    }

    private void setEventListeners(View view) {
        view.findViewById(R.id.button_in_app_option_one).setOnClickListener(this);
        view.findViewById(R.id.button_in_app_option_two).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also called from onDestroyView; after the first call mService is null, so this second
        // call does nothing.
        releaseInAppBilling();
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseInAppBilling();
        if (mViewPager != null) {
            mViewPager.stopAutoScroll();
        }
    }

    private void releaseInAppBilling() {
        if (mService != null) {
            Activity activity = getActivity();
            activity.unbindService(mServiceConn);
            mService = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Same login test as checkUserPrivilege: both the "id" and "name" preferences must exist
        // before billing is touched.
        UserPreference userId = mDbAdapter.getUserPreference("id");
        UserPreference userName = mDbAdapter.getUserPreference("name");
        if (userId == null || userName == null) {
            showMessage(R.string.label_login_to_upgrade, true);
            return;
        }

        // Each button maps to one subscription SKU; the same strings are matched again in
        // handleInAppPurchaseSuccess.
        switch (view.getId()) {
            case R.id.button_in_app_option_one:
                bindInAppService("myrouteyou_plus_1_month");
                break;
            case R.id.button_in_app_option_two:
                bindInAppService("myrouteyou_plus_1_year");
                break;
        }
    }

    private void bindInAppService(final String sku) {
        // A fresh connection per click captures the chosen SKU, so the purchase starts only once
        // the service is actually connected.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The purchase runs here, asynchronously after bindService has returned.
                mService = IInAppBillingService.Stub.asInterface(service);
                triggerInAppPurchase(sku);
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is required, because Android 5.0 and later reject bindService with
        // an implicit intent.
        intent.setPackage("com.android.vending");
        getActivity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void triggerInAppPurchase(String sku) {
        try {
            // The developer payload sent with the purchase is simply the SKU string.
            String payload = sku;
            // Billing API version 3 with item type "subs", so the SKUs are requested as
            // subscriptions.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    sku, "subs", payload);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // Any other response code leaves the screen unchanged without a message.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Started from the fragment so that this fragment's onActivityResult receives
                // REQUEST_IN_APP; all three flag arguments are 0.
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_IN_APP, new Intent(), (Integer) 0, (Integer) 0, (Integer) 0,
                        null);
            }
        } catch (Exception e) {
            // Any exception, including a missing pending intent, ends up here as a non-fatal
            // message.
            showMessage(getString(R.string.error_message)
                    + " ERROR CODE: Unable to trigger inapp intent", false);
        }
    }

    private void handleInAppPurchaseSuccess(String result) {
        // This dialog is dismissed only in subscriptionSuccess, reached from the price-lookup
        // error or either server callback.
        mProgressHelper.show(getString(R.string.please_wait), false);
        try {
            JSONObject inAppResponse = new JSONObject(result);
            final String productId = inAppResponse.getString("productId");
            // Dates are written in UTC as "yyyy-MM-dd HH:mm:ss"; the start is the current moment.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar date = Calendar.getInstance();
            date.setTime(new Date());

            final Purchase purchase = new Purchase();
            purchase.productId = productId;
            purchase.name = getString(R.string.subscribe);
            // The user id preference is stored as text and converted to an int here.
            purchase.userId = Integer.parseInt(getLoginUserId().value);
            purchase.language = SettingsPref.getLanguageCode(getActivity());
            purchase.startDate = dateFormat.format(date.getTime());
            purchase.purchaseToken = inAppResponse.optString("purchaseToken");
            // The full purchase JSON is kept as the transaction record.
            purchase.transaction = inAppResponse.toString();
            // The end date is the start plus one calendar month or one year; adding a month to the
            // 31st lands on the last day of a shorter next month. An unknown productId leaves
            // endDate and subtype unset.
            switch (productId) {
                case "myrouteyou_plus_1_month":
                    date.add(Calendar.MONTH, 1);
                    purchase.endDate = dateFormat.format(date.getTime());
                    purchase.subtype = 34;
                    break;
                case "myrouteyou_plus_1_year":
                    date.add(Calendar.YEAR, 1);
                    purchase.endDate = dateFormat.format(date.getTime());
                    purchase.subtype = 25;
                    break;
            }

            try {
                // Saved locally before the server call, so the purchase survives a failed upload;
                // deleteInApp removes it only after the server accepts it.
                mDbAdapter.insertInApp(purchase);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The subscribed panel is shown immediately, without waiting for the server.
            hideShowStatus(View.VISIBLE, View.GONE);

            // The price lookup uses mService, so the billing connection must still be bound at
            // this point.
            getProductPrice(productId, new ProductPriceListener() {
                @Override
                public void onPriceReceived(String amount, String currency) {
                    // price is a fixed value per SKU, while amount and currency come from the
                    // store's SKU details.
                    switch (purchase.productId) {
                        case "myrouteyou_plus_1_month":
                            purchase.price = "2.49";
                            break;
                        case "myrouteyou_plus_1_year":
                            purchase.price = "20.65";
                            break;
                    }
                    purchase.amount = amount;
                    purchase.currency = currency;
                    upgradeToPlusAccountServer(purchase);
                }

                @Override
                public void onError() {
                    // Without a store price the purchase is not sent to the server; only the
                    // dialog is closed and the local record stays.
                    subscriptionSuccess();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void upgradeToPlusAccountServer(Purchase purhcase) {
        // Posts the purchase through ApiManager with request code 10.
        new ApiManager(getActivity(), new ApiManager.APIResponse() {

            @Override
            public void onBegin(int code) {
            }

            @Override
            public void onError(Response error, int code) {
                Log.i("upgrade==", error.getErrorMessage().toString());
                subscriptionSuccess();
            }

            @Override
            public void onCompleted(Response result, int code) {
                Log.i("upgrade==", result.getApiResponse().toString());
                // Flags that privileges should be refreshed; checkUserPrivilege clears this flag
                // after its own fetch.
                PreferenceUtil.savePrivilegeRefreshStatus(getActivity(), true);
                mDbAdapter.deleteInApp();
                subscriptionSuccess();
            }

        }, 10).execute(purhcase);
    }

    /**
     * Queries store details for the one SKU in the background, then on the main thread calls
     * onPriceReceived for the first matching entry, or onError once if the query fails, returns a
     * nonzero code or has no match.
     */
    private void getProductPrice(final String productId, final ProductPriceListener productPriceListener) {
        final ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {
                try {
                    return mService.getSkuDetails(3, getActivity().getPackageName(),
                            "subs", querySkus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null bundle falls through to onError in onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(Bundle skuDetails) {
                super.onPostExecute(skuDetails);
                if (skuDetails != null) {
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : responseList) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                if (productId.equals(sku)) {
                                    String price = object.getString("price");
                                    String currencyCode = object.getString("price_currency_code");
                                    if (productPriceListener != null) {
                                        productPriceListener.onPriceReceived(price, currencyCode);
                                    }
                                    // Returning here keeps onError from also firing after a
                                    // successful match.
                                    return;
                                }
                            } catch (JSONException e) {
                                // A malformed entry is skipped and the scan goes on to the next
                                // one.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (productPriceListener != null) {
                    productPriceListener.onError();
                }
            }
        }.execute();
    }

    private UserPreference getLoginUserId() {
        return mDbAdapter.getUserPreference("id");
    }

    private void subscriptionSuccess() {
        mProgressHelper.dismiss();
    }

    /**
     * Without login the purchase buttons are shown and nothing is fetched; otherwise the profile
     * request runs with the spinner visible.
     */
    public void checkUserPrivilege(String datareturned) {
        UserPreference userId = mDbAdapter.getUserPreference("id");
        UserPreference userName = mDbAdapter.getUserPreference("name");
        if (userId == null || userName == null) {
            hideShowStatus(View.GONE, View.VISIBLE);
            return;
        }

        // fetch the user profile and store its privileges in the local DB
        mProgressBar.setVisibility(View.VISIBLE);
        Log.e("openLoginSession===", datareturned);
        new ApiManager(getActivity(), new ApiManager.APIResponse() {

            @Override
            public void onBegin(int code) {
            }

            @Override
            public void onError(Response error, int code) {
                // The callback can arrive after the fragment is detached, when getString and the
                // views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                Log.e("openLoginSession===", "Failed");
                mProgressBar.setVisibility(View.GONE);
                // On failure the status panel is shown and its label is replaced with the
                // no-network text.
                hideShowStatus(View.VISIBLE, View.GONE);
                ((TextView)mLayoutStatus.findViewById(R.id.label_already_subscribed))
                        .setText(getString(R.string.err_no_network));
            }

            @Override
            public void onCompleted(Response result, int code) {
                if (!isAdded()) {
                    return;
                }
                Log.e("openLoginSession===", "Success");
                // Parsing and the DB write run off the main thread; prepareUI then runs in
                // onPostExecute.
                new SaveUserAsync().execute(result.getApiResponse().toString());
                // save the privilege status
                PreferenceUtil.savePrivilegeRefreshStatus(getActivity(), false);
            }

        }, 11).execute(mDbAdapter.getUserPreference("id").value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // Cancelled purchases and other request codes are ignored.
        if (requestCode == REQUEST_IN_APP && resultCode == Activity.RESULT_OK) {
            // The purchase JSON from the billing flow, parsed in handleInAppPurchaseSuccess.
            String inAppPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            handleInAppPurchaseSuccess(inAppPurchaseData);
        }
    }

    public class SaveUserAsync extends AsyncTask<String, Void, String> {
        /**
         * Stores the user's privileges from the profile response.
         */
        @Override
        protected String doInBackground(String... response) {

            try {
                // Expects an object with "result" whose "privileges" array is joined with spaces,
                // so ["a","b"] is stored as "a b".
                JSONObject reader = new JSONObject(response[0]).getJSONObject("result");
                UserPreference data = new UserPreference();
                StringBuilder plusPrivileges = new StringBuilder();
                JSONArray privilegeArray = reader.getJSONArray("privileges");
                for (int i = 0; i < privilegeArray.length(); i ++) {
                    plusPrivileges.append(privilegeArray.get(i));
                    plusPrivileges.append(" ");
                }
                // An empty array writes nothing, so any privileges stored earlier stay in place; a
                // parse error is logged and likewise leaves the DB unchanged.
                if (plusPrivileges.length() > 0) {
                    data.key = "privileges";
                    data.value = plusPrivileges.toString().trim();
                    mDbAdapter.insertOrUpdateUserPreference(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the main thread even when parsing failed, so the spinner is still hidden and
            // the panels refreshed.
            super.onPostExecute(file_url);
            // refresh the subscription views
            prepareUI();
        }
    }

    /**
     * A simple pager adapter that represents 4 HelpSwipeFragment objects, in
     * sequence.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages 0 to 3, each a HelpSwipeFragment for that position.
         */
        private static final int NUM_PAGES = 4;

        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may destroy off-screen pages and recreate them here from
            // saved state.
            return HelpSwipeFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Each getProductPrice call invokes exactly one of these methods, on the main thread.
     */
    private interface ProductPriceListener {
        void onPriceReceived(String price, String currency);

        void onError();
    }
}
