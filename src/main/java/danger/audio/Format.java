package danger.audio;

import danger.app.Application;
import danger.app.Event;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.system.Config;
import danger.system.Preferences;
import danger.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * A class of utility functions for working with the various audio formats
 * supported by the Audio Manager.
 * @see AudioManager
 */
public class Format
{
	/**
	 * The default encoding rate for the AMR encode codec
	 */
	public static final int DEFAULT_AMR_ENCODE_RATE = 0;

	/**
	 * Tag ids requested from the codecs when reading meta information.
	 */
	private static final int[] tagList = {
		0,
		1,
		2,
		3,
		5,
		7,
		6,
		10
	};

	/**
	 * Returns the mimetype matching the given bytes data.
	 *
	 * @param data The audio data.
	 * @return A String object denoting the mimetype.
	 * @see AudioManager
	 */
    public static String determineMimeType( byte[] data )
    {
		int type = determineType( data );
		String mimeType = null;
		if ( type != Type.UNKNOWN )
			mimeType = AudioManager.getCodecMimeType( type );

		return mimeType;
    }

	/**
	 * Returns the mimetype of the given file.
	 *
	 * @param file The File object of interest.
	 * @return A String object denoting the mimetype.
	 * @see AudioManager
	 */
    public static String determineMimeType( File file )
    {
		int type = determineType( file );

		// MP3 data is only accepted for files with an ".mp3" extension.
		if ( type == Type.MP3 && !file.getName().toLowerCase().endsWith( ".mp3" ) )
			type = Type.UNKNOWN;  // didn't match expectation, not recognized

		String mimeType = null;
		if ( type != Type.UNKNOWN )
			mimeType = AudioManager.getCodecMimeType( type );

		return mimeType;
    }

	/**
	 * Returns the mimetype of the given file.
	 *
	 * @param path The filepath of interest.
	 * @return A String object denoting the mimetype, or null if the filetype is unknown.
	 * @see AudioManager
	 */
    public static String determineMimeType( String path )
    {
		return determineMimeType( new File( path ) );
    }

	/**
	 * Returns the list of supported mimetypes for this VM. If no codecs have been
	 * installed, null is returned.
	 *
	 * @see AudioManager
	 */
    public static String[] getMimeTypes()
    {
		int codecCount = AudioManager.getCodecInstalledCount();
		// Extra slots beyond the installed codecs are zero, so count always equals codecCount and
		// the null-padding loop below never adds anything.
		int count = codecCount + 0; /* how many elements we'll need based on all installed codecs */
		String[] array = null;

		if ( count > 0 )
		{
			int i;
			int j;
			ArrayList list = new ArrayList( count );
			String[] temp;

			// One codec can publish several mimetypes, so the list can end up longer than count;
			// the ArrayList grows as needed.
			for ( i = 0 ; i < codecCount; i++ )
			{
				temp = AudioManager.getCodecMimeTypesFromIndex(i);
				for ( j = 0; j < temp.length; j++ )
					list.add( temp[j] );
			}
			for ( ; i < count; i++ )
				list.add( null );

			// The result is sorted ignoring case, so callers should not rely on the codec index
			// order.
			array = (String[])list.toArray( new String[list.size() ] );
			Arrays.sort( array, String.CASE_INSENSITIVE_ORDER );
		}

		return array;
    }

	/**
	 * Returns the type matching the given bytes data.
	 *
	 * @param data The audio data.
	 * @return An integer denoting the type matching the
	 *         format of the given data. The type will be
	 *         one of the {@link Type} constants, or {@link Type#UNKNOWN} if the type
	 *         cannot be determined.
	 * @see AudioManager
	 */
    public static int determineType( byte[] data )
    {
		int type = Type.UNKNOWN;

		// Fewer than 4 bytes is treated as unidentifiable and answers UNKNOWN without asking the
		// codecs.
		if ( data != null && data.length >= 4 )
		{
			type = AudioManager.isCodecSupported( data );
			if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
			{
				;
			}
		}
		else if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
			System.out.println( "Format.determineType(data) handed null data or length < 4" );

		return type;
    }

