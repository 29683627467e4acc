/*
 * Stand-in for the app's web servers: the endpoints of shared/docs/server-protocol.md, answered from
 * the data files in stubs/server/data (see StandInServer). Each reply is built from the request's own
 * fields: paging, category, country, continent, locality and ids. Submitted places and transactions
 * are kept in memory. Billing answers unpaid unless a test calls StandInServer.setPaid, and the
 * licence endpoint always refuses.
 */
package server;

import com.drarera.net.mxl.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Repository {

	/** Lifetime of a stream token, in seconds: the client asks for a new one when it ends. */
	private static final long TOKEN_SECONDS = 3600;

	private final List<JSONObject> mArticles;
	private final JSONArray mNewsCategories;
	private final JSONObject mRadio;
	private final List<JSONObject> mStations;
	private final List<JSONObject> mCountries;
	private final List<JSONObject> mChannels;
	private final List<JSONObject> mMovies;
	private final JSONObject mMusic;
	private final List<JSONObject> mAlbums;
	private final List<JSONObject> mPlaces;
	private final JSONArray mPlaceTypes;
	private final JSONObject mWeather;
	private final List<JSONObject> mNotifications;
	private final List<JSONObject> mDevices;
	private final List<JSONObject> mTransactions = new ArrayList<>();
	private volatile boolean mPaid;

	Repository(File folder) throws IOException {
		try {
			JSONObject news = new JSONObject(read(folder, "news.json"));
			mArticles = list(news.getJSONArray("articles"));
			mNewsCategories = news.getJSONArray("categories");
			mRadio = new JSONObject(read(folder, "radio.json"));
			mStations = list(mRadio.getJSONArray("stations"));
			mCountries = list(new JSONArray(read(folder, "countries.json")));
			JSONObject tv = new JSONObject(read(folder, "tv.json"));
			mChannels = list(tv.getJSONArray("channels"));
			mMovies = list(tv.getJSONArray("movies"));
			mMusic = new JSONObject(read(folder, "music.json"));
			mAlbums = list(mMusic.getJSONArray("albums"));
			JSONObject places = new JSONObject(read(folder, "places.json"));
			mPlaces = list(places.getJSONArray("places"));
			mPlaceTypes = places.getJSONArray("types");
			mWeather = new JSONObject(read(folder, "weather.json"));
			mNotifications = list(new JSONArray(read(folder, "notifications.json")));
			mDevices = list(new JSONArray(read(folder, "devices.json")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	void setPaid(boolean paid) {
		mPaid = paid;
	}

	/**
	 * The reply to one request. key is the server key of the request's host, endpoint the first
	 * query parameter, form the raw fields of the body and base the server's own address, for the
	 * image and stream URLs.
	 */
	JSONObject answer(String key, String endpoint, Map<String, String> form, String base) throws JSONException {
		switch (key + " " + endpoint) {
			case "main device=license":
				return failure();
			case "main device=status":
				return deviceStatus(form);
			case "main billing=active_subscription":
				return subscription();
			case "main billing=new_transaction":
				return transaction(form);
			case "main notification=v5_announcement":
				return notification(form.get("notification_message_id"), base);
			case "main get=package_version":
				return ok();
			case "music music=albums_v5":
				return albums(form, base);
			case "music music=featured_v5":
				return ok().put("xl_albums", album(find(mAlbums, "album_id", mMusic.getString("featured")), base));
			case "music music=genres":
				return genres();
			case "news news=v5_category":
				return form.containsKey("offset") ? pastNews(form, base) : headlines(form.get("category"), base);
			case "news news=v5_all":
				return moreNews(form, base);
			case "news news=v5_article":
				return article(form.get("article_id"), base);
			case "radio radio=v5_default":
				return defaultStation(base);
			case "radio radio=v5_schedule":
				return schedule(form.get("id"), base);
			case "radio radio=v5_stations":
				return stations(form, base);
			case "tv television=v5_channels":
				return channels(form, false, base);
			case "tv television=v5_fta":
				return channels(form, true, base);
			case "tv television=v5_movies":
				return movies(form, base);
			case "tv television=v5_movie_handshake":
				return movieHandshake(form, base);
			case "tv television=v5_channel_handshake":
				return channelHandshake(form, base);
			case "maps maps=v5":
				return home(form, base);
			case "maps maps=v5_places":
				return placeList(form, base);
			case "maps maps=place_types":
				return placeTypes();
			case "maps maps=place_submission":
				return submitPlace(form);
			case "maps world=countries_listd_by_continent":
				return countries(form);
			default:
				return failure();
		}
	}

	// --- main

	/** Any device whose identity is not listed in devices.json is Active. */
	private JSONObject deviceStatus(Map<String, String> form) throws JSONException {
		String status = "Active";
		for (String value : form.values()) {
			JSONObject device = find(mDevices, "id", decode(value));
			if (device != null) {
				status = device.getString("status");
			}
		}
		return ok().put("device", new JSONObject().put("status", status));
	}

	private JSONObject subscription() throws JSONException {
		JSONObject subscription = new JSONObject();
		if (mPaid) {
			subscription.put("status", "ACTIVE_SUBSCR").put("expiring_date", LocalDate.now().plusDays(30).toString());
		} else {
			subscription.put("status", "NO_SUBSCR");
		}
		return ok().put("subscription", subscription);
	}

	/** Records the purchase. Unpaid, it can't be verified and is answered "unverified". */
	private JSONObject transaction(Map<String, String> form) throws JSONException {
		JSONObject transaction = new JSONObject();
		for (String field : new String[] {"transaction_id", "currency_code", "price", "developer_payload", "token", "item_id", "item_type", "sku"}) {
			transaction.put(field, text(form, field));
		}
		String status = mPaid ? "ok" : "unverified";
		mTransactions.add(transaction.put("status", status));
		return ok().put("transaction", new JSONObject().put("status", status));
	}

	private JSONObject notification(String id, String base) throws JSONException {
		JSONObject notification = find(mNotifications, "notification_message_id", id);
		if (notification == null) {
			return failure();
		}
		return ok().put("notification", copy(notification).put("artwork", image(base, "notification", id)));
	}

	// --- music

	private JSONObject albums(Map<String, String> form, String base) throws JSONException {
		String genre = form.containsKey("genre") ? text(form, "genre") : null;
		List<JSONObject> albums = new ArrayList<>();
		for (JSONObject album : mAlbums) {
			if (genre == null || genre.equalsIgnoreCase(album.getString("genre"))) {
				albums.add(album(album, base));
			}
		}
		return ok().put("xl_albums", page(albums, form));
	}

	private JSONObject genres() throws JSONException {
		Map<String, JSONObject> genres = new LinkedHashMap<>();
		for (JSONObject album : mAlbums) {
			genres.put(album.getString("genre"), new JSONObject().put("name", album.getString("genre")));
		}
		return ok().put("genre", new JSONArray(genres.values()));
	}

	/** The flat album with its tracks; each track carries its album's fields and its stream. */
	private JSONObject album(JSONObject data, String base) throws JSONException {
		JSONObject album = copy(data, "tracks");
		String id = data.getString("album_id");
		album.put("album_artwork_url", image(base, "album", id));
		album.put("artist_picture_url", image(base, "artist", id));
		JSONArray tracks = new JSONArray();
		for (JSONObject track : list(data.getJSONArray("tracks"))) {
			JSONObject out = copy(track);
			for (String field : new String[] {"album_id", "album_name", "album_artwork_url", "release_date", "type_of_release", "published_date", "genre"}) {
				out.put("track_album_" + field.replaceFirst("^album_", ""), album.getString(field));
			}
			for (String field : new String[] {"name", "first_name", "last_name", "dob", "origin", "picture_url", "info", "genres", "label"}) {
				out.put("track_album_artist_" + field, album.getString("artist_" + field));
			}
			String url = base + "stream/track/" + track.getString("track_id") + ".mp3";
			out.put("streams", new JSONObject().put("MP3", new JSONArray().put(stream(base64(url), "audio/mpeg"))));
			tracks.put(out);
		}
		return album.put("tracks", tracks);
	}

	// --- news

	private JSONObject headlines(String category, String base) throws JSONException {
		JSONObject reply = ok();
		if ("home".equals(category)) {
			for (int i = 0; i < mNewsCategories.length(); i++) {
				reply.put(mNewsCategories.getString(i), news(mNewsCategories.getString(i), 0, 0, base));
			}
		} else {
			reply.put(category, new JSONObject().put("today", news(category, 0, 0, base)).put("yesterday", news(category, 1, 1, base)));
		}
		return reply;
	}

	/** The category's articles from offset on, newest first, of which only those before yesterday. */
	private JSONObject pastNews(Map<String, String> form, String base) throws JSONException {
		String category = form.get("category");
		JSONArray past = new JSONArray();
		for (JSONObject article : slice(news(category), form)) {
			if (article.getInt("days_ago") >= 2) {
				past.put(article(article, base));
			}
		}
		return ok().put(category, new JSONObject().put("past", past));
	}

	private JSONObject moreNews(Map<String, String> form, String base) throws JSONException {
		String category = form.get("category");
		JSONArray articles = new JSONArray();
		for (JSONObject article : slice(news(category), form)) {
			articles.put(article(article, base));
		}
		return ok().put(category, articles);
	}

	private JSONObject article(String id, String base) throws JSONException {
		JSONObject article = find(mArticles, "id", id);
		return article == null ? failure() : ok().put("article", article(article, base));
	}

	/** The articles of a category published from fromDays to toDays ago, newest first. */
	private JSONArray news(String category, int fromDays, int toDays, String base) throws JSONException {
		JSONArray articles = new JSONArray();
		for (JSONObject article : news(category)) {
			if (article.getInt("days_ago") >= fromDays && article.getInt("days_ago") <= toDays) {
				articles.put(article(article, base));
			}
		}
		return articles;
	}

	/** The data of a category's articles, newest first. */
	private List<JSONObject> news(String category) {
		List<JSONObject> articles = new ArrayList<>();
		for (JSONObject article : mArticles) {
			if (article.optString("category").equals(category)) {
				articles.add(article);
			}
		}
		articles.sort(Comparator.comparingInt((JSONObject article) -> article.optInt("days_ago"))
				.thenComparing(article -> article.optString("time"), Comparator.reverseOrder()));
		return articles;
	}

	private JSONObject article(JSONObject data, String base) throws JSONException {
		LocalDate day = LocalDate.now().minusDays(data.getInt("days_ago"));
		return copy(data, "days_ago", "time")
				.put("published", day + " " + data.getString("time"))
				.put("image_url", image(base, "article", data.getString("id")));
	}

	// --- radio

	private JSONObject defaultStation(String base) throws JSONException {
		JSONObject choice = mRadio.getJSONObject("default");
		return ok().put("override", new JSONObject().put("value", choice.getString("override")))
				.put("radio_station", station(find(mStations, "id", choice.getString("station")), base));
	}

	/** The programme on air now in the station's own time zone, ending after duration seconds. */
	private JSONObject schedule(String id, String base) throws JSONException {
		JSONObject station = find(mStations, "id", id);
		if (station == null) {
			return failure();
		}
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(station.getString("time_zone")));
		int second = now.toLocalTime().toSecondOfDay();
		JSONObject reply = ok();
		for (JSONObject programme : list(mRadio.getJSONObject("schedules").getJSONArray(station.getString("schedule")))) {
			int begin = secondOfDay(programme.getString("begin"));
			int end = secondOfDay(programme.getString("ending"));
			int left = end > begin ? (second >= begin && second < end ? end - second : -1)
					: (second >= begin ? 86400 - second + end : (second < end ? end - second : -1));
			if (left > 0) {
				reply.put("now", copy(programme)
						.put("duration", String.valueOf(left))
						.put("time_zone_name", now.getZone().getId())
						.put("gmt_offset", now.getOffset().getId().replace("Z", "+00:00"))
						.put("time_abbreviation", now.format(DateTimeFormatter.ofPattern("zzz", Locale.US)))
						.put("presenter_picture_url", image(base, "presenter", id)));
			}
		}
		return reply;
	}

	/** R3 by the device's country, or R4 by a country and its continent. */
	private JSONObject stations(Map<String, String> form, String base) throws JSONException {
		String code = form.getOrDefault("country_code", "");
		String continent = form.get("continent");
		List<JSONObject> stations = new ArrayList<>();
		for (JSONObject station : mStations) {
			JSONObject country = find(mCountries, "ISOCode", station.getString("country_code"));
			if (station.getString("country_code").equalsIgnoreCase(code)
					&& (continent == null || country != null && continent.equalsIgnoreCase(country.getString("Continent")))) {
				stations.add(station(station, base));
			}
		}
		return ok().put("radio_station", page(stations, form));
	}

	private JSONObject station(JSONObject data, String base) throws JSONException {
		String id = data.getString("id");
		JSONObject streams = new JSONObject()
				.put("AAC", new JSONArray().put(stream(base64(base + "stream/radio/" + id + ".aac"), "audio/aac")))
				.put("MP3", new JSONArray().put(stream(base64(base + "stream/radio/" + id + ".mp3"), "audio/mpeg")));
		return copy(data, "time_zone", "schedule").put("logo_url", image(base, "station", id)).put("streams", streams);
	}

	private JSONObject countries(Map<String, String> form) throws JSONException {
		String continent = form.getOrDefault("continent", "");
		String code = form.getOrDefault("code", "");
		JSONArray countries = new JSONArray();
		for (JSONObject country : mCountries) {
			if (continent.equalsIgnoreCase(country.getString("Continent")) || code.equalsIgnoreCase(country.getString("ContinentCode"))) {
				countries.put(copy(country, "ContinentCode"));
			}
		}
		return ok().put("country", countries);
	}

	// --- tv

	/** T1 lists every channel, T2 the free ones; the countries of the list come with every page. */
	private JSONObject channels(Map<String, String> form, boolean freeOnly, String base) throws JSONException {
		List<JSONObject> channels = new ArrayList<>();
		Map<String, JSONObject> locations = new LinkedHashMap<>();
		for (JSONObject channel : mChannels) {
			if (!freeOnly || channel.getBoolean("free")) {
				channels.add(channel(channel, base));
				locations.put(channel.getString("country_code"), new JSONObject()
						.put("country", channel.getString("country")).put("code", channel.getString("country_code")));
			}
		}
		return ok().put("location", new JSONArray(locations.values())).put("channel", page(channels, form));
	}

	/** The channels of the first channel's country, as the list the player holds, with new tokens. */
	private JSONObject channelHandshake(Map<String, String> form, String base) throws JSONException {
		String country = text(form, "countryCode");
		boolean commercial = text(form, "relevance").equals("commercial");
		JSONArray channels = new JSONArray();
		for (JSONObject channel : mChannels) {
			if (channel.getString("country_code").equalsIgnoreCase(country) && (commercial || channel.getBoolean("free"))) {
				channels.put(channel(channel, base));
			}
		}
		return ok().put("channel", channels);
	}

	private JSONObject channel(JSONObject data, String base) throws JSONException {
		String id = data.getString("id");
		String url = base + "stream/channel/" + id + ".m3u8" + token("ch", id);
		return copy(data, "free").put("logo_url", image(base, "channel", id))
				.put("streams", new JSONObject().put("HLS", new JSONArray().put(stream(xor(url), "application/x-mpegURL"))));
	}

	private JSONObject movies(Map<String, String> form, String base) throws JSONException {
		List<JSONObject> movies = new ArrayList<>();
		for (JSONObject movie : mMovies) {
			movies.add(movie(movie, base));
		}
		return ok().put("movie", page(movies, form));
	}

	private JSONObject movieHandshake(Map<String, String> form, String base) throws JSONException {
		JSONObject movie = find(mMovies, "id", text(form, "movie_id"));
		return movie == null ? failure() : ok().put("movie", movie(movie, base));
	}

	private JSONObject movie(JSONObject data, String base) throws JSONException {
		String id = data.getString("id");
		String url = base + "stream/movie/" + id + ".m3u8" + token("mid", id);
		return copy(data).put("has_purchased", mPaid ? "yes" : "no").put("cover_url", image(base, "movie", id))
				.put("streams", new JSONObject().put("HLS", new JSONArray().put(stream(xor(url), "application/x-mpegURL"))));
	}

	/** A fresh token for each request, valid from now for TOKEN_SECONDS. */
	private static String token(String idName, String id) {
		long start = System.currentTimeMillis() / 1000;
		return "?" + idName + "=" + id + "&st=" + start + "&et=" + (start + TOKEN_SECONDS) + "&token=" + UUID.randomUUID();
	}

	// --- maps

	/** The home screen: places, weather, radio and free TV of the device's country. */
	private JSONObject home(Map<String, String> form, String base) throws JSONException {
		JSONObject country = country(text(form, "countryCode"), text(form, "countryName"));
		JSONObject reply = ok();
		if (country == null) {
			return reply;
		}
		String code = country.getString("ISOCode");
		JSONArray prominent = new JSONArray();
		JSONArray obscure = new JSONArray();
		for (JSONObject place : mPlaces) {
			if (place.getString("country_code").equals(code)) {
				(place.optBoolean("prominent") ? prominent : obscure).put(place(place, base));
			}
		}
		reply.put("places", new JSONObject().put("prominent", prominent).put("obscure", obscure));
		JSONObject weather = mWeather.optJSONObject(code);
		if (weather != null) {
			reply.put("weather", weather(weather, text(form, "locality"), base));
		}
		JSONArray stations = new JSONArray();
		for (JSONObject station : mStations) {
			if (station.getString("country_code").equals(code)) {
				stations.put(station(station, base));
			}
		}
		JSONArray channels = new JSONArray();
		for (JSONObject channel : mChannels) {
			if (channel.getString("country_code").equals(code) && channel.getBoolean("free")) {
				channels.put(channel(channel, base));
			}
		}
		return reply.put("radio", new JSONObject().put("station", stations))
				.put("television", new JSONObject().put("channel", channels));
	}

	/** The country's weather, the locality's when the data has it, and a forecast from today on. */
	private JSONObject weather(JSONObject data, String locality, String base) throws JSONException {
		JSONObject weather = copy(data, "local", "forecast")
				.put("image", image(base, "weather", "now"))
				.put("image_background", image(base, "weather", "background"));
		JSONObject local = find(list(data.getJSONArray("local")), "locality", locality);
		if (local != null) {
			weather.put("local", new JSONObject().put("weather", copy(local)
					.put("image", image(base, "weather", "local"))
					.put("image_background", image(base, "weather", "background"))));
		}
		JSONArray cast = new JSONArray();
		List<JSONObject> days = list(data.getJSONArray("forecast"));
		for (int i = 0; i < days.size(); i++) {
			LocalDate date = LocalDate.now().plusDays(i);
			cast.put(copy(days.get(i))
					.put("day", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US))
					.put("date", date.format(DateTimeFormatter.ISO_LOCAL_DATE))
					.put("image", image(base, "forecast", String.valueOf(i)))
					.put("image_background", image(base, "weather", "background")));
		}
		return weather.put("forecast", new JSONObject().put("cast", cast));
	}

	private JSONObject placeList(Map<String, String> form, String base) throws JSONException {
		JSONObject country = country(text(form, "countryCode"), text(form, "countryName"));
		List<JSONObject> places = new ArrayList<>();
		for (JSONObject place : mPlaces) {
			if (country != null && place.getString("country_code").equals(country.getString("ISOCode"))) {
				places.add(place(place, base));
			}
		}
		return ok().put("place", page(places, form));
	}

	private JSONObject placeTypes() throws JSONException {
		JSONObject types = new JSONObject();
		for (int i = 0; i < mPlaceTypes.length(); i++) {
			types.put(mPlaceTypes.getString(i), mPlaceTypes.getString(i));
		}
		return ok().put("type", types);
	}

	/** Stores the place, which then shows among its country's places. */
	private JSONObject submitPlace(Map<String, String> form) throws JSONException {
		String status = "ok";
		JSONObject place = new JSONObject()
				.put("name", text(form, "name"))
				.put("address", text(form, "address"))
				.put("description", "")
				.put("phone", text(form, "phone_number"))
				.put("locality", text(form, "city"))
				.put("latitude", text(form, "latitude"))
				.put("longitude", text(form, "longitude"))
				.put("country", text(form, "country"))
				.put("country_code", text(form, "iso_code").toUpperCase(Locale.ROOT))
				.put("type", text(form, "type"))
				.put("prominent", false);
		try {
			Double.parseDouble(place.getString("latitude"));
			Double.parseDouble(place.getString("longitude"));
		} catch (NumberFormatException e) {
			status = "bad_position";
		}
		if (place.getString("name").isEmpty() || place.getString("type").isEmpty()) {
			status = "missing_fields";
		}
		if (status.equals("ok")) {
			mPlaces.add(place);
		}
		return ok().put("submission", new JSONObject().put("status", status));
	}

	private JSONObject place(JSONObject data, String base) throws JSONException {
		return copy(data, "prominent").put("icon", image(base, "icon", data.getString("type").toLowerCase(Locale.ROOT)))
				.put("location_photo_url", image(base, "place", data.getString("country_code").toLowerCase(Locale.ROOT)));
	}

	/** The country of a code, else of a name, from countries.json. */
	private JSONObject country(String code, String name) {
		JSONObject country = find(mCountries, "ISOCode", code);
		return country != null ? country : find(mCountries, "Name", name);
	}

	// --- shared

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", new JSONObject().put("value", "true"));
	}

	private static JSONObject failure() throws JSONException {
		return new JSONObject().put("success", new JSONObject().put("value", "false"));
	}

	private static JSONArray page(List<JSONObject> items, Map<String, String> form) {
		return new JSONArray(slice(items, form));
	}

	/** The items that the request's offset and limit ask for; all of them without paging. */
	private static List<JSONObject> slice(List<JSONObject> items, Map<String, String> form) {
		int from = Math.min(Math.max(number(form, "offset", 0), 0), items.size());
		int to = (int) Math.min((long) from + Math.max(number(form, "limit", items.size()), 0), items.size());
		return items.subList(from, to);
	}

	private static int number(Map<String, String> form, String name, int otherwise) {
		try {
			return Integer.parseInt(form.get(name));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** A Base64 field of the body, decoded; "" when it is missing. */
	private static String text(Map<String, String> form, String name) {
		return decode(form.getOrDefault(name, ""));
	}

	private static String decode(String value) {
		try {
			return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/** Audio stream URLs are plain Base64. */
	private static String base64(String url) {
		return Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
	}

	/** Video stream URLs are XORed with the app's Constant.P_URL, then Base64, as XOR.decrypt reads them. */
	private static String xor(String url) {
		String key = Constant.P_URL;
		char[] chars = url.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key.charAt(i % key.length()));
		}
		return Base64.getEncoder().encodeToString(new String(chars).getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject stream(String url, String type) throws JSONException {
		return new JSONObject().put("url", url).put("chromecast_content_type", type);
	}

	private static String image(String base, String kind, String id) {
		return base + "images/" + kind + "/" + id + ".png";
	}

	private static int secondOfDay(String time) {
		return time.equals("24:00") ? 86400 : LocalTime.parse(time).toSecondOfDay();
	}

	/** The first item whose field equals value, ignoring case, or null. */
	private static JSONObject find(List<JSONObject> items, String field, String value) {
		for (JSONObject item : items) {
			if (item.optString(field).equalsIgnoreCase(value)) {
				return item;
			}
		}
		return null;
	}

	/** A copy of a data record without the named fields, so that replies never change the data. */
	private static JSONObject copy(JSONObject data, String... without) throws JSONException {
		JSONObject copy = new JSONObject(data.toString());
		for (String field : without) {
			copy.remove(field);
		}
		return copy;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static String read(File folder, String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}
}
