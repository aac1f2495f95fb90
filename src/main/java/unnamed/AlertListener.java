/*
 * Callback for showing an alert built from two text strings.
 */
package unnamed;

public interface AlertListener
{

  public void showAlert(String msg1, String msg2);

}
