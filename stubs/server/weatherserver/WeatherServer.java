// Stands in for the weather service's server: the API at https://api.osanywhereweather.com/4/ that MyWeatherService
// calls, and the picture hosts (http://static.*.example/blackboxuser/) of the Community screens.
// The answers are read from the app's code. Known devices and their readings come from a data file (devices.txt).
// The API answers on port 443 alone, with the key of javax.net.ssl.keyStore (the build makes target/weatherserver.p12).
// Run alone: java -Djavax.net.ssl.keyStore=target/weatherserver.p12 -Djavax.net.ssl.keyStorePassword=weatherserver
//   stubs/server/weatherserver/WeatherServer.java [data file] [port]
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WeatherServer implements HttpHandler {
	static final String[] SENSORS = { "temperature", "humidity", "pressure", "rain", "wind", "uv" };
	static final String[] BATTERY = { "TemperatureData", "HumidityData", "PressureData", "RainData", "WindData", "UVData" };
	static final String[] COMPASS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	static class User {
		String id, email, firstName, lastName, hash, token, avatar = "";
		Set<User> friends = new LinkedHashSet<>(), requests = new LinkedHashSet<>(); // requests: made to this user
		List<Map<String, Object>> notifications = new ArrayList<>();
	}

	static class Device {
		String mac, code, name, visibility, timezone = "UTC", avatar = "";
		double latitude, longitude, altitude;
		User owner; // null while the station is not registered
		Map<String, List<String>> channels = new LinkedHashMap<>(); // sensor -> channels
		Set<String> lowBattery = new HashSet<>(); // "sensor/channel"
		Map<String, TreeMap<Long, double[]>> readings = new HashMap<>(); // "sensor/channel" -> epoch second -> values
		Map<String, double[]> alerts = new HashMap<>(); // "sensor/channel" -> hi, lo, time of the reading last checked
	}

	static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	record Part(String fileName, byte[] data) {
	}

	private HttpServer mServer, mApiServer;
	private Map<String, User> mUsers = new LinkedHashMap<>(); // by lower-case e-mail
	private Map<String, User> mSessions = new HashMap<>();
	private Map<String, String> mChallenges = new HashMap<>(); // challenge -> lower-case e-mail
	private Map<String, Device> mDevices = new LinkedHashMap<>(); // by key(mac)
	private Map<String, byte[]> mPictures = new HashMap<>();
	private int mNextId = 1;

	/**
	 * Starts a server on port, for pictures, and on 443 with TLS, for the API (127.0.0.1, or where the hosts file puts the
	 * app's server) with the devices and readings of the data file.
	 */
	public static WeatherServer start(int port, Path devicesFile) throws IOException {
		WeatherServer server = new WeatherServer();
		server.load(devicesFile);
		InetAddress address = InetAddress.getByName(System.getProperty("jdk.net.hosts.file") == null ? "127.0.0.1" : "api.osanywhereweather.com");
		server.mServer = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.mServer.createContext("/", server);
		server.mServer.start();
		HttpsServer api = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		try {
			api.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		api.createContext("/", server);
		api.start();
		server.mApiServer = api;
		return server;
	}

	public void stop() {
		mServer.stop(0);
		mApiServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 1 ? Integer.parseInt(args[1]) : 80, Path.of(args.length > 0 ? args[0] : "stubs/server/devices.txt"));
	}

	/** A reading taken now (values as in the data file), then the owner's alert on that channel is checked. */
	public synchronized void addReading(String mac, String sensor, String channel, double... values) {
		Device d = mDevices.get(key(mac));
		d.readings.computeIfAbsent(sensor + "/" + channel, k -> new TreeMap<>()).put(System.currentTimeMillis() / 1000, values);
		check(d, sensor + "/" + channel);
	}

	private void load(Path file) throws IOException {
		long start = System.currentTimeMillis() / 1000;
		for (String line : Files.readAllLines(file)) {
			String[] t = line.trim().split("\\s+");
			if (t[0].equals("device")) {
				Device d = new Device();
				d.mac = t[1];
				d.code = t[2];
				for (String sensor : SENSORS)
					d.channels.put(sensor, new ArrayList<>());
				for (int i = 3; i < t.length; i++) {
					String[] sc = t[i].split("=");
					for (String c : sc[1].split(",")) {
						if (c.endsWith("!"))
							d.lowBattery.add(sc[0] + "/" + (c = c.substring(0, c.length() - 1)));
						d.channels.get(sc[0]).add(c);
					}
				}
				mDevices.put(key(d.mac), d);
			} else if (t[0].equals("reading")) {
				TreeMap<Long, double[]> r = mDevices.get(key(t[1])).readings.computeIfAbsent(t[2] + "/" + t[3], k -> new TreeMap<>());
				long step = Long.parseLong(t[4]) * 3600;
				for (int i = 5; i < t.length; i++)
					r.put(start - (t.length - 1 - i) * step, Arrays.stream(t[i].split("/")).mapToDouble(Double::parseDouble).toArray());
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = x.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/blackboxuser/")) {
				byte[] picture = mPictures.get(path.substring(14));
				if (picture == null)
					throw new Failure(404, "FILE_NOT_FOUND");
				send(x, 200, picture[0] == (byte) 0xFF ? "image/jpeg" : "image/png", picture);
				return;
			}
			if (!path.startsWith("/4/") || !(x instanceof HttpsExchange)) // no session key nor password in clear text
				throw new Failure(404, "NOT_FOUND");
			Map<String, Object> answer = answer(x, path.substring(3).split("/"), body);
			send(x, Integer.parseInt((String) answer.get("status")), "application/json; charset=utf-8", json(answer).getBytes(UTF_8));
		} catch (Exception e) {
			Failure f = e instanceof Failure ? (Failure) e : invalid(); // unparsable or missing input
			send(x, f.code, "application/json; charset=utf-8", json(obj("status", "" + f.code, "message", f.getMessage())).getBytes(UTF_8));
		}
	}

	private Map<String, Object> answer(HttpExchange x, String[] p, byte[] body) throws Exception {
		String method = x.getRequestMethod(), route = method + " " + p[0] + "/" + p[1];
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> f = form(x.getRequestURI().getRawQuery());
		if (type == null || !type.startsWith("multipart/"))
			f.putAll(form(new String(body, UTF_8)));
		switch (route) {
		case "GET account/challenge": {
			if (!mUsers.containsKey(p[2].toLowerCase()))
				throw new Failure(404, "USER_NOT_FOUND");
			String challenge = UUID.randomUUID().toString();
			mChallenges.put(challenge, p[2].toLowerCase());
			return obj("status", "200", "challenge", challenge);
		}
		case "POST account/authorization": {
			User u = mUsers.get(p[2].toLowerCase());
			String challenge = need(f, "challenge");
			if (u == null || !p[2].equalsIgnoreCase(mChallenges.remove(challenge)) || !hmac(u.hash, challenge).equals(f.get("password")))
				throw new Failure(401, "INVALID_CREDENTIALS");
			String skey = UUID.randomUUID().toString().replace("-", "");
			mSessions.put(skey, u);
			return obj("status", "201", "skey", skey, "user", obj("avatar_path", u.avatar));
		}
		case "POST account/profile": {
			User u = new User();
			u.email = p[2];
			if (mUsers.containsKey(u.email.toLowerCase()))
				throw new Failure(409, "PROFILE_ALREADY_EXIST");
			u.firstName = need(f, "first_name");
			u.lastName = need(f, "last_name");
			u.hash = need(f, "password");
			if (!u.email.matches(EMAIL))
				throw invalid();
			u.id = "" + mNextId++;
			mUsers.put(u.email.toLowerCase(), u);
			return obj("status", "201");
		}
		case "POST account/forgot": {
			String email = need(f, "email");
			if (!email.matches(EMAIL))
				throw new Failure(400, "INVALID_EMAIL");
			if (!mUsers.containsKey(email.toLowerCase()))
				throw new Failure(400, "USER_NOT_FOUND");
			return obj("status", "200", "message", "PASSWORD_RESET_SENT");
		}
		}
		String authorization = x.getRequestHeaders().getFirst("Authorization");
		User u = authorization == null || !authorization.startsWith("OSA ") ? null : mSessions.get(authorization.substring(4));
		if (u == null)
			throw new Failure(401, "INVALID_SESSION_ID");
		switch (route) {
		case "GET account/profile":
			return obj("status", "200", "user", obj("email", u.email, "first_name", u.firstName, "last_name", u.lastName,
					"avatar_prefix", "http://static.weatherco.example" + (port() == 80 ? "" : ":" + port()) + "/blackboxuser/", "avatar_path", u.avatar));
		case "POST account/avatar": {
			Part part = part(body, type);
			u.avatar = part.fileName().equals("null") ? "" : picture("u" + u.id, part.data());
			return obj("status", "200", "file_path", u.avatar);
		}
		case "POST account/apns":
			u.token = need(f, "token");
			return obj("status", "200", "message", "TOKEN_SAVED");
		case "GET account/notification": {
			String from = f.getOrDefault("from", "@all");
			List<Object> list = new ArrayList<>();
			for (int i = u.notifications.size() - 1; i >= 0; i--) { // newest first
				Map<String, Object> n = u.notifications.get(i);
				if (from.equals("@all") || Integer.parseInt((String) n.get("id")) >= Integer.parseInt(from)) {
					list.add(new LinkedHashMap<>(n));
					n.put("unread", "0");
				}
			}
			return obj("status", "200", "notifications", list);
		}
		case "GET station/list": {
			List<Object> list = new ArrayList<>();
			for (Device d : mDevices.values()) {
				if (d.owner != null && switch (p[2]) {
				case "@self" -> d.owner == u;
				case "@friends" -> u.friends.contains(d.owner) && visible(d, u);
				case "@all" -> d.visibility.equals("PUB");
				default -> d.owner.id.equals(p[2]) && visible(d, u);
				})
					list.add(obj("name", d.name, "mac_address", d.mac, "owner_id", d.owner.id, "owner_name", d.owner.firstName + " " + d.owner.lastName,
							"latitude", d.latitude, "longitude", d.longitude, "timezone", d.timezone, "avatar_path", d.avatar,
							"visibility", d.visibility, "altitude", String.valueOf(d.altitude)));
			}
			if (list.isEmpty() && p[2].equals("@self"))
				throw new Failure(404, "STATION_NOT_FOUND");
			return obj("status", "200", "stations", list);
		}
		case "GET station/timezone": // .../list/coordinate/{lat}/{lon}
			return obj("status", "200", "timezone", zones(number(p[4], 90), number(p[5], 180)));
		case "POST station/avatar": {
			Device d = device(p[2]);
			if (d.owner != null && d.owner != u) // the app sends the picture together with the registration
				throw new Failure(404, "BLACKBOX_NOT_FOUND");
			d.avatar = picture("s" + key(d.mac), part(body, type).data());
			return obj("status", "200", "file_path", d.avatar);
		}
		case "GET station/alert":
		case "POST station/alert":
		case "DELETE station/alert": {
			Device d = own(u, p[2]);
			String series = series(d, p[3], p[4]);
			if (method.equals("GET")) {
				double[] alert = d.alerts.getOrDefault(series, new double[] { 100000, -100000 });
				return obj("status", "200", "alerts", obj("hi", fmt(alert[0]), "lo", fmt(alert[1])));
			}
			if (method.equals("DELETE")) {
				d.alerts.remove(series);
				return obj("status", "200", "message", "ALERT_DELETED");
			}
			d.alerts.put(series, new double[] { Double.parseDouble(need(f, "hi")), Double.parseDouble(need(f, "lo")), 0 });
			check(d, series);
			return obj("status", "200", "message", "ALERT_SAVED");
		}
		case "GET weather/live": {
			Device d = seen(u, p[2]);
			double[] pressure = last(d, "pressure", null), wind = last(d, "wind", null);
			Map<String, Object> lowBattery = new LinkedHashMap<>();
			for (int i = 0; i < SENSORS.length; i++) {
				List<String> channels = new ArrayList<>();
				for (String c : d.channels.get(SENSORS[i]))
					if (d.lowBattery.contains(SENSORS[i] + "/" + c))
						channels.add(c);
				lowBattery.put(BATTERY[i], channels);
			}
			return obj("status", "200", "live", obj("temperature", value(last(d, "temperature", f.get("temperature_channel")), 0),
					"humidity", value(last(d, "humidity", f.get("humidity_channel")), 0), "pressure", value(pressure, 0),
					"sealevel_pressure", pressure == null ? "--" : fmt(seaLevel(d, pressure[0])), "rainfall", value(last(d, "rain", null), 0),
					"wind_speed", value(wind, 0), "wind_gust", value(wind, 1), "wind_angle", value(wind, 2),
					"wind_direction", wind == null ? "--" : compass(wind[2]), "uv", value(last(d, "uv", f.get("uv_channel")), 0),
					"forecast", forecast(d), "local_time", TIME.format(ZonedDateTime.now(ZoneId.of(d.timezone))), "low_battery", lowBattery));
		}
		case "GET weather/history":
			return history(seen(u, p[2]), p[3], p[4], p[5]);
		case "GET community/friend": // .../list
			return obj("status", "200", "friends", people(u.friends), "requests", people(u.requests));
		case "POST community/friend": {
			String name = u.firstName + " " + u.lastName;
			if (p[2].equals("accept")) {
				User o = person(p[3]);
				if (!u.requests.remove(o))
					throw new Failure(404, "USER_NOT_FOUND");
				o.requests.remove(u);
				u.friends.add(o);
				o.friends.add(u);
				notify(o, name + " accepted your friend request", "FRIEND_REQUEST_ACCEPTED", name, "FRIEND_REQUEST_ACCEPTED", "", "", "");
				return obj("status", "200", "message", "FRIEND_REQUEST_ACCEPTED");
			}
			User o = person(p[2]);
			if (!o.friends.contains(u) && o.requests.add(u))
				notify(o, name + " wants to be your friend", "FRIEND_REQUEST", name, "FRIEND_REQUEST", "", "", "");
			return obj("status", "200", "message", "FRIEND_REQUEST_SENT");
		}
		case "DELETE community/friend": {
			User o = person(p[2]);
			u.friends.remove(o);
			o.friends.remove(u);
			u.requests.remove(o);
			o.requests.remove(u);
			return obj("status", "200", "message", "FRIEND_DELETED");
		}
		}
		if (!p[0].equals("station") || p.length != 2)
			throw new Failure(404, "NOT_FOUND");
		if (method.equals("GET"))
			return obj("status", "200", "channels", seen(u, p[1]).channels);
		if (method.equals("DELETE")) {
			Device d = own(u, p[1]);
			d.owner = null;
			d.alerts.clear();
			d.avatar = "";
			return obj("status", "200", "message", "BLACKBOX_DELETED_SUCCESSFULLY");
		}
		// POST: registers the station with its code, or edits the owner's station without one
		String code = f.get("code");
		Device d = code == null ? own(u, p[1]) : device(p[1]);
		String name = need(f, "name"), visibility = need(f, "visibility"), timezone = ZoneId.of(need(f, "timezone")).getId();
		double latitude = number(f.get("latitude"), 90), longitude = number(f.get("longitude"), 180), altitude = number(f.get("altitude"), 10000);
		if (!visibility.matches("PRI|FRI|PUB"))
			throw invalid();
		if (code != null) {
			if (!code.equals(d.code))
				throw new Failure(403, "INVALID_REGISTRATION_CODE");
			if (d.owner != null)
				throw new Failure(403, "BLACKBOX_ALREADY_REGISTERED");
			d.owner = u;
		}
		d.name = name;
		d.visibility = visibility;
		d.timezone = timezone;
		d.latitude = latitude;
		d.longitude = longitude;
		d.altitude = altitude;
		if ("null".equals(f.get("avatar_path")))
			d.avatar = "";
		return code != null ? obj("status", "201", "message", "BLACKBOX_REGISTERED_SUCCESSFULLY")
				: obj("status", "200", "message", "BLACKBOX_UPDATED_SUCCESSFULLY");
	}

	/** Live, max, min and hourly average points of one sensor channel over the last day or week. */
	private Map<String, Object> history(Device d, String type, String channel, String period) {
		String series = series(d, type, channel);
		int hours = switch (period) {
		case "@day" -> 24;
		case "@week" -> 168;
		default -> throw invalid();
		};
		ZoneId zone = ZoneId.of(d.timezone);
		long start = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.HOURS).minusHours(hours).toEpochSecond();
		SortedMap<Long, double[]> readings = d.readings.getOrDefault(series, new TreeMap<>()).tailMap(start);
		TreeMap<Long, double[]> hourly = new TreeMap<>(); // hour -> sum, count
		double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, gust = -Double.MAX_VALUE;
		for (Map.Entry<Long, double[]> e : readings.entrySet()) {
			double[] v = e.getValue(), h = hourly.computeIfAbsent(e.getKey() - (e.getKey() - start) % 3600, k -> new double[2]);
			h[0] += v[0];
			h[1]++;
			max = Math.max(max, v[0]);
			min = Math.min(min, v[0]);
			gust = Math.max(gust, v[v.length > 1 ? 1 : 0]);
		}
		String key = switch (type) {
		case "rain" -> "rainfall";
		case "uv" -> "uv_index";
		case "wind" -> "average_speed";
		default -> type;
		};
		List<Object> points = new ArrayList<>();
		for (Map.Entry<Long, double[]> e : hourly.entrySet()) {
			double average = e.getValue()[0] / e.getValue()[1];
			points.add(obj("event_time", TIME.format(Instant.ofEpochSecond(e.getKey()).atZone(zone)), key,
					type.equals("humidity") || type.equals("uv") ? fmt(average) : (Object) (Math.round(average * 100) / 100.0)));
		}
		double[] live = readings.isEmpty() ? null : readings.get(readings.lastKey());
		String most = live == null ? "--" : fmt(max), least = live == null ? "--" : fmt(min);
		if (type.equals("wind"))
			return obj("status", "200", "live", obj("wind_speed", value(live, 0), "wind_angle", value(live, 2), "wind_direction", live == null ? "--" : compass(live[2])),
					"max", most, "min", least, "gust", live == null ? "--" : fmt(gust), "low_battery", d.lowBattery.contains(series), "points", points);
		return obj("status", "200", "live", value(live, 0), "max", most, "min", least,
				"sealevel_pressure", type.equals("pressure") && live != null ? fmt(seaLevel(d, live[0])) : "--",
				"low_battery", d.lowBattery.contains(series), "points", points);
	}

	/** Writes a notification to the owner when the latest reading of the series crosses the owner's alert. */
	private void check(Device d, String series) {
		double[] alert = d.alerts.get(series);
		TreeMap<Long, double[]> readings = d.readings.get(series);
		if (alert == null || readings == null || readings.lastKey() == alert[2])
			return;
		alert[2] = readings.lastKey();
		String type = series.substring(0, series.indexOf('/')), channel = series.substring(series.indexOf('/') + 1);
		double v = readings.lastEntry().getValue()[type.equals("wind") ? 1 : 0];
		String locKey = type.equals("rain") || type.equals("wind") ? (v >= alert[0] ? (type.equals("rain") ? "RAINFALL_REACHED" : "WIND_GUST_REACHED") : null)
				: v > alert[0] ? type.toUpperCase() + "_HIGH" : v < alert[1] ? type.toUpperCase() + "_LOW" : null;
		if (locKey != null)
			notify(d.owner, d.name + ": " + type + " " + fmt(v), locKey, fmt(locKey.endsWith("_LOW") ? alert[1] : alert[0]), "WEATHER_ALERT", d.mac, channel, type);
	}

	private void notify(User u, String message, String locKey, String arg, String type, String station, String channel, String sensor) {
		u.notifications.add(obj("id", "" + mNextId++, "message", message, "unread", "1", "event_time", TIME.format(ZonedDateTime.now()), "loc_key", locKey,
				"loc_args", List.of(arg), "userinfo", obj("type", type, "station", station, "channel", channel, "sensor", sensor)));
	}

	/** Zone ids whose standard offset is the coordinate's longitude in whole hours, those of its continent first; never empty. */
	static List<String> zones(double latitude, double longitude) {
		int offset = (int) Math.round(longitude / 15) * 3600;
		String region = longitude < -25 ? "America/" : longitude >= 60 ? (latitude < -10 ? "Australia/" : "Asia/")
				: latitude >= 35 ? "Europe/" : longitude >= 35 && latitude >= 12 ? "Asia/" : "Africa/";
		Instant now = Instant.now();
		List<String> zones = ZoneId.getAvailableZoneIds().stream()
				.filter(z -> z.matches("(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[A-Za-z_/-]+")
						&& ZoneId.of(z).getRules().getStandardOffset(now).getTotalSeconds() == offset)
				.sorted(Comparator.comparing((String z) -> !z.startsWith(region)).thenComparing(z -> z)).collect(Collectors.toList());
		zones.add(offset == 0 ? "UTC" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset / 3600));
		return zones;
	}

	private String picture(String prefix, byte[] data) {
		String path = prefix + "-" + mNextId++ + (data[0] == (byte) 0xFF ? ".jpg" : ".png");
		mPictures.put(path, data);
		return path;
	}

	private int port() {
		return mServer.getAddress().getPort();
	}

	private Device device(String mac) {
		Device d = mDevices.get(key(mac));
		if (d == null)
			throw new Failure(404, "BLACKBOX_NOT_FOUND");
		return d;
	}

	private Device own(User u, String mac) {
		Device d = device(mac);
		if (d.owner != u)
			throw new Failure(404, "BLACKBOX_NOT_FOUND");
		return d;
	}

	private Device seen(User u, String mac) {
		Device d = device(mac);
		if (!visible(d, u))
			throw new Failure(404, "BLACKBOX_NOT_FOUND");
		return d;
	}

	private static boolean visible(Device d, User u) {
		return d.owner != null && (d.owner == u || d.visibility.equals("PUB") || d.visibility.equals("FRI") && d.owner.friends.contains(u));
	}

	private User person(String idOrEmail) {
		for (User o : mUsers.values())
			if (o.id.equals(idOrEmail) || o.email.equalsIgnoreCase(idOrEmail))
				return o;
		throw new Failure(404, "USER_NOT_FOUND");
	}

	private static List<Object> people(Collection<User> users) {
		List<Object> list = new ArrayList<>();
		for (User o : users)
			list.add(obj("user_id", o.id, "email", o.email, "first_name", o.firstName, "last_name", o.lastName, "avatar_path", o.avatar));
		return list;
	}

	/** The series key of a known sensor channel. */
	private static String series(Device d, String type, String channel) {
		if (!d.channels.get(type).contains(channel))
			throw new Failure(404, "SENSOR_NOT_FOUND");
		return type + "/" + channel;
	}

	/** The latest reading of a sensor channel ("null" or none: the sensor's first channel), or null. */
	private static double[] last(Device d, String type, String channel) {
		List<String> channels = d.channels.get(type);
		TreeMap<Long, double[]> r = d.readings.get(type + "/" + (channel == null || channel.equals("null") ? (channels.isEmpty() ? "" : channels.get(0)) : channel));
		return r == null || r.isEmpty() ? null : r.lastEntry().getValue();
	}

	/** 0 partly cloudy, 1 sunny, 2 cloudy, 3 rainy, 4 snowy: from rain, temperature and the pressure of the last 3 hours. */
	private static String forecast(Device d) {
		double[] rain = last(d, "rain", null), temperature = last(d, "temperature", null);
		if (rain != null && rain[0] > 0)
			return temperature != null && temperature[0] <= 0 ? "4" : "3";
		TreeMap<Long, double[]> pressure = d.readings.get("pressure/" + (d.channels.get("pressure").isEmpty() ? "" : d.channels.get("pressure").get(0)));
		if (pressure == null)
			return "--";
		double now = pressure.lastEntry().getValue()[0];
		Map.Entry<Long, double[]> before = pressure.floorEntry(pressure.lastKey() - 3 * 3600);
		double change = before == null ? 0 : now - before.getValue()[0];
		return change < -1 ? "2" : now >= 1015 && change >= 0 ? "1" : "0";
	}

	private static double seaLevel(Device d, double pressure) {
		return pressure / Math.pow(1 - d.altitude / 44330, 5.255);
	}

	private static String compass(double angle) {
		return COMPASS[(int) Math.round(angle / 22.5) % 16];
	}

	private static String value(double[] values, int i) {
		return values == null ? "--" : fmt(values[i]);
	}

	/** A number with one or two decimals: 21.5, 0.12, 55.0. */
	static String fmt(double v) {
		String s = String.format(Locale.ROOT, "%.2f", v);
		return s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
	}

	private static double number(String s, double limit) {
		double v = Double.parseDouble(s);
		if (!(Math.abs(v) <= limit))
			throw invalid();
		return v;
	}

	private static String need(Map<String, String> form, String name) {
		String v = form.get(name);
		if (v == null || v.isEmpty())
			throw invalid();
		return v;
	}

	private static Failure invalid() {
		return new Failure(400, "REQUEST_INCOMPLETE_OR_INVALID");
	}

	private static String key(String mac) {
		return mac.replaceAll("[:-]", "").toUpperCase();
	}

	private static String hmac(String key, String message) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
		return HexFormat.of().formatHex(mac.doFinal(message.getBytes(UTF_8)));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> form = new HashMap<>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		return form;
	}

	/** The multipart/form-data field "avatar". */
	private static Part part(byte[] body, String type) {
		String text = new String(body, ISO_8859_1), boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		int head = text.indexOf("name=\"avatar\""), start = text.indexOf("\r\n\r\n", head) + 4;
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, start));
		return new Part(m.find() ? m.group(1) : "", Arrays.copyOfRange(body, start, text.indexOf(boundary, start)));
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static String json(Object v) {
		if (v instanceof Map<?, ?> m) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			m.forEach((k, e) -> j.add(json(k) + ":" + json(e)));
			return j.toString();
		}
		if (v instanceof Collection<?> c) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			c.forEach(e -> j.add(json(e)));
			return j.toString();
		}
		if (v instanceof String s) {
			StringBuilder b = new StringBuilder("\"");
			for (char ch : s.toCharArray())
				b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : "" + ch);
			return b.append('"').toString();
		}
		return String.valueOf(v); // numbers, booleans, null
	}

	private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, data.length);
		x.getResponseBody().write(data);
		x.close();
	}
}
