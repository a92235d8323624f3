// Stand-in for the taxi company's server: answers the app's private/mobileapp/* requests from a
// small data file, keeping bookings in memory. JDK only; not part of the app build (the tests
// start it). Usage: java server.TaxiServer [port, default 8080] [data file, default stubs/server/data.txt]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public class TaxiServer {
	static final String PREFIX = "/private/mobileapp/";
	static final Map<String, List<String[]>> data = new HashMap<>();
	static final Map<String, String> bookings = new HashMap<>(); // reference -> booking reply
	static final Map<String, String> lastBooking = new HashMap<>(); // customer -> booking reply
	static final Set<String> cancelled = new HashSet<>();
	static int nextRef = 100001;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/data.txt");
		for (String line : Files.readAllLines(file)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
		}
		// The default executor handles one request at a time, so the maps need no locking.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", TaxiServer::handle);
		server.start();
		System.out.println("TaxiServer listening on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(x.getRequestURI().getRawQuery(), p);
			parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			out = path.startsWith(PREFIX) ? reply(path.substring(PREFIX.length()), p) : null;
		} catch (RuntimeException e) {
			out = fail("Bad request: " + e.getMessage());
		}
		int code = out == null ? 404 : 200;
		byte[] b = (out == null ? fail("Unknown path " + path) : out).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	// Adds the pairs of a query string or form-encoded body to p.
	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	// Returns the JSON reply for one operation, or null for an unknown one.
	static String reply(String op, Map<String, String> p) {
		switch (op) {
		case "findv1": {
			String q = p.getOrDefault("findPickup", "");
			List<String> r = new ArrayList<>();
			for (String[] f : rows("addr"))
				if (f[1].toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
					r.add(obj("description", f[1], "latitude", num(f[2]), "longitude", num(f[3]), "houseRequired", f[4]));
			return r.isEmpty() ? fail("No address found for \"" + q + "\"") : obj("success", 1, "findAddresses", r);
		}
		case "zoneinfov1": {
			double lat = arg(p, "latitude"), lng = arg(p, "longitude");
			for (String[] f : rows("zone")) {
				boolean in = f[4].equals("circle") ? km(lat, lng, num(f[5]), num(f[6])) <= num(f[7])
						: lat >= num(f[5]) && lng >= num(f[6]) && lat <= num(f[7]) && lng <= num(f[8]);
				if (in)
					return obj("success", 1, "waitTime", Integer.parseInt(f[2]), "zone", Integer.parseInt(f[1]),
							"fullyBookedTimes", f[3]);
			}
			return obj("success", 1, "waitTime", 0, "zone", -1, "fullyBookedTimes", "");
		}
		case "quotev1": {
			double fare = 3 + 1.8 * km(arg(p, "pickupLatitude"), arg(p, "pickupLongitude"),
					arg(p, "destLatitude"), arg(p, "destLongitude"));
			List<String> r = new ArrayList<>();
			for (int seats = 4; seats <= 8; seats += 2) {
				double min = fare * (1 + (seats - 4) * 0.15);
				r.add(obj("description", seats + " Seater", "minimumPrice", money(min), "maximumPrice", money(min * 1.2)));
			}
			return obj("success", 1, "prices", r);
		}
		case "locateallvehicles": {
			// Each car circles its data-file position, one step every 10 seconds.
			long t = System.currentTimeMillis() / 10000;
			List<String> r = new ArrayList<>();
			for (String[] f : rows("car")) {
				int id = Integer.parseInt(f[1]);
				double a = t * 0.3 + id;
				r.add(obj("id", id, "latitude", num(f[2]) + 0.002 * Math.sin(a), "longitude", num(f[3]) + 0.003 * Math.cos(a)));
			}
			return obj("success", 1, "disabled", 0, "mobileAppLocateVehicles", r);
		}
		case "pickupcoordinates":
			for (String k : new String[] { "bookPickUpId", "teleAtlasId", "bookPostCodeTaxiCompanyId" })
				for (String[] f : rows("pickup"))
					if (f[1].equals(p.get(k)))
						return f[2].equals("ll")
								? obj("success", 1, "latitude", Math.round(num(f[3]) * 3600000), "longitude", Math.round(num(f[4]) * 3600000))
								: obj("success", 1, "easting", num(f[3]), "northing", num(f[4]));
			return fail("Unknown location");
		case "cancelbooking": {
			String ref = p.get("reference");
			if (!bookings.containsKey(ref))
				return fail("Unknown booking " + ref);
			return cancelled.add(ref) ? obj("success", 1) : fail("Booking " + ref + " is already cancelled");
		}
		case "bookingv1": {
			String ref = String.valueOf(nextRef++);
			String b = obj("success", 1, "bookReference", ref, "bookCustomerReference", "C" + ref,
					"bookTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
			bookings.put(ref, b);
			lastBooking.put(customer(p), b);
			return b;
		}
		case "retrievebookingv1":
			return lastBooking.getOrDefault(customer(p), fail("No booking found"));
		}
		return null;
	}

	static String customer(Map<String, String> p) {
		return Objects.requireNonNull(p.get("uuid"), "missing parameter uuid") + "|" + p.get("taxiCompanyId");
	}

	static List<String[]> rows(String type) {
		return data.getOrDefault(type, List.of());
	}

	static double arg(Map<String, String> p, String name) {
		if (p.get(name) == null)
			throw new IllegalArgumentException("missing parameter " + name);
		return num(p.get(name));
	}

	static double num(String s) {
		return Double.parseDouble(s);
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// Great-circle distance in km (haversine).
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
	}

	static String fail(String description) {
		return obj("success", 0, "description", description);
	}

	// Tiny JSON writer: obj(key, value, ...). Values: Number, List of JSON texts (an array), else a string.
	static String obj(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < kv.length; i += 2)
			j.add(val(kv[i]) + ":" + val(kv[i + 1]));
		return j.toString();
	}

	static String val(Object v) {
		if (v instanceof Number)
			return v.toString();
		if (v instanceof List<?> l)
			return l.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
