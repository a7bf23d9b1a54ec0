/*
 * Read access to an icon picker's cell size, row and column limits, icons, current selection and
 * event listener.
 */
package danger.ui;

import danger.app.Listener;

interface IconPickerData {
    
    public int getIconCellWidth();
    public int getIconCellHeight();
    public int getMaxRows();
    public int getMaxColumns();
    public int getIconCount();
    public Bitmap getIconAt(int index);
    public Listener getEventListener();
    public int getCurrentSelection();
}
