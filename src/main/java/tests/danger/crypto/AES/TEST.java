/*
 * Tests the platform Cipher's AES support through the factory names "aes-cbc", "aes-ecb" and
 * "aes-ctr". Each test gets a cipher from Cipher.getInstance and asserts it is non-null. It then
 * sets a key and an IV, passing null for ECB, encrypts a 16-byte buffer in place, and compares the
 * result byte for byte with a fixed expected block using ByteArray.equals. test3 also decrypts to
 * check the round trip for three key lengths. testSpeed times repeated CBC encryption and asserts
 * nothing about the output.
 */
package tests.danger.crypto.AES;

import danger.crypto.Cipher;
import danger.crypto.CipherException;
import danger.system.Hardware;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 * Each test method builds its own Cipher and its own buffers, so the tests share no state and can
 * run in any order.
 */
public class TEST extends TestCase {

    // Tests to make sure we have the AES cipher?
    public void test1() {
        // Only the lookup and the block size are checked here; no key is set, so encryption itself
        // is not exercised by this test.
        Cipher cipher = Cipher.getInstance("aes-cbc");

        assertTrue("(#1)", cipher != null);
        // A 16-byte block is why every buffer in this class is exactly 16 bytes long or, in
        // testSpeed, a whole multiple of 16.
        assertEquals("(#2)", cipher.getBlockSize(), 16);
    }

    // Encrypts a single block with a fixed key.
    // There isn't an IV because we are in ECB mode.
    public void test2() {
        // Sixteen key bytes, so this case runs AES with a 128-bit key.
        byte[] key_data = {
            (byte) 0x7B, (byte) 0x06, (byte) 0x44, (byte) 0x78,
            (byte) 0x35, (byte) 0x94, (byte) 0x97, (byte) 0xD0,
            (byte) 0xb0, (byte) 0xa0, (byte) 0x63, (byte) 0xEF,
            (byte) 0x66, (byte) 0xde, (byte) 0x4B, (byte) 0x29  };
        byte[] plain_text = {
            (byte) 0x32, (byte) 0x43, (byte) 0xf6, (byte) 0xa8,
            (byte) 0x88, (byte) 0x5a, (byte) 0x30, (byte) 0x8d,
            (byte) 0x31, (byte) 0x31, (byte) 0x98, (byte) 0xa2,
            (byte) 0xe0, (byte) 0x37, (byte) 0x07, (byte) 0x34  };
        byte[] expected_cipher_text = {
            (byte) 0x39, (byte) 0x25, (byte) 0x84, (byte) 0x1d,
            (byte) 0x02, (byte) 0xdc, (byte) 0x09, (byte) 0xfb,
            (byte) 0xdc, (byte) 0x11, (byte) 0x85, (byte) 0x97,
            (byte) 0x19, (byte) 0x6a, (byte) 0x0b, (byte) 0x32  };

        Cipher cipher = Cipher.getInstance("aes-ecb");
        assertTrue("(#1)", cipher != null);

        // A CipherException from init is caught and dropped, so the test still goes on to encrypt
        // and its result is decided only by the comparison below.
        try {
            cipher.init(key_data, null);
        } catch (CipherException ce) {
        }

        // Source and destination are the same array at offset 0, so the ciphertext overwrites
        // plain_text; that is why plain_text itself is compared with the expected block.
        cipher.encrypt(plain_text, 0, plain_text, 0, plain_text.length);
        assertTrue("(#2)", ByteArray.equals(plain_text, expected_cipher_text));
    }

