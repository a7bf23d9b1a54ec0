package danger.content;

/**
 * A FileProperty instance represents a single file property.
 *
 * @see  FilePropertySet
 * @see  FilePropertyIDs
 * @see  FileHandler
 */

public class FileProperty
{
   /**
    * Constructor.
    *
    * @param  id  Property ID.
    */

   public FileProperty(int id)
      {
       // A new property starts with no value, so hasValue is false until a value is set.
       mType = TYPE_NONE;
       mID   = id;
       mCached = false;
      }

   /**
    * Constructor with an initial value.
    *
    * @param  id     Property ID.
    * @param  value  Int value.
    */

   public FileProperty(int id, int value)
      {
       this(id);
       mIntValue = value;
       mType     = TYPE_INT;
      }

   /**
    * Constructor with an initial value.
    *
    * @param  id     Property ID.
    * @param  value  Long value.
    */

   public FileProperty(int id, long value)
      {
       this(id);
       mLongValue = value;
       mType      = TYPE_LONG;
      }

   /**
    * Constructor with an initial value.
    *
    * @param  id     Property ID.
    * @param  value  String value.
    */

   public FileProperty(int id, String value)
      {
       this(id);
       mStringValue = value;
       mType        = TYPE_STRING;
      }

   /**
    * Constructor with an initial value.
    *
    * @param  id    Property ID.
    * @param  data  Byte array value.
    */

   public FileProperty(int id, byte[] data)
      {
       this(id);
       mByteArrayValue = data;
       mType           = TYPE_BYTE_ARRAY;
      }

   /**
    * @return  The file property ID.
    */

   public int getID()
      {
       return(mID);
      }

   /**
    * @return  True if the property value is an int value.
    */

   public boolean isIntValue()
      {
       return(mType==TYPE_INT);
      }

   /**
    * @return  True if the property value is a long value.
    */

   public boolean isLongValue()
      {
       return(mType==TYPE_LONG);
      }

   /**
    * @return  True if the property value is a string value.
    */

   public boolean isStringValue()
      {
       return(mType==TYPE_STRING);
      }

   /**
    * @return  True if the property value is a byte array value.
    */

   public boolean isByteArrayValue()
      {
       return(mType==TYPE_BYTE_ARRAY);
      }

   /**
    * @return  True if the property has a value.
    */

   public boolean hasValue()
      {
       return(mType!=TYPE_NONE);
      }

   /**
    * @return  True if the property has a non-empty value.
    */

   public boolean hasNonEmptyValue()
      {
       // For byte arrays this decodes the bytes just to test length; a non-empty array that
       // decodes to an empty string counts as empty.
       return(hasValue() && getString().length()>0);
      }

   /**
    * Return the property value as a boolean.
    *
    * <p><i>Coercion rules</i>
    * <ul>
    * <li> int: non-zero is true
    * <li> long: non-zero is true
    * <li> string: true if the trimmed value is "true" or "t" (case insensitive)
    * <li> array: true if array length is not 0
    * </ul>
    *
    * @return  The value or false if property has no value.
    */

   public boolean getBoolean()
      {
       switch (mType)
	  {
           case TYPE_INT:
               return(mIntValue!=0);

           case TYPE_LONG:
               return(mLongValue!=0);

           case TYPE_STRING:
               {
                // Only "true" or "t" after trimming count as true; "1" or "yes" give false.
                String s = mStringValue.trim().toLowerCase();
                if (s.equals("true")) return(true);
                if (s.equals("t"))    return(true);
                return(false);
               }

           case TYPE_BYTE_ARRAY:
               return(mByteArrayValue.length>0);

           default:
               return(false);
	  }
      }

   /**
    * Return the property value as an int.
    *
    * <p><i>Coercion rules</i>
    * <ul>
    * <li> int: value
    * <li> long: int portion
    * <li> string: parsed value, or 1/0 from getBoolean() if not a number
    * <li> array: convert to long via getLong() and return as int
    * </ul>
    *
    * @return  The value or 0 if property has no value.
    */

