/*
 * Jackson target for a group search reply: the groups listed under "result", with other keys
 * skipped. result stays null when that key is absent.
 */
package com.lantarel.model.group;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The server's answer to a group search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupModel {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}
}
