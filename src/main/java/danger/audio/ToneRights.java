package danger.audio;

/**	Specifies tone rights levels */
public interface ToneRights
{
	/**
	 * DEFAULT and FULL share 0, so default rights are full rights.
	 */
	public final int DEFAULT = 0;
	public final int FULL = 0;
	public final int COPY_PROHIBIT = 1;
}
