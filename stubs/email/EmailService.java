/*
 * Stand-in for the e-mail web service, which can't be had here. An HTTP server on 127.0.0.1 that
 * takes each GET, reads the e-mail from its parameters, and sends it the only way this machine
 * can: it appends it to an outbox file and prints it. It keeps nothing of the request's host or
 * path. The program reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT). Run: java stubs/email/EmailService.java [port [outbox file]]
 */
package email;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EmailService implements HttpHandler {

	private final String outbox;

	public EmailService(String outbox) {
		this.outbox = outbox;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
		String outbox = args.length > 1 ? args[1] : "outbox.txt";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new EmailService(outbox));
		server.start();
		System.out.println("E-mail service on 127.0.0.1:" + port + ", outbox " + outbox);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Properties params = new Properties();
		// The request line arrives as bytes: the raw query is read as UTF-8.
		String query = exchange.getRequestURI().getRawQuery();
		String[] pairs = query == null ? new String[0] : new String(query.getBytes("ISO-8859-1"), "UTF-8").split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				params.setProperty(pairs[i].substring(0, eq), decode(pairs[i].substring(eq + 1)));
			}
		}
		String mail = "To: " + params.getProperty("RecipientEmail") + "\nFrom: " + params.getProperty("SenderFullName") + " <"
				+ params.getProperty("SenderEmail") + ">\nSubject: " + params.getProperty("SubjectEnglish") + "\n\n"
				+ params.getProperty("Message") + "\n\n";
		synchronized (this) {
			OutputStream out = new FileOutputStream(outbox, true);
			out.write(mail.getBytes("UTF-8"));
			out.close();
		}
		System.out.print(mail);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	// %-escapes as UTF-8; a '+' stays a '+'.
	private static String decode(String value) throws IOException {
		return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
	}
}
