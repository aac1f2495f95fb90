/*
 * Tests the INBOX and SAVED lists. Messages are saved from the editor and the list then shows.
 * Rows are opened, edited and deleted, and the tests check icons, commands and the text the viewer
 * holds. Rows follow Phone.folder order, newest first.
 */
package subasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.MessageListForm;
import unnamed.ScriptTranscoder;
import unnamed.SmsRecord;
import unnamed.TextReceiver;

public class FolderTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	/** Writes a message and saves it; the SAVED list then shows. */
	private static List save(String keys) throws Exception {
		// A previous save leaves the SAVED list showing, so the menu is brought back first.
		Phone.showMenu();
		Phone.newMessage();
		Phone.keys(keys);
		Phone.command("Save");
		return (List) Phone.waitFor(List.class);
	}

	private static MessageListForm folderOf(List list) throws Exception {
		// The folder is found as the list's command listener through reflection.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (MessageListForm) listener.invoke(list);
	}

	private static String show(int row) throws Exception {
		List list = (List) Phone.waitFor(List.class);
		list.setSelectedIndex(row, true);
		Phone.command("Show");
		return Phone.text((TextReceiver) Phone.waitFor(TextReceiver.class));
	}

	@Test
	public void listShowsEachMessageAndShowMarksItRead() throws Exception {
		save("2");
		List list = save("3");
		assertEquals(2, list.size());
		assertEquals(((SmsRecord) Phone.folder("SAVED").elementAt(0)).sender, list.getString(0));
		MessageListForm folder = folderOf(list);
		assertSame(folder.newIcon, list.getImage(0));
		assertSame(folder.newIcon, list.getImage(1));
		// Row 0 is the newest message, typed as "3".
		assertEquals(ScriptTranscoder.addHighBit(")"), show(0));
		assertTrue(Phone.hasCommand("Edit"));
		assertFalse(Phone.hasCommand("Save"));
		// Keys in the viewer must not change the shown text.
		Phone.keys("5");
		assertEquals(ScriptTranscoder.addHighBit(")"), Phone.text((TextReceiver) Phone.current()));
		Phone.command("Back");
		list = (List) Phone.waitFor(List.class);
		// Showing row 0 marks it read, so only its icon changes.
		assertSame(folder.oldIcon, list.getImage(0));
		assertSame(folder.newIcon, list.getImage(1));
	}

	@Test
	public void editedTextSavesIntoSaved() throws Exception {
		save("2");
		show(0);
		Phone.command("Edit");
		Phone.keys("3");
		Phone.command("Save");
		// Saving edited text adds a record instead of replacing the original.
		assertEquals(2, ((List) Phone.waitFor(List.class)).size());
		assertEquals(ScriptTranscoder.addHighBit(")a"), Phone.newest("SAVED").body);
	}

	@Test
	public void deleteRemovesOnlyThatMessage() throws Exception {
		save("2");
		save("3");
		List list = save("4");
		// Deletes the middle message, typed as "3"; rows then hold "4" and "2".
		list.setSelectedIndex(1, true);
		Phone.command("Delete");
		assertEquals(2, ((List) Phone.waitFor(List.class)).size());
		assertEquals(ScriptTranscoder.addHighBit("g"), show(0));
		Phone.command("Back");
		assertEquals(ScriptTranscoder.addHighBit("a"), show(1));
	}

	@Test
	public void emptyFolderShowsListWithBackAlone() throws Exception {
		Phone.select(1);
		List inbox = (List) Phone.waitFor(List.class);
		assertEquals("INBOX", inbox.getTitle());
		assertEquals(0, inbox.size());
		assertTrue(Phone.hasCommand("Back"));
		// An empty folder offers only Back.
		assertFalse(Phone.hasCommand("Show"));
		assertFalse(Phone.hasCommand("Delete"));
	}
}
