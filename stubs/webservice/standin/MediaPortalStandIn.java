/*
 * Stand-in for the app's PHP web service (http://mediaportal.example/..., see Urlclass), which
 * cannot be had here. A small working replacement on the JDK's HTTP server: its data comes from
 * data.json beside this file, its images from media/, and every reply is computed from that data
 * and what earlier requests changed. The app reaches it through the JVM's HTTP proxy setting, so
 * each request line carries the app's absolute URL; any host but mediaportal.example gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPortalStandIn {
	public static final String HOST = "mediaportal.example";
	public static final File DIR = new File("stubs/webservice/standin");

	private final HttpServer server;
	private final JSONObject data;
	/** Likes and stars given here, by "kind:id", each by device. */
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	private final Map<String, Map<String, Integer>> stars = new HashMap<String, Map<String, Integer>>();
	private int nextId = 1000;

	private MediaPortalStandIn(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** Starts the stand-in on a free local port, with the data of data.json. */
	public static MediaPortalStandIn start() throws IOException, JSONException {
		String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8);
		return new MediaPortalStandIn(new JSONObject(text));
	}

	/** Points the JVM's HTTP proxy setting at this stand-in. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The device id that the data keeps favourites and a playlist for. */
	public String device() {
		return data.optString("device");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		if (host == null || !host.split(":")[0].equals(HOST)) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		if (path.startsWith("/front_media/")) {
			File file = new File(new File(DIR, "media"), new File(path).getName());
			if (file.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
			return;
		}
		Map<String, String> p = new HashMap<String, String>();
		parse(uri.getRawQuery(), p);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString("UTF-8"), p);
		Object reply = reply(path, p);
		if (reply == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JSONObject result(String key, Object value) throws JSONException {
		return new JSONObject().put("result", new JSONObject().put(key, value));
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", message);
	}

	private Object reply(String path, Map<String, String> p) throws JSONException {
		String device = p.getOrDefault("deviceUDID", "");
		switch (path) {
		case "/iphone/category.php": {
			JSONArray list = new JSONArray();
			for (JSONObject c : items("categories")) {
				list.put(copy(c, "category_id", "category_alias", "category_name", "status", "category_image")
						.put("like_count", likeCount("category", c)).put("rating", rating("category", c)));
			}
			return result("get_category_details", list);
		}
		case "/iphone/business_list.php":
			return businesses(null, null);
		case "/iphone/business_list_by_category_id.php":
			return businesses(p.get("categoryID"), null);
		case "/iphone/get_recommend_user_by_category.php":
			return businesses(p.get("categoryID"), p.get("businessID"));
		case "/iphone/get_user_details.php": {
			JSONObject b = find("businesses", "business_id", p.get("businessID"));
			return b == null ? error("unknown business") : result("get_user_details", new JSONArray().put(business(b)));
		}
		case "/iphone/video_list_by_business_id.php":
			return contents(p.get("businessID"), "V", "get_business_video_details");
		case "/iphone/images_list_by_business_id.php":
			return contents(p.get("businessID"), "I", "get_business_images_details");
		case "/iphone/coupons_list_by_business_id.php":
			return contents(p.get("businessID"), "C", "get_business_coupons_details");
		case "/iphone/text_list_by_business_id.php":
			return contents(p.get("businessID"), "T", "get_business_text_details");
		case "/iphone/play_list_by_device_id.php": {
			JSONArray list = new JSONArray();
			for (JSONObject entry : items("playlist")) {
				if (entry.getString("device").equals(device)) {
					list.put(content(find("contents", "content_id", entry.getString("content_id")))
							.put("play_list_id", entry.getString("play_list_id")));
				}
			}
			return result("get_video_list_by_device_id", list);
		}
		case "/iphone/add_to_play_list.php": {
			JSONObject video = find("contents", "content_id", p.get("contentID"));
			if (video == null || !video.getString("type").equals("V") || device.isEmpty()) {
				return error("unknown video");
			}
			data.getJSONArray("playlist").put(new JSONObject().put("play_list_id", String.valueOf(nextId++))
					.put("device", device).put("content_id", video.getString("content_id")));
			return result("msg", "add_video_to_play_list_success");
		}
		case "/iphone/delete_id_from_play_list.php":
			return remove("playlist", "play_list_id", p.get("PlayListID"))
					? result("msg", "delete_video_from_play_list_success") : error("unknown playlist id");
		case "/iphone/webservice.php":
			return method(p.getOrDefault("method_name", ""), device, p);
		default:
			return null;
		}
	}

	private Object method(String name, String device, Map<String, String> p) throws JSONException {
		switch (name) {
		case "like_category":
			return like("category", "categories", "category_id", p.get("category_id"), device, null);
		case "like_business":
			return like("business", "businesses", "business_id", p.get("business_id"), device, null);
		case "like_content":
			return like("content", "contents", "content_id", p.get("content_id"), device, null);
		case "category_rating":
			return like("category", "categories", "category_id", p.get("category_id"), device, p.get("rating"));
		case "business_rating":
			return like("business", "businesses", "business_id", p.get("business_id"), device, p.get("rating"));
		case "content_rating":
			return like("content", "contents", "content_id", p.get("content_id"), device, p.get("rating"));
		case "delete_fav":
			return remove("favourites", "id", p.get("fav_id")) ? result("msg", "delete_fav_success")
					: error("unknown favourite");
		case "list_fav_business": {
			JSONArray list = new JSONArray();
			for (JSONObject fav : favourites(device)) {
				JSONObject b = find("businesses", "business_id", fav.optString("business_id"));
				if (b != null) {
					list.put(business(b).put("id", fav.getString("id")));
				}
			}
			return result("list_fav_business", list);
		}
		case "list_fav_content": {
			JSONArray list = new JSONArray();
			for (JSONObject fav : favourites(device)) {
				JSONObject c = find("contents", "content_id", fav.optString("content_id"));
				if (c != null && c.getString("type").equals(p.get("contentType"))) {
					list.put(content(c).put("id", fav.getString("id")));
				}
			}
			return result("list_fav_content", list);
		}
		default:
			return error("unknown method_name");
		}
	}

	/** A like (rating null) or the device's stars for an item; an unknown id is an error. */
	private JSONObject like(String kind, String table, String key, String id, String device, String rating)
			throws JSONException {
		if (find(table, key, id) == null || device.isEmpty()) {
			return error("unknown " + kind);
		}
		String item = kind + ":" + id;
		if (rating == null) {
			List<String> devices = likes.computeIfAbsent(item, k -> new ArrayList<String>());
			if (!devices.contains(device)) {
				devices.add(device);
			}
		} else {
			int value;
			try {
				value = Integer.parseInt(rating);
			} catch (NumberFormatException e) {
				return error("rating is not a number");
			}
			if (value < 1 || value > 5) {
				return error("rating out of range");
			}
			stars.computeIfAbsent(item, k -> new LinkedHashMap<String, Integer>()).put(device, value);
		}
		return result("msg", "success");
	}

	private String likeCount(String kind, JSONObject item) {
		List<String> devices = likes.get(kind + ":" + item.optString(kind + "_id"));
		return String.valueOf(item.optInt("like_count") + (devices == null ? 0 : devices.size()));
	}

	/** The average of the data's stars and those given here, with one decimal. */
	private String rating(String kind, JSONObject item) {
		JSONArray given = item.optJSONArray("stars");
		double sum = 0;
		int count = 0;
		for (int i = 0; given != null && i < given.length(); i++) {
			sum += given.optInt(i);
			count++;
		}
		Map<String, Integer> here = stars.get(kind + ":" + item.optString(kind + "_id"));
		if (here != null) {
			for (int value : here.values()) {
				sum += value;
				count++;
			}
		}
		return String.format(Locale.US, "%.1f", count == 0 ? 0 : sum / count);
	}

	private JSONObject businesses(String categoryId, String besides) throws JSONException {
		if (categoryId != null && find("categories", "category_id", categoryId) == null) {
			return error("unknown category");
		}
		JSONArray list = new JSONArray();
		for (JSONObject b : items("businesses")) {
			if ((categoryId == null || b.getString("category_id").equals(categoryId))
					&& !b.getString("business_id").equals(besides)) {
				JSONObject entry = business(b);
				if (besides != null) {
					entry.put("recommend_id", besides);
				}
				list.put(entry);
			}
		}
		return result("get_business_details", list);
	}

	private JSONObject business(JSONObject b) throws JSONException {
		JSONObject category = find("categories", "category_id", b.getString("category_id"));
		return copy(b, "business_id", "user_id", "company_name", "first_name", "last_name", "address", "city",
				"state_name", "zipcode", "contact_no", "email", "url_link", "description", "user_image",
				"business_image", "geo_location", "category_id")
				.put("category_name", category.getString("category_name"))
				.put("like_count", likeCount("business", b)).put("rating", rating("business", b));
	}

	private JSONObject contents(String businessId, String type, String key) throws JSONException {
		if (find("businesses", "business_id", businessId) == null) {
			return error("unknown business");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : items("contents")) {
			if (c.getString("business_id").equals(businessId) && c.getString("type").equals(type)) {
				list.put(content(c));
			}
		}
		return result(key, list);
	}

	private JSONObject content(JSONObject c) throws JSONException {
		JSONObject b = find("businesses", "business_id", c.getString("business_id"));
		JSONObject out = copy(c, "content_id", "content_name", "content_desc", "content_video",
				"content_video_image", "video_type", "img", "youtube_url", "content_image", "user_url",
				"content_coupons", "content_message", "content_date")
				.put("like_count", likeCount("content", c)).put("rating", rating("content", c));
		if (c.getString("type").equals("T")) {
			out.put("business_name", b.getString("company_name")).put("user_id", b.optString("user_id"))
					.put("user_image", b.optString("user_image")).put("business_image", b.optString("business_image"));
		}
		return out;
	}

	private List<JSONObject> favourites(String device) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject fav : items("favourites")) {
			if (fav.getString("device").equals(device)) {
				list.add(fav);
			}
		}
		return list;
	}

	private List<JSONObject> items(String table) throws JSONException {
		JSONArray array = data.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private JSONObject find(String table, String key, String id) throws JSONException {
		for (JSONObject item : items(table)) {
			if (item.optString(key).equals(id)) {
				return item;
			}
		}
		return null;
	}

	private boolean remove(String table, String key, String id) throws JSONException {
		JSONArray array = data.getJSONArray(table);
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(id)) {
				array.remove(i);
				return true;
			}
		}
		return false;
	}

	private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
		return to;
	}
}
