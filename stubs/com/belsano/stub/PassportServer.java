// Stand-in for the passport (sign-in) server: a small HTTP server on 127.0.0.1, accounts in memory.
// Answers {"code":200,"data":{...}}, or a refusal {"code":N,"msg":"..."}.
package com.belsano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Serves form-encoded POSTs under /passport/ on a random loopback port, taking the action from the
 * last path segment. register-quick stores an account with a random nb name, a base-36 password
 * and uid size+1. login checks the in-memory map. HTTP status is always 200, with the result in
 * the JSON code.
 */
public class PassportServer implements HttpHandler {
	/** username -> {password, uid, mobile} */
	public final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final Random random = new Random();
	private final HttpServer server;

	public PassportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/passport/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		byte[] out = answer(path.substring(path.lastIndexOf('/') + 1), p).toString().getBytes("UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private JSONObject answer(String action, Map<String, String> p) {
		String name = get(p, "username"), pwd = get(p, "password");
		String[] account = accounts.get(name);
		if (action.equals("register-quick")) {
			do {
				name = "nb" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(name));
			account = new String[] { Integer.toString(100000 + random.nextInt(900000), 36), "" + (accounts.size() + 1), "" };
			accounts.put(name, account);
			return json("code", 200, "data", json("username", name, "password", account[0], "uid", account[1], "token",
					UUID.randomUUID().toString(), "mobile_bind", account[2]));
		}
		if (!action.equals("login")) {
			return json("code", 404, "msg", "no such request: " + action);
		}
		if (name.isEmpty() || pwd.isEmpty()) {
			return json("code", 400, "msg", "账号或密码不能为空");
		}
		if (account == null) {
			return json("code", 404, "msg", "账号不存在");
		}
		if (!account[0].equals(pwd)) {
			return json("code", 406, "msg", "密码错误");
		}
		return json("code", 200, "data", json("username", name, "uid", account[1], "token", UUID.randomUUID().toString(),
				"mobile_bind", account[2]));
	}

	private static String get(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static JSONObject json(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(map);
	}
}
