/*
 * Stand-in for the Traps chat server, which can't be had here: /Cheaters/insert with its text
 * protocol, and the image folders /Cheaters/avtrs and /Cheaters/imgs of the image hosts. It keeps
 * users, links and messages in memory and answers every request from them. It listens on
 * 127.0.0.1:80, where the hosts file sends chatserver.example, images.example and app-host.example.
 *
 * The optional seed file holds one entry a line, fields split by white space ('#' starts a comment):
 *   user ID NICK STATE AVATAR
 *   link ID FRIEND_ID STATE_OF_ID STATE_OF_FRIEND   (1 pending, 5 confirm, 2 friends)
 *   message FROM TO IMAGE TEXT...                   (IMAGE n for a text message)
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TrapsServer {

	private static final String RECORD = "\u00b3|";
	private static final String FIELD = "\u00b2|";

	private static class User {
		String nick, state, avatar = "", token = "", notification = "1", timeLimit = "1";
		// The other side of each link, with this user's friend state and unread count.
		final Map<String, int[]> links = new LinkedHashMap<>();
	}

	private static class Msg {
		String date, from, to, text, image;
		int id;
	}

	private final Map<String, User> users = new HashMap<>();
	private final List<Msg> messages = new ArrayList<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Random random = new Random();
	private final Path images;
	private final HttpServer http;

	private TrapsServer(Path images, Path seed) throws IOException {
		this.images = images;
		if (seed != null) {
			for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+", 5);
				switch (f[0]) {
					case "user": addUser(f[1], encode(f[2]), encode(f[3])).avatar = f[4]; break;
					case "link": link(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])); break;
					case "message": addMessage(f[1], f[2], encode(f[4]), f[3]); break;
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/Cheaters/", this::handle);
	}

	/** Starts a server on fresh state; images is the folder of NAME.jpg files, seed may be null. */
	public static TrapsServer start(Path images, Path seed) throws IOException {
		TrapsServer server = new TrapsServer(images, seed);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Each request as it came: method, path and query or form. */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : " " + query));
		byte[] body = null;
		String type = "text/html";
		if (path.equals("/Cheaters/insert")) {
			body = answer(parse(query)).getBytes(StandardCharsets.UTF_8);
		} else if (path.matches("/Cheaters/(avtrs|imgs)/[^/]+\\.jpg")) {
			Path file = images.resolve(path.substring(path.lastIndexOf('/') + 1));
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				type = "image/jpeg";
			}
		}
		// No charset is named, so the app reads the UTF-8 reply as ISO-8859-1.
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	private synchronized String answer(Map<String, String> p) {
		String f = p.getOrDefault("f", ""), u = p.get("u"), n = p.get("n");
		if (f.equals("1")) {
			String id;
			do {
				id = String.format("%07d", random.nextInt(10000000));
			} while (users.containsKey(id));
			addUser(id, encode(id), "");
			return id;
		}
		User me = users.get(u);
		if (me == null) {
			return "err";
		}
		int[] link = n == null ? null : me.links.get(n);
		switch (f) {
			case "2":
				me.token = p.get("t");
				return "success";
			case "3":
				if (!users.containsKey(n) || n.equals(u) || link != null) {
					return "err";
				}
				link(u, n, 1, 5);
				return "suc";
			case "4":
				if (me.links.isEmpty()) {
					return "none";
				}
				StringBuilder list = new StringBuilder("suc");
				for (Map.Entry<String, int[]> e : me.links.entrySet()) {
					User friend = users.get(e.getKey());
					list.append(RECORD).append(e.getKey()).append(FIELD).append(friend.nick).append(FIELD)
							.append(friend.avatar).append(FIELD).append(friend.state).append(FIELD)
							.append(e.getValue()[0]).append(FIELD).append(e.getValue()[1]).append(FIELD);
				}
				return list.toString();
			case "5":
				if (link == null || link[0] != 5) {
					return "err";
				}
				if ("2".equals(p.get("a"))) {
					link(u, n, 2, 2);
				} else {
					unlink(u, n);
				}
				return "suc";
			case "6":
				me.nick = p.get("k");
				me.state = p.get("s");
				me.notification = p.get("n");
				me.timeLimit = p.get("d");
				return "suc";
			case "7":
				StringBuilder chat = new StringBuilder("suc");
				for (Msg m : messages) {
					if ((m.from.equals(u) && m.to.equals(n)) || (m.from.equals(n) && m.to.equals(u))) {
						chat.append(RECORD).append(m.date).append(FIELD).append(m.from.equals(u) ? 2 : 1).append(FIELD)
								.append(m.text).append(FIELD).append(m.image).append(FIELD).append(m.id).append(FIELD);
					}
				}
				if (link != null) {
					link[1] = 0;
				}
				return chat.toString();
			case "8":
				if (link == null || link[0] != 2) {
					return "err";
				}
				addMessage(u, n, p.get("m"), "n");
				return "suc";
			case "9":
				if (link == null) {
					return "err";
				}
				unlink(u, n);
				return "suc";
			case "16":
				return "success";
			default:
				return "err";
		}
	}

	private User addUser(String id, String nick, String state) {
		User user = new User();
		user.nick = nick;
		user.state = state;
		users.put(id, user);
		return user;
	}

	private void link(String a, String b, int stateOfA, int stateOfB) {
		users.get(a).links.computeIfAbsent(b, k -> new int[2])[0] = stateOfA;
		users.get(b).links.computeIfAbsent(a, k -> new int[2])[0] = stateOfB;
	}

	private void unlink(String a, String b) {
		users.get(a).links.remove(b);
		users.get(b).links.remove(a);
	}

	private void addMessage(String from, String to, String text, String image) {
		Msg m = new Msg();
		m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		m.from = from;
		m.to = to;
		m.text = text;
		m.image = image;
		m.id = messages.size() + 1;
		messages.add(m);
		users.get(to).links.get(from)[1]++;
	}

	/** Text as the app sends it: Base64 of the UTF-8 bytes, with "|" for "+". */
	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace('+', '|');
	}
}
