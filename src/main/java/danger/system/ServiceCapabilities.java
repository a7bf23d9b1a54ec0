/*
 * Holds a process-wide flag recording whether big object chunking is enabled, read and written
 * through static accessors.
 */
package danger.system;

public class ServiceCapabilities {

    static boolean mBigObjectChunking;

    ServiceCapabilities() {
    }

    public static boolean getBigObjectChunking() {
        return mBigObjectChunking;
    }

    public static void setBigObjectChunking(boolean value) {
        mBigObjectChunking = value;
    }
}
