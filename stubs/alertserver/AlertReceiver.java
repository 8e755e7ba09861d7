// Stand-in for the alert server that AlertService posts to, which can't be had here: it listens on a
// loopback port and prints each alert it receives. Run: java -cp lib/vcs.jar alertserver.AlertReceiver 8190
package alertserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class AlertReceiver {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8190;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				System.out.println("ALERT " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
						+ URLDecoder.decode(query == null ? "" : query.replace('&', ' '), "UTF-8"));
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			}
		});
		server.start();
		System.out.println("Alert receiver listening on 127.0.0.1:" + port);
	}
}
