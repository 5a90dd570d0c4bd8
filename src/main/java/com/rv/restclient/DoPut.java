package com.rv.restclient;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class DoPut {

	/**
	 * Sends a PUT to restClient.url with the client's headers. The body is built the same way as
	 * for POST.
	 */
	void doPut(RestClient restClient) throws UnsupportedEncodingException, RestException {
		
		HttpPut httpPut = new HttpPut(restClient.url);

		//Timeout
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, RestClient.TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, RestClient.TIMEOUT);

		//setting content type and other headers
		httpPut.addHeader("Content-Type", restClient.contentType);
		//add headers
		for (NameValuePair header : restClient.headers) {
			httpPut.addHeader(header.getName(), header.getValue());
		}

		//Entity is for List<NameValuePairs> parameters sent as part of the parameters
		if(!restClient.params.isEmpty()) {
			httpPut.setEntity(new UrlEncodedFormEntity(restClient.params));
		}

		//Handle the JSON
		if(restClient.jsonObject.length() > 0) {
			String jsonMessage = restClient.jsonObject.toString();
			if(!TextUtils.isEmpty(jsonMessage)) {
				httpPut.setEntity(new StringEntity(jsonMessage, "UTF-8"));
			} else {
				// Used only when jsonObject has keys yet prints as empty text.
				httpPut.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
			}
		} else if(!TextUtils.isEmpty(restClient.jsonBody)) {
			httpPut.setEntity(new StringEntity(restClient.jsonBody, "UTF-8"));
		}

		restClient.executeRequest(httpPut);
	}


}
