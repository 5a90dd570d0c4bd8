package com.rv.restclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * One request to url, sent by execute with the method given: its headers, its form params or its
 * JSON body (jsonObject, else jsonBody), and the answer kept for getResponse.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	static final int TIMEOUT = 40000;

	String url;
	String contentType;
	ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	JSONObject jsonObject = new JSONObject();
	String jsonBody;
	String entity;

	private String response;
	private int responseCode;

	public RestClient(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The JSON text sent as the body. */
	public void setEntity(String entity) {
		this.entity = entity;
		this.jsonBody = entity;
	}

	/** The request object, written as JSON, sent as the body. */
	public void setJsonBody(Object request) throws IOException {
		setEntity(new ObjectMapper().writeValueAsString(request));
	}

	/** The body of the last answer, null before the first. */
	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void execute(RequestMethod method) throws UnsupportedEncodingException, RestException {
		switch (method) {
			case GET:
				new DoGet().doGet(this);
				break;
			case POST:
				new DoPost().doPost(this);
				break;
			case PUT:
				new DoPut().doPut(this);
				break;
			case DELETE:
				new DoDelete().doDelete(this);
				break;
		}
	}

	/** The params as a query string: "" or "?name=value&...". */
	String getFormattedUrl() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair param : params) {
			query.append(query.length() == 0 ? "?" : "&")
					.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	void executeRequest(HttpUriRequest request) throws RestException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).useSystemProperties().build();
			 CloseableHttpResponse answer = client.execute(request)) {
			responseCode = answer.getStatusLine().getStatusCode();
			HttpEntity body = answer.getEntity();
			response = body == null ? null : EntityUtils.toString(body, "UTF-8");
			if ((responseCode < 200 || responseCode >= 300) && (response == null || response.isEmpty())) {
				throw new RestException(responseCode, answer.getStatusLine().getReasonPhrase());
			}
		} catch (IOException e) {
			throw new RestException(0, e.toString());
		}
	}
}
