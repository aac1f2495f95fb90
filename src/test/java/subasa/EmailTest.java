/*
 * Runs the e-mail path end to end. A local EmailService is reached through JDK HTTP proxy
 * properties. The tests check the outbox it writes, plus the Send Error alert when nothing listens
 * or the reply is not 200.
 */
package subasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import unnamed.ScriptTranscoder;
import unnamed.SendStatusForm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import email.EmailService;

public class EmailTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	/**
	 * The port is free only at the moment the socket closes; a test either starts a service on it
	 * or leaves it empty as an unreachable target.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private void sendEmail(int proxyPort) throws Exception {
		// Pointing the HTTP proxy at this port routes the sender's request to the local service,
		// whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		Phone.newMessage();
		Phone.keys("230");
		Phone.hold('*');
		Phone.keys("44");
		Phone.pause();
		Phone.keys("444");
		Phone.command("Send");
		Form form = (Form) Phone.waitFor(Form.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		Phone.fill("To", "friend@example.com");
		// The "&" checks that the encoded name arrives intact instead of splitting the query.
		Phone.fill("Your name", "Kamal & Perera");
		Phone.fill("Your e-mail", "kamal@example.com");
		Phone.command("Send");
	}

	@Test
	public void emailStandsInServiceOutbox() throws Exception {
		File outbox = File.createTempFile("outbox", ".txt");
		outbox.delete();
		int port = freePort();
		EmailService.main(new String[] { String.valueOf(port), outbox.getPath() });
		sendEmail(port);
		Form status = (Form) Phone.waitFor(SendStatusForm.class);
		// Polls up to 500 times at 10 ms, about 5 seconds, for the result item to appear.
		for (int i = 0; i < 500 && status.size() < 2; i++) {
			Thread.sleep(10);
		}
		StringItem result = (StringItem) status.get(1);
		assertEquals("SinhalaEmail sent to ", result.getLabel());
		assertEquals("friend@example.com", result.getText());
		assertEquals("To: friend@example.com\nFrom: Kamal & Perera <kamal@example.com>\n"
				+ "Subject: Email From Subasa - Mobile\n\n" + ScriptTranscoder.addHighBit("a)") + " hi\n\n",
				new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
		Phone.command("Ok");
		// Ok on the status screen goes back to the menu, the second screen after start.
		assertSame(Phone.second, Phone.waitFor(List.class));
	}

	@Test
	public void unreachableServiceShowsSendError() throws Exception {
		sendEmail(freePort());
		assertEquals("Send Error", Phone.waitForAlert("Can't send message").getTitle());
		Phone.command("OK");
		assertSame(Phone.second, Phone.waitFor(List.class));
	}

	@Test
	public void serviceAnsweringOtherThanOkShowsSendError() throws Exception {
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A 302 is not HTTP_OK, so the sender throws and shows the alert.
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			}
		});
		moved.start();
		sendEmail(moved.getAddress().getPort());
		assertEquals("Send Error", Phone.waitForAlert("Can't send message").getTitle());
		moved.stop(0);
	}
}
