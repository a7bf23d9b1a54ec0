/*
 * Defines the integer property IDs that FileProperty instances carry and that FilePropertySet keys
 * its lookup map by; FileHandler subclasses report the ones they support through
 * getSupportedPropertyIDs. The values are grouped in hex, with the upper 16 bits mostly following
 * the category comments, for example 0x0001 and 0x0002 for file system properties and 0x0004 for
 * audio, and the low 16 bits numbering the entries. Because this is an interface, every field is
 * implicitly public static final, and an implementing class can use the names unqualified.
 */
package danger.content;

/**
 * A FilePropertyIDs instance provides a number of file property IDs.
 * These IDs are supplied for use by developers.  It is not required
 * that these properties should be recognized by any specific FileHandler.
 *
 * @see  FileProperty
 * @see  FilePropertySet
 * @see  FileHandler
 */

public interface FilePropertyIDs
{
   // Standard file system properties.

   public static final int FORMAT              = 0x00010001;
   public static final int PARENT              = 0x00010002;
   /**
    * When the store returns no value, FilePropertySet.load fills this from FileUtils.getFileName
    * on the file's path and marks it cached before any handler is asked.
    */
   public static final int FILENAME            = 0x00010003;
   /**
    * When the store returns no value, FilePropertySet.load fills this with the whole store path
    * and marks it cached.
    */
   public static final int FULL_PATH           = 0x00010004;
   public static final int DATA_SIZE           = 0x00020002;
   public static final int DATE_CREATED        = 0x00020003;
   public static final int DATE_MODIFIED       = 0x00020004;
   public static final int READ_ONLY           = 0x00020005;

   // Audio properties.

   public static final int BIT_RATE            = 0x00040001;
   public static final int SAMPLE_RATE         = 0x00040002;
   public static final int NUM_CHANNELS        = 0x00040003;
   public static final int AUDIO_CODEC         = 0x00040004;
   public static final int IS_VBR              = 0x00040005;
   public static final int DURATION            = 0x00040006;
   
   // ID3 properties.

   public static final int NAME                = 0x00050001;
   public static final int ALBUM_NAME          = 0x00050002;
   public static final int ALBUM_ARTIST        = 0x00050003;
   public static final int ARTIST              = 0x00050004;
   public static final int GENRE               = 0x00050005;
   public static final int TRACK               = 0x00050006;
   public static final int ORIGINAL_RELEASE_DATE = 0x00050007;
   public static final int COMPOSER            = 0x00050008;
   public static final int GROUPING            = 0x00050009;
   public static final int DISK                = 0x0005000A;
   public static final int COMMENT             = 0x0005000B;
   public static final int YEAR                = 0x0005000C;
   public static final int IS_COMPILATION      = 0x0005000D;
   public static final int TRACK_COUNT         = 0x0005000E;
   public static final int DISK_COUNT          = 0x00500010;

   // Bitmap properties.

   public static final int WIDTH               = 0x00060001;
   public static final int HEIGHT              = 0x00060002;
   public static final int SAMPLE_WIDTH        = 0x00060003;
   public static final int SAMPLE_HEIGHT       = 0x00060004;
   public static final int SAMPLE_FORMAT       = 0x00060005;
   public static final int SAMPLE_SIZE         = 0x00060006;
   public static final int SAMPLE_DATA         = 0x00060007;
   public static final int EXIF_DATE           = 0x00060010;  // 16

   // Playlist properties.

   public static final int RATING              = 0x00070001;
   public static final int PLAY_COUNT          = 0x00070003;

   // Custom properties.

   public static final int CUSTOM_DATA_1       = 0x000F0001;
   public static final int CUSTOM_DATA_2       = 0x000F0002;
   public static final int CUSTOM_DATA_3       = 0x000F0003;
   public static final int CUSTOM_DATA_4       = 0x000F0004;
   public static final int CUSTOM_DATA_5       = 0x000F0005;
   public static final int CUSTOM_DATA_6       = 0x000F0006;
   public static final int CUSTOM_DATA_7       = 0x000F0007;
   public static final int CUSTOM_DATA_8       = 0x000F0008;
   public static final int CUSTOM_DATA_9       = 0x000F0009;
   public static final int CUSTOM_DATA_10      = 0x000F000A;
   public static final int CUSTOM_DATA_11      = 0x000F000B;
   public static final int CUSTOM_DATA_12      = 0x000F000C;
   public static final int CUSTOM_DATA_13      = 0x000F000D;
   public static final int CUSTOM_DATA_14      = 0x000F000E;
   public static final int CUSTOM_DATA_15      = 0x000F000F;

   // Purchaseable properties

   public static final int PURCHASE            = 0x00070002;

   // WMDRM Files

   public static final int WMDRM_PROTECTED     = 0x00080002;
   public static final int WMDRM_LICENSE       = 0x000C0001;

   // Aliases for generic properties.

   public static final int ALBUM_ART           = SAMPLE_DATA;
   public static final int ALBUM_ART_SIZE      = SAMPLE_SIZE;
   public static final int ALBUM_ART_FORMAT    = SAMPLE_FORMAT;
}
