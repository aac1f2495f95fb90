/*
 * Runs the application: startApp builds the display, one shared editor, the three-row menu, the
 * send form and the SMS connector, then hands the menu to the splash screen. Menu selections open
 * the editor or a folder list. The editor reports through setStatus, which either shows the send
 * form, returns to the menu or saves the text in SAVED. Send on that form opens a status screen in
 * mode 2 for SMS or mode 1 for e-mail. commandAction and showAlert share the object's lock.
 */
package subasa;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.MessageListForm;
import unnamed.MidletHost;
import unnamed.SendStatusForm;
import unnamed.SmsConnector;
import unnamed.SplashCanvas;
import unnamed.TextReceiver;

/**
 * The MIDlet: shows the splash screen, then the main menu, and takes what the editor, the folders
 * and the send status screen report.
 */
public class Subasa extends MIDlet implements MidletHost, CommandListener {

	public Display display;
	/**
	 * Seeds the name field when startApp builds it, and is overwritten with the field's text on
	 * each e-mail send.
	 */
	public String senderName = "";
	public String senderEmail = "";
	// Sent with each e-mail.
	public String appName = "Subasa";
	public String appVersion = "1.0";
	public SmsConnector connector;
	/**
	 * The single editor for new messages; commandAction clears and reuses it, and decodeText also
	 * goes through it.
	 */
	private TextReceiver receiver;
	private List menu;
	private Form sendForm;
	private ChoiceGroup sendType;
	private TextField recipientField;
	private TextField nameField;
	private TextField emailField;
	// The screen that asked to send, and its text.
	private Displayable sendFrom;
	/**
	 * Set by setStatus code 1 and read when Send is chosen, so it holds the text of the last
	 * editor that asked to send.
	 */
	private String sendText;
	// The screen an alert returns to; never an Alert itself.
	private Displayable alertNext;
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command sendCommand = new Command("Send", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 2);

	public void startApp() {
		display = Display.getDisplay(this);
		receiver = new TextReceiver(this, "", false, true, false);
		// Row order matters: commandAction treats index 0 as a new message, 1 as INBOX and any
		// other row as SAVED.
		menu = new List(appName, List.IMPLICIT, new String[] { "New Message", "Inbox", "Saved" }, null);
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);
		// Index 0 is SMS and index 1 is E-mail, as commandAction tests.
		sendType = new ChoiceGroup("Send as", Choice.EXCLUSIVE, new String[] { "SMS", "E-mail" }, null);
		recipientField = new TextField("To", "", 64, TextField.ANY);
		nameField = new TextField("Your name", senderName, 64, TextField.ANY);
		emailField = new TextField("Your e-mail", senderEmail, 64, TextField.EMAILADDR);
		sendForm = new Form("Send");
		sendForm.append(sendType);
		sendForm.append(recipientField);
		sendForm.append(nameField);
		sendForm.append(emailField);
		sendForm.addCommand(sendCommand);
		sendForm.addCommand(backCommand);
		sendForm.setCommandListener(this);
		// Opening the connector starts listening for incoming SMS on SmsConnector.PORT.
		connector = new SmsConnector(this);
		// Built last because the splash is handed the finished menu as the screen that follows it.
		new SplashCanvas(display, menu);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public MIDlet getMidlet() {
		return this;
	}

	public void showMenu() {
		display.setCurrent(menu);
	}

	// Synchronized with commandAction, so that a screen it asks for comes before the alert.
	public synchronized void showAlert(String title, String text) {
		final Alert alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// Runs after the screens already asked for, so that none of them hides the alert.
		display.callSerially(new Runnable() {
			public void run() {
				Displayable current = display.getCurrent();
				// When one alert follows another, the earlier return screen is kept, so the second
				// alert also returns to the last non-alert screen.
				if (!(current instanceof Alert))
					alertNext = current;
				display.setCurrent(alert, alertNext);
			}
		});
	}

	/**
	 * Codes as TextReceiver documents them: 1 send, 2 back, 4 save.
	 */
	public void setStatus(int code, String text) {
		// Any code other than 1, 2 or 4 is ignored.
		if (code == 1) {
			// Remembers the asking screen so that Back on the send form returns to it.
			sendFrom = display.getCurrent();
			sendText = text;
			display.setCurrent(sendForm);
		} else if (code == 2) {
			showMenu();
		} else if (code == 4) {
			long time = System.currentTimeMillis();
			MessageListForm saved = new MessageListForm(this, "SAVED");
			// The date string goes in the record's sender position, and the save time in
			// milliseconds is passed alongside it.
			saved.addMessage(new Date(time).toString(), time, true, text);
			saved.show();
		}
	}

	public void openFolder(MessageListForm folder, String body, String title) {
		// Each folder message gets a fresh viewer owned by the folder rather than by this object;
		// FolderTest expects it to offer Edit but not Save.
		TextReceiver viewer = new TextReceiver(folder, "", false, true, true);
		viewer.open(body, title);
		display.setCurrent(viewer);
	}

	/**
	 * Both arguments are ignored; any confirmed save returns to the menu.
	 */
	public void onSaveConfirmed(boolean saved, int mode) {
		showMenu();
	}

	public String decodeText(String text) {
		return receiver.decode(text);
	}

	public synchronized void commandAction(Command c, Displayable d) {
		// Only the menu has this object as listener, so the selected index is read from the menu.
		if (c == List.SELECT_COMMAND) {
			int index = menu.getSelectedIndex();
			if (index == 0) {
				receiver.open("", "");
				display.setCurrent(receiver);
			} else {
				new MessageListForm(this, index == 1 ? "INBOX" : "SAVED").show();
			}
		} else if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		} else if (c == backCommand) {
			display.setCurrent(sendFrom);
		} else if (c == sendCommand) {
			String address = recipientField.getString();
			if (sendType.getSelectedIndex() == 0) {
				display.setCurrent(new SendStatusForm(this, 2, address, "sms://" + address + ":"
						+ SmsConnector.PORT, sendText));
			} else {
				// The typed name and address are stored on the application before the status form
				// is built.
				senderName = nameField.getString();
				senderEmail = emailField.getString();
				display.setCurrent(new SendStatusForm(this, 1, address, address, sendText));
			}
		}
	}
}
