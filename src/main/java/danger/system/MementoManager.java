/*
 * Static holder that forwards heap-usage queries to the last installed implementation.
 */
package danger.system;

public class MementoManager
{
    static MementoImpl impl;
    public static void installImpl(MementoImpl implementation) {
        impl = implementation;
    }

    public static String heapUsage() {
        // installImpl must have run first; otherwise impl is null and this throws
        // NullPointerException.
        return impl.heapUsage();
    }
}
