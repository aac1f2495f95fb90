package unnamed;

public final class SmsRecord
{
  public String sender;
  public long timestamp;
  public boolean read;
  public String body;
  
  /**
   * Parses sender|time|read|body. Only the first three '|' split fields, so the body may contain
   * '|'. An empty string leaves every field at its default.
   */
  public SmsRecord(String data)
  {
    if (data.length() > 0)
    {
      int next = data.indexOf('|');
      this.sender = data.substring(0, next);
      
      next++;
      int next_1 = data.indexOf('|', next);
      // A non-numeric time throws NumberFormatException.
      this.timestamp = Long.parseLong(data.substring(next, next_1));
      
      next = next_1 + 1;
      next_1 = data.indexOf('|', next);
      this.read = data.substring(next, next_1).equals("true");
      
      this.body = data.substring(next_1 + 1);
    }
  }
  
  /**
   * Writes the same format the constructor parses, using the platform default encoding.
   */
  public final byte[] toBytes()
  {
    return new StringBuffer(String.valueOf(this.sender)).append("|").append(this.timestamp).append('|').append(this.read).append('|').append(this.body).toString().getBytes();
  }
}
