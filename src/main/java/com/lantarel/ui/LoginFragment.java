/*
 * Signs a user in by email or by numeric id and stores the returned profile locally.
 * validateFields picks the path from the id field's text; each login method shows a progress
 * dialog and runs an ApiManager request. On completion SaveUserAsync parses the response off the
 * main thread and writes id, language, name, email and privileges as user preference rows. It then
 * moves on according to the host: MainActivity switches to the route overview module,
 * LoginActivity finishes with RESULT_OK, and any listener is told last.
 */
package com.lantarel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lantarel.db.DBAdapter;
import com.lantarel.helper.AlertHelper;
import com.lantarel.helper.ProgressHelper;
import com.lantarel.model.Login;
import com.lantarel.model.Response;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.util.UserPreference;
import com.lantarel.util.Util;
import com.lantarel.view.RButton;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    private final String TAG = "LoginFragment";

    private RButton mLogin, mRegister;
    private EditText userID, password;
    private ProgressHelper mProgressHelper;
    private AlertHelper mAlertHelper;

    /**
     * Set only through newInstance and may be null, as when LoginActivity creates the fragment;
     * onPostExecute checks it before calling.
     */
    private LoginListener mLoginListener;

    public interface LoginListener{
        void onLoginSuccess();
    }

    public static LoginFragment newInstance(LoginListener mLoginListener) {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.mLoginListener = mLoginListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HashMap<String, String> kevword = new HashMap<>();
         kevword.put("App_Page_Type", "Login");
        initAd(view, kevword);
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        userID = view.findViewById(R.id.id);
        password = view.findViewById(R.id.password);
        mLogin = view.findViewById(R.id.login);
        mRegister = view.findViewById(R.id.register);

        mProgressHelper = new ProgressHelper(getActivity());
        mAlertHelper = new AlertHelper(getActivity());

        // A tap anywhere on the root view hides the soft keyboard.
        view.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity(), v);
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFields();
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration happens on the website, opened by whatever app handles the VIEW
                // intent, not inside this fragment.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://www.lantarel.com/user/register"));
                startActivity(viewIntent);
            }
        });
    }

    /**
     * Checks run in order: empty id, then email form as judged by Util.checkEmail, then digits
     * only, else the id is rejected. Text accepted as an email goes to loginWithEmail, "12345"
     * goes to loginWithId, and "abc" gets the enter_valid_email error. A password of only spaces
     * counts as empty on both paths.
     */
    private void validateFields(){
        if (userID.getText().toString().trim().isEmpty()) {
            userID.setError(getString(R.string.enter_email));
            userID.requestFocus();

        } else if(Util.checkEmail(userID.getText().toString().trim())){
            if (password.getText().toString().trim().isEmpty()) {
                password.setError(getString(R.string.enter_password));
                password.requestFocus();
            } else {
                // Earlier errors are cleared only once a request is about to be sent.
                userID.setError(null);
                password.setError(null);
                loginWithEmail();
            }
        } else if(TextUtils.isDigitsOnly(userID.getText())){
            if (password.getText().toString().trim().isEmpty()) {
                password.setError(getString(R.string.enter_password));
                password.requestFocus();
            } else {

                userID.setError(null);
                password.setError(null);

                loginWithId();
            }
        } else{
            userID.setError(getString(R.string.enter_valid_email));
            userID.requestFocus();
        }

    }

    private void loginWithEmail(){
        Login login = new Login();
        login.email = userID.getText().toString().trim();
        login.password = password.getText().toString().trim();

        mProgressHelper.show(getString(R.string.please_wait), false);

        new ApiManager<Response, Login>(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onCompleted(Response response, int apiReffters) {
                // The response can arrive after the fragment is detached; the guard then skips the
                // dialog and all further UI work.
                if(getActivity() != null && isAdded()) {

                    mProgressHelper.dismiss();

                    // Only the email path records the private session as open; the id path goes
                    // straight to saving the user.
                    UserPreference.setLastPrivateSessionOpenStatus(getActivity(), true);
                    // The raw response JSON is handed over as a string; parsing and database
                    // writes happen off the main thread.
                    new SaveUserAsync().execute(response.getApiResponse().toString());
                }
            }

            @Override
            public void onError(Response response, int apiReffters) {
                if(getActivity() != null && isAdded()) {
                    mProgressHelper.dismiss();
                    // The server's error message is shown with an OK button and nothing is saved.
                    mAlertHelper.showAlert(response.getErrorMessage(), getString(R.string.settings_dialog_ok), false);
                }
            }

            @Override
            public void onBegin(int apiReffters) {

            }
        }, ApiManager.LOGIN_WITH_EMAIL).execute(login);
    }

    private void loginWithId(){
        Login login = new Login();
        // validateFields guarantees digits only; a value beyond int range such as "3000000000" is
        // no user's id. The password is sent untrimmed here.
        try {
            login.id = Integer.parseInt(userID.getText().toString());
        } catch (NumberFormatException e) {
            // Returning here happens before the progress dialog is shown, so no dialog is left
            // open and no request is sent.
            userID.setError(getString(R.string.enter_valid_email));
            return;
        }
        login.password = password.getText().toString();

        mProgressHelper.show(getString(R.string.please_wait), false);

        new ApiManager<Response, Login>(getActivity(), new ApiManager.APIResponse() {
            @Override
            public void onCompleted(Response response, int apiReffters) {
                if(getActivity() != null && isAdded()) {
                    mProgressHelper.dismiss();

                    new SaveUserAsync().execute(response.getApiResponse().toString());
                }
            }

            @Override
            public void onError(Response response, int apiReffters) {
                if(getActivity() != null && isAdded()) {
                    mProgressHelper.dismiss();
                    mAlertHelper.showAlert(response.getErrorMessage(), getString(R.string.settings_dialog_ok), false);
                }
            }

            @Override
            public void onBegin(int apiReffters) {

            }
        }, ApiManager.LOGIN_WITH_ID).execute(login);
    }

    /**
     * Returns the name entry keyed by preferredLanguage, else the first key the name object
     * yields, else app_name. With name {"en":"X","de":"Y"}, preferredLanguage "de" gives "Y",
     * while "fr" gives the value of whichever key comes first. A missing name or preferredLanguage
     * falls back to app_name through the catch.
     */
    private String getNameByLanguage(JSONObject response){
        try {
            if(response.getJSONObject("name").has(response.getString("preferredLanguage"))){
                return response.getJSONObject("name").getString(response.getString("preferredLanguage"));
            } else {
                Iterator<String> keys = response.getJSONObject("name").keys();
                if(keys.hasNext()) {
                    String key = keys.next();

                    return response.getJSONObject("name").getString(key);
                } else {
                    return getString(R.string.app_name);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return getString(R.string.app_name);
        }
    }

    public class SaveUserAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... response) {
            try {
                // Every field comes from the result object; a missing key throws, ends the
                // remaining writes and leaves earlier ones in place, and onPostExecute still runs
                // because the exception is caught below.
                JSONObject mJson =  new JSONObject(response[0]).getJSONObject("result");

                DBAdapter mDB = new DBAdapter(getActivity());
                // One preference object is reused for every write, with key and value reset before
                // each insertOrUpdateUserPreference call.
                com.lantarel.model.UserPreference mUserPref = new com.lantarel.model.UserPreference();
                // id
                mUserPref.key = "id";
                mUserPref.value = mJson.getString("id");
                mDB.insertOrUpdateUserPreference(mUserPref);
                // preferred language
                mUserPref.key = "preferredLanguage";
                mUserPref.value = mJson.getString("preferredLanguage");
                mDB.insertOrUpdateUserPreference(mUserPref);
                // name
                mUserPref.key = "name";
                // getNameByLanguage catches its own errors, so the name step cannot stop the
                // writes that follow.
                mUserPref.value = getNameByLanguage(mJson);
                mDB.insertOrUpdateUserPreference(mUserPref);
                // email
                mUserPref.key = "email";
                mUserPref.value = mJson.getString("email");
                mDB.insertOrUpdateUserPreference(mUserPref);
                // privilege
                String privilege = "";
                JSONArray privilegeArray = mJson.getJSONArray("privileges");
                Log.e("privilegeArray", privilegeArray.toString());
                // Privileges are joined with spaces and the trailing space trimmed: ["a","b"]
                // becomes "a b". An empty array leaves the string empty, so no privileges row is
                // written.
                for(int i=0; i<privilegeArray.length(); i++){
                    privilege += privilegeArray.get(i) + " ";
                }
                if(!privilege.isEmpty()) {
                    mUserPref.key = "privileges";
                    mUserPref.value = privilege.trim();
                    mDB.insertOrUpdateUserPreference(mUserPref);
                }

                if(mJson.has("verification")) {
                    // verification is optional, and optString keeps a verification object without
                    // an identifier from throwing.
                    UserPreference.setHashToken(getActivity(), mJson.getJSONObject("verification").optString("identifier"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; onPostExecute only needs the task to have finished.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A host that is neither MainActivity nor LoginActivity gets no navigation here and
            // relies only on the listener.
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_route_overview));
            } else if(getActivity() instanceof LoginActivity){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            // The listener is called after the host has navigated or finished.
            if(mLoginListener != null){
                mLoginListener.onLoginSuccess();
            }
        }
    }
}
