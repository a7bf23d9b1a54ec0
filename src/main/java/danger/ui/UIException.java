package danger.ui;

/**
 * Runtime exception for errors in the UI classes.
 */
public class UIException extends RuntimeException {
    /**
     * Unchecked, so UI callers need not declare it.
     */
    public UIException() {
        super();
    }
    
    public UIException(String s) {
        super(s);
    }
}
