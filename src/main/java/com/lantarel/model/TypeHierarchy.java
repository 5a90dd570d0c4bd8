/*
 * Jackson-bound node of a type tree, read from JSON with unknown keys skipped. Each node can hold
 * further nodes under subTypes, so a whole hierarchy maps in one read.
 */
package com.lantarel.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeHierarchy implements Serializable {

	@JsonProperty("id")
	public long id;

	@JsonProperty("name")
	public Name name;

	@JsonProperty("languages")
	public List<String> languages;

	/**
	 * Nested nodes use this same class, so the JSON alone sets the depth.
	 */
	@JsonProperty("subTypes")
	public List<TypeHierarchy> subTypes;
	@JsonProperty("tree")
	public List<Tree> tree;

	/**
	 * JsonIgnore fields are neither filled from nor written to JSON; the app sets them itself.
	 */
	@JsonIgnore
	public String imageUrl;

	@JsonIgnore
	public int resourceId;

	@JsonIgnore
	public int activeResourceId;

	@JsonIgnore
	public int selectedResourceId;

}
