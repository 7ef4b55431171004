/*
 * Stands in for the community web site's server: the public page config, the member config, device tokens,
 * the people directory and placeholder images (logo, avatars). Every answer is
 * computed from the request and from the data file stubs/community/community.properties (read from the working
 * directory, the repo root) or the in-memory record of devices.
 * Run it alone from the repo root: java stubs/community/CommunityServer.java   (http://localhost:8080)
 * Tests and the launcher call CommunityServer.start() instead.
 */
package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class CommunityServer {

    /** A piece of JSON text, inserted as it is by obj(). */
    record Json(String text) {
    }

    private static CommunityServer instance;

    private final Properties data = new Properties();
    private final Map<String, String> devices = new ConcurrentHashMap<>();      // device token -> member id
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // device token -> access token
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) {
        start();
        System.out.println("Community server on http://localhost:8080");
    }

    /** Starts the server once, on localhost:8080; later calls return the same instance. */
    public static synchronized CommunityServer start() {
        if (instance == null) {
            try {
                CommunityServer server = new CommunityServer();
                try (Reader reader = Files.newBufferedReader(Path.of("stubs", "community", "community.properties"))) {
                    server.data.load(reader);
                }
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
                http.createContext("/", server::handle);
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** The record of devices: device token -> member id (empty when the server was not started). */
    public static Map<String, String> devices() {
        return instance == null ? Map.of() : Collections.unmodifiableMap(instance.devices);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String member = member(ex);
            String avatar = route.startsWith("GET /avatars/") && route.endsWith(".png") ? route.substring(13, route.length() - 4) : "";
            if (route.equals("GET /mobile/public_config")) {
                send(ex, 200, obj("logo_url", base + "/logo.png", "header_color", get("public.header_color"),
                        "header_link_color", get("public.header_link_color"),
                        "back_arrow_label", get("public.back_arrow_label")));
            } else if (route.equals("GET /logo.png")) {
                png(ex, get("public.logo_color"));
            } else if (ids("members").contains(avatar)) {
                png(ex, get("member." + avatar + ".color"));
            } else if (route.startsWith("DELETE /api/v1/device_tokens/")) {
                deleteDevice(ex, route.substring(route.lastIndexOf('/') + 1));
            } else if (!List.of("GET /api/v1/mobile/config", "POST /api/v1/device_tokens", "GET /api/v1/directory").contains(route)) {
                send(ex, 404, obj("error", "not found"));
            } else if (member == null) {
                send(ex, 401, obj("error", "unauthorized"));
            } else if (route.equals("GET /api/v1/mobile/config")) {
                send(ex, 200, memberConfig(base, member));
            } else if (route.equals("POST /api/v1/device_tokens")) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!"android".equals(form.get("platform"))) {
                    send(ex, 400, obj("error", "platform must be android"));
                    return;
                }
                String device = token(), access = token();
                devices.put(device, member);
                accessTokens.put(device, access);
                send(ex, 201, obj("device_token", device, "access_token", access,
                        "expire_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString()));
            } else {
                send(ex, 200, directory(form(ex.getRequestURI().getRawQuery())));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, obj("error", String.valueOf(e)));
        }
    }

    private void deleteDevice(HttpExchange ex, String device) throws IOException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (!devices.containsKey(device)) {
            send(ex, 404, obj("error", "unknown device"));
        } else if (!("Bearer " + accessTokens.get(device)).equals(authorization)) {
            send(ex, 401, obj("error", "unauthorized"));
        } else {
            devices.remove(device);
            accessTokens.remove(device);
            send(ex, 204, null);
        }
    }

    private Json memberConfig(String base, String member) {
        return obj("color_mobile_header_front", get("member.color_mobile_header_front"),
                "color_item", get("member.color_item"), "color_button_primary", get("member.color_button_primary"),
                "logo_url", base + "/logo.png", "user_image_profile", base + "/avatars/" + member + ".png",
                "landing_page", get("member.landing_page"),
                "live_feed_activated", Boolean.parseBoolean(get("member.live_feed_activated")),
                "notification_path", get("member.notification_path"), "messaging_path", get("member.messaging_path"),
                "share_path", base + get("member.share_path"), "home_label", get("member.home_label"),
                "notifications_label", get("member.notifications_label"), "create_label", get("member.create_label"),
                "menu_label", get("member.menu_label"), "font_family", get("member.font_family"),
                "unread_notifications", Integer.parseInt(get("member." + member + ".unread_notifications")),
                "unread_messages", Integer.parseInt(get("member." + member + ".unread_messages")),
                "people_directory", obj("enabled", Boolean.parseBoolean(get("member.directory_enabled")),
                        "url", base + get("member.directory_path"), "label", get("member.directory_label")),
                "accessibility_labels", obj("profile_settings", get("member.label_profile_settings"),
                        "messages", get("member.label_messages"), "back_arrow", get("member.label_back_arrow")),
                "menu", pages(ids("menu"), base, true),
                "profile_settings", pages(ids("profile_settings"), base, true));
    }

    /** The pages of the given ids; top-level ones carry their child pages, children have no "pages" key. */
    private List<Json> pages(List<String> ids, String base, boolean top) {
        List<Json> pages = new ArrayList<>();
        for (String id : ids) {
            String url = get("page." + id + ".url");
            List<Object> kv = new ArrayList<>(List.of("id", Integer.parseInt(id), "label", get("page." + id + ".label"),
                    "url", url.startsWith("/") ? base + url : url,
                    "external", Boolean.parseBoolean(get("page." + id + ".external"))));
            if (top) {
                kv.addAll(List.of("pages", pages(ids("page." + id + ".pages"), base, false)));
            }
            pages.add(obj(kv.toArray()));
        }
        return pages;
    }

    /** The people of the network's host whose attributes equal every other query parameter. */
    private Json directory(Map<String, String> query) {
        String network = query.getOrDefault("network", "");
        String host = URI.create(network).getHost() != null ? URI.create(network).getHost() : network;
        List<Json> users = new ArrayList<>();
        for (String id : ids("people")) {
            boolean matches = host.equals(get("person." + id + ".network")) && query.entrySet().stream()
                    .allMatch(e -> e.getKey().equals("network") || e.getValue().equals(get("person." + id + "." + e.getKey())));
            if (matches) {
                users.add(obj("id", Integer.parseInt(id), "name", get("person." + id + ".name"),
                        "conversation_path", "/messages/new?user_id=" + id));
            }
        }
        return obj("users", users);
    }

    /** The member id whose token is the request's remember_user_token cookie, or null. */
    private String member(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";\\s*")) {
                for (String id : ids("members")) {
                    if (cookie.trim().equals("remember_user_token=" + get("member." + id + ".token"))) return id;
                }
            }
        }
        return null;
    }

    private String get(String key) {
        return data.getProperty(key, "");
    }

    private List<String> ids(String key) {
        return get(key).isBlank() ? List.of() : List.of(get(key).split("\\s*,\\s*"));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** A JSON object from alternating keys and values (String, Number, Boolean, Json or a List of them). */
    private static Json obj(Object... kv) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':').append(value(kv[i + 1]));
        }
        return new Json(json.append('}').toString());
    }

    private static String value(Object v) {
        if (v instanceof String s) return quote(s);
        if (v instanceof Json j) return j.text();
        if (v instanceof List<?> list) return list.stream().map(CommunityServer::value).collect(Collectors.joining(",", "[", "]"));
        return String.valueOf(v);
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, Json body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.text().getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** A 32x32 PNG of one colour (#RRGGBB), drawn in memory. */
    private static void png(HttpExchange ex, String color) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 32 * 32; i++) image.setRGB(i % 32, i / 32, Integer.parseInt(color.substring(1), 16));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.close();
    }
}
