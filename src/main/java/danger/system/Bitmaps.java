/*
 * Looks up a bitmap by ID in the system resource database.
 */
package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.Bitmap;

public class Bitmaps
{
    public static Bitmap get(int name)
    {
	return( ResourceDatabase.getSysBitmap(name) );
    }
}
