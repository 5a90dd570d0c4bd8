/*
 * Jackson-bound record of a type as the server sends it, holding name, id, link, description and
 * tree list, with unknown JSON keys skipped on read.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Type implements Serializable {

	@JsonProperty("name")
	public Name name;

	@JsonProperty("id")
	public String id;

	@JsonProperty("link")
	public Link link;

	@JsonProperty("description")
	public Name description;

	@JsonProperty("tree")
	public List<Tree> tree;

}
