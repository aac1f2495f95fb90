/*
 * JUnit tests that drive the Subasa screens through the Phone helper. Each test starts from a
 * fresh Phone.start(), feeds keys and commands, then checks the shown screens and the saved
 * folder.
 */
package subasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.ScriptTranscoder;
import unnamed.SmsRecord;
import unnamed.SplashCanvas;

public class SubasaTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@Test
	public void startShowsSplashThenMenu() {
		assertTrue(Phone.first instanceof SplashCanvas);
		List menu = (List) Phone.second;
		assertEquals("Subasa", menu.getTitle());
		assertEquals("New Message", menu.getString(0));
		assertEquals("Inbox", menu.getString(1));
		assertEquals("Saved", menu.getString(2));
	}

	@Test
	public void savedTextStandsInSavedFolder() throws Exception {
		Phone.newMessage();
		Phone.keys("23");
		Phone.command("Save");
		SmsRecord saved = Phone.newest("SAVED");
		// The saved body is compared in its ScriptTranscoder high-bit form, not as plain text.
		assertEquals(ScriptTranscoder.addHighBit("a)"), saved.body);
		assertEquals(1, Phone.folder("SAVED").size());
		List list = (List) Phone.waitFor(List.class);
		assertEquals("SAVED", list.getTitle());
		assertEquals(1, list.size());
		// The folder list labels its entry with the record's sender.
		assertEquals(saved.sender, list.getString(0));
	}

	@Test
	public void clearingTheTextBringsBackWhichShowsMenu() throws Exception {
		Phone.newMessage();
		Phone.keys("2");
		// While text is present, Clear stands in place of Back.
		assertTrue(Phone.hasCommand("Clear"));
		assertFalse(Phone.hasCommand("Back"));
		Phone.command("Clear");
		Phone.command("Back");
		// assertSame checks that Back returns the very menu list shown at start.
		assertSame(Phone.second, Phone.waitFor(List.class));
	}
}
