/*
 * Declares the operations the app asks of its backend: route planning and lookup, map tile
 * details, groups and membership, login and session sign-in, subscriptions, user location sharing
 * and upload of recorded GPX tracks. Every method declares a plain Exception, so callers must
 * catch broadly.
 */
package com.lantarel.service;

import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;
import com.lantarel.model.GroupSearchRequest;
import com.lantarel.model.Login;
import com.lantarel.model.Purchase;
import com.lantarel.model.Route;
import com.lantarel.model.RouteRecordRequest;
import com.lantarel.model.RouteRequest;
import com.lantarel.model.Search;
import com.lantarel.model.TileResponse;
import com.lantarel.model.TypeHierarchy;
import com.lantarel.model.group.AddMember;
import com.lantarel.model.group.GroupModel;
import com.lantarel.model.userlocation.UserLocationResult;

import java.util.List;

public interface Service {
	public Route getRouteBetweenTwoPoints(RouteRequest request) throws Exception;

	public Route getNearRoundTrip(RouteRequest request) throws Exception;

	/**
	 * Takes a list of route ids plus a language code and yields a single Route.
	 */
	public Route getRoute(List<Integer> routeIds, String languageCode) throws Exception;

	public String getUserInfo(String ids) throws Exception;

	public TileResponse downloadMapDetails(Integer routeId) throws Exception;

	public TileResponse getTileDetails(Route route, Integer routeId)
			throws Exception;

	/**
	 * This and searchBounds return nothing, so the call itself gives the caller no result.
	 */
	public void getRouteOverView(Search search) throws Exception;

	public void setContentCode(String contentCode) throws Exception;

	public GroupModel searchGroups(GroupSearchRequest request) throws Exception;
	
	public String signInToSession() throws Exception;
	
	public String loginWithId(Login login) throws Exception;
	
	public String loginWithEmail(Login login) throws Exception;
	
	public String addMemberToGroups(AddMember addMember)  throws Exception;
	
	public TypeHierarchy getTypeHierarchy(List<Integer> groupIds) throws Exception;
	
	public void searchBounds(Search search) throws Exception;
	
	public String getAuthorInfo(String userId) throws Exception;
	
	public String subscribe(Purchase purchase) throws Exception;
	
	/**
	 * The three location methods key on a boxed Long user id, which unlike a long can be passed as
	 * null.
	 */
	public String saveLastKnownLocation(Long userId, Location data) throws Exception;
	
	public UserLocationResult searchNearByUser(Long userId, LatLngBounds latLngBounds) throws Exception;
	
	public String stopSharingLocation(Long userId)  throws Exception;

	public String saveRecordedGPX(RouteRecordRequest request) throws Exception;
	
	public String getRouteInfo() throws Exception;
}
