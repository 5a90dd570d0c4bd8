package com.rv.restclient;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class DoPost {

	
	/**
	 * Sends a POST to restClient.url. The body is at most one entity, picked by the steps below.
	 */
	void doPost(RestClient restClient) throws UnsupportedEncodingException, RestException {
		
		
		HttpPost httpPost = new HttpPost(restClient.url);

		//Timeout
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, RestClient.TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, RestClient.TIMEOUT);

		//setting content type and other headers
		httpPost.addHeader("Content-Type", restClient.contentType);
		Log.e("The content type ", "The value "+restClient.contentType);

		//add headers
		for (NameValuePair header : restClient.headers) {
			// Logs only the header name, never its value.
			Log.e("Rest Header", ""+header.getName());
			httpPost.addHeader(header.getName(), header.getValue());
		}

		// Parameters are sent as a form-encoded entity
		if(!restClient.params.isEmpty()) {
			httpPost.setEntity(new UrlEncodedFormEntity(restClient.params));
		}

		// Logs only the body's length, never its content, which may hold a password.
		Log.e("POST Request", "The entity of "+(restClient.jsonBody == null ? 0 : restClient.jsonBody.length())+" chars");

		//Handle the JSON
		if(restClient.jsonObject.length() > 0) {
			String jsonMessage = restClient.jsonObject.toString();
			if(!TextUtils.isEmpty(jsonMessage)) {
				httpPost.setEntity(new StringEntity(jsonMessage, "UTF-8"));
			} else {
				// Falls back to jsonBody when jsonObject has keys but prints as empty text.
				httpPost.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
			}
		} else if(!TextUtils.isEmpty(restClient.jsonBody)) {
			httpPost.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
		}

		if(restClient.jsonObject != null) {
			Log.e("Json body", "The json body of " +restClient.jsonObject.length()+" keys");
		}

		restClient.executeRequest(httpPost);
	}

}
