/*
 * Checks sending and receiving SMS through the emulator's messaging. Sends are looped back to port
 * 5000, where the connector stores them in INBOX and raises an alert. An empty number ends in an
 * error alert.
 */
package subasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;

import unnamed.ScriptTranscoder;
import unnamed.SendStatusForm;
import unnamed.SmsRecord;

public class SmsTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	private void sendSms(String number) throws Exception {
		Phone.newMessage();
		Phone.keys("23");
		Phone.command("Send");
		Form form = (Form) Phone.waitFor(Form.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		Phone.fill("To", number);
		Phone.command("Send");
	}

	@Test
	public void sentSmsComesBackIntoInbox() throws Exception {
		sendSms("0771234567");
		// The looped-back message raises its alert over the status screen before the result is
		// checked.
		Alert alert = Phone.waitForAlert("New Sinhala SMS Message from sms://0771234567. Please check INBOX");
		SmsRecord arrived = Phone.newest("INBOX");
		assertSame(alert, Phone.current());
		assertEquals("sms://0771234567", arrived.sender);
		assertEquals(ScriptTranscoder.addHighBit("a)"), arrived.body);
		// Dismissing the alert returns to the status form underneath.
		Phone.command("OK");
		Form status = (Form) Phone.waitFor(SendStatusForm.class);
		StringItem result = (StringItem) status.get(1);
		assertEquals("SinhalaSMS sent to ", result.getLabel());
		assertEquals("0771234567", result.getText());
		Phone.command("Ok");
		assertSame(Phone.second, Phone.waitFor(List.class));
	}

	@Test
	public void smsFromAnotherPhoneLandsInInbox() throws Exception {
		// Acts as another phone sending straight to the application's port.
		MessageConnection phone = (MessageConnection) Connector.open("sms://+94711111111:5000");
		TextMessage message = (TextMessage) phone.newMessage("text");
		message.setPayloadText("hello");
		phone.send(message);
		phone.close();
		Phone.waitForAlert("New Sinhala SMS Message from sms://+94711111111");
		SmsRecord arrived = Phone.newest("INBOX");
		assertEquals("sms://+94711111111", arrived.sender);
		assertEquals("hello", arrived.body);
		assertTrue(arrived.read);
		Phone.command("OK");
		Phone.select(1);
		List inbox = (List) Phone.waitFor(List.class);
		assertEquals("INBOX", inbox.getTitle());
		assertEquals("sms://+94711111111", inbox.getString(0));
	}

	@Test
	public void emptyNumberEndsInSendError() throws Exception {
		sendSms("");
		// With no number the send fails and an I/O error alert is shown.
		Phone.waitForAlert("Cannot send SMS. I/O Error");
	}
}
