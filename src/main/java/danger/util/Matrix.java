package danger.util;

/**
 * Matrix transformation.
 */
public class Matrix
{
    // Not instantiated
    private Matrix() {}
    
    /**
     * Fixed-point format used by every matrix entry: 16 fractional bits, so 1.0 is 65536.
     */
    static int PRECISION = 16;
    /**
     * Half of one unit (32768, i.e. 0.5), added before a right shift so results round to nearest
     * instead of truncating.
     */
    static int HALF = 1 << (PRECISION - 1);
    
    /**
     * Unsigned shift gives the integer part of a non-negative fixed-point value; callers pass
     * magnitudes only.
     */
    static int HIGH(int x) { return x >>> PRECISION; }
    static int LOW(int x) { return x & ((1 << PRECISION) - 1); }
    
    /**
     * Multiplies two 16.16 values without a 64-bit type by splitting each into integer and
     * fraction halves; signs are stripped first so the halves stay unsigned.
     */
    static int multll(int a, int b)
    {
        boolean neg = false;
        if (a < 0) { neg = true; a = 0 - a; }
        if (b < 0) { neg = !neg; b = 0 - b; }
        
        // Example: 1.5 * 2.0 is 98304 * 131072; the high*high term gives 2<<16 and high*low gives
        // 32768, totalling 196608, which is 3.0. The low*low term is rounded by HALF before its
        // top half is kept.
        int y = (HIGH(a) * HIGH(b) << PRECISION) + (HIGH(a) * LOW(b)) + (LOW(a) * HIGH(b))
            + HIGH(LOW(a) * LOW(b) + HALF);
        if (neg)
            y = 0 - y;
        return y;
    }
    
    /**
     * Multiplies a 16.16 value by a plain 16-bit integer, so the result is 16.16 with no rounding
     * term needed.
     */
    static int multls(int a, short b)
    {
        boolean neg = false;
        if (a < 0) { neg = true; a = - a; }
        if (b < 0) { neg = !neg; b = (short) - b; }
        int y = (HIGH(a) * (int)b << PRECISION) + (LOW(a) * (int)b);
        if (neg)
            y = 0 - y;
        return y;
    }
    
    /**
     * Compute the product of two matrices.
     *
     *<p>Each matrix contains six integers.  Each integer holds a
     * fixed-point number with {@link #PRECISION} (16) fractional
     * bits.  The resulting product equals the mathematical product
     * of the two matrices.</p>
     *
     *<p>Result matrices are arranged as follows:
     *<pre>result = [ A B C; D E F ]</pre>
     *</p>
     *
     * @exception ArrayIndexOutOfBoundsException if any array does
     * not contain six elements.
     * @exception NullPointerException if any array is null.
     */
    public static void product(int[] result, int matrix1[], int matrix2[])
    {
        // Argument checks
        if (result==null || matrix1==null || matrix2==null) 
            throw new NullPointerException();
        if (result.length!=6 || matrix1.length!=6 || matrix2.length!=6)
            throw new ArrayIndexOutOfBoundsException("matrix not 6");
        // Compute product
        result[0] = multll(matrix1[0],matrix2[0]) + multll(matrix1[1],matrix2[3]);
        result[1] = multll(matrix1[0],matrix2[1]) + multll(matrix1[1],matrix2[4]);
        result[2] = multll(matrix1[0],matrix2[2]) + multll(matrix1[1],matrix2[5]) + matrix1[2];
        result[3] = multll(matrix1[3],matrix2[0]) + multll(matrix1[4],matrix2[3]);
        result[4] = multll(matrix1[3],matrix2[1]) + multll(matrix1[4],matrix2[4]);
        result[5] = multll(matrix1[3],matrix2[2]) + multll(matrix1[4],matrix2[5]) + matrix1[5];
    }
    
    /**
     * Transform the points of a graphics object using a matrix
     * transformation.
     *<p>The matrix argument should be a six-element array describing a
     * two-dimensional linear transformation (called an "affine
     * transform" in 2D computer graphics).  The transformation
     * modifies the individual x coordinate points as if they were x
     * coordinates with the y coordinates sitting next to them in the
     * array (sort of like the array was an array of little structs
     * with an x and a y field).
     *
     * @param matrix The six integers describing an affine transform.
     * Each is represented as a fixed-point integer with {@link
     * #PRECISION} fractional bits.
     *
     * @param data The x and y coordinates to be transformed.  The x
     * coordinate is at the given index, and the y coordinate is at
     * the next index.
     *
     * @param offset The offset of the first x coordinate.
     *
     * @param pointCount The number of values in the "data" array to
     * transform, counting x and y separately (two per pair).
     *
     * @exception ArrayIndexOutOfBoundsException if the length of the
     * matrix is not six, if the length of the data is odd (and thus
     * it cannot be broken into coordinate pairs), or if the length of
     * the data is less than the sum of the offset and the pointCount.
     * @exception NullPointerException if any array is null.
     */
    public static void transform(int[] matrix, 
        short[] data, int offset, int pointCount)
    {
        // Argument checks
        if (matrix==null || data==null)
            throw new NullPointerException();
        // Checks length against offset plus count; the odd-length check below tests the whole
        // array, not the span used.
        if (offset+pointCount>data.length) 
            throw new ArrayIndexOutOfBoundsException("offset + length > data.length");
        if (offset>data.length) 
            throw new ArrayIndexOutOfBoundsException("offset > data.length");
        if (matrix.length!=6)
            throw new ArrayIndexOutOfBoundsException("matrix not 6");
        if ((data.length & 0x1) == 1)
            throw new ArrayIndexOutOfBoundsException("data must be even");
        short x,y;
        int rx, ry;
        // Consumes two shorts per step, so an odd pointCount still processes a final pair and
        // reads one element past the count.
        for (int i = 0; pointCount > 0; i+=2, pointCount-=2)
        {
            x = data[i+offset];
            y = data[i+offset+1];
            
            // HALF is added before the shift below so the integer coordinate rounds to nearest.
            rx = multls(matrix[0],x) + multls(matrix[1],y)
                + matrix[2] + HALF;
            ry = multls(matrix[3],x) + multls(matrix[4],y)
                + matrix[5] + HALF;
                
            // Narrowing to short silently wraps coordinates outside -32768..32767.
            data[i+offset] = (short) (rx >> PRECISION);
            data[i+offset+1] = (short) (ry >> PRECISION);
        }
    }
}
