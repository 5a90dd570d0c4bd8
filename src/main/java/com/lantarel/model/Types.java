/*
 * Jackson-bound wrapper that reads the JSON array under the key id into a list of integers.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Types implements Serializable {

	@JsonProperty("id")
	public List<Integer> ids;

}
