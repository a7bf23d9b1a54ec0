package javax.microedition.io;

/**
 * A connection that can be both read and written (CLDC 1.1).
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
