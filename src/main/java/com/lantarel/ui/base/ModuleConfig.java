/*
 * Builds toolbar and navigation drawer menus from integer module codes, where each code from 1 to
 * 12 stands for one screen or action. initToolBarMenu rebuilds the toolbar from an array of codes,
 * and excludeDrawerItem hides the matching drawer entries; the two use the same code numbering but
 * neither calls the other. The three add methods append fixed extra items with ids 50, 51 and 52,
 * outside the module range, so they never clash with module items. Because initToolBarMenu clears
 * the menu first, those extras only survive if they are added after it.
 */
package com.lantarel.ui.base;

import android.view.Menu;
import android.view.MenuItem;

import com.lantarel.startup.R;

/**
 * Stateless helper; every method writes straight into the Menu passed in and returns nothing.
 */
public class ModuleConfig {

    /**
     * The modules array decides both which items appear and their order, and each item's id equals
     * its module code so click handling can switch on the same numbers.
     */
    public static void initToolBarMenu(Menu menu, int[] modules) {
        // Clearing first makes the call idempotent: calling it again with the same array does not
        // stack duplicate items, but it also drops anything added earlier, including the offline,
        // filter and search items.
        menu.clear();
        for (int i = 0; i < modules.length; i++) {
            // Codes outside 1 to 12 match no case and are skipped silently; a code repeated in the
            // array adds a second item with the same id.
            switch (modules[i]) {
                case 1:
                    // Every item uses group 0 and order 0, so items keep insertion order; for
                    // example {8, 1} shows settings before start-up.
                    MenuItem startupItem = menu.add(0, 1, 0, R.string.m_start_up_title);
                    startupItem.setIcon(R.integer.m_start_up_menu_icon);
                    // SHOW_AS_ACTION_ALWAYS puts every module item on the toolbar itself rather
                    // than in the overflow menu.
                    startupItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 2:
                    MenuItem infoItem = menu.add(0, 2, 0, R.string.m_info_title);
                    infoItem.setIcon(R.integer.m_info_menu_icon);
                    infoItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 3:
                    MenuItem routeOverviewItem = menu.add(0, 3, 0, R.string.m_route_overview_title);
                    routeOverviewItem.setIcon(R.integer.m_route_overview_menu_icon);
                    routeOverviewItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 4:
                    MenuItem routeViewItem = menu.add(0, 4, 0, R.string.m_route_view_title);
                    routeViewItem.setIcon(R.integer.m_route_view_menu_icon);
                    routeViewItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 5:
                    MenuItem routeInfoItem = menu.add(0, 5, 0, R.string.m_route_info_title);
                    routeInfoItem.setIcon(R.integer.m_route_info_menu_icon);
                    routeInfoItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 6:
                    MenuItem routeListItem = menu.add(0, 6, 0, R.string.m_route_list_title);
                    routeListItem.setIcon(R.integer.m_route_list_menu_icon);
                    routeListItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 7:
                    MenuItem routeSearchItem = menu.add(0, 7, 0, R.string.m_route_search_title);
                    routeSearchItem.setIcon(R.integer.m_route_search_menu_icon);
                    routeSearchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 8:
                    MenuItem settingsItem = menu.add(0, 8, 0, R.string.m_settings_title);
                    settingsItem.setIcon(R.integer.m_settings_menu_icon);
                    settingsItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 9:
                    MenuItem goOfflineOnlineItem = menu.add(0, 9, 0, R.string.m_go_offline_online_title);
                    goOfflineOnlineItem.setIcon(R.integer.m_go_offline_online_menu_icon);
                    goOfflineOnlineItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 10:
                    MenuItem codeItem = menu.add(0, 10, 0, R.string.m_content_code_title);
                    codeItem.setIcon(R.integer.m_content_code_menu_icon);
                    codeItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 11:
                    MenuItem registerItem = menu.add(0, 11, 0, R.string.module_login_register_title);
                    registerItem.setIcon(R.integer.m_login_register_menu_icon);
                    registerItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case 12:
                    MenuItem downloadItem = menu.add(0, 12, 0, R.string.m_download_title);
                    downloadItem.setIcon(R.integer.m_download_menu_icon);
                    downloadItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
            }
        }
    }

    /**
     * Only hides items and never shows them again, so an entry hidden by an earlier call stays
     * hidden even if its code is later left out of the array.
     */
    public static void excludeDrawerItem(Menu menu, int[] modules) {
        for (int i = 0; i < modules.length; i++) {
            switch (modules[i]) {
                case 1:
                    // Each handled code needs its drawer item to exist in the given menu, because
                    // the result of findItem is used without a check.
                    menu.findItem(R.id.nav_home).setVisible(false);
                    break;
                case 2:
                    menu.findItem(R.id.nav_general).setVisible(false);
                    break;
                case 3:
                    menu.findItem(R.id.nav_route_over_view).setVisible(false);
                    break;
                case 4:
                    menu.findItem(R.id.nav_route_view).setVisible(false);
                    break;
                // Codes 5, 7 and 12 have toolbar items but no drawer case here, so passing them
                // has no effect on the drawer.
                case 6:
                    menu.findItem(R.id.nav_route_list).setVisible(false);
                    break;
                case 8:
                    menu.findItem(R.id.nav_settings).setVisible(false);
                    break;
                case 9:
                    menu.findItem(R.id.nav_online).setVisible(false);
                    break;
                case 10:
                    menu.findItem(R.id.nav_code).setVisible(false);
                    break;
                case 11:
                    menu.findItem(R.id.nav_login).setVisible(false);
                    break;
            }
        }
    }

    /**
     * Id 50 keeps this item apart from the module ids 1 to 12; it shares the download title but
     * uses the offline indicator icon.
     */
    public static void addOfflineMenu(Menu menu) {
        MenuItem downloadItem = menu.add(0, 50, 0, R.string.m_download_title);
        downloadItem.setIcon(R.integer.m_offline_indicator_icon);
        downloadItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    public static void addFilterMenu(Menu menu, boolean isHighlighted) {
        MenuItem routeSearchItem = menu.add(0, 51, 0, R.string.search_settings_title);
        // True selects ic_filter and false selects ic_filter_white, letting the caller show
        // whether a filter is active.
        routeSearchItem.setIcon(isHighlighted ? R.drawable.ic_filter : R.drawable.ic_filter_white);
        routeSearchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Uses the same title string as the filter item; only the id, 52, and the icon tell the two
     * apart.
     */
    public static void addSearchMenu(Menu menu) {
        MenuItem routeSearchItem = menu.add(0, 52, 0, R.string.search_settings_title);
        routeSearchItem.setIcon(R.drawable.ic_search_location);
        routeSearchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
