/*
 * Sends one e-mail as an HTTP GET request on its own thread, started by SendStatusForm in e-mail
 * mode. run reads the recipient, sender and message through the form's static getters,
 * percent-encodes them with encode, adds app and platform details, and calls the service URL. On
 * the way it moves the form's gauge to 10, 20, 60 and 100, then calls form.showResult. A failure
 * instead becomes an error alert over the form while the form is still shown, and the stream and
 * connection are closed either way.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class EmailSender extends Thread {

	public String messageText;
	public StringBuffer responseBuffer;
	public InputStream responseStream;
	public String serviceUrl;
	public HttpConnection connection;
	/**
	 * Supplies the field values, receives progress updates and listens for the error alert's
	 * command.
	 */
	public SendStatusForm form;

	public EmailSender(SendStatusForm statusform, String serviceUrl,
			String messageText) {
		this.connection = null;
		this.responseStream = null;
		this.responseBuffer = new StringBuffer();
		this.form = statusform;
		this.messageText = messageText;
		this.serviceUrl = serviceUrl;
	}

	public final void run() {
		// The fields that the user typed are percent-encoded, so an "&" or "=" in them stays in
		// its value.
		String queryString = new StringBuffer("&RecipientEmail=").append(
				encode(SendStatusForm.getRecipientEmail(form))).append("&Message=")
				.append(encode(messageText)).append("&SenderFullName=").append(
						encode(SendStatusForm.getSenderFullName(form))).append(
						"&SubjectEnglish=Email%20From%20Subasa%20-%20Mobile")
				.append("&SenderEmail=").append(
						encode(SendStatusForm.getSenderEmail(form)))
				.append("&SendSelfCopy=FALSE")
				.append("&murasuproductname=").append(
						SendStatusForm.getApp(form).appName).append(
						"&anjalexeversion=").append(
						SendStatusForm.getApp(form).appVersion).append(
						"&osplatform=").append(
						System.getProperty("microedition.configuration"))
				.append("/").append(System.getProperty("microedition.profiles"))
				.append("/").append(
						System.getProperty("microedition.platform")).toString();
		// Second pass over the whole query: spaces, which can still come from the unencoded app
		// name, version or platform properties, become %20, and characters equal to
		// ScriptTranscoder.cursorMark are dropped, so "a b" becomes "a%20b".
		String encodedQueryString = "";
		for (int i = 0; i < queryString.length(); i++) {
			if (queryString.charAt(i) == ' ') {
				encodedQueryString = new StringBuffer(String
						.valueOf(encodedQueryString)).append("%20").toString();
				continue;
			}
			if (queryString.charAt(i) != ScriptTranscoder.cursorMark)
				encodedQueryString = new StringBuffer(String
						.valueOf(encodedQueryString)).append(
						queryString.charAt(i)).toString();
		}
		// The query begins with "&", so the request reads the service URL followed by
		// "?&RecipientEmail=".
		String httpRequest = new StringBuffer(String.valueOf(serviceUrl))
				.append("?").append(encodedQueryString).toString();
		try {
			form.setProgress(10);
			connection = (HttpConnection) Connector.open(httpRequest);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", new StringBuffer(String
					.valueOf(System.getProperty("microedition.configuration")))
					.append(" ").append(
							System.getProperty("microedition.profiles"))
					.toString());
			connection.setRequestProperty("Content-Language", System
					.getProperty("microedition.locale"));
			form.setProgress(20);
			// A status other than 200 is raised as an IOException carrying the server's message,
			// so it reaches the same alert as a network failure.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException(connection.getResponseMessage());
			responseStream = connection.openDataInputStream();
			form.setProgress(60);
			int readChar;
			// The response is only drained into the buffer; its content does not affect the
			// outcome, so any HTTP_OK reply read without an exception counts as sent.
			do {
				if ((readChar = responseStream.read()) == -1)
					break;
				responseBuffer.append((char) readChar);
			} while (true);
			form.setProgress(100);
			form.showResult();
			return;
		} catch (Exception ioe) {
			String errorText = new StringBuffer("Can't send message: ").append(
					ioe.getMessage()).toString();
			System.out.println(errorText);
			// When the user has left the form, the error is only printed.
			if (!form.isShown()) {
				System.out.println("Exception not shown");
				return;
			}
			try {
				Alert alert = new Alert("Send Error");
				alert.setString(errorText);
				// The alert stays until dismissed, and its command goes to the form.
				alert.setTimeout(Alert.FOREVER);
				alert.setType(AlertType.ERROR);
				alert.setCommandListener(form);
				Display
						.getDisplay(
								SendStatusForm.getApp(form).getMidlet())
						.setCurrent(alert);
			} catch (Exception e) {
				System.out.println(new StringBuffer(
						"Error creating alert!").append(
						e.getMessage()).toString());
			}
		} finally {
			// Also runs after a successful return; errors while closing are ignored.
			try {
				if (responseStream != null)
					responseStream.close();
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Percent-encodes a field value as UTF-8; letters, digits and "-_.~" stay as they are, and code
	 * 127 is dropped, as run drops it from the query.
	 */
	public static final String encode(String value) {
		byte[] bytes;
		try {
			// Without UTF-8 support, the platform's default encoding supplies the bytes.
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives the unsigned value, so UTF-8 bytes above 127 read as 128 to 255, not
			// negative.
			int b = bytes[i] & 0xff;
			// Unreserved ASCII bytes are kept, and any other byte except
			// ScriptTranscoder.cursorMark becomes "%" plus two upper-case hex digits. OR-ing with
			// 0x100 always gives three hex digits, so substring(1) keeps a leading zero: a
			// newline, 0x0A, gives "10a", then "%0A".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| "-_.~".indexOf(b) >= 0)
				encoded.append((char) b);
			else if (b != ScriptTranscoder.cursorMark)
				encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
		}
		return encoded.toString();
	}
}
