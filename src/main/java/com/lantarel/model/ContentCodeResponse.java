/*
 * Holds lists of integer ids read for characteristic, group, theme and user, plus an
 * includePrivate flag.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentCodeResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	@JsonProperty("characteristic")
	public List<Integer> characteristic;
	/**
	 * Not annotated, so Jackson uses the field name "contentCode" as its key.
	 */
	public String contentCode;
	@JsonProperty("group")
	public List<Integer> group;
	@JsonProperty("includePrivate")
	public boolean includePrivate;
	@JsonProperty("theme")
	public List<Integer> theme;
	/**
	 * Filled from the singular JSON key "user".
	 */
	@JsonProperty("user")
	public List<Integer> users;

}
