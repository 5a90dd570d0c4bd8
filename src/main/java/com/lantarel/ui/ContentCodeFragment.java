/*
 * Screen for entering, showing and clearing a content code. A loader reads the stored code; a
 * non-empty code fills the text field and enables reset, while an empty one clears the field and
 * disables reset. Submitting, by button or by the keyboard's Done action, logs analytics and
 * rejects an empty entry. It then sends the code through ApiManager, with the submit button and
 * field disabled until a reply arrives. Reset asks for confirmation before deleting the stored
 * code, and both actions set LantaRel.isReload.
 */
package com.lantarel.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantarel.LantaRel;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.dialog.CustomOkayCancelDialog;
import com.lantarel.model.Response;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;
import com.lantarel.util.SettingsPref;

import java.util.HashMap;

public class ContentCodeFragment extends BaseFragment implements
    LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * onCreateLoader and onLoadFinished act only on this id.
   */
  private static final int CONTENT_CODE_LOADER_ID = 107;
  private EditText editText;
  private Button submitBtn;
  private Button resetBtn;
  private FrameLayout mRootView;
  private AppCompatButton mGoToRouteOverView;

  public static ContentCodeFragment newInstance() {
    Bundle args = new Bundle();
    ContentCodeFragment fragment = new ContentCodeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Without this flag onCreateOptionsMenu is not called for the fragment.
    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fragment_content_code, container,
        false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    HashMap<String, String> params = new HashMap<>();
    params.put("App_Page_Type", "Content_Code");
    initAd(view, params);
    // Queries the stored code each time the view is created, so the field matches the database
    // after returning to the screen.
    initLoader();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    ModuleConfig.initToolBarMenu(menu,
        getResources().getIntArray(R.array.m_content_code_menu_items));
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  protected void initComponents(View view) {
    super.initComponents(view);
    editText = view.findViewById(R.id.content_code_edittext);
    resetBtn = view.findViewById(R.id.cc_reset_btn);
    submitBtn = view.findViewById(R.id.cc_submit);
    mGoToRouteOverView = view.findViewById(R.id.go_btn);
    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitContentCode(v);
      }
    });

    resetBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resetContentCode(v);
      }
    });

    // Done submits with a null view. Returning false leaves the editor's own handling of the
    // action in place.
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
          submitContentCode(null);
        }
        return false;
      }
    });

    // Requires the host to be MainActivity; any other host throws ClassCastException on tap.
    mGoToRouteOverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) getActivity())
            .goToModule(getResources().getInteger(R.integer.m_route_overview));
      }
    });
    mRootView = view.findViewById(R.id.ccView);
    // Tapping outside the field dismisses the keyboard.
    mRootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        hideSoftKeyboard(getActivity(), mRootView);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the cursor loader together with the fragment.
    getLoaderManager().destroyLoader(CONTENT_CODE_LOADER_ID);
  }

  public void submitContentCode(View v) {
    LantaRel.isReload = true;
    hideSoftKeyboard(getActivity(), mRootView);
    String contentCode = editText.getText().toString();

    // Analytics are sent before the empty check, so an empty submission is still tracked, with an
    // empty label.
    GATracker tracker = GATracker.getInstance(getActivity());
    tracker.sendScreen("Content Code", getActivity());
    tracker.sendEvent("Content Code", "Enter Code", contentCode, null, getActivity());

    // isEmpty treats null and "" as empty; a code made only of spaces passes and is sent.
    if (TextUtils.isEmpty(contentCode)) {
      showMessage(getString(R.string.conent_code_empty_error), false);
      return;
    }

    executeRequest(v, contentCode);
  }

  public void resetContentCode(View v) {
    LantaRel.isReload = true;
    confirmContentCodeReset();
  }

  /**
   * Focus is removed along with the button so the code can't be edited while a request is pending.
   * The keyboard is hidden both when disabling and when re-enabling.
   */
  private void enableSubmitButton(View v, boolean enable) {
    submitBtn.setEnabled(enable);
    editText.setFocusable(enable);
    editText.setFocusableInTouchMode(enable);
    hideSoftKeyboard(getActivity(), mRootView);
  }

  private void executeRequest(final View v, final String ccode) {
    enableSubmitButton(v, false);
    new ApiManager<Response, String>(getActivity().getApplicationContext(),
        new ApiManager.APIResponse<Response, String>() {
          @Override
          public void onBegin(int apiID) {

          }

          @Override
          public void onCompleted(Response response, int apiID) {
            // The reply can arrive after the fragment is detached, when getString and showMessage
            // have no activity to use, so it is dropped.
            if ((!isAdded()) || (getActivity() == null)) {
              return;
            }
            LantaRel.isReload = true;
            showMessage(getString(R.string.content_code_success), false);

            enableSubmitButton(v, true);
          }

          @Override
          public void onError(Response response, int apiID) {
            if ((!isAdded()) || (getActivity() == null)) {
              return;
            }
            enableSubmitButton(v, true);
            // Maps the server's error code to one of three messages; any code other than the two
            // known ones gets the general message.
            if (response.getErrorCode() == Constant.ERROR_INVALID_CONTENT_CODE) {
              showMessage(getString(R.string.content_code_invalid_code), true);
            } else if (response.getErrorCode() == Constant.ERROR_PERMISSION_DENIED) {
              showMessage(getString(R.string.content_code_permission_denied), true);
            } else {
              showMessage(getString(R.string.content_code_error), true);
            }
          }
        }, ApiManager.GET_CONTENT_CODE).execute(ccode);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (id == CONTENT_CODE_LOADER_ID) {
      return new CursorLoader(getActivity().getApplicationContext(),
          DBConstant.CONTENT_CODE_URI, new String[]{"code"},
          null, null, null);
    }
    // Any other id gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == CONTENT_CODE_LOADER_ID) {
      // Only the "code" column of the first row is used; zero rows clear the field.
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        setContentCode(cursor.getString(cursor
            .getColumnIndex("code")));
      } else {
        setContentCode(null);
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {
  }

  private void initLoader() {
    getLoaderManager().restartLoader(CONTENT_CODE_LOADER_ID, null, this);
  }

  /**
   * Trace: null or "" clears the field and disables reset; "ABC" fills the field and enables
   * reset.
   */
  private void setContentCode(String contentCode) {
    boolean enable = true;
    if (TextUtils.isEmpty(contentCode)) {
      enable = false;
      editText.setText("");
    } else {
      editText.setText(contentCode);
    }
    resetBtn.setEnabled(enable);
  }

  private void confirmContentCodeReset() {

    // OK deletes the stored code and reports it; cancel leaves everything as is.
    CustomOkayCancelDialog alertDialog = new CustomOkayCancelDialog(
        getActivity(), new CustomOkayCancelDialog.RouteDialogListener() {

          @Override
          public void onOk() {
            DBAdapter dbAdapter = new DBAdapter(getActivity()
                .getApplicationContext());
            dbAdapter.deleteContentCode();
            showMessage(getString(R.string.cc_reset), true);
          }

          @Override
          public void onCancel() {

          }
        });
    alertDialog.show();
    alertDialog.setTitle(getString(R.string.m_content_code_title),
        R.drawable.ic_nav_content_code_active);
    alertDialog.setDescription(getString(R.string.content_code_warning));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only warns when offline; the screen stays usable.
    if (!SettingsPref.isOnline(getActivity())) {
      showMessage(
          getResources().getString(R.string.offline_route_overview_message),
          false);
    }
  }
}
