/*
 * Shows an on-screen keyboard: an image of the current group's key grid with a red box on the
 * selected cell, moved by the game keys. The first row holds group tabs, and moving along it or
 * pressing Ok on it calls selectGroup, which loads that group's image and grid size. Ok on a key
 * cell passes its keyChars entry to the TextReceiver through resume, and Back passes an empty
 * string. Check Key shows the cell's keyNames and keyCodes entries. The 1-based row and column
 * fields are shared by keyPressed, paint and commandAction.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeymapCanvas extends Canvas implements CommandListener {

	private final TextReceiver receiver;
	private final Command okCommand;
	private final Command backCommand;
	private final Command checkKeyCommand;
	private Image keymapImage;
	private int screenHeight;
	private int screenWidth;
	private int imageHeight;
	private int imageWidth;
	private int column;
	private int row;
	private int columnCount;
	private int rowCount;
	private int cellWidth;
	private int cellHeight;
	// column count and cell size of the first and last rows
	private int edgeColumnCount;
	private int edgeCellWidth;
	private int edgeCellHeight;
	private int defaultGroup;
	/**
	 * Current group, the index into every per-group array.
	 */
	private int group;

	/**
	 * These arrays are indexed by group; rowCounts includes the tab row and the last row, so a
	 * group has (rowCount - 2) * columnCount key cells, e.g. 7 * 6 = 42 for group 3.
	 */
	private static String imagePaths[] = {
			"/p.png","/vc.png","/vm.png",
			"/c.png"
	};

	private static int columnCounts[] = { 6, 4, 4, 6 };

	private static int rowCounts[] = { 8, 6, 7, 9 };

	private static int cellWidths[] = { 14, 21, 21, 14 };

	private static int cellHeights[] = { 15, 15, 15, 15 };

	/**
	 * keyChars, keyCodes and keyNames are indexed by group, then by cell number minus one, so each
	 * group's entries must follow the image's cell order.
	 */
	public String keyChars[][] = {
			{
					".",",","'","?","!","\"","-","(",")","@","/",":","_",";","+",
					"&","%","*","=","<",">","$","#","^","[","]","{","}"," ","\n",
					":-)",":-(",";-)",":-D",":-O",":-l"
			},
			{ 
					"a","A","q","Q","i","I","u","U","`","^",
					"e","E","Y","o","O","W" },
			{
					"'","A","q","Q","i","I","u","U","`","^",
					"e","E","Y","o","O","W",".",":","V","Z" 
			},
			{ 
					"k","K","g","G","{","c","C","j","J","<",
					">","t","T","d","D","N","=","+","#",")","}","n","~","p","P",
					"b","B","m","M","y","r","l","v","H","S","s","h","L","f","|",
					"x","X" 
			}
	};

	public String keyCodes[][] = {
			new String[0],
			{	"A","A#","AE","AE#","I","I#","U","U#","R#","R##",
				"E","E#","AI","O","O#","AU" 
			},
			{ "*","A","AE","AE#","I","I#","U","U#","R#","R##",
				"E","E#","AI","O","O#","AU","N##","H#","*R","*Y" },
			{ 
					"K","K#","G","G#","NG or G##","C","C#","J","J#","NJ",
					"NJ#","T","T##","D#","D###","N#","ND#","TH or T#",
					"TH# or T###","D","D##","N","ND or D####","P","P#","B",
					"B#","M","M#","Y","R","L","V or W","S#","S##","S","H",
					"L#","F","**","X","X#" 
			} 
		};

	public String keyNames[][] = {
			new String[0],
			{ 	"ayanna","aayanna","aeyanna","aeeyanna",
				"iyanna","iiyanna","uyanna","uuyanna",
				"iruyanna","iruuyanna","eyanna","eeyanna",
				"aiyanna","oyanna","ooyanna","auyanna" 
			},
			{ 	"al-lakuna","aela-pilla","ketti aeda-pilla",
				"diga aeda-pilla","ketti is-pilla","diga is-pilla",
				"ketti paa-pilla","diga paa-pilla",
				"gaetta-pilla","diga gaetta-pilla",
				"kombuva","diga kombuva", "kombu deka",
				"kumbuva haa aela-pilla", "kombuva haa diga aela-pilla",
				"kumbuva haa gayanukitta", "anusvaraya","visargaya",
				"rakaaraansaya","yansaya" 
			},
			{
					"alpapraana kayanna","mahaapraana kayanna",
					"alpapraana gayanna","mahaapraana gayanna",
					"sanyaka gayanna", "alpapraana cayanna",
					"mahaapraana cayanna", "alpapraana jayanna",
					"mahaapraana jayanna", "taaluja naasikyaya",
					"taaluja sanyooga naasikyaya", "alpapraana ttayanna",
					"mahaapraana ttayanna", "alpapraana ddayanna",
					"mahaapraana ddayanna", "muurdhaja nayanna",
					"sanyaka ddyanna", "alpapraana tayanna",
					"mahaapraana tayanna", "alpapraana dayanna",
					"mahaapraana dayanna", "dantaja nayanna",
					"sanyaka dayanna", "alpapraana payanna",
					"mahaapraana payanna", "alpapraana bayanna",
					"mahaapraana bayanna", "mayanna", "amba mayanna",
					"yayanna", "rayanna", "dantaja layanna", "vayanna",
					"taaluja sayanna", "muurdhaja sayanna",
					"dantaja sayanna", "hayanna", "muurdhaja layanna",
					"fayanna", "break (disjoin)", "ksha ligature",
					"nda ligature" 
			} 
	};

	public KeymapCanvas(TextReceiver receiver, int defaultGroup, int startGroup) {
		checkKeyCommand = new Command("Check Key", Command.SCREEN, 1);

		this.receiver = receiver;
		this.defaultGroup = defaultGroup;
		screenHeight = getHeight();
		screenWidth = getWidth();
		okCommand = new Command("Ok", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		addCommand(okCommand);
		addCommand(backCommand);
		addCommand(checkKeyCommand);
		setCommandListener(this);
		edgeColumnCount = 3;
		edgeCellWidth = 29;
		edgeCellHeight = 7;
		// The group must be loaded before the grid sizes are used; the cursor then starts on the
		// first key cell.
		selectGroup(startGroup);
		column = 1;
		row = 2;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int imageY = 0;
		int imageX = 0;

		imageHeight = keymapImage.getHeight();
		imageWidth = keymapImage.getWidth();
		if (screenHeight > imageHeight)
			imageY = 0;
		else if ((row + 1) * (cellHeight + 1) > screenHeight) {
			imageY = screenHeight - (row + 1) * (cellHeight + 1);
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (screenWidth > imageWidth) {
			imageX = (screenWidth - imageWidth) / 2;
		}
		g.drawImage(keymapImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		int boxX = 0;
		int boxY = 0;
		int boxWidth = (row == 1 || row == rowCount) ? edgeCellWidth : cellWidth;
		int boxHeight = (row == 1 || row == rowCount) ? edgeCellHeight : cellHeight;
		// keyPressed can leave a column above three in the first or last row, so it is clamped
		// here.
		column = (row == 1 || row == rowCount) && column > edgeColumnCount ? edgeColumnCount : column;
		// Key rows sit below the tab row's height plus one gap: row 3, column 2 of group 1 puts
		// the box at imageX + 22 and imageY + 8 + 16.
		if (row == 1) {
			boxX = imageX + (column - 1) * (boxWidth + 1);
			boxY = imageY + (row - 1) * (boxHeight + 1);
		} else {
			boxX = imageX + (column - 1) * (boxWidth + 1);
			boxY = imageY + (edgeCellHeight + 1) + (row - 2) * (cellHeight + 1);
		}
		g.setColor(255, 0, 0);
		// Two nested rectangles give a two-pixel outline.
		g.drawRect(boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 1);
		g.drawRect(boxX, boxY, boxWidth + 1, boxHeight + 1);
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public final synchronized void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			// LEFT from the first column wraps to the last column of the row above; RIGHT from the
			// last column wraps to the first column of the next row.
			if (column > 1) {
				column--;
			} else if (column == 1 && row > 1) {
				column = columnCount;
				row--;
				if (row == 1 && column > edgeColumnCount)
					column = edgeColumnCount;
			}
			// Moving within the tab row switches the group at once.
			if (row == 1)
				selectGroup(column);
			break;
		case Canvas.RIGHT:
			if (column < columnCount) {
				column++;
			} else if (column == columnCount && row < rowCount) {
				column = 1;
				row++;
			}
			if (row == 1)
				selectGroup(column);
			break;
		case Canvas.UP:
			if (row > 1) {
				row--;
			}
			if (row == 1 && column > edgeColumnCount)
				column = edgeColumnCount;
			if (row == 1)
				selectGroup(column);
			break;
		case Canvas.DOWN:
			if (row < rowCount) {
				row++;
			}
			if (row == 1)
				selectGroup(column);
			break;
		case Canvas.FIRE:
			commandAction(okCommand, this);
			break;
		}
		repaint();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// the first and last rows switch the key group
			if (row == 1 || row == rowCount) {
				selectGroup(column);
				column = 1;
				row = 2;
				repaint();
				return;
			}
			// Cells are numbered row by row from 1: with four columns, row 3, column 2 is cell 6,
			// so keyChars[1][5], "I", is sent.
			int index = (row - 2) * columnCount + column;
			String keyText = keyChars[group][index - 1];
			if (group > 0)
				keyText = ScriptTranscoder.addHighBit(keyText);
			receiver.resume(keyText);
		} else if (command == checkKeyCommand) {
			String keyText = "";
			int index = (row - 2) * columnCount + column;
			// In the tab row or the last row the index falls outside the arrays, leaving keyText
			// empty, so no alert appears.
			try {
				keyText = keyChars[group][index - 1];
			} catch (Exception ex) {
			}
			if (keyText.length() > 0) {
				String label = keyText.length() > 1 ? "Keys:  " : "Key:  ";
				showAlert("",
						(new StringBuffer(
								String.valueOf(this.keyNames[this.group][index - 1])))
								.append("\n\n").append(label).append(
										this.keyCodes[this.group][index - 1]).toString());
			}
		} else {
			// Back is the only other command.
			receiver.resume("");
		}
	}

	/**
	 * Tab 1 picks group 0, tab 2 the defaultGroup, tab 3 group 3, and any other value tab - 1.
	 * Check Key is removed and then added back only for groups above 0, since group 0 has no names
	 * or codes.
	 */
	private void selectGroup(int tab) {
		removeCommand(checkKeyCommand);
		switch (tab) {
		case 1:
			group = tab - 1;
			break;
		case 2:
			group = defaultGroup;
			break;
		case 3:
			group = tab;
			break;
		default:
			group = tab - 1;
			break;
		}
		try {
			// A load failure is only printed and keymapImage keeps its former value.
			keymapImage = Image.createImage(imagePaths[group]);
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
		columnCount = columnCounts[group];
		rowCount = rowCounts[group];
		cellWidth = cellWidths[group];
		cellHeight = cellHeights[group];
		if (group > 0)
			addCommand(checkKeyCommand);
	}

	public final void showAlert(String title, String message) {
		Alert alert = new Alert(title);
		alert.setString(message);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(receiver.callback.getMidlet()).setCurrent(alert);
	}
}
