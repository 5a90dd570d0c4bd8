/*
 * Plain pair of integer x and y values.
 */
package com.lantarel.model;

public class Tile {
	public int x;
	public int y;

}
