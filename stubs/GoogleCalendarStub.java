/*
 * Stand-in for the two Google endpoints the application uses: ClientLogin, which signs in any
 * user with a non-empty password and refuses the others, and a user's private/full calendar event
 * feed, served as Atom from the events kept here for that user. Events are put here with
 *
 *   curl -d 'title=Checkup&start=2026-12-17T09:00:00.000-08:00&end=2026-12-17T09:30:00.000-08:00' \
 *        http://localhost:8092/events/ann@gmail.com
 *
 * Start: java stubs/GoogleCalendarStub.java [port]   (port 8092 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCalendarStub {
	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Each user's events: title, start and end. */
	private static final Map<String, List<String[]>> events = new ConcurrentHashMap<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/accounts/ClientLogin", exchange -> {
			Map<String, String> form = form(exchange);
			// Any non-empty Passwd is accepted and Email is not checked in this stub, unlike
			// Google's ClientLogin, which signs in only with the account's own password.
			if (form.getOrDefault("Passwd", "").isEmpty()) {
				answer(exchange, 403, "text/plain", "Error=BadAuthentication\n");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			answer(exchange, 200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
		});
		server.createContext("/events/", exchange -> {
			Map<String, String> form = form(exchange);
			events.computeIfAbsent(user(exchange, 2), u -> new ArrayList<>())
					.add(new String[] { form.get("title"), form.get("start"), form.get("end") });
			answer(exchange, 201, "text/plain", "added\n");
		});
		server.createContext("/calendar/feeds/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !tokens.contains(auth.replaceFirst("^GoogleLogin auth=", ""))) {
				answer(exchange, 401, "text/plain", "Token invalid\n");
				return;
			}
			String user = user(exchange, 3);
			String feed = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
			StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
					+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>"
					+ "<id>" + feed + "</id><updated>2000-01-01T00:00:00.000Z</updated>"
					+ "<title type='text'>" + escape(user) + "</title>");
			// Every stored event of the user is listed here; query parameters such as start-min,
			// start-max and max-results, which Google's calendar feed applies, are ignored.
			List<String[]> list = events.getOrDefault(user, List.of());
			for (int i = 0; i < list.size(); i++)
				xml.append("<entry><id>" + feed + "/" + i + "</id><updated>2000-01-01T00:00:00.000Z</updated>"
						+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/g/2005#event'/>"
						+ "<title type='text'>" + escape(list.get(i)[0]) + "</title>"
						+ "<gd:when startTime='" + escape(list.get(i)[1]) + "' endTime='" + escape(list.get(i)[2]) + "'/></entry>");
			answer(exchange, 200, "application/atom+xml; charset=UTF-8", xml.append("</feed>").toString());
		});
		server.start();
		return server;
	}

	/** The decoded path segment at the index, e.g. 3 in /calendar/feeds/ann@gmail.com/private/full. */
	private static String user(HttpExchange exchange, int index) {
		return URLDecoder.decode(exchange.getRequestURI().getRawPath().split("/")[index], StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			form.put(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
		return form;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
	}
}
