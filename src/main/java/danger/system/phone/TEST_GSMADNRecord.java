/*
 * The tests round-trip SIM phonebook data in two ways. testOne encodes dial strings into a 10-byte
 * buffer with GSMADNRecord.encodePhoneNumber and decodes them with
 * GSMStrings.EFPhoneNumberToString, given a type-of-address byte. testTwo builds records from raw
 * bytes, checks the parsed fields, then re-encodes them with getAsEFRecord and compares byte for
 * byte.
 */
package danger.system.phone;

import junit.framework.TestCase;

/** Unit tests for the GSMADNRecord class
 */

public final class TEST_GSMADNRecord extends TestCase
{
  /**
   * Arrays of different lengths are unequal. Otherwise any differing byte makes the result false,
   * and the loop keeps scanning after a mismatch without changing that outcome. Two empty arrays
   * compare equal.
   */
  private static boolean compareByteArray(byte[] b1, byte[] b2)
  {
    boolean rv;
    if (b1.length!=b2.length) {
      rv= false;
    } else {
      rv= true;
      for (int i=0;i<b1.length;i++)
	if (b1[i] != b2[i])
	  rv= false;
    }
    return rv;
  }

  public static void testOne() throws Exception
  {
    // The same 10-byte buffer is reused for every case, so each encode must overwrite what the
    // previous one left.
    byte[] tercet= new byte[10];
    
    String phoneNumAsA="";
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsA);
    String convertA=
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x91);
    assertTrue(convertA.equals(phoneNumAsA));
    String phoneNumAsB="";
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsB);
    String convertB=
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x81);
    assertTrue(convertB.equals(phoneNumAsB));
    
    String phoneNumAsC="";
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsC);
    String convertC=
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x81);
    assertTrue(convertC.equals(phoneNumAsC));
    
    // Twenty digits fill the 10 bytes at two digits per byte. The 21-digit case after it must
    // throw instead of truncating.
    String phoneNumAsD="01234567890123456789"; // MAXIMUM LENGTH
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsD);
    String convertD= 
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x81);
    assertTrue(convertD.equals(phoneNumAsD));
    
    String phoneNumAsE= "012345678901234567891";
    // One digit too many. Should throw error.
    try {
      GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsE);
      fail("should have thrown exception");
    } catch (Exception e) {}

    String phoneNumAsF= "";
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsF);
    String convertF=
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x81);
    assertTrue(convertF.equals(phoneNumAsF));

    String phoneNumAsG= "";
    GSMADNRecord.encodePhoneNumber(tercet,0,tercet.length,phoneNumAsG);
    String convertG=
      GSMStrings.EFPhoneNumberToString(tercet,0,tercet.length,(byte)0x91);
    assertTrue(convertG.equals(phoneNumAsG));
  }
   
  public void testTwo() throws Exception
  {
    byte[] adn;
    GSMADNRecord rec;
    
    adn= new byte[]{};
    rec= new GSMADNRecord(adn);
    assertTrue(rec.mAlphaTag.equals("Line 1"));
    assertTrue(rec.mTOA==(byte)0x91);
    assertTrue(rec.mDialingNumber.equals(""));
    // These records are expected to parse with -1 in both the CCP and extension fields.
    assertTrue(rec.mCCP==-1);
    assertTrue(rec.mExt1==-1);
    rec.mTOA= 0;
    assertTrue(compareByteArray(rec.getAsEFRecord(),adn));
    
    adn= new byte[]{};
    rec= new GSMADNRecord(adn);
    assertTrue(rec.mAlphaTag.equals("Foo"));
    assertTrue(rec.mTOA==(byte)0x81);
    assertTrue(rec.mDialingNumber.equals("1234"));
    assertTrue(rec.mCCP==-1);
    assertTrue(rec.mExt1==-1);
    rec.mTOA= (byte)0x91;
    assertTrue(compareByteArray(rec.getAsEFRecord(),adn));
    
    adn= new byte[]{};
    rec= new GSMADNRecord(adn);
    assertTrue(rec.mAlphaTag.equals("Entry"));
    assertTrue(rec.mTOA==(byte)0x81);
    assertTrue(rec.mDialingNumber.equals("01234567890123456789"));
    assertTrue(rec.mCCP==-1);
    assertTrue(rec.mExt1==-1);
    assertTrue(compareByteArray(rec.getAsEFRecord(),adn));

    // An alpha tag longer than the record can hold must make getAsEFRecord throw, not silently cut
    // the tag short.
    rec.mAlphaTag= "This totally long alpha tag will certainly exceed the SIM's meagre storage";
    try {
      rec.getAsEFRecord();
      fail("should have thrown an exception");
    } catch (Exception e) { }
    adn= GSMStrings.hexStringToByteArray("",0,"".length());
    rec= new GSMADNRecord(adn);
    // The last record is only printed; no field of it is asserted.
    System.err.println("alpha tag: "+rec.mAlphaTag);
    System.err.println("dialing number tag: "+rec.mDialingNumber);
  }
}
