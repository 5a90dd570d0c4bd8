/*
 * Pulls the error object out of a server reply and maps it to JSError, or returns null when the
 * reply is null or has no error key.
 */
package com.lantarel.parser;

import com.lantarel.model.JSError;
import com.lantarel.util.RLog;

import org.json.JSONObject;

public class Parser {

	public JSError parseError(String response) throws Exception {

		RLog.e("The server response from parser" + response);
		JSError error = null;
		if (response != null) {
			JSONObject jsonObject = new JSONObject(response).optJSONObject("error");
			if (jsonObject != null) {
				BaseParser<JSError> baseParser = new BaseParser<JSError>();
				error = baseParser.parse(jsonObject.toString(), JSError.class);
			}
		}

		return error;
	}
}