   public int getInt()
      {
       switch (mType)
	  {
           case TYPE_INT:
               return(mIntValue);

           case TYPE_LONG:
               // The cast keeps the low 32 bits; 0x100000001L gives 1.
               return((int)mLongValue);

           case TYPE_STRING:
               try
		  {
                   // Strings outside int range fail to parse and fall back to the boolean rule,
                   // giving 0 or 1.
                   return(Integer.parseInt(mStringValue));
		  }
               catch (NumberFormatException e)
		  {
                   return(getBoolean() ? 1 : 0);
		  }

           case TYPE_BYTE_ARRAY:
               // Arrays longer than 4 bytes keep only the low 32 bits of getLong; {1,2,3,4,5}
               // gives 0x02030405.
               return((int)getLong());

           default:
               return(0);
	  }
      }

   /**
    * Return the property value as a long.
    *
    * <p><i>Coercion rules</i>
    * <ul>
    * <li> int: value
    * <li> long: value
    * <li> string: parsed value, or 1/0 from getBoolean() if not a number
    * <li> array: the first (up to 8) bytes of the array are combined in a
    *      big-endian manner
    * </ul>
    *
    * @return  The value or 0 if property has no value.
    */

   public long getLong()
      {
       switch (mType)
	  {
           case TYPE_INT:
               return((long)mIntValue);

           case TYPE_LONG:
               return(mLongValue);

           case TYPE_STRING:
               try
		  {
                   return(Long.parseLong(mStringValue));
		  }
               catch (NumberFormatException e)
		  {
                   return(getBoolean() ? (long)1 : (long)0);
		  }

           case TYPE_BYTE_ARRAY:
               {
                long r = 0;
                byte[] array = mByteArrayValue;

                // At most 8 bytes are read, most significant first; {0x01,0x02} gives 0x0102 = 258
                // and an empty array gives 0.
                for (int i=0; i<8; i++)
                   {
                    if (array.length==i) break;
                    r <<= 8;
                    // The mask stops sign extension, so byte 0xFF adds 255, not -1.
                    r ^= (long)array[i] & 0xFF;
                   }

                return(r);
               }

           default:
               return(0);
	  }
      }

   /**
    * Return the property value as a String.
    *
    * <p><i>Coercion rules</i>
    * <ul>
    * <li> int: string representation of value
    * <li> long: ditto
    * <li> string: value
    * <li> array: string constructor is called to construct a string containing
    *      all the values of the array
    * </ul>
    *
    * @return  The value or "" if property has no value.
    */

   public String getString()
      {
       switch (mType)
	  {
           case TYPE_INT:
               return(""+mIntValue);

           case TYPE_LONG:
               return(""+mLongValue);

           case TYPE_STRING:
               return(mStringValue);

           case TYPE_BYTE_ARRAY:
               // Decoded with the platform default charset, so results can differ between devices.
               return(new String(mByteArrayValue));

           default:
               return("");
	  }
      }

   /**
    * Return the property value as a byte array.
    *
    * <p><i>Coercion rules</i>
    * <ul>
    * <li> int: bytes are stored big-endian
    * <li> long: ditto
    * <li> string: byte encoding of value in the default charset
    * <li> array: value
    * </ul>
    *
    * @return  The value or an empty byte array if property has no value.
    */

