package unnamed;

/**
 * Callback that shows a two-part alert.
 */
public abstract interface AlertListener
{

  public abstract void showAlert(String msg1, String msg2);

}
