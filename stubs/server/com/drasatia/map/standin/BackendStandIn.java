// Stand-in for the map backend's REST API (paths under /tool_eil_al and /tool_api): rooms, search
// types, buildings, floors, events and users from data.json, and routes between rooms computed over
// its floors, stairs, entrances and the campus overview map. A request whose bearer token the
// sign-in stand-in did not issue answers 401; a missing or unknown parameter answers 400 or 404.
package com.drasatia.map.standin;

import static com.drasatia.map.standin.StandIns.JSON;

import com.drasatia.map.standin.StandIns.Answer;
import com.drasatia.map.standin.StandIns.Failure;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class BackendStandIn {
    /** How far from a leg of a route a label may stand and still be passed on the way. */
    private static final double ON_THE_WAY = 40;
    private final JsonNode data;
    private final AuthStandIn auth;

    BackendStandIn(JsonNode data, AuthStandIn auth) {
        this.data = data;
        this.auth = auth;
    }

    Answer answer(String path, Map<String, String> parameters, String authorization) {
        if (authorization != null && auth.user(authorization) == null) {
            throw new Failure(401, "invalid_token");
        }
        switch (path) {
            case "/tool_eil_al/label/all":
                return Answer.json(labels(null, true));
            case "/tool_eil_al/typeSearch":
                return Answer.json(data.get("search_types"));
            case "/tool_eil_al/label/searchbyType":
                // The typeID parameter selects a search type, and that type's room_function
                // filters the labels. An unknown typeID gives 404 before any label is read.
                return Answer.json(labels(searchType(parameters).get("room_function").asText(), false));
            case "/tool_eil_al/label/searchNear":
                return Answer.json(near(label(number(parameters, "start")), searchType(parameters).get("room_function").asText()));
            case "/tool_eil_al/searchPath":
                // The mode parameter must parse as a number when it is present, but its value
                // plays no part in the route.
                if (parameters.containsKey("mode")) {
                    number(parameters, "mode");
                }
                return Answer.json(route(label(number(parameters, "start")), label(number(parameters, "end"))));
            case "/tool_eil_al/building":
                return Answer.json(data.get("buildings"));
            case "/tool_eil_al/building/floor":
                return Answer.json(floors(number(parameters, "id")));
            case "/tool_eil_al/events":
                return Answer.json(data.get("events"));
            case "/tool_api/users":
                // Only id and email are copied, so the other fields stored for each user never
                // reach the app.
                ArrayNode users = JSON.createArrayNode();
                for (JsonNode user : data.get("users")) {
                    users.addObject().put("id", user.get("id").asInt()).put("email", user.get("email").asText());
                }
                return Answer.json(users);
            default:
                throw new Failure(404, "no such path");
        }
    }

    /**
     * A value such as "3a" or "" makes Integer.parseInt throw NumberFormatException, which is
     * turned into a 400 that names the parameter.
     */
    private static int number(Map<String, String> parameters, String name) {
        try {
            return Integer.parseInt(AuthStandIn.required(parameters, name));
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " is not a number");
        }
    }

    /**
     * Scans the list in data order and returns the first item with the id, so with duplicate ids
     * the earlier item wins.
     */
    private JsonNode find(String list, int id, String what) {
        for (JsonNode item : data.get(list)) {
            if (item.get("id").asInt() == id) {
                return item;
            }
        }
        throw new Failure(404, "no " + what + " " + id);
    }

    private JsonNode label(int id) {
        return find("labels", id, "label");
    }

    private JsonNode floor(JsonNode label) {
        return find("floors", label.get("floor_id").asInt(), "floor");
    }

    private JsonNode searchType(Map<String, String> parameters) {
        return find("search_types", number(parameters, "typeID"), "search type");
    }

    private static int id(JsonNode node) {
        return node.get("id").asInt();
    }

    private static String text(JsonNode node, String field) {
        return node.get(field).asText();
    }

    /** A label as the app reads it; with or without its bus name. */
    private ObjectNode labelJson(JsonNode label, boolean withBus) {
        JsonNode floor = floor(label);
        ObjectNode json = JSON.createObjectNode().put("id", id(label)).put("floor_id", id(floor))
                .put("name", text(label, "name")).put("svg_position_x", label.get("x").asDouble())
                .put("svg_position_y", label.get("y").asDouble()).put("wing_name", text(label, "wing"))
                .put("floor_name", text(floor, "name")).put("map_name", text(floor, "map") + ".svg")
                .put("room_function", text(label, "function"));
        // With withBus set, bus_name is always present: the label's bus, or JSON null when it has
        // none. Without withBus the key is left out.
        return withBus ? json.put("bus_name", label.has("bus") ? text(label, "bus") : null) : json;
    }

    /** Every label, or those of one room function. */
    private ArrayNode labels(String function, boolean withBus) {
        ArrayNode labels = JSON.createArrayNode();
        for (JsonNode label : data.get("labels")) {
            if (function == null || function.equals(text(label, "function"))) {
                labels.add(labelJson(label, withBus));
            }
        }
        return labels;
    }

    /** The labels of a room function, the shortest walk from start first. */
    private ArrayNode near(final JsonNode start, String function) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode label : data.get("labels")) {
            if (function.equals(text(label, "function"))) {
                found.add(label);
            }
        }
        // Each comparison rebuilds both candidates' legs from start. List.sort is stable, so
        // labels at equal walking length keep their data order.
        found.sort(Comparator.comparingDouble(label -> length(legs(start, label))));
        ArrayNode labels = JSON.createArrayNode();
        for (JsonNode label : found) {
            labels.add(labelJson(label, false));
        }
        return labels;
    }

    private ArrayNode floors(int buildingId) {
        JsonNode building = find("buildings", buildingId, "building");
        ArrayNode floors = JSON.createArrayNode();
        for (JsonNode floor : data.get("floors")) {
            // The overview map has a null building_id. It is checked first so that the
            // Integer-to-int comparison that follows never unboxes null. As a result, every
            // building's list includes the overview, at its place in data order.
            boolean overview = building(floor) == null;
            if (overview || building(floor) == buildingId) {
                // Each building lists its floors and then the campus overview map.
                floors.addObject().put("id", id(floor)).put("name", text(floor, "name"))
                        .put("map_name", text(floor, "map") + ".svg").put("map", text(floor, "map"))
                        .put("floor_number", floor.get("floor_number").asInt()).put("is_overview_map", overview)
                        .set("building", overview ? null : building);
            }
        }
        return floors;
    }

    /** One map of a route: where it is entered and where it is left. */
    private static final class Leg {
        final JsonNode floor;
        final JsonNode from;
        final JsonNode to;

        Leg(JsonNode floor, JsonNode from, JsonNode to) {
            this.floor = floor;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Returns the first floor of the building that has an entrance field, which is treated as the
     * ground floor for both leaving and entering.
     */
    private JsonNode groundFloor(int buildingId) {
        for (JsonNode floor : data.get("floors")) {
            if (floor.has("entrance") && building(floor) == buildingId) {
                return floor;
            }
        }
        throw new Failure(404, "no entrance to building " + buildingId);
    }

    private JsonNode overview() {
        for (JsonNode floor : data.get("floors")) {
            if (building(floor) == null) {
                return floor;
            }
        }
        throw new Failure(404, "no overview map");
    }

    /**
     * Returns null for the overview map and a boxed id otherwise. This is why callers compare with
     * Objects.equals or check for null first.
     */
    private static Integer building(JsonNode floor) {
        return floor.get("building_id").isNull() ? null : floor.get("building_id").asInt();
    }

    /**
     * The overview's doors object is keyed by the building id as a string. Its value is the id of
     * the label on the overview map where that building is entered.
     */
    private JsonNode door(JsonNode overview, int buildingId) {
        return label(overview.get("doors").get(String.valueOf(buildingId)).asInt());
    }

    /**
     * The maps from start to end: out of a building by the stairs to its ground floor and its
     * entrance, across the overview map to the other building's entrance, and up its stairs.
     */
    private List<Leg> legs(JsonNode start, JsonNode end) {
        List<Leg> legs = new ArrayList<>();
        JsonNode floor = floor(start);
        JsonNode endFloor = floor(end);
        JsonNode at = start;
        // For example, going from floor 3 of building 1 to floor 2 of building 2 gives five legs:
        // floor 3 to its stairs, ground floor from its stairs to the entrance, overview from door
        // 1 to door 2, ground floor of building 2 from the entrance to its stairs, then floor 2
        // from its stairs to the end.
        if (!Objects.equals(building(floor), building(endFloor))) {
            JsonNode overview = overview();
            // A start on the overview map skips the exit, so the overview leg begins at start
            // itself.
            if (building(floor) != null) {
                JsonNode ground = groundFloor(building(floor));
                // Starting on the ground floor skips the stairs leg, and the walk begins at start.
                if (id(floor) != id(ground)) {
                    legs.add(new Leg(floor, at, label(floor.get("stairs").asInt())));
                    at = label(ground.get("stairs").asInt());
                }
                legs.add(new Leg(ground, at, label(ground.get("entrance").asInt())));
                at = door(overview, building(floor));
            }
            // An end on the overview map stops at the overview leg, with no entrance or stairs.
            if (building(endFloor) == null) {
                legs.add(new Leg(overview, at, end));
                return legs;
            }
            legs.add(new Leg(overview, at, door(overview, building(endFloor))));
            floor = groundFloor(building(endFloor));
            at = label(floor.get("entrance").asInt());
        }
        // When start and end share a floor, the route has just one leg, from start to end.
        if (id(floor) != id(endFloor)) {
            legs.add(new Leg(floor, at, label(floor.get("stairs").asInt())));
            at = label(endFloor.get("stairs").asInt());
        }
        legs.add(new Leg(endFloor, at, end));
        return legs;
    }

    private static double distance(JsonNode a, JsonNode b) {
        return Math.hypot(a.get("x").asDouble() - b.get("x").asDouble(), a.get("y").asDouble() - b.get("y").asDouble());
    }

    private static double length(List<Leg> legs) {
        double length = 0;
        for (Leg leg : legs) {
            length += distance(leg.from, leg.to);
        }
        return length;
    }

    /** The labels a leg passes: its ends and the labels of its floor close to the line between them, in order. */
    private List<JsonNode> steps(Leg leg) {
        double dx = leg.to.get("x").asDouble() - leg.from.get("x").asDouble();
        double dy = leg.to.get("y").asDouble() - leg.from.get("y").asDouble();
        double squared = dx * dx + dy * dy;
        final Map<JsonNode, Double> along = new HashMap<>();
        for (JsonNode label : data.get("labels")) {
            // When both ends of a leg are at the same point, squared is zero and every label is
            // skipped. This avoids dividing by zero and leaves the leg with only its two ends.
            if (label.get("floor_id").asInt() != id(leg.floor) || id(label) == id(leg.from) || id(label) == id(leg.to) || squared == 0) {
                continue;
            }
            double px = label.get("x").asDouble() - leg.from.get("x").asDouble();
            double py = label.get("y").asDouble() - leg.from.get("y").asDouble();
            // The share is the projection of the label onto the leg, as a fraction of the leg's
            // length. The cross product divided by the length gives the label's distance from the
            // line. Example: on a leg from (0,0) to (100,0), a label at (50,30) has share 0.5 and
            // distance 30, so it is kept; a label at (50,50) is dropped, since 50 exceeds 40.
            double share = (px * dx + py * dy) / squared;
            if (share > 0 && share < 1 && Math.abs(px * dy - py * dx) / Math.sqrt(squared) <= ON_THE_WAY) {
                along.put(label, share);
            }
        }
        List<JsonNode> steps = new ArrayList<>(along.keySet());
        // Sorting by share puts the passed labels in walking order. The ends are added after the
        // sort so they stay first and last.
        steps.sort(Comparator.comparingDouble(along::get));
        steps.add(0, leg.from);
        steps.add(leg.to);
        return steps;
    }

    /** The route as the app reads it: per map its points, its map and the labels on the way. */
    private ObjectNode route(JsonNode start, JsonNode end) {
        ObjectNode route = JSON.createObjectNode();
        ArrayNode router = route.putArray("router");
        ArrayNode mapInfor = route.putArray("mapInfor");
        ArrayNode overViewStep = route.putArray("overViewStep");
        // The three arrays grow together, so index i of router, mapInfor and overViewStep all
        // describe the same leg.
        for (Leg leg : legs(start, end)) {
            ArrayNode points = router.addArray();
            ArrayNode steps = overViewStep.addArray();
            // Route points are at twice the labels' SVG scale.
            for (JsonNode label : steps(leg)) {
                // For example, a label at x 120 becomes a route point at x 240, and the same
                // doubled values go into both the points and the steps.
                double x = label.get("x").asDouble() * 2;
                double y = label.get("y").asDouble() * 2;
                points.addObject().put("positionX", x).put("positionY", y);
                steps.addObject().put("label_id", id(label)).put("name", text(label, "name"))
                        .put("floor_name", text(leg.floor, "name")).put("positionX", x).put("positionY", y)
                        .put("room_function", text(label, "function"));
            }
            Integer building = building(leg.floor);
            // Legs on the overview map get a null building_id and the building name "Campus".
            // Every other leg looks up its building, so an unknown building_id gives 404.
            mapInfor.addObject().put("floor_svg", text(leg.floor, "map") + ".svg")
                    .put("floor_name", text(leg.floor, "name")).put("floor_id", id(leg.floor))
                    .put("building_id", building)
                    .put("building_name", building == null ? "Campus" : text(find("buildings", building, "building"), "name"));
        }
        return route;
    }
}
