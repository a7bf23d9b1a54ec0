/*
 * Gets the gallery's live photo record vector once, at setup.
 */
package danger.app;

import java.util.Vector;

public interface PhotoGalleryController
{
    void initWithPhotoRecords(Vector p0);
}
