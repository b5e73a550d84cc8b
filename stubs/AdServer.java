// Stand-in for the ad server, which can't be had; not the real server. It keeps each device's points in memory,
// checks the signatures that the SDK makes, prints the reports it takes and serves the files of a folder.
// Start: java stubs/AdServer.java <port> <folder>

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
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	// the secrets that the SDK signs with (com.renlania.AppConfig)
	private static final String SIGN_SECRET = "renlania-report";
	private static final String SECRET = "renlania" + "-points-" + "sign";

	private static final Map<String, Long> POINTS = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/points/", AdServer::points);
		server.createContext("/report", AdServer::report);
		server.createContext("/", exchange -> serveFile(exchange, folder));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ad server on http://localhost:" + port + "/, serving " + folder);
	}

	private static synchronized void points(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int at = body.lastIndexOf("&auth=");
		String key = md5(Base64.getEncoder().encodeToString(SECRET.getBytes(StandardCharsets.UTF_8)));
		if (at < 0 || !md5(body.substring(0, at) + key).equals(body.substring(at + 6))) {
			answer(exchange, refusal("bad signature"));
			return;
		}
		Map<String, String> params = parse(body);
		String device = params.get("device_id");
		long total = POINTS.getOrDefault(device, 0L);
		String action = exchange.getRequestURI().getPath().substring("/points/".length());
		if (!action.equals("total")) {
			long amount;
			try {
				amount = Long.parseLong(params.get("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount < 1) {
				answer(exchange, refusal("the amount must be at least 1"));
				return;
			}
			if (action.equals("give")) {
				total += amount;
			} else if (action.equals("spend") && amount <= total) {
				total -= amount;
			} else {
				answer(exchange, refusal(action.equals("spend") ? "not enough points" : "unknown request"));
				return;
			}
			POINTS.put(device, total);
		}
		answer(exchange, "{\"success\":true,\"currency_name\":\"points\",\"total\":" + total + "}");
	}

	private static void report(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String device = params.getOrDefault("device_id", "");
		if (device.isEmpty() || device.equals("null") || device.equals("000000000000000") || device.equals("0")) {
			device = "emulator0000000";
		}
		String p = params.getOrDefault("p", "");
		if (!md5(p + device.toLowerCase() + SIGN_SECRET).equals(params.get("token"))) {
			System.out.println("report refused: bad token");
			answer(exchange, refusal("bad token"));
			return;
		}
		System.out.println("report ad_id=" + params.get("ad_id") + " p=" + p + " app_id=" + params.get("app_id"));
		answer(exchange, "{\"success\":true}");
	}

	private static void serveFile(HttpExchange exchange, Path folder) throws IOException {
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file);
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (!m.matches()) {
			send(exchange, 200, data);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		if (from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(exchange, 206, Arrays.copyOfRange(data, from, to + 1));
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String refusal(String message) {
		return "{\"success\":false,\"message\":\"" + message + "\"}";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
