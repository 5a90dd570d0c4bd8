/*
 * Unwraps server replies into model objects through BaseParser; most methods read the value under
 * result, while tile replies are mapped whole. Route views are then trimmed to the points of
 * interest that are named in one chosen language. Content code replies accept either a content
 * array or a single content object, and fail with RestException when the result or content is
 * missing.
 */
package com.lantarel.parser;

import android.text.TextUtils;

import com.lantarel.constant.Constant;
import com.lantarel.model.ContentCodeResponse;
import com.lantarel.model.PointsOfInterest;
import com.lantarel.model.Route;
import com.lantarel.model.SearchResponse;
import com.lantarel.model.TileResponse;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.util.RLog;
import com.rv.restclient.RestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteParser {

	public Route parseRouteView(String response, String code) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		BaseParser<Route> baseParser = new BaseParser<Route>();
		Route route = baseParser.parse(jsonObject.getString("result"), Route.class);
		List<String> languages = route.languages;
		List<PointsOfInterest> pois = new ArrayList<PointsOfInterest>();
		boolean isDeviceLangExists = false;
		// The device code is kept only if the route offers it; otherwise the first listed language
		// is used, e.g. languages [nl, en] with code de gives nl. An empty list makes get(0)
		// throw.
		for (String lang : languages) {
			if (lang.equals(code)) {
				isDeviceLangExists = true;
				break;
			}
		}
		if (!isDeviceLangExists) {
			code = languages.get(0);
		}
		RLog.e("Language Code " + code);
		if (route.pois != null) {
			List<PointsOfInterest> pointsOfInterests = route.pois;
			ObjectSerializer serializer = new ObjectSerializer();
			for (PointsOfInterest interest : pointsOfInterests) {
				// Each location name is serialized to JSON keyed by language, so a point stays
				// only if it has non-empty text under the chosen code; e.g. {"en":"Church"} is
				// dropped when the code is nl.
				String name = serializer.serialize(interest.location.name);
				JSONObject object = new JSONObject(name);
				String poiName = object.optString(code);
				if (!TextUtils.isEmpty(poiName)) {
					pois.add(interest);
				}
			}
			route.pois = pois;
		}
		return route;
	}

	public List<SearchResponse> parseSearchResponse(String response) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		BaseParser<SearchResponse> baseParser = new BaseParser<SearchResponse>();
		return baseParser.parseList(jsonObject.getString("result"), SearchResponse.class);
	}

	public TypeHierarchy parseTypeHierarchy(String response) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		BaseParser<TypeHierarchy> baseParser = new BaseParser<TypeHierarchy>();
		return baseParser.parse(jsonObject.getString("result"), TypeHierarchy.class);
	}

	public ContentCodeResponse parseContentCodeResponse(String response) throws Exception {

		ContentCodeResponse contentCodeResponse;
		JSONObject resultJsonObject = new JSONObject(response).optJSONObject("result");
		if (resultJsonObject == null) {
			throw new RestException(Constant.ERROR_INVALID_CONTENT_CODE, "Invalid Content Code");
		}
		BaseParser<ContentCodeResponse> baseParser = new BaseParser<ContentCodeResponse>();
		JSONArray contents = resultJsonObject.optJSONArray("content");
		JSONObject jsonObject;
		// An empty array falls through to the object lookup, and in both branches a missing route
		// key makes getJSONObject throw.
		if (contents != null && contents.length() > 0) {
			jsonObject = contents.getJSONObject(0);
			contentCodeResponse = baseParser
					.parse(jsonObject.getJSONObject("route").toString(), ContentCodeResponse.class);
		} else {
			jsonObject = resultJsonObject.optJSONObject("content");
			if (jsonObject == null) {
				throw new RestException(Constant.ERROR_INVALID_CONTENT_CODE, "Invalid Content Code");
			}
			contentCodeResponse = baseParser
					.parse(jsonObject.getJSONObject("route").toString(), ContentCodeResponse.class);
		}
		return contentCodeResponse;

	}

	public TileResponse parseTileResponse(String response) throws Exception {

		// Unlike the other methods, the reply is mapped whole, with no result wrapper.
		BaseParser<TileResponse> baseParser = new BaseParser<TileResponse>();
		return baseParser.parse(response, TileResponse.class);

	}
}
