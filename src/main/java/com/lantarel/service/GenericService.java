/*
 * Base class for services that call a JSON web API through RestClient, keeping a server session
 * token in UserPreference and putting it at the end of each request URL. Subclasses build a client
 * with getRestClient and send it with doGet, doPost, doPut, doDelete or doPostHandleSessionExpiry.
 * All of these except doGet put the token into the URL, resend once when the session is rejected,
 * and finish in handleResponse, which turns a server error into a RestException. Sessions are
 * opened by openSession, and when a hash token is stored a login call is made as well. The
 * reqMethod field carries the chosen verb from the do methods to the shared execute helpers, so
 * one instance should not send two requests at once.
 */
package com.lantarel.service;

import android.content.Context;
import android.text.TextUtils;

import com.lantarel.model.JSError;
import com.lantarel.model.SessionParam;
import com.lantarel.parser.Parser;
import com.lantarel.startup.R;
import com.lantarel.util.PreferenceUtil;
import com.lantarel.util.RLog;
import com.lantarel.util.UserPreference;
import com.rv.restclient.RestClient;
import com.rv.restclient.RestClient.RequestMethod;
import com.rv.restclient.RestException;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericService {
	private RequestMethod reqMethod;
	protected Context context;

	public GenericService(Context context) {
		this.context = context;
	}

	protected final RestClient getRestClient(String serviceUrl)
			throws ParseException {
		RestClient client = new RestClient(serviceUrl);
		client.setContentType("application/json");
		return client;
	}

	protected final void doGet(RestClient client)
			throws UnsupportedEncodingException, RestException, Exception {
		reqMethod = RequestMethod.GET;
		// doGet sends the URL as given, with no token rewrite or retry, but still checks the
		// response for errors.
		client.execute(RequestMethod.GET);
		handleResponse(client);
	}

	protected final void doPost(RestClient client)
			throws UnsupportedEncodingException, RestException, Exception {
		reqMethod = RequestMethod.POST;
		executeRequest(client);
	}
	
	protected final void doPostHandleSessionExpiry(RestClient client)
			throws UnsupportedEncodingException, RestException, Exception {
		// Takes the login-aware path only when a hash token is stored; otherwise it behaves
		// exactly like doPost.
		if(isPrivateSessionAboutToExpire()){
			reqMethod = RequestMethod.POST;
			executeRequestHandleSessionExpiry(client);
		}
		else{
			doPost(client);
		}
		
	}
	private boolean isPrivateSessionAboutToExpire(){
		// True whenever any hash token is stored; nothing else about the session is checked.
		return UserPreference.getHashToken(context)!=null;
	}
	protected final void doPut(RestClient client)
			throws UnsupportedEncodingException, RestException, Exception {
		reqMethod = RequestMethod.PUT;
		executeRequest(client);
	}

	protected final void doDelete(RestClient client)
			throws UnsupportedEncodingException, RestException, Exception {
		reqMethod = RequestMethod.DELETE;
		executeRequest(client);
	}

	private void executeRequest(RestClient client) throws Exception {
		setUrl(client);
		client.execute(reqMethod);
		// Retry once with a fresh session when the current one was rejected
		if (!isValidSession(client)) {
			// On rejection isValidSession has already opened and stored a new session, so this
			// setUrl writes the new token into the URL before the single resend; a second
			// rejection is not retried and goes straight to handleResponse.
			setUrl(client);
			client.execute(reqMethod);
		}
		handleResponse(client);
	}
	private void executeRequestHandleSessionExpiry(RestClient client) throws Exception {
		// The stored flag makes the app-start login run once until something clears it, and it is
		// set only if that login returns without throwing.
		if(!UserPreference.getLastPrivateSessionOpenStatus(context)){			
			openLoginSessionOnAppStart();
			UserPreference.setLastPrivateSessionOpenStatus(context, true);
		}
		setUrl(client);
		client.execute(reqMethod);
		if (!isValidSession(client)) {
			// isValidSession has just stored a new session token, so the login with the stored
			// hash token runs under that session before the request is resent.
			openLoginSession();
			setUrl(client);
			client.execute(reqMethod);
		}
		handleResponse(client);
	}
	
	private String setUrl(RestClient client) throws Exception {
		String sessionToken = UserPreference.getSessionToken(context);
		// With no stored token a session is opened first, so the rewrite below uses a fresh token
		// rather than an empty one.
		if (TextUtils.isEmpty(sessionToken)) {
			openSession();
			handleResponse(client);
			sessionToken = UserPreference.getSessionToken(context);
		}
		// Replace the last path segment of the URL with the session token
		String url = client.getUrl();
		// For a URL ending in /old and token abc this keeps everything up to and including the
		// last slash, giving .../abc; a URL ending in a slash just gets the token appended, and
		// one with no slash is replaced by the token alone because lastIndexOf gives -1.
		url = url.substring(0, url.lastIndexOf("/") + 1) + sessionToken;
		client.setUrl(url);
		return sessionToken;
	}
	private String startNewSession(RestClient client) throws Exception {
		// Unlike setUrl, this always opens a fresh session even when a token is already stored.
		openSession();
		String sessionToken = UserPreference.getSessionToken(context);
		String url = client.getUrl();
		url = url.substring(0, url.lastIndexOf("/") + 1) + sessionToken;
		client.setUrl(url);
		return sessionToken;
	}
	private void handleResponse(RestClient client) throws Exception {
		// With a null context nothing is checked and no error is raised.
		if(context != null){
			Locale locale = context.getResources().getConfiguration().locale;
			String response = client.getResponse();
			RLog.e("Server Response :"+response);
			Parser parser = new Parser();
			JSError parseError = parser.parseError(client.getResponse());
			if (parseError != null) {
				JSONObject jObject;
				try {
					// The code comes from the parser and the message from the response's error
					// object; if the body is not JSON or lacks error or message, the message falls
					// back to Error.
					jObject = new JSONObject(response);
					JSONObject error = jObject.getJSONObject("error");
					throw new RestException(parseError.code, error.getString("message"));
				} catch (JSONException e) {
					throw new RestException(parseError.code, "Error");
				}
			}
			RLog.d("The current locale " + locale.getDisplayLanguage());
		}
	}

	private boolean isValidSession(RestClient client) throws Exception {
		String sessionToken = UserPreference.getSessionToken(context);
		Parser parser = new Parser();
		JSError parseError = parser.parseError(client.getResponse());
		int errorCode = 0;
		if (parseError != null) {
			errorCode = parseError.code;
		}
		RLog.e("Error code " + errorCode);
		// Besides answering, this opens and stores a new session when the token is empty or the
		// server returned 401, so callers only need to rewrite the URL and resend.
		if (TextUtils.isEmpty(sessionToken) || errorCode == 401) {
			openSession();
			return false;
		}
		return true;
	}
	
	private boolean isValidLoginSession(RestClient client) throws Exception {
		String sessionToken = UserPreference.getSessionToken(context);
		Parser parser = new Parser();
		JSError parseError = parser.parseError(client.getResponse());
		int errorCode = 0;
		if (parseError != null) {
			errorCode = parseError.code;
		}
		RLog.e("Error code " + errorCode);
		if (TextUtils.isEmpty(sessionToken) || errorCode == 401) {
			return false;
		}
		return true;
	}

	private void openSession() throws Exception {
		RestClient restClient = getRestClient(Url.OPEN_SESSION_URL);
		restClient.setContentType("application/json");
		SessionParam param = new SessionParam();
		param.id="758";
		param.method="start";
		String apiKey = context.getResources().getString(R.string.apikey);
		RLog.d("API Key loaded");
		param.params.add(apiKey);
		restClient.setJsonBody(param);
		restClient.execute(RequestMethod.POST);
		// handleResponse runs before the result is read, so an error response throws and leaves
		// the stored token unchanged.
		handleResponse(restClient);
		String response = restClient.getResponse();
		JSONObject json = new JSONObject(response);
		String token = json.getString("result");
		UserPreference.setSessionToken(context, token);
	}
	
	private RestClient openLoginSession() throws Exception {
		// Uses the token currently stored, so a session must already be open; the response is not
		// checked here but by the caller's handleResponse.
		RestClient client = getRestClient(Url.LOGIN_URL+UserPreference.getSessionToken(context));
		client.setContentType("application/json");
		// The hash token and subscription JSON are concatenated into the body as they are, so the
		// subscription data must already be valid JSON.
		String body = "{\"id\":\"758\",\"method\":\"logInWithApp\",\"params\":{\"identifier\":\""
				+UserPreference.getHashToken(context)+"\",\"options\":{\"generateHash\":11,\"subscriptions\":"
				+PreferenceUtil.getSubscriptionDataJSON(context)+"}},\"jsonrpc\":\"2.0\"}";
		client.setEntity(body);
		client.execute(RequestMethod.POST);
		return client;
	}
	
	protected RestClient openLoginSessionOnAppStart() throws Exception {
		RestClient client = getRestClient(Url.LOGIN_URL);
		client.setContentType("application/json");
		// LOGIN_URL ends with a slash, so the new token is simply appended.
		startNewSession(client);
		String body = "{\"id\":\"758\",\"method\":\"logInWithApp\",\"params\":{\"identifier\":\""
				+UserPreference.getHashToken(context)+"\",\"options\":{\"generateHash\":11,\"subscriptions\":"
				+PreferenceUtil.getSubscriptionDataJSON(context)+"}},\"jsonrpc\":\"2.0\"}";
		client.setEntity(body);
		client.execute(RequestMethod.POST);
		// On rejection isValidSession opens another session and openLoginSession retries the login
		// with it; its client replaces this one, so handleResponse checks the retry.
		if (!isValidSession(client)) {
			client = openLoginSession();
		}
		handleResponse(client);
		return client;
	}
	
}
