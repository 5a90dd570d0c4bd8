/*
 * Shows a bottom-sheet dialog for one privilege type that tells the user about free uses left or
 * an existing subscription, and lets them continue, log in or buy a subscription through the
 * Google Play billing service. setupDialog builds the views and reads the argument. For a
 * logged-in user it first uploads any stored unsent purchase; otherwise it fetches the user's
 * privileges from the server before initSubscriptionType fills in the texts. Button taps go
 * through getResultStatus to a result code for OnSubscribeActions, except code 3, which switches
 * to the product list. Picking a product binds the billing service, launches the buy intent, then
 * onActivityResult stores, prices and uploads the purchase and reports code 6.
 */
package com.lantarel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.lantarel.db.DBAdapter;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Purchase;
import com.lantarel.model.Response;
import com.lantarel.model.UserPreference;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.SettingsPref;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFeaturesDialogueFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM = "ARG_PARAM";
    /**
     * Keys and success value of the bundle returned by the billing service's getBuyIntent, read in
     * triggerInAppPurchase.
     */
    public final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public final String RESPONSE_CODE = "RESPONSE_CODE";
    public final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Request code for the purchase flow; onActivityResult handles only results carrying it.
     */
    private final int REQUEST_IN_APP = 1001;
    /**
     * Read from the arguments in initData; Integer.MIN_VALUE when absent, which getResultStatus
     * maps to -1.
     */
    private int mPrivilegeType;
    private View mContentView, mButtonDivider, mTitleDivider, mLoadingLayout, mButtonCloseWindow;
    private AppCompatTextView mTitleText, mStatusText, mDescriptionText, mErrorText;
    private AppCompatButton mButtonNegative, mButtonPositive;
    private AppCompatCheckBox mNoShowPlusAccountMessage;
    private OnSubscribeActions mOnSubscriptionAction;
    private DBAdapter mDbAdapter;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * Privilege ids of the logged-in user from the server, or an empty list when nobody is logged
     * in; both getResultStatus and initSubscriptionType read it.
     */
    private ArrayList<Integer> mPrivileges;
    private ProgressHelper mProgressHelper;
    /**
     * Stays null until the dialog is shown, so expandBottomSheet checks it before use.
     */
    private BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_view_close:
                    // Clearing the listener first means closing reports no result code to the
                    // caller.
                    mOnSubscriptionAction = null;
                    dismiss();
                    break;
                case R.id.button_positive:
                    onAction(true);
                    break;
                case R.id.button_negative:
                    onAction(false);
                    break;
            }
        }
    };

    /**
     * The privilege type travels in the arguments bundle, so it is still available when the
     * fragment is recreated and initData reads it back.
     */
    public static SubscribeFeaturesDialogueFragment newInstance(int privilegeType) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, privilegeType);
        SubscribeFeaturesDialogueFragment subscribeFeaturesDialogueFragment = new SubscribeFeaturesDialogueFragment();
        subscribeFeaturesDialogueFragment.setArguments(args);
        return subscribeFeaturesDialogueFragment;
    }

    /**
     * Maps the tapped button to a result code; code 3 keeps the dialog open and replaces the
     * status content with the product list, and any other code is passed once to the caller before
     * the listener is cleared and the dialog dismissed.
     */
    private void onAction(boolean hasSuccess) {
        int result = getResultStatus(mPrivileges, mPrivilegeType, hasSuccess);
        if (result == 3) {
            setUpSubscriptionContent();
        } else {
            mOnSubscriptionAction.onActionCompleted(result);
            mOnSubscriptionAction = null;
            dismiss();
        }
    }

    /**
     * The order matters: the content view must be set before removeBackgroundColor reads its
     * parent, and initComponents creates the database adapter and initData reads the privilege
     * type before checkUserPermissions uses both.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mContentView = View.inflate(getContext(), R.layout.dialog_subscribe_features, null);
        dialog.setContentView(mContentView);
        removeBackgroundColor(mContentView);
        initComponents(mContentView);
        initData();
        checkUserPermissions();
        addEventListener();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bottom sheet's behavior is only reachable once the dialog is shown, so it is
        // captured in the show listener and the sheet is expanded at that point.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    expandBottomSheet();
                }
            }
        });
        return dialog;
    }

    private void removeBackgroundColor(View contentView) {
        int transparentColor = ContextCompat.getColor(getActivity(), R.color.colorTransparent);
        // The parent exists only after setContentView, which supplies the background behind the
        // layout.
        View viewGroup = (View) contentView.getParent();
        viewGroup.setBackgroundColor(transparentColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initComponents(View contentView) {
        mButtonCloseWindow = contentView.findViewById(R.id.image_view_close);
        mTitleDivider = contentView.findViewById(R.id.title_divider);
        mButtonDivider = contentView.findViewById(R.id.button_divider);
        mLoadingLayout = contentView.findViewById(R.id.loading_layout);
        mTitleText = (AppCompatTextView) contentView.findViewById(R.id.label_title);
        mStatusText = (AppCompatTextView) contentView.findViewById(R.id.label_status);
        mDescriptionText = (AppCompatTextView) contentView.findViewById(R.id.label_description);
        mErrorText = (AppCompatTextView) contentView.findViewById(R.id.error_text);
        mButtonNegative = (AppCompatButton) contentView.findViewById(R.id.button_negative);
        mButtonPositive = (AppCompatButton) contentView.findViewById(R.id.button_positive);
        mNoShowPlusAccountMessage = (AppCompatCheckBox) contentView.findViewById(R.id.checkNoShowThisMessage);
        mDbAdapter = new DBAdapter(getActivity());
        mProgressHelper = new ProgressHelper(getActivity());
    }

    private void initData() {
        mPrivilegeType = getArguments().getInt(ARG_PARAM, Integer.MIN_VALUE);
    }

    /**
     * For privilege type 30 picks the texts and visible buttons from login state, privileges and
     * free-use count; any other type only shows the close button. Returns false only when onAction
     * has already dismissed the dialog, so the caller must not touch the views afterwards.
     */
    private boolean initSubscriptionType(@NonNull ArrayList<Integer> privileges, int privilegeType) {
        if (privilegeType == 30) {
            // This condition is the same one that makes getResultStatus return 0, so the no-show
            // shortcut below reports code 0 and dismisses.
            if (isUserLoggedIn() && hasGoToRoundTripPrivilege(privileges)) {
                boolean isNoShowPlusAccountMessageStatus = PreferenceUtil.noShowPlusAccountMessageStatus(getActivity());
                if (isNoShowPlusAccountMessageStatus) {
                    onAction(true);
                    return false;
                }
                mTitleText.setText(R.string.label_has_plus_account);
                mStatusText.setText(R.string.label_route_usage_unlimited);
                mDescriptionText.setText(R.string.label_plus_account_pros);
                mButtonPositive.setText(R.string.label_continue);
                showHideView(mTitleText, true);
                showHideView(mTitleDivider, true);
                showHideView(mButtonNegative, false);
                showHideView(mButtonDivider, false);
                showHideView(mNoShowPlusAccountMessage, true);
            } else {
                int goToRoundTripUsageTimes = mDbAdapter.getSubscriptionDetails(privilegeType);
                final int FREE_TIMES = 10;
                // The stored usage count is compared against 10 free uses; for example, a count of
                // 7 shows 10 - 7 = 3 free uses left.
                if (goToRoundTripUsageTimes < FREE_TIMES) {
                    mStatusText.setText(getString(R.string.label_free_times_left, FREE_TIMES - goToRoundTripUsageTimes));
                    mDescriptionText.setText(R.string.label_plus_account_pros);
                    mButtonNegative.setText(R.string.label_continue);
                    mButtonPositive.setText(R.string.label_upgrade);
                } else {
                    if (isUserLoggedIn()) {
                        mStatusText.setText(R.string.label_no_free_times);
                        mDescriptionText.setText(R.string.label_plus_account_pros);
                        mButtonNegative.setText(R.string.settings_dialog_cancel);
                        mButtonPositive.setText(R.string.label_upgrade);
                    } else {
                        mStatusText.setText(R.string.label_used_free_times_login);
                        mButtonPositive.setText(R.string.login);
                        showHideView(mTitleText, false);
                        showHideView(mDescriptionText, false);
                        showHideView(mButtonNegative, false);
                        showHideView(mButtonDivider, false);
                    }
                }
            }
        }
        mButtonCloseWindow.setVisibility(View.VISIBLE);
        return true;
    }

    private boolean hasGoToRoundTripPrivilege(@NonNull ArrayList<Integer> privileges) {
        // Holding any one of these privilege ids counts as having the privilege.
        return privileges.contains(30) || privileges.contains(27) || privileges.contains(34);
    }

    /**
     * For type 30: a logged-in user holding the privilege gets 0. Below 10 uses, positive gives 3
     * when logged in and 2 when not, and negative gives 1. At 10 or more, a logged-in user gets 3
     * or 5 and a logged-out user gets 4. Every other type gets -1.
     */
    private int getResultStatus(@NonNull ArrayList<Integer> privileges, int privilegeType, boolean hasPositiveAction) {
        if (privilegeType == 30) {
            if (isUserLoggedIn() && hasGoToRoundTripPrivilege(privileges)) {
                return 0;
            }
            int freeTimes = mDbAdapter.getSubscriptionDetails(privilegeType);
            final int VALID_FREE_TIMES_USAGE = 10;
            if (freeTimes < VALID_FREE_TIMES_USAGE) {
                if (hasPositiveAction) {
                    if (isUserLoggedIn()) {
                        return 3;
                    } else {
                        return 2;
                    }
                } else {
                    return 1;
                }
            } else {
                if (isUserLoggedIn()) {
                    return hasPositiveAction ? 3 : 5;
                } else {
                    // Logged-out users past the limit see only the positive (login) button, so
                    // both actions lead here.
                    return 4;
                }
            }
        } else {
            return -1;
        }
    }

    private void showHideView(View mLabelTitle, boolean isVisible) {
        mLabelTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the status section and shows the two subscription choices; nothing is bought until a
     * choice is checked.
     */
    private void setUpSubscriptionContent() {
        mContentView.findViewById(R.id.privilege_status_content).setVisibility(View.GONE);
        mContentView.findViewById(R.id.privilege_products_contents).setVisibility(View.VISIBLE);
        AppCompatRadioButton subscriptionProductOne = (AppCompatRadioButton) mContentView.findViewById(R.id.subscription_product_one);
        AppCompatRadioButton subscriptionProductTwo = (AppCompatRadioButton) mContentView.findViewById(R.id.subscription_product_two);
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking below calls this listener again; only the user's check starts a purchase
                if (!isChecked) {
                    return;
                }
                // Leaving both radio buttons unchecked lets the user tap the same product again to
                // restart the purchase.
                buttonView.setChecked(false);
                switch (buttonView.getId()) {
                    case R.id.subscription_product_one:
                        // Each check binds the billing service anew; the purchase itself starts
                        // only in onServiceConnected.
                        bindInAppService("myrouteyou_plus_1_month");
                        break;
                    case R.id.subscription_product_two:
                        bindInAppService("myrouteyou_plus_1_year");
                        break;
                }
            }
        };
        subscriptionProductOne.setOnCheckedChangeListener(onCheckedChangeListener);
        subscriptionProductTwo.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void addEventListener() {
        mButtonCloseWindow.setOnClickListener(mOnClickListener);
        mStatusText.setOnClickListener(mOnClickListener);
        mButtonPositive.setOnClickListener(mOnClickListener);
        mButtonNegative.setOnClickListener(mOnClickListener);
        // The checkbox state is saved at once, so initSubscriptionType can skip this message on
        // later openings.
        mNoShowPlusAccountMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceUtil.setNoShowPlusAccountMessageStatus(getActivity(), b);
            }
        });
    }

    /**
     * Callers must set this before the user can act, because onAction and subscriptionSuccess call
     * it without a null check.
     */
    public void setOnDismissListener(OnSubscribeActions onSubscriptionAction) {
        mOnSubscriptionAction = onSubscriptionAction;
    }

    private UserPreference getLoginUserId() {
        return mDbAdapter.getUserPreference("id");
    }

    /**
     * A stored user preference under "id" is the only sign of a logged-in user; getLoginUserId
     * reads the same entry to get the user id sent to the server.
     */
    private boolean isUserLoggedIn() {
        return mDbAdapter.getUserPreference("id") != null;
    }

    /**
     * Logged-out users get an empty privilege list and the content at once. Logged-in users either
     * go into the stored-purchase upload, which ends by dismissing the dialog, or wait for the
     * server's privilege list, while the loading layout stays visible.
     */
    private void checkUserPermissions() {
        if (!isUserLoggedIn()) {
            mPrivileges = new ArrayList<>();
            initSubscriptionType(mPrivileges, mPrivilegeType);
            showHideView(mLoadingLayout, false);
            return;
        }
        if (hasSubscriptionDataToSync()) {
            return;
        }
        new ApiManager(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int taskId) {
            }

            @Override
            public void onCompleted(Response response, int taskId) {
                // The reply may arrive after the fragment is detached, when its views and
                // resources must not be used.
                if (isAdded()) {
                    handleUserPermission(response);
                }
            }

            @Override
            public void onError(Response response, int taskId) {
                if (isAdded()) {
                    // Hides only the spinner and shows the error beside a close button, so the
                    // user can still leave the dialog.
                    mButtonCloseWindow.setVisibility(View.VISIBLE);
                    mErrorText.setText(response.getErrorMessage());
                    showHideView(mLoadingLayout.findViewById(R.id.progress_circle), false);
                    showHideView(mErrorText, true);
                }
            }
        }, 11).execute(getLoginUserId().value);
    }

    /**
     * Expects JSON of the form {"result":{"privileges":[...]}} with integer entries. A parse
     * failure sets the error text but leaves the loading layout in place.
     */
    private void handleUserPermission(Response response) {
        mPrivileges = new ArrayList<>();
        try {
            JSONObject rootJsonObj = new JSONObject(response.getApiResponse().toString());
            JSONArray privileges = rootJsonObj.getJSONObject("result").getJSONArray("privileges");
            for (int i = 0; i < privileges.length(); ++i) {
                int privilege = privileges.getInt(i);
                mPrivileges.add(privilege);
            }
            // Skipped when initSubscriptionType returns false, because the dialog has already been
            // dismissed by then.
            if (initSubscriptionType(mPrivileges, mPrivilegeType)) {
                showHideView(mLoadingLayout, false);
                expandBottomSheet();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            mErrorText.setText(getString(R.string.error_message) + " ERROR CODE: Parsing Failed");
        }
    }

    private void expandBottomSheet() {
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // A locally stored purchase that was not yet sent to the server is sent first
    private boolean hasSubscriptionDataToSync() {
        // The stored record is priced and sent like a new purchase; the true result makes
        // checkUserPermissions skip the privilege fetch, since this path always ends in
        // subscriptionSuccess.
        if (mDbAdapter.getInApp() != null) {
            mProgressHelper.show(getString(R.string.please_wait), false);
            final Purchase purchase = mDbAdapter.getInApp();
            getProductPrice(purchase.productId, new ProductPriceListener() {
                @Override
                public void onPriceReceived(String price, String currencyCode) {
                    switch (purchase.productId) {
                        case "myrouteyou_plus_1_month":
                            // The price field gets a fixed string per product id, while amount and
                            // currency come from the store's price lookup.
                            purchase.price = "2.49";
                            break;
                        case "myrouteyou_plus_1_year":
                            purchase.price = "20.65";
                            break;
                    }
                    purchase.amount = price;
                    purchase.currency = currencyCode;
                    upgradeToPlusAccountServer(purchase);
                }

                @Override
                public void onError() {
                    // A failed price lookup still reports success, without uploading; the stored
                    // record stays for the next attempt.
                    subscriptionSuccess();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Asks billing API version 3 for a buy intent of type "subs", using the product id as
     * developer payload. Only a result code of 0 launches the purchase screen, whose result
     * returns through this fragment's onActivityResult.
     */
    private void triggerInAppPurchase(String subscriptionType) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    subscriptionType, "subs", subscriptionType);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (buyIntentBundle.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_IN_APP, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), null);
            }
        } catch (Exception e) {
            mErrorText.setText(getString(R.string.error_message) + " ERROR CODE: Unable to trigger inapp intent");
            showHideView(mErrorText, true);
            showHideView(mLoadingLayout, true);
        }

    }

    /**
     * Binding is asynchronous: mService is set and the purchase is triggered only in
     * onServiceConnected, and an unexpected disconnect clears mService again.
     */
    private void bindInAppService(final String subscriptionType) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                triggerInAppPurchase(subscriptionType);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds a Purchase from the purchase JSON, with start and end times formatted in UTC, then
     * stores it locally before uploading it. Because the stored record is deleted only after a
     * successful upload, an interrupted upload is retried by hasSubscriptionDataToSync the next
     * time the dialog opens.
     */
    @SuppressLint("SimpleDateFormat")
    private void handleInAppPurchaseSuccess(String purchaseData) {
        mProgressHelper.show(getString(R.string.please_wait), false);
        try {
            JSONObject json = new JSONObject(purchaseData);
            String productId = json.getString("productId");
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ft.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            final Purchase purchase = new Purchase();
            purchase.productId = productId;
            purchase.name = getString(R.string.subscribe);
            purchase.userId = Integer.parseInt(getLoginUserId().value);
            purchase.language = SettingsPref.getLanguageCode(getActivity());
            purchase.startDate = ft.format(calendar.getTime());
            // optString returns an empty string instead of throwing when the token is absent, so a
            // missing token does not abort the save.
            purchase.purchaseToken = json.optString("purchaseToken");

            // The full purchase JSON is kept as the transaction text sent to the server.
            purchase.transaction = json.toString();
            // The end time is the start time plus one month or one year; any other product id
            // leaves endDate and subtype unset.
            switch (productId) {
                case "myrouteyou_plus_1_month":
                    calendar.add(Calendar.MONTH, 1);
                    purchase.endDate = ft.format(calendar.getTime());
                    purchase.subtype = 34L;
                    break;
                case "myrouteyou_plus_1_year":
                    calendar.add(Calendar.YEAR, 1);
                    purchase.endDate = ft.format(calendar.getTime());
                    purchase.subtype = 25L;
                    break;
            }
            try {
                mDbAdapter.insertInApp(purchase);
            } catch (IOException e) {
                e.printStackTrace();
            }

            getProductPrice(productId, new ProductPriceListener() {
                @Override
                public void onPriceReceived(String price, String currencyCode) {
                    switch (purchase.productId) {
                        case "myrouteyou_plus_1_month":
                            purchase.price = "2.49";
                            break;
                        case "myrouteyou_plus_1_year":
                            purchase.price = "20.65";
                            break;
                    }
                    purchase.amount = price;
                    purchase.currency = currencyCode;
                    upgradeToPlusAccountServer(purchase);
                }

                @Override
                public void onError() {
                    subscriptionSuccess();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the stored purchase is deleted. On error it is kept for a later retry, and both
     * outcomes close the dialog with code 6.
     */
    private void upgradeToPlusAccountServer(Purchase purchase) {
        new ApiManager(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onBegin(int taskId) {

            }

            @Override
            public void onCompleted(Response response, int taskId) {
                Log.i("upgrade==", response.getApiResponse().toString());
                mDbAdapter.deleteInApp();
                subscriptionSuccess();
            }

            @Override
            public void onError(Response response, int taskId) {
                Log.i("upgrade==", response.getErrorMessage().toString());
                subscriptionSuccess();
            }
        }, 10).execute(purchase);
    }

    /**
     * Closes the progress dialog, reports code 6 once and clears the listener so no second report
     * can happen before the dialog is dismissed.
     */
    private void subscriptionSuccess() {
        mProgressHelper.dismiss();
        mOnSubscriptionAction.onActionCompleted(6);
        mOnSubscriptionAction = null;
        dismiss();
    }

    /**
     * Runs the SKU details query off the main thread and calls back on it. The first entry of
     * DETAILS_LIST whose productId matches gives price and currency. A failed call, a non-zero
     * response code, no match or only malformed entries all end in onError.
     */
    private void getProductPrice(final String productId, final ProductPriceListener productPriceListener) {
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                try {
                    Bundle skuDetails = mService.getSkuDetails(3,
                            getActivity().getPackageName(), "subs", querySkus);
                    return skuDetails;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bundle skuDetails) {
                super.onPostExecute(skuDetails);
                if (skuDetails != null && skuDetails.getInt("RESPONSE_CODE") == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Entries that fail to parse are skipped, so one bad entry does not stop the
                    // search.
                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            if (productId.equals(sku)) {
                                String price = object.getString("price");
                                String priceCurrencyCode = object.getString("price_currency_code");

                                if (productPriceListener != null) {
                                    productPriceListener.onPriceReceived(price, priceCurrencyCode);
                                }
                                // Returning here keeps onError below from also being called after
                                // a match.
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (productPriceListener != null) {
                    productPriceListener.onError();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both teardown callbacks release the binding; the mService check makes the second call do
        // nothing once the first has cleared it.
        releaseInAppBilling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseInAppBilling();
    }

    private void releaseInAppBilling() {
        // mService is set only after a successful connection, so an unbind happens only when one
        // was made.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
            mService = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // A cancelled or failed purchase returns a code other than RESULT_OK and is ignored,
        // leaving the dialog open.
        if (requestCode == REQUEST_IN_APP && resultCode == Activity.RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            handleInAppPurchaseSuccess(purchaseData);
        }
    }


    /**
     * Outcome of getProductPrice, with exactly one method called per lookup.
     */
    private interface ProductPriceListener {
        void onPriceReceived(String price, String currencyCode);
        void onError();
    }

    /**
     * Receives the codes from getResultStatus other than 3, or 6 after the purchase flow ends.
     */
    interface OnSubscribeActions {
        void onActionCompleted(int result);
    }


}