	/**
	* Returns the type matching the given file's type.
	*
	* @param f The File object of interest.
	* @return An integer denoting the type matching the
	*         format of the given file. The type will be
	*         one of the {@link Type} constants, or {@link Type#UNKNOWN} if the type
	*         cannot be determined.
	* @see AudioManager
	 */
    public static int determineType( File f )
    {
		byte[] fileData = null;

		// only the start of the file is read to detect its type
		try
		{
			// Only the first 1024 bytes are read; a shorter file leaves the rest of the buffer
			// zero, which still passes the 4-byte length check.
			FileInputStream fin = new FileInputStream( f );
			fileData = new byte[1024];
			fin.read( fileData );
			fin.close();
		}
		catch ( Exception e )
		{
			// If the open fails, fileData is still null and the call below answers UNKNOWN; if the
			// read fails after allocation, a zeroed buffer is passed on.
			System.out.println( "AUDIO: Format.determineType failed accessing file " + f.getName() );
		}

		return determineType( fileData );
    }

	/**
	 * These patterns are tried in the order of the chain in getStandardKey, so a key matching
	 * several patterns takes the first mapping.
	 */
	private static final String titleExp = "TAL|.*[Tt]itle.*|.*name.*";
	private static final String yearExp = "TYE[R]?|.*[Yy]ear.*|.*[Dd]ate.*";
	private static final String copyrightExp = "TCOP|TCR|.*[Cc]opyright.*";
	private static final String artistExp = "TP[E]?1|.*[Aa]rtist.*|.*[Pp]erformer.*";
	private static final String authorExp = ".*[Aa]uthor.*";
	private static final String composerExp = "TC[O]?M|.*[Cc]omposer.*";
	private static final String commentExp = "COM[M]?|.*[Cc]omment.*|.*[Dd]escription.*|[Cc]omposer notes";
	private static final String genreExp = "TCO[N]?|.*[Gg]enre.*";
	private static final String albumExp = "TAL[B]?|.*[Aa]lbum.*";
	private static final String groupingExp = "T[I]?T1|.*[Gg]rouping*";
	private static final String trackNameExp = "T[I]?T2|.*[Tt]rackname.*|[Tt]rack [Nn]ame.*";
	private static final String trackNumberExp = "TR[C]?K|.*[Tt]rack[Nn]um.*|[Tt]rack [Nn]um.*";
	private static final String trackCountExp = ".*[Tt]rack[Cc]ount.*|[Tt]rack [Cc]ount.*";
	private static final String trackLenExp = "TLE[N]?";
	/**
	 * Maps a codec tag name to a standard key; a name that matches no pattern is returned
	 * unchanged.
	 */
	private static String getStandardKey( String key )
	{
		String mappedKey = key;

		// map codec specific tag names (e.g. ID3 frame ids) to standard keys
		if ( key.matches(trackNameExp) )
			mappedKey = "title";
		else if ( key.matches(trackNumberExp) )
			mappedKey = "track number";
		else if ( key.matches(trackCountExp) )
			mappedKey = "track count";
		else if ( key.matches(trackLenExp) )
			mappedKey = "track length";
		else if ( key.matches(artistExp) )
			mappedKey = "artist";
		else if ( key.matches(authorExp) )
			mappedKey = "artist";
		else if ( key.matches(albumExp) )
			mappedKey = "album";
		else if ( key.matches(copyrightExp) )
			mappedKey = "copyright";
		else if ( key.matches(yearExp) )
			mappedKey = "year";
		else if ( key.matches(composerExp) )
			mappedKey = "composer";
		else if ( key.matches(commentExp) )
			mappedKey = "comment";
		else if ( key.matches(genreExp) )
			mappedKey = "genre";
		else if ( key.matches(groupingExp) )
			mappedKey = "grouping";
		else if ( key.matches(titleExp) )
			mappedKey = "title";

		// A reference comparison is enough, since an unmapped key is returned as the same object.
		if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) && mappedKey != key )
			System.out.println( "AUDIO: Format.getMetaInfo: mapped key " + key + " to " + mappedKey );

		return mappedKey;
	}

	/**
	 * Gets the meta-tag information of the given audio data
	 * file.
	 * @param f The audio file.
	 * @return The meta-tag information.
	 * @see AudioManager
	 */
    public static Metatag getMetaInfo( File f )
    {
		Metatag mi = null;
		int i = 0;
		String path = "<unset path>";

		try
		{
			path = f.getCanonicalPath();
			// The canonical path is handed to the codecs; the Metatag is created even when no tags
			// come back, so a readable file never returns null.
			String meta = AudioManager.getMetaTags( path, tagList );
			mi = new Metatag( f );
			if ( meta != null )
			{
				// the tags come back as alternating key and value tokens
				String[] tokens = meta.split( ";;", -1 );
				int tagCount = tokens.length;
				if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
					System.out.println( "AUDIO: Format.getMetaInfo raw " + tagCount + " tags: " + meta );

				// An odd token count drops the trailing unpaired token.
				for ( i = 0; i < ( tagCount / 2 ); i++ )
				{
					String key = tokens[2 * i];
					String value = tokens[2 * i + 1];
					mi.add( getStandardKey( key ), value );
				}
			}
			else
				System.out.println( "AUDIO: Format.getMetaInfo failed to retrieve metadata" );
		}
		catch ( Exception e )
		{
			// Any failure returns whatever Metatag was built so far, or null if it failed before
			// construction.
			System.out.println( "AUDIO: Format.getMetaInfo failed for file " + path + ": " + e.getMessage() );
		}
		return mi;

	}

	/**
	 * Determines if the given type can be streamed from a file.
	 *
	 * @see Type
	 */
    public static boolean isTypeFileStreamable( int type )
    {
		// Same set as isTypeSound.
		boolean result = false;

		switch ( type )
		{
			case Type.MP3:
			case Type.MP4:
			case Type.AMR:
			case Type.WAV:
			case Type.AIF:
			case Type.AAC:
			case Type.WMA:
				result = true;
				break;
			default:
				break;
		}

		return result;
    }

	/**
	 * Determines if the given type can be streamed.
	 *
	 * @see Type
	 */
    public static boolean isTypeStreamable( int type )
    {
		// Unlike isTypeFileStreamable, WAV and AIF are excluded here.
		boolean result = false;

		switch ( type )
		{
			case Type.MP4:
			case Type.AMR:
			case Type.AAC:
			case Type.WMA:
			case Type.MP3:
				result = true;
				break;
			default:
				break;
		}

		return result;
    }

	/**
		determines if the given type is a sound
	*/
    public static boolean isTypeSound( int type )
    {
		boolean result = false;

		switch ( type )
		{
			case Type.WAV:
			case Type.AIF:
			case Type.AMR:
			case Type.MP3:
			case Type.MP4:
			case Type.AAC:
			case Type.WMA:
				result = true;
				break;
			default:
				break;
		}

		return result;
    }

	/**
		determines if the given type is a sequence
	*/
    public static boolean isTypeSequence( int type )
    {
		boolean result = false;

		switch ( type )
		{
			case Type.MIDI:
			case Type.RMF:
			case Type.NRT:
			case Type.JTS:
			case Type.XMF:
			case Type.SMAF:
			case Type.IMELODY:
				result = true;
				break;
			default:
				break;
		}

		return result;
    }

	/**
	 * Determines the type of the given resource, looking first for a sequence
	 * and then for a sound resource, in the application and then in the system.
	 */
    public static int determineTypeFromResource( int resNum, Application app )
    {
		// The buffer is 16 bytes so it passes determineType's 4-byte minimum; the sound lookup
		// below reads only 12 and leaves the last 4 from the sequence read or zero.
		byte[] headerData = new byte[16];
		Resource appRes = null;
		int type = Type.UNKNOWN;

		if ( app != null )
		{
			if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
				System.out.println( "AUDIO: :Looking for app resource SEQ " + resNum );
			// Resource kind 4 is searched as a sequence and kind 3 as a sound, each first in the
			// application and then in the system.
			appRes = app.getResource( ResourceDatabase.RSRC_SEQUENCE, resNum );
		}
		if ( appRes == null )
		{
			if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
				System.out.println( "AUDIO: :Looking for sys resource SEQ " + resNum );
			appRes = ResourceDatabase.getSysResource( ResourceDatabase.RSRC_SEQUENCE, resNum );
		}

		if ( appRes != null )
		{
			try
			{
				appRes.getBytes( headerData, 0, 16 );
				type = determineType( headerData );
				if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
					System.out.println( "AUDIO: :found type " + type );
			}
			catch ( Exception e ) { }

			// A sequence resource whose type cannot be found is dropped so the sound lookup runs
			// instead.
			if ( type == Type.UNKNOWN )
				appRes = null;
		}

		if ( appRes == null ) // try SOUND
		{
			if ( app != null )
			{
				if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
					System.out.println( "AUDIO: :Looking for app resource SOUND " + resNum );
				appRes = app.getResource( ResourceDatabase.RSRC_SOUND, resNum );
			}

			if ( appRes == null )
			{
				if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
					System.out.println( "AUDIO: :Looking for sys resource SOUND " + resNum );
				appRes = ResourceDatabase.getSysResource( ResourceDatabase.RSRC_SOUND, resNum );
			}

			if ( appRes != null )
			{
				try
				{
					appRes.getBytes( headerData, 0, 12 );
					type = determineType( headerData );
					if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
						System.out.println( "AUDIO: :found type " + type );
				}
				catch ( Exception e ) { }

				// Some sounds cannot be identified from 12 bytes, so up to 1024 bytes of the
				// resource are read for a second try.
				if ( type == Type.UNKNOWN )
				{
					byte[] lotsaData = new byte[1024];
					// Reading is capped by the resource size; a smaller resource leaves the rest
					// of the buffer zero.
					appRes.getBytes( lotsaData, 0, Math.min( lotsaData.length, appRes.getSize() ) );
					type = determineType( lotsaData );
					if ( AudioManager.includesDebugLevel( AudioManager.DEBUG_FORMAT ) )
						System.out.println( "AUDIO: :determineType(lotsadata) returns " + type );
				}
			}
		}

		headerData = null;
		appRes = null;

		return type;
    }

    /**
	* Returns {@link Errors#OK} on success. Int values for each
	* of the possible error conditions are documented in
	* {@link Errors}.
	*
	* @param soundData The source data you want to get the sound properties for
	*
	* @see Errors
	*/
    public static int getSoundProperties( byte[] soundData, SoundProperties sp  )
    {
		int err = Errors.OK;

		int type = determineType( soundData );
		if ( type != Type.UNKNOWN )
		{
			if ( isTypeSound( type ) )
			{
				// [0]  length in frames
				// [1]  rate
				// [2]  bit size
				// [3]  channels
				int[] data = AudioManager.getCodecSoundProperties( soundData );

				// A null property array means the codec could not parse the data, reported the
				// same way as an unknown type.
				if ( data != null )
				{
					sp.mFormatType = type;
					sp.mLengthInFrames = data[0];
					sp.mSampleRate = data[1];
					sp.mBitSize = data[2];
					sp.mChannels = data[3];
					// Bytes = frames x channels x bytes per sample, e.g. 1000 frames, 2 channels,
					// 16 bits gives 4000; a bit size below 8 gives 0.
					sp.mLengthInBytes = sp.mLengthInFrames * sp.mChannels * ( sp.mBitSize / 8 );
				}
				else
					err = Errors.CANT_DETERMINE_TYPE;
			}
			else
				err = Errors.NOT_PCM_AUDIO;
		}
		else
			err = Errors.CANT_DETERMINE_TYPE;

		return err;
	}

    /**
     * Returns 0 for every target type except AMR.
     */
    public static int getDefaultEncodeRate( int targetType )
    {
		int result = 0;

		switch ( targetType )
		{
			// the config option gives the default, a stored preference overrides it
    		case Type.AMR:
				int defaultRate = Config.getOptionValue( "amr_encode_rate" );
				// A config value of 0 counts as unset and falls back to DEFAULT_AMR_ENCODE_RATE,
				// which is also 0.
				if ( defaultRate == 0 )
					defaultRate = Format.DEFAULT_AMR_ENCODE_RATE;
				result = Preferences.getIntValue( "amr_encode_rate", defaultRate );
				break;
			default:
				break;
		}

		return result;
    }

	/**
	* Answer if we can translate from the given <code>fromType</code> of data to one of the <code>toType</code>s.
	* This fn. checks codec support for encoding at the default rate for the given toType.
	*
	* @see Type
	*/
    public static boolean canTranslate( int fromType, int toType )
    {
		return AudioManager.canTranslate( fromType, toType );
    }

	/**
	* Answer if we can translate from the given <code>fromType</code> of data using the given <code>rate</code> to one of the <code>toType</code>s.
	*
	* @see Type
	*/
    public static boolean canTranslate( int fromType, int toType, int rate )
    {
		return AudioManager.canTranslate( fromType, toType, rate );
    }

	/**
	* Convenience function for translation.  Translate the given
	* <code>fromData</code> to the requested <code>toType</code> and <code>rate</code>.
	*
	* <code>fromType</code> is optional.  If zero, fn. will determine type for you.
	*
	* @see Type
	*/
	public static byte[] translate( int fromType, byte[] fromData, int toType, int rate )
	{
		byte[] newData = null;
		int result;

		// Passing UNKNOWN (0) as fromType asks for detection from the data itself.
		if ( fromType == Type.UNKNOWN )
			fromType = Format.determineType( fromData );

		if ( fromType != Type.UNKNOWN )
		{
			result = Errors.OK;

			if ( !Format.canTranslate( fromType, toType, rate ) )
			{
				result = Format.Errors.BAD_ENCODE_RATE;
				System.out.println( "AUDIO: can't translate" );
				return null;
			}

			// make sure no translate is running, then kick one off and
			// wait for it to finish
			AudioManager.translateStop();

			if ( AudioManager.getDebugLevel() > 1 )
				System.out.println( "AUDIO: xlate starting " + fromType + " to " + toType + " @ " + rate );

			// Progress is sampled before starting, so the first change after start is logged.
			int progress = Format.translateProgress();
			result = AudioManager.translateStart( fromType, fromData, toType, rate );
			if ( result == Format.Errors.OK )
			{
				if ( AudioManager.getDebugLevel() > 1 )
					System.out.println( "AUDIO: xlate started" );

				// Busy-waits without sleeping until progress reaches 100; if the native side never
				// reports 100 this never returns.
				while ( true )
				{
					int p = Format.translateProgress();
					if ( p != progress )
					{
						if ( AudioManager.getDebugLevel() > 1 )
							System.out.println( "AUDIO: xlate progress " + progress );
						progress = p;
					}
					if ( p >= 100 )
						break;
				}

				// The result is read only after progress reaches 100; failure yields null, with no
				// error code returned to the caller.
				newData = AudioManager.translateResult();
				if ( newData != null )
				{
					if ( AudioManager.getDebugLevel() > 1 )
						System.out.println( "AUDIO: xlate ok " + newData );
				}
				else
				{
					if ( AudioManager.getDebugLevel() > 1 )
						System.out.println( "AUDIO: xlate failed, no data" );
				}
			}
			else
				result = Format.Errors.CANT_DETERMINE_TYPE;
		}

		return newData;
	}

	private static XlateThread sXlate = null;

    /**
	* Convenience function for translation.  Translate the given
	* <code>fromData</code> to the requested <code>toType</code> and <code>rate</code>
	* on a separate thread.
	*
	* <code>fromType</code> is optional.  If zero, fn. will determine type for you.
	*
	* @see Format.Type
	*/
    public static int translateStart( int fromType, byte[] fromData, int toType, int rate, Event onFinished, Event onAbort )
    {
		int result = Format.Errors.OK;

		if ( fromType == Format.Type.UNKNOWN )
			fromType = Format.determineType( fromData );

		if ( fromType != Format.Type.UNKNOWN )
		{
			result = Format.Errors.OK;

			// Returned early, so no running translate is stopped when the target is not possible.
			if ( !Format.canTranslate( fromType, toType, rate ) )
				return Format.Errors.BAD_ENCODE_RATE;

			// make sure no translate is running, then kick one off
			translateStop( true );
			// Only one background translate is tracked; the previous thread is aborted before the
			// new one replaces it.
			sXlate = new XlateThread( fromType, fromData, toType, rate, onFinished, onAbort );
			sXlate.start();
		}
		else
			result = Format.Errors.CANT_DETERMINE_TYPE;

		return result;
    }

	// stops the native translate, then aborts the running translate thread, if any
	private static void translateStop( boolean terminate )
	{
		if ( sXlate != null )
		{
			// Locks the current thread object; the second null check guards against another caller
			// clearing sXlate first.
			synchronized ( sXlate )
			{
				AudioManager.translateStop();

				if ( sXlate != null )
					sXlate.abort( terminate );

				sXlate = null;
			}
		}
	}

	public static void translateStop()
	{
		translateStop( false );
    }

    public static int translateProgress()
    {
		return AudioManager.translateProgress();
    }

    /**
	* Constants defining the error codes returned by
	* a number of the methods found in this class.
	*/
    public static interface Errors
    {
		/**
		 * OK return code
		 */
		public static final int OK = 0;
		/**
		 * Not returned by any method shown here.
		 */
		public static final int NOT_FINISHED = -1;
		/**
		 * Returned by {@link Format#translateStart(int,byte[],int,int,Event,Event)} when
		 * the data cannot be translated to the requested type and rate.
		 */
		public static final int BAD_ENCODE_RATE = -2;
		/**
		 * Returned by {@link Format#getSoundProperties(byte[],SoundProperties)} when
		 * the type of data cannot be determined.  This probably means that
		 * the data passed to this method is invalid.
		 */
		public static final int CANT_DETERMINE_TYPE = -3;
		/**
		 * Returned by {@link Format#getSoundProperties(byte[],SoundProperties)}
		 * if the audio data is not a sound type.
		 */
		public static final int NOT_PCM_AUDIO = -4;
    }

	/*
	 * Record types.
	 */
    public static interface RecordType
    {
	/**
	 * These values differ from Type: WAV is 3 in both, but AIF is 1 here and 4 in Type.
	 */
	public static final int INVALID = -1;
	public static final int RAW_PCM = 0;
	public static final int AIF = 1;
	public static final int WAV_IMA_ADPCM = 2;
	public static final int WAV = 3;
	public static final int AIF_IMA_ADPCM = 4;
    }

	/*
	 * File types.
	 */
    public static interface Type
    {
		public static final int INVALID = -1;
		/**
		 * Negative values are outside the codec type range, which starts at UNKNOWN 0.
		 */
		public static final int RAW_PCM = -2;

		/**
		 * Zero doubles as "determine the type for me" in translate and translateStart.
		 */
		public static final int UNKNOWN = 0;
		public static final int MIDI = 1;
		public static final int RMF = 2;
		public static final int WAV = 3;
		public static final int AIF = 4;
		/**
		 * Value 5 is not assigned.
		 */
		public static final int NRT = 6;
		public static final int AMR = 7;

		public static final int JTS = 8;
		/**
		 * TSQ and JTS share a value, so they cannot be told apart and both count as a sequence.
		 */
		public static final int TSQ = 8; // same value as JTS
		public static final int MP3 = 9;

		public static final int XMF = 10;
		public static final int SMAF = 11;
		public static final int IMELODY = 12;
		public static final int AAC = 13;
		public static final int MP4 = 14;
		public static final int WMA = 15;
    }

}
