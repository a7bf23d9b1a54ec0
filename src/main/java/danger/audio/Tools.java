/*
 * Static helpers for the audio package: a debug printer gated by the bitmask from
 * AudioManager.getDebugLevel, a null-tolerant string lookup in a Vector, an off-hook check on the
 * phone interface, and a whole-file reader.
 */
package danger.audio;

import danger.system.Hardware;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

class Tools
{
	public static void throwOnError(int theError, boolean theOverrideDebug)
	{
	}

	public static boolean isStringInVector(Vector theVector, String theString)
	{
		boolean aFound = false;

		// Either argument being null yields false; otherwise contains matches by equals.
		if ((theVector != null) && (theString != null))
			aFound = theVector.contains(theString);


		return aFound;
	}

	public static void debugPrint(String theString)
	{
		Tools.debugPrint(AudioManager.DEBUG_GENERAL, theString);
	}

	public static void debugPrint(int theFilter, String theString)
	{
		int aLevel = AudioManager.getDebugLevel();
		boolean aError = false;

		// Filter 0 prints at any nonzero level; otherwise every filter bit must be set in the
		// level, so level 6 passes filter 2 but not filter 5.
		if (theFilter == 0)
		{
			if (aLevel != 0)
				aError = true;
		}
		else
		{
			if ((aLevel & theFilter) == theFilter)
				aError = true;
		}

		if (aError)
			System.err.println(theString);
	}

	static boolean isPhoneActive()
	{
		boolean aLibraryActive = Hardware.getPhoneInterface().isOffHook();

        if (AudioManager.getDebugLevel() == -1)
            System.err.println("AUDIO::Tools.isPhoneActive " + aLibraryActive);

		return aLibraryActive;
	}

	public static byte[] getFileAsBytes (File f)
	{
	    byte fileBytes[] = null;
	    FileInputStream fileInputStream = null;

        try
        {
            fileInputStream = new FileInputStream(f);
            fileBytes = new byte[(int) f.length()];
            fileInputStream.read(fileBytes);
			fileInputStream.close();
        }
        catch (Exception e)
		{
            System.out.println("AUDIO::Tools.getFileAsBytes horked on " + f.getName());
		}

		// This is null if opening the file fails; an exception after allocation returns the array
		// as filled so far.
		return fileBytes;
	}
}
