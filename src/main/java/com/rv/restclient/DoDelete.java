package com.rv.restclient;

import java.io.UnsupportedEncodingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds and sends a DELETE to restClient.url with the client's headers and a 40 second connect
 * and read timeout.
 */
class DoDelete {
	
	
	void doDelete(RestClient restClient) throws UnsupportedEncodingException, RestException {

		
		HttpDelete httpdelete = new HttpDelete(restClient.url);

		//Timeout
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, RestClient.TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, RestClient.TIMEOUT);

		// setting content type and other headers
		httpdelete.addHeader("Content-Type", restClient.contentType);
		// add headers
		for (NameValuePair header : restClient.headers) {
			httpdelete.addHeader(header.getName(), header.getValue());
		}


		// work on the http parameters
		if (!restClient.params.isEmpty()) {
			for (NameValuePair p : restClient.params) {
				// Params become client settings on httpParameters, not query-string values, so the
				// request URL stays restClient.url as given.
				httpParameters.setParameter(p.getName(), p.getValue());
			}
		}
		// setting the parameters
		httpdelete.setParams(httpParameters);

		restClient.executeRequest(httpdelete);
	}

}
