/*
 * Writes any object to JSON text with one Jackson mapper per instance, leaving out null and empty
 * values on every call.
 */
package com.lantarel.parser;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ObjectSerializer {
	private ObjectMapper mapper = new ObjectMapper();

	public String serialize(Object request) throws Exception {
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);
		return mapper.writeValueAsString(request);
	}

}
