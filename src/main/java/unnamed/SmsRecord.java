/*
 * Parses and rebuilds the sender|timestamp|read|body text kept in a record. toBytes writes the
 * same layout the constructor reads, and empty input leaves every field at its default.
 */
package unnamed;

public final class SmsRecord
{
  public String sender;
  public long timestamp;
  public boolean read;
  public String body;
  
  public SmsRecord(String data)
  {
    if (data.length() > 0)
    {
      int next = data.indexOf('|');
      this.sender = data.substring(0, next);
      
      next++;
      int end = data.indexOf('|', next);
      this.timestamp = Long.parseLong(data.substring(next, end));
      
      next = end + 1;
      end = data.indexOf('|', next);
      this.read = data.substring(next, end).equals("true");
      
      // The body is everything after the third bar, so it may itself contain bars, e.g.
      // "A|42|true|a|b" gives the body "a|b".
      this.body = data.substring(end + 1);
    }
  }
  
  public final byte[] toBytes()
  {
    return new StringBuffer(String.valueOf(this.sender)).append("|").append(this.timestamp).append('|').append(this.read).append('|').append(this.body).toString().getBytes();
  }
}
