/*
 * Shows a gauge while a message is sent, then the recipient. In mode 2 the constructor strips
 * ScriptTranscoder.cursorMark characters from the text, sends it through app.connector and calls
 * showResult before returning. In mode 1 it starts an EmailSender, which reads the recipient and
 * sender through the static getters, moves the gauge and calls showResult itself. Any command on
 * the form reports app.onSaveConfirmed(true, mode).
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import subasa.Subasa;

public final class SendStatusForm extends Form implements CommandListener {

	private Subasa app;
	public int mode;
	private String displayAddress;
	public Gauge progressGauge;
	private String message;
	private String smsUrl;
	public Command okCommand;
	public Command stopCommand;
	private String recipientEmail;
	private String senderFullName;
	private String senderEmail;
	private String serviceUrl;
	private EmailSender sendThread;

	public SendStatusForm(Subasa app, int mode, String address, String target, String message) {
		super("");
		// The service URL comes from app.decodeText and is handed to EmailSender in mode 1.
		serviceUrl = app.decodeText("6**.doo'''p1),=+)p;/1o+;,5.*+o+)<=+=?91=52p.6.");
		progressGauge = new Gauge("Gauge", false, 100, 0);
		try {
			// Runs before app is set, and any exception from it is ignored.
			buildLayout();
		} catch (Exception e) {
			;
		}

		this.app = app;
		this.message = message;
		this.mode = mode;

		// mode 2: SMS through the connector, mode 1: e-mail through the web service
		if (mode == 2) {
			smsUrl = target;
			String sendMsg = "";
			for (int i = 0; i < this.message.length(); i++) {
				if (this.message.charAt(i) != ScriptTranscoder.cursorMark)
					sendMsg += this.message.charAt(i);
			}
			// The result is shown only after sendText returns, on the constructor's thread.
			this.app.connector.sendText(smsUrl, sendMsg);
			showResult();
		} else if (mode == 1) {
			this.displayAddress = address;
			this.recipientEmail = target;
			this.senderFullName = this.app.senderName;
			this.senderEmail = this.app.senderEmail;
			stopCommand = new Command("Stop", Command.SCREEN, 1);
			// showResult replaces Stop with Ok.
			addCommand(stopCommand);
			try {
				sendThread = new EmailSender(this, serviceUrl, this.message);
				sendThread.start();
			} catch (Exception e) {
				System.out.println("Exception " + e);
				e.printStackTrace();
			}
		}
	}

	public final void buildLayout() throws Exception {
		setTitle("SinhalaMobile");
		append(progressGauge);
		progressGauge.setLabel("Sending Message");
		setCommandListener(this);
	}

	public final void setProgress(int value) {
		progressGauge.setValue(value);
	}

	public final void showResult() {
		setProgress(100);
		if (stopCommand != null)
			removeCommand(stopCommand);
		okCommand = new Command("Ok", Command.OK, 1);
		addCommand(okCommand);
		String label = null;
		String content = null;
		if (mode == 2) {
			label = "SinhalaSMS sent to ";
			if (smsUrl.lastIndexOf(':') > 3)
				content = smsUrl.substring(smsUrl.indexOf("//") + 2, smsUrl
						.lastIndexOf(':'));
			else
				content = smsUrl.substring(smsUrl.indexOf("//") + 2);

		} else {
			label = "SinhalaEmail sent to ";
			content = displayAddress;
		}
		append(new StringItem(label, content));

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Ok and Stop both lead to this same call.
		app.onSaveConfirmed(true, mode);
	}

	public static final String getRecipientEmail(SendStatusForm form) {
		return form.recipientEmail;
	}

	public static final String getSenderFullName(SendStatusForm form) {
		return form.senderFullName;
	}

	public static final String getSenderEmail(SendStatusForm form) {
		return form.senderEmail;
	}

	public static final Subasa getApp(SendStatusForm form) {
		return form.app;
	}

}
