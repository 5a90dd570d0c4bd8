package com.rv.restclient;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

class DoGet {

	/**
	 * Sends a GET whose query comes from getFormattedUrl appended straight after url. No body or
	 * Content-Type header is sent.
	 */
	public void doGet(RestClient restClient) throws UnsupportedEncodingException, RestException{

		// String.valueOf turns a null url into the text "null" rather than throwing.
		StringBuilder urlWithParams = new StringBuilder(String.valueOf(restClient.url));
		urlWithParams.append(restClient.getFormattedUrl());
		HttpGet get = new HttpGet(urlWithParams.toString());
		//Timeout
		BasicHttpParams httpParams = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParams, RestClient.TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParams, RestClient.TIMEOUT);
		{
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			// Set the protocol to use, version 1.1.
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			// Set the socket encoding.
			String charset = "ISO-8859-1";
			HttpProtocolParams.setContentCharset(httpParams, charset);

			HttpProtocolParams.setUseExpectContinue(httpParams, true);
		}

		//Attach the headers to the get request
		for (NameValuePair header : restClient.headers) {
			get.addHeader(header.getName(), header.getValue());
			// Logs only the header name, never its value.
			Log.e("RestClient header", "Name >>"+header.getName());
		}

		restClient.executeRequest(get);

	}



}
