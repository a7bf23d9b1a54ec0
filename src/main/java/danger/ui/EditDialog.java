/*
 * Reuses the add dialog to rename the item selected in the editor's custom list. The constructor
 * loads the item's title into the name field and maps the first frame button and back to an event
 * of type 2. receiveEvent then sends the editor the item's event argument with the new name, and
 * retitles the item.
 */
package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

class EditDialog extends AddDialog
{
    String mOldName;
    MenuItem mItem;
    
    EditDialog(String title, Bitmap icon, FolderEditor editor)
    {
        super(title, icon, editor);
        MenuItem item = editor.mCustomList.getSelectedItem();
        mOldName = item.getTitle();
        mItem = item;
        mName.setText(item.getTitle());
        setEventForFrameButtonWithID(0, new Event(this, 2, 0, 0, null));
        setBackEvent(new Event(this, 2, 0, 0, null));
    }
    
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        case 2:
            // Nothing is sent or retitled if the name is unchanged or empty, but the dialog still
            // hides.
            if (false == mOldName.equals(mName.toString())
              && false == StringUtils.isEmpty(mName.toString()))
            {
                sendEventToWindow(new Event(mEditor, 2, 0, 1, 
                      new Object[] { mItem.getEvent().argument, mName.toString() }));
                mItem.setTitle(mName.toString());
            }
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }
}
