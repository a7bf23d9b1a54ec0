/*
 * Checked error raised when a category listener cannot be registered or unregistered.
 */
package danger.util.instrumentation;

public class InstrumentationException extends Exception {
	InstrumentationException() {}
	InstrumentationException(String msg) { super(msg); }
}
