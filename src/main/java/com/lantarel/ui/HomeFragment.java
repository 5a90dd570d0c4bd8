/*
 * Start screen with two buttons that ask the hosting MainActivity to switch modules, plus an ad
 * tagged with the page type "Start". Its toolbar menu is built from a resource array of menu items
 * and gains a filter item when SearchPref allows it. The module ids are integer resources passed
 * to MainActivity.goToModule.
 */
package com.lantarel.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.SearchPref;
import com.lantarel.view.RButton;

import java.util.HashMap;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private RButton mStart;
    private RButton mInfo;

    /**
     * Takes no parameters; the empty arguments bundle is attached anyway.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be called so onCreateOptionsMenu below is invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init AD
        HashMap<String, String> map = new HashMap<>();
        // The key and value pair tags the ad request with this page's type; InfoFragment uses the
        // same key with its own value.
        map.put("App_Page_Type", "Start");
        initAd(view, map);
    }

    @Override
    protected void initComponents(View v) {
        super.initComponents(v);
        mStart = v.findViewById(R.id.start);
        mInfo = v.findViewById(R.id.info);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mStart.setOnClickListener(this);
        mInfo.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array.m_start_up_menu_items));
        // The filter item is added or not according to SearchPref.showFilter for the host
        // activity.
        ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // Both buttons cast the host to MainActivity, so this fragment works only inside that
        // activity.
        switch (v.getId()) {
            case R.id.start: {
                ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_route_overview));
            }
            break;
            case R.id.info: {
                ((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer.m_info));
            }
            break;
        }
    }
}
