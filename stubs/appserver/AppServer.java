package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own back end, http://appserver.example/MobiSoft/, which can't be had here.
 * It serves the channels of stubs/data.json on 127.0.0.1:80 (stubs/hosts points the name there):
 * Pro_listByLablePage pages the products of channel id that carry every id in lableIds, [] past
 * the end; dataLable_getAllLableClassifyList gives {"data": label groups of chid}, or [] for none.
 */
public class AppServer {
	static class Product {
		String title, price;
		List<Integer> lableIds;
	}

	static class Channel {
		JsonArray labels = new JsonArray();
		List<Product> products = new ArrayList<Product>();
	}

	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		Gson gson = new Gson();
		Map<String, Channel> channels = gson.fromJson(Files.readString(Path.of("stubs/data.json")),
				new TypeToken<Map<String, Channel>>() {
				}.getType());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/MobiSoft/", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : exchange.getRequestURI().getQuery().split("&")) {
				query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
			}
			String reply;
			if (exchange.getRequestURI().getPath().endsWith("/Pro_listByLablePage")) {
				reply = gson.toJson(page(channels.getOrDefault(query.get("id"), new Channel()), query));
			} else {
				JsonArray labels = channels.getOrDefault(query.get("chid"), new Channel()).labels;
				JsonObject groups = new JsonObject();
				groups.add("data", labels);
				reply = labels.isEmpty() ? "[]" : groups.toString();
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		started = true;
	}

	static List<Product> page(Channel channel, Map<String, String> query) {
		List<Product> kept = new ArrayList<Product>();
		for (Product product : channel.products) {
			boolean carriesAll = true;
			for (String id : query.getOrDefault("lableIds", "").split(",")) {
				carriesAll &= id.isEmpty() || product.lableIds.contains(Integer.valueOf(id));
			}
			if (carriesAll) {
				kept.add(product);
			}
		}
		int size = Integer.parseInt(query.get("size"));
		int from = Math.min((Integer.parseInt(query.get("page")) - 1) * size, kept.size());
		return kept.subList(from, Math.min(from + size, kept.size()));
	}
}
