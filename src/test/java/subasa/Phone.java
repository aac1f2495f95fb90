package subasa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.SmsRecord;
import unnamed.TextReceiver;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, as a user starts it, and drives its
 * screens through their keys and commands.
 */
public class Phone {

	static Subasa app;
	static DisplayAccess access;
	// The first screen after start, and the one that followed it.
	static Displayable first;
	static Displayable second;

	/** Starts the program once; each test then begins at the menu with empty folders. */
	static synchronized Subasa start() throws Exception {
		if (app == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "subasa.Subasa" });
			app = (Subasa) MIDletBridge.getCurrentMIDlet();
			access = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
			first = waitFor(Displayable.class);
			second = waitFor(List.class);
		}
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore.deleteRecordStore(i == 0 ? "INBOX" : "SAVED");
			} catch (RecordStoreNotFoundException e) {
			}
		}
		showMenu();
		return app;
	}

	static void showMenu() throws InterruptedException {
		app.showMenu();
		for (int i = 0; i < 500 && current() != second; i++) {
			Thread.sleep(10);
		}
	}

	static Displayable current() {
		return app.display.getCurrent();
	}

	/** Waits until the display's event queue has run what was put in it so far. */
	static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		app.display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	static Displayable waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Displayable d = app.display.getCurrent();
			if (type.isInstance(d)) {
				return d;
			}
			Thread.sleep(10);
		}
		fail("no " + type.getName() + " shown; current: " + app.display.getCurrent());
		return null;
	}

	static Alert waitForAlert(String text) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Displayable d = app.display.getCurrent();
			if (d instanceof Alert && ((Alert) d).getString().startsWith(text)) {
				return (Alert) d;
			}
			Thread.sleep(10);
		}
		fail("no alert " + text + "; current: " + app.display.getCurrent());
		return null;
	}

	static void key(int code) throws InterruptedException {
		access.keyPressed(code);
		access.keyReleased(code);
		settle();
	}

	/** Presses each key of a string of digits, '*' and '#'. */
	static void keys(String codes) throws InterruptedException {
		for (int i = 0; i < codes.length(); i++) {
			key(codes.charAt(i));
		}
	}

	static void game(int action) throws InterruptedException {
		key(((Canvas) current()).getKeyCode(action));
	}

	/** Holds a key down long enough for it to repeat. */
	static void hold(int code) throws InterruptedException {
		access.keyPressed(code);
		Thread.sleep(900);
		access.keyRepeated(code);
		access.keyReleased(code);
		settle();
	}

	/** Lets the 800 ms multi-tap timeout end the character being typed. */
	static void pause() throws InterruptedException {
		Thread.sleep(900);
	}

	static void command(String label) throws InterruptedException {
		settle();
		Displayable d = current();
		Vector commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access.commandAction(c, d);
				settle();
				return;
			}
		}
		fail("no command " + label + " on " + d);
	}

	static boolean hasCommand(String label) {
		Vector commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	/** Selects a row of the current list, as the select key does. */
	static void select(int row) throws InterruptedException {
		List list = (List) waitFor(List.class);
		list.setSelectedIndex(row, true);
		access.commandAction(List.SELECT_COMMAND, list);
		settle();
	}

	/** Opens the editor for a new message from the menu. */
	static TextReceiver newMessage() throws InterruptedException {
		// a key of the last test must not run on into this one's
		pause();
		select(0);
		return (TextReceiver) waitFor(TextReceiver.class);
	}

	/** Fills the text field with that label on the current form. */
	static void fill(String label, String text) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (label.equals(form.get(i).getLabel())) {
				((TextField) form.get(i)).setString(text);
				return;
			}
		}
		fail("no field " + label);
	}

	/** The records of a folder, in the order its list shows them. */
	static Vector folder(String name) throws Exception {
		Vector records = new Vector();
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException e) {
			return records;
		}
		RecordEnumeration e = store.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			records.addElement(new SmsRecord(new String(e.nextRecord())));
		}
		store.closeRecordStore();
		return records;
	}

	/** The newest record of a folder, once the program has had a moment to close it. */
	static SmsRecord newest(String folder) throws Exception {
		Thread.sleep(100);
		Vector records = folder(folder);
		assertFalse("nothing in " + folder, records.isEmpty());
		return (SmsRecord) records.elementAt(0);
	}

	/** What the editor holds, without its cursor mark. */
	static String text(TextReceiver editor) throws Exception {
		Field buffer = TextReceiver.class.getDeclaredField("buffer");
		buffer.setAccessible(true);
		String text = (String) buffer.get(editor);
		assertNotNull(text);
		int cursor = text.indexOf(127);
		return text.substring(0, cursor) + text.substring(cursor + 1);
	}

	/** Paints the canvas as the display does; an exception fails the test. */
	static void paint(TextReceiver canvas) {
		canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
	}
}
