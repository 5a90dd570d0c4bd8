package com.lantarel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an integer "params" list, empty rather than null, to the base request.
 */
public class RequestParam extends Request {
	public List<Integer> params = new ArrayList<Integer>();
}
