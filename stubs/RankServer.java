// 替身 (stand-in)：不是游戏真正的排行服务器，只在内存里记每个玩家的最高分。
// 启动：java stubs/RankServer.java PORT ，游戏用 -Drank.address=127.0.0.1:PORT 指向它。
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {

	record Best(String name, int score) {}

	// 游戏 -> 玩家(value1) -> 最高分
	static final Map<String, Map<String, Best>> games = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/yoshigsm/yoshirank.asp", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			byte[] body = answer(query).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("RankServer on port " + args[0]);
	}

	// 记下成绩，回答 前三名|分数...|名次|玩家数
	static synchronized String answer(Map<String, String> query) {
		String player = query.get("value1");
		String name = query.get("username").isEmpty() ? player : query.get("username");
		Map<String, Best> players = games.computeIfAbsent(query.get("gameid"), g -> new HashMap<>());
		players.merge(player, new Best(name, Integer.parseInt(query.get("score"))),
				(old, now) -> now.score() > old.score() ? now : old);
		List<Best> sorted = new ArrayList<>(players.values());
		sorted.sort((a, b) -> b.score() - a.score());
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 3; i++)
			out.append(i < sorted.size() ? sorted.get(i).name() + "|" + sorted.get(i).score() : "-|0").append("|");
		int mine = players.get(player).score();
		return out.append(1 + sorted.stream().filter(b -> b.score() > mine).count()).append("|").append(sorted.size()).toString();
	}
}
