import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's web service (m.cardgames.example). The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so no URL in the app changes.
 *
 *   java stubs/server/GameServer.java <port> [solutions-dir] [<version> <0|1 mandatory> <url>]
 *
 * /checkupdate/<package>  answers "0", or "1 <version> <mandatory> <url>" when an update is given.
 * /solution/pyramid       answers the first line of <solutions-dir>/<variant>-<deal>.txt
 *                         ("<n> <from> <to> <card> ..." for n moves), else "0".
 * /rate.jsp, /campain/app.jsp, /solvable_games.jsp: prints what was posted.
 */
public class GameServer {
	static Path solutions;
	static String update = "0";

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		if (args.length > 1)
			solutions = Path.of(args[1]);
		if (args.length > 4)
			update = "1 " + args[2] + " " + args[3] + " " + args[4];
		server.createContext("/checkupdate/", ex -> {
			System.out.println("checkupdate " + ex.getRequestURI().getPath().substring(13) + " "
					+ ex.getRequestURI().getQuery() + " -> " + update);
			reply(ex, update);
		});
		server.createContext("/solution/pyramid", ex -> {
			String data = form(ex);
			String answer = solution(data);
			System.out.println("solution " + data + " -> " + answer);
			reply(ex, answer);
		});
		for (String path : new String[] { "/rate.jsp", "/campain/app.jsp", "/solvable_games.jsp" })
			server.createContext(path, ex -> {
				System.out.println(path + " " + form(ex));
				reply(ex, "1");
			});
		server.start();
		System.out.println("listening on " + args[0]);
	}

	/** The posted form, decoded: "name=value". */
	static String form(HttpExchange ex) throws IOException {
		return URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
				StandardCharsets.UTF_8);
	}

	/**
	 * "data=1 UUUUUVVVVVntz": v is the time mark, u the deal ^ 0xFFAFF ^ v (five hex digits each),
	 * n the variant, t the request type (0 after a watched ad, 1 without one), z the bit count of u.
	 */
	static String solution(String data) {
		try {
			String s = data.substring(data.indexOf('=') + 1);
			if (!s.startsWith("1 ") || s.length() < 13)
				return "0";
			int u = Integer.parseInt(s.substring(2, 7), 16);
			int v = Integer.parseInt(s.substring(7, 12), 16);
			int variant = s.charAt(12) - '0';
			int z = Integer.parseInt(s.substring(14));
			int deal = u ^ 0xFFAFF ^ v;
			System.out.println("solution asked: deal " + deal + ", variant " + variant + ", type " + s.charAt(13));
			if (z != Integer.bitCount(u) || solutions == null)
				return "0";
			Path file = solutions.resolve(variant + "-" + deal + ".txt");
			return Files.exists(file) ? Files.readAllLines(file).get(0).trim() : "0";
		} catch (Exception e) {
			return "0";
		}
	}

	static void reply(HttpExchange ex, String text) throws IOException {
		byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
