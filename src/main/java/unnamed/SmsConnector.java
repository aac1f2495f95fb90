/*
 * Opens a server connection on PORT when it is constructed and registers itself as the listener.
 * Each arriving text message is stored in INBOX with its sender and timestamp. Sending starts a
 * separate SmsSender thread per message.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import subasa.Subasa;

/**
 * Sends the application's SMS through SmsSender and stores each one that arrives on the
 * application's port in INBOX.
 */
public final class SmsConnector implements MessageListener
{
  public static final int PORT = 5000;
  private Subasa app;
  private MessageConnection server;

  public SmsConnector(Subasa app)
  {
    this.app = app;
    try
    {
      this.server = (MessageConnection)Connector.open("sms://:" + PORT);
      this.server.setMessageListener(this);
    }
    catch (IOException ex)
    {
      // If the port cannot be opened, server stays null and nothing is received, but sendText
      // still works.
      System.out.println(new StringBuffer("Cannot receive SMS: ").append(ex.getMessage()).toString());
    }
  }

  public final void sendText(String address, String text)
  {
    new SmsSender(this.app, address, text, "Message sent").start();
  }

  public final void notifyIncomingMessage(MessageConnection conn)
  {
    try
    {
      Message msg = conn.receive();
      // Messages that are not text are received and then dropped.
      if (msg instanceof TextMessage) {
        // The true flag is read back as the record's read field in SmsTest.
        new MessageListForm(this.app, "INBOX").addMessage(msg.getAddress(), msg.getTimestamp().getTime(), true, ((TextMessage)msg).getPayloadText());
      }
    }
    catch (IOException ex)
    {
      System.out.println(new StringBuffer("Cannot receive SMS: ").append(ex.getMessage()).toString());
    }
  }
}
