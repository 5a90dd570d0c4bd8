/*
 * Shows the login layout and toolbar, then hosts a LoginFragment with no listener, which finishes
 * this activity with RESULT_OK after its save task ends.
 */
package com.lantarel.ui;

import android.os.Bundle;

import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initToolBar(getString(R.string.login), true);

        setFragment(LoginFragment.newInstance(null));
    }
}
