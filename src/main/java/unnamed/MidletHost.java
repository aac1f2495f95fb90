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
	 * Reports progress as a percentage with a message.
	 */
	public void setStatus(int percent, String message);
}
