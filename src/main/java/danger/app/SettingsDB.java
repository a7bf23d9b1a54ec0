package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.SysApp;
import danger.util.ByteArray;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * This class provides an easy key-value interface for general settings data.
 * <p>
 * Supports setting and getting of an integer, string, byte array,
 * or streamable data. To save a streamable object, you should implement the
 * Storable interface and pass the object into the setObject method. To
 * retrieve it, supply a compatible instance to the getObject method.
 * <p>
 * Each key-value pair is identified with a unique String. Whenever data is
 * saved to the database it is first converted to a byte array.
 * <p>
 * A key string must be 1 to MAX_KEY_LENGTH chars in length.
 */
public class SettingsDB extends danger.app.Listener
{
  /** Maximum length of a key string */
  static final int MAX_KEY_LENGTH = 128;

  /** Orders records by key */
  private static KeyByteComparator sByteComparator = new KeyByteComparator();

  /** The DataStore backing this DB */
  protected DataStore mDataStore;

  protected Listener mAutoSyncNotifyee;
  
  /** the data type for an integer setting */
  public static final int DATA_TYPE_INTEGER = 1;

  /** the data type for a string setting */
  public static final int DATA_TYPE_STRING = 2;

  /** the data type for a byte array */
  public static final int DATA_TYPE_BYTES = 3;

  /**
   * Not used in this class. The flag bit it matches is written as the literal 0x10 in setData and
   * resolveAllRecords.
   */
  protected static final int DEFAULT_SETTING = 16;

  protected static final boolean IS_DEBUG = false;

  protected static final boolean DEBUG_CONFLICT_RESOLVE = true;
  protected static final boolean DEBUG_CONFLICT_RESOLVE_VERBOSE = false;
  protected static final boolean DEBUG_SORT = false;

  // --------------------------------------------------------------------------------
  // Constructors of a SettingsDB
  // --------------------------------------------------------------------------------

  public SettingsDB(String name)
  {
    this(name, false, false);
  }

  public SettingsDB(String name, boolean autoSync)
  {
    this(name, autoSync, false);
  }
  
  public SettingsDB(String name, boolean autoSync, boolean create)
  {
    // Look for an existing store first and create one only if none is found. Only an existing
    // store can hold unresolved autosync duplicates.
    mDataStore = DataStore.findDataStore(name, create);

    if(mDataStore == null) {
      // datastore didnt already exist, lets create it
      mDataStore = DataStore.createDataStore(name, autoSync, create);
    } else {
      // Datastore already existed, maybe resolve conflicts
      if(autoSync == true) {
        // If an autosync already ran, duplicate keys may exist and must be merged. Otherwise a
        // sort is enough to restore key order for binary search.
        if(SysApp.hasAutoSynced()) {
          resolveAutoSyncConflicts();
        } else {
          sort();
        }
      }
    }

    if(autoSync == true) {
      Application app = Application.getCurrentApp();
      if(app != null) {
        DataStore.registerListenerForAutoSyncDone(app);
      }

    // Registers this object so the DataStore delivers the autosync-done event (-23) to
    // receiveEvent.
    registerAutoSyncBundleListener(null);

    }
  } // constructor

  // --------------------------------------------------------------------------------
  // SettingsDB has autosync conflict listener!
  // --------------------------------------------------------------------------------
  
  @Override
  public boolean receiveEvent(Event e)
  {
    switch(e.type) {

    // autosync done event
    case EventType.EVENT_DATASTORE_RESTORED:
      resolveAutoSyncConflicts();
      return true;
      
    default:
     return super.receiveEvent(e);
    }
  } // receiveEvent(Event e)
  
  // --------------------------------------------------------------------------------

  /**
   * Determine if a settings DB with a given name already exists. You can use
   * this method to determine if multiple applications are using the same
   * settings DB 
   */
  public static boolean findDB(String name)
  {
    if(DataStore.findDataStore(name) != null) {
      return true;
    } else {
      return false;
    }
  } // findDB(String name)

  public static boolean findDB(String name, boolean sync)
  {
    if(DataStore.findDataStore(name, sync) != null) {
      return true;
    } else {
      return false;
    }
  } // findDB(String name, boolean sync)
  
  // --------------------------------------------------------------------------------
  // Various settings Apis
  // --------------------------------------------------------------------------------
  
  public int getNumEntries()
  {
    return mDataStore.getRecordCount();
  } // getNumEntries()

