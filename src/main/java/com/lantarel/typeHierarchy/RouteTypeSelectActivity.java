/*
 * Lets the user pick a route type from a tree, showing one level per fragment. On creation a
 * CursorLoader reads the stored hierarchy. If nothing comes back, a download starts, and when it
 * finishes the loader is restarted so the stored rows come through onLoadFinished again. The top
 * level is given localized names for ids 0 to 4 and shown in a RouteTypeSelectFragment. Each
 * drill-down pushes another fragment onto the back stack, and choosing an entry returns its name
 * and id as the activity result.
 */
package com.lantarel.typeHierarchy;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.model.Name;
import com.lantarel.model.Response;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseActivity;
import com.lantarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RouteTypeSelectActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Top-level ids whose display names come from string resources instead of the stored names.
   */
  private static final int ALL_TYPES_ID = 0;
  private static final int CYCLE_ID = 1;
  private static final int WALK_ID = 2;
  private static final int MOTOR_ID = 3;
  private static final int OTHER_TYPES_ID = 4;
  private DBAdapter dbAdapter;
  private RelativeLayout mLoadingLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_route_type_select);
    initToolBar(null, true);
    dbAdapter = new DBAdapter(this);
    mLoadingLayout = findViewById(R.id.loadingLayout);
    // Loader id 0 is the same id that restartLoader uses after a download, so the refreshed rows
    // arrive through the same callbacks.
    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(this, DBConstant.TYPEHIERARCHY_URI,
        null, null, null, null);

  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    try {
      // An empty list starts a download instead of showing anything; when the download completes,
      // the loader restarts and this method runs again with the new rows.
      List<TypeHierarchy> typeHierarchies = dbAdapter.getTypeHierarchyObject(cursor);
      if (typeHierarchies.size() == 0) {
        loadTypeHierarchy();
      } else {
        populateTypeHierarchy(typeHierarchies);
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  /**
   * Replaces, in place, the names of entries with the five known ids by a Name whose en field
   * holds a localized string; entries with other ids keep their own names. The same mutated list
   * is then handed to the fragment.
   */
  private void populateTypeHierarchy(final List<TypeHierarchy> typeHierarchy) {
    Name name;
    for (TypeHierarchy t : typeHierarchy) {
      if (t.id == ALL_TYPES_ID) {
        name = new Name();
        name.en = getString(R.string.search_allText);
        t.name = name;
      }
      if (t.id == CYCLE_ID) {
        name = new Name();
        name.en = getString(R.string.search_cycling);
        t.name = name;
      }
      if (t.id == WALK_ID) {
        name = new Name();
        name.en = getString(R.string.search_walking);
        t.name = name;
      }
      if (t.id == MOTOR_ID) {
        name = new Name();
        name.en = getString(R.string.search_motorized);
        t.name = name;
      }
      if (t.id == OTHER_TYPES_ID) {
        name = new Name();
        name.en = getString(R.string.search_otherRoutes);
        t.name = name;
      }
    }
    // The commit is posted to a Handler because fragment transactions can't be committed inside
    // onLoadFinished. Data delivered again, as after a download or a restart, finds the top level
    // already shown.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        // Applies any commit still queued, so the check below sees a fragment that was added but
        // not yet executed and does not add a second one.
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
          addFragment(RouteTypeSelectFragment.newInstance(typeHierarchy));
        }
      }
    });
  }

  /**
   * Shows the loading overlay while the request runs. On success it hides the overlay and restarts
   * the loader to read what was stored. On error it hides the overlay and shows a generic message,
   * and the list stays empty.
   */
  private void loadTypeHierarchy() {
    new ApiManager<Response, List<Integer>>(getApplicationContext(),
        new ApiManager.APIResponse<Response, List<Integer>>() {
          @Override
          public void onBegin(int apiID) {
            mLoadingLayout.setVisibility(View.VISIBLE);
          }

          @Override
          public void onCompleted(Response response, int apiID) {
            mLoadingLayout.setVisibility(View.GONE);
            getSupportLoaderManager().restartLoader(0, null, RouteTypeSelectActivity.this);
          }

          @Override
          public void onError(Response response, int apiID) {
            mLoadingLayout.setVisibility(View.GONE);
            showMessage(getString(R.string.gneric_error), true);
          }

        }, 3).execute(new ArrayList<Integer>());
  }

  @Override
  public void onBackPressed() {
    // addFragment puts the top level on the back stack too, so a count of 1 means only the top
    // level is left; finishing here keeps back from popping to an empty container.
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Log.e("onOptionsItemSelected", "BaseActivity");
    // The toolbar's home button acts like back, moving up one level or closing at the top.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The replaced level stays on the back stack, so back returns to it.
   */
  public void onSubTypeClick(TypeHierarchy data) {
    addFragment(RouteTypeSelectFragment.newInstance(data.subTypes));
  }

  /**
   * The result rides on the Intent that started the activity, carrying "subtype_name", the name
   * resolved through Util.getName, and "parent_id", the entry's id.
   */
  public void onItemSelected(TypeHierarchy data) {
    Intent intent = getIntent();
    intent.putExtra("subtype_name", Util.getName(data.name));
    intent.putExtra("parent_id", data.id);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Every level, including the first, is a replace recorded on the back stack, which is what the
   * count check in onBackPressed relies on.
   */
  protected void addFragment(Fragment fragment) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.content, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }
}
