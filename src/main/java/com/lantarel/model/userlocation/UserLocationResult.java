package com.lantarel.model.userlocation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The server's answer to a search for users nearby.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLocationResult {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}
}
