/*
 * Asks for a name and, when the dialog is dismissed, sends any non-empty name to the FolderEditor
 * that opened it as a new-folder event. Either way the dialog then hides. The text field takes its
 * auto-text, capitalisation and optional input filter from that editor.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceEvents;
import danger.system.Strings;
import danger.util.StringUtils;

//ENGLISH: The dialog for adding new items.
//JAPANESE: 新しい項目を追加するためのダイアログです。

class AddDialog extends DialogWindow
{
	AddDialog(String title, Bitmap icon, FolderEditor editor) {
		super(title);
		Rect contentRect = getContentRect();

		mEditor = editor;
		
		StaticText msg = new StaticText(Strings.get(SystemStrings.ID_NAME));
		msg.setPosition(contentRect.left + 6, contentRect.top + 4);
		msg.setFont(Font.findBoldSystemFont());
		msg.setTransparent(true);
		addChild(msg);
		msg.show();

		mName = new TextField(null, editor.mAutoText, editor.mAutoCap);
		if (editor.mNameFilter != null)
		    mName.setInputFilter(editor.mNameFilter);
		
		Layout.alignTop(mName, msg);
		Layout.positionToRight(mName, msg, msg.getTop() - 3, 2);
		// The field is 60% of the screen width; for example, a 320-pixel screen gives 192.
		mName.setWidth(Screen.getWidth() * 60/100);
		addChild(mName);
		mName.show();
		this.setFocusedChild(mName);

	    // Command 1 equals CMD_NEW, so Done goes to the same branch of receiveEvent as Back.
	    addBottomFrameButton(Strings.get(SystemStrings.ID_DONE), 1, 0, null, (char)2);
        // Going back also submits, so a typed name is kept rather than dropped.
        setBackEvent(new Event(this, CMD_NEW, 0, 0, null));

	    this.setBorders(5,5,5,5);
	}

	public boolean receiveEvent(Event e)
	{
		switch(e.type)
		{
			case CMD_NEW:
				// An empty name sends nothing, but the dialog still hides.
				if(!StringUtils.isEmpty(mName.toString()))
					sendEventToWindow(new Event(mEditor, ResourceEvents.EVENT_NEW_FOLDER, 0, 1, mName.toString()));
				hide();
				return true;
			default:
				return super.receiveEvent(e);
		}
	}
	

	TextField  mName;
	FolderEditor mEditor; //the editor that created this dialog, to which this
	                      //window should send events
	
	
	//commands
    static final int   CMD_NEW = 1;
	static final int   CMD_EDIT = 2;

}
