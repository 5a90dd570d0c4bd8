/*
 * Declares an empty class with no fields or methods.
 */
package com.lantarel.util;

public class GPXWriterHelper {
}
