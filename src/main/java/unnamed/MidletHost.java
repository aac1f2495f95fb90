package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Gives access to the MIDlet that hosts the user interface.
 */
public interface MidletHost {

	/**
	 * Returns the MIDlet instance which hosts the user interface.
	 */
	public MIDlet getMidlet();

	/**
	 * Reports a command with its text: 1 send, 2 back, 4 save, 5 delete.
	 */
	public void setStatus(int code, String text);
}
