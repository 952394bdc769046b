/*
 * Stand-in for the outside public-address lookup service that IPGetter asks (the machines here
 * reach no outside host): an HTTP server on a loopback port that answers every request with the
 * address from which it sees the caller, one line of text.
 *
 * Start: java stubs/checkip/CheckIpServer.java [port]   (default 8089)
 * Point the program at it: -Dmibevia.checkip.url=http://127.0.0.1:8089
 */
package checkip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CheckIpServer {

	/** Listens on the loopback port (0 for any free one) and returns the running server. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n")
					.getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("check-ip stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
