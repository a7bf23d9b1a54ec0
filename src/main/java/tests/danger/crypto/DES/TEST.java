/*
 * Checks DES as "des-ecb" and "des-cbc" through the Cipher factory. It covers the block size,
 * known-answer encryption of single 8-byte blocks and of 16-byte inputs, and round trips in which
 * decrypt must restore the original bytes. Every test uses an 8-byte key and works in place on one
 * array at offset 0. After encrypt that array holds ciphertext, and the following decrypt turns it
 * back, so the assertions depend on that order. All tests except the timing test call init with a
 * null IV.
 */
package tests.danger.crypto.DES;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.system.Hardware;
import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase
{
  public void test1 ()
  {
    Cipher algo = Cipher.getInstance ("des-cbc");
    assertTrue ("(#1)", algo != null);
    assertEquals ("(#2)", algo.getBlockSize (), 8);
  }

  public void testNoKeyNoData ()
  {
    byte[] key = {0,0,0,0, 0,0,0,0};
    byte[] src = {0,0,0,0, 0,0,0,0};
    // Expected single-block result; under ECB each 8-byte block is transformed on its own, so the
    // IV plays no part.
    byte[] reference = {(byte)0x8c,(byte)0xa6, 'M',(byte)0xe9, (byte)0xc1,(byte)0xb1, '#',(byte)0xa7};

    Cipher algo = Cipher.getInstance ("des-ecb");
    assertTrue ("(#1)", algo != null);

    try
    {
      // init gets a null IV; a CipherException is caught and ignored, so a failed setup shows up
      // only at the assertion.
      algo.init (key,null);
    }
    catch (CipherException e) { }

    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));
  }

  public void testKeyNoData ()
  {
    byte[] key = {0x12,'4','V',0x78, (byte)0x9a,(byte)0xbc,(byte)0xde,(byte)0xf0};
    byte[] src = {0,0,0,0, 0,0,0,0};
    byte[] reference = {(byte)0x94,(byte)0x8a,'C',(byte)0xf9, (byte)0x8a,(byte)0x83,'O','~'};

    Cipher algo = Cipher.getInstance ("des-ecb");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,null);
    }
    catch (CipherException e) { }

    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));
  }

  public void testNoKeyData ()
  {
    byte[] key = {0,0,0,0, 0,0,0,0};
    byte[] src = {(byte)0x55,(byte)0xCC,0x11,(byte)0xEE, (byte)0xBB,0x44,'w',0x00};
    byte[] reference = {')',0x06,(byte)0xE2,0x1C, (byte)0xB3,0x18,'5','F'};
    // reference2 is a copy of the plaintext, made beforehand because src is overwritten in place
    // and can no longer be compared with its original.
    byte[] reference2 = {(byte)0x55,(byte)0xCC,0x11,(byte)0xEE, (byte)0xBB,0x44,'w',0x00};

    Cipher algo = Cipher.getInstance ("des-ecb");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,null);
    }
    catch (CipherException e) { }

    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));

    // Decrypting the ciphertext now in src with the same instance must give back the original 8
    // bytes.
    algo.decrypt (src,0,src,0, src.length);
    assertTrue ("(#3)", ByteArray.equals (src,reference2));
  }

  public void testKeyData ()
  {
    // "holagato" is 8 characters, the 8-byte key length every test here uses.
    byte[] key = "holagato".getBytes ();
    byte[] src = {(byte)0xde,(byte)0xad,(byte)0xd0,'e', (byte)0xca,(byte)0xbb,(byte)0xa6,(byte)0xe1};
    byte[] reference = {(byte)0x9b,(byte)0xe9,'Y',(byte)0xc0, (byte)0xba,'H','t','5'};
    byte[] reference2 = {(byte)0xde,(byte)0xad,(byte)0xd0,'e', (byte)0xca,(byte)0xbb,(byte)0xa6,(byte)0xe1};

    Cipher algo = Cipher.getInstance ("des-ecb");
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

  public void testMultiBlock ()
  {
    byte[] key = "cdefruta".getBytes ();
    // Sixteen characters make two 8-byte blocks, so one call must process more than one ECB block.
    byte[] src = "look out, wally!".getBytes ();
    byte[] reference = {(byte)0xF5,'J',(byte)0xCC,'`', (byte)0x9B,'#',(byte)0xFF,(byte)0xFA, '%','f',(byte)0xED,'<', 'v',(byte)0xAD,'m',(byte)0xE3};
    byte[] reference2 = "look out, wally!".getBytes ();

    Cipher algo = Cipher.getInstance ("des-ecb");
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
    byte[] key = "blnkwuff".getBytes ();
    byte[] src = "mm gute Affewein".getBytes ();
    byte[] reference = {(byte)0xD4,(byte)0x1D,(byte)0x99,(byte)0xB7, 'g','h',(byte)0xA3,(byte)0xFD, (byte)0x93,(byte)0xF8,(byte)0x8C,'a', '~',(byte)0x8E,'T','~'};
    byte[] reference2 = "mm gute Affewein".getBytes ();

    // Unlike testSpeed, this CBC instance is initialised with a null IV, and the reference bytes
    // hold only for that init.
    Cipher algo = Cipher.getInstance ("des-cbc");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,null);
    }
    catch (CipherException e) { }

    // Under CBC the second output block depends on the first, so the 16-byte reference checks the
    // chaining as well as the block transform.
    algo.encrypt (src,0,src,0, src.length);
    assertTrue ("(#2)", ByteArray.equals (src,reference));

    algo.decrypt (src,0,src,0, src.length);
    assertTrue ("(#3)", ByteArray.equals (src,reference2));
  }

  public void testSpeed()
  {
    byte[] key =  {'{',9,(byte)0xe5,(byte)0xf2,'6',(byte)0x9c,'3','x'};
    byte[] iv = {'H','e','|','k','l','"',(byte)0xbc,(byte)0xaa};
    byte[] buf = new byte[1024];
    Cipher algo = Cipher.getInstance ("des-cbc");
    assertTrue ("(#1)", algo != null);

    int t0 = Hardware.getSystemTime ();

    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }

    // 100 in-place passes over 1024 bytes make 102400 bytes; the printed time is the difference of
    // two getSystemTime readings.
    for (int i=0; i<100; i++)
    {
      algo.encrypt (buf,0,buf,0,buf.length);
    }
    t0 = Hardware.getSystemTime () - t0;
    System.err.println ("DES PERFORMANCE: 100kB encrypted in "+t0+" milliseconds");
  }
}
