/*
 * Runs one server call per task off the main thread and reports back through APIResponse. The
 * caller chooses the call with a request code given at construction and passes its arguments to
 * execute. onBegin fires first on the main thread, doInBackground sends the code to a fresh
 * ServiceImpl, and onPostExecute calls onCompleted or onError depending on whether the Response
 * holds an exception. Both callbacks receive the request code, so one listener can serve several
 * tasks.
 */
package com.lantarel.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.model.GroupSearchRequest;
import com.lantarel.model.Login;
import com.lantarel.model.Purchase;
import com.lantarel.model.Response;
import com.lantarel.model.RouteRecordRequest;
import com.lantarel.model.RouteRequest;
import com.lantarel.model.Search;
import com.lantarel.model.group.AddMember;

import java.util.List;

public class ApiManager<T, S> extends AsyncTask<S, Void, Response> {

    /**
     * Request codes read by doInBackground; each one picks one Service call and fixes what the
     * params array must hold.
     */
    public static final int GET_ROUTE = 1;
    public static final int PERFORM_SEARCH = 2;
    public static final int GET_TYPE_HIERARCHY = 3;
    public static final int GET_ROUTE_OVERVIEW = 4;
    public static final int GET_CONTENT_CODE = 5;
    public static final int DOWNLOAD_MAP = 6;
    public static final int DOWNLOAD_TILE = 7;
    public static final int LOGIN_WITH_EMAIL = 8;
    public static final int LOGIN_WITH_ID = 9;
    public static final int SUBSCRIBE = 10;
    public static final int GET_USER_INFO = 11;
    public static final int GET_AUTHOR_INFO = 12;
    public static final int SAVE_RECORDED_ROUTE = 13;
    public static final int ROUTE_INFO = 14;
    public static final int ROUTE_INFO_BETWEEN_TWO_POINTS = 15;
    public static final int ROUTE_GET_ROUND_TRIP = 16;
    public static final int SEARCH_GROUPS = 17;
    public static final int ADD_MEMBER_TO_GROUPS = 18;
    public static final int SAVE_LAST_KNOWN_LOCATION = 20;
    public static final int STOP_SHARING_LOCATION = 21;
    public static final int SEARCH_NEAR_BY_USER = 22;
    public static final int SIGN_IN_TO_SESSION = 24;

    /**
     * Listener for every callback of this task; it must be non-null, since onPreExecute calls it
     * first.
     */
    private APIResponse apiResponse;
    private int requestCode;
    private Context context;
    /**
     * Only GET_ROUTE reads this, and with the three-argument constructor it stays null.
     */
    private String languageCode;

    @SuppressWarnings("unchecked")
    public ApiManager(Context context, APIResponse apiResponse, int requestCode) {
        this.context = context;
        this.apiResponse = apiResponse;
        this.requestCode = requestCode;
    }

    @SuppressWarnings("unchecked")
    public ApiManager(Context context, APIResponse apiResponse, int requestCode, String languageCode) {
        this.context = context;
        this.apiResponse = apiResponse;
        this.requestCode = requestCode;
        this.languageCode = languageCode;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the listener learns the request has
        // started.
        apiResponse.onBegin(requestCode);
        super.onPreExecute();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Response doInBackground(S... params) {
        // Starts as an empty Response; an unknown request code falls to default and returns it
        // with no payload and no exception, so onCompleted still fires.
        Response response = new Response();
        // A new ServiceImpl per task, built on the context given to the constructor.
        Service service = new ServiceImpl(context);
        try {
            switch (requestCode) {
                case GET_ROUTE:
                    // The params are cast per code without checks: a wrong type or a missing
                    // element throws inside the try and reaches the listener through onError. E.g.
                    // GET_ROUTE needs a List<Integer> in params[0].
                    response.setAPIResponse(service.getRoute((List<Integer>) params[0], languageCode));
                    break;

                case GET_AUTHOR_INFO:
                    response.setAPIResponse(service.getAuthorInfo((String) params[0]));
                    break;
                case SUBSCRIBE:
                    response.setAPIResponse(service.subscribe((Purchase) params[0]));
                    break;

                case GET_TYPE_HIERARCHY:
                    response.setAPIResponse(service.getTypeHierarchy((List<Integer>) params[0]));
                    break;

                case LOGIN_WITH_EMAIL:
                    response.setAPIResponse(service.loginWithEmail((Login) params[0]));
                    break;

                case LOGIN_WITH_ID:
                    response.setAPIResponse(service.loginWithId((Login) params[0]));
                    break;

                // These three codes set no payload, so their Response carries only the request
                // params.
                case GET_CONTENT_CODE:
                    service.setContentCode((String) params[0]);
                    break;

                case DOWNLOAD_MAP:
                    response.setAPIResponse(service.downloadMapDetails((Integer) params[0]));
                    break;

                case PERFORM_SEARCH:
                    service.getRouteOverView((Search) params[0]);
                    break;

                case GET_ROUTE_OVERVIEW:
                    service.searchBounds((Search) params[0]);
                    break;

                case SIGN_IN_TO_SESSION:
                    response.setAPIResponse(service.signInToSession());
                    break;

                case GET_USER_INFO:
                    response.setAPIResponse(service.getUserInfo((String) params[0]));
                    break;

                case SAVE_RECORDED_ROUTE:
                    response.setAPIResponse(service.saveRecordedGPX((RouteRecordRequest) params[0]));
                    break;

                case ROUTE_INFO:
                    response.setAPIResponse(service.getRouteInfo());
                    break;

                case ROUTE_INFO_BETWEEN_TWO_POINTS:
                    response.setAPIResponse(service.getRouteBetweenTwoPoints((RouteRequest) params[0]));
                    break;

                case ROUTE_GET_ROUND_TRIP:
                    response.setAPIResponse(service.getNearRoundTrip((RouteRequest) params[0]));
                    break;

                case SEARCH_GROUPS:
                    response.setAPIResponse(service.searchGroups((GroupSearchRequest) params[0]));
                    break;

                case ADD_MEMBER_TO_GROUPS:
                    response.setAPIResponse(service.addMemberToGroups((AddMember) params[0]));
                    break;

                case SAVE_LAST_KNOWN_LOCATION:
                    // This code and SEARCH_NEAR_BY_USER read two params, a Long first and then a
                    // Location or LatLngBounds.
                    response.setAPIResponse(service.saveLastKnownLocation((Long) params[0], (Location) params[1]));
                    break;

                case STOP_SHARING_LOCATION:
                    response.setAPIResponse(service.stopSharingLocation((Long) params[0]));
                    break;

                case SEARCH_NEAR_BY_USER:
                    response.setAPIResponse(service.searchNearByUser((Long) params[0], (LatLngBounds) params[1]));
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure replaces the partly filled Response with one that holds the exception,
            // which later sends onPostExecute to onError.
            response = new Response<T, S>(e);
        }
        // Set after the try, so error responses also carry the original arguments for the
        // listener.
        response.setRequestParam(params);
        return response;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Response response) {
        // Runs on the main thread; the exception field alone decides between success and error.
        if (response.getException() == null) {
            apiResponse.onCompleted(response, requestCode);
        } else {
            apiResponse.onError(response, requestCode);
        }
        super.onPostExecute(response);
    }

    /**
     * Callbacks for one task: onBegin, then one of onCompleted or onError once the background work
     * ends.
     */
    public interface APIResponse<T, S> {
        public void onCompleted(Response<T, S> response, int requestCode);

        public void onError(Response<T, S> exception, int requestCode);

        public void onBegin(int requestCode);
    }

}