    // Encrypts and decrypts one block with 128-, 192- and 256-bit keys.
    public void test3() {
        // This block is never modified; all encryption and decryption below work on the copy in
        // temp, so it can serve as the input for every key size and as the reference for each
        // round trip.
        byte[] plain_text = {
            (byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33,
            (byte) 0x44, (byte) 0x55, (byte) 0x66, (byte) 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xaa, (byte) 0xbb,
            (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff  };

        // key_128, key_192 and key_256 are 16, 24 and 32 bytes long, and each is paired with the
        // expected ciphertext block declared right after it.
        byte[] key_128 = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03,
            (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
            (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f };
        byte[] cipher_128 = {
            (byte) 0x69, (byte) 0xc4, (byte) 0xe0, (byte) 0xd8,
            (byte) 0x6a, (byte) 0x7b, (byte) 0x04, (byte) 0x30,
            (byte) 0xd8, (byte) 0xcd, (byte) 0xb7, (byte) 0x80,
            (byte) 0x70, (byte) 0xb4, (byte) 0xc5, (byte) 0x5a
        };

        byte[] key_192 = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03,
            (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
            (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
            (byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
            (byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17   };
        byte[] cipher_192 = {
             (byte) 0xdd, (byte) 0xa9, (byte) 0x7c, (byte) 0xa4,
             (byte) 0x86, (byte) 0x4c, (byte) 0xdf, (byte) 0xe0,
             (byte) 0x6e, (byte) 0xaf, (byte) 0x70, (byte) 0xa0,
             (byte) 0xec, (byte) 0x0d, (byte) 0x71, (byte) 0x91  };

        byte[] key_256 = {
            (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03,
            (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
            (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
            (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
            (byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
            (byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17,
            (byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x1b,
            (byte) 0x1c, (byte) 0x1d, (byte) 0x1e, (byte) 0x1f  };
        byte[] cipher_256 =  {
            (byte) 0x8e, (byte) 0xa2, (byte) 0xb7, (byte) 0xca,
            (byte) 0x51, (byte) 0x67, (byte) 0x45, (byte) 0xbf,
            (byte) 0xea, (byte) 0xfc, (byte) 0x49, (byte) 0x90,
            (byte) 0x4b, (byte) 0x49, (byte) 0x60, (byte) 0x89  };

        byte[] temp = new byte[16];
        // One cipher object is re-initialized for each key instead of fetching a new one, so the
        // 192- and 256-bit checks also depend on init replacing the earlier key.
        Cipher cipher = Cipher.getInstance("aes-ecb");

        assertTrue("(#1)", cipher != null);

        // 128 bits
        try {
            cipher.init(key_128, null);
        } catch (CipherException ce) {
        }
        // temp is refilled from plain_text before each key size, so every size starts from the
        // same input instead of whatever the previous round trip left behind.
        System.arraycopy(plain_text, 0, temp, 0, 16);
        cipher.encrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#2)", ByteArray.equals(temp, cipher_128));
        // Decrypting in place with the same key must restore the original 16 bytes, which are
        // checked against the untouched plain_text.
        cipher.decrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#3)", ByteArray.equals(temp, plain_text));

        // 192 bits
        try {
            // A 24-byte key switches the same cipher object to 192-bit operation.
            cipher.init(key_192, null);
        } catch (CipherException ce) {
        }
        System.arraycopy(plain_text, 0, temp, 0, 16);
        cipher.encrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#4)", ByteArray.equals(temp, cipher_192));
        cipher.decrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#5)", ByteArray.equals(temp, plain_text));

        // 256 bits
        try {
            // A 32-byte key switches the same cipher object to 256-bit operation.
            cipher.init(key_256, null);
        } catch (CipherException ce) {
        }
        System.arraycopy(plain_text, 0, temp, 0, 16);
        cipher.encrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#6)", ByteArray.equals(temp, cipher_256));
        cipher.decrypt(temp, 0, temp, 0, temp.length);
        assertTrue("(#7)", ByteArray.equals(temp, plain_text));
    }

    // Encrypts one block in CBC mode with a fixed key and IV.
    public void test4() {
        // testCTR and testZero reuse this same key, so those tests differ from this one only in
        // mode, IV and input.
        byte[] key = {
            (byte) 0xa1, (byte) 0xb4, (byte) 0x36, (byte) 0x46,
            (byte) 0xFD, (byte) 0x61, (byte) 0x3E, (byte) 0xea,
            (byte) 0x9F, (byte) 0x0E, (byte) 0xf5, (byte) 0x08,
            (byte) 0x76, (byte) 0xe3, (byte) 0x3E, (byte) 0xD4  };
        // CBC takes an IV one block long; the IV is combined with the first plaintext block before
        // encryption, so the expected output depends on both the key and the IV.
        byte[] iv = {
             (byte) 0x0f, (byte) 0x0d, (byte) 0x0b, (byte) 0x09,
             (byte) 0x07, (byte) 0x05, (byte) 0x03, (byte) 0x01,
             (byte) 0x00, (byte) 0x02, (byte) 0x04, (byte) 0x06,
             (byte) 0x08, (byte) 0x0a, (byte) 0x0c, (byte) 0x0e  };
        byte[] plain_text = {
             (byte) 0x63, (byte) 0x6f, (byte) 0x6d, (byte) 0x6d,
             (byte) 0x75, (byte) 0x6e, (byte) 0x69, (byte) 0x73,
             (byte) 0x74, (byte) 0x20, (byte) 0x4a, (byte) 0x2e,
             (byte) 0x20, (byte) 0x63, (byte) 0x61, (byte) 0x74 };
        byte[] expected_cipher_text = {
            (byte) 0xf3, (byte) 0xe0, (byte) 0x98, (byte) 0x70,
            (byte) 0xe7, (byte) 0xb9, (byte) 0x16, (byte) 0x99,
            (byte) 0x95, (byte) 0x0c, (byte) 0x78, (byte) 0xfc,
            (byte) 0x8a, (byte) 0x66, (byte) 0xb2, (byte) 0x21  };

        Cipher cipher = Cipher.getInstance("aes-cbc");
        assertTrue("(#1)", cipher != null);

        try {
            cipher.init(key, iv);
        } catch (CipherException ce) {
        }

        // As in test2, the output replaces plain_text in place and is compared directly.
        cipher.encrypt(plain_text, 0, plain_text, 0, plain_text.length);
        assertTrue("(#2)", ByteArray.equals(plain_text,
            expected_cipher_text));
    }

    /**
     * Unlike the other tests, init here is not wrapped in a try. A CipherException therefore
     * propagates out of the method and JUnit reports it as an error rather than as a failed
     * comparison.
     */
    public void testCTR() throws Exception {

        byte[] key = {
             (byte) 0xa1, (byte) 0xb4, (byte) 0x36, (byte) 0x46,
             (byte) 0xFD, (byte) 0x61, (byte) 0x3E, (byte) 0xea,
             (byte) 0x9F, (byte) 0x0E, (byte) 0xf5, (byte) 0x08,
             (byte) 0x76, (byte) 0xe3, (byte) 0x3E, (byte) 0xD4 };
        byte[] iv = {
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                   (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
        byte[] plain_text = {
            (byte) 0x63, (byte) 0x6f, (byte) 0x6d, (byte) 0x6d,
            (byte) 0x75, (byte) 0x6e, (byte) 0x69, (byte) 0x73,
            (byte) 0x74, (byte) 0x20, (byte) 0x4a, (byte) 0x2e,
            (byte) 0x20, (byte) 0x63, (byte) 0x61, (byte) 0x74 };
        byte[] expected_cipher_text = {
            (byte) 0xc4, (byte) 0x4c, (byte) 0xaf, (byte) 0x86,
            (byte) 0x09, (byte) 0xf8, (byte) 0x0f, (byte) 0xca,
            (byte) 0x34, (byte) 0x65, (byte) 0xba, (byte) 0xb5,
            (byte) 0xdd, (byte) 0x1d, (byte) 0x7d, (byte) 0xdb  };

        Cipher cipher = Cipher.getInstance("aes-ctr");
        assertTrue("(#1)", cipher != null);

        cipher.init(key, iv);

        // The plaintext and key match test4, so the different expected block comes only from the
        // counter mode and its IV.
        cipher.encrypt(plain_text, 0, plain_text, 0, plain_text.length);
        assertTrue("(#2)", ByteArray.equals(plain_text,
            expected_cipher_text));
    }

    // Encrypts an all-zero block in ECB mode.
    public void testZero() {

        byte[] key = {
            (byte) 0xa1, (byte) 0xb4, (byte) 0x36, (byte) 0x46,
            (byte) 0xFD, (byte) 0x61, (byte) 0x3E, (byte) 0xea,
            (byte) 0x9F, (byte) 0x0E, (byte) 0xf5, (byte) 0x08,
            (byte) 0x76, (byte) 0xe3, (byte) 0x3E, (byte) 0xD4  };
        // Java zero-fills a new byte array, so this is a 16-byte block of zeros without listing
        // its bytes.
        byte[] plain_text = new byte[16];
        byte[] expected_cipher_text = {
            (byte) 0xa7, (byte) 0x23, (byte) 0xc2, (byte) 0xeb,
            (byte) 0x7c, (byte) 0x96, (byte) 0x66, (byte) 0xb9,
            (byte) 0x40, (byte) 0x45, (byte) 0xf0, (byte) 0x9b,
            (byte) 0xfd, (byte) 0x7e, (byte) 0x1c, (byte) 0xaf  };

        Cipher cipher = Cipher.getInstance("aes-ecb");
        assertTrue("(#1)", cipher != null);

        try {
            cipher.init(key, null);
        } catch (CipherException ce) {
        }

        // The zero block is encrypted in place and then compared with the expected ciphertext.
        cipher.encrypt(plain_text, 0, plain_text, 0, plain_text.length);
        assertTrue("(#2)", ByteArray.equals(plain_text, expected_cipher_text));
    }

    // Measures the performance of the AES algorithm.
    public void testSpeed() {

        byte[] key = {
            (byte) 0x5E, (byte) 0x5F, (byte) 0xd4, (byte) 0xee,
            (byte) 0x79, (byte) 0x91, (byte) 0x2F, (byte) 0x38 };
        byte[] iv = {
            (byte) 0x48, (byte) 0x65, (byte) 0x7c, (byte) 0x6b,
            (byte) 0x6c, (byte) 0x22, (byte) 0xbc, (byte) 0xaa };
        // 1024 bytes is 64 whole blocks of 16. Over 100 passes this encrypts 102400 bytes, the
        // "100kB" in the log line.
        byte[] data = new byte[1024];

        Cipher cipher = Cipher.getInstance("aes-cbc");
        assertTrue("(#1)", cipher != null);

        // The start time is read before init, so the measured interval covers initialization as
        // well as the 100 encrypt calls.
        int start = Hardware.getSystemTime();

        try {
            cipher.init(key, iv);
        } catch (CipherException ce) {
        }

        // Each pass encrypts the previous pass's output in place; the content is never checked,
        // only the elapsed time.
        for (int i = 0;  i < 100;  i++) {
            cipher.encrypt(data, 0, data, 0, data.length);
        }

        // Elapsed time is the difference between two Hardware.getSystemTime readings, and the
        // message below reports it as milliseconds.
        int msec = Hardware.getSystemTime() - start;
        // Nothing is asserted on msec, so the test passes however slow the cipher is; the figure
        // only goes to stderr.
        System.err.println("AES PERFORMANCE: "
                           + "100kB encrypted in "
                           + msec + " milliseconds");
    }

}