   public byte[] getByteArray()
      {
       switch (mType)
	  {
           case TYPE_INT:
               {
                int v = mIntValue;
                // Big-endian: 0x01020304 becomes {1,2,3,4}, the reverse of the array rule in
                // getLong.
                return(new byte[] { (byte)(v>>>24),
                                    (byte)(v>> 16 & 0xFF),
                                    (byte)(v>>  8 & 0xFF),
                                    (byte)(v & 0xFF),
                                  });
               }

           case TYPE_LONG:
               {
                long v = mLongValue;
                return(new byte[] { (byte)(v>>>56),
                                    (byte)(v>>  48 & 0xFF),
                                    (byte)(v>>  40 & 0xFF),
                                    (byte)(v>>  32 & 0xFF),
                                    (byte)(v>>  24 & 0xFF),
                                    (byte)(v>>  16 & 0xFF),
                                    (byte)(v>>   8 & 0xFF),
                                    (byte)(v & 0xFF),
                                  });
               }

           case TYPE_STRING:
               return(mStringValue.getBytes());

           case TYPE_BYTE_ARRAY:
               // The stored array itself is returned, so changes by the caller alter this
               // property.
               return(mByteArrayValue);

           default:
               return(new byte[0]);
	  }
      }

   /**
    * @return  A string describing the file property instance.  In almost all cases,
    *          users should not attempt to parse the string returned by this method
    *          (the results are undefined and not supported by this API).
    */

   public String toString()
      {
       switch (mType)
	  {
           case TYPE_INT:
               return("FileProperty: id="+mID+" value="+mIntValue);

           case TYPE_LONG:
               return("FileProperty: id="+mID+" value="+mLongValue+"L");

           case TYPE_STRING:
               return("FileProperty: id="+mID+" value='"+mStringValue+"'");

           case TYPE_BYTE_ARRAY:
               // The array prints as its identity string, not its contents.
               return("FileProperty: id="+mID+" value="+mByteArrayValue);

           default:
               return("FileProperty: id="+mID+" value=<null>");
	  }
      }

   /**
    * Unset the property value.
    */

   public void unsetValue()
      {
       // All fields are cleared so no value from an earlier type lingers after a type change.
       mIntValue       = 0;
       mLongValue      = 0;
       mStringValue    = null;
       mByteArrayValue = null;
       mType           = TYPE_NONE;
      }

   /**
    * Set the property value.
    *
    * @param  value  Boolean value.
    */

   public void setValue(boolean value)
      {
       unsetValue();
       // Booleans are stored as int 1 or 0, so isIntValue is true afterwards.
       mIntValue = value ? 1 : 0;
       mType     = TYPE_INT;
      }

   /**
    * Set the property value.
    *
    * @param  value  Int value.
    */

   public void setValue(int value)
      {
       unsetValue();
       mIntValue = value;
       mType     = TYPE_INT;
      }

   /**
    * Set the property value.
    *
    * @param  value  Long value.
    */

   public void setValue(long value)
      {
       unsetValue();
       mLongValue = value;
       mType      = TYPE_LONG;
      }

   /**
    * Set the property value.
    *
    * @param  value  String value.
    */

   public void setValue(String value)
      {
       // The null check runs before unsetValue, so a rejected call leaves the old value in place.
       if (value==null) throw new NullPointerException("data is null");

       unsetValue();
       mStringValue = value;
       mType        = TYPE_STRING;
      }

   /**
    * Set the property value.
    *
    * @param  value  byte[] value.
    */

   public void setValue(byte[] value)
      {
       if (value==null) throw new NullPointerException("data is null");

       unsetValue();
       mByteArrayValue = value;
       mType           = TYPE_BYTE_ARRAY;
      }

   // Internal API.

   /* package */ boolean isCached() { return(mCached);    }
   /* package */ void    setCached(boolean b) { mCached = b; }

   private int     mType;
   private int     mID;
   private int     mIntValue;
   private long    mLongValue;
   private String  mStringValue;
   private boolean mCached;
   private byte[]  mByteArrayValue;

   /**
    * mType selects which value field is live; only that field is meaningful.
    */
   private static final int TYPE_NONE       = 0;
   private static final int TYPE_INT        = 1;
   private static final int TYPE_LONG       = 2;
   private static final int TYPE_STRING     = 3;
   private static final int TYPE_BYTE_ARRAY = 4;
}
