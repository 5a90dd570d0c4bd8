/*
 * Jackson-bound entry of a nearby-users reply: an id, a multilingual name and the last known
 * position. Unknown keys are skipped, and any field missing from the JSON stays null.
 */
package com.lantarel.model.userlocation;

import com.lantarel.model.LatiLong;
import com.lantarel.model.Name;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user nearby who shares a position.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {

	private Long id;
	private Name name;
	private LatiLong lastPosition;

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

	public LatiLong getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(LatiLong lastPosition) {
		this.lastPosition = lastPosition;
	}
}
