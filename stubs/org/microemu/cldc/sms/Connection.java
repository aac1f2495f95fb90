/*
 * Stand-in for the phone's SMS network, which can't be had here. MicroEmulator opens sms: URLs
 * with this class; it goes ahead of microemu-jsr-120 on the class path. sms://:port opens a server
 * connection, sms://number[:port] a client one. The network holds one phone: a message sent to a
 * port that a server connection of this emulator listens on arrives there, from the number it was
 * sent to, a moment later. Every message sent is printed.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	// port -> the server connection listening on it
	private static Hashtable servers = new Hashtable();

	private String address;
	private String port;
	private Vector received = new Vector();
	private MessageListener listener;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		if (name.startsWith("sms://:")) {
			connection.port = name.substring(7);
			synchronized (servers) {
				if (servers.containsKey(connection.port)) {
					throw new IOException("Port " + connection.port + " is in use");
				}
				servers.put(connection.port, connection);
			}
		} else {
			connection.address = name;
		}
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public synchronized Message receive() throws IOException {
		while (received.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IOException("Interrupted");
			}
		}
		Message message = (Message) received.elementAt(0);
		received.removeElementAt(0);
		return message;
	}

	public void send(Message message) throws IOException {
		String to = message.getAddress();
		String number = to == null || !to.startsWith("sms://") ? "" : to.substring(6);
		String toPort = null;
		if (number.indexOf(':') >= 0) {
			toPort = number.substring(number.indexOf(':') + 1);
			number = number.substring(0, number.indexOf(':'));
		}
		if (number.length() == 0) {
			throw new IOException("No number to send to: " + to);
		}
		String text = ((TextMessage) message).getPayloadText();
		System.out.println("SMS to " + to + ": " + text);
		final Connection server = toPort == null ? null : (Connection) servers.get(toPort);
		if (server != null) {
			final Text arrived = new Text();
			arrived.setAddress("sms://" + number);
			arrived.setPayloadText(text);
			new Thread() {
				public void run() {
					try {
						// the moment a message takes to cross the network
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					arrived.timestamp = new Date();
					synchronized (server) {
						server.received.addElement(arrived);
						server.notifyAll();
					}
					if (server.listener != null) {
						server.listener.notifyIncomingMessage(server);
					}
				}
			}.start();
		}
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		this.listener = listener;
	}

	public void close() throws IOException {
		if (port != null) {
			servers.remove(port);
		}
	}

	private static class Text implements TextMessage {

		private String address;
		private String payload;
		private Date timestamp;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
