/*
 * Lets the user edit saved route search filters (route type, author, language, keyword, length
 * range and score range) and stores them in SearchPref. The route type is stored when the type
 * screen returns, author and language when their dialog's OK is pressed, the keyword on pause, and
 * length and score as their bars move. initComponents reads the stored values, fills the views and
 * wires every listener, and a reset control beside each filter shows only while that filter
 * differs from its default. onViewCreated then starts a cursor loader that puts any locally stored
 * content code into its input field. A submitted code goes through ApiManager with the outcome
 * shown as a message, a confirmed reset deletes it from the local database, and the search button
 * moves on to the route overview module through MainActivity.
 */
package com.lantarel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.LantaRel;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.db.DBConstant;
import com.lantarel.dialog.CustomOkayCancelDialog;
import com.lantarel.helper.AlertHelper;
import com.lantarel.model.Response;
import com.lantarel.service.ApiManager;
import com.lantarel.startup.R;
import com.lantarel.typeHierarchy.RouteTypeSelectActivity;
import com.lantarel.ui.base.BaseFragment;
import com.lantarel.ui.base.ModuleConfig;
import com.lantarel.util.GATracker;
import com.lantarel.util.SearchPref;
import com.lantarel.util.SettingsPref;
import com.lantarel.util.Util;
import com.lantarel.view.RangeBar;
import com.lantarel.view.RangeSeekBar;

import java.util.HashMap;

/**
 * Serves as the single click listener for the filter rows, reset controls and buttons, receives
 * score range changes from the RangeBar, and owns the content-code cursor loader.
 */
