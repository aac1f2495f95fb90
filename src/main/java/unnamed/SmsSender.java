/*
 * Builds the outgoing text by replacing six marker characters with fixed letters, then sends it
 * through a Wireless Messaging API connection once the caller starts the thread. The caller's
 * result string is the text shown after a successful send, and a failure replaces it with an error
 * text.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import subasa.Subasa;

/**
 * Sends one SMS on its own thread so the blocking send stays off the UI thread; the outcome is
 * always reported through showAlert, even on failure.
 */
public final class SmsSender
  extends Thread
{
  public Subasa app;
  /**
   * Used both as the Connector URL and as the message's destination address.
   */
  public String address;
  public String message;
  public String result;
  
  public SmsSender(Subasa app, String number, String msg, String result)
  {
    this.app = app;
    
    this.address = number;
    String text = "";
    // Substitute the placeholder characters before sending
    for (int l = msg.length(), i = 0; i < l; i++)
    {
      if (msg.charAt(i) == '`') {
        text = new StringBuffer(String.valueOf(text)).append('1').toString();
      } else if (msg.charAt(i) == '^') {
        text = new StringBuffer(String.valueOf(text)).append('2').toString();
      } else if (msg.charAt(i) == '{') {
        text = new StringBuffer(String.valueOf(text)).append('F').toString();
      } else if (msg.charAt(i) == '+') {
        text = new StringBuffer(String.valueOf(text)).append('R').toString();
      } else if (msg.charAt(i) == '}') {
        text = new StringBuffer(String.valueOf(text)).append('w').toString();
      } else if (msg.charAt(i) == '~') {
        text = new StringBuffer(String.valueOf(text)).append('z').toString();
      } else {
        // Every other character passes through unchanged, and each marker becomes exactly one
        // letter, so the text keeps the input's length.
        text = new StringBuffer(String.valueOf(text)).append(msg.charAt(i)).toString();
      }
    }
    this.message = text;
    this.result = result;
  }
  
  public final void run()
  {
    // Starts as the caller's success text and is replaced only when sending fails.
    String result = this.result;
    
    try
    {
      MessageConnection client = (MessageConnection)Connector.open(this.address);
      
      TextMessage txt = (TextMessage)client.newMessage("text");
      
      txt.setAddress(this.address);
      txt.setPayloadText(this.message);
      try
      {
        // A SecurityException from send becomes an error message instead of ending the thread.
        client.send(txt);
      }
      catch (SecurityException _ex)
      {
        result = "Cannot send SMS. Connection refused";
      }
      finally
      {
        client.close();
      }
    }
    catch (IOException _ex)
    {
      // An IOException in send reaches this after close().
      result = "Cannot send SMS. I/O Error";
    }
    this.app.showAlert("SMS Activation", result);
  }
}
