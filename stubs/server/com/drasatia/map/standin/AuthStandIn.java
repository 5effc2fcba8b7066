// Stand-in for the OpenID Connect sign-in server that Constants' Login section names: its auth page
// asks for an email and redirects to the app with a code, its token path trades the code for an
// access token, and its userinfo path answers the user of a token, from data.json's users.
package com.drasatia.map.standin;

import com.drasatia.map.standin.StandIns.Answer;
import com.drasatia.map.standin.StandIns.Failure;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;

final class AuthStandIn {
    private static final String PREFIX = "/auth/realms/XOne/protocol/openid-connect/";
    private final JsonNode users;
    private final Map<String, JsonNode> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> tokens = new ConcurrentHashMap<>();

    AuthStandIn(JsonNode data) {
        users = data.get("users");
    }

    Answer answer(String method, String path, Map<String, String> parameters, String authorization) {
        switch (path.substring(Math.min(path.length(), PREFIX.length()))) {
            case "auth":
                // Unlike an OpenID Connect server, sign-in takes only an email, with no password,
                // and the redirect carries only the code, dropping any state parameter.
                return "POST".equals(method) ? signIn(parameters) : page(parameters);
            case "token":
                if (!"authorization_code".equals(parameters.get("grant_type"))) {
                    throw new Failure(400, "unsupported_grant_type");
                }
                // The code is single-use, as the standard requires, but client_id, client
                // credentials and redirect_uri are not checked against the sign-in that issued it.
                JsonNode user = codes.remove(required(parameters, "code"));
                if (user == null) {
                    throw new Failure(400, "invalid_grant");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                // The answer has no id_token, and despite expires_in the token stays valid as long
                // as this object lives.
                return Answer.json(StandIns.JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
            case "userinfo":
                JsonNode owner = user(authorization);
                if (owner == null) {
                    throw new Failure(401, "invalid_token");
                }
                return Answer.json(StandIns.JSON.createObjectNode().put("sub", owner.get("id").asText())
                        .put("email", owner.get("email").asText()).put("name", owner.get("name").asText())
                        .put("phone_number", owner.get("phone_number").asText()));
            default:
                throw new Failure(404, "no such path");
        }
    }

    /** The user a "Bearer" authorization header was issued to, or null. */
    JsonNode user(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()));
    }

    private Answer page(Map<String, String> parameters) {
        String clientId = required(parameters, "client_id");
        String redirectUri = required(parameters, "redirect_uri");
        String html = "<html><body><h1>Sign in</h1><form method=\"post\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + escape(clientId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirectUri) + "\">"
                + "<label>Email <input type=\"email\" name=\"email\"></label>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        return new Answer(200, "text/html", html, null);
    }

    private Answer signIn(Map<String, String> parameters) {
        required(parameters, "client_id");
        String redirectUri = required(parameters, "redirect_uri");
        String email = required(parameters, "email");
        for (JsonNode user : users) {
            if (user.get("email").asText().equalsIgnoreCase(email.trim())) {
                String code = UUID.randomUUID().toString();
                codes.put(code, user);
                return new Answer(302, "text/html", "", redirectUri + "?code=" + code);
            }
        }
        throw new Failure(401, "unknown user");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static String required(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "missing " + name);
        }
        return value;
    }
}
