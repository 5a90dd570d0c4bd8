package com.lantarel.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media implements Serializable{
	@JsonProperty("copyright")
	public Type copyright;
	@JsonProperty("description")
	public Name description;
	@JsonProperty("filename")
	public Name filename;
	@JsonProperty("id")
	public String id;
	@JsonProperty("owner")
	public Owner owner;
	@JsonProperty("source")
	public Type source;
	@JsonProperty("type")
	public Type type;
	@JsonProperty("url")
	public Name url;

}
