package danger.bluetooth;

import danger.util.StringUtils;

import java.util.StringTokenizer;

/**
 * Represents a Bluetooth Device Address.  It can be accessed as a String, or as a long
 * (right aligned).
 * 
 * @hide
 */
public class Address implements Comparable {
  private byte[] mAddress;
  private String mAddressString;
  
  public Address() {
    super();
    mAddress = new byte[6];
    mAddressString="";
  }
  
  public Address(String address) 
    throws InvalidAddressException {
    this();
    mAddress= parseAddress(address);
    mAddressString = address;
  }

  /**
   * Parses "XX:XX:XX:XX:XX:XX" into six bytes, the last pair stored first.
   */
  public static byte[] parseAddress(String address)
    throws InvalidAddressException {
    StringTokenizer st = new StringTokenizer(address,":");
    byte[] bytes = new byte[6];
    int number = 0;
    // Bytes are filled from the end, so "01:02:03:04:05:06" gives {06,05,04,03,02,01}.
    int currentTokenIndex = bytes.length-1; // from right to left

    // The format is checked before any parsing, so parseInt sees only two-digit hex tokens and
    // each one fits in a byte.
    if(!isValid(address))
      throw new InvalidAddressException("Address: "+address);
    
    while(st.hasMoreTokens()) {
      number = Integer.parseInt(st.nextToken(),16);
      bytes[currentTokenIndex--] = (byte)(number & 0xff);
    }
    return bytes;
  }

  public final String toString() {
    return mAddressString;
  }
  
  public static boolean isValid(String address) {
    // The text must be exactly 17 characters: six hex pairs with five ':' separators.
    if(address == null || address.length()!=17)
      return false;

    // The length is correct, lets validate the hex digits and : separators
    int currentIndex = 0;
    for(int i=0; i<6; i++) {
      // Two Hex characters, separator(:), etc..
      currentIndex = i*3;
      if(!(StringUtils.isHexDigit(address.charAt(currentIndex)) &&
	   StringUtils.isHexDigit(address.charAt(currentIndex+1))))
	return false;
      
      // every pair but the last one must be followed by the separator
      if(i < 5) {
	if(address.charAt(currentIndex+2)!=':')
	  return false;
      }
    }
    return true;
  }

  
  public final long toLong() {
    long val = 0;
    // The loop runs from the last stored byte down, so the first pair of the text ends up in the
    // high bits; "01:..:06" gives 0x010203040506.
    for(int i=mAddress.length-1;i>=0;i--) {
      val = (val << 8) | (mAddress[i] & 0xff);
    }
    return val;
  }
  
  public final boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    }
    if (!(anObject instanceof Address)) {
      return false;
    }
    // Equality compares only the numeric value, so two addresses that differ only in hex letter
    // case are equal even though toString differs.
    return compareTo(anObject)==0;
  }
  
  public final int hashCode() {
    long value = this.toLong();
    // The 48-bit value is folded into 32 bits, the same way Long.hashCode does, which keeps it
    // consistent with equals.
    return ((int)(value ^ (value >>> 32)));
  }
  
  
  public final int compareTo(Object o) {
    long o1 = toLong();
    // A non-Address argument throws ClassCastException.
    long o2 = ((Address)o).toLong();
    if(o1 < o2)
      return -1;
    else if(o1 > o2)
      return 1;
    else
      return 0;
  }

	
}
