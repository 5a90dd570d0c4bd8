/*
 * Shows a searchable list of groups and, when one is picked, asks the server to add the logged-in
 * user to it and returns RESULT_OK to the caller. Each search clears the adapter, shows the
 * loading overlay and sends a GroupSearchRequest through ApiManager. The callback then fills the
 * list or shows an error in the same overlay. The "own group" checkbox chooses between the two
 * search categories and drives both the checkbox and keyboard-search triggers. A successful join
 * stores the group id and name in TripPreference before the activity finishes.
 */
package com.lantarel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantarel.adapter.CustomGroupPickerListAdapter;
import com.lantarel.db.DBAdapter;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.GroupSearchRequest;
import com.lantarel.model.Response;
import com.lantarel.model.UserPreference;
import com.lantarel.model.group.AddMember;
import com.lantarel.model.group.GroupModel;
import com.lantarel.model.group.Result;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;
import com.lantarel.util.TripPreference;
import com.lantarel.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPickerActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatCheckBox mCheckOwnGroup;
    private AppCompatEditText mSearch;
    private RecyclerView mGroupList;
    private TextView mErrorText;
    private AppCompatButton mCloseAction;
    private ProgressBar mLoadingIndicator;
    private View mLayoutNotifier;
    private CustomGroupPickerListAdapter mGroupListListAdapter;
    private DBAdapter mDbAdapter;

    private ProgressHelper progressHelper;

    /**
     * Category codes sent as the search category; searchGroups takes them as a long and narrows
     * them back to int for the request.
     */
    private final int SEARCH_MY_GROUP = 0;
    private final int SEARCH_OTHER_GROUP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picker);

        initToolBar(getString(R.string.select_group), true);
        // The first search always uses SEARCH_MY_GROUP, whatever the checkbox shows. It depends on
        // initComponents having already set mGroupListListAdapter, mSearch and mDbAdapter.
        searchGroups(SEARCH_MY_GROUP);
    }

    @Override
    public void initComponents() {

        mLayoutNotifier = findViewById(R.id.layout_notifier);
        mErrorText = findViewById(R.id.text_view_error);
        mSearch = findViewById(R.id.edit_text_search);
        mCheckOwnGroup = findViewById(R.id.checkbox_own_group);
        mLoadingIndicator = findViewById(R.id.progressCircle);
        mCloseAction = findViewById(R.id.close_action);

        mGroupList = findViewById(R.id.recyclerView);
        mGroupList.setLayoutManager(new LinearLayoutManager(this));
        mGroupListListAdapter = new CustomGroupPickerListAdapter(this);
        mGroupList.setAdapter(mGroupListListAdapter);

        mDbAdapter = new DBAdapter(this);
    }

    @Override
    protected void initListeners() {

        mCloseAction.setOnClickListener(this);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    //Hide Soft Keyboard
                    hideSoftKeyboard();

                    // Reads the checkbox at the moment of the search, so a query typed with the
                    // box unchecked searches the other category.
                    if (mCheckOwnGroup.isChecked()) {
                        searchGroups(SEARCH_MY_GROUP);
                    } else {
                        searchGroups(SEARCH_OTHER_GROUP);
                    }

                    return true;
                }
                return false;
            }
        });

        // Toggling the box reruns the search at once with the current text, so the list always
        // matches the checkbox state.
        mCheckOwnGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftKeyboard();
                if (isChecked) {
                    searchGroups(SEARCH_MY_GROUP);
                } else {
                    searchGroups(SEARCH_OTHER_GROUP);
                }
            }
        });

    }

    private boolean hasSearchQuery() {
        return !mSearch.getText().toString().trim().isEmpty();
    }

    @Override
    public void onBackPressed() {

        // Sends back the launching intent unchanged with RESULT_CANCELED. This way the caller can
        // tell a closed picker from a successful join.
        setResult(Activity.RESULT_CANCELED, getIntent());
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow goes through the same cancel path as the hardware back key and
            // the close button.
            case android.R.id.home: {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void onLoadGroupList(List<Result> groupList) {

        // A null list and an empty list both end in the same "no groups" error view, and the
        // adapter stays empty because searchGroups already reset it.
        if (groupList == null || groupList.size() == 0) {
            showErrorView(getString(R.string.no_groups_available));
            return;
        }
        showContent();
        mGroupListListAdapter.refreshAdaptor(groupList);
    }

    /**
     * Interface
     */

    public void onItemSelected(Result item) {
        // Picking a group starts the join request straight away, with no confirmation step.
        addMemberToGroup(item);
    }

    /**
     * API Call
     */
    private void searchGroups(long searchCategory) {

        // Clears old rows before the request so results from a previous category or query are
        // never shown under the spinner.
        mGroupListListAdapter.resetAdaptor();

        showLoadingIndicator();

        GroupSearchRequest groupSearchRequest = new GroupSearchRequest();
        groupSearchRequest.setSearchCategory((int) searchCategory);
        // The raw text is sent untrimmed; an empty box sends an empty query for the chosen
        // category.
        groupSearchRequest.setSearchQuery(mSearch.getText().toString());
        // The user id is stored as a string preference under "id" and parsed here, so it must hold
        // a decimal long.
        groupSearchRequest.setUserId(Long.parseLong(getLoginUserId().value));

        new ApiManager<GroupModel, GroupSearchRequest>(this, new ApiManager.APIResponse<Response, GroupSearchRequest>() {

            @Override
            public void onBegin(int processId) {
            }

            @Override
            public void onCompleted(Response response, int processId) {

                // Skips all view updates if the activity is already finishing, since the result
                // can arrive after the user has left.
                if (isFinishing()) return;

                if (response.getApiResponse() != null) {

                    Log.e("onCompleted", response.getApiResponse().toString());

                    // The payload is cast to GroupModel, matching the type parameter given to this
                    // ApiManager.
                    onLoadGroupList(((GroupModel) response.getApiResponse()).getResult());

                } else {
                    showErrorView(getString(R.string.no_groups_available));
                }
            }

            @Override
            public void onError(Response response, int processId) {

                if (isFinishing()) return;

                // The server's error text goes straight into the overlay in place of the generic
                // "no groups" message.
                showErrorView(response.getErrorMessage());
            }

        }, ApiManager.SEARCH_GROUPS).execute(groupSearchRequest);
    }

    private void addMemberToGroup(final Result result) {

        // Created once and reused, so repeated joins share one progress dialog; onDestroy
        // dismisses it.
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(this);
        }

        AddMember addMemberRequest = new AddMember();
        addMemberRequest.setGroupId(result.getId().intValue());
        addMemberRequest.setUserId(Long.parseLong(getLoginUserId().value));


        new ApiManager<Response, AddMember>(this, new ApiManager.APIResponse<Response, AddMember>() {

            @Override
            public void onBegin(int processId) {
                // Shown with false as its second argument while the join request runs; every
                // completion and error path dismisses it.
                progressHelper.show(getString(R.string.please_wait), false);
            }

            @Override
            public void onCompleted(Response response, int processId) {

                progressHelper.dismiss();
                if (response.getApiResponse() != null) {

                    Log.e("onCompleted", response.getApiResponse().toString());
                    try {
                        // The raw payload is reparsed as JSON. The stored group id comes from
                        // result.group_id in the server reply, not from the picked row, while the
                        // stored name comes from the row.
                        JSONObject groupObject = new JSONObject(response.getApiResponse().toString());
                        //Save Group Preferences
                        TripPreference.setShareWithGroupId(GroupPickerActivity.this, groupObject.getJSONObject("result").getInt("group_id"));
                        // A missing name is stored as an empty string rather than null.
                        TripPreference.setShareGroupName(GroupPickerActivity.this, result.getName() != null ? Util.getName(result.getName()) : "");

                        Intent resultIntent = getIntent();
                        // Returns RESULT_OK with the launching intent; the caller reads the chosen
                        // group from TripPreference, not from intent extras.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    } catch (JSONException ex) {
                        // A reply without a result object or an int group_id lands here, and the
                        // activity stays open.
                        showMessage(getString(R.string.unable_to_add_selected_group), false);
                    }

                } else {
                    showMessage(getString(R.string.unable_to_add_selected_group), false);
                }
            }

            @Override
            public void onError(Response response, int processId) {
                progressHelper.dismiss();
                Log.e("onError", response.getErrorMessage());
                showMessage(response.getErrorMessage(), false);

            }

        }, ApiManager.ADD_MEMBER_TO_GROUPS).execute(addMemberRequest);
    }

    private UserPreference getLoginUserId() {
        return mDbAdapter.getUserPreference("id");
    }

    private void showLoadingIndicator() {
        // The notifier layout is one overlay that holds both the spinner and the error text; these
        // helpers switch which child is visible.
        mLayoutNotifier.setVisibility(View.VISIBLE);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mErrorText.setVisibility(View.GONE);
    }

    private void showErrorView(String errorMessage) {
        mLayoutNotifier.setVisibility(View.VISIBLE);
        mLoadingIndicator.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        mErrorText.setText(errorMessage);
    }

    private void showContent() {
        // Hiding the parent overlay hides the spinner and error text together without changing
        // their own visibility.
        mLayoutNotifier.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressHelper != null) progressHelper.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_action) {
            onBackPressed();
        }
    }
}
