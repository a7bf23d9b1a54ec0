/*
 * Checked exception thrown when the engine fails to create a player.
 */
package danger.audio;

public class AudioException extends Exception
{
    public AudioException() {
    }

    public AudioException( String message) {
        super( message );
    }

}
