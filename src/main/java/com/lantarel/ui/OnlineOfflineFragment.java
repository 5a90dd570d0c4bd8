/*
 * Shows whether the app is in online or offline mode, lets the user switch modes, and lists the
 * stored routes that a cursor loader reads from the route content provider. initComponents wires
 * the views and starts the loader. onLoadFinished turns the cursor into Route objects, puts them
 * in a list that the fragment and its RoutesAdapter share, and asks the adapter to redraw. The
 * isOnline field is read by the row click handlers, so a route or its info opens only while
 * offline. Deleting a row asks for confirmation, marks the route as not downloaded on an
 * AsyncTask, and removes the row from the list at once.
 */
package com.lantarel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarel.GlideApp;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.helper.AlertHelper;
import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.RLog;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own loader callback, so both callbacks compare the loader id before touching the
 * route list.
 */
public class OnlineOfflineFragment extends BaseFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	private TextView mCurrentMode;
	private TextView mHelpTitle;
	private AppCompatButton mSwitchMode;
	private RecyclerView mRecyclerView;
	/**
	 * Passed by reference to the adapter, so clearing or refilling it here changes what the
	 * adapter shows once it is notified.
	 */
	private ArrayList<Route> mDownloadedRoutes;
	private RoutesAdapter routesAdapter;
	private ImageView offlineIcon;
	/**
	 * Starts from the stored setting and is read by updateUI and by the row listeners, which check
	 * it on each click rather than when the row is bound.
	 */
	private boolean isOnline;

	/**
	 * Sets an empty argument bundle, so getArguments returns that bundle rather than null.
	 */
	public static OnlineOfflineFragment newInstance() {
		Bundle arguments = new Bundle();
		OnlineOfflineFragment mInstance = new OnlineOfflineFragment();
		mInstance.setArguments(arguments);
		return mInstance;
	}

	@Override public View onCreateView(LayoutInflater inflater,
	                                   ViewGroup container,
	                                   Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_online_offline, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tags this screen by page type and passes the tag to initAd with the inflated view.
		HashMap<String, String> ap_map = new HashMap<>();
		ap_map.put("App_Page_Type", "Online_Offline");
		initAd(view, ap_map);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		ModuleConfig.initToolBarMenu(menu, getResources().getIntArray(R.array
				.m_go_offline_online_menu_items));
		// Whether the filter item appears depends on the stored search preference.
		ModuleConfig.addFilterMenu(menu, SearchPref.showFilter(getActivity()));

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The list and adapter must exist before initLoader runs, because onLoadFinished fills that
	 * list and notifies that adapter.
	 */
	@Override protected void initComponents(View view) {
		super.initComponents(view);
		mCurrentMode = view.findViewById(R.id.currentMode);
		mHelpTitle = view.findViewById(R.id.helpTitle);
		mSwitchMode = view.findViewById(R.id.switchMode);
		mRecyclerView = view.findViewById(R.id.recyclerView);
		offlineIcon = view.findViewById(R.id.offlineIcon);

		mRecyclerView.setLayoutManager(
				new LinearLayoutManager(getActivity()));
		mDownloadedRoutes = new ArrayList<>();
		routesAdapter = new RoutesAdapter(getActivity(), mDownloadedRoutes);
		mRecyclerView.setAdapter(routesAdapter);

		// Reads the stored mode so the labels match it before any click.
		isOnline = SettingsPref.isOnline(getActivity().getApplicationContext());
		updateUI(isOnline);

		mSwitchMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the local flag first, then stores it and redraws the labels, so a later
				// row click sees the new mode.
				isOnline = !isOnline;
				// Clear the shared bundle before the route view is reinitialised.
				MainActivity.bundle = null;
				((MainActivity) getActivity()).initRouteView();
				SettingsPref.setAppOnlineStatus(getActivity().getApplicationContext(), isOnline);
				updateUI(isOnline);

			}
		});

		initLoader();
	}

	/**
	 * The parameter shadows the field, and every call passes the field. The offline icon is
	 * visible only in offline mode.
	 */
	private void updateUI(boolean isOnline) {
		if (isOnline) {
			mCurrentMode.setText(getString(R.string.online_mode));
			mSwitchMode.setText(getString(R.string.get_offline));
			mHelpTitle.setText(getString(R.string.online_hint));
			offlineIcon.setVisibility(View.GONE);
		}
		else {
			mCurrentMode.setText(getString(R.string.offline_mode));
			mSwitchMode.setText(getString(R.string.get_online));
			mHelpTitle.setText(getString(R.string.offline_hint));
			offlineIcon.setVisibility(View.VISIBLE);
		}

	}

	@Override public void onResume() {
		super.onResume();
	}

	private void initLoader() {
		// LOADER_ROUTE_LIST is also checked in onLoadFinished and onLoaderReset; all three must use
		// the same value. Restarting rather than initialising runs the query again each time the
		// view is built.
		getLoaderManager().restartLoader(Constant.LOADER_ROUTE_LIST, null,
				this);
	}


	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Selects rows whose is_all_route equals "2" and whose isCompleted equals "1", with no sort
	 * order. The id i is ignored, so every loader created here runs the same query.
	 */
	@Override public Loader<Cursor> onCreateLoader(
			int i, Bundle bundle) {
		String[] projection = Constant.ROUTE_OVERVIEW_LIST_PROJECTION;
		String[] mSelectionArgs = {"2", "1"};
		String mSelection = "is_all_route = ?  and isCompleted = ?";
		return new CursorLoader(
				getActivity().getApplicationContext(), DBConstant.RO_URI,
				projection, mSelection,
				mSelectionArgs, null);
	}

	@Override public void onLoadFinished(
			Loader<Cursor> loader, Cursor data) {
		// Skips the cursor while the fragment is detached, since setDownloadedRoutes needs
		// getActivity to format distances.
		if (isAdded()) {
			if (loader.getId() == Constant.LOADER_ROUTE_LIST) {
				RLog.d("Total item count " + data.getCount());
				// An empty cursor leaves the current list and rows as they were.
				if (data.getCount() > 0) {
					setDownloadedRoutes(data);
				}
			}
		}

	}

	/**
	 * Empties the shared list so that no row keeps data from the old cursor.
	 */
	@Override public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == Constant.LOADER_ROUTE_LIST) {
			mDownloadedRoutes.clear();

		}
	}

	/**
	 * Reads forward from the cursor's current position and looks up each column by name. The score
	 * is scaled by five and truncated: 0.75 gives 3.75, stored as 3, which picks the star image.
	 * The length is formatted as text here, so the adapter only displays it.
	 */
	private void setDownloadedRoutes(Cursor routeViewCursor) {
		mDownloadedRoutes.clear();
		while (routeViewCursor.moveToNext()) {
			Route route = new Route();
			route.routeId = routeViewCursor.getString(routeViewCursor.getColumnIndex("_id"));
			route.length = Util.distanceToString(
					getActivity(), (routeViewCursor.getLong(routeViewCursor.getColumnIndex
							("length"))));
			float floatScore = routeViewCursor.getFloat(routeViewCursor.getColumnIndex(
					"score"));
			route.score = (int) (floatScore * 5);
			route.name = routeViewCursor.getString(routeViewCursor.getColumnIndex("name"));
			route.type = routeViewCursor.getString(routeViewCursor.getColumnIndex("type"));
			mDownloadedRoutes.add(route);
		}
		routesAdapter.updateData(mDownloadedRoutes);
	}

	/**
	 * Holds one row's display values. routeId is null when the _id column is null, and the click
	 * handlers check for that.
	 */
	private class Route {
		int score;
		String length;
		String name;
		String type;
		String routeId;
	}

	private class RoutesAdapter extends
			RecyclerView.Adapter<RoutesAdapter.ViewHolder> {
		private Context context;
		private ArrayList<Route> mDownloadedRoutes;

		RoutesAdapter(Context context,
		              ArrayList<Route> imgArrayList) {
			this.context = context;
			this.mDownloadedRoutes = imgArrayList;
		}



		/**
		 * Called with the list the adapter already holds, so the reference stays the same and
		 * notifyDataSetChanged redraws every row.
		 */
		void updateData(ArrayList<Route> imgArrayList) {
			this.mDownloadedRoutes = imgArrayList;
			this.notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view =
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.row_downloaded_route, parent, false);
			return new ViewHolder(view);
		}

		@Override public void onBindViewHolder(
				final ViewHolder viewHolder, final int position) {
			final Route route = mDownloadedRoutes
					.get(position);



			viewHolder.routeDistance.setText(route.length);
			// Builds the star image address from the integer score computed in
			// setDownloadedRoutes, and Glide loads it into the row.
			final String imgUrl = "http://theme.trailmaps.example/rty/star/rw2-sc" + route.score + "-mx5.png";
			GlideApp.with(context).load(imgUrl).into(viewHolder.score);
			viewHolder.routeTitle.setText(route.name);
			String imgTypeUrl = "http://theme.trailmaps.example/rty/route/ty" + route.type + "-si64.png";
			GlideApp.with(context).load(imgTypeUrl).into(viewHolder.typeIcon);

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// In online mode the click only shows a message. Offline, it stores the route
					// id on the activity before switching module.
					if (isOnline) {
						showMessage(getString(R.string
								.get_offline_first), false);
					}
					else if (route.routeId != null) {
						setRouteId(route.routeId);
						((MainActivity) getActivity()).goToModule(getResources().getInteger(R.integer
								.m_route_view));
					}

				}
			});

			// Same mode check as the row click, but this opens the route info module.
			viewHolder.info.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (isOnline) {
						showMessage(getString(R.string
								.get_offline_first), false);
					}
					else if (route.routeId != null) {
						setRouteId(route.routeId);
						((MainActivity) getActivity())
								.goToModule(getResources().getInteger(R.integer
										.m_route_info));
					}

				}
			});

			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new AlertHelper(getActivity())
							.showAlert(
									"",
									getString(R.string.delete_route),
									getString(R.string.settings_dialog_ok),
									getString(R.string.settings_dialog_cancel),
									new AlertHelper.PositiveCallBack() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											DeleteRoute deleteRoute = new
													DeleteRoute();
											// The row's place now, which earlier deletions may
											// have moved since it was bound.
											int removed = viewHolder.getAdapterPosition();
											// The database update runs in the background while the
											// row leaves the list at once, so the screen does not
											// wait for the write.
											deleteRoute.execute(route.routeId);
											notifyItemRemoved(removed);
											mDownloadedRoutes.remove(removed);
										}
									},
									new AlertHelper.NegativeCallBack() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									},
									false);
				}
			});
		}

		@Override public int getItemCount() {
			// A null list counts as zero rows.
			return mDownloadedRoutes == null ? 0 : mDownloadedRoutes.size();
		}

		/**
		 * Looks up each row view once per created holder. info is looked up by an id from the
		 * support library's R class, not the app's.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			private ImageView typeIcon;
			private TextView routeTitle;
			private ImageView score;
			private TextView routeDistance;
			private ImageView info;
			private ImageView delete;

			public ViewHolder(View view) {
				super(view);
				typeIcon = view.findViewById(R.id.type);
				routeTitle = view.findViewById(R.id.rlist_title);
				routeDistance = view.findViewById(R.id.rlist_distance);
				score = view.findViewById(R.id.score);
				info = view.findViewById(android.support.v4.R.id.info);
				delete = view.findViewById(R.id.delete);

			}
		}
	}

	/**
	 * Stores the route id as a bundle parameter on the activity.
	 *
	 * @param route_id route id as string.
	 */
	protected void setRouteId(String route_id) {
		// Builds a fresh bundle on each call, so route_id is the only value it carries.
		Bundle bundle = new Bundle();
		bundle.putString("route_id", route_id);
		((MainActivity) getActivity()).setBundleParam(bundle);
	}


	/**
	 * Marks one route as not downloaded off the main thread. It has no onPostExecute, so the
	 * screen is not told when the write finishes.
	 */
	private class DeleteRoute extends AsyncTask<String, Void, Void> {

		// Taken on the main thread: the screen may be gone when the work runs.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected Void doInBackground(
				String... params) {
			DBAdapter dbAdapter = new DBAdapter(
					context);
			// Only params[0] is used, so any further ids passed to execute are ignored.
			dbAdapter.updateDownloadStatus(params[0], false);
			return null;
		}

	}
}
