/*
 * Holds an integer "id" and a Name read from JSON.
 */
package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Tree implements Serializable{
	@JsonProperty("id")
	public int id;
	@JsonProperty("name")
	public Name name;

}
