/*
 * Integer codes for file-system entries: entry kinds and attribute bit flags.
 */
package danger.content;

interface FsilFlags {

    int     FSIL_FILE       = 1;
    int     FSIL_DIR        = 2;

    // file system flags
    int     FSIL_READABLE   = 0x20;
    int     FSIL_WRITEABLE  = 0x40;
    int     FSIL_HIDDEN     = 0x80;

}
