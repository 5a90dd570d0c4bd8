/*
 * Sends the route overview search as a JSON-RPC request through the app's Volley queue and reports
 * results to an APIResponse listener with request code -1. getRouteOverView builds the body, and
 * setUrl posts it with the stored session token; with no token, openSession first fetches one,
 * stores it and calls setUrl again. onResponse checks the reply in a background task, where a
 * rejected session starts that cycle again, then stores the results in the database and passes
 * them on.
 */
package com.lantarel.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantarel.LantaRel;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBAdapter;
import com.lantarel.model.JSError;
import com.lantarel.model.Search;
import com.lantarel.model.SearchResponse;
import com.lantarel.model.SessionParam;
import com.lantarel.parser.ObjectSerializer;
import com.lantarel.parser.Parser;
import com.lantarel.parser.RouteParser;
import com.lantarel.startup.R;
import com.lantarel.util.RLog;
import com.lantarel.util.UserPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpCall extends ServiceImpl implements Response.Listener<String>, Response.ErrorListener {
	private static final int TIME_OUT_IN_MS = 40000;
	private static final String ROUTE_OVERVIEW_TAG = "route_overview";
	private static final String OPEN_SESSION_TAG = "open";
	private static final int MAX_RETRY = 3;
	/**
	 * Last search sent; onResponse reads its allRoutes value, and the session cycle re-sends
	 * param, so both must stay set until the reply arrives.
	 */
	private Search search;
	private ApiManager.APIResponse apiResponse;
	private String param;

	public AsyncHttpCall(Context context, ApiManager.APIResponse apiResponse) {
		super(context);
		this.apiResponse = apiResponse;
	}

	@Override
	public void getRouteOverView(Search search) {
		try {
			this.search = search;
			String searchCondition = generateRouteOverCondition(search);
			String sort = getRouteOverviewSort(search);
			// The body ends as {"id":758,"jsonrpc":"2.0","method":"search","params":[condition,
			// sort, limit, offset]}, with the sort slot left out when sort is empty; e.g. no sort,
			// limit 20 and offset 0 give params [condition,20,0]. With keywords set, the sort slot
			// holds null.
			StringBuilder builder = new StringBuilder();
			builder.append("\"params\":[");
			if (!TextUtils.isEmpty(sort)) {
				builder.append(searchCondition).append(",")
						.append(!TextUtils.isEmpty(search.condition.keywords) ? null : sort);
			} else {
				builder.append(searchCondition);
			}

			builder.append(",").append(search.limit).append(",").append(search.offset).append("]");

			param = " {  \"id\" : 758 , \"jsonrpc\":\"2.0\",  \"method\" : \"search\"  , " + builder.toString() + "}";
			setUrl();
		} catch (Exception e) {
			throwError(e);
		}
	}

	private void makeRequest(String tag, String url, final String body, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// the url carries the session token and the session body carries the api key
		RLog.d("Invoking the request" + tag);
		if (!tag.equals(OPEN_SESSION_TAG)) {
			RLog.e("The requesting params" + body);
		}
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Content-Type", "application/json");
				return map;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return body.getBytes();
			}

		};
		if (!tag.equals(OPEN_SESSION_TAG)) {
			request.setShouldCache(true);
		}

		// 40 s per attempt, up to three retries, with a backoff multiplier of 1.0 so the timeout
		// does not grow.
		request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_IN_MS, MAX_RETRY, 1.0f));
		LantaRel.getInstance().cancelPendingRequests(tag);
		LantaRel.getInstance().addToRequestQueue(request, tag);
	}

	private void setUrl() {
		String sessionToken = UserPreference.getSessionToken(context);
		// With no stored token a session must be opened first; its reply calls this method again,
		// which then posts param.
		if (TextUtils.isEmpty(sessionToken)) {
			openSession();
		} else {
			makeRequest(ROUTE_OVERVIEW_TAG, "https://api.trailplanner.example/2.0/json/Route/" + sessionToken, param, this, this);
		}
	}

	private void openSession() {

		SessionParam param = new SessionParam();
		param.id = "758";
		param.method = "start";
		String apiKey = context.getResources().getString(R.string.apikey);
		param.params.add(apiKey);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String sessionToken;
				try {
					// The token is the result value, and it is stored before setUrl so that the
					// repeated call takes the request branch.
					sessionToken = new JSONObject(response).getString("result");
					UserPreference.setSessionToken(context, sessionToken);
					setUrl();
				} catch (Exception e) {
					e.printStackTrace();
					throwError(e);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				throwError(error.fillInStackTrace());
			}
		};

		try {
			makeRequest(OPEN_SESSION_TAG, "https://api.trailplanner.example/1.0/json/Session/",
					new ObjectSerializer().serialize(param), listener, errorListener);
		} catch (Exception e) {
			e.printStackTrace();
			throwError(e);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// An error status from the server comes without a cause: the error itself is reported then.
		throwError(error.getCause() != null ? error.getCause() : error);
	}

	@Override
	public void onResponse(final String body) {
		// Parsing and database writes run in a background task; the listener is then called on the
		// main thread in onPostExecute.
		AsyncTask<Void, Void, List<SearchResponse>> asyncTask = new AsyncTask<Void, Void, List<SearchResponse>>() {

			private Throwable t;

			@Override
			protected List<SearchResponse> doInBackground(Void... params) {
				List<SearchResponse> searchResponses = null;
				try {

					if (isValidSession(body)) {

						RouteParser parser = new RouteParser();
						searchResponses = parser.parseSearchResponse(body);
						if (searchResponses != null && searchResponses.size() > 0) {
							DBAdapter adapter = new DBAdapter(context);
							// Unless the search covers all routes, rows for that allRoutes value
							// are wiped before the new results are written.
							if (search.allRoutes != Constant.ALL_ROUTES) {
								adapter.wipeRouteOverViewScreen(search.allRoutes);
							}
							adapter.updateRouteOverView(searchResponses, search.allRoutes);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					t = e;
				}
				return searchResponses;
			}

			@Override
			protected void onPostExecute(List<SearchResponse> result) {
				// A null result with no error, as after a rejected session, calls neither
				// callback; the reply to the re-sent request brings the outcome. An empty list
				// still counts as success.
				if (result != null) {
					com.lantarel.model.Response<List<SearchResponse>, Search> response = new com.lantarel.model.Response<List<SearchResponse>, Search>();
					response.setAPIResponse(result);
					apiResponse.onCompleted(response, -1);
				} else if (t != null) {
					throwError(t);
				}
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}

	private boolean isValidSession(String response) throws Exception {
		String sessionToken = UserPreference.getSessionToken(context);
		Parser parser = new Parser();
		JSError error = parser.parseError(response);
		// Code stays 0 when the reply has no error object, so only a 401 error or a missing token
		// makes the session invalid; a new session is then opened, which re-sends param once the
		// token arrives.
		int code = 0;
		boolean isSessionValid = false;
		if (error != null) {
			code = error.code;
		}
		if (!TextUtils.isEmpty(sessionToken) && code != 401) {
			isSessionValid = true;
		} else {
			openSession();
		}

		return isSessionValid;
	}

	/**
	 * Wraps the throwable in a Response and calls onError with -1; a NullPointerException from
	 * that call, such as from a null listener, is printed instead of thrown.
	 */
	private void throwError(Throwable throwable) {
		try {
			throwable.printStackTrace();
			com.lantarel.model.Response<Object, Search> response = new com.lantarel.model.Response<Object, Search>(throwable);
			apiResponse.onError(response, -1);
		} catch (NullPointerException exception) {
			exception.printStackTrace();
		}

	}
}
