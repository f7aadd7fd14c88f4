// Stand-in for Hashtaggedin's game server: a plain in-memory server, JDK only, that computes every
// answer from the requests it gets (see README). Its hashtags come from
// hashtags.tsv beside it (country id, hashtag, value). JSON values are strings, as the app reads them.
// Start it from the project's root: java stubs/server/GameServer.java PORT [WEEK_SECONDS]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
	static final String DATA = "stubs/server/hashtags.tsv";
	private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	static class User {
		String id, name, token;
		int coins = 50;
		/** Finished matches a week, not yet paid: {week, wins, losses, total}. */
		List<int[]> weeks = new ArrayList<>();
	}

	static class Hashtag {
		String id, country, name;
		int value;
	}

	static class Question {
		String id, country;
		List<Hashtag> hashtags;
	}

	static class Challenge {
		String id;
		User one, two;
		int oneWins, twoWins;
		Match open, last;
		/** The challenger of the last match, until they have seen its result. */
		User unseenBy;
	}

	static class Match {
		String id;
		Challenge challenge;
		User challenger, challenged;
		List<String> countries;
		/** Index 0 the challenger's, 1 the challenged's; a life of -1 is a turn not started. */
		int[] life = {-1, -1}, points = {0, 0};
		/** 0 the challenger's turn, 1 the challenged's, 2 over. */
		int turn;
		Question question;
		boolean draw;
		User winner;
	}

	private final HttpServer http;
	private final long weekMillis, started = System.currentTimeMillis();
	private final Random random = new Random();
	private final Map<String, List<Hashtag>> hashtags = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
	private final Map<String, Challenge> challenges = new LinkedHashMap<>();
	private final Map<String, Match> matches = new HashMap<>();
	private final Map<String, Question> questions = new HashMap<>();
	private int lastId;

	public GameServer(int port, long weekSeconds) throws IOException {
		weekMillis = weekSeconds * 1000;
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 3) {
				Hashtag h = new Hashtag();
				h.id = newId();
				h.country = f[0];
				h.name = f[1];
				h.value = Integer.parseInt(f[2].trim());
				hashtags.computeIfAbsent(h.country, k -> new ArrayList<>()).add(h);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 604800).start();
		System.out.println("Game server stand-in on http://127.0.0.1:" + args[0]);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		Object body;
		synchronized (this) {
			try {
				Map<String, String> in = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().split("/"), in,
						tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("AUTHORIZATION"))));
				status = 200;
			} catch (Refused r) {
				status = r.status;
				body = map("detail", r.getMessage());
			} catch (RuntimeException e) {
				status = 400;
				body = map("detail", String.valueOf(e));
			}
		}
		byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** path is the request path split at "/", so path[1] is its first part. */
	private Object route(String method, String[] path, Map<String, String> in, User me) {
		String first = path.length > 1 ? path[1] : "";
		if (method.equals("POST") && first.equals("users") && path.length == 3 && path[2].equals("login")) {
			return login(in);
		}
		if (me == null) {
			throw new Refused(401, "unknown token");
		}
		if (method.equals("GET") && first.equals("challenges")) {
			return path.length == 2 ? challenges(me) : scores(find(challenges, path[2]), me);
		}
		if (method.equals("POST") && first.equals("challenges") && path.length == 4) {
			return path[3].equals("create_new") ? create(in) : play(find(challenges, path[2]), in);
		}
		if (method.equals("POST") && first.equals("matches") && path.length == 4 && path[3].equals("answer")) {
			return answer(find(matches, path[2]), in);
		}
		throw new Refused(404, "no such resource");
	}

	private static <T> T find(Map<String, T> map, String id) {
		T found = map.get(id);
		if (found == null) {
			throw new Refused(404, "not found: " + id);
		}
		return found;
	}

	private Object login(Map<String, String> in) {
		String id = in.get("facebook_id");
		if (id == null || id.isEmpty()) {
			throw new Refused(400, "facebook_id is missing");
		}
		User user = user(id);
		if (in.get("name") != null) {
			user.name = in.get("name");
		}
		if (user.token == null) {
			user.token = UUID.randomUUID().toString();
			tokens.put(user.token, user);
		}
		return map("token", user.token);
	}

	/** A player id not seen yet (a friend who never signed in) becomes a user named by that id. */
	private User user(String id) {
		return users.computeIfAbsent(String.valueOf(id), k -> {
			User user = new User();
			user.id = user.name = k;
			return user;
		});
	}

	private boolean share(User a, User b) {
		for (Challenge c : challenges.values()) {
			if ((c.one == a && c.two == b) || (c.one == b && c.two == a)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the price of the lives from the player: 3 are free, 5 cost 10 coins, 10 cost 20. */
	private int pay(User player, Map<String, String> in) {
		int lives = Integer.parseInt(in.getOrDefault("lifes", "3"));
		int cost = lives == 10 ? 20 : lives == 5 ? 10 : 0;
		if (cost > player.coins) {
			throw new Refused(400, "not enough coins");
		}
		player.coins -= cost;
		return lives;
	}

	private Object create(Map<String, String> in) {
		User one = user(in.get("player_one")), two = null;
		if ("true".equals(in.get("random"))) {
			for (User other : users.values()) {
				if (two == null && other != one && !share(one, other)) {
					two = other;
				}
			}
			if (two == null) {
				throw new Refused(404, "no other player");
			}
		} else {
			two = user(in.get("player_two"));
			if (share(one, two)) {
				throw new Refused(406, "these players already share a challenge");
			}
		}
		int lives = pay(one, in);
		Challenge c = new Challenge();
		c.id = newId();
		c.one = one;
		c.two = two;
		challenges.put(c.id, c);
		Match m = open(c, one, in.get("country"));
		start(m, 0, lives);
		return reply(m, true);
	}

	private Object play(Challenge c, Map<String, String> in) {
		User player = user(in.get("current_player"));
		boolean fresh = "true".equals(in.get("new_match")) || c.open == null;
		Match m = fresh ? null : c.open;
		int role = fresh || m.challenger == player ? 0 : 1;
		if (!fresh && m.turn != role) {
			throw new Refused(406, "not this player's turn");
		}
		if (fresh || m.life[role] < 0) {
			int lives = pay(player, in);
			if (fresh) {
				m = open(c, player, in.get("country"));
			}
			start(m, role, lives);
		}
		return reply(m, true);
	}

	private Match open(Challenge c, User challenger, String country) {
		Match m = new Match();
		m.id = newId();
		m.challenge = c;
		m.challenger = challenger;
		m.challenged = challenger == c.one ? c.two : c.one;
		m.countries = new ArrayList<>();
		for (String id : String.valueOf(country).replaceAll("[\\[\\]\" ]", "").split(",")) {
			if (hashtags.containsKey(id)) {
				m.countries.add(id);
			}
		}
		if (m.countries.isEmpty()) {
			m.countries.add("1");
		}
		c.open = m;
		matches.put(m.id, m);
		return m;
	}

	private void start(Match m, int role, int lives) {
		m.life[role] = lives;
		m.question = question(m);
	}

	/** Four hashtags of one of the match's countries, drawn at random. */
	private Question question(Match m) {
		Question q = new Question();
		q.id = newId();
		q.country = m.countries.get(random.nextInt(m.countries.size()));
		List<Hashtag> all = new ArrayList<>(hashtags.get(q.country));
		Collections.shuffle(all, random);
		q.hashtags = all.subList(0, Math.min(4, all.size()));
		questions.put(q.id, q);
		return q;
	}

	private Object answer(Match m, Map<String, String> in) {
		User player = user(in.get("player"));
		int role = m.challenger == player ? 0 : 1;
		Question q = find(questions, String.valueOf(in.get("question_id")));
		if (m.turn != role || m.life[role] <= 0) {
			throw new Refused(406, "not this player's turn");
		}
		Hashtag best = q.hashtags.get(0);
		for (Hashtag h : q.hashtags) {
			if (h.value > best.value) {
				best = h;
			}
		}
		boolean correct = !"true".equals(in.get("time_expire")) && best.id.equals(in.get("hashtag_id"));
		if (correct) {
			m.points[role]++;
		} else {
			m.life[role]--;
		}
		Map<String, Object> out = map("correct_answer", String.valueOf(correct), "answered_question", question(q));
		if (m.life[role] > 0) {
			m.question = question(m);
		} else {
			out.put("turn_over", "true");
			m.turn = role + 1;
			if (role == 1) {
				finish(m, out);
			}
		}
		out.putAll(reply(m, m.life[role] > 0));
		return out;
	}

	/** Ends the match: 20 coins to the winner and 5 to the loser, or 10 to each on a draw. */
	private void finish(Match m, Map<String, Object> out) {
		Challenge c = m.challenge;
		c.open = null;
		c.last = m;
		c.unseenBy = m.challenger;
		out.put("match_over", "true");
		m.draw = m.points[0] == m.points[1];
		out.put("draw", String.valueOf(m.draw));
		if (m.draw) {
			out.put("draw_coins", "10");
			m.challenger.coins += 10;
			m.challenged.coins += 10;
			record(m.challenger, 0);
			record(m.challenged, 0);
		} else {
			m.winner = m.points[0] > m.points[1] ? m.challenger : m.challenged;
			User loser = m.winner == m.challenger ? m.challenged : m.challenger;
			out.put("coins_winner", "20");
			out.put("coins_loser", "5");
			out.put("winner", m.winner.id);
			m.winner.coins += 20;
			loser.coins += 5;
			if (m.winner == c.one) {
				c.oneWins++;
			} else {
				c.twoWins++;
			}
			record(m.winner, 1);
			record(loser, -1);
		}
	}

	/** Counts a finished match in the player's week: 1 a win, -1 a loss, 0 a draw. */
	private void record(User user, int result) {
		int week = week();
		if (user.weeks.isEmpty() || user.weeks.get(user.weeks.size() - 1)[0] != week) {
			user.weeks.add(new int[] {week, 0, 0, 0});
		}
		int[] w = user.weeks.get(user.weeks.size() - 1);
		w[1] += result > 0 ? 1 : 0;
		w[2] += result < 0 ? 1 : 0;
		w[3]++;
	}

	/** The number of the week in progress, counted from the server's start. */
	private int week() {
		return (int) ((System.currentTimeMillis() - started) / weekMillis);
	}

	private Object challenges(User me) {
		Map<String, Object> out = new LinkedHashMap<>();
		if (!me.weeks.isEmpty() && me.weeks.get(0)[0] < week()) {
			int[] w = me.weeks.remove(0);
			me.coins += 10 * w[1];
			out.put("end_of_week", map("wins", "" + w[1], "losses", "" + w[2], "total", "" + w[3],
					"win_tournament_coins", "" + 10 * w[1]));
		}
		out.put("coins", "" + me.coins);
		List<Object> list = new ArrayList<>();
		for (Challenge c : challenges.values()) {
			if (c.one != me && c.two != me) {
				continue;
			}
			boolean mine = c.one == me;
			User opponent = mine ? c.two : c.one;
			Map<String, Object> entry = map("id", c.id, "opponent", opponent.id, "opponent_name", opponent.name,
					"my_wins", "" + (mine ? c.oneWins : c.twoWins), "opponent_wins", "" + (mine ? c.twoWins : c.oneWins));
			Match m = c.open;
			int role = m == null || m.challenger == me ? 0 : 1;
			if (c.unseenBy == me) {
				Match last = c.last;
				int myRole = last.challenger == me ? 0 : 1;
				c.unseenBy = null;
				entry.putAll(map("state", "result", "win", last.draw || last.winner == me ? "win" : "lose",
						"draw", String.valueOf(last.draw), "coins_winner", "20", "coins_loser", "5", "coins_draw", "10",
						"ger_points", "" + last.points[myRole], "ged_points", "" + last.points[1 - myRole]));
			} else if (m == null) {
				entry.put("state", "new_match");
			} else if (m.turn != role) {
				entry.put("state", "waiting");
			} else if (m.life[role] >= 0) {
				entry.putAll(map("state", "resume", "result", reply(m, true)));
			} else {
				entry.put("state", "play");
			}
			list.add(entry);
		}
		out.put("challenges", list);
		return out;
	}

	private Object scores(Challenge c, User me) {
		return map("player_one", c.one.id, "player_two", c.two.id, "player_one_wins", "" + c.oneWins,
				"player_two_wins", "" + c.twoWins, "last_completed_match", map("current_user_coins", "" + me.coins));
	}

	/** The challenge, the match and, while a turn goes on, its question. */
	private Map<String, Object> reply(Match m, boolean withQuestion) {
		Challenge c = m.challenge;
		Map<String, Object> out = map(
				"challenge", map("id", c.id, "player_one", c.one.id, "player_one_name", c.one.name,
						"player_two", c.two.id, "player_two_name", c.two.name),
				"match", map("id", m.id, "challenger_role", m.challenger == c.one ? "P1" : "P2",
						"challenger_life", "" + Math.max(0, m.life[0]), "challenged_life", "" + Math.max(0, m.life[1]),
						"challenger_points", "" + m.points[0], "challenged_points", "" + m.points[1]));
		if (withQuestion) {
			out.put("question", question(m.question));
		}
		return out;
	}

	private static Map<String, Object> question(Question q) {
		List<Object> list = new ArrayList<>();
		for (Hashtag h : q.hashtags) {
			list.add(map("name", h.name, "value", "" + h.value, "id", h.id));
		}
		return map("id", q.id, "country", map("id", q.country), "hashtags", list);
	}

	private String newId() {
		return String.valueOf(++lastId);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** The fields of a flat JSON object, every value as a string. */
	static Map<String, String> parse(String body) {
		Map<String, String> fields = new HashMap<>();
		Matcher m = FIELD.matcher(body);
		while (m.find()) {
			fields.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
		}
		return fields;
	}

	private static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\\' || i + 1 == s.length()) {
				out.append(ch);
				continue;
			}
			char next = s.charAt(++i);
			if (next == 'u' && i + 4 < s.length()) {
				out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
			}
		}
		return out.toString();
	}

	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		}
		StringBuilder out = new StringBuilder("\"");
		for (char ch : String.valueOf(value).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				out.append('\\').append(ch);
			} else if (ch < 0x20) {
				out.append(String.format("\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.append('"').toString();
	}
}
