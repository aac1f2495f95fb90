/*
 * Drives the editor through emulated key presses and checks its text. Most tests read the text by
 * saving it and taking the newest SAVED record. Expected text is written as key letters passed
 * through addHighBit. The setup starts the phone with empty folders and opens a fresh editor from
 * the menu.
 */
package subasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.KeymapCanvas;
import unnamed.ScriptTranscoder;
import unnamed.TextReceiver;

public class EditorTest {

	private TextReceiver editor;

	@Before
	public void open() throws Exception {
		Phone.start();
		editor = Phone.newMessage();
	}

	/** Saves the editor's text and returns what the SAVED folder holds. */
	private String saved() throws Exception {
		Phone.command("Save");
		return Phone.newest("SAVED").body;
	}

	private static void insert() throws InterruptedException {
		Phone.command("Insert");
		Phone.waitFor(KeymapCanvas.class);
	}

	/** Moves the picker up to its tabs, opens the third (the consonants) and comes back to its first key. */
	private static void consonantTab() throws InterruptedException {
		Phone.game(Canvas.UP);
		Phone.game(Canvas.RIGHT);
		Phone.game(Canvas.RIGHT);
		Phone.command("Ok");
	}

	private static String sinhala(String keys) {
		return ScriptTranscoder.addHighBit(keys);
	}

	@Test
	public void multiTapInEnglishModeGivesLettersThenDigit() throws Exception {
		Phone.hold('*');
		// "22" gives b; the pause ends it, "2222" cycles on to the digit 2 and "44" gives h, so
		// the result is "b2h".
		Phone.keys("22");
		Phone.pause();
		Phone.keys("2222");
		Phone.pause();
		Phone.keys("44");
		// Painting is done only to prove it throws nothing.
		Phone.paint(editor);
		assertEquals("b2h", saved());
	}

	@Test
	public void hashSwapsForAlternateForm() throws Exception {
		Phone.keys("2#");
		assertEquals(sinhala("A"), saved());
	}

	@Test
	public void starAfterConsonantAddsHalMark() throws Exception {
		Phone.keys("5*");
		Phone.paint(editor);
		assertEquals(sinhala("j'"), saved());
	}

	@Test
	public void consonantAndVowelSignMoveAsOneCluster() throws Exception {
		Phone.keys("55444");
		// The insert lands before the whole consonant-plus-sign cluster, not between its parts.
		Phone.game(Canvas.LEFT);
		Phone.keys("2");
		assertEquals(sinhala("aki"), saved());
	}

	@Test
	public void backspaceClearAndClearText() throws Exception {
		Phone.keys("234");
		Phone.key(-8);
		Phone.command("Clear");
		assertEquals(sinhala("a"), Phone.text(editor));
		Phone.keys("3");
		Phone.command("Clear Text");
		assertEquals("", saved());
	}

	@Test
	public void longTextWrapsAndArrowsCrossLines() throws Exception {
		Phone.keys("34567893456789345678934567893456789");
		Phone.paint(editor);
		assertEquals(1, editor.cursorLine);
		assertEquals(7, editor.cursorCol);
		Phone.game(Canvas.UP);
		assertEquals(0, editor.cursorLine);
		// UP keeps column 7, so the "a" goes in right after the first run, as the expected string
		// shows.
		Phone.keys("2");
		Phone.game(Canvas.DOWN);
		assertEquals(1, editor.cursorLine);
		String keys = sinhala(")gjmptv");
		assertEquals(keys + sinhala("a") + keys + keys + keys + keys, saved());
	}

	@Test
	public void pickerInsertsKeyText() throws Exception {
		Phone.keys("2");
		insert();
		// Ok with no movement inserts the first key of the first tab, a ".".
		Phone.command("Ok");
		Phone.waitFor(TextReceiver.class);
		insert();
		consonantTab();
		Phone.command("Ok");
		// The picker must return to the same editor and not to a new one.
		assertSame(editor, Phone.waitFor(TextReceiver.class));
		assertEquals(sinhala("a") + "." + sinhala("k"), saved());
	}

	@Test
	public void pickerBackLeavesText() throws Exception {
		Phone.keys("2");
		insert();
		Phone.command("Back");
		Phone.waitFor(TextReceiver.class);
		assertEquals(sinhala("a"), saved());
	}

	@Test
	public void holdingOneOpensPickerAndCheckKeyNamesConsonant() throws Exception {
		Phone.keys("5");
		Phone.hold('1');
		KeymapCanvas picker = (KeymapCanvas) Phone.waitFor(KeymapCanvas.class);
		consonantTab();
		Phone.command("Check Key");
		Alert alert = (Alert) Phone.waitFor(Alert.class);
		// Check Key names the highlighted consonant and its key.
		assertEquals("alpapraana kayanna\n\nKey:  K", alert.getString());
		Phone.command("OK");
		assertSame(picker, Phone.waitFor(KeymapCanvas.class));
		Phone.command("Ok");
		assertEquals(sinhala("jk"), saved());
	}
}
