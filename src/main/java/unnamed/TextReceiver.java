/*
 * A keypad text editor drawn on a Canvas, which keeps its text in `buffer` with one char 127
 * marking the cursor. Key handlers edit that buffer through insertText and backspace. wrapText
 * then splits it into pixel-measured lines using ScriptTranscoder, and repaintChanged repaints
 * only the rows that changed. paint draws every glyph by clipping a cell out of a glyph image.
 * Timers of 800 ms end multi-tap sequences and pace mode cycling. Commands hand the buffer, minus
 * the marker, to MidletHost.setStatus. open must run before any key handling or painting, because
 * it sets the layout fields and sizes drawnLines.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextReceiver extends Canvas implements CommandListener {
	/**
	 * Receives setStatus codes: 1 for send, 4 for save, 2 for back and 5 for delete. It also
	 * supplies the MIDlet used for every Display lookup.
	 */
	public MidletHost callback;
	/**
	 * Set while a KeymapCanvas is on screen; resume clears it.
	 */
	private KeymapCanvas picker;
	/**
	 * These commands are static, so all instances share them. Clear and Back trade places
	 * depending on whether the buffer holds anything besides the marker.
	 */
	public static final Command clearCommand = new Command("Clear", Command.BACK, 1),
	 backCommand = new Command("Back", Command.BACK, 2),
	 sendCommand = new Command("Send", Command.SCREEN, 1),
	 saveCommand = new Command("Save", Command.SCREEN, 2),
	 insertCommand = new Command("Insert", Command.SCREEN, 3),
	 deleteCommand = new Command("Delete", Command.SCREEN, 4),
	 editCommand = new Command("Edit", Command.SCREEN, 5),
	 clearTextCommand = new Command("Clear Text", Command.SCREEN, 6); 
	/**
	 * `text` is the title painted in read-only mode. `buffer` is the editable text and always
	 * contains the 127 cursor marker.
	 */
	private String text, buffer;
	/**
	 * This cached index can go stale, so methods that need it recompute it first with
	 * buffer.indexOf(127).
	 */
	private int cursor;
	/**
	 * Glyph atlases; each stays null if loading fails. shiftGlyphImage is used only for characters
	 * in ScriptTranscoder.allowedChars.
	 */
	private Image glyphImage = null;
	private Image shiftGlyphImage = null;
	private ScriptTranscoder transcoder = null;
	// Characters of each key '0'..'9', one row per input mode.
	public static String keyMap[][] = {{" 0", ".,-!@#$%&*()?1", "abc1", ")ef3", "ghi4", "jkl5", "mno6", "p.rs7", "tuv8", "vxy:9"},
															{" 0", ".,-!@#$%&*()?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"},
															{" 0", ".,-!@#$%&*()?1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"},
															{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"},
														};
	/**
	 * Selects the keyMap row (0 to 3), cycled by holding '*'. It also indexes
	 * transcoder.stepOffsets for the mode indicator in the title.
	 */
	private int inputMode;
	/**
	 * At most one multi-tap timeout is pending, because handleKey cancels this timer before any
	 * new one is scheduled.
	 */
	private Timer timer;
	/**
	 * -1 means the next digit press starts a new character rather than cycling the previous one.
	 */
	private int lastKey = -1;
	/**
	 * Position inside keyMap[inputMode][lastKey]; it wraps back to 0 after the last character.
	 */
	private int charIndex;
	/**
	 * The character just before the cursor, and the one before that; '\0' when there is none.
	 */
	private char currentChar;
	private char previousChar;
	/**
	 * Pixel width a wrapped line may occupy: the screen width minus 5. A width of 176 gives 171.
	 */
	private int maxWidth;
	private int lineHeight;
	private int areaHeight;
	private int areaWidth;
  private int visibleLines;
  /**
   * Index into `lines` of the first row shown.
   */
  private int scrollTop;
  private int titleHeight;
  private final Vector lines = new Vector(); // For wrapping text
	/**
	 * The line text last painted in each visible row. repaintChanged compares against it to limit
	 * the repaint area.
	 */
	private final Vector drawnLines = new Vector();
	/**
	 * Row and column of the marker within `lines`. wrapText sets them and navigate moves them.
	 */
	public int cursorLine;
	public int cursorCol;
	private boolean readOnly;
	/**
	 * starHeld is set by a '*' repeat, and starPendingReset by a '*' press that inserted the
	 * hal mark. keyReleased needs both set before it removes the mark.
	 */
	private boolean starHeld;
	/**
	 * Set only by onTimeout, so a held '*' changes mode at most once per 800 ms timer.
	 */
	private boolean modeCycleReady;
	private boolean starPendingReset;
	/**
	 * When set, '#' and '0' swap in mode 0, and '#' inserts a space in the other modes.
	 */
	private boolean compatMode;
	/**
	 * Reset to 0 by open. paint skips drawing the scroll bar when the computed thumb equals these
	 * values.
	 */
	private int lastThumbHeight;
	private int lastThumbY;
   /**
    * The recipient and flag arguments are not read here. A read-only editor starts with Edit only;
    * an editable one gets Send, Save, Insert, Clear and Clear Text. Back is added only when
    * showBack is true.
    */
   public TextReceiver(MidletHost inCallback, String recipient, boolean flag, boolean showBack, boolean readOnlyMode) {
		callback = inCallback;
		readOnly = readOnlyMode;
		compatMode = false;
		try {
			// A missing property causes an exception on indexOf, which the empty catch swallows,
			// leaving compatMode false.
			String plat = System.getProperty(decode("15;,/9:5*5/0p.2=*8/,1"));
			if(plat.indexOf(decode("K/0%Y,5;++/0"))>=0)
			{
				compatMode = true;
				// keyMap is static, so this edit persists for every later instance.
				keyMap[1][0] = "0+";
				keyMap[2][0] = "0+";
			}
		} catch(Exception e) {
		}
		// open reads the line height from the transcoder, so it must exist before open is called.
		transcoder = new ScriptTranscoder();
		try {
			// loadImage catches its own failures and returns null, so this catch only sees
			// exceptions that escape it.
			glyphImage = loadImage(decode("o=p4=*"));
			shiftGlyphImage = loadImage(decode("o<p4=*"));
		}catch(Exception ex){
			System.out.println(decode("[=00/*~2/=:~8/0*"));
		}
		if(readOnlyMode)
		{
			addCommand(editCommand);
		}
		else
		{
			addCommand(sendCommand);
			addCommand(saveCommand);
			addCommand(insertCommand);
			addCommand(clearCommand);
			addCommand(clearTextCommand);
		}
		if(showBack)
			addCommand(backCommand);
		setCommandListener(this);
		// Runs addHighBit over keys 2 to 9 of row 0. Because keyMap is static, the reference
		// comparison on keyMap[0][2] decides whether a later instance converts the row again.
		if(keyMap[0][2] == "abc1")
		{
			for(int i = 2; i <= 9; i++)
			{
				keyMap[0][i] = ScriptTranscoder.addHighBit(keyMap[0][i]);
			}
		}
	}
	// Loads Images, decoding them
	private Image loadImage(String filename) throws Exception{
		Image image = null;
		try {
			// The resource starts with a decimal length, each digit stored plus 128 and ended by
			// byte 163. For example, bytes 178, 176, 176 then 163 give "200" and a 200-byte
			// buffer. The payload follows.
			InputStream in = (getClass()).getResourceAsStream(filename);
			String str = "";
			int buffInt = 0;
			// figure the size
			General:{
				while((buffInt = in.read()) != 163)
				{
					str += (char)(buffInt - 128);
				}
			}
			byte buff[] = new byte[Integer.parseInt(str)];
			int buffSize = 0;
			while ((buffInt = in.read()) != -1) {
				// Flips the high bit of each byte, so 200 becomes 72 and 5 becomes 133.
				buff[buffSize] = (byte)(buffInt >= 128?(buffInt-128):(buffInt+128));
				buffSize++;
			}
			in.close();
			System.gc();
			image = Image.createImage(buff, 0, buff.length);
		}catch (Exception exception) {
			System.gc();
			exception.printStackTrace();
		}
		return image;
	}
  // Resets the editor with the given text and title and lays the text out.
   public final void open(String prefix, String title) {
   	starHeld = false;
   	lastThumbHeight = 0;
   	lastThumbY = 0;
		text = title;
		char prefixChar = ScriptTranscoder.cursorMark;
		// The marker is placed before the prefix, so typing starts ahead of the existing text. The
		// cursor value set next is recomputed from indexOf(127) before it is used.
		buffer = ""+prefixChar;
		buffer += prefix;
		cursor = buffer.length();
		currentChar = '\0';
		previousChar = '\0';
		inputMode = 0;
		scrollTop = 0;
		titleHeight = 13;
		maxWidth = (getWidth()-(0+2+3));
		lineHeight = transcoder.getBaseHeight();
		areaWidth = getWidth();
		areaHeight = getHeight();
		// Integer division drops a partial row: a height of 208 with lineHeight 15 gives
		// (208-15)/15 = 12.
		visibleLines = (getHeight() - (2+titleHeight)) / lineHeight;
		// setSize pads the vector with nulls. line.equals(null) is false, so every row counts as
		// changed on the first repaintChanged.
		drawnLines.setSize(visibleLines);
		// Build the initial line list, do word wrap
		wrapText(buffer);
	}

  // Updates the wrapped lines list, puts them into 'lines' vector
   public final void wrapText(String txt) {
		lines.removeAllElements();
		int charsSoFar = 0;
		boolean carriage = false;
		// The loop always consumes characters and keeps '\n' inside the line strings, so
		// concatenating `lines` gives back the whole text.
		String nWrap = txt;
    // Begin wrap processing for this section.
		while (nWrap.length() > 0) {
			int idx = 0;
			int x = 0;
			int txtLen = nWrap.length();
      // Find the end index of the fullest line that fits into the area.
			while (idx < txtLen) {
				String encodeChunk = "", toEncode = "";
				char nChar = nWrap.charAt(idx);
				toEncode += nChar;
				// A consonant in singleKeys is grouped with a following vowelPrefixA/B, then with
				// a following combiningKeys character. The cluster is measured and wrapped as one
				// unit.
				if((ScriptTranscoder.singleKeys.indexOf(nChar))>=0)
				{
					char nextChar;
					if(idx+1<txtLen)
					{
						nextChar = nWrap.charAt(idx+1);
						if(nextChar==ScriptTranscoder.vowelPrefixA||nextChar==ScriptTranscoder.vowelPrefixB)
						{
							toEncode += nextChar;
							idx++;
						}
					}
					if(idx+1<txtLen)
					{
						nextChar = nWrap.charAt(idx+1);
						if(ScriptTranscoder.combiningKeys.indexOf(nextChar)>=0)
						{
							toEncode += nextChar;
							idx++;
						}
					}
				}
				// A newline has no width and forces a break after it.
				if (nChar == '\n') {
					carriage = true;
					charsSoFar = 0;
				} else if (nChar == ScriptTranscoder.cursorMark) {
					cursorLine = lines.size();
					cursorCol = idx;
					charsSoFar = 0;
				} else if(nChar == ' ' && (idx == 0)){
					charsSoFar = 0;
				} else {
					encodeChunk = transcoder.encodeText(toEncode);
					charsSoFar = transcoder.measureCodes(encodeChunk);
				}
				// On overflow, idx returns to the cluster's first character. A three-char cluster
				// starting at 5 leaves idx at 7, and 7-(3-1) gives 5, so the cluster moves to the
				// next line.
				if ((x + charsSoFar) > maxWidth || carriage) {
					idx -= toEncode.length() - 1;	// step back to the start of this chunk
					break;	// Line too long, needs wrapping
				} else {
					idx++;
					x += charsSoFar;	// Next char starts after this one
				}
			}
			// The '\n' stays at the end of the emitted line.
			if (carriage) {
				idx++;	// go past the '\n' character
				carriage = false;
			}
			if (idx > 0) {
				lines.addElement(nWrap.substring(0, idx));
			}
			nWrap = nWrap.substring(idx);
		}
		// We need to redraw stuff.
		repaintChanged();
	}
	/**
	 * First scrolls so cursorLine is visible: with cursorLine 14, scrollTop 0 and 12 visible
	 * lines, scrollTop becomes 3. It then repaints only the band from the first to the last
	 * changed row.
	 */
	private void repaintChanged(){
		// Redrawing needed?
		if (cursorLine < scrollTop) {
			// Cursor above the visible lines, scroll up.
			scrollTop = cursorLine;
		} else if (cursorLine >= (scrollTop + visibleLines)) {
			// Cursor below the visible lines, scroll down.
			scrollTop = cursorLine - visibleLines + 1;
		}
		String line;
		// Walk through the set of wrapped lines.
		int drawStart = -1, drawEnd = -1, size = lines.size();
		for (int draw=scrollTop; draw<scrollTop+visibleLines; draw++) {
			// A row past the last line is painted empty.
			line = (draw<size) ? (String)lines.elementAt(draw) : "";
			boolean onLine = line.equals(drawnLines.elementAt(draw-scrollTop));
			if (!onLine) {
				// The band is counted in screen rows, from the first row shown.
				if (drawStart == -1) {
					drawStart = draw-scrollTop;
					drawEnd = draw-scrollTop;
				} else {
					drawEnd = draw-scrollTop;
				}
			}
		}
		// With no changed rows drawStart is -1, so top is 1+titleHeight-lineHeight. With a title
		// of 13 and lines of 15 that is -1, and the band is skipped.
		int top = (1+titleHeight)+(lineHeight*drawStart);
		int bottom = (1+titleHeight)+(lineHeight*(drawEnd+1));
		if(top>=0)
			repaint(0, top, getWidth(), bottom-top);
		// The scroll bar column and the top 18 pixels are always repainted, since the message
		// count and mode indicator may change.
		repaint(areaWidth-2, titleHeight, 2, areaHeight-titleHeight);
		repaint(0, 0, areaWidth, 18);
	}
  // Paints the title strip, the text lines and the scroll bar.
	public final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		// Draw a white background
		int oldColor = g.getColor();
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(oldColor);
		// Draw the black title strip
		g.setClip(0, 0, areaWidth, 13);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, areaWidth, 13);
		// Show how many 160-character messages the text needs.
		if(!readOnly)
		{
			// The count uses the buffer length (marker included) plus 8, rounded up to whole 160s.
			// A buffer of 153 gives 161, which is 2 messages.
			int len = 1+buffer.length()+7;
			int messages = len/160;
			if(messages*160 < len)
				messages++;
			String title = "<"+messages+">";
			g.setClip(0, 0, 0+2, 13);
			g.fillRect(0, 0, 2, 13);
			int strLen = (title.length());
			int x = 0+2+0;
			int y = 0;
			for (int n=0; n<strLen; n++) {
				char c = title.charAt(n);
				// Title glyphs are 6x13 cells in row 237 of glyphImage, starting at x 88 and
				// indexed from '+'. '<' is 17 cells in, so srcX is 190.
				int srcX = 88+(c-'+')*6;
				int srcY = 237;
				int destX = x, destY = y, destW=6, destH=13;
				g.setClip(destX, destY, destW, destH);
				// Offsetting the image by -srcX while clipping to the 6-pixel cell shows just that glyph.
				g.drawImage(glyphImage, destX-srcX, destY-srcY, Graphics.TOP | Graphics.LEFT);
				x+=6;
			}
			// Fills the strip black up to the last 40 pixels, which are kept for the mode
			// indicator.
			g.setClip(x, 0, (getWidth()-(x+0+40)), 13);
			g.setColor(0, 0, 0);
			g.fillRect(x, 0, (getWidth()-(x+0+40)), 13);
			g.setClip(getWidth()-0-40, 0, 0+40, 13);

			// A 40-pixel window onto glyphImage at x 170, shifted up by stepOffsets[inputMode], so
			// each mode shows a different picture.
			g.drawImage(glyphImage, (getWidth()-0-40)-(170), 0-transcoder.stepOffsets[inputMode], Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			int strLen = (text.length());
			int x = 0+2+0;
			int y = 0;
			for (int n=0; n<strLen; n++) {
				char c = text.charAt(n);
				// Spaces are drawn with the '=' cell.
				if(c==' ')
					c = '=';
				int srcX = 88+(c-'+')*6;
				int srcY = 237;
				int destX = x, destY = y, destW=6, destH=13;
				g.setClip(destX, destY, destW, destH);
				g.drawImage(glyphImage, destX-srcX, destY-srcY, Graphics.TOP | Graphics.LEFT);
				x+=6;
			}

		}
		// Draw each line, character by character
		for (int draw = 0; draw<visibleLines; draw++) {
			String nLine;
			if (draw < lines.size()) {
				if ((scrollTop + draw) >= lines.size()) {
					break;
				}
				int x = 0+1;
				int y = 0+1+titleHeight+(lineHeight*draw);
				nLine = (String)lines.elementAt(scrollTop+draw);
				String name = transcoder.encodeText(nLine);
				int txtLen = name.length();
				for (int cNum = 0; cNum<txtLen; cNum++) {
					char c = name.charAt(cNum);
					// A leading space symbol, or one right after a leading cursor symbol, is not
					// drawn. controlCharSymbol glyphs are never drawn.
					if(cNum == 0 && c == ScriptTranscoder.spaceSymbol)
						continue;
					if(cNum == 1 && c == ScriptTranscoder.spaceSymbol && name.charAt(0)==ScriptTranscoder.cursorSymbol)
						continue;
					if(c==ScriptTranscoder.controlCharSymbol)
						continue;
					int srcX = transcoder.offsetAt(c), srcY = transcoder.stepAt(c),
						destW = transcoder.lengthAt(c), destH = transcoder.baseHeightFor(c),
						destX = x, destY = y;
					if(ScriptTranscoder.allowedChars.indexOf(c)>=0)
					{
						// These glyphs are drawn over the preceding one.
						x-=(destW < x+1)?destW:0;
						// Stepping back only when destW < x+1 keeps the overlay glyph from
						// starting left of the line's first pixel.
						destX = x;
						g.setClip(destX, destY, destW, destH);
						g.drawImage(shiftGlyphImage, destX-srcX, destY-srcY, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.setClip(destX, destY, destW, destH);
						g.drawImage(glyphImage, destX-srcX, destY-srcY, Graphics.TOP | Graphics.LEFT);
					}
					// x advances by the glyph width, so after an overlay glyph it ends where the
					// previous glyph ended.
					x += destW;
				}
				// Records what was painted so repaintChanged can detect changed rows later.
				drawnLines.setElementAt(nLine, draw);
			} else {
				drawnLines.setElementAt("", draw);
			}
		}
		if(lines.size()>visibleLines)
		{
			// Thumb size and position scale with the line count. With 12 visible of 24 lines and
			// 195 pixels below the title, the height is 97, and scrollTop 6 gives thumbY 48.
			int thumbHeight = (visibleLines*(areaHeight-titleHeight))/(lines.size());
			int thumbY = (scrollTop*(areaHeight-titleHeight))/(lines.size());
			if(lastThumbHeight==thumbHeight&&lastThumbY==thumbY)
			{
				return;
			}
			// Whites out the 2-pixel column, draws a 1-pixel blue track, then the blue thumb from
			// areaWidth-1.
			g.setClip(areaWidth-2, titleHeight, 2, areaHeight-titleHeight);
			g.setColor(16777215);
			g.fillRect(areaWidth-2, titleHeight, 2, areaHeight-titleHeight);
			g.setClip(areaWidth-2, titleHeight, 1, areaHeight-titleHeight);
			g.setColor(0, 0, 255);
			g.fillRect(areaWidth-2, titleHeight, 1, areaHeight-titleHeight);
			g.setClip(areaWidth-1, thumbY+titleHeight, 2, thumbHeight);
			g.setColor(0, 0, 255);
			g.fillRect(areaWidth-1, thumbY+titleHeight, 2, thumbHeight);
		}
	}
  // Inserts a string of text into the buffer at the cursor location.
	private void insertText(String text) {
		// The new text goes before the marker, so the marker ends up right after the inserted
		// text.
		cursor = buffer.indexOf(ScriptTranscoder.cursorMark);	// make sure
		String newText = buffer.substring(0, cursor);
		newText += text;
		char newChar = ScriptTranscoder.cursorMark;
		newText += newChar;
		// When the marker is the last character, nothing follows it to copy.
		if (cursor < buffer.length()) {
			newText += buffer.substring(cursor+1);
		}
		cursor += buffer.indexOf(ScriptTranscoder.cursorMark);
		buffer = newText;
	}
  // Inserts a single character into the buffer at the cursor location.
	private void insertChar(char keyChar) {
		insertText(""+keyChar);
	}
  // Backspace route for removing characters
	private void backspace() {
		// Removes the character before the marker and does nothing when the marker is first. "ab",
		// marker, "c" becomes "a", marker, "c" with cursor 1.
		cursor = buffer.indexOf(ScriptTranscoder.cursorMark);
		if (cursor <= 0) {
			return;
		}
		String kTxt = buffer.substring(0, cursor-1);
		kTxt += buffer.substring(cursor);
		cursor = cursor - 1;
		buffer = kTxt;
	}
	// Update the cursorChars strings to point to the characters around the cursor.
	private void updateCursorChars() {
		cursor = buffer.indexOf(ScriptTranscoder.cursorMark);
		currentChar = '\0';
		previousChar = '\0';
		// The length checks count the marker. "ab" plus the marker gives currentChar 'b' and
		// previousChar 'a'.
		if (buffer.length()>=1+1) {
			if (cursor >= 1) {
				currentChar = buffer.charAt(cursor-1);
			}
		}
		if (buffer.length()>=1+2) {
			if (cursor >= 2) {
				previousChar = buffer.charAt(cursor-2);
			}
		}
	}
  // Main navigation method, used to navigate characters, and marks for removal of the ones not being traversed.
	private void navigate(int direction) {
		// Relies on wrapText having left the marker at cursorLine/cursorCol. The marker is taken
		// out, the position moves, then it is adjusted so it never splits a consonant-vowel
		// cluster. Finally the marker is reinserted and the buffer rebuilt from the lines without
		// rewrapping.
		String currLine = (String)lines.elementAt(cursorLine);
		String nLine;
		if(cursorCol==0)
			nLine = currLine.substring(1);
		else if(cursorCol==currLine.length()-1)
			nLine = currLine.substring(0,cursorCol);
		else
			nLine = currLine.substring(0,cursorCol)+currLine.substring(cursorCol+1);
		lines.setElementAt(nLine, cursorLine);
		switch (direction) {
			case UP: // 1
				if (cursorLine > 0) {
					// Move the cursor up one line.
					cursorLine--;
					// rectify cursorCol, it was maybe too high
					if (cursorCol >= ((String)lines.elementAt(cursorLine)).length()) {
						// Clamps to the shorter line's length so the column stays inside it.
						cursorCol = ((String)lines.elementAt(cursorLine)).length();
					}
				}
				break;
			case LEFT: // 2
				if (cursorCol > 0) {
					// Move the cursor a char to the left.
					cursorCol--;
				} else if (cursorLine > 0) {
					// Must move up a line.
					cursorLine--;
					cursorCol = ((String)lines.elementAt(cursorLine)).length();
				}
				break;
			case RIGHT: // 5
				if (cursorCol >= ((String)lines.elementAt(cursorLine)).length()) {
					if (cursorLine < lines.size()-1) {
						// Must move to the start of next line.
						cursorCol = 0;
						cursorLine++;
					}
				} else {
					// Move the cursor a char to the right.
					cursorCol++;
				}
				break;
			case DOWN: // 6
				if (cursorLine < lines.size()-1) {
					// Move the cursor down one line.
					cursorLine++;
					// rectify cursorCol, it might have been too high
					if (cursorCol >= ((String)lines.elementAt(cursorLine)).length()) {
						cursorCol = ((String)lines.elementAt(cursorLine)).length();
					}
				}
				break;
			default:
				break;
		}
		String lnLine = (String)lines.elementAt(cursorLine);
		try
		{
			// Moving left or up, or landing at a line end, pulls the cursor back: over a vowel
			// prefix before it, then over the consonant before that. Moving right or down inside a
			// line pushes it forward past a prefix and combining vowel.
			if (!(direction == RIGHT||direction == DOWN)||cursorCol>=lnLine.length()) {
				if(lnLine.length()!=0)
				{
					boolean vowel = false; // Is there a vowel to skip along with the consonant?
					if(ScriptTranscoder.combiningKeys.indexOf(lnLine.charAt(cursorCol))>=0)
						vowel = true;
					if(cursorCol>0)
					{
						char chareke = lnLine.charAt(cursorCol-1);
						if(chareke==ScriptTranscoder.vowelPrefixA||chareke==ScriptTranscoder.vowelPrefixB)
						{
							cursorCol--;
							vowel = true;
						}
					}// previous is prefix vowel
					if((cursorCol>0)&&(vowel))
					{
						char chareke = lnLine.charAt(cursorCol-1);
						if(ScriptTranscoder.singleKeys.indexOf(chareke)>=0)
							cursorCol--;
					}
				}
			}
			else
			{
				boolean vowel = false; // Is there a vowel to skip along with the consonant?
				if(cursorCol>0)
				{
					char chareke = lnLine.charAt(cursorCol-1);
					if(ScriptTranscoder.singleKeys.indexOf(chareke)>=0)
						vowel = true;
				}
				{
					char chareke = lnLine.charAt(cursorCol);
					if(chareke==ScriptTranscoder.vowelPrefixA||chareke==ScriptTranscoder.vowelPrefixB)
					{
						cursorCol++;
						vowel = true;
					}
				}// next is prefix vowel
				if((cursorCol<lnLine.length())&&(vowel))
				{
					char chareke = lnLine.charAt(cursorCol);
					if(ScriptTranscoder.combiningKeys.indexOf(chareke)>=0)
						cursorCol++;
				}
			}
		}catch(Exception cexception){}
	  // The undrawn leading space is stepped over, so the cursor never rests between it and the
	  // text.
	  if(lnLine.length()==0)
			cursorCol = 0;
	  else if(cursorCol==1&&direction == LEFT)
	  {
	  	if(lnLine.charAt(0)==' ')
	  		cursorCol--;
	  }
	  else if(cursorCol==0&&direction == RIGHT)
	  {
	  	if(lnLine.charAt(0)==' ')
	  		cursorCol++;
	  }
		// Build the new line
		String newLine = lnLine.substring(0, cursorCol);
		char newCharctor = ScriptTranscoder.cursorMark;
		newLine += newCharctor;
		newLine += lnLine.substring(cursorCol);
		lines.setElementAt(newLine, cursorLine);
		// The lines hold every character, '\n' included, so joining them restores the full buffer
		// with the marker in its new place.
		buffer = "";
		for (int procLines=0; procLines<lines.size(); procLines++) {
			buffer += (String)lines.elementAt(procLines);
		}
		cursor = buffer.indexOf(ScriptTranscoder.cursorMark);
		updateCursorChars();
		// We need to redraw stuff.
		repaintChanged();
	}
  // Arrow keys move the cursor; other keys go to handleKey unless the text is read-only.
   public synchronized final void keyPressed(int keyCode) {
	// Only negative key codes are tested for arrow game actions. Arrows therefore work even in
	// read-only mode, and digit, '*' and '#' codes go to handleKey.
	if(keyCode < 0)
	{
		switch (getGameAction(keyCode)) {
			case UP:
			case DOWN:
			case RIGHT:
			case LEFT:
				navigate(getGameAction(keyCode));
				return;
			default:
				break;
		}
	}
	if(readOnly)
	{
		return;
	}
			handleKey(keyCode);
	}
	/**
	 * Applies one editing key, swaps Clear and Back based on the buffer length, then always
	 * rewraps and repaints.
	 */
	private void handleKey(int keyCode){
		if(compatMode && inputMode == 0)
		{
			if(keyCode == '#')
				keyCode = '0';
			else if(keyCode == '0')
				keyCode = '#';
		}// in compat mode, '#' and '0' swap places in the first input mode.
		// Parallel strings: the character at index i of toggleFrom becomes the one at index i of
		// toggleTo.
		String toggleFrom = ScriptTranscoder.addHighBit("aAqQiIuUeEokKgG{cCjJ<>t+T#)d}D~nN.~=+#pPbBmMlLsHSr`^xXh:");
		String toggleTo = ScriptTranscoder.addHighBit("AaQqIiUuEeOKkG{gCcJj><+T#td}D~dN.n=~#+PpBbMmLlHSs`^rXx:h");
		// Parallel triples: pairFirst[i] followed by pairSecond[i] is replaced by the single
		// pairJoined[i].
		String pairFirst = ScriptTranscoder.addHighBit("nnnt''aaa");
		String pairSecond = ScriptTranscoder.addHighBit("gj)hryeiu");
		String pairJoined = ScriptTranscoder.addHighBit("{<~+VZqYW");
		if (timer!=null)
		timer.cancel();
		if (keyCode == -8) {
			// Backspace, delete one char at the cursor location.
			backspace();
			lastKey = -1;	// No two subsequent backspaces
			updateCursorChars();
			// A length of 1 means only the marker is left.
			if(buffer.length()<=1)
			{
				removeCommand(clearCommand);
				addCommand(backCommand);
			}
		} else if (keyCode == '#') {
			// Replace the character before the cursor with its alternate form.
			String NextTxt = "";
			if(compatMode && inputMode != 0)
			{
				DontcheckYourCase: {
					insertText(" ");
					currentChar = ' ';
				}
			}
			else if (toggleFrom.indexOf(currentChar) >= 0) {
				NextTxt += toggleTo.charAt(toggleFrom.indexOf(currentChar));
				backspace();
				insertText(NextTxt);
				currentChar = NextTxt.charAt(0);
			}
		} else if (keyCode == '*') {
			// In the first input mode, append the mark after a single-key character;
			// releasing '*' after holding it removes the mark again.
			starPendingReset = false;
			if (ScriptTranscoder.singleKeys.indexOf(currentChar) >= 0 && inputMode == 0) {
				insertChar(ScriptTranscoder.halMark);
				previousChar = currentChar;
				currentChar = ScriptTranscoder.halMark;
				starPendingReset = true ;
			}
			modeCycleReady = false;
			// After 800 ms the timeout sets modeCycleReady, so a held '*' starts cycling modes
			// only after that delay.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public TextReceiver outer = TextReceiver.this;
				public void run()
				{
					outer.onTimeout();
				}
			}, 800);
		}
		// '*' (42) gives -6, '#' (35) gives -13 and backspace -8 gives -56. All of them fall to
		// the else branch and clear lastKey.
		int digit = (keyCode - '0');
		// If this was a digit and if we have keys defined, use them.
		if (((digit) >= 0) && ((digit) < keyMap[inputMode].length)) {
			char nChar;
			// Repeated presses of one key walk its string. In mode 1, key 2 gives a, b, c, then
			// '2', then 'a' again, each press replacing the previous character.
			if (digit != lastKey) {
				charIndex = 0;
				lastKey = digit;
			} else {
				charIndex++;
				if (charIndex >= keyMap[inputMode][lastKey].length()) {
					charIndex = 0;
				}
				backspace();
				// If the replaced character was a joined pair, put back its first part.
				if (pairJoined.indexOf(currentChar)!=-1) {
					// Replace this character with the new one.
					insertChar(pairFirst.charAt(pairJoined.indexOf(currentChar)));
					currentChar = pairFirst.charAt(pairJoined.indexOf(currentChar));
				} else {
					// Restores currentChar to the character now before the cursor, so the pairing
					// below checks the right neighbour.
					currentChar = previousChar;
				}
			}// lastKey == digit
			nChar = keyMap[inputMode][lastKey].charAt(charIndex);
			// Join the new character with the previous one where a pair is defined.
			if (pairFirst.indexOf(currentChar)!=-1) {
			if (pairSecond.indexOf(nChar)!=-1) {
			// On a match, the first character is removed and the joined character is inserted in
			// its place.
			for (int cNum=0; cNum<pairFirst.length(); cNum++) {
				if ((pairFirst.charAt(cNum) == currentChar) && (pairSecond.charAt(cNum) == nChar)) {
					backspace();
					nChar = pairJoined.charAt(cNum);
					break;
				}// match
				}// for find in string pairFirst
			}
			}
			insertChar(nChar);
			previousChar = currentChar;
			currentChar = nChar;
			// Once this fires, the next press of the same digit starts a new character.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public TextReceiver outer = TextReceiver.this;
				public void run()
				{		outer.onTimeout();
				}}, 800);
		} else {
			lastKey = -1;
		}
		if(buffer.length()>=2)
		{
			removeCommand(backCommand);
			addCommand(clearCommand);
		}
		wrapText(buffer);
	}
	/**
	 * Runs on the Timer's thread 800 ms after a key. It ends the multi-tap sequence and allows the
	 * next mode change.
	 */
	public final void onTimeout() {
		lastKey = -1;
		modeCycleReady = true;
	}
	// Cycle through input modes while '*' is held; '1' held opens the picker.
	public synchronized final void keyRepeated(int keyCode) {
		if (!readOnly) {
			if (keyCode == '*'){
				starHeld = true;
				// Modes cycle 0, 1, 2, 3, 0. The flag is cleared and a new timer is set, so each
				// step waits another 800 ms.
				if (modeCycleReady ) {
					// Cycle through the input modes, in turn.
					if (inputMode == 0) {
						inputMode = 1;
					} else if (inputMode == 1) {
						inputMode = 2;
					} else if (inputMode == 2) {
						inputMode = 3;
					} else {
						inputMode = 0;
					}
						repaint(0, 0, getWidth(), titleHeight);
				modeCycleReady = false;
				if (timer!=null)
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public TextReceiver outer = TextReceiver.this;
					public void run()
					{
						outer.onTimeout();
					}
				}, 800);
				}
				} else if (keyCode == '1') {
				// Type 2 is chosen when the character before the one just typed is a consonant or
				// a vowel prefix; otherwise it is type 1.
				int type = 1;
				if (ScriptTranscoder.singleKeys.indexOf(previousChar)>=0 || previousChar == ScriptTranscoder.vowelPrefixA || previousChar==ScriptTranscoder.vowelPrefixB) {
					type = 2;
				}
				picker = new KeymapCanvas(this, type, 1);
				Display display = Display.getDisplay(callback.getMidlet());
				display.setCurrent(picker);
			}
		}
		// Held arrow keys keep arriving as repeats and are forwarded so the cursor keeps moving.
		if(keyCode < 0)
			keyPressed(keyCode);
	}
	
	/**
	 * Called with the picker's choice. backspace removes the character before the cursor: the '1'
	 * character typed before the hold, or the space added by Insert. A non-empty choice then takes
	 * its place.
	 */
	public final void resume(String choice) {
		picker = null;
		System.gc();
		Display display = Display.getDisplay(callback.getMidlet());
		display.setCurrent(this);
		backspace();
		if(choice.length()>0)
			insertText(choice);
		updateCursorChars();
		wrapText(buffer);
	}

	public final void keyReleased(int keyCode) {
		if (!readOnly) {
			if(keyCode == '*'){
				// Holding '*' right after a press that added the hal mark removes the mark
				// again, so changing modes leaves no mark.
				if(starPendingReset&&starHeld)
				{
					handleKey(-8);
				}
				starHeld = false;
				starPendingReset = false;
				return;
			}
		}
	}
	/**
	 * Maps each character c to ' ' + ('~' - c), mirroring the printable range: '~' becomes ' ' and
	 * ' ' becomes '~'. Applying it twice returns the input.
	 */
	public final String decode(String str)
	{
		String ret = "";
		char chActual;
		for(int i = 0; i<str.length(); i++)
		{
			chActual = str.charAt(i);
			ret += ((char)((char)(' ')+
								((char)('~')-chActual)));
		}
		return ret;
	}

  // Command on the menu has been selected, use values to return to MidletHost.
	public final void commandAction(Command com, Displayable dis) {
		// The marker is stripped before any text is reported; a failure leaves newBuff empty.
		cursor = buffer.indexOf(ScriptTranscoder.cursorMark);
		String newBuff = "";
		try
		{
			if(cursor == 0)
				newBuff = buffer.substring(1);
			else if(cursor==buffer.length()-1)
				newBuff = buffer.substring(0,cursor);
			else
				newBuff = buffer.substring(0,cursor)+buffer.substring(cursor+1);
		}catch(Exception e){
			System.out.println("newBuff:"+e.getMessage());
		}
		if (com == sendCommand) {
			callback.setStatus(1,newBuff);
		} else if (com == saveCommand) {
			callback.setStatus(4,newBuff);
		}else if (com == backCommand) {
			callback.setStatus(2,"");
		} else if(com == deleteCommand) {
			callback.setStatus(5,"");
		} else if (com == editCommand) {
			// Switches to the editable command set and repaints the title, which then shows the
			// message count instead of `text`.
			removeCommand(editCommand);
			removeCommand(backCommand);
			addCommand(sendCommand);
			addCommand(saveCommand);
			addCommand(insertCommand);
			addCommand(clearCommand);
			addCommand(clearTextCommand);
			readOnly = false;
			repaint(0,0,getWidth(),13);
			
		}else if (com == clearCommand) {
			// Goes through handleKey, so Back returns once the buffer holds only the marker.
			handleKey(-8);
		}else if (com == insertCommand) {
			// The space inserted here is what resume removes before inserting the picked text.
			insertText(" ");
			int type = 1;
			if (ScriptTranscoder.singleKeys.indexOf(currentChar)>=0 || currentChar == ScriptTranscoder.vowelPrefixA || currentChar==ScriptTranscoder.vowelPrefixB) {
				type = 2;
			}
			picker = new KeymapCanvas(this, type, 1);
			Display display = Display.getDisplay(callback.getMidlet());
			display.setCurrent(picker);
		}else if (com == clearTextCommand) {
			// Replaces the whole buffer with ScriptTranscoder.emptyText and rewraps.
			buffer = ""+ScriptTranscoder.emptyText;
			wrapText(buffer);
		}
	}
}
