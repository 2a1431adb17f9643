/*
 * Stand-in for the operator's membership/licence server (the URL that the
 * JAD property auth-value names when auth-mode=HOST, see au/Authorize_HOST).
 * It ALWAYS REFUSES: every GET or POST, on any path, gets HTTP 200 with the
 * body "1". The game only accepts an answer starting with '0', so it shows
 * "抱歉! 您必須先申請或續訂本服務才能進入遊戲." and grants nothing.
 * Listens on 127.0.0.1 only.
 *
 *   java stubs/LicenceServer.java [port]      (default port 8642)
 */

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenceServer
{
	public static void main(String[] args)
		throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", LicenceServer::refuse);
		server.start();
		System.out.println("Licence server stand-in (always refuses) on http://127.0.0.1:" + port + "/");
	}

	static void refuse(HttpExchange ex)
		throws java.io.IOException
	{
		byte[] body = "1".getBytes("US-ASCII");
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> refused");
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
