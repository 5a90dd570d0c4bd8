/*
 * Turns JSON text into model objects with Jackson, either one object or an ArrayList of a given
 * element class. A new mapper is built on every call, so instances hold no state between calls.
 */
package com.lantarel.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.TypeFactory;

class BaseParser<T> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	T parse(String response, Class valueType) throws Exception, IOException {
		ObjectMapper mapper = new ObjectMapper();

		return (T) mapper.readValue(new JsonFactory().createJsonParser(response), valueType);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	<T> List<T> parseList(String response, Class valueType) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		CollectionType type = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, valueType);
		return mapper.readValue(response, type);
	}

	@SuppressWarnings("rawtypes")
	public String serilizeArray(List<T> responses, Class valueType) throws Exception {
		return null;
	}

}
