/*
 * Stands in for the car service's web API, a server that commands cars. The real service can't be
 * had, so this is a plain stand-in: an HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1
 * whose state lives in memory, loaded from seed.txt beside this file. Each address in
 * src/main/res/values/urls.xml is a path here named after its string (joinurl, aux1url and aux2url
 * are /join, /aux1 and /aux2); the app posts form fields (multipart for the car photo) and gets
 * JSON in the fields that it parses. A command changes the car's state, a saved setting reads
 * back, and a wrong authcode or password is refused.
 * Start: java carservice.CarServer (port 8765), or CarServer.start(port).
 */
package carservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CarServer
{
	/** The seed when it is not on the class path: relative to the project's root. */
	private static final String SEED_FILE = "stubs/carservice/seed.txt";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** What a car has that its seed line doesn't give. */
	private static final String CAR_DEFAULTS = "mem_seq=|car_name=My car|car_profile=profile.jpeg|model=0"
			+ "|device_version=|main_version=|modem_version=|tel_num=|ble_mac=|ble_version="
			+ "|alert=0|door=0|trunk=0|engine=0|engine2=0|panic=0|valet=0|aux1=0|aux2=0|hood=0|light=0"
			+ "|smart_yn=0|auto_manual=0|shock_sensor=0|drive_lock=0|passive_arming=0|auto_door=0"
			+ "|low_battery=0|turbo=0|siren=0|timer_start=0|temperature=20|battery=12.5|km=0"
			+ "|x=37.5665|y=126.9780|gps_fix=1|speed=0|mil=0|fuel=32|rpm=800|accelerate=0|deceletation=0|dtc="
			+ "|gps_yn=Y|speed_use_yn=N|limit_km=0|time_use_yn=N|stime=22:00|etime=06:00"
			+ "|tracking_mode=1|time_interval=60|angle_value=30|gsensor=3|gsensor2=3|tiltsensor=0|towingsensor=0"
			+ "|option1=N|option2=0|option3=N|option4=0|option5=0|option6=10|option7=0|option8=0|option9=N|option10=N"
			+ "|menu1=Y|menu2=Y|menu3=Y|menu5=Y|menu6=Y|menu7=Y|menu8=Y|menu9=Y|menu10=Y|smartbattery=|alert_yn=N";

	/** The fields that a command or a status answer carries: "#" marks a whole number. */
	private static final String STATE = "#alert #engine #trunk #engine2 #door #panic #valet #aux1 #aux2";

	private static final String STATUS = STATE + " #hood #light #smart_yn #auto_manual #shock_sensor #drive_lock"
			+ " #passive_arming #auto_door #low_battery #turbo #siren #timer_start temperature battery #km car_profile";

	private static final List<String> COMMANDS = List.of("lockurl", "unlockurl", "startonurl", "startoffurl",
			"trunkurl", "panicurl", "aux1", "aux2");

	private static final List<String> STATUS_CALLS = List.of("statusurl", "statusurl2", "main_statusurl",
			"premium_Status", "premium_car_Status", "premium_car_Status_battery", "premium_car_Status_temper");

	/** Records by kind (member, car, alert, track, reading, poi, geo, schedule, share, faq). */
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	/** Authcodes issued at login, to the member's mem_seq. */
	private final Map<String, String> sessions = new HashMap<>();

	/** Uploaded car photos by "car_seq/file name", as imageurl + that path asks for them. */
	private final Map<String, byte[]> photos = new HashMap<>();

	private final SecureRandom random = new SecureRandom();
	private int lastSeq = 1000;
	private HttpServer server;
	private ExecutorService pool;

	/** Loads the seed and listens on 127.0.0.1 at the port. */
	public static CarServer start(int port) throws IOException
	{
		CarServer s = new CarServer();
		s.load();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::exchange);
		s.server.start();
		return s;
	}

	public void stop()
	{
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception
	{
		start(8765);
		System.out.println("car service stand-in on http://127.0.0.1:8765/");
		Thread.currentThread().join();
	}

	/** A copy of the car's record (state and settings), or null. */
	public synchronized Map<String, String> car(String carSeq)
	{
		Map<String, String> car = find("car", "car_seq", carSeq);
		return car == null ? null : new LinkedHashMap<>(car);
	}

	/** Copies of the records of one kind, e.g. "member", "alert", "share", "schedule", "poi". */
	public synchronized List<Map<String, String>> records(String kind)
	{
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> r : table(kind)) {
			copy.add(new LinkedHashMap<>(r));
		}
		return copy;
	}

	/**
	 * Reads seed.txt: one record a line, "kind|key=value|...". A value "@N HH:mm:ss" is that time N
	 * days from today, so the seeded alerts and trips fall on today and the days before.
	 */
	private void load() throws IOException
	{
		InputStream in = CarServer.class.getResourceAsStream("seed.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in != null ? in : new FileInputStream(SEED_FILE), UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] fields = line.split("\\|");
				Map<String, String> rec = new LinkedHashMap<>();
				for (int i = 1; i < fields.length; i++)
				{
					String v = fields[i].substring(fields[i].indexOf('=') + 1);
					if (v.startsWith("@")) {
						v = LocalDate.now().plusDays(Integer.parseInt(v.substring(1, v.indexOf(' ')))) + v.substring(v.indexOf(' '));
					}
					rec.put(fields[i].substring(0, fields[i].indexOf('=')), v);
				}
				table(fields[0]).add(rec);
			}
		}
		for (Map<String, String> car : table("car")) {
			fill(car);
		}
	}

	/** Gives a car the defaults, its plan and function seqs (its car_seq) and, with BLE, its keys. */
	private void fill(Map<String, String> car)
	{
		for (String d : CAR_DEFAULTS.split("\\|")) {
			car.putIfAbsent(d.substring(0, d.indexOf('=')), d.substring(d.indexOf('=') + 1));
		}
		for (int n = 1; n <= 7; n++)
		{
			car.putIfAbsent("option" + n + "_d", "0");
			car.putIfAbsent("option" + n + "_yn", "N");
		}
		car.putIfAbsent("car_plan_seq", car.get("car_seq"));
		car.putIfAbsent("car_function_seq", car.get("car_seq"));
		if (!car.get("ble_mac").isEmpty() && !car.containsKey("ble_auth")) newKeys(car);
	}

	/** A new BLE auth key and key table (14 keys of 16 hex digits, comma-separated). */
	private void newKeys(Map<String, String> car)
	{
		car.put("ble_auth", hex(8));
		StringBuilder table = new StringBuilder();
		for (int i = 0; i < 14; i++) {
			table.append(i == 0 ? "" : ",").append(hex(8));
		}
		car.put("ble_table", table.toString());
	}

	private String hex(int bytes)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			b.append(String.format("%02X", random.nextInt(256)));
		}
		return b.toString();
	}

	private void exchange(HttpExchange ex) throws IOException
	{
		try
		{
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), p, files);
			} else {
				form(new String(body, UTF_8), p);
			}
			Object answer;
			synchronized (this)
			{
				try {
					answer = answer(ex.getRequestURI().getPath().substring(1), p, files);
				} catch (RuntimeException e) {
					answer = reply(-1, "Bad request: " + e.getMessage());
				}
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
			} else if (answer instanceof byte[]) {
				send(ex, 200, "image/jpeg", (byte[]) answer);
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(UTF_8));
			}
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** URL-encoded fields; the first of two fields with one name counts. */
	private static void form(String text, Map<String, String> p)
	{
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) p.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	/** multipart/form-data: a file part gives its file name as the field and its bytes in files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files)
	{
		for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary)))
		{
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) continue;
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
			byte[] data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
			if (file.find())
			{
				p.put(name.group(1), file.group(1));
				files.put(name.group(1), data);
			} else {
				p.putIfAbsent(name.group(1), new String(data, UTF_8));
			}
		}
	}

	private static String json(Object v)
	{
		if (v == null || v instanceof Number) return String.valueOf(v);
		StringBuilder b = new StringBuilder();
		if (v instanceof Map)
		{
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List)
		{
			for (Object o : (List<?>) v) {
				b.append(b.length() == 0 ? "[" : ",").append(json(o));
			}
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : v.toString().toCharArray())
		{
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	/**
	 * The answer to one call: a JSON map, an HTML page (String), a photo (byte[]) or null for an
	 * unknown address. Runs under the server's lock.
	 */
	private Object answer(String path, Map<String, String> p, Map<String, byte[]> files)
	{
		if (path.startsWith("image/")) return photos.get(path.substring(6));
		Map<String, Object> a = reply(1, "OK");
		Map<String, String> member = find("member", "mem_seq", p.get("mem_seq"));
		Map<String, String> car = find("car", "car_seq", p.get("car_seq"));
		switch (path)
		{
		case "API/show_map.php":
			return page("Car position", "<p>" + esc(p.get("lat")) + ", " + esc(p.get("lon")) + "</p>", false);
		case "faq_url":
		case "url2":
			StringBuilder faq = new StringBuilder();
			for (Map<String, String> f : table("faq")) {
				faq.append("<h3>").append(esc(f.get("q"))).append("</h3><p>").append(esc(f.get("a"))).append("</p>");
			}
			return page("FAQ", faq.toString(), path.equals("faq_url"));
		case "new_zipcode":
			return page("Address", "<input id='a' placeholder='Address'><input id='b' placeholder='Detail'><input id='z' placeholder='Zip code'>"
					+ "<button onclick=\"TestApp.setAddress(z.value, a.value, b.value, z.value)\">OK</button>", false);
		case "service_join_url":
			String imei = p.getOrDefault("imei", "").trim();
			if (find("car", "device_code", imei) != null) return page("Service", "<p>Device " + esc(imei) + " is already registered.</p>", false);
			Map<String, String> device = rec("car_seq", next(), "device_code", imei);
			fill(device);
			table("car").add(device);
			return page("Service", "<p>Device " + esc(imei) + " is registered for the service. Join the app with this device code.</p>", false);
		case "loginurl":
			member = find("member", "web_id", p.get("id"));
			if (member == null || !member.get("web_pass").equals(p.get("pw"))) return reply(-1, "The ID or the password is wrong.");
			car = find("car", "mem_seq", member.get("mem_seq"));
			if (car == null) return reply(-1, "No car is registered to this member.");
			String authcode = hex(16);
			sessions.put(authcode, member.get("mem_seq"));
			a.put("authcode", authcode);
			a.put("mem_seq", member.get("mem_seq"));
			fields(a, car, "car_seq #model car_name car_profile device_version");
			a.put("device_code", a.remove("model"));
			if (!car.get("ble_mac").isEmpty())
			{
				fields(a, car, "ble_mac ble_version ble_auth");
				a.put("key_table", car.get("ble_table"));
			}
			return a;
		case "findidUrl":
		case "findpwUrl":
			member = owner(p.get("user_name"), find("car", "device_code", p.get("device_code")));
			if (member == null) return reply(-1, "No member has that name and device code.");
			if (path.equals("findidUrl")) a.put("id", member.get("web_id"));
			else a.put("msg", "The password goes to the phone number " + member.get("hp") + ".");
			return a;
		case "deviceregist":
			device = find("car", "device_code", p.get("device_code"));
			return device == null ? reply(1, "Unknown device code.") : device.get("mem_seq").isEmpty() ? reply(2, "The device can join.") : reply(3, "The device has already joined.");
		case "join":
			device = find("car", "device_code", p.get("device_code"));
			if (p.getOrDefault("web_id", "").isEmpty() || find("member", "web_id", p.get("web_id")) != null) return reply(0, "That ID is taken.");
			if (device == null || !device.get("mem_seq").isEmpty()) return reply(0, "The device code is unknown or has joined already.");
			member = rec("mem_seq", next(), "web_id", p.get("web_id"), "web_pass", p.get("web_pass"), "name", p.get("name"), "hp", p.get("hp"));
			table("member").add(member);
			device.put("mem_seq", member.get("mem_seq"));
			return reply(1, "Welcome. You can log in now.");
		case "searcch_share_url":
			return shareOwner(p) == null ? reply(-1, "No member has that ID or phone number.") : a;
		case "search_share_time_url":
			member = shareOwner(p);
			if (member == null || !period(p.get("start_time"), p.get("end_time"))) return reply(-2, "The owner or the time is wrong.");
			List<Object> free = new ArrayList<>();
			for (Map<String, String> c : all("car", "mem_seq", member.get("mem_seq"))) {
				if (!busy(c.get("car_seq"), p.get("start_time"), p.get("end_time"))) free.add(pick(c, "car_seq car_name"));
			}
			if (free.isEmpty()) return reply(-3, "The cars are shared at that time already.");
			a.put("mem_seq", member.get("mem_seq"));
			a.put("cars", free);
			return a;
		case "request_share_url":
			car = find("car", "car_seq", p.get("car_Seq"));
			if (member == null || car == null || !car.get("mem_seq").equals(member.get("mem_seq")) || !period(p.get("start_time"), p.get("end_time"))) {
				return reply(-2, "The request is wrong.");
			}
			table("share").add(rec("seq", next(), "car_seq", car.get("car_seq"), "request_name", p.get("request_name"), "request_tel", p.get("request_tel"),
					"device_id", p.get("device_id"), "device_token", p.get("device_token"), "start_date", p.get("start_time"), "end_date", p.get("end_time"), "permit", "0"));
			return reply(1, "The request went to the owner.");
		case "request_share_check_url":
			List<Object> cars = new ArrayList<>();
			for (Map<String, String> share : activeShares("device_id", p.get("device_uid")))
			{
				Map<String, String> c = find("car", "car_seq", share.get("car_seq"));
				Map<String, Object> row = pick(c, "car_seq");
				row.put("name", c.get("car_name"));
				row.put("lati", c.get("x"));
				row.put("longi", c.get("y"));
				row.put("startTime", share.get("start_date"));
				row.put("endTime", share.get("end_date"));
				if (!c.get("ble_mac").isEmpty()) fields(row, c, "ble_mac ble_auth ble_table");
				cars.add(row);
			}
			a.put("cars", cars);
			return a;
		}
		if (COMMANDS.contains(path) || STATUS_CALLS.contains(path)) return carCall(path, p, car);
		if (path.startsWith("gps") && !owns(p, car))
		{
			// The map tab reads the counts of places before the result, refusals included.
			Map<String, Object> refusal = signedIn(p) ? reply(-1, "No such car.") : reply(-2, "Please log in again.");
			refusal.put("poi_cnt", 0);
			refusal.put("geofence_cnt", 0);
			return refusal;
		}
		if (!signedIn(p)) return reply(-2, "Please log in again.");
		if (path.startsWith("morenum4_1url") && !p.getOrDefault("set_day", "").contains("Y")) return reply(-1, "A schedule needs a day.");
		Map<String, String> target;
		switch (path)
		{
		case "logout":
			sessions.remove(p.get("authcode"));
			return reply(1, "Logged out.");
		case "morenum7_2url":
			if (!member.get("web_pass").equals(p.get("old_pw"))) return reply(-1, "The password is wrong.");
			member.put("web_pass", p.get("new_pw"));
			return reply(1, "The password is changed.");
		case "morenum3_1url2":
			List<Object> list = new ArrayList<>();
			for (Map<String, String> c : all("car", "mem_seq", member.get("mem_seq")))
			{
				Map<String, Object> row = pick(c, "car_seq car_name car_profile device_version main_version modem_version tel_num");
				if (!c.get("ble_mac").isEmpty()) fields(row, c, "ble_mac ble_version ble_auth ble_table");
				list.add(row);
			}
			a.put("data", list);
			return a;
		case "alertsdelurl":
			for (String seq : p.getOrDefault("alert_seq", "").split(",")) {
				table("alert").remove(mine(p, "alert", "alert_seq", seq));
			}
			return reply(1, "Deleted.");
		case "alertsdayurl":
			String before = LocalDate.now().minusDays(Integer.parseInt(p.getOrDefault("del_day", "0"))).toString();
			table("alert").removeIf(al -> owns(p, find("car", "car_seq", al.get("car_seq"))) && al.get("regdate").compareTo(before) < 0);
			return reply(1, "Deleted.");
		case "schedulestatusurl":
		case "morenum4_1url2":
		case "morenum4url2":
			target = mine(p, "schedule", "smart_seq", p.get("smart_seq"));
			if (target == null) return reply(-1, "No such schedule.");
			if (path.equals("morenum4url2")) table("schedule").remove(target);
			else if (path.equals("schedulestatusurl")) target.put("status", p.get("status"));
			else save(target, p, "set_day set_week set_time_ampm set_hour set_min");
			return a;
		case "request_share_permit_url":
		case "request_share_del_url":
			target = mine(p, "share", "seq", p.get("seq"));
			if (target == null) return reply(-1, "No such request.");
			if (path.equals("request_share_del_url")) table("share").remove(target);
			else target.put("permit", p.get("permit"));
			return a;
		case "function14url":
			target = mine(p, "car", "car_function_seq", p.get("car_function_seq"));
			if (target == null) return reply(-1, "No such car.");
			return save(target, p, "option1 option2 option3 option4 option5 option6 option7 option8 option9 option10");
		case "smartalarm2":
		case "smartalarm3":
		case "smartalarm4":
			target = mine(p, "car", "car_plan_seq", p.get("car_plan_seq"));
			if (target == null) return reply(-1, "No such plan.");
			String item = "option" + p.get("num");
			if (path.equals("smartalarm4")) target.put("alert_yn", p.get("alert_yn"));
			else if (path.equals("smartalarm2")) target.put(item + "_yn", p.get("option_yn"));
			else if (p.containsKey("km_m")) target.put(item + "_d", p.get("km_m"));
			else target.put(item + "_km", p.get("km"));
			return a;
		}
		if (car == null || !owns(p, car)) return reply(-1, "No such car.");
		return carSetting(path, p, files, car, a);
	}

	/** The calls about one car of the member's own (car_seq posted). */
	private Object carSetting(String path, Map<String, String> p, Map<String, byte[]> files, Map<String, String> car, Map<String, Object> a)
	{
		String carSeq = car.get("car_seq");
		List<Map<String, Object>> rows = new ArrayList<>();
		switch (path)
		{
		case "gpsurl2":
		case "gpsTesturl":
			fields(a, car, "%x %y #gps_fix #speed");
			a.put("speed_unit", "km");
			for (String kind : new String[] {"poi", "geo"})
			{
				List<Object> places = new ArrayList<>();
				for (Map<String, String> place : all(kind, "car_seq", carSeq))
				{
					Map<String, Object> row = pick(place, kind.equals("poi") ? "#seq name addr %lati %longi in out" : "#seq name addr %lati %longi in out #limit");
					row.put("sort", places.size() + 1);
					places.add(row);
				}
				a.put(kind.equals("poi") ? "poi_cnt" : "geofence_cnt", places.size());
				a.put(kind.equals("poi") ? "poi_data" : "geofence_data", places);
			}
			List<Map<String, Object>> trips = trips(carSeq);
			a.put("track_data", trips.isEmpty() ? List.of(Map.of("reportTime", "-1")) : trips);
			return a;
		case "trackingurl":
			String mode = p.getOrDefault("search_mode", "0");
			String from = mode.equals("2") ? p.get("start_date") : LocalDate.now().minusDays(mode.equals("1") ? 1 : 0).toString();
			String to = mode.equals("2") ? p.get("end_date") : from;
			for (Map<String, String> point : all("track", "car_seq", carSeq))
			{
				String day = point.get("regdate").substring(0, 10);
				if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) rows.add(pick(point, "%lat %long %distance #speed regdate"));
			}
			a.put("data", rows);
			return a;
		case "new_trackingurl":
			double total = 0;
			int maxSpeed = 0;
			int[] speeds = new int[16], rpms = new int[10];
			for (Map<String, String> point : all("track", "car_seq", carSeq))
			{
				if (!point.get("report").equals(p.get("report_time"))) continue;
				int speed = Integer.parseInt(point.get("speed"));
				total = Math.round((total + Double.parseDouble(point.get("distance"))) * 10) / 10.0;
				Map<String, Object> row = pick(point, "%lat %long #speed regdate");
				row.put("total_distance", total);
				rows.add(row);
				maxSpeed = Math.max(maxSpeed, speed);
				speeds[Math.min(15, speed / 10)]++;
				// A point without its own rpm counts at the car's; buckets of 500 rpm from "~1000" to "5000~".
				rpms[Math.min(9, Math.max(0, (Integer.parseInt(point.getOrDefault("rpm", car.get("rpm"))) - 501) / 500))]++;
			}
			if (rows.isEmpty()) return reply(-1, "No tracking on that trip.");
			rows.get(rows.size() - 1).put("last_distance", Integer.valueOf(car.get("km")));
			a.put("data", rows);
			a.put("max_speed", maxSpeed);
			a.put("oddmeter", Integer.toHexString((int) total));
			for (int i = 0; i < speeds.length; i++) {
				a.put("speed_interval_" + i, speeds[i]);
			}
			for (int i = 0; i < rpms.length; i++) {
				a.put("rpm_interval_" + i, rpms[i]);
			}
			fields(a, car, "#mil fuel");
			a.put("engine_temperature", (int) Double.parseDouble(car.get("temperature")));
			return a;
		case "poiaddurl":
		case "geoaddurl":
			Map<String, String> place = rec("seq", next(), "car_seq", carSeq, "name", p.get("name"), "addr", p.get("addr"), "lati", p.get("lat"),
					"longi", p.get("lng"), "in", p.get("alert_type1"), "out", p.get("alert_type2"), "limit", p.get("over_km"));
			table(path.equals("poiaddurl") ? "poi" : "geo").add(place);
			return reply(1, "Saved.");
		case "poideleteurl":
		case "geodeleteurl":
			Map<String, String> gone = mine(p, path.equals("poideleteurl") ? "poi" : "geo", "seq", p.get("seq"));
			if (gone == null) return reply(-1, "No such place.");
			table(path.equals("poideleteurl") ? "poi" : "geo").remove(gone);
			return reply(1, "Deleted.");
		case "alertsurl":
			String since = LocalDate.now().minusDays(Integer.parseInt(p.getOrDefault("dis_date", "7")) - 1).toString();
			for (Map<String, String> alert : all("alert", "car_seq", carSeq))
			{
				if (alert.get("regdate").compareTo(since) < 0) continue;
				Map<String, Object> row = pick(alert, "alert_seq #alert_type alert_msg regdate %latitude %longitude acs_type");
				row.put("car_name", car.get("car_name"));
				rows.add(row);
			}
			if (rows.isEmpty()) return reply(2, "No alerts in those days.");
			rows.sort(Comparator.comparing((Map<String, Object> r) -> r.get("regdate").toString()).reversed());
			a.put("data", rows);
			return a;
		case "tracking_get_url":
			return fields(a, car, "tracking_mode time_interval angle_value");
		case "tracking_set_url":
			// The app reads mode 3 back by its angle (30 is its choice 3, another angle its choice 4), so its mode 4 is kept as mode 3.
			if (p.getOrDefault("tracking_mode", "").matches("[34]"))
			{
				car.put("angle_value", p.get("tracking_mode").equals("3") ? "30" : "20");
				p.put("tracking_mode", "3");
			}
			return save(car, p, "tracking_mode");
		case "gsensor_get_url":
			a.put("shock_sensor", car.get("gsensor"));
			a.put("shock_sensor2", car.get("gsensor2"));
			a.put("tilt_sensor", car.get("tiltsensor"));
			a.put("towing_sensor", car.get("towingsensor"));
			return a;
		case "gsensor_set_url":
			return save(car, p, "gsensor gsensor2 tiltsensor towingsensor");
		case "external_Setting":
			return fields(a, car, "gps_yn speed_use_yn limit_km time_use_yn stime etime");
		case "set_GpsUse":
			return save(car, p, "gps_yn");
		case "set_over_speed":
			car.put("speed_use_yn", p.get("onoff"));
			car.put("limit_km", p.get("speed"));
			return a;
		case "set_curfew":
			car.put("time_use_yn", p.get("onoff"));
			if ("Y".equals(p.get("onoff")))
			{
				car.put("stime", p.get("stime01") + ":" + p.get("stime02"));
				car.put("etime", p.get("etime01") + ":" + p.get("etime02"));
			}
			return a;
		case "updateCarStatusUrl":
			fields(a, car, "car_function_seq option1 #option2 option3 #option4 #option5 #option6 #option7 #option8 option9 option10");
			a.put("modem_ver", car.get("modem_version"));
			a.put("menu", pick(car, "menu1 menu2 menu3 menu5 menu6 menu7 menu8 menu9 menu10"));
			a.put("device_code", Integer.valueOf(car.get("model")));
			a.put("smartbattery", car.get("smartbattery").isEmpty() ? null : Integer.valueOf(car.get("smartbattery")));
			return a;
		case "smartlowbatteryyrl":
			car.put("smartbattery", "Y".equals(p.get("onoff")) ? p.get("battery") : "");
			return a;
		case "obd_function_url":
			int option = Integer.parseInt(p.getOrDefault("command_option", "0"));
			String dtc = car.get("dtc");
			if (option == 0 && dtc.isEmpty()) return reply(2, "No trouble codes.");
			if (option == 1) car.put("dtc", "");
			a.put("result_option", option);
			a.put("result_data", option == 0 ? "DTC," + dtc.split(",").length + "," + dtc
					: option == 1 ? "CLEAR,0" : "TEMP," + ((int) Double.parseDouble(car.get("temperature")) + 40));
			return a;
		case "command_test_url":
			StringBuilder packet = new StringBuilder(car.get("device_code")).append(' ');
			for (byte b : p.getOrDefault("command", "").getBytes(UTF_8)) {
				packet.append(String.format("%02X", b));
			}
			a.put("packet", packet.toString());
			return a;
		case "ble_authKey_url":
		case "ble_changeTable_url":
		case "ble_keyChange_url":
			if (car.get("ble_mac").isEmpty()) return reply(2, "The car has no BLE module.");
			if (path.equals("ble_keyChange_url"))
			{
				newKeys(car);
				a.put("result", 4);
			}
			if (!path.equals("ble_changeTable_url")) a.put("auth_key", car.get("ble_auth"));
			if (!path.equals("ble_authKey_url")) a.put("key_table", car.get("ble_table"));
			else a.put("ble_mac", car.get("ble_mac"));
			return a;
		case "morenum3_1url":
			if (p.containsKey("car_name")) car.put("car_name", p.get("car_name"));
			if (files.containsKey("car_photo"))
			{
				photos.put(carSeq + "/" + p.get("car_photo"), files.get("car_photo"));
				// profile.jpeg, a car's name before its first photo, gives its newest photo: the app keeps that name then.
				photos.put(carSeq + "/profile.jpeg", files.get("car_photo"));
				car.put("car_profile", p.get("car_photo"));
			}
			return reply(1, "Saved.");
		case "morenum4url1":
			a.put("time_engine", car.get("option6"));
			for (Map<String, String> s : all("schedule", "car_seq", carSeq)) {
				rows.add(pick(s, "smart_seq set_day set_week set_time_ampm set_hour set_min status regdate"));
			}
			a.put("data", rows);
			return a;
		case "morenum4_1url":
			Map<String, String> schedule = rec("smart_seq", next(), "car_seq", carSeq, "status", "Y", "regdate", LocalDateTime.now().format(TIME));
			table("schedule").add(schedule);
			return save(schedule, p, "set_day set_week set_time_ampm set_hour set_min");
		case "smartalarm":
			for (int n = 1; n <= 7; n++) {
				fields(a, car, "option" + n + "_d option" + n + "_yn");
			}
			fields(a, car, "alert_yn car_plan_seq km");
			return a;
		case "request_share_list_url":
			for (Map<String, String> share : all("share", "car_seq", carSeq))
			{
				Map<String, Object> row = pick(share, "seq car_seq start_date end_date permit");
				row.put("car_name", car.get("car_name"));
				row.put("send_name", share.get("request_name"));
				row.put("send_tel", share.get("request_tel"));
				rows.add(row);
			}
			if (rows.isEmpty()) return reply(2, "No share requests.");
			a.put("share_list", rows);
			return a;
		}
		return null;
	}

	/**
	 * A command or a status call: the owner may make it, and so may the phone (its device_token)
	 * that holds a permitted share of the car for this time. A refusal still tells the car's state.
	 */
	private Object carCall(String path, Map<String, String> p, Map<String, String> car)
	{
		if (car == null) return reply(-1, "No such car.");
		boolean shared = false;
		for (Map<String, String> share : activeShares("device_token", p.get("device_token"))) {
			shared |= share.get("car_seq").equals(car.get("car_seq"));
		}
		if (!owns(p, car) && !shared) return fields(signedIn(p) ? reply(-1, "This car is not yours.") : reply(-2, "Please log in again."), car, STATE);
		String msg = "OK";
		switch (path)
		{
		case "lockurl":
			car.put("alert", "1");
			msg = "Locked.";
			break;
		case "unlockurl":
			car.put("alert", "0");
			msg = "Unlocked.";
			break;
		case "startonurl":
		case "startoffurl":
			String on = path.equals("startonurl") && !car.get("engine2").equals("1") ? "1" : "0";
			car.put("engine", on);
			car.put("engine2", on);
			msg = on.equals("1") ? "Engine started." : "Engine stopped.";
			break;
		case "trunkurl":
		case "panicurl":
		case "aux1":
		case "aux2":
			String part = path.replace("url", "");
			car.put(part, car.get(part).equals("1") ? "0" : "1");
			msg = part + (car.get(part).equals("1") ? " is on." : " is off.");
			break;
		}
		Map<String, Object> a = fields(reply(1, msg), car, COMMANDS.contains(path) ? STATE : STATUS);
		if (COMMANDS.contains(path)) return a;
		a.put("update_yn", "Y");
		a.put("curr_temp", Integer.toString((int) Double.parseDouble(car.get("temperature"))));
		List<Object> battery = new ArrayList<>(), temperature = new ArrayList<>();
		for (Map<String, String> r : all("reading", "car_seq", car.get("car_seq")))
		{
			battery.add(pick(r, "%battery regidate"));
			temperature.add(pick(r, "#temperature regidate"));
		}
		a.put("battery_data", battery);
		a.put("temperature_data", temperature);
		List<Map<String, Object>> trips = trips(car.get("car_seq"));
		a.put("recent_data", trips.isEmpty() ? 0 : 1);
		if (!trips.isEmpty())
		{
			a.putAll(trips.get(0));
			a.put("regidate", a.remove("reportTime"));
			int max = 0;
			for (Map<String, String> point : all("track", "car_seq", car.get("car_seq"))) {
				if (point.get("report").equals(a.get("regidate"))) max = Math.max(max, Integer.parseInt(point.get("speed")));
			}
			a.put("max_speed", Integer.toString(max));
			fields(a, car, "mil fuel rpm accelerate deceletation");
		}
		return a;
	}

	/** The car's trips, newest first: the points of one report time, from the first to the last. */
	private List<Map<String, Object>> trips(String carSeq)
	{
		TreeMap<String, Map<String, Object>> trips = new TreeMap<>(Comparator.reverseOrder());
		for (Map<String, String> point : all("track", "car_seq", carSeq))
		{
			Map<String, Object> trip = trips.computeIfAbsent(point.get("report"), r -> new LinkedHashMap<>(Map.of("reportTime", r)));
			trip.putIfAbsent("startTime", point.get("regdate"));
			trip.put("endTime", point.get("regdate"));
		}
		return new ArrayList<>(trips.values());
	}

	/** The permitted shares whose time is now, of the phone whose field (device_id or device_token) is given. */
	private List<Map<String, String>> activeShares(String field, String value)
	{
		String now = LocalDateTime.now().format(TIME);
		List<Map<String, String>> active = new ArrayList<>();
		for (Map<String, String> share : all("share", field, value)) {
			if (share.get("permit").equals("1") && share.get("start_date").compareTo(now) <= 0 && share.get("end_date").compareTo(now) >= 0) active.add(share);
		}
		return active;
	}

	/** Whether a permitted share of the car overlaps the time. */
	private boolean busy(String carSeq, String start, String end)
	{
		for (Map<String, String> share : all("share", "car_seq", carSeq)) {
			if (share.get("permit").equals("1") && share.get("start_date").compareTo(end) < 0 && share.get("end_date").compareTo(start) > 0) return true;
		}
		return false;
	}

	/** Whether both are times ("yyyy-MM-dd HH:mm:ss") and the end is after the start. */
	private static boolean period(String start, String end)
	{
		try {
			return LocalDateTime.parse(end, TIME).isAfter(LocalDateTime.parse(start, TIME));
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The member whose car is shared: by ID, or by phone number when no ID is given. */
	private Map<String, String> shareOwner(Map<String, String> p)
	{
		String id = p.getOrDefault("id", "");
		return id.isEmpty() ? find("member", "hp", p.getOrDefault("tel", "").replaceAll("[^0-9]", "")) : find("member", "web_id", id);
	}

	/** The owner of the car if the owner has that name. */
	private Map<String, String> owner(String name, Map<String, String> car)
	{
		Map<String, String> member = car == null ? null : find("member", "mem_seq", car.get("mem_seq"));
		return member != null && member.get("name").equals(name) ? member : null;
	}

	/** Whether the authcode is the one issued to mem_seq. */
	private boolean signedIn(Map<String, String> p)
	{
		String memSeq = sessions.get(p.get("authcode"));
		return memSeq != null && memSeq.equals(p.get("mem_seq"));
	}

	private boolean owns(Map<String, String> p, Map<String, String> car)
	{
		return car != null && signedIn(p) && car.get("mem_seq").equals(p.get("mem_seq"));
	}

	/** The record of the kind whose key has the value, if it belongs to a car of the signed-in member. */
	private Map<String, String> mine(Map<String, String> p, String kind, String key, String value)
	{
		Map<String, String> r = find(kind, key, value);
		return r != null && owns(p, find("car", "car_seq", r.get("car_seq"))) ? r : null;
	}

	private List<Map<String, String>> table(String kind)
	{
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private Map<String, String> find(String kind, String key, String value)
	{
		List<Map<String, String>> found = all(kind, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private List<Map<String, String>> all(String kind, String key, String value)
	{
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : table(kind)) {
			if (value != null && value.equals(r.get(key))) found.add(r);
		}
		return found;
	}

	/** Stores the posted fields that are named; answers result 1. */
	private static Map<String, Object> save(Map<String, String> rec, Map<String, String> p, String names)
	{
		for (String name : names.split(" ")) {
			if (p.containsKey(name)) rec.put(name, p.get(name));
		}
		return reply(1, "Saved.");
	}

	private String next()
	{
		return Integer.toString(++lastSeq);
	}

	/** A record from key, value pairs; a missing value is empty. */
	private static Map<String, String> rec(String... pairs)
	{
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			r.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return r;
	}

	private static Map<String, Object> reply(int result, String msg)
	{
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("result", result);
		a.put("msg", msg);
		return a;
	}

	private static Map<String, Object> pick(Map<String, String> rec, String names)
	{
		return fields(new LinkedHashMap<>(), rec, names);
	}

	/** Puts the named fields of the record into the answer: "#" makes a whole number, "%" a decimal. */
	private static Map<String, Object> fields(Map<String, Object> out, Map<String, String> rec, String names)
	{
		for (String name : names.split(" "))
		{
			char kind = name.charAt(0);
			String key = kind == '#' || kind == '%' ? name.substring(1) : name;
			String v = rec.getOrDefault(key, "");
			out.put(key, kind == '#' ? (Object) (int) Double.parseDouble(v.isEmpty() ? "0" : v)
					: kind == '%' ? (Object) Double.parseDouble(v.isEmpty() ? "0" : v) : v);
		}
		return out;
	}

	private static String page(String title, String body, boolean dark)
	{
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body style='"
				+ (dark ? "background:#000;color:#fff" : "background:#fff;color:#000") + "'><h2>" + title + "</h2>" + body + "</body></html>";
	}

	private static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
}
