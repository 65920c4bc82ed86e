/*
 * Stand-in for the token-call HTTP service that places reminder and cancel calls, which
 * PhoneHelper.call reaches at ReminderSettings' reminder.tokenCallURL. It places no call: it
 * records and prints each request it gets, and answers as the real service does, with a session id
 * when the request carries a token and a number to dial, and a "failure: ..." line otherwise.
 *
 * Start: java stubs/TokenCallStub.java [port]   (port 8091 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TokenCallStub {
	/** The parameters of each request received, oldest first. */
	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> call = new LinkedHashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
				call.put(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
			requests.add(call);
			System.out.println("token call " + call);
			String answer = call.getOrDefault("tokenid", "").isEmpty() ? "failure: no token"
					: call.getOrDefault("numbertodial", "").isEmpty() ? "failure: no number to dial"
					: UUID.randomUUID().toString().replace("-", "");
			byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
	}
}
