/*
 * Plain pair of strings, a key and a value, with no mapping annotations.
 */
package com.lantarel.model;

public class UserPreference {

	public String key;
	public String value;

}
