package com.lantarel.model;

/**
 * A search for groups: the user's own (category 0) or all that can be joined (1), by keywords.
 */
public class GroupSearchRequest {

	private int searchCategory;
	private String searchQuery;
	private long userId;

	public int getSearchCategory() {
		return searchCategory;
	}

	public void setSearchCategory(int searchCategory) {
		this.searchCategory = searchCategory;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
