/*
 * Checks triple DES as "des3-ecb" and "des3-cbc" through the Cipher factory: the block size, a
 * known answer for zero input, and round trips that encrypt an 8-byte block in place and decrypt
 * it back. Keys are 24 bytes, written as three 8-byte rows or spelled out as a 24-character
 * string, and each init call passes a null IV.
 */
package tests.danger.crypto.DES3;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase
{
  public void test1 ()
  {
    Cipher algo = Cipher.getInstance ("des3-cbc");
    assertTrue ("(#1)", algo != null);
    assertEquals ("(#2)", algo.getBlockSize (), 8);
  }

  public void testNoKeyNoData ()
  {
    byte[] key = {0,0,0,0, 0,0,0,0,
                  0,0,0,0, 0,0,0,0,
                  0,0,0,0, 0,0,0,0};
    byte[] src = {0,0,0,0, 0,0,0,0};
    byte[] reference = {(byte)0x8c,(byte)0xa6, 'M',(byte)0xe9, (byte)0xc1,(byte)0xb1, '#',(byte)0xa7};

    Cipher algo = Cipher.getInstance ("des3-ecb");
    assertTrue ("(#1)", algo != null);

    try
    {
      // A CipherException from init is caught and dropped, so failures show only at the
      // assertions.
      algo.init (key,null);
    }
    catch (CipherException e) { }

    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));
  }

  public void testKeyNoData ()
  {
    // A 24-byte key in three rows of 8 bytes, the length three-key triple DES takes.
    byte[] key = {0x11,'"', '3','D', (byte)0xFE,(byte)0xDC,(byte)0xBA,(byte)0x98,
                  'v','T', '2',0x10, 'U','f','w',(byte)0x88,
                  (byte)0xF0,(byte)0xC5, '\\',0xF, (byte)0x99,(byte)0xAA,(byte)0xBB,(byte)0xCC};
    byte[] src = {0,0,0,0, 0,0,0,0};
    byte[] reference = {'Z',(byte)0xAF,(byte)0x84,(byte)0xC4, '8','<','U','4'};
    // The original zeros are kept here because encrypt overwrites src in place.
    byte[] reference2 = {0,0,0,0, 0,0,0,0};

    Cipher algo = Cipher.getInstance ("des3-ecb");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,null);
    }
    catch (CipherException e) { }

    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));

    algo.decrypt (src,0,src,0, src.length);
    assertTrue ("(#3)", ByteArray.equals (src,reference2));
  }

  public void testCBC ()
  {
    // The phrase is exactly 24 characters, so it fills the 24-byte key with no padding.
    byte[] key = "strawberry shortcake aka".getBytes ();
    byte[] src = "nomalias".getBytes ();
    byte[] reference = {'>',(byte)0x9F,'M','`', (byte)0x91,'n',(byte)0xE2,0x7};
    byte[] reference2 = "nomalias".getBytes ();

    Cipher algo = Cipher.getInstance ("des3-cbc");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,null);
    }
    catch (CipherException e) { }

    // One 8-byte block under CBC: it is compared as a whole, then decrypted in place back to
    // "nomalias".
    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));

    algo.decrypt (src,0,src,0, src.length);
    assertTrue ("(#3)", ByteArray.equals (src,reference2));
  }
}
