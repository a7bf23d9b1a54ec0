package danger.audio;

/** Audio Stream categories for volume control. */
public interface VolumeSelector
{
	/** Master or global category. */
	public static final int MASTER = 0;

	/** Foreground audio category. */
	public static final int FOREGROUND = 1;

	/** Background audio category. */
	public static final int BACKGROUND = 2;

	/** Interactive application audio category. */
	public static final int APPS = 3;

	/** Internal system audio category. */
	public static final int SYSTEM = 4;

	/** Internal system keys volume. */
	public static final int KEYS = 5;

	/** Phone audio category. */
	public static final int PHONE = 6;

	/** Phone buzzer (physical buzz) audio category. */
	public static final int BUZZER = 7;

	/** Phone flasher (visual/optical) audio category. */
	public static final int FLASHER = 8;

	/** Trackball audio category */
	public static final int TRACKBALL = 9;
}
