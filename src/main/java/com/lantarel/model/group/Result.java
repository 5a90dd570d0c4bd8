/*
 * Jackson-bound group from a search reply. The id is a boxed Long, so a missing id stays null.
 * Unknown JSON keys are skipped.
 */
package com.lantarel.model.group;

import com.lantarel.model.Name;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A group found by a group search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {

	private Long id;
	private Name name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
	}
}
