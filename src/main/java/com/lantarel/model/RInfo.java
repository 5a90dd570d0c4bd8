/*
 * Plain holder of author, name, type, distance and score fields, with nothing computed here.
 */
package com.lantarel.model;

public class RInfo {

	public String authorId;
	public String authorName;
	public String desc;
	public long distance;
	public String name;
	public float score;
	public int tripType;
	public String type;
}
