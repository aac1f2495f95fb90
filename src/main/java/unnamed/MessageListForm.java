/*
 * Shows one record-store folder of text messages as a list and lets the user open, delete and
 * receive messages in it. Each operation opens the store named by folderName, works on it and
 * closes it again. loadMessages rebuilds the list from the records and makes it the current
 * screen. commandAction turns a list position p into the record id size minus p, and deleteMessage
 * recreates the store so that the ids stay 1..n. Records use the sender|time|read|body text layout
 * that SmsRecord parses, and a true read flag marks a message that has not been opened yet.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import subasa.Subasa;

public final class MessageListForm
  extends Form
  implements CommandListener, RecordListener, MidletHost
{
  private Subasa app;
  /**
   * Reassigned by every method that opens the folder's store, and closed before that method
   * returns normally.
   */
  private RecordStore store = null;
  public List messageList;
  private String folderName;
  private String title;
  private String body;
  public Image newIcon;
  public Image oldIcon;
  private Command backCommand = new Command("Back", Command.BACK, 1);
  private Command showCommand = new Command("Show", Command.SCREEN, 1);
  private Command deleteCommand = new Command("Delete", Command.SCREEN, 2);
  private Command viewCommand = new Command("Show", Command.SCREEN, 1);

  public MessageListForm(Subasa app, String folderName)
  {
    super("");
    this.app = app;
    this.folderName = folderName;
    // If new.png fails, old.png is never tried, so both icons stay null and the list entries are
    // appended without an image.
    try
    {
      this.newIcon = Image.createImage("/new.png");
      this.oldIcon = Image.createImage("/old.png");
    }
    catch (IOException _ex)
    {
      System.out.println("Cannot load folder image");
    }
  }
  
  public final void show()
  {
    this.app.display.getCurrent();
    loadMessages();
  }
  
  private void loadMessages()
  {
    // A fresh List replaces the old one on every call, so the commands and the listener are
    // attached again below.
    this.messageList = new List(this.folderName, List.IMPLICIT);
    try
    {
      // Opened without create, so a folder with no store throws RecordStoreNotFoundException, a
      // RecordStoreException caught below, and the list is shown empty with only Back.
      this.store = RecordStore.openRecordStore(this.folderName, false);
      RecordEnumeration msgs;
      if ((msgs = this.store.enumerateRecords(null, null, false)).numRecords() > 0) {
        while (msgs.hasNextElement())
        {
          byte[] data = msgs.nextRecord();
          SmsRecord msg = new SmsRecord(new String(data));
          
          // A true read flag gets newIcon; readMessage clears the flag, so an opened message shows
          // oldIcon after the next reload.
          this.messageList.append(msg.sender, msg.read ? this.newIcon : this.oldIcon);
        }
      }
      this.store.closeRecordStore();
    }
    catch (RecordStoreException ex)
    {
      this.app.showAlert(this.folderName, new StringBuffer("Error: ").append(ex.getMessage()).toString());
    }
    this.messageList.addCommand(this.backCommand);
    // Show and Delete are offered only when at least one message exists.
    if (this.messageList.size() > 0)
    {
      this.messageList.addCommand(this.showCommand);
      this.messageList.addCommand(this.deleteCommand);
    }
    this.messageList.setCommandListener(this);
    this.app.display.setCurrent(this.messageList);
  }
  
  public final void addMessage(String sender, long time, boolean read, String msg)
  {
    byte[] bytes;
    // Uses the same layout as SmsRecord.toBytes so SmsRecord can parse it back, e.g. sender "A",
    // time 42, read true, msg "hi" is stored as A|42|true|hi.
    if ((bytes = new StringBuffer(String.valueOf(sender)).append("|").append(time).append('|').append(read).append('|').append(msg).toString().getBytes()).length != 0) {
      try
      {
        this.store = RecordStore.openRecordStore(this.folderName, true);
        // Registering this form makes addRecord call recordAdded, which may raise the new-message
        // alert.
        this.store.addRecordListener(this);
        this.store.addRecord(bytes, 0, bytes.length);
        
        this.store.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex)
      {
        this.app.showAlert(this.folderName, new StringBuffer("RecordStoreNotOpenException: ").append(ex.getMessage()).toString());
      }
      catch (RecordStoreFullException _ex)
      {
        this.app.showAlert(this.folderName, "Storage is full. Please delete unwanted items");
      }
      catch (SecurityException ex)
      {
        this.app.showAlert(this.folderName, new StringBuffer("SecurityException: ").append(ex.getMessage()).toString());
      }
      catch (RecordStoreException ex)
      {
        // Handles any other RecordStoreException. It must follow the two subclass handlers above,
        // or they would be unreachable.
        this.app.showAlert(this.folderName, new StringBuffer("Add item error! ").append(ex.getMessage()).toString());
      }
    }
  }
  
  /**
   * index is a record id, not a list position; commandAction passes the list size minus the
   * selected position.
   */
  public final void deleteMessage(int index)
  {
    try
    {
      this.store = RecordStore.openRecordStore(this.folderName, true);
      this.store.deleteRecord(index);
      
      // Collects the remaining records so the store can be recreated with ids renumbered from 1.
      Vector list = new Vector();
      RecordEnumeration msgs;
      if ((msgs = this.store.enumerateRecords(null, null, false)).numRecords() > 0) {
        while (msgs.hasNextElement()) {
          list.addElement(msgs.nextRecord());
        }
      }
      // The store must be closed first, because deleteRecordStore refuses to delete an open store.
      this.store.closeRecordStore();
      
      RecordStore.deleteRecordStore(this.folderName);
      // When the deleted message was the last one, no store is recreated, so the following
      // loadMessages reports the open error and shows an empty list.
      if (list.size() > 0)
      {
        this.store = RecordStore.openRecordStore(this.folderName, true);
        // Adds the collected records from last to first, so the new store gives them ids 1..n in
        // reverse of enumeration order, e.g. collected [r3, r1] become r1 with id 1 and r3 with id
        // 2.
        for (int i = list.size(); i > 0; i--)
        {
          byte[] record = (byte[])list.elementAt(i - 1);
          this.store.addRecord(record, 0, record.length);
        }
        this.store.closeRecordStore();
      }
      // Rebuilds the list so its positions match the new ids.
      loadMessages();
    }
    catch (RecordStoreException ex)
    {
      this.app.showAlert(this.folderName, new StringBuffer("Remove Error: ").append(ex.getMessage()).toString());
    }
  }
  
  /**
   * Returns null when the record cannot be read or written back.
   */
  public final SmsRecord readMessage(int index)
  {
    SmsRecord msg = null;
    try
    {
      this.store = RecordStore.openRecordStore(this.folderName, true);
      byte[] record = this.store.getRecord(index);
      msg = new SmsRecord(new String(record));
      // Opening a message clears its flag and stores the changed record under the same id.
      msg.read = false;
      byte[] bytes = msg.toBytes();
      this.store.setRecord(index, bytes, 0, bytes.length);
      
      this.store.closeRecordStore();
    }
    catch (RecordStoreException ex)
    {
      this.app.showAlert(this.folderName, new StringBuffer("Get item error: ").append(ex.getMessage()).toString());
    }
    return msg;
  }
  
  public final void setStatus(int code, String body)
  {
    // Code 2 only refreshes this folder's list; every other code is passed on to the app
    // unchanged.
    if (code == 2) {
      loadMessages();
    } else {
      this.app.setStatus(code, body);
    }
  }
  
  public final MIDlet getMidlet()
  {
    return this.app.getMidlet();
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    if (c == List.SELECT_COMMAND)
    {
      int index = this.messageList.getSelectedIndex();
      // Converts the list position to a record id: with 3 entries, position 0 maps to id 3 and
      // position 2 maps to id 1.
      index = this.messageList.size() - index;
      SmsRecord msg = readMessage(index);
      this.app.openFolder(this, msg.body, msg.sender);
      
      return;
    }
    if (c == this.deleteCommand)
    {
      int index = this.messageList.getSelectedIndex();
      index = this.messageList.size() - index;
      deleteMessage(index);
      
      return;
    }
    if (c == this.showCommand)
    {
      // Show reuses the select path, so both open the same message.
      commandAction(List.SELECT_COMMAND, d);
      
      return;
    }
    if (c == this.backCommand)
    {
      this.app.showMenu();
      
      return;
    }
    if (c == this.viewCommand) {
      this.app.openFolder(this, this.body, this.title);
    }
  }
  
  public final void recordAdded(RecordStore store, int index)
  {
    if (this.folderName == "INBOX")
    {
      SmsRecord msg;
      try
      {
        // Read through the store that is adding the record: readMessage would close it under
        // addRecord.
        msg = new SmsRecord(new String(store.getRecord(index)));
      }
      catch (RecordStoreException ex)
      {
        return;
      }
      this.app.showAlert("SinhalaMobile", new StringBuffer("New Sinhala SMS Message from ").append(msg.sender).append(". Please check INBOX").toString());
    }
  }
  
  public final void recordChanged(RecordStore store, int index) {}
  
  public final void recordDeleted(RecordStore store, int index)
  {
    // Rebuilds only when this form's list is the screen in view, and drops the old list first.
    Displayable d = this.app.display.getCurrent();
    if (d.equals(this.messageList))
    {
      this.messageList = null;
      loadMessages();
    }
  }
}
