/*
 * Carries a search's paging, distance, sort fields and SearchCondition.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Search implements Serializable {
	private static final long serialVersionUID = 1L;
	public int allRoutes;
	public SearchCondition condition;
	public int distance;
	/**
	 * Kept on the object but left out of JSON.
	 */
	@JsonIgnore
	public int distanceOffset;
	public int limit;
	public int offset;
	public String sortId;
	public String sortLength;
	public String sortOwnerId;
	public String sortScore;
	public String sortViewCount;
	public String sortViewCountThisMonth;

}
