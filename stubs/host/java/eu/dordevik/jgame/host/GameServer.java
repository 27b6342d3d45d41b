/*
 * Stand-in for the game server, which is not rebuilt: an HTTP server on a free loopback port that
 * answers the calls the client makes (README, "Stand-ins"). It keeps its state in memory, starts
 * from seed.json and computes every answer from what it is sent and what it holds. The tests and
 * the start command start it; start() points the client at it through the system property
 * jgame.server.
 */
package eu.dordevik.jgame.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class GameServer {

	/** The client's default key, the literal in ApiEncryption.getDefaultKey. */
	private static final String DEFAULT_KEY = "DEFAULT_BLOWFISH_KEY_PLACEHOLDER";
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer http;
	private final String url;
	private final JSONObject seed;
	private final long startTime = System.currentTimeMillis() / 1000;

	/** The server's clock runs this many seconds ahead of the machine's. */
	public int clockShift = 0;
	public final JSONObject settings;
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	public final Map<String, JSONObject> revisions = new LinkedHashMap<>();
	public final Map<String, JSONObject> resources = new LinkedHashMap<>();
	public final Map<String, JSONObject> sessions = new LinkedHashMap<>();
	public final Map<String, JSONObject> payments = new HashMap<>();
	/** A look: its md5 and the resource ids it is made of. */
	public final Map<String, List<String>> looks = new HashMap<>();
	/** Downloadable files under type + "/" + file_uid. */
	public final Map<String, byte[]> files = new HashMap<>();

	private GameServer() throws Exception {
		seed = new JSONObject(read(GameServer.class.getResourceAsStream("/host/seed.json")));
		settings = seed.getJSONObject("settings");
		JSONArray list = seed.getJSONArray("resources");
		for (int i = 0; i < list.length(); i++) {
			JSONObject resource = list.getJSONObject(i);
			JSONObject required = new JSONObject();
			for (int j = 0; j < resource.getJSONArray("achievements").length(); j++) {
				String id = resource.getJSONArray("achievements").getString(j);
				required.put(id, seed.getJSONObject("achievements").getString(id));
			}
			resource.put("achievements", required);
			addFile(resource, "resource", resource.getString("resource_id"), image(resource.getString("color"), resource.getInt("resource_group_id")));
			resources.put(resource.getString("resource_id"), resource);
		}
		list = seed.getJSONArray("revisions");
		for (int i = 0; i < list.length(); i++) {
			JSONObject revision = list.getJSONObject(i);
			String uid = revision.getString("game_revision_uid");
			addFile(revision, "image", "img" + uid, image(revision.getString("color"), 0));
			String password = revision.getString("finalized").equals("yes") ? token(12) : "";
			revision.put("key", password.isEmpty() ? "" : encrypt(password, DEFAULT_KEY));
			JSONObject archive = new JSONObject().put("file_uid", "zip" + uid).put("dir", "file").put("type", "zip")
					.put("encrypted", password.isEmpty() ? "no" : "yes").put("access", "private");
			files.put("file/zip" + uid, archive(password));
			archive.put("file_md5", md5(files.get("file/zip" + uid)));
			revision.put("files", new JSONObject().put("0", archive));
			revisions.put(uid, revision);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/api/", this::handle);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Starts a server on a free loopback port and points the client at it.
	 */
	public static GameServer start() throws Exception {
		GameServer server = new GameServer();
		server.http.start();
		System.setProperty("jgame.server", server.url);
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public int now() {
		return (int) (System.currentTimeMillis() / 1000) + clockShift;
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
		byte[] answer;
		int status = 200;
		try {
			String body = read(exchange.getRequestBody());
			if (path.length == 2) {
				answer = plain(path[0] + "/" + path[1], new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				JSONObject user = users.get(path[0]);
				String request = user == null ? null : decrypt(body, user.getString("key"));
				if (user == null) {
					answer = new byte[0];
					status = 403;
				} else if (request == null) {
					answer = encrypt(error("api_invalid_key").toString(), user.getString("key")).getBytes(StandardCharsets.UTF_8);
				} else if (path[1].equals("file")) {
					JSONObject file = new JSONObject(request);
					answer = files.get(file.getString("type") + "/" + file.getString("file_uid"));
					status = answer == null ? 404 : 200;
				} else {
					JSONObject result = call(user, path[1] + "/" + path[2], new JSONObject(request));
					answer = encrypt(result.toString(), user.getString("key")).getBytes(StandardCharsets.UTF_8);
					user.put("last_active", System.nanoTime());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new byte[0];
			status = 500;
		}
		exchange.sendResponseHeaders(status, answer == null || answer.length == 0 ? -1 : answer.length);
		if (answer != null && answer.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	/** Base64 with a line break every 76 characters, as Android's Base64.DEFAULT writes it. */
	static String encrypt(String text, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(data) + "\n";
	}

	/** Null when the text does not decrypt under the key. */
	static String decrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- plain calls

	/**
	 * A plain call (server/*, user/*), as the client makes it.
	 */
	public JSONObject plain(String call, JSONObject in) throws Exception {
		if (call.equals("server/settings")) {
			return ok().put("android_app_revision_min", settings.getString("android_app_revision_min"))
					.put("android_app_revision_current", settings.getString("android_app_revision_current"))
					.put("current_timestamp", now());
		}
		String name = in.optString("name").trim();
		String password = in.optString("password");
		JSONObject user = userByName(name);
		switch (call) {
			case "user/register":
				if (name.isEmpty() || user != null) {
					return error(name.isEmpty() ? "api_user_invalid_name" : "api_user_name_exists");
				}
				if (password.isEmpty()) {
					return error("api_user_invalid_password");
				}
				return credentials(newUser(name, password));
			case "user/login":
				if (user == null) {
					return error("api_user_invalid_name");
				}
				return user.getString("password").equals(password) ? credentials(user) : error("api_user_invalid_password");
			case "user/reset":
				if (user == null || password.isEmpty()) {
					return error(user == null ? "api_user_invalid_name" : "api_user_invalid_password");
				}
				user.put("password", password);
				return credentials(user);
			default:
				return error("api_unknown_call");
		}
	}

	private JSONObject newUser(String name, String password) throws Exception {
		JSONObject start = seed.getJSONObject("new_user");
		JSONObject achievements = new JSONObject();
		for (int i = 0; i < start.getJSONArray("achievements").length(); i++) {
			String id = start.getJSONArray("achievements").getString(i);
			achievements.put(id, seed.getJSONObject("achievements").getString(id));
		}
		List<String> look = new ArrayList<>();
		for (int i = 0; i < start.getJSONArray("resources").length(); i++) {
			look.add(start.getJSONArray("resources").getString(i));
		}
		JSONObject user = new JSONObject().put("user_id", "" + (users.size() + 1)).put("name", name)
				.put("password", password).put("key", token(16)).put("points", start.getInt("points"))
				.put("gold", start.getInt("gold")).put("achievements", achievements).put("resource_md5", look(look))
				.put("settings", new JSONObject()).put("email_address", "").put("premium", false)
				.put("last_active", System.nanoTime());
		users.put(user.getString("user_id"), user);
		return user;
	}

	private JSONObject credentials(JSONObject user) throws Exception {
		return ok().put("user_id", user.getString("user_id")).put("key", encrypt(user.getString("key"), DEFAULT_KEY));
	}

	private JSONObject userByName(String name) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("name").equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- encrypted calls

	/**
	 * An encrypted call by the user with this id, as another player's client makes it.
	 */
	public JSONObject call(String userId, String call, JSONObject in) throws Exception {
		return call(users.get(userId), call, in);
	}

	private JSONObject call(JSONObject user, String call, JSONObject in) throws Exception {
		switch (call) {
			case "activity_user/data":
				return ok().put("name", user.getString("name")).put("points", user.getInt("points"))
						.put("gold", user.getInt("gold")).put("resource_md5", user.getString("resource_md5"));
			case "activity_user/game_session": {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject session : sessions.values()) {
					if (member(session, "list_user", user) || member(session, "list_invite", user)) {
						list.add(sessionView(session, user));
					}
				}
				return list(list, 0, list.size());
			}
			case "user_setting/get_all":
				return ok().put("setting", new JSONObject(settings(user, in.getString("type")).toString())
						.put("email_address", user.getString("email_address")));
			case "user_setting/set":
				settings(user, in.getString("type")).put(in.getString("name"), in.getString("value"));
				return ok();
			case "user_setting/remove":
				settings(user, in.getString("type")).remove(in.getString("name"));
				return ok();
			case "user_account/set_name": {
				String name = in.optString("name").trim();
				JSONObject other = userByName(name);
				if (name.isEmpty() || (other != null && other != user)) {
					return error(name.isEmpty() ? "api_user_account_invalid_name" : "api_user_account_name_exists");
				}
				user.put("name", name);
				return ok();
			}
			case "user_account/set_password":
				if (in.optString("password").isEmpty()) {
					return error("api_user_account_invalid_password");
				}
				user.put("password", in.getString("password"));
				return ok();
			case "user_account/set_email":
				if (!in.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return error("api_user_account_invalid_email");
				}
				user.put("email_address", in.getString("email"));
				return ok();
			case "user_account/get_achievements": {
				JSONObject result = ok();
				JSONObject achievements = user.getJSONObject("achievements");
				for (Iterator<String> i = achievements.keys(); i.hasNext(); ) {
					String id = i.next();
					result.put(id, achievements.get(id));
				}
				return result;
			}
			case "user_account/get_character_resources": {
				JSONObject groups = new JSONObject();
				JSONObject names = seed.getJSONObject("resource_groups");
				for (Iterator<String> i = names.keys(); i.hasNext(); ) {
					String group = i.next();
					JSONObject items = new JSONObject();
					for (JSONObject resource : resources.values()) {
						if (resource.getString("resource_group_id").equals(group)) {
							items.put("" + items.length(), resourceView(resource));
						}
					}
					groups.put(names.getString(group), items);
				}
				return ok().put("resource_group", groups);
			}
			case "user_account/get_character_resources_by_md5": {
				List<String> look = looks.get(in.optString("md5"));
				return look == null ? error("api_user_account_unknown_look") : ok().put("character_resource", lookView(look));
			}
			case "user_account/set_character_resources": {
				JSONArray ids = in.getJSONArray("resource_ids");
				Map<String, String> byGroup = new HashMap<>();
				for (int i = 0; i < ids.length(); i++) {
					JSONObject resource = resources.get(ids.getString(i));
					if (resource == null) {
						return error("api_user_account_unknown_resource");
					}
					for (Iterator<String> j = resource.getJSONObject("achievements").keys(); j.hasNext(); ) {
						if (!user.getJSONObject("achievements").has(j.next())) {
							return error("api_user_account_achievement_required");
						}
					}
					byGroup.put(resource.getString("resource_group_id"), ids.getString(i));
				}
				List<String> look = new ArrayList<>(byGroup.values());
				user.put("resource_md5", look(look));
				return ok().put("md5", user.getString("resource_md5")).put("character_resource", lookView(look));
			}
			case "user_account/get_statistic_access":
				return user.getBoolean("premium")
						? ok().put("statistic_access_url", url + "/ref/statistic/" + user.getString("user_id"))
						: error("api_user_account_premium_required");
			case "game_list/release":
			case "game_list/last":
			case "game_list/popularity":
				return gameList(call.substring("game_list/".length()), in.getInt("start"), in.getInt("limit"));
			case "game_revision/info": {
				JSONObject revision = revisions.get(in.optString("game_revision_uid"));
				return revision == null ? error("api_game_revision_not_found") : revisionView(revision, ok());
			}
			case "game_revision/start":
				return startSession(user, revisions.get(in.optString("game_revision_uid")), in.optString("password"));
			case "user_list/last_user": {
				List<JSONObject> others = new ArrayList<>();
				for (JSONObject other : users.values()) {
					if (other != user) {
						others.add(other);
					}
				}
				others.sort((a, b) -> Long.compare(b.optLong("last_active"), a.optLong("last_active")));
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject other : others) {
					list.add(userView(other));
				}
				return list(list, in.getInt("start"), in.getInt("limit"));
			}
			case "payment_google/init": {
				JSONObject payment = new JSONObject().put("payment_uid", token(8)).put("user_id", user.getString("user_id"))
						.put("confirmed", false);
				payments.put(payment.getString("payment_uid"), payment);
				return ok().put("payment_uid", payment.getString("payment_uid"));
			}
			case "payment_google/update":
				return confirmPayment(user, payments.get(in.optString("payment_uid")), in.optString("data1"));
			default:
				if (call.startsWith("game_session/")) {
					return sessionCall(user, call.substring("game_session/".length()), sessions.get(in.optString("game_session_uid")), in);
				}
				return error("api_unknown_call");
		}
	}

	private JSONObject settings(JSONObject user, String type) throws JSONException {
		if (!user.getJSONObject("settings").has(type)) {
			user.getJSONObject("settings").put(type, new JSONObject());
		}
		return user.getJSONObject("settings").getJSONObject(type);
	}

	private JSONObject confirmPayment(JSONObject user, JSONObject payment, String purchase) throws Exception {
		if (payment == null || !payment.getString("user_id").equals(user.getString("user_id"))) {
			return error("api_payment_unknown");
		}
		JSONObject data = new JSONObject(purchase);
		if (!data.optString("developerPayload").equals(payment.getString("payment_uid"))) {
			return error("api_payment_invalid");
		}
		if (!payment.getBoolean("confirmed")) {
			int gold = seed.getJSONObject("products").optInt(data.optString("productId"));
			if (gold == 0) {
				return error("api_payment_unknown_product");
			}
			payment.put("confirmed", true);
			user.put("gold", user.getInt("gold") + gold).put("premium", true);
		}
		return ok();
	}

	// ---------------------------------------------------------------- game sessions

	private JSONObject startSession(JSONObject user, JSONObject revision, String password) throws Exception {
		if (revision == null) {
			return error("api_game_revision_not_found");
		}
		if (revision.getString("type").equals("private") && !revision.getString("password").equals(password)) {
			return error("api_game_revision_invalid_password");
		}
		JSONObject session = new JSONObject().put("game_session_uid", token(8))
				.put("game_revision_uid", revision.getString("game_revision_uid")).put("status", "pending")
				.put("list_user", new JSONArray().put(user.getString("user_id"))).put("list_invite", new JSONArray())
				.put("turn", 0).put("step", 0).put("state", revision.getString("state")).put("started", System.nanoTime());
		sessions.put(session.getString("game_session_uid"), session);
		seatsTaken(session);
		return ok().put("game_session_uid", session.getString("game_session_uid"));
	}

	private JSONObject sessionCall(JSONObject user, String func, JSONObject session, JSONObject in) throws Exception {
		boolean joined = session != null && member(session, "list_user", user);
		boolean invited = session != null && member(session, "list_invite", user);
		if (session == null || (!joined && !func.equals("join") && !(invited && func.equals("disinvite")))) {
			return error("api_game_session_not_found");
		}
		JSONObject revision = revisions.get(session.getString("game_revision_uid"));
		JSONArray seated = session.getJSONArray("list_user");
		JSONArray invites = session.getJSONArray("list_invite");
		switch (func) {
			case "join":
				if (joined) {
					return error("api_game_session_already_joined");
				}
				if (!session.getString("status").equals("pending") || seated.length() + invites.length() - (invited ? 1 : 0) >= revision.getInt("count_player")) {
					return error("api_game_session_full");
				}
				remove(invites, user.getString("user_id"));
				seated.put(user.getString("user_id"));
				seatsTaken(session);
				return ok().put("game_session_uid", session.getString("game_session_uid"));
			case "invite": {
				JSONObject other = users.get(in.optString("user_id"));
				if (other == null) {
					return error("api_game_session_unknown_user");
				}
				if (member(session, "list_user", other) || member(session, "list_invite", other)) {
					return error("api_game_session_already_invited");
				}
				if (!session.getString("status").equals("pending") || seated.length() + invites.length() >= revision.getInt("count_player")) {
					return error("api_game_session_full");
				}
				invites.put(other.getString("user_id"));
				return ok();
			}
			case "disinvite":
				if (!invited) {
					return error("api_game_session_not_invited");
				}
				remove(invites, user.getString("user_id"));
				return ok();
			case "request":
				return ok().put("request", session.getString("state"))
						.put("revision", new JSONObject().put("type", revision.getString("type"))
								.put("finalized", revision.getString("finalized")).put("key", revision.getString("key")))
						.put("files", revision.getJSONObject("files"));
			case "response": {
				if (!session.getString("status").equals("in_process")) {
					return error("api_game_session_not_running");
				}
				if (!seated.getString(session.getInt("turn")).equals(user.getString("user_id"))) {
					return error("api_game_session_not_your_turn");
				}
				String response = in.getString("response");
				session.put("state", response).put("step", session.getInt("step") + 1)
						.put("turn", (session.getInt("turn") + 1) % seated.length());
				JSONObject state = response.trim().startsWith("{") ? new JSONObject(response) : new JSONObject();
				if (state.optString("status").equals("ok") || state.optString("status").equals("failed")) {
					session.put("status", state.getString("status"));
				}
				if (state.has("message")) {
					session.put("message", state.getString("message"));
				}
				return ok();
			}
			default:
				return error("api_unknown_call");
		}
	}

	/** A session whose seats are all taken is in process. */
	private void seatsTaken(JSONObject session) throws JSONException {
		int seats = revisions.get(session.getString("game_revision_uid")).getInt("count_player");
		if (session.getJSONArray("list_user").length() >= seats) {
			session.put("status", "in_process");
		}
	}

	private static boolean member(JSONObject session, String list, JSONObject user) throws JSONException {
		JSONArray ids = session.getJSONArray(list);
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(user.getString("user_id"))) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray ids, String id) throws JSONException {
		for (int i = ids.length() - 1; i >= 0; i--) {
			if (ids.getString(i).equals(id)) {
				ids.remove(i);
			}
		}
	}

	private JSONObject sessionView(JSONObject session, JSONObject user) throws JSONException {
		JSONObject revision = revisions.get(session.getString("game_revision_uid"));
		String status = member(session, "list_invite", user) ? "invite" : session.getString("status");
		JSONObject view = new JSONObject().put("game_session_uid", session.getString("game_session_uid"))
				.put("name", revision.getString("name")).put("status", status)
				.put("count_player", revision.getInt("count_player")).put("step", session.getInt("step"))
				.put("list_user", userList(session.getJSONArray("list_user")))
				.put("list_invite", userList(session.getJSONArray("list_invite")))
				.put("file_uid", revision.getString("file_uid")).put("file_size", revision.getString("file_size"))
				.put("file_time", revision.getString("file_time"));
		if (session.getString("status").equals("in_process")) {
			JSONObject turn = users.get(session.getJSONArray("list_user").getString(session.getInt("turn")));
			view.put("user_id", turn.getString("user_id")).put("user_name", turn.getString("name"));
		}
		if (session.has("message")) {
			view.put("message", session.getString("message"));
		}
		return view;
	}

	private JSONObject userList(JSONArray ids) throws JSONException {
		JSONObject list = new JSONObject();
		for (int i = 0; i < ids.length(); i++) {
			list.put("" + i, userView(users.get(ids.getString(i))).put("order", i));
		}
		return list;
	}

	private static JSONObject userView(JSONObject user) throws JSONException {
		return new JSONObject().put("user_id", user.getString("user_id")).put("name", user.getString("name"))
				.put("resource_md5", user.getString("resource_md5"));
	}

	// ---------------------------------------------------------------- game lists and revisions

	private JSONObject gameList(String order, int start, int limit) throws JSONException {
		List<JSONObject> listed = new ArrayList<>();
		for (JSONObject revision : revisions.values()) {
			if (!revision.getString("type").equals("debug")) {
				listed.add(revision);
			}
		}
		Collections.sort(listed, (a, b) -> b.optString("timestamp_release").compareTo(a.optString("timestamp_release")));
		if (order.equals("last")) {
			listed.sort((a, b) -> Long.compare(lastStarted(b), lastStarted(a)));
		} else if (order.equals("popularity")) {
			listed.sort((a, b) -> popularity(b) - popularity(a));
		}
		List<JSONObject> views = new ArrayList<>();
		for (JSONObject revision : listed) {
			views.add(revisionView(revision, new JSONObject()));
		}
		return list(views, start, limit);
	}

	private long lastStarted(JSONObject revision) {
		long last = 0;
		for (JSONObject session : sessions.values()) {
			if (session.optString("game_revision_uid").equals(revision.optString("game_revision_uid"))) {
				last = Math.max(last, session.optLong("started"));
			}
		}
		return last;
	}

	/** The share of all sessions, in percent, that play this revision. */
	private int popularity(JSONObject revision) {
		int count = 0;
		for (JSONObject session : sessions.values()) {
			if (session.optString("game_revision_uid").equals(revision.optString("game_revision_uid"))) {
				count++;
			}
		}
		return sessions.isEmpty() ? 0 : Math.round(100f * count / sessions.size());
	}

	private JSONObject revisionView(JSONObject revision, JSONObject view) throws JSONException {
		for (String field : new String[] { "game_revision_uid", "name", "description", "count_player", "points", "gold",
				"timestamp_release", "revision", "type", "file_uid", "file_size", "file_time" }) {
			view.put(field, revision.get(field));
		}
		return view.put("popularity", popularity(revision));
	}

	// ---------------------------------------------------------------- looks and resources

	private String look(List<String> resourceIds) {
		List<String> sorted = new ArrayList<>(resourceIds);
		Collections.sort(sorted);
		String md5 = md5(String.join(",", sorted).getBytes(StandardCharsets.UTF_8));
		looks.put(md5, sorted);
		return md5;
	}

	private JSONObject lookView(List<String> resourceIds) throws JSONException {
		JSONObject view = new JSONObject();
		for (String id : resourceIds) {
			JSONObject resource = resources.get(id);
			view.put(resource.getString("resource_group_id"), resourceView(resource));
		}
		return view;
	}

	private static JSONObject resourceView(JSONObject resource) throws JSONException {
		JSONObject view = new JSONObject();
		for (String field : new String[] { "resource_id", "resource_group_id", "order", "name", "path", "file_size",
				"file_time", "file_md5", "achievements" }) {
			view.put(field, resource.get(field));
		}
		return view;
	}

	// ---------------------------------------------------------------- files

	private void addFile(JSONObject owner, String type, String uid, byte[] data) throws JSONException {
		files.put(type + "/" + uid, data);
		if (!type.equals("resource")) {
			owner.put("file_uid", uid);
		}
		owner.put("file_size", "" + data.length).put("file_time", "" + startTime).put("file_md5", md5(data));
	}

	/**
	 * A placeholder image: the whole square for a game (group 0) or the body, a band of it for the
	 * other groups of a look, so that the layers of a look stay apart.
	 */
	private static byte[] image(String color, int group) throws IOException {
		int size = 48;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		int[][] bands = { { 0, 0, size, size }, { 8, 8, 32, 40 }, { 8, 0, 32, 10 }, { 14, 12, 20, 10 }, { 0, 24, 10, 24 }, { 38, 24, 10, 24 } };
		int[] band = bands[group];
		g.fillRect(band[0], band[1], band[2], band[3]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The sample game as a zip archive, encrypted with the password unless it is empty. */
	private static byte[] archive(String password) throws Exception {
		File file = File.createTempFile("game", ".zip");
		file.delete();
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		parameters.setFileNameInZip("index.html");
		parameters.setSourceExternalStream(true);
		if (!password.isEmpty()) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password);
		}
		new ZipFile(file).addStream(GameServer.class.getResourceAsStream("/host/game/index.html"), parameters);
		byte[] data = Files.readAllBytes(file.toPath());
		file.delete();
		return data;
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "ok");
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", "error").put("message", message);
	}

	/** A list as the client reads it: items under "0", "1", … with their order, beside status. */
	private static JSONObject list(List<JSONObject> items, int start, int limit) throws JSONException {
		JSONObject list = ok();
		for (int i = start; i < Math.min(items.size(), start + limit); i++) {
			list.put("" + (i - start), items.get(i).put("order", i));
		}
		return list;
	}

	private static String token(int length) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++) {
			token.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		}
		return token.toString();
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
