/*
 * Decodes a byte buffer into an array of Tone objects. getRingToneArray reads a header, then calls
 * registerRingToneGroup once per group, and that calls registerRingTone once per tone. All three
 * share the read cursor m_ptr, which advances after every read, so they must run in this nested
 * order over one buffer. Tones are written into m_toneList at m_toneListIndex. Optional tone
 * fields are read only when the record length reaches each threshold; otherwise their defaults
 * stay.
 */
package danger.app;

import danger.audio.Tone;
import danger.util.ByteArray;

// --------------------------------------------------------------------------------

class RingToneArrayResourceDecoder
{    
  /** Decodes a tone array from resource data */
  RingToneArrayResourceDecoder(ResourceDatabase database,
                               byte[] data)
  {
    m_database = database;
    m_data = data;
    // Decoding always starts at the first byte of the buffer.
    m_ptr = 0;
  } // constructor

  // --------------------------------------------------------------------------------

  Tone[] getRingToneArray()
  {
    // The header is 8 bytes: a 4-byte length, then a 2-byte group count and a 2-byte total tone
    // count.
    int length = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    short numGroups = (short) ByteArray.readShort(m_data, m_ptr);
    m_ptr += 2;

    short numTotal = (short) ByteArray.readShort(m_data, m_ptr);
    m_ptr += 2;
  
    // The extra last slot stays null after the real tones. Groups that hold more tones than
    // numTotal would throw ArrayIndexOutOfBoundsException.
    m_toneList = new Tone[numTotal+1];
    m_toneList[numTotal] = null;
  
    m_toneListIndex = 0;

    for(int i=0; i<numGroups; i++) {
      registerRingToneGroup();
    }

    return m_toneList;
  } // getRingToneArray()

  // --------------------------------------------------------------------------------

  void registerRingToneGroup()
  {
    // A group header is 12 bytes: a length, a string id and a tone count.
    int length = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    int stringId = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    int numTones = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;
	
    String grouptxt = null;
    // A string id of 0 means the group has no name, so the tones get a null group.
    if(stringId != 0) {
      grouptxt = m_database.getString(stringId);
    }

    for(int i=0; i<numTones; i++) {
      registerRingTone(grouptxt);
    }
  } // registerRingToneGroup()
  
  // --------------------------------------------------------------------------------

  void registerRingTone(String group)
  {
    // Each tone record starts with 12 bytes: a length, a string id and a resource id.
    int length = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    int stringId = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    int resourceId = ByteArray.readInt(m_data, m_ptr);
    m_ptr += 4;

    short extraData15 = 0;
    char extraData20;
    char extraData21;
    short extraData24;
    int extraData26;
    short extraData30;
    short extraData34;

    // These defaults apply to records shorter than 16 bytes.
    extraData21 = 0x01;

    extraData30 = 100;
    extraData34 = 0x0000;
    extraData26 = 5;
    extraData24 = 1;
    extraData20 = 0x02;

    // the optional fields present depend on the record length

    if(length >= 16) {    
      extraData15 = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;

      extraData20 = (char) (m_data[m_ptr] & 0xff);
      m_ptr++;

      extraData21 = (char) (m_data[m_ptr] & 0xff);
      m_ptr++;
    }

    // Each threshold adds 4 bytes past the 12-byte start. For example, length 20 reads the 16-byte
    // block (2+1+1) and this one (2+2), but not the int at 24 or the short and padding at 28.
    if(length >= 20) {
      extraData30 = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;

      extraData34 = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;
    }

    if(length >= 24) {
      extraData26 = ByteArray.readInt(m_data, m_ptr);
      m_ptr += 4;
    }
  
    if(length >= 28) {
      extraData24 = (short) ByteArray.readShort(m_data, m_ptr);
      m_ptr += 2;

      // skip unused field
      m_ptr += 2;
    }

    String name = null;
    if(stringId != 0) {
      name = m_database.getString(stringId);
    }

    // The record's flag bits become soundFlags 1, 2 and 4. For example, extraData21 = 0x0C (sound
    // and buzzer) gives 3.
    int soundFlags = 0;
    if((extraData21 & FLAG_SOUND) != 0) {
      soundFlags |= 1;
    }
    if((extraData21 & FLAG_BUZZER) != 0) {
      soundFlags |= 2;
    }
    if((extraData21 & FLAG_FLASHER) != 0) {
      soundFlags |= 4;
    }

    // The two shorts are joined as (extraData34 << 16) | extraData15. extraData15 is
    // masked to 16 bits, so it does not sign-extend into the upper 16 bits.
    m_toneList[m_toneListIndex] = new Tone(resourceId,
                                           (extraData21 & FLAG_PRELOAD) != 0,
                                           (extraData21 & FLAG_LOOP) != 0,
                                           extraData26,
                                           extraData30,
                                           soundFlags,
                                           extraData34<<16|(extraData15 & 0xffff),
                                           extraData20,
                                           extraData24,
                                           name,
                                           group);

    // The next tone goes into the next slot, across all groups.
    m_toneListIndex++;
  } // registerRingTone()

  // --------------------------------------------------------------------------------

  private byte[] m_data;
  private Tone[] m_toneList;
  private int m_toneListIndex;
  private ResourceDatabase m_database;
  private int m_ptr;

  /**
   * These bits are tested against extraData21, the second byte of the 16-byte optional block.
   */
  private static final int FLAG_PRELOAD = 0x01;
  private static final int FLAG_LOOP = 0x02;
  private static final int FLAG_SOUND = 0x04;
  private static final int FLAG_BUZZER = 0x08;
  private static final int FLAG_FLASHER = 0x10;

} // class RingToneArrayResourceDecoder
