/*
 * Maps the "result" object; Jackson turns its keys into Integer and each value into a list of
 * Tile.
 */
package com.lantarel.model;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TileResponse {

	@JsonProperty("result")
	public Map<Integer, List<Tile>> result;
}
