/*
 * Stand-in for the app's web servers (Constant.getServer: main, music, news, radio, tv, maps), which
 * can't be had. It speaks the protocol of shared/docs/server-protocol.md on the JDK's HTTP server and
 * answers from the data files in stubs/server/data through Repository. The app reaches it with no
 * change to its code by the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>: each
 * request then arrives with its absolute URI, whose host names the server key and whose first query
 * parameter names the endpoint. Images are one plain placeholder PNG made at start.
 */
package server;

import com.drarera.net.mxl.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StandInServer {

	private static final String DATA_FOLDER = "stubs/server/data";
	private static final String[] SERVER_KEYS = {"main", "music", "news", "radio", "tv", "maps"};

	private final HttpServer mHttpServer;
	private final Repository mRepository;
	private final byte[] mPlaceholderImage;

	private StandInServer(int port) throws IOException {
		mRepository = new Repository(new File(DATA_FOLDER));
		mPlaceholderImage = placeholderImage();
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttpServer.createContext("/", this::handle);
		mHttpServer.start();
	}

	/**
	 * Starts a server on a free port of 127.0.0.1, reading the data from stubs/server/data under the
	 * working folder. It sets no JVM setting: the caller points http.proxyHost/http.proxyPort at it.
	 */
	public static StandInServer start() throws IOException {
		return new StandInServer(0);
	}

	public int getPort() {
		return mHttpServer.getAddress().getPort();
	}

	public void stop() {
		mHttpServer.stop(0);
	}

	/**
	 * For tests only: the live-TV subscription and every movie then answer paid, and new
	 * transactions are accepted. A new server answers unpaid.
	 */
	public void setPaid(boolean paid) {
		mRepository.setPaid(paid);
	}

	/** Runs on its own: java ... server.StandInServer <port>, from the project's root. */
	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]));
		System.out.println("Stand-in servers on 127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			String path = uri.getRawPath();
			if (path.startsWith("/images/")) {
				send(exchange, 200, "image/png", mPlaceholderImage);
			} else if (path.equals("/repository/") && uri.getRawQuery() != null) {
				String query = uri.getRawQuery();
				String endpoint = query.split("&")[0];
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject reply = mRepository.answer(serverKey(host), endpoint, form, "http://" + host + "/");
				send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The key of Constant.getServer whose host is the request's host, or null. */
	private static String serverKey(String host) {
		for (String key : SERVER_KEYS) {
			if (URI.create(Constant.getServer(key)).getHost().equalsIgnoreCase(host)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * The client joins its fields with '&' and '=' and encodes nothing, and its Base64 values hold
	 * '+', '/' and a trailing line break, so the body is split by hand and no form decoding is done.
	 */
	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(pair.substring(0, equals), pair.substring(equals + 1).trim());
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] placeholderImage() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int grey = new Color(0x90, 0x9C, 0xA8).getRGB();
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, grey);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