  /**
   * <p>
   * Returns the type of the data at the given index, or -1 if the index is
   * out of range.
   * <p>
   * The type ids are: <p><ul><li>DATA_TYPE_INTEGER <li>DATA_TYPE_STRING 
   * <li>DATA_TYPE_BYTES </ul>
   */
  public int getDataType(int inIndex)
  {
    int result = -1;

    if(inIndex < 0 || inIndex >= mDataStore.getRecordCount()) {
      // failure!
    } else {
      byte[] data = mDataStore.getRecordData(inIndex);
      // Byte 0 of each record is its type, as written by writeInt, writeString and writeBytes.
      result = (int) data[0];
    }
    return result;
  } // getDataType(int inIndex)

  /**
   * Returns the key of the entry at the given index, or null if the index is
   * out of range or the record can't be read.
   */
  public String getKey(int inIndex)
  {
    String result = null;

    try {
      if(inIndex < 0 || inIndex >= mDataStore.getRecordCount()) {
        result = null;

      } else {
        byte[] data = mDataStore.getRecordData(inIndex);
        // Byte 1 holds the key length, read unsigned so keys of 128 to 255 encoded bytes come
        // back whole.
        int e = data[1] & 0xff;
        result = new String(data, 2, e);
      }

    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  } // getKey(int idx)

  // --------------------------------------------------------------------------------
  
  /**
   * Rename a database setting by specifying its old key to the method.
   */
  public boolean renameKey(String keyOld, String keyNew)
  {
    boolean result = false;

    int i = find(keyOld);
    if(i == -1) {
      result = false;
    } else {
      result = renameKey(i, keyNew);
    }
    return result;
  } // renameKey(String keyOld, String keyNew)

  public boolean renameKey(int index, String keyNew)
  {
    boolean result = false;
    if(index < 0 || index >= mDataStore.getRecordCount()) {
      result = false;
    } else {
      result = true;

      byte[] data = mDataStore.getRecordData(index);

      byte[] data2 = null;
      // A record of any other type leaves data2 null, and that null is stored in its place.
      int type = data[0];
      switch(type) {
      case DATA_TYPE_INTEGER: 
        {
          try {
            data2 = writeInt(keyNew, getIntValue(index));
          } catch (SettingsDBException se) {
            result = false;
            return result;
          }
        }
        break;

      case DATA_TYPE_STRING: 
        {
          data2 = writeString(keyNew, getStringValue(index));
        } 
        break;

      case DATA_TYPE_BYTES: 
        {
          try {
            data2 = writeBytes(keyNew, getBytes(index));
          } catch (SettingsDBException se) {
            result = false;
            return result;
          }
        }
        break;
      }
      mDataStore.setRecordData(index, data2);

      // A new key can fall anywhere in the order, and find and find2 depend on the records being
      // sorted.
      sort();  // the keys changed, so resort
    }  
    return result;
  } // renameKey(int idx, String keyNew)

  // --------------------------------------------------------------------------------
  
  /**
   * Find the index number of the record whose key matches inKey.
   * Returns -1 if inKey can't be found.
   * <p>
   * This method expects the settings in here to be sorted in
   * java.lang.String.compareTo(java.lang.String) order.
   */
  public int find(String inKey)
  {
    int result = -1;

    // binary search over the sorted records

    if(inKey == null) {
      result = -1;

    } else {
      int lo = 0;
      // Standard binary search. It needs the records sorted by key, and getKey is called once on
      // each step.
      int hi = mDataStore.getRecordCount() -1;

      while(lo <= hi) {
        int mid = (lo+hi)/2;
        int comp = inKey.compareTo(getKey(mid));
        if(comp > 0) {
          lo = mid+1;
        } else if(comp < 0) {
          hi = mid-1;
        } else {
          result = mid;
          break;
        }
      }
    }    
    return result;
  } // find(String inKey)

  // --------------------------------------------------------------------------------

  /** 
   * Find where the specified key should be inserted in a sorted list.
   * Returns the index of the last record whose key is not greater than
   * inKey, or -1 if there is none.
   * <p>
   * This method relies on the keys in this database being ordered by
   * "String.compareTo".
   */
  protected int find2(String inKey)
  {
    int result = -1;

    if(inKey == null) {
      result = -1;

    } else {
      // lo and hi are exclusive bounds that start outside the array, so the loop always ends with
      // lo + 1 == hi. Example with keys [a, c, e] and inKey "d": the result is 1, so the insert
      // goes at position 2.
      int lo = -1, hi = mDataStore.getRecordCount();

      while(lo+1 != hi) {
        int mid = (lo+hi)/2;
        int comp = inKey.compareTo(getKey(mid));
        if(comp >= 0) {
          lo = mid;
        } else {
          hi = mid;
        }
      }
      result = lo;
    }
    return result;
  } // find2(String inKey)
  
  // --------------------------------------------------------------------------------

  protected void sort()
  {
    mDataStore.sort(sByteComparator);
  } // sort()

  // --------------------------------------------------------------------------------

  /**
   * Dump the database to System.err.<br>
   * <strong>For debugging only.</strong>
   */
  public void dump()
  {
    int rc = mDataStore.getRecordCount();
    System.err.println("SettingsDB : " + mDataStore.getFullName() + " -----");

    for(int r=0;r<rc; r++) {

      String key = getKey(r);
      int cr = mDataStore.getRecordFlags(r);
      System.err.println(r + ": " + key + ", flags = " + cr);

      byte[] data = mDataStore.getRecordData(r);
      int type = data[0];
      switch(type) {
      case DATA_TYPE_INTEGER: {
        try {   
          System.err.println("    " + getIntValue(r));
        } catch (SettingsDBException se) {
        }

      } break;

      case DATA_TYPE_STRING: {
        System.err.println("    " + getStringValue(r));

      } break;

      case DATA_TYPE_BYTES: {
        try {   
          System.err.println("    " + getBytes(r));
        } catch (SettingsDBException se) {
        }

      } break;
      }      
    }        
    System.err.println("------");

  } // dump()

  // --------------------------------------------------------------------------------

  /** 
   * Clear out ALL settings/data in this database.
   */
  public void clearAll() 
  {
    mDataStore.removeAllRecords();
  } // clearAll()

  // --------------------------------------------------------------------------------
  
  private void setData (int index, String key, byte[] data, boolean preserve)
  {
    String keyO = null;
    // Flags are read before the index check. On an empty or smaller-key database index is -1, and
    // that index is passed to getRecordFlags.
    int flags = mDataStore.getRecordFlags(index);

    if (index >= 0) {
      keyO = getKey (index);
    }

    // 0x10 marks the record as preserved. During conflict resolution it stops an incoming
    // duplicate's data from overwriting this record's data.
    if (preserve)
      flags |= 0x10;

    // find2 returns the last key <= key. An equal key means overwrite in place, and anything else
    // means insert just after it to keep the order.
    if (keyO != null && key.equals (keyO)) {
      mDataStore.setRecordData(index, data);
      mDataStore.setRecordFlags(index, flags);
    } else {
      mDataStore.insertRecord(data, index + 1, flags);
    }
  } // setData(int index, String key, byte[] data, boolean preserve)

  // --------------------------------------------------------------------------------

  public int getIntValue(String key)
	throws SettingsDBException
  {
    int value = 0;

    validateKey(key);
    int index = find(key);
    if(index < 0) {
      throw new SettingsDBException("record not found");
    } else {
      value = getIntValue(index);
    }
    return value;
  } // getIntValue(String key)

  public int getIntValue(int index)
	throws SettingsDBException
  {
    int value = 0;

    try {
      byte[] data = mDataStore.getRecordData(index);

      int type = data[0];
      if(type != DATA_TYPE_INTEGER) {
        throw new SettingsDBException("record is wrong type");
      }

      // The value starts right after the header and key. For a 3-byte key, that is offset 5.
      int start = 2 + (data[1] & 0xff);

      value =
        ((int) data[start++] & 0x000000ff) << 24 |
        ((int) data[start++] & 0x000000ff) << 16 |
        ((int) data[start++] & 0x000000ff) << 8  |
        ((int) data[start] & 0x000000ff);

    } catch (ArrayIndexOutOfBoundsException ae) {
      throw new SettingsDBException("record index was out of bounds");
    }
    return value;
  } // getIntValue()

  // --------------------------------------------------------------------------------

  public void setIntValue(String key, int value)
  {
    setIntValue(key, value, false);
  } // setIntValue(String key, int value)
  
  public void setIntValue(String key, int value, boolean preserve)
  {
    validateKey(key);

    int oldValue = 0;
    int index = find(key);
    // Skips the write when the value is unchanged, so the record is not touched for sync.
    if(index >= 0) {
      try {
        oldValue = getIntValue(index);
        if(oldValue == value) {
          // thats ok...nothing to do
          return;
        }  
      } catch (SettingsDBException se) {
      }
    }

    byte[] data = writeInt(key, value);
    int index2 = find2(key);
    setData (index2, key, data, preserve);
  } // setIntValue(String key, int value, preserve)

  // --------------------------------------------------------------------------------

  public String getStringValue(String key)
  {
    String value = null;    

    validateKey(key);
    int index = find(key);
    if(index < 0) {
      // we want null
    } else {
      value = getStringValue(index);
    }
    return value;
  } // getStringValue(String key)
  
  public String getStringValue(int index)
  {
    String value = null;    

    try {
      byte[] data = mDataStore.getRecordData(index);

      int type = data[0];
      if(type != DATA_TYPE_STRING) {
        return null;
      }

      int start = 2 + (data[1] & 0xff);
      int length = data.length - start;

      if(length > 0) {
        value = new String(data, start, length);
      } else {
        value = new String("");
      }

    } catch (ArrayIndexOutOfBoundsException ae) {
      // malformed record, return null
    } 
    return value;
  } // getStringValue(int index)

  // --------------------------------------------------------------------------------

  public void setStringValue(String key, String value)
  {
    setStringValue(key, value, false);
  } // setStringValue(String key, String value)

  public void setStringValue(String key, String value, boolean preserve)
  {
    validateKey(key);

    byte[] oldValue = null;
    int index = find(key);
    if(index >= 0) {
      oldValue = mDataStore.getRecordData(index);
    }

    byte[] data = writeString(key, value);               
    // Comparing whole encoded records catches both an unchanged value and an unchanged key with
    // one equals call.
    if(ByteArray.equals(oldValue, data)) {
      // thats ok...nothing to do
      return;
    }

    int index2 = find2(key);
    setData (index2, key, data, preserve);
  } // setStringValue(String key, String values, boolean preserve)

  // --------------------------------------------------------------------------------

  public byte[] getBytes(String key)
	throws SettingsDBException
  {
    byte[] result = null;
    
    validateKey(key);
    int index = find(key);
    if(index < 0) {
      // record not found
      throw new SettingsDBException("record not found");
    } else {
      result = getBytes(index);
    }
    return result;
  } // getBytes(String key)

  public byte[] getBytes(int index)
	throws SettingsDBException
  {
    byte[] value = null;    

    try {
      byte[] data = mDataStore.getRecordData(index);

      int type = data[0];
      if(type != DATA_TYPE_BYTES) {
        throw new SettingsDBException("wrong type");
      }
     
      int start = 2 + (data[1] & 0xff);
      int length = data.length - start;

      if(length > 0) {
        value = new byte[length];
        System.arraycopy(data, start, value, 0, length);    
      }

    } catch(ArrayIndexOutOfBoundsException ae) {
      // malformed record, return null
    }
    return value;
  } // getBytes(int index)

  // --------------------------------------------------------------------------------

  public void setBytes(String key, byte[] values)
  {
    setBytes(key, values, false);
  }

  public void setBytes(String key, byte[] values, boolean preserve)
  {
    validateKey(key);

    byte[] oldValue = null;
    int index = find(key);
    if(index >= 0) {
      oldValue = mDataStore.getRecordData(index);
    }

    byte[] data = writeBytes(key, values);               
    if(ByteArray.equals(oldValue, data)) {
      // thats ok...nothing to do
      return;
    }

    int index2 = find2(key);
    setData (index2, key, data, preserve);
  } // setBytes(String key, byte[] values, boolean preserve)

  // --------------------------------------------------------------------------------

  public void setObject(String key, Storable obj)
  {
    setObject(key, obj, false);
  } // setObject(String key, Storable obj)

  public void setObject(String key, Storable obj, boolean preserve)
  {
    ByteArrayOutputStream buff = new ByteArrayOutputStream();
    ObjectOutputStream stream = new ObjectOutputStream(buff);

    try {
      // The class version is written ahead of the object so getObject can pass it to
      // readFromStream.
      stream.writeInt(obj.getClassVersion());
      obj.writeToStream(stream);
      setBytes(key, buff.toByteArray(), preserve); 
      return;

    } catch (Throwable t) {
    }
  } // setObject(String key, Storable obj, boolean preserve)

  // --------------------------------------------------------------------------------

  public void getObject(String key, Storable obj)
	throws SettingsDBException
  {
    byte[] array = getBytes(key);
    // getBytes returns null for an empty value, so an empty stored array is reported as not found.
    if(array == null) {
      throw new SettingsDBException("record not found");
    }

    ByteArrayInputStream buff = new ByteArrayInputStream(array);
    ObjectInputStream stream = new ObjectInputStream(buff);
        
    try {
      int version = stream.readInt();
      obj.readFromStream(stream, version);
      return;

    } catch (Exception e) {
      throw new SettingsDBException("error reading object stream");
    }
  } // getObject(String key, Storable obj)

  // --------------------------------------------------------------------------------

  public String remove(String key)
  {
    String result = null;

    validateKey(key);
    int index = find(key);
    if(index < 0) {
      result = null;
    } else {
      // Removing a record keeps the rest in order, so no re-sort is needed.
      mDataStore.removeRecord(index);
      result = key;
    }
    return result;
  } // remove(String key)

  // --------------------------------------------------------------------------------
  // Record encoding: type byte, key length byte, key bytes, value bytes
  // --------------------------------------------------------------------------------
  
  private byte[] writeInt(String key, int value)
  {
    int index = 0;

    byte[] data;
    byte[] keyBuff = key.getBytes();

    int keyLength = keyBuff.length; 

    // Layout: [type][key length][key bytes][4-byte big-endian value]. Example: key "ab" with value
    // 1 gives 01 02 61 62 00 00 00 01.
    data = new byte[2 + keyLength + 4];
    data[index++] = (byte) DATA_TYPE_INTEGER;
    // The key length must fit in one byte, and byte 1 is read back as unsigned.
    data[index++] = (byte) keyLength;
    System.arraycopy(keyBuff, 0, data, index, keyLength);                
    index += keyLength;
    data[index++] = (byte) (value >> 24);
    data[index++] = (byte) (value >> 16);
    data[index++] = (byte) (value >>  8);
    data[index]   = (byte) (value)      ;

    return data;
  } // writeInt(String key, int value)

  private byte[] writeString(String key, String value)
  {
    int index = 0;

    byte[] valueBuff = value.getBytes();
    byte[] keyBuff = key.getBytes();

    int keyLength = keyBuff.length; 
    int valueLength = valueBuff.length;

    byte[] data = new byte[2 + keyLength + valueLength];
    data[index++] = (byte) DATA_TYPE_STRING;
    data[index++] = (byte) keyLength;

    System.arraycopy(keyBuff, 0, data, index, keyLength);                
    index += keyLength;
    System.arraycopy(valueBuff, 0, data, index, valueLength);                

    return data;
  } // writeString(String key, String value)

  private byte[] writeBytes(String key, byte[] value)
  {
    int index = 0;

    byte[] keyBuff = key.getBytes();
    int keyLength = keyBuff.length; 
    int valueLength = value.length;

    byte[] data = new byte[2 + keyLength + valueLength];
    data[index++] = (byte) DATA_TYPE_BYTES;
    data[index++] = (byte) keyLength;

    System.arraycopy(keyBuff, 0, data, index, keyLength);                
    index += keyLength;
    System.arraycopy(value, 0, data, index, valueLength);                

    return data;
  } // writeBytes(String key, byte[] value)

  // --------------------------------------------------------------------------------
  // AutoSync Conflict Resolution
  // --------------------------------------------------------------------------------

  protected void resolveAllRecords()
  {
    // Sorting puts records with equal keys next to each other, so only neighbours need to be
    // compared below.
    sort();

    int recordCount = mDataStore.getRecordCount();
    for(int r1=0; r1<recordCount; r1++) {
      byte[] data1 = mDataStore.getRecordData(r1);
      if(data1 == null || data1.length == 0) {
        continue;
      }
      int t1 = data1[0];
      int l1 = data1[1];

      // now that were sorted we don't need to look through recs that can't
      // possibly match. Just look through following neighbors to find
      // matches -- check the type and key length first, then compare the keys

      for(int r2=r1+1; r2<recordCount; r2++) {
        byte[] data2 = mDataStore.getRecordData(r2);
        if(data2 == null || data2.length == 0)
          break;
        // Since the records are sorted, the first neighbour whose type, key length or key differs
        // ends the run of duplicates.
        if(data2[0] != t1 || data2[1] != l1)
          break;

        if(sByteComparator.compare(data1,data2) != 0)
          break;

        int uid1 = mDataStore.getRecordUID(r1);
        int uid2 = mDataStore.getRecordUID(r2);

        // A negative uid marks a local record still waiting for sync. For the pair u and -u, that
        // record was confirmed by the server copy. In other cases its data wins unless the record
        // is preserved (0x10). The local record is then dropped, and the inner loop is restarted
        // for the shifted index.
        if(uid1 < 0) {

          if(uid1 == -uid2 && mDataStore.autoSyncWaitForConfirm(r1)) {
            mDataStore.autoSyncWaitForConfirm(r1,false);
          } else if((mDataStore.getRecordFlags(r1) & 0x10) == 0) {
            mDataStore.setRecordData(r2,data1);
          }
          mDataStore.removeRecord(r1);
          r1--;
          break;

        } else if(uid2 < 0) {

          if(uid2 == -uid1 && mDataStore.autoSyncWaitForConfirm(r2)) {
            mDataStore.autoSyncWaitForConfirm(r2,false);
          } else if((mDataStore.getRecordFlags(r2) & 0x10) == 0) {
            mDataStore.setRecordData(r1,data2);
          }
          mDataStore.removeRecord(r2);
          // Step back so the record now at r2 after the removal is not skipped.
          r2--;

        } else {

          // both records have positive uids; keep the one with the lower uid
  
          DEBUG.p("### SettingsDB(" + mDataStore.getFullName() + "): dupl. recs with +uids");
           
          if(uid1 < uid2) {
            DEBUG.p("- remove rec, uid = " + uid2);
            mDataStore.removeRecord(r2);
            r2--;
          } else if(uid1 > uid2) {
            DEBUG.p("- remove rec, uid = " + uid1);
            mDataStore.removeRecord(r1);
            r1--;
            break;
          } else {
            DEBUG.p("- ALERT: dupl. recs have matching uids!");
            DEBUG.p("- remove rec " + r2 + ", no autosync");
            // With equal uids, removing r2 through autosync could delete the shared record on the
            // server as well. It is removed only locally.
            mDataStore.removeRecordWithoutAutoSync(r2);
            r2--;
          }  

        }
      }
    }
  } // resolveAllRecords()

  // --------------------------------------------------------------------------------

  private void preflight_RemoveBogusRecords()
  {
    // getRecordCount is read on every pass because the count shrinks as records are removed.
    for(int i=0; i<mDataStore.getRecordCount(); i++) {
      byte[] data = mDataStore.getRecordData(i);
      if(data == null || data.length == 0) {
        mDataStore.removeRecord(i);
        i--;
      }  
    }
  } // preflight_RemoveBogusRecords()

  // --------------------------------------------------------------------------------

  protected void resolveAutoSyncConflicts() 
  {
    try {
      // The lock on the store is held across both passes so they see one consistent record list.
      // The notify step below always runs, even if the passes throw.
      synchronized(mDataStore) {
        // remove corrupted records 
        preflight_RemoveBogusRecords(); 
        resolveAllRecords();
      }  
    } catch(Exception e) {
      e.printStackTrace();
    }

    mDataStore.doneResolvingConflict();

    Application app = Application.getCurrentApp();

    if(app != null) {
      if(mAutoSyncNotifyee != null && mAutoSyncNotifyee != app) {
        // The extra notifyee is told separately, unless it is the current app, which already
        // receives the broadcast below.
        Event msgContact = app.event(mAutoSyncNotifyee, EventType.EVENT_DATASTORE_RESTORED, 0, 0, null);
        app.sendEvent(msgContact); 
      }
    
      Event msgRuntime = app.event(EventType.EVENT_DATASTORE_RESTORED, 0, 0, mDataStore.getFullName());
      app.sendEvent(msgRuntime);
    }
  } // resolveAutoSyncConflicts()

  // --------------------------------------------------------------------------------

  /** 
   * Sets the listener that is notified when autosync conflict resolution
   * is done.
   */
  public void setAutoSyncNotifyee(danger.app.Listener contact)
  {
    mAutoSyncNotifyee = contact;
    DataStore.registerListenerForAutoSyncDone(mAutoSyncNotifyee);
  } // setAutoSyncNotifyee(danger.app.Listener)

  // --------------------------------------------------------------------------------

  public void registerAutoSyncBundleListener(Bundle appBundle)
  {
    mDataStore.setAutoSyncNotifyee(this, appBundle);
  } // registerAutoSyncBundleListener(danger.app.Bundle)

  // --------------------------------------------------------------------------------
  // Other private utilities
  // --------------------------------------------------------------------------------
  
  private static void validateKey(String key)
  {
    // A null key throws NullPointerException here. The check counts chars, and the encoded bytes
    // must also fit in the one-byte length.
    int length = key.length();
    if(length < 1 || length > MAX_KEY_LENGTH || key.getBytes().length > 0xff) {
      throw new IllegalArgumentException("bad key: " + key);
    }
  } // validateKey(String key)

  // --------------------------------------------------------------------------------
  
} // class SettingsDB
