/*
 * Tests that FileProperty values built from an int, a long, a string or a byte array each answer
 * every getter (boolean, int, long, string and byte array) with the expected converted value. The
 * assertions pin down the conversion rules: numbers become big-endian bytes, strings become their
 * character bytes, and byte arrays are read as big-endian numbers. The first constructor argument
 * is 327690 for int and long values, 327681 for strings and 983041 for byte arrays.
 */
package danger.content;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestFileProperty extends TestCase {
    
    /*
     * TO TEST:
     *  string, int, longs, binary
     *  each should produce all representations without error
     *      though the results themselves may be in error (data conversion)
     */

    /**
     * Sets up the test fixture.
     * Called before every test case method.
     */
    @Override
    public void setUp() throws Exception {
    }

    /**
     * Tears down the test fixture.
     * Called after every test case method.
     */
    @Override
    public void tearDown() throws Exception {
    }
    
    /**
     * The int tests expect getByteArray to give exactly four bytes, most significant first: 1
     * becomes 00 00 00 01.
     */
    public void testInt1() throws Exception {
        FileProperty prop = new FileProperty(327690,0);
        // Zero is the only int expected to give false; testInt4 shows a negative value also counts
        // as true.
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),0l);
        assertEquals(prop.getString(),"0");
        byte[] data = new byte[4];
        data[0]=(byte)0x00;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x00;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testInt2() throws Exception {
        FileProperty prop = new FileProperty(327690,1);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),1);
        assertEquals(prop.getLong(),1l);
        assertEquals(prop.getString(),"1");
        byte[] data = new byte[4];
        data[0]=(byte)0x00;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x01;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testInt3() throws Exception {
        // Integer.MAX_VALUE yields 7f ff ff ff, checking that no byte is mangled by sign handling.
        FileProperty prop = new FileProperty(327690,Integer.MAX_VALUE);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),Integer.MAX_VALUE);
        assertEquals(prop.getLong(),(long)Integer.MAX_VALUE);
        assertEquals(prop.getString(),"2147483647");
        byte[] data = new byte[4];
        data[0]=(byte)0x7f;
        data[1]=(byte)0xff;
        data[2]=(byte)0xff;
        data[3]=(byte)0xff;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testInt4() throws Exception {
        // Integer.MIN_VALUE checks sign extension: getLong must give -2147483648 rather than the
        // unsigned 2147483648, and the bytes are 80 00 00 00.
        FileProperty prop = new FileProperty(327690,Integer.MIN_VALUE);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),Integer.MIN_VALUE);
        assertEquals(prop.getLong(),(long)Integer.MIN_VALUE);
        assertEquals(prop.getString(),"-2147483648");
        byte[] data = new byte[4];
        data[0]=(byte)0x80;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x00;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    
    /**
     * Long values produce eight bytes, most significant first, twice the width of the int case for
     * the same number.
     */
    public void testLong1() throws Exception {
        FileProperty prop = new FileProperty(327690,0L);
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),0L);
        assertEquals(prop.getString(),"0");
        byte[] data = new byte[8];
        data[0]=(byte)0x00;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x00;
        data[4]=(byte)0x00;
        data[5]=(byte)0x00;
        data[6]=(byte)0x00;
        data[7]=(byte)0x00;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testLong2() throws Exception {
        FileProperty prop = new FileProperty(327690,1L);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),1);
        assertEquals(prop.getLong(),1L);
        assertEquals(prop.getString(),"1");
        byte[] data = new byte[8];
        data[0]=(byte)0x00;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x00;
        data[4]=(byte)0x00;
        data[5]=(byte)0x00;
        data[6]=(byte)0x00;
        data[7]=(byte)0x01;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    /**
     * getInt is not asserted for Long.MAX_VALUE or Long.MIN_VALUE, so these tests fix no result
     * for longs outside the int range.
     */
    public void testLong3() throws Exception {
        FileProperty prop = new FileProperty(327690,Long.MAX_VALUE);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getLong(),Long.MAX_VALUE);
        assertEquals(prop.getString(),"9223372036854775807");
        byte[] data = new byte[8];
        data[0]=(byte)0x7f;
        data[1]=(byte)0xff;
        data[2]=(byte)0xff;
        data[3]=(byte)0xff;
        data[4]=(byte)0xff;
        data[5]=(byte)0xff;
        data[6]=(byte)0xff;
        data[7]=(byte)0xff;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testLong4() throws Exception {
        FileProperty prop = new FileProperty(327690,Long.MIN_VALUE);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getLong(),Long.MIN_VALUE);
        assertEquals(prop.getString(),"-9223372036854775808");
        byte[] data = new byte[8];
        data[0]=(byte)0x80;
        data[1]=(byte)0x00;
        data[2]=(byte)0x00;
        data[3]=(byte)0x00;
        data[4]=(byte)0x00;
        data[5]=(byte)0x00;
        data[6]=(byte)0x00;
        data[7]=(byte)0x00;
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    
    /**
     * For strings, getBoolean is false for "0", "1" and "abc"; only " True" in testString4 gives
     * true, so numeric text does not make a string true.
     */
    public void testString1() throws Exception {
        FileProperty prop = new FileProperty(327681,"0");
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),0L);
        assertEquals(prop.getString(),"0");
        byte[] data = new byte[1];
        data[0]=(byte)0x30; //'0'
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testString2() throws Exception {
        FileProperty prop = new FileProperty(327681,"1");
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),1);
        assertEquals(prop.getLong(),1L);
        assertEquals(prop.getString(),"1");
        byte[] data = new byte[1];
        data[0]=(byte)0x31; //'1'
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testString3() throws Exception {
        // Text that is not a number yields 0 from both getInt and getLong.
        FileProperty prop = new FileProperty(327681,"abc");
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),0L);
        assertEquals(prop.getString(),"abc");
        byte[] data = new byte[3];
        data[0]=(byte)0x61; //'a'
        data[1]=(byte)0x62; //'b'
        data[2]=(byte)0x63; //'c'
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testString4() throws Exception {
        // getString keeps the leading space, yet getBoolean is true and both numeric getters
        // return 1, so for this string the numbers follow the boolean.
        FileProperty prop = new FileProperty(327681," True");
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),1);
        assertEquals(prop.getLong(),1L);
        assertEquals(prop.getString()," True");
        byte[] data = new byte[5];
        data[0]=(byte)0x20; //' '
        data[1]=(byte)0x54; //'T'
        data[2]=(byte)0x72; //'r'
        data[3]=(byte)0x75; //'u'
        data[4]=(byte)0x65; //'e'
        
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testString5() throws Exception {
        // Numeric text parses to its decimal value, 9876, while the bytes stay the four
        // characters.
        FileProperty prop = new FileProperty(327681,"9876");
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),9876);
        assertEquals(prop.getLong(),9876l);
        assertEquals(prop.getString(),"9876");
        byte[] data = new byte[4];
        data[0]=(byte)0x39; //'9'
        data[1]=(byte)0x38; //'8'
        data[2]=(byte)0x37; //'7'
        data[3]=(byte)0x36; //'6'
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testString6() throws Exception {
        // 2147483648 does not fit an int, so getInt gives 0 as for unparseable text, while getLong
        // still returns the full value.
        String myString = new String("2147483648"); //1 higher than Integer.MAX_VALUE
        FileProperty prop = new FileProperty(327681,myString);
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),2147483648l);
        assertEquals(prop.getString(),myString);
        // getBytes uses the platform default charset; for these ASCII digits the common charsets
        // give the same ten bytes.
        assertTrue(Arrays.equals(prop.getByteArray(), myString.getBytes()));
    }
    
    public void testByteArray1() throws Exception {
        // An empty array gives the empty value from every getter: false, 0 and "".
        byte[] data = new byte[0];
        FileProperty prop = new FileProperty(983041,data);
        assertEquals(prop.getBoolean(),false);
        assertEquals(prop.getInt(),0);
        assertEquals(prop.getLong(),0L);
        assertEquals(prop.getString(),"");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testByteArray2() throws Exception {
        byte[] data = new byte[1];
        data[0]=(byte)0x30; //'0'
        FileProperty prop = new FileProperty(983041,data);
        // Any non-empty array is expected to be true, even the single byte '0', unlike the string
        // "0" in testString1.
        assertEquals(prop.getBoolean(),true);
        // getInt returns the byte value 0x30 (48), not the digit 0 that the same text yields as a
        // string.
        assertEquals(prop.getInt(),0x30);
        assertEquals(prop.getLong(),0x30l);
        assertEquals(prop.getString(),"0");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testByteArray3() throws Exception {
        byte[] data = new byte[1];
        data[0]=(byte)0x31; //'1'
        FileProperty prop = new FileProperty(983041,data);
        assertEquals(prop.getBoolean(),true);
        assertEquals(prop.getInt(),0x31);
        assertEquals(prop.getLong(),0x31l);
        assertEquals(prop.getString(),"1");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testByteArray4() throws Exception {
        byte[] data = new byte[3];
        data[0]=(byte)0x61; //'a'
        data[1]=(byte)0x62; //'b'
        data[2]=(byte)0x63; //'c'
        FileProperty prop = new FileProperty(983041,data);
        assertEquals(prop.getBoolean(),true);
        // Three bytes combine big-endian: 0x61, 0x62, 0x63 give 0x616263, which is 0x61*65536 +
        // 0x62*256 + 0x63.
        assertEquals(prop.getInt(),0x616263);
        assertEquals(prop.getLong(),0x616263l);
        assertEquals(prop.getString(),"abc");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testByteArray5() throws Exception {
        byte[] data = new byte[5];
        data[0]=(byte)0x20; //' '
        data[1]=(byte)0x54; //'T'
        data[2]=(byte)0x72; //'r'
        data[3]=(byte)0x75; //'u'
        data[4]=(byte)0x65; //'e'
        FileProperty prop = new FileProperty(983041,data);
        assertEquals(prop.getBoolean(),true);
        // With five bytes, getInt keeps only the last four, 0x54727565, and drops the leading
        // 0x20, while getLong on the next line holds all five as 0x2054727565.
        assertEquals(prop.getInt(),0x54727565);
        assertEquals(prop.getLong(),0x2054727565l);
        assertEquals(prop.getString()," True");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
    public void testByteArray6() throws Exception {
        byte[] data = new byte[4];
        data[0]=(byte)0x39; //'9'
        data[1]=(byte)0x38; //'8'
        data[2]=(byte)0x37; //'7'
        data[3]=(byte)0x36; //'6'
        FileProperty prop = new FileProperty(983041,data);
        assertEquals(prop.getBoolean(),true);
        // Four bytes fill the int exactly: '9','8','7','6' give 0x39383736, not the decimal 9876
        // that testString5 gets from the same text.
        assertEquals(prop.getInt(),0x39383736);
        assertEquals(prop.getLong(),0x39383736l);
        assertEquals(prop.getString(),"9876");
        assertTrue(Arrays.equals(prop.getByteArray(), data));
    }
}
