/* Part of the backend replacement (stubs/server): every JSON-RPC method the app calls, worked out
 * from the request and the data file: sessions, users and logins, routes and their search, the type
 * hierarchy, tiles, content codes, groups, shared positions, jobs and routing. */
package backend;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Methods {

    static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A session unused this long is expired: its token then gets error 401. */
    private static final long SESSION_LIFETIME = 30 * 60 * 1000;

    private static final class Session {
        Integer userId;
        long lastUse = System.currentTimeMillis();
    }

    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final JsonNode data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> hashTokens = new ConcurrentHashMap<>();
    private final Map<Integer, ObjectNode> users = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> routes = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> groups = new LinkedHashMap<>();
    private final List<JsonNode> jobs = new ArrayList<>();

    Methods(JsonNode data) {
        this.data = data;
        for (JsonNode user : data.path("users")) {
            users.put(user.path("id").asInt(), (ObjectNode) user);
        }
        for (JsonNode route : data.path("routes")) {
            routes.put(route.path("id").asInt(), (ObjectNode) route);
        }
        for (JsonNode group : data.path("groups")) {
            groups.put(group.path("id").asInt(), (ObjectNode) group);
        }
    }

    /** The jobs sent so far (recorded tracks, subscriptions) as JSON, newest last. */
    public synchronized List<String> jobs() {
        List<String> sent = new ArrayList<>();
        for (JsonNode job : jobs) {
            sent.add(job.toString());
        }
        return sent;
    }

    /** The privileges a user holds now, as JSON. */
    public synchronized String privileges(int userId) {
        return users.get(userId).path("privileges").toString();
    }

    /** The position that a user shares, as JSON, or null. */
    public synchronized String lastPosition(int userId) {
        JsonNode position = users.get(userId).get("lastPosition");
        return position == null || position.isNull() ? null : position.toString();
    }

    /** A token that has expired, as after a long pause: its next use gets error 401. */
    public void expire(String token) {
        Session session = sessions.get(token);
        if (session != null) {
            session.lastUse -= SESSION_LIFETIME;
        }
    }

    synchronized JsonNode call(String service, String method, String token, JsonNode params) throws RpcError {
        if (service.equals("Session") && method.equals("start")) {
            if (!params.path(0).asText().equals(data.path("apiKey").asText())) {
                throw new RpcError(4030, "Unknown API key");
            }
            String newToken = UUID.randomUUID().toString().replace("-", "");
            sessions.put(newToken, new Session());
            return nodes.textNode(newToken);
        }
        Session session = sessions.get(token);
        if (session == null || System.currentTimeMillis() - session.lastUse > SESSION_LIFETIME) {
            sessions.remove(token);
            throw new RpcError(401, "Session expired");
        }
        session.lastUse = System.currentTimeMillis();
        switch (service + "." + method) {
            case "User.logInWithEmail":
                return logIn(session, findUser("email", params.path("email").asText()), params.path("password").asText());
            case "User.logInWithId":
                return logIn(session, users.get(params.path("id").asInt()), params.path("password").asText());
            case "User.logInWithApp":
                return logInWithApp(session, params.path("identifier").asText());
            case "User.getLoggedInUserData":
                return userData(user(session, params.path("ids").asInt()));
            case "User.get":
                return author(params.path("ids").asInt());
            case "User.save":
                return savePosition(user(session, params.path("data").path("id").asInt()), params.path("data").get("lastPosition"));
            case "User.search":
                return nearbyUsers(user(session, -1), params.path("conditions"));
            case "Group.search":
                return searchGroups(user(session, -1), params.path("conditions"));
            case "Group.addMember":
                return addMember(user(session, params.path("memberId").asInt()), params.path("groupId").asInt());
            case "Job.add":
                return addJob(session, params);
            case "ContentCode.get":
                return contentCode(params.path(0).asText());
            case "Route.getFull":
                return fullRoute(route(params.path(0).asInt()));
            case "Route.search":
                return search(params.path(0), params.path(1), params.path(2).asInt(20), params.path(3).asInt(0));
            case "Route.searchBounds":
                return searchBounds(params.path(0));
            case "Route.getTypeHierarchy":
                return data.path("types");
            case "Route.getTileCoordinates":
                return tiles(route(params.path(0).path(0).asInt()), params.path(1).asInt(), params.path(2).asInt());
            case "Routing.route":
                return routed(Geo.line(latLon(params.path(0).path(0)), latLon(params.path(0).path(1))), params.path(2).path("type"));
            case "Routing.suggest":
                return routed(loop(latLon(params.path(0).path(0)), params.path(2).asDouble()), params.path(3).path("type"));
            case "Routing.get":
                return data.path("routingProfiles");
            default:
                throw new RpcError(-32601, "Method not found: " + service + "." + method);
        }
    }

    // ---- users and logins

    private ObjectNode findUser(String field, String value) {
        for (ObjectNode user : users.values()) {
            if (user.path(field).asText().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonNode logIn(Session session, ObjectNode user, String password) throws RpcError {
        if (user == null || !user.path("password").asText().equals(password)) {
            throw new RpcError(4011, "Wrong user or password");
        }
        session.userId = user.path("id").asInt();
        String hash = UUID.randomUUID().toString();
        hashTokens.put(hash, session.userId);
        ObjectNode result = userData(user);
        result.putObject("verification").put("identifier", hash);
        return result;
    }

    private JsonNode logInWithApp(Session session, String identifier) throws RpcError {
        Integer userId = hashTokens.get(identifier);
        if (userId == null) {
            throw new RpcError(4012, "Unknown login identifier");
        }
        session.userId = userId;
        return userData(users.get(userId));
    }

    private ObjectNode userData(ObjectNode user) {
        ObjectNode result = nodes.objectNode();
        result.put("id", user.path("id").asInt());
        result.put("nick", user.path("nick").asText());
        result.put("email", user.path("email").asText());
        result.put("preferredLanguage", text(user.path("preferredLanguage"), "en"));
        copy(result, "name", user.path("name"));
        copy(result, "privileges", user.path("privileges"));
        return result;
    }

    /** The session's user, who must be the one the call is about (any, for -1). */
    private ObjectNode user(Session session, int userId) throws RpcError {
        if (session.userId == null) {
            throw new RpcError(401, "Log in first");
        }
        if (userId != -1 && userId != session.userId) {
            throw new RpcError(4031, "Not allowed for another user");
        }
        return users.get(session.userId);
    }

    private JsonNode author(int userId) throws RpcError {
        ObjectNode user = users.get(userId);
        if (user == null) {
            throw new RpcError(4041, "Unknown user");
        }
        ObjectNode result = nodes.objectNode();
        result.put("id", userId);
        result.put("nick", user.path("nick").asText());
        copy(result, "privileges", user.path("privileges"));
        return result;
    }

    private JsonNode savePosition(ObjectNode user, JsonNode position) {
        if (position == null || position.isNull()) {
            user.remove("lastPosition");
        } else {
            String[] lonLat = position.path("wkt").asText().replaceAll("POINT\\(|\\)", "").trim().split(" ");
            ObjectNode at = user.putObject("lastPosition");
            at.put("lat", Double.parseDouble(lonLat[1]));
            at.put("lon", Double.parseDouble(lonLat[0]));
            at.put("time", System.currentTimeMillis());
        }
        ObjectNode result = nodes.objectNode();
        result.put("id", user.path("id").asInt());
        return result;
    }

    /** Users sharing a position inside the bounds, younger than the age asked; the data file's positions are live. */
    private JsonNode nearbyUsers(ObjectNode me, JsonNode conditions) {
        ArrayNode result = nodes.arrayNode();
        long maxAge = conditions.path("lastPositionAge.max").asLong(Long.MAX_VALUE / 1000) * 1000;
        JsonNode bounds = conditions.path("bounds");
        for (ObjectNode user : users.values()) {
            JsonNode at = user.get("lastPosition");
            if (at == null || user.path("id").asInt() == conditions.path("exclude.id").asInt(-1)
                    || at.has("time") && System.currentTimeMillis() - at.path("time").asLong() > maxAge
                    || !inside(bounds, at.path("lat").asDouble(), at.path("lon").asDouble())) {
                continue;
            }
            ObjectNode found = result.addObject();
            found.put("id", user.path("id").asInt());
            copy(found, "name", user.path("name"));
            found.putObject("lastPosition").put("wkt", Geo.point(new double[]{at.path("lat").asDouble(), at.path("lon").asDouble()}));
        }
        return result;
    }

    private static boolean inside(JsonNode bounds, double lat, double lon) {
        return bounds.isMissingNode() || lat >= bounds.path("min").path("lat").asDouble() && lat <= bounds.path("max").path("lat").asDouble()
                && lon >= bounds.path("min").path("lon").asDouble() && lon <= bounds.path("max").path("lon").asDouble();
    }

    // ---- groups

    private JsonNode searchGroups(ObjectNode me, JsonNode conditions) {
        ArrayNode result = nodes.arrayNode();
        String keywords = text(conditions.path("keywords"), "").toLowerCase();
        for (ObjectNode group : groups.values()) {
            if (conditions.path("permission.readable").asBoolean() && !group.path("readable").asBoolean()
                    || conditions.path("permission.joinable").asBoolean() && !group.path("joinable").asBoolean()
                    || conditions.has("member.id") && !contains(group.path("members"), conditions.path("member.id").asInt())
                    || !group.path("name").toString().toLowerCase().contains(keywords)) {
                continue;
            }
            ObjectNode found = result.addObject();
            found.put("id", group.path("id").asInt());
            copy(found, "name", group.path("name"));
        }
        return result;
    }

    private JsonNode addMember(ObjectNode user, int groupId) throws RpcError {
        ObjectNode group = groups.get(groupId);
        if (group == null || !group.path("joinable").asBoolean()) {
            throw new RpcError(4032, "This group can't be joined");
        }
        if (!contains(group.path("members"), user.path("id").asInt())) {
            ((ArrayNode) group.path("members")).add(user.path("id").asInt());
        }
        ObjectNode result = nodes.objectNode();
        result.put("group_id", groupId);
        return result;
    }

    private static boolean contains(JsonNode array, int value) {
        for (JsonNode item : array) {
            if (item.asInt() == value) {
                return true;
            }
        }
        return false;
    }

    // ---- jobs

    private JsonNode addJob(Session session, JsonNode params) throws RpcError {
        JsonNode input = params.path("input");
        ObjectNode result = nodes.objectNode();
        result.put("id", jobs.size() + 1);
        result.put("actionId", params.path("actionId").asInt());
        if (params.path("actionId").asInt() == 72) {
            ObjectNode user = user(session, input.path("user").path("id").asInt());
            int privilege = input.path("subtype").path("id").asInt() == 34 ? 34 : 27;
            if (!contains(user.path("privileges"), privilege)) {
                ((ArrayNode) user.path("privileges")).add(privilege);
            }
        } else if (params.path("actionId").asInt() == 76) {
            user(session, input.path("owner").path("id").asInt());
            List<double[]> points = new ArrayList<>();
            for (JsonNode point : input.path("points")) {
                points.add(latLon(point));
            }
            if (points.size() < 2) {
                throw new RpcError(4001, "A track needs two points or more");
            }
            ObjectNode route = nodes.objectNode();
            int id = routes.keySet().stream().max(Integer::compare).orElse(100) + 1;
            route.put("id", id);
            route.putObject("name").put("en", input.path("name").asText());
            route.putArray("languages").add(text(input.path("language"), "en"));
            route.put("type", input.path("type").path("id").asInt());
            route.put("owner", input.path("owner").path("id").asInt());
            route.put("private", input.path("permission").path("id").asInt() == 1);
            route.put("score", 0);
            putPoints(route, points);
            routes.put(id, route);
            result.putObject("output").putObject("route").put("id", id);
        } else {
            throw new RpcError(4002, "Unknown action " + params.path("actionId").asInt());
        }
        jobs.add(params);
        return result;
    }

    // ---- content codes

    private JsonNode contentCode(String code) throws RpcError {
        for (JsonNode entry : data.path("contentCodes")) {
            if (entry.path("code").asText().equalsIgnoreCase(code)) {
                if (entry.has("error")) {
                    throw new RpcError(entry.path("error").path("code").asInt(), entry.path("error").path("message").asText());
                }
                ObjectNode result = nodes.objectNode();
                result.putArray("content").addObject().put("route", entry.path("route"));
                return result;
            }
        }
        throw new RpcError(4000, "Invalid content code");
    }

    // ---- routes

    private ObjectNode route(int id) throws RpcError {
        ObjectNode route = routes.get(id);
        if (route == null) {
            throw new RpcError(4040, "Unknown route " + id);
        }
        return route;
    }

    private static List<double[]> points(JsonNode route) {
        List<double[]> points = new ArrayList<>();
        for (JsonNode point : route.path("points")) {
            points.add(new double[]{point.path(0).asDouble(), point.path(1).asDouble()});
        }
        return points;
    }

    private static void putPoints(ObjectNode route, List<double[]> points) {
        ArrayNode path = route.putArray("points");
        for (double[] p : points) {
            ArrayNode at = path.addArray();
            at.add(p[0]);
            at.add(p[1]);
        }
    }

    private static double[] latLon(JsonNode point) {
        return new double[]{point.path("lat").asDouble(), point.path("lon").asDouble()};
    }

    /** What a search shows of a route: its place, size, type, owner and score. */
    private ObjectNode summary(ObjectNode route) {
        List<double[]> points = points(route);
        ObjectNode result = nodes.objectNode();
        result.put("id", route.path("id").asInt());
        copy(result, "name", route.path("name"));
        copy(result, "description", route.path("description"));
        copy(result, "languages", route.path("languages"));
        result.put("length", Math.round(Geo.length(points)));
        result.put("score", route.path("score").asDouble());
        result.put("viewCount", route.path("viewCount").asInt());
        result.putObject("type").put("id", route.path("type").asInt());
        ObjectNode owner = result.putObject("owner");
        owner.put("id", route.path("owner").asInt());
        owner.put("nick", users.containsKey(route.path("owner").asInt()) ? users.get(route.path("owner").asInt()).path("nick").asText() : "");
        result.putObject("begin").put("wkt", Geo.point(points.get(0)));
        result.putObject("end").put("wkt", Geo.point(points.get(points.size() - 1)));
        double[] box = Geo.bounds(points);
        result.putObject("bounds").put("wkt", Geo.box(box));
        result.putObject("centroid").put("wkt", Geo.point(new double[]{(box[0] + box[2]) / 2, (box[1] + box[3]) / 2}));
        result.putObject("permission").put("id", route.path("private").asBoolean() ? 1 : 3);
        return result;
    }

    private JsonNode fullRoute(ObjectNode route) {
        List<double[]> points = points(route);
        ObjectNode result = summary(route);
        result.putObject("geometry").put("google", Geo.encode(points));
        ArrayNode pois = result.putArray("pois");
        int index = 0;
        for (JsonNode poi : route.path("pois")) {
            ObjectNode out = pois.addObject();
            ObjectNode location = out.putObject("location");
            location.put("id", route.path("id").asInt() * 100 + index++);
            copy(location, "name", poi.path("name"));
            location.putObject("type").put("id", poi.path("type").asInt());
            location.putObject("centroid").put("wkt", Geo.point(latLon(poi)));
            location.put("distance", String.valueOf(Math.round(alongRoute(points, latLon(poi)))));
            location.putObject("address").put("city", text(poi.path("city"), ""));
            ObjectNode text = out.putObject("text");
            copy(text, "description", poi.path("description"));
            if (poi.has("infoLink")) {
                text.put("infoLink", poi.path("infoLink").asText());
            }
            if (poi.has("media")) {
                ObjectNode media = text.putObject("media");
                media.putObject("filename").put("en", poi.path("media").path("filename").asText());
                ObjectNode type = media.putObject("type");
                type.put("id", poi.path("media").path("type").asText().equals("YouTube") ? 2 : 1);
                type.putObject("name").put("en", poi.path("media").path("type").asText());
                media.putObject("source").putObject("name").put("en", text(poi.path("media").path("source"), ""));
            }
        }
        return result;
    }

    /** In metres, from the route's start to its point nearest the given one. */
    private static double alongRoute(List<double[]> points, double[] at) {
        int nearest = 0;
        for (int i = 1; i < points.size(); i++) {
            if (Geo.distance(points.get(i), at) < Geo.distance(points.get(nearest), at)) {
                nearest = i;
            }
        }
        return Geo.length(points.subList(0, nearest + 1));
    }

    /** Routes that meet every condition; 0 for a length or score bound means no bound. */
    private JsonNode search(JsonNode condition, JsonNode sort, int limit, int offset) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode route : routes.values()) {
            if (matches(route, condition)) {
                found.add(route);
            }
        }
        JsonNode bounds = condition.path("bounds");
        double[] center = {(bounds.path("min").path("lat").asDouble() + bounds.path("max").path("lat").asDouble()) / 2,
                (bounds.path("min").path("lon").asDouble() + bounds.path("max").path("lon").asDouble()) / 2};
        Comparator<ObjectNode> order = Comparator.comparingDouble(route -> Geo.distance(center, points(route).get(0)));
        for (int i = sort.size() - 1; i >= 0; i--) {
            String[] field = sort.path(i).asText().split(" ");
            Comparator<ObjectNode> by = Comparator.comparingDouble(route -> sortValue(route, field[0]));
            order = (field.length > 1 && field[1].equalsIgnoreCase("DESC") ? by.reversed() : by).thenComparing(order);
        }
        found.sort(order);
        ArrayNode result = nodes.arrayNode();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            result.add(summary(found.get(i)));
        }
        return result;
    }

    private double sortValue(ObjectNode route, String field) {
        switch (field) {
            case "length":
                return Geo.length(points(route));
            case "owner.id":
                return route.path("owner").asInt();
            default:
                return route.path(field).asDouble();
        }
    }

    private boolean matches(ObjectNode route, JsonNode condition) {
        List<double[]> points = points(route);
        double[] begin = points.get(0);
        double length = Geo.length(points);
        double score = route.path("score").asDouble();
        String keywords = text(condition.path("keywords"), "").toLowerCase();
        return inside(condition.path("bounds"), begin[0], begin[1])
                && (!route.path("private").asBoolean() || condition.path("permission.readable").asBoolean())
                && anyOf(condition.path("id"), route.path("id"))
                && anyOf(condition.path("owner.id"), route.path("owner"))
                && anyOf(condition.path("group.id"), route.path("groups"))
                && anyOf(condition.path("theme.id"), route.path("themes"))
                && anyOf(condition.path("characteristic.id"), route.path("characteristics"))
                && (condition.path("type.id").size() == 0 || typeMatches(condition.path("type.id"), route.path("type").asInt()))
                && (text(condition.path("language"), "").isEmpty() || contains(route.path("languages"), condition.path("language").asText()))
                && (keywords.isEmpty() || route.path("name").toString().toLowerCase().contains(keywords)
                || route.path("description").toString().toLowerCase().contains(keywords))
                && length >= condition.path("length.min").asDouble() && (condition.path("length.max").asDouble() == 0 || length <= condition.path("length.max").asDouble())
                && score >= condition.path("score.min").asDouble() && (condition.path("score.max").asDouble() == 0 || score <= condition.path("score.max").asDouble());
    }

    /** True when the wanted ids are none, or the route's value (or one of its values) is among them. */
    private static boolean anyOf(JsonNode wanted, JsonNode values) {
        if (wanted.size() == 0) {
            return true;
        }
        for (JsonNode value : values.isArray() ? values : nodes(values)) {
            if (contains(wanted, value.asInt())) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode nodes(JsonNode single) {
        ArrayNode array = JsonNodeFactory.instance.arrayNode();
        array.add(single);
        return array;
    }

    /** Puts the value under the field where there is one. */
    private static void copy(ObjectNode target, String field, JsonNode value) {
        if (!value.isMissingNode()) {
            target.put(field, value);
        }
    }

    /** The node's text, or the default where there is none. */
    private static String text(JsonNode node, String otherwise) {
        return node.isMissingNode() || node.isNull() ? otherwise : node.asText();
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode item : array) {
            if (item.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A route type matches a wanted type, or any type under it in the hierarchy. */
    private boolean typeMatches(JsonNode wanted, int type) {
        for (JsonNode id : wanted) {
            JsonNode node = findType(data.path("types"), id.asInt());
            if (node != null && findType(node, type) != null) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode findType(JsonNode node, int id) {
        if (node.path("id").asInt(-1) == id) {
            return node;
        }
        for (JsonNode sub : node.path("subTypes")) {
            JsonNode found = findType(sub, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonNode searchBounds(JsonNode condition) {
        List<double[]> corners = new ArrayList<>();
        for (ObjectNode route : routes.values()) {
            if (matches(route, condition)) {
                double[] box = Geo.bounds(points(route));
                corners.add(new double[]{box[0], box[1]});
                corners.add(new double[]{box[2], box[3]});
            }
        }
        ObjectNode result = nodes.objectNode();
        if (!corners.isEmpty()) {
            result.put("wkt", Geo.box(Geo.bounds(corners)));
        }
        return result;
    }

    /** The slippy-map tiles that cover the route's area, for each zoom level asked. */
    private JsonNode tiles(ObjectNode route, int minZoom, int maxZoom) {
        double[] box = Geo.bounds(points(route));
        ObjectNode result = nodes.objectNode();
        for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
            ArrayNode level = result.putArray(String.valueOf(zoom));
            for (int x = Geo.tileX(box[1], zoom); x <= Geo.tileX(box[3], zoom); x++) {
                for (int y = Geo.tileY(box[2], zoom); y <= Geo.tileY(box[0], zoom); y++) {
                    ObjectNode tile = level.addObject();
                    tile.put("x", x);
                    tile.put("y", y);
                }
            }
        }
        return result;
    }

    // ---- routing

    /** A loop of about the length asked from the start: a square to the north-east and back. */
    private static List<double[]> loop(double[] start, double meters) {
        double side = meters / 4;
        double[] north = Geo.offset(start, side, 0), northEast = Geo.offset(start, side, side), east = Geo.offset(start, 0, side);
        double[][] corners = {start, north, northEast, east, start};
        List<double[]> points = new ArrayList<>();
        points.add(start);
        for (int i = 1; i < corners.length; i++) {
            List<double[]> leg = Geo.line(corners[i - 1], corners[i]);
            points.addAll(leg.subList(1, leg.size()));
        }
        return points;
    }

    private JsonNode routed(List<double[]> points, JsonNode type) {
        ObjectNode route = nodes.objectNode();
        route.put("id", 0);
        route.putObject("name").put("en", "Route");
        route.putArray("languages").add("en");
        route.put("type", type.path("id").asInt());
        route.put("owner", 0);
        route.put("score", 0);
        putPoints(route, points);
        ObjectNode result = (ObjectNode) fullRoute(route);
        result.put("length", Geo.length(points));
        return result;
    }
}
