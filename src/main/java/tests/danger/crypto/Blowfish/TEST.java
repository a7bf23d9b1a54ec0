/*
 * Checks the cipher that Cipher.getInstance returns for "blowfish". It covers the block size,
 * known-answer encryption and decryption of 16-byte inputs under fixed keys and IVs, and the
 * offset-based overloads, including in-place and overlapping buffers. Each test gets a fresh
 * instance and calls init before encrypt or decrypt. Later tests reuse the key, IV and expected
 * bytes of earlier ones, so the array form and the offset form can be compared. A timing test
 * prints how long repeated encryption of a 1024-byte buffer takes.
 */
package tests.danger.crypto.Blowfish;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.system.Hardware;
import danger.util.ByteArray;

import junit.framework.TestCase;

public class TEST extends TestCase
{
  public void test1 ()
  {
    Cipher algo = Cipher.getInstance ("blowfish");
    // The same non-null guard comes before every later use of an instance in this class.
    assertTrue ("(#1)", algo != null);
    assertEquals ("(#2)", algo.getBlockSize (), 8);
  }

  public void test2()
  {
    byte[] key = {'s','O',(byte)0xc5,'`',(byte)0xb9,2};
    byte[] iv = {(byte)0x90,'C',(byte)0xd4,(byte)0xce,'a',0x1b,(byte)0xdd,0xa};
    // Expected ciphertext for the 16-byte plaintext below; test4 reuses it to show the in-place
    // offset overload gives the same bytes as encrypt(byte[]).
    byte[] reference = {(byte)0xa1,(byte)0xeb,0x6,'B',(byte)0xe5,'S',(byte)0xe4,(byte)0xe5,(byte)0xf8,(byte)0xd9,'!',5,0x11,(byte)0xab,(byte)0xa6,(byte)0x9a};
    // Sixteen ASCII characters, that is two 8-byte blocks.
    byte[] src = "hellocatwhereru?".getBytes ();
    byte[] dst;

    Cipher algo = Cipher.getInstance ("blowfish");
    assertTrue ("(#1)", algo != null);

    try
    {
      // A CipherException from init is caught and dropped, so the test goes on and a failed setup
      // shows only through the assertion below.
      algo.init (key,iv);
    }
    catch (CipherException e) { }


    dst = algo.encrypt (src);
    assertTrue ("(#2)", ByteArray.equals (reference, dst));
  }

  public void test3 ()
  {
    byte[] key = {'{',9,(byte)0xe5,(byte)0xf2,'6',(byte)0x9c};
    byte[] iv = {'H','e','|','k','l','"',(byte)0xbc,(byte)0xaa};
    // This input equals test2's expected ciphertext, but the key and IV differ, so this is a
    // separate known answer and not a round trip of test2.
    byte[] src = {(byte)0xa1,(byte)0xeb,0x6,'B',(byte)0xe5,'S',(byte)0xe4,(byte)0xe5,(byte)0xf8,(byte)0xd9,'!',5,0x11,(byte)0xab,(byte)0xa6,(byte)0x9a};
    byte[] reference = {'/',(byte)0xf0,(byte)0xac,'J','Y',',',(byte)0x81,(byte)0xb3,(byte)0xce,'#','s','9','{','b',(byte)0xd5,(byte)0x89};
    byte[] dst;

    Cipher algo = Cipher.getInstance ("blowfish");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }


