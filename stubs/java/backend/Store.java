/*
 * Replacement backend server for the app (the real one cannot be had here): the server's in-memory
 * state (users, sessions, reviews, check-ins, downloads, push settings, activity) and the answers
 * of the /api/v1.0/ calls, computed from that state and the catalog data file /backend/catalog.json.
 */
package backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

	/** Check-ins needed for rank 1..5; rank 0 below the first. */
	private static final int[] RANK_AT = {1, 3, 6, 10, 15};
	private static final String[] TITLES = {"Newcomer", "Player", "Regular", "Expert", "Master", "Legend"};
	/** The string resource the app shows when a check-in fails (it looks errorDetail up by name). */
	static final String CHECKIN_FAILED = "KEY181";
	static final String LOGIN_FIRST = "Please log in first.";
	static final String UNKNOWN_GAME = "Unknown game.";

	// catalog (fixed)
	static final class Catalog {
		String asset_extension;
		List<Category> categories;
		List<Game> games;
	}

	static final class Category {
		String id, category_id, concept_id, name, description, created_at, image_path, image_extension;
	}

	static final class Game {
		String app_id, app_name, category_id, description, price_text, size, version, developer,
				publish_date, link_id, video_id, icon_path, featured_small_path, featured_big_path;
		float price;
		boolean sale, featured;
		List<String> screenshot_paths;
	}

	// state
	static final class User {
		String id, name, email, password, gender, dateOfBirth, facebookToken, pushToken;
		int push = 1;
	}

	static final class Review {
		User user;
		Game game;
		int rating;
		String comment;
		long created, updated, seq;
	}

	/** One check-in, download or review action, as the activity feed lists it. */
	static final class Event {
		User user;
		Game game;
		String type, place;
		long time, seq;
	}

	private final Catalog catalog;
	private final Map<String, Game> gamesById = new HashMap<String, Game>();
	private final Set<String> assetPaths = new HashSet<String>();

	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, User> usersByFacebook = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final List<Review> reviews = new ArrayList<Review>();
	private final List<Event> events = new ArrayList<Event>();
	private long seq;

	Store() {
		InputStream in = Store.class.getResourceAsStream("/backend/catalog.json");
		if (in == null) {
			throw new IllegalStateException("/backend/catalog.json is not on the class path");
		}
		try {
			catalog = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Catalog.class);
			in.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		for (Category c : catalog.categories) {
			assetPaths.add(c.image_path);
		}
		for (Game g : catalog.games) {
			gamesById.put(g.app_id, g);
			assetPaths.add(g.icon_path);
			assetPaths.addAll(g.screenshot_paths);
			if (g.featured) {
				assetPaths.add(g.featured_small_path);
				assetPaths.add(g.featured_big_path);
			}
		}
	}

	synchronized void reset() {
		usersByName.clear();
		usersById.clear();
		usersByFacebook.clear();
		sessions.clear();
		reviews.clear();
		events.clear();
		seq = 0;
	}

	/** True when the absolute URL (without the _code suffix and extension) is one the data names. */
	synchronized boolean isImage(String url) {
		if (assetPaths.contains(url)) {
			return true;
		}
		String prefix = BackendServer.BASE + "/avatars/";
		return url.startsWith(prefix) && usersById.containsKey(url.substring(prefix.length()));
	}

	// ---- users and sessions

	synchronized Map<String, Object> login(BackendServer.Call call) {
		User u = usersByName.get(call.text("username").toLowerCase(Locale.US));
		String password = call.text("password");
		if (u == null || u.password == null || password.isEmpty() || !u.password.equals(password)) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("status", false);
			return envelope(false, "Wrong username or password.", 101, data);
		}
		return loggedIn(u, call);
	}

	synchronized Map<String, Object> facebookLogin(BackendServer.Call call) {
		String auth = call.opt("auth");
		if (auth == null) {
			return envelope(false, "Facebook sign-in failed.", 101, null);
		}
		User u = usersByFacebook.get(auth);
		if (u == null) {
			String name = "fb_" + Integer.toHexString(auth.hashCode());
			while (usersByName.containsKey(name)) {
				name = name + "x";
			}
			u = newUser(name);
			u.facebookToken = auth;
			usersByFacebook.put(auth, u);
		}
		return loggedIn(u, call);
	}

	private Map<String, Object> loggedIn(User u, BackendServer.Call call) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, u);
		if (call.opt("token") != null) {
			u.pushToken = call.opt("token");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("status", true);
		data.put("session", session);
		data.put("user", userModel(u, 0));
		return envelope(true, "", 200, data);
	}

	private User newUser(String name) {
		User u = new User();
		u.id = String.valueOf(usersById.size() + 1);
		u.name = name;
		usersById.put(u.id, u);
		usersByName.put(name.toLowerCase(Locale.US), u);
		return u;
	}

	synchronized Map<String, Object> register(BackendServer.Call call) {
		Map<String, Object> errors = new LinkedHashMap<String, Object>();
		String name = call.text("username");
		String email = call.text("email");
		String password = call.text("password");
		String verification = call.text("password_verification");
		String gender = call.opt("gender");
		String birth = call.opt("date_of_birth");
		String parent = call.opt("email_parent");
		if (name.isEmpty()) {
			errors.put("username", "Please choose a username.");
		} else if (usersByName.containsKey(name.toLowerCase(Locale.US))) {
			errors.put("username", "This username is already taken.");
		}
		if (email.isEmpty() || !email.contains("@")) {
			errors.put("email", "Please enter your e-mail address.");
		} else if (userByEmail(email) != null) {
			errors.put("email", "This e-mail address is already registered.");
		}
		if (password.isEmpty()) {
			errors.put("password", "Please choose a password.");
		}
		if (verification.isEmpty() || !verification.equals(password)) {
			errors.put("password_verification", "The two passwords differ.");
		}
		if (gender == null || !(gender.equals("m") || gender.equals("f"))) {
			errors.put("gender", "Please choose your gender.");
		}
		if (birth == null || parseDay(birth) == null) {
			errors.put("date_of_birth", "Please enter your date of birth.");
		}
		if (parent != null && !parent.contains("@")) {
			errors.put("email_parent", "Please enter a valid e-mail address.");
		}
		if (!"1".equals(call.opt("terms"))) {
			errors.put("terms", "Please accept the terms of use.");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (!errors.isEmpty()) {
			data.put("status", false);
			data.put("errorMessages", errors);
			return envelope(false, "Please correct the marked fields.", 102, data);
		}
		User u = newUser(name);
		u.email = email;
		u.password = password;
		u.gender = gender;
		u.dateOfBirth = birth;
		data.put("status", true);
		return envelope(true, "", 200, data);
	}

	/** Plain call: 200 when the address belongs to a user, else 404. */
	synchronized int forgotPassword(BackendServer.Call call) {
		return userByEmail(call.text("email")) != null ? 200 : 404;
	}

	private User userByEmail(String email) {
		for (User u : usersById.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private User user(BackendServer.Call call) {
		return call.session == null ? null : sessions.get(call.session);
	}

	// ---- settings

	synchronized Map<String, Object> getPush(BackendServer.Call call) {
		User u = user(call);
		if (u == null) {
			return envelope(false, LOGIN_FIRST, 401, null);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("settings", u.push);
		return envelope(true, "", 200, data);
	}

	/** Plain call: 401 without a valid session, 400 for a status other than 0/1. */
	synchronized int setPush(BackendServer.Call call) {
		User u = user(call);
		if (u == null) {
			return 401;
		}
		String status = call.text("status");
		if (!status.equals("0") && !status.equals("1")) {
			return 400;
		}
		u.push = Integer.parseInt(status);
		if (call.opt("token") != null) {
			u.pushToken = call.opt("token");
		}
		return 200;
	}

	// ---- actions on games

	/** Plain call: 401 without a valid session, 404 for an unknown game. */
	synchronized int download(BackendServer.Call call) {
		User u = user(call);
		if (u == null) {
			return 401;
		}
		Game g = gamesById.get(call.text("id"));
		if (g == null) {
			return 404;
		}
		addEvent(u, g, "download", call);
		return 200;
	}

	synchronized Map<String, Object> checkIn(BackendServer.Call call) {
		User u = user(call);
		Game g = gamesById.get(call.text("id"));
		if (u == null || g == null) {
			return envelope(false, CHECKIN_FAILED, u == null ? 401 : 404, null);
		}
		int before = rank(count(u, null, "checkin"));
		addEvent(u, g, "checkin", call);
		int after = rank(count(u, null, "checkin"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user", userModel(u, after > before ? 1 : 0));
		data.put("checkins", checkinModels(g));
		return envelope(true, "", 200, data);
	}

	synchronized Map<String, Object> review(BackendServer.Call call) {
		User u = user(call);
		if (u == null) {
			return envelope(false, LOGIN_FIRST, 401, null);
		}
		Game g = gamesById.get(call.text("id"));
		if (g == null) {
			return envelope(false, UNKNOWN_GAME, 404, null);
		}
		int rating;
		try {
			rating = Integer.parseInt(call.text("rating"));
		} catch (NumberFormatException e) {
			rating = 0;
		}
		if (rating < 1 || rating > 5) {
			return envelope(false, "The rating must be 1 to 5 stars.", 400, null);
		}
		long now = now();
		Review r = null;
		for (Review old : reviews) {
			if (old.user == u && old.game == g) {
				r = old;
			}
		}
		if (r == null) {
			r = new Review();
			r.user = u;
			r.game = g;
			r.created = now;
			reviews.add(r);
		}
		r.rating = rating;
		r.comment = call.comment();
		r.updated = now;
		r.seq = ++seq;
		addEvent(u, g, "review", call);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("reviews", reviewModels(g));
		return envelope(true, "", 200, data);
	}

	private void addEvent(User u, Game g, String type, BackendServer.Call call) {
		Event e = new Event();
		e.user = u;
		e.game = g;
		e.type = type;
		e.place = call.device == null ? "" : call.device;
		e.time = now();
		e.seq = ++seq;
		events.add(e);
	}

	/** Events of the type, by the user and/or for the game when given, newest first. */
	private List<Event> events(User u, Game g, String type) {
		List<Event> list = new ArrayList<Event>();
		for (int i = events.size() - 1; i >= 0; i--) {
			Event e = events.get(i);
			if ((type == null || e.type.equals(type)) && (u == null || e.user == u) && (g == null || e.game == g)) {
				list.add(e);
			}
		}
		return list;
	}

	private int count(User u, Game g, String type) {
		return events(u, g, type).size();
	}

	// ---- reading

	synchronized Map<String, Object> categories() {
		return payload(catalog.categories);
	}

	/** kind: category, new, popular, video, sale, featured, suggested. */
	synchronized Map<String, Object> gameList(String kind, BackendServer.Call call) {
		User u = user(call);
		List<Game> list = new ArrayList<Game>();
		if (kind.equals("category")) {
			for (Game g : catalog.games) {
				if (g.category_id.equals(call.param)) {
					list.add(g);
				}
			}
		} else if (kind.equals("new")) {
			list.addAll(catalog.games);
			Collections.sort(list, new Comparator<Game>() {
				@Override
				public int compare(Game a, Game b) {
					return b.publish_date.compareTo(a.publish_date);
				}
			});
		} else if (kind.equals("popular")) {
			list = popular();
		} else if (kind.equals("suggested")) {
			if (u == null) {
				return envelope(false, LOGIN_FIRST, 401, null);
			}
			list = suggested(u);
		} else {
			for (Game g : catalog.games) {
				if ((kind.equals("video") && g.video_id != null) || (kind.equals("sale") && g.sale)
						|| (kind.equals("featured") && g.featured)) {
					list.add(g);
				}
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Game g : list) {
			items.add(gameItem(g, u, call));
		}
		return payload(items);
	}

	private List<Game> popular() {
		List<Game> list = new ArrayList<Game>(catalog.games);
		final Map<Game, Integer> score = new HashMap<Game, Integer>();
		for (Game g : list) {
			score.put(g, count(null, g, "checkin") + count(null, g, "download") + reviewsOf(g).size());
		}
		Collections.sort(list, new Comparator<Game>() {
			@Override
			public int compare(Game a, Game b) {
				return score.get(b) - score.get(a);
			}
		});
		return list;
	}

	/** Unchecked games in the categories the user checked in or reviewed in; else the popular list. */
	private List<Game> suggested(User u) {
		Set<String> categories = new HashSet<String>();
		Set<Game> checked = new HashSet<Game>();
		for (Event e : events(u, null, "checkin")) {
			categories.add(e.game.category_id);
			checked.add(e.game);
		}
		for (Review r : reviews) {
			if (r.user == u) {
				categories.add(r.game.category_id);
			}
		}
		List<Game> list = new ArrayList<Game>();
		List<Game> popular = popular();
		for (Game g : popular) {
			if (categories.contains(g.category_id) && !checked.contains(g)) {
				list.add(g);
			}
		}
		return list.isEmpty() ? popular : list;
	}

	synchronized Map<String, Object> detail(BackendServer.Call call) {
		Game g = gamesById.get(call.param);
		if (g == null) {
			return envelope(false, UNKNOWN_GAME, 404, null);
		}
		Map<String, Object> m = gameFields(g, call, false);
		m.put("id", g.app_id);
		putDetails(m, g);
		m.put("checkins", checkinModels(g));
		m.put("reviews", reviewModels(g));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("payload", m);
		return envelope(true, "", 200, data);
	}

	synchronized Map<String, Object> reviews(BackendServer.Call call) {
		Game g = gamesById.get(call.param);
		if (g == null) {
			return envelope(false, UNKNOWN_GAME, 404, null);
		}
		return envelope(true, "", 200, reviewModels(g));
	}

	synchronized Map<String, Object> userCheckins(BackendServer.Call call) {
		User u = user(call);
		if (u == null) {
			return envelope(false, LOGIN_FIRST, 401, null);
		}
		List<Object> items = new ArrayList<Object>();
		for (Event e : events(u, null, "checkin")) {
			Map<String, Object> m = gameItem(e.game, u, call);
			putDetails(m, e.game);
			m.put("checkin_date", date(e.time));
			m.put("checkin_date_timestamp", String.valueOf(e.time));
			items.add(m);
		}
		return payload(items);
	}

	synchronized Map<String, Object> activities() {
		List<Object> items = new ArrayList<Object>();
		for (Event e : events(null, null, null)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("username", e.user.name);
			m.put("app_id", e.game.app_id);
			m.put("app_name", e.game.app_name);
			m.put("activity_type", e.type);
			m.put("activity_date", date(e.time));
			m.put("activity_date_timestamp", String.valueOf(e.time));
			items.add(m);
		}
		return payload(items);
	}

	synchronized Map<String, Object> search(BackendServer.Call call) {
		String q = call.text("q").trim().toLowerCase(Locale.US);
		List<Object> items = new ArrayList<Object>();
		for (Game g : catalog.games) {
			if (!q.isEmpty() && g.app_name.toLowerCase(Locale.US).contains(q)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("app_name", g.app_name);
				m.put("app_id", Integer.valueOf(g.app_id));
				items.add(m);
			}
		}
		return envelope(true, "", 200, items);
	}

	// ---- shapes

	/** The fields a game has in every answer: lists, the user's check-ins and the detail. */
	private Map<String, Object> gameFields(Game g, BackendServer.Call call, boolean featured) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("app_id", g.app_id);
		m.put("app_name", g.app_name);
		m.put("category_name", categoryName(g));
		m.put("description", g.description);
		m.put("rating", rating(g));
		m.put("priceFormatted", g.price_text);
		m.put("size", g.size);
		m.put("link", link(g));
		putAssets(m, g, call, featured);
		return m;
	}

	/** The detail's extra fields, which the user's check-in list reads too. */
	private static void putDetails(Map<String, Object> m, Game g) {
		m.put("link_id", g.link_id);
		m.put("developer_name", g.developer);
		m.put("publish_date", g.publish_date);
		m.put("version", g.version);
	}

	private Map<String, Object> gameItem(Game g, User viewer, BackendServer.Call call) {
		Map<String, Object> m = gameFields(g, call, true);
		m.put("price", g.price);
		m.put("checkin_count", count(null, g, "checkin"));
		m.put("is_download", viewer != null && count(viewer, g, "download") > 0);
		m.put("store_name", call.store == null ? "" : call.store);
		return m;
	}

	private void putAssets(Map<String, Object> m, Game g, BackendServer.Call call, boolean featured) {
		String type = "tablet".equals(call.device) ? "Android Tablet" : "Android Phone";
		String ext = catalog.asset_extension;
		m.put("asset_icon", Collections.singletonList(asset(g.icon_path, ext, g.app_id + "01", type)));
		List<Object> shots = new ArrayList<Object>();
		for (int i = 0; i < g.screenshot_paths.size(); i++) {
			shots.add(asset(g.screenshot_paths.get(i), ext, g.app_id + "1" + i, type));
		}
		m.put("asset_screenshot", shots);
		List<Object> videos = new ArrayList<Object>();
		if (g.video_id != null) {
			videos.add(asset("http://www.youtube.com/watch?v=" + g.video_id, "", g.video_id, "youtube"));
		}
		m.put("asset_youtube", videos);
		if (featured && g.featured) {
			m.put("asset_featured_small", Collections.singletonList(asset(g.featured_small_path, ext, g.app_id + "21", type)));
			m.put("asset_featured_big", Collections.singletonList(asset(g.featured_big_path, ext, g.app_id + "22", type)));
		}
	}

	private static Map<String, Object> asset(String path, String extension, String id, String type) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("path", path);
		m.put("extension", extension);
		m.put("id", id);
		m.put("type", type);
		return m;
	}

	private Map<String, Object> userModel(User u, int levelUp) {
		int checkins = count(u, null, "checkin");
		int rank = rank(checkins);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tuna_username", u.name);
		m.put("title", TITLES[rank]);
		m.put("rank", rank);
		m.put("count_current", checkins);
		m.put("count_next", rank < RANK_AT.length ? RANK_AT[rank] : RANK_AT[RANK_AT.length - 1]);
		m.put("level_up", levelUp);
		m.put("gender", u.gender);
		m.put("avatar", avatar(u));
		return m;
	}

	private List<Object> checkinModels(Game g) {
		List<Object> list = new ArrayList<Object>();
		for (Event e : events(null, g, "checkin")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userid", e.user.id);
			m.put("username", e.user.name);
			m.put("avatar", avatar(e.user));
			m.put("application_id", g.app_id);
			m.put("place", e.place);
			m.put("activity_date", date(e.time));
			m.put("created_at", date(e.time));
			m.put("created_at_timestamp", String.valueOf(e.time));
			list.add(m);
		}
		return list;
	}

	private List<Review> reviewsOf(Game g) {
		List<Review> list = new ArrayList<Review>();
		for (Review r : reviews) {
			if (r.game == g) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Review>() {
			@Override
			public int compare(Review a, Review b) {
				return Long.compare(b.seq, a.seq);
			}
		});
		return list;
	}

	private List<Object> reviewModels(Game g) {
		List<Object> list = new ArrayList<Object>();
		for (Review r : reviewsOf(g)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userid", r.user.id);
			m.put("tuna_userid", r.user.id);
			m.put("username", r.user.name);
			m.put("avatar", avatar(r.user));
			m.put("rating", String.valueOf(r.rating));
			m.put("comment", r.comment);
			m.put("created_at", date(r.created));
			m.put("updated_at", date(r.updated));
			m.put("created_at_timestamp", String.valueOf(r.created));
			list.add(m);
		}
		return list;
	}

	/** Rounded average of the game's reviews as a numeric string, "0" without reviews. */
	private String rating(Game g) {
		List<Review> list = reviewsOf(g);
		if (list.isEmpty()) {
			return "0";
		}
		int sum = 0;
		for (Review r : list) {
			sum += r.rating;
		}
		return String.valueOf(Math.round(sum / (double) list.size()));
	}

	private static int rank(int checkins) {
		int rank = 0;
		while (rank < RANK_AT.length && checkins >= RANK_AT[rank]) {
			rank++;
		}
		return rank;
	}

	private String categoryName(Game g) {
		for (Category c : catalog.categories) {
			if (c.category_id.equals(g.category_id)) {
				return c.name;
			}
		}
		return "";
	}

	private static String link(Game g) {
		return "https://play.google.com/store/apps/details?id=" + g.link_id;
	}

	private static String avatar(User u) {
		return BackendServer.BASE + "/avatars/" + u.id + ".png";
	}

	private static Map<String, Object> payload(Object list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("payload", list);
		return envelope(true, "", 200, data);
	}

	static Map<String, Object> envelope(boolean status, String errorDetail, int code, Object data) {
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("status", status);
		meta.put("errorDetail", errorDetail);
		meta.put("code", code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("meta", meta);
		m.put("data", data);
		return m;
	}

	/** Unix seconds; new Date() keeps Robolectric's clock out (it rewrites System.currentTimeMillis calls). */
	private static long now() {
		return new Date().getTime() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
	}

	private static Date parseDay(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setLenient(false);
		try {
			return text.matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(text) : null;
		} catch (ParseException e) {
			return null;
		}
	}
}