public class RouteSearchFragment extends BaseFragment
	implements View.OnClickListener, RangeBar.OnRangeBarChangeListener, LoaderManager.LoaderCallbacks<Cursor> {

	private TextView authorSubText, languageSubText, resetRouteType, resetAuthor, resetLanguage, resetScore, mGoToRouteOverView;
	private RangeSeekBar<Integer> seekBar;
	private RangeBar rangeBar;
	/**
	 * Label prefixes read in doubleSeekBar and put in front of the numbers in setLengthText.
	 */
	private String maxRange, minRange;
	private EditText keywordText, contentCodeInput;
	private TextView ratingBarTextView,allTextView, rangeTextView, contentCodeReset, resetKeyword, resetLength;
	private ImageView routeTypeImage;
	/**
	 * Route type id; 0 means no type is chosen, so the type reset control is shown only while it
	 * is non-zero.
	 */
	private int typeId;
	/**
	 * Shared by changeAuthor and changeLanguage; their listeners read this field, so opening one
	 * dialog replaces the reference held for the other.
	 */
	private Dialog dialog;
	/**
	 * Indexes into languageList and authorList, used without bounds checks; index 0 is the default
	 * that the reset controls restore.
	 */
	private int languagePosition = 0;
	private int authorPosition = 0;
	private Button contentCodeSubmit;
	private String[] authorList, languageList, languageCodeList;
	/**
	 * Upper bound of the length seek bar; a selected maximum at or above it is shown as the bound
	 * itself.
	 */
	private int defaultSearchDistance;
	/**
	 * Selected length range in kilometres, kept equal to the seek bar and to SearchPref; they are
	 * boxed, so they must be set before any comparison unboxes them.
	 */
	private Integer minValue, maxValue;
	/**
	 * Score range taken straight from the RangeBar thumb indices.
	 */
	private float minRating, maxRating;
	/**
	 * Kilometre values are multiplied by this and rounded for display when units are not metric.
	 * For example, 50 km gives Math.round(31.069) = 31 mi.
	 */
	private static final double KM_IN_ONE_MILE = 0.621371;
	private boolean isMetricUnit;
	private String selectedAuthor, selectedLanguage;
	/**
	 * -1 means no logged-in user, which blocks the second author option in changeAuthor.
	 */
	private int loginUserId = -1;
	/**
	 * Request code that onActivityResult matches to recognise the type selection result.
	 */
	private int REQUEST_TYPE = 10;

	public RouteSearchFragment() {
		// Required empty public constructor
	}

	/**
	 * Arguments are an empty Bundle, so every setting comes from SearchPref and resources.
	 */
	public static RouteSearchFragment newInstance() {
		Bundle args = new Bundle();
		RouteSearchFragment fragment = new RouteSearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.route_search_fragment, container, false);
	}

	@Override
	protected void initComponents(View view) {
		super.initComponents(view);
		GATracker.getInstance(getActivity()).sendScreen("Route Search", getActivity());
		authorSubText  = view.findViewById(R.id.authorSubtextTextView);
		LinearLayout authorLayout = view.findViewById(R.id.authorLayout);
		languageSubText  = view.findViewById(R.id.lanSubtextTextView);
		LinearLayout languageLayout = view.findViewById(R.id.lanLayout);
		ratingBarTextView = view.findViewById(R.id.scoreDisplay);
		keywordText = view.findViewById(R.id.routeSearchKeyword);
		keywordText.setText(SearchPref.getKeyword(getActivity()));
		rangeBar = view.findViewById(R.id.rangebar);
		minRating = SearchPref.getMinScore(getActivity());
		maxRating = SearchPref.getMaxScore(getActivity());
		isMetricUnit = SettingsPref.isMetric(getActivity());
		// Stored scores are floats; the cast drops any fraction before they are used as thumb
		// indices.
		rangeBar.setLeftIndex((int)minRating);
		rangeBar.setRightIndex((int)maxRating);
		ratingBarTextView.setText(getResources().getString(R.string.search_range_min)+minRating
			+","+getResources().getString(R.string.search_range_max)+maxRating);
		authorList= getResources().getStringArray(R.array.author_array);
		DBAdapter dbHandler = new DBAdapter(getActivity());
		// The id is parsed only when both id and name preferences exist; a non-numeric id would
		// throw NumberFormatException. A stored id of -1 forces the author choice back to index 0,
		// because a logged-out user may not keep the second option.
		if(dbHandler.getUserPreference("id")!=null&&dbHandler.getUserPreference("name")!=null) {
			loginUserId = Integer.parseInt(dbHandler.getUserPreference("id").value);
			if(loginUserId==-1) {
				SearchPref.setAuthorIndex(getActivity(), 0);
			}
		}
		languageList = getResources().getStringArray(R.array.searchLanguages);
		languageCodeList = getResources().getStringArray(R.array.language_codes);
		// A stored index outside the resource arrays would throw ArrayIndexOutOfBoundsException in
		// the two lookups below.
		authorPosition = SearchPref.getAuthorIndex(getActivity());
		languagePosition = SearchPref.getLanguageIndex(getActivity());
		selectedAuthor = authorList[authorPosition];
		selectedLanguage = languageList[languagePosition];
		authorSubText.setText(selectedAuthor);
		languageSubText.setText(selectedLanguage);
		resetRouteType = view.findViewById(R.id.resetRouteType);
		resetAuthor = view.findViewById(R.id.resetAuthor);
		resetLanguage = view.findViewById(R.id.resetLanguage);
		resetKeyword = view.findViewById(R.id.resetKeyword);
		resetLength = view.findViewById(R.id.resetLength);
		resetScore = view.findViewById(R.id.resetScore);
		contentCodeInput = view.findViewById(R.id.content_code_edittext);
		contentCodeReset = view.findViewById(R.id.resetContentCode);
		contentCodeSubmit = view.findViewById(R.id.cc_submit);
		mGoToRouteOverView = view.findViewById(R.id.search_go_btn);
		LinearLayout lengthContainer = view.findViewById(R.id.lengthContainer);
		LinearLayout scoreContainer = view.findViewById(R.id.scoreContainer);
		RelativeLayout typeLayout = view.findViewById(R.id.TypeLayout);
		allTextView = view.findViewById(R.id.allTypesText);
		routeTypeImage = view.findViewById(R.id.allRoutesView);
		typeId = SearchPref.getTypeId(getActivity());
		// The icon address is built from typeId, so id 0 also loads an image; the placeholder
		// shows while it loads or when it fails.
		String path = "http://theme.maps.example/rty/route/ty" + typeId + "-si64.png";
		GlideApp.with(getActivity())
				.asBitmap()
				.load(path)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.placeholder(R.drawable.no_image)
				.into(routeTypeImage);
		// A stored type name wins; null falls back to the "all" text.
		allTextView.setText(SearchPref.getTypeName(getActivity()) != null ? SearchPref.getTypeName(getActivity())
				:getResources().getString(R.string.search_allText));

		// Resource booleans decide which filter sections are shown at all.
		keywordText.setVisibility(getResources().getBoolean(R.bool.default_search_keyword)
				? View.VISIBLE : View.GONE);
		lengthContainer.setVisibility(getResources().getBoolean(R.bool.default_search_length)
			? View.VISIBLE : View.GONE);
		scoreContainer.setVisibility(getResources().getBoolean(R.bool.default_search_score)
			? View.VISIBLE : View.GONE);
		typeLayout.setOnClickListener(this);
		rangeBar.setOnRangeBarChangeListener(this);
		languageLayout.setOnClickListener(this);
		authorLayout.setOnClickListener(this);
		// Must run before the resetLength check below, because it sets minValue and maxValue; left
		// null, that comparison would throw on unboxing.
		doubleSeekBar();
		resetRouteType.setVisibility(SearchPref.getTypeId(getActivity()) != 0? View.VISIBLE : View.INVISIBLE);
		resetAuthor
			.setVisibility(SearchPref.getAuthorIndex(getActivity()) != 0 ? View.VISIBLE : View.INVISIBLE);
		resetLanguage
			.setVisibility(SearchPref.getLanguageIndex(getActivity()) != 0 ? View.VISIBLE : View.INVISIBLE);
		resetKeyword
			.setVisibility(!SearchPref.getKeyword(getActivity()).isEmpty()? View.VISIBLE : View.GONE);
		// Length counts as default when it equals route_search_min_distance and
		// startup_route_search_distance, not the seek bar bound default_route_search_max_distance.
		resetLength
			.setVisibility(getResources().getInteger(R.integer.route_search_min_distance) != minValue || getResources()
					.getInteger(R.integer.startup_route_search_distance) != maxValue ? View.VISIBLE :View.INVISIBLE);
		// Score reset hides only when both ends equal the map defaults; the int resources are
		// compared against the float fields.
		resetScore
			.setVisibility((getResources().getInteger(R.integer.map_min_score) == minRating && getResources()
				.getInteger(R.integer.map_max_score) == maxRating) ? View.INVISIBLE : View.VISIBLE);
		resetRouteType.setOnClickListener(this);
		resetAuthor.setOnClickListener(this);
		resetLanguage.setOnClickListener(this);
		resetKeyword.setOnClickListener(this);
		resetLength.setOnClickListener(this);
		resetScore.setOnClickListener(this);
		contentCodeReset.setOnClickListener(this);
		contentCodeSubmit.setOnClickListener(this);
		mGoToRouteOverView.setOnClickListener(this);

		// Only toggles the reset control; the text itself is stored in onPause.
		keywordText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				resetKeyword.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
			}
			public void beforeTextChanged(CharSequence s, int start,
																		int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
																int count) {
			}
		});
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		HashMap<String, String> gaAdParams = new HashMap<>();
		gaAdParams.put("App_Page_Type", "Route_Search");
		initAd(view, gaAdParams);
		// Started once the view exists, because onLoadFinished writes into contentCodeInput.
		initLoader();
	}

	private void doubleSeekBar() {

		// Relies on getView() already returning the inflated layout; the seek bar is created in
		// code and added to its container at the end.
		rangeTextView = getView().findViewById(R.id.textView1);
		minRange = getResources().getString(R.string.search_range_min);
		maxRange = getResources().getString(R.string.search_range_max);
		defaultSearchDistance = getResources().getInteger(R.integer.default_route_search_max_distance);
		minValue = SearchPref.getMinLength(getActivity());
		maxValue = SearchPref.getMaxLength(getActivity());
		// Clamps only what the bar shows. For example, with a bound of 100 and a stored maximum of
		// 120, the bar opens at 100 while maxValue stays 120, so setLengthText takes its at-bound
		// branch.
		int actualMaxValue = maxValue > defaultSearchDistance ? defaultSearchDistance : maxValue;
		seekBar = new RangeSeekBar<>(getResources().getInteger(
				R.integer.route_search_min_distance), getResources()
				.getInteger(R.integer.default_route_search_max_distance),
				getActivity(), minValue, actualMaxValue);
		setLengthText();
		seekBar.setOnRangeSeekBarChangeListener(
				new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
																									Integer minValue, Integer maxValue) {
						// Qualified because the callback parameters hide the fields of the same
						// names.
						RouteSearchFragment.this.minValue = minValue;
						RouteSearchFragment.this.maxValue = maxValue;
						setLengthText();
						SearchPref.setMinLength(getActivity(), minValue);
						SearchPref.setMaxLength(getActivity(), maxValue);
						resetLength.setVisibility(getResources().getInteger(R.integer.route_search_min_distance)
							!= minValue || getResources()
							.getInteger(R.integer.startup_route_search_distance) != maxValue ? View.VISIBLE : View.INVISIBLE);
					}
				});
		LinearLayout distanceBar = getView().findViewById(R.id.seekBarcontainer);
		distanceBar.addView(seekBar);
	}

	/**
	 * Chooses the label by whether the maximum has reached the bound and by the unit. Miles are
	 * rounded kilometres: 10 and 40 km show as Math.round(6.21) = 6 mi and Math.round(24.85) = 25
	 * mi. At the bound the search_route_length label is shown with the bound, for example 100 km
	 * as 62 mi.
	 */
	private void setLengthText() {
		if(maxValue >= defaultSearchDistance) {
			if(isMetricUnit) {
				rangeTextView.setText(minRange
					+ minValue
					+ "km, "
					+ getResources().getString(R.string.search_route_length)
					+ defaultSearchDistance + "km");
			}else {
				rangeTextView.setText(minRange
					+ Math.round(minValue*KM_IN_ONE_MILE)
					+ "mi, "
					+ getResources().getString(R.string.search_route_length)
					+ Math.round(defaultSearchDistance*KM_IN_ONE_MILE) + "mi");
			}
		}else {
			if(isMetricUnit) {
				rangeTextView.setText(minRange
					+ minValue
					+ "km, "
					+ maxRange
					+ maxValue + "km");
			}else {
				rangeTextView.setText(minRange
					+ Math.round(minValue*KM_IN_ONE_MILE)
					+ "mi, "
					+ maxRange
					+ Math.round(maxValue*KM_IN_ONE_MILE) + "mi");
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id; ids not listed are ignored.
		switch (v.getId()) {
			case R.id.TypeLayout:
				startTypeHierarchy();
				break;
			case R.id.resetRouteType:
				// Resets to "all types": it stores id 0 and the "all" name, then reloads the icon
				// for id 0.
				typeId = 0;
				SearchPref.setTypeName(getActivity(), getResources().getString(R.string.search_allText));
				SearchPref.setTypeId(getActivity(), typeId);
				String path = "http://theme.maps.example/rty/route/ty" + typeId + "-si64.png";
				GlideApp.with(getActivity())
						.asBitmap()
						.load(path)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.placeholder(R.drawable.no_image)
						.into(routeTypeImage);
				allTextView.setText(getResources().getString(R.string.search_allText));
				resetRouteType.setVisibility(View.INVISIBLE);
				break;
			case R.id.resetAuthor:
				authorPosition = 0;
				SearchPref.setAuthorIndex(getActivity(), authorPosition);
				selectedAuthor = authorList[authorPosition];
				authorSubText.setText(selectedAuthor);
				resetAuthor.setVisibility(View.INVISIBLE);
				break;
			case R.id.resetLanguage:
				languagePosition = 0;
				SearchPref.setLanguageIndex(getActivity(), languagePosition);
				selectedLanguage = languageList[languagePosition];
				languageSubText.setText(selectedLanguage);
				resetLanguage.setVisibility(View.INVISIBLE);
				break;
			case R.id.resetKeyword:
				// The field is refilled with whatever SearchPref returns for a cleared keyword,
				// and the text watcher then runs as well.
				SearchPref.setKeyword(getActivity(), null);
				keywordText.setText(SearchPref.getKeyword(getActivity()));
				resetKeyword.setVisibility(View.INVISIBLE);
				break;
			case R.id.resetLength:
				// Restores the startup distance as the maximum, which can be below the seek bar
				// bound; the bar, SearchPref and label are all updated so they stay equal.
				minValue = getResources().getInteger(R.integer.route_search_min_distance);
				maxValue = getResources().getInteger(R.integer.startup_route_search_distance);
				seekBar.setSelectedMinValue(minValue);
				seekBar.setSelectedMaxValue(maxValue);
				SearchPref.setMinLength(getActivity(), minValue);
				SearchPref.setMaxLength(getActivity(), maxValue);
				setLengthText();
				resetLength.setVisibility(View.INVISIBLE);
				break;
			case R.id.resetScore:
				minRating = getResources().getInteger(R.integer.map_min_score);
				maxRating = getResources().getInteger(R.integer.map_max_score);
				rangeBar.setLeftIndex((int) minRating);
				rangeBar.setRightIndex((int) maxRating);
				rangeBar.setTickCount(6);
				ratingBarTextView.setText(getResources().getString(R.string.search_range_min) + minRating
					+ "," + getResources().getString(R.string.search_range_max) + maxRating);
				SearchPref.setMinScore(getActivity(), minRating);
				SearchPref.setMaxScore(getActivity(), maxRating);
				resetScore.setVisibility(View.INVISIBLE);
				break;
			case R.id.authorLayout:
				changeAuthor();
				break;
			case R.id.search_go_btn:
				((MainActivity)getActivity()).goToModule(getResources().getInteger(R.integer.m_route_overview));
				break;
			case R.id.resetContentCode:
				resetContentCode(v);
				break;
			case R.id.cc_submit:
				submitContentCode(v);
				break;
			case R.id.lanLayout:
				changeLanguage();
				break;
		}
	}


	/**
	 * The reload flag is set before the confirmation dialog, so it stays set even when the user
	 * cancels.
	 */
	public void resetContentCode(View v)
	{
    LantaRel.isReload = true;
		confirmContentCodeReset();
	}

	private void confirmContentCodeReset()
	{
		// On OK the stored code is deleted through DBAdapter and a message is shown; cancel does
		// nothing.
		CustomOkayCancelDialog dialog = new CustomOkayCancelDialog(getActivity(), new CustomOkayCancelDialog.RouteDialogListener() {
			@Override
			public void onOk() {
				DBAdapter dbHandler = new DBAdapter(getActivity().getApplicationContext());
				dbHandler.deleteContentCode();
				showMessage(getString(R.string.cc_reset), true);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
		dialog.setTitle(getString(R.string.m_content_code_title), R.drawable.ic_nav_content_code_active);
		dialog.setDescription(getString(R.string.content_code_warning));
	}

	public void submitContentCode(View v)
	{
    LantaRel.isReload = true;
		// The analytics event records the entered text, including an empty one, before validation.
		hideSoftKeyboard(getActivity(),v);
		String code = contentCodeInput.getText().toString();
		GATracker tracker = GATracker.getInstance(getActivity());
		tracker.sendScreen("Content Code", this.getActivity());
		tracker.sendEvent("Content Code", "Enter Code", code, null, getActivity());
		// An empty code only shows an error, and no request is sent.
		if(TextUtils.isEmpty(code))
		{
			showMessage(getString(R.string.conent_code_empty_error), false);
		}
		else
		{
			executeRequest(v, code);
		}
	}

	private void executeRequest(View v, String code)
	{
		// Sends the code as a GET_CONTENT_CODE request; the outcome arrives through the callbacks
		// below.
		new ApiManager<>(
				getActivity().getApplicationContext(), new ApiManager.APIResponse<Response, String>() {
			@Override
			public void onBegin(int apiCode)
			{

			}

			@Override
			public void onCompleted(Response response, int apiCode)
			{
				// The response can arrive after the fragment is detached, and getString would then
				// throw IllegalStateException, so results are dropped unless the fragment is
				// added.
				if(isAdded()&&getActivity()!=null){
          LantaRel.isReload = true;
					showMessage(getString(R.string.content_code_success), false);
				}
			}

			@Override
			public void onError(Response error, int apiCode)
			{
				if(isAdded()&&getActivity()!=null)
				{
					// Two known error codes get their own messages; every other code gets the
					// generic content code error.
					if(error.getErrorCode() == Constant.ERROR_INVALID_CONTENT_CODE)
					{
						showMessage(getString(R.string.content_code_invalid_code), true);
					}
					else if(error.getErrorCode() == Constant.ERROR_PERMISSION_DENIED)
					{
						showMessage(getString(R.string.content_code_permission_denied), true);
					}
					else
					{
						showMessage(getString(R.string.content_code_error), true);
					}
				}
			}
		}, ApiManager.GET_CONTENT_CODE).execute(code);
	}

	private void changeAuthor() {
		// A new dialog is built on each call and stored in the shared field that the listeners
		// below refer to.
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = dialog.findViewById(R.id.dialog_title);
		title.setText(R.string.author);
		RelativeLayout relativeLayout = dialog.findViewById(R.id.single_choice_list_cc);
		// The list container is given a fixed 240 dp height, converted to pixels, so a long author
		// list scrolls inside the dialog.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = Util.dpToPx(240);
		relativeLayout.setLayoutParams(params);
		ListView listView = dialog.findViewById(R.id.dialog_list);
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(
		getActivity(), R.layout.custom_dialog_list, R.id.text1,
		authorList);
		listView.setAdapter(itemsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// Only logged-in users may pick the second author option
				if (loginUserId == -1 && position == 1) {
					// Moves the selection back to index 0 and closes the dialog before alerting;
					// the alert's button shows the same dialog again, with the label unchanged
					// until OK.
					selectedAuthor = authorList[0];
					authorPosition = 0;
					listView.setItemChecked(authorPosition, true);
					dialog.dismiss();
					AlertHelper alertHelper = new AlertHelper(getActivity());
					alertHelper.showAlert(getString(R.string.please_login), getString(R.string.settings_dialog_ok),
						new AlertHelper.PositiveCallBack() {
							@Override
							public void onClick(DialogInterface d, int which) {
								dialog.show();
								d.dismiss();
							}
						}, false);
					return;
				}
				// The choice stays in these fields and reaches SearchPref only on OK; cancel just
				// dismisses, so the fields keep the last tapped item.
				selectedAuthor = parent.getItemAtPosition(position).toString();
				authorPosition = position;
				authorSubText.setText(selectedAuthor);

			}

		});

		TextView okText = dialog.findViewById(R.id.okText);
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorSubText.setText(selectedAuthor);
				dialog.dismiss();
				SearchPref.setAuthorIndex(getActivity(), authorPosition);
				resetAuthor.setVisibility(SearchPref.getAuthorIndex(getActivity()) != 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		// Marks the current position as checked before the dialog is shown.
		listView.setItemChecked(authorPosition, true);
		TextView cancelText = dialog.findViewById(R.id.cancelText);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void startTypeHierarchy(){
		Intent intent =new Intent(getActivity(), RouteTypeSelectActivity.class);
		startActivityForResult(intent,REQUEST_TYPE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Acts only on an OK result that carries a subtype name; parent_id is read as a long and
		// narrowed to int.
		if(requestCode==REQUEST_TYPE && resultCode == Activity.RESULT_OK){
			if(intent!=null && intent.hasExtra("subtype_name")){
				typeId = (int) intent.getExtras().getLong("parent_id");
				allTextView.setText(intent.getExtras().getString("subtype_name"));
				String path = "http://theme.maps.example/rty/route/ty" + typeId + "-si64.png";
				GlideApp.with(getActivity())
						.asBitmap()
						.load(path)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.placeholder(R.drawable.no_image)
						.into(routeTypeImage);
				SearchPref.setTypeId(getActivity(), typeId);
				// The stored name is taken from the label just set, so the display and SearchPref
				// agree.
				SearchPref.setTypeName(getActivity(), allTextView.getText().toString());
				resetRouteType.setVisibility(SearchPref.getTypeId(getActivity()) != 0? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	private void changeLanguage() {
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = dialog.findViewById(R.id.dialog_title);
		title.setText(R.string.settings_select_language);
		ListView listView = dialog.findViewById(R.id.dialog_list);
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(),
		R.layout.custom_dialog_list, R.id.text1, languageList);
		listView.setAdapter(itemsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// Held until OK, which writes the index to SearchPref and updates the label;
				// cancel leaves the preference unchanged.
				selectedLanguage = parent.getItemAtPosition(position).toString();
				languagePosition = position;
			}
		});
		TextView okText = dialog.findViewById(R.id.okText);
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				languageSubText.setText(selectedLanguage);
				dialog.dismiss();
				SearchPref.setLanguageIndex(getActivity(), languagePosition);
				resetLanguage.setVisibility(SearchPref.getLanguageIndex(getActivity()) != 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		listView.setItemChecked(languagePosition, true);
		TextView cancelText = dialog.findViewById(R.id.cancelText);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the keyword on every pause; the null check covers a pause before the view was set
		// up.
		if(keywordText!=null){
			SearchPref.setKeyword(getActivity(), keywordText.getText().toString());
		}
	}
	/**
	 * Thumb indices become the score range directly, and float concatenation shows them with a
	 * decimal, e.g. 1 and 4 appear as 1.0 and 4.0.
	 */
	@Override
	public void onIndexChangeListener(RangeBar rangeBar, float leftThumbIndex,
																		float rightThumbIndex) {
		ratingBarTextView.setText(getResources().getString(R.string.search_range_min) + leftThumbIndex
				+ "," + getResources().getString(R.string.search_range_max) + rightThumbIndex);
		minRating = leftThumbIndex;
		maxRating = rightThumbIndex;
		SearchPref.setMinScore(getActivity(), minRating);
		SearchPref.setMaxScore(getActivity(), maxRating);
		resetScore.setVisibility((getResources().getInteger(R.integer.map_min_score) == minRating
			&& getResources().getInteger(R.integer.map_max_score) == maxRating) ? View.INVISIBLE : View.VISIBLE);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Toolbar entries come from a resource array of module ids, set up before the superclass
		// call.
		ModuleConfig.initToolBarMenu(menu,getResources().getIntArray(R.array.m_route_search_menu_items));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Only this loader is created. Any other id returns null.
		if(id == Constant.LOADER_CONTENT_CODE)
		{
			// Queries only the code column of the content code table.
			loader = new CursorLoader(getActivity().getApplicationContext(), DBConstant.CONTENT_CODE_URI,
            new String[] {"code" }, null, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId() == Constant.LOADER_CONTENT_CODE)
		{
			// Only the first row is read; an empty cursor clears the field through
			// setContentCode(null).
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				setContentCode(cursor.getString(cursor.getColumnIndex("code")));
			}
			else
			{
				setContentCode(null);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private void initLoader()
	{
		LoaderManager lm = getLoaderManager();
		// restartLoader discards any existing loader with this id, so each new view runs a fresh
		// query.
		lm.restartLoader(Constant.LOADER_CONTENT_CODE, null, this);
	}

	/**
	 * A null or empty code clears the input and removes the reset control with GONE; any other
	 * code fills the input and shows it.
	 */
	private void setContentCode(String code)
	{
		boolean hasCode = false;
		if(TextUtils.isEmpty(code))
		{
			contentCodeInput.setText("");
			hasCode = false;
		}
		else
		{
			contentCodeInput.setText(code);
			hasCode = true;
		}

		contentCodeReset.setVisibility(hasCode ? View.VISIBLE : View.GONE);
	}
}