    dst = algo.decrypt (src);
    assertTrue ("(#2)", ByteArray.equals (reference, dst));
  }

  public void test4 ()
  {
    byte[] key = {'s','O',(byte)0xc5,'`',(byte)0xb9,2};
    byte[] iv = {(byte)0x90,'C',(byte)0xd4,(byte)0xce,'a',0x1b,(byte)0xdd,0xa};
    byte[] reference = {(byte)0xa1,(byte)0xeb,0x6,'B',(byte)0xe5,'S',(byte)0xe4,(byte)0xe5,(byte)0xf8,(byte)0xd9,'!',5,0x11,(byte)0xab,(byte)0xa6,(byte)0x9a};
    byte[] buf = "hellocatwhereru?".getBytes ();
    Cipher algo = Cipher.getInstance ("blowfish");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }

    // Source and destination are the same array at offset 0, so the plaintext is overwritten and
    // buf itself is compared with the reference.
    algo.encrypt (buf,0,buf,0,buf.length);
    assertTrue ("(#2)", ByteArray.equals (reference,buf));
  }

  public void test5 ()
  {
    byte[] key = {'{',9,(byte)0xe5,(byte)0xf2,'6',(byte)0x9c};
    byte[] iv = {'H','e','|','k','l','"',(byte)0xbc,(byte)0xaa};
    // The 16 ciphertext bytes sit between two 4-byte fillers, so reading 16 bytes from offset 4
    // checks that the offset is honoured and no filler byte enters the result.
    byte[] src = {'3','4','5','6',(byte)0xa1,(byte)0xeb,0x6,'B',(byte)0xe5,'S',(byte)0xe4,(byte)0xe5,(byte)0xf8,(byte)0xd9,'!',5,0x11,(byte)0xab,(byte)0xa6,(byte)0x9a,'3','4','5','6'};
    byte[] reference = {'/',(byte)0xf0,(byte)0xac,'J','Y',',',(byte)0x81,(byte)0xb3,(byte)0xce,'#','s','9','{','b',(byte)0xd5,(byte)0x89};
    byte[] buf = new byte [50];
    Cipher algo = Cipher.getInstance ("blowfish");
    assertTrue ("(#1)", algo != null);

    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }

    // Decrypts src[4..20) into buf[13..29); startsWith compares only those 16 bytes of buf with
    // the reference.
    algo.decrypt (src,4,buf,13,16);
    assertTrue ("(#2)", ByteArray.startsWith (buf,13,16,reference));

    // -- same buffer
    System.arraycopy (src,4,buf,4,16);
    try
    {
      // init runs again with the same key and IV before each decrypt, so every case starts from
      // the same setup as the first.
      algo.init (key,iv);
    }
    catch (CipherException e) { }
    // Input buf[4..20) and output buf[24..40) share one array but do not overlap.
    algo.decrypt (buf,4,buf,24,16);
    assertTrue ("(#3)", ByteArray.startsWith (buf,24,16,reference));

    // -- same buffer
    System.arraycopy (src,4,buf,0,16);
    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }
    // Input buf[0..16) and output buf[20..36) also do not overlap.
    algo.decrypt (buf,0,buf,20,16);
    assertTrue ("(#4)", ByteArray.startsWith (buf,20,16,reference));


    // -- same buffer
    System.arraycopy (src,4,buf,8,16);
    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }
    // Input buf[8..24) and output buf[0..16) overlap in buf[8..16), with the output placed before
    // the input.
    algo.decrypt (buf,8,buf,0,16);
    assertTrue ("(#5)", ByteArray.startsWith (buf,0,16,reference));
  }

  public void testSpeed()
  {
    byte[] key =  {'{',9,(byte)0xe5,(byte)0xf2,'6',(byte)0x9c}; 
    byte[] iv = {'H','e','|','k','l','"',(byte)0xbc,(byte)0xaa};
    byte[] buf = new byte[1024];
    Cipher algo = Cipher.getInstance ("blowfish");
    assertTrue ("(#1)", algo != null);

    int t0 = Hardware.getSystemTime ();

    try
    {
      algo.init (key,iv);
    }
    catch (CipherException e) { }

    // 100 passes over 1024 bytes make 102400 bytes, which the message reports as 100kB; each pass
    // encrypts the previous pass's output in place.
    for (int i=0; i<100; i++)
    {
      algo.encrypt (buf,0,buf,0,buf.length);
    }
    t0 = Hardware.getSystemTime () - t0;
    System.err.println ("BLOWFISH PERFORMANCE: 100kB encrypted in "+t0+" milliseconds");
  }
}
