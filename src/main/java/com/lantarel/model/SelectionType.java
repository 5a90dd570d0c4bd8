/*
 * Wraps the Selection found under the JSON key "standard".
 */
package com.lantarel.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class SelectionType {

	@JsonProperty("standard")
	public Selection selection;
}
