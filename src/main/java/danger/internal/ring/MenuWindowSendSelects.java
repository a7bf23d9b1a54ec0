package danger.internal.ring;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.MenuItem;
import danger.ui.MenuWindow;
import danger.ui.Pen;

//===========================================================================
public final class MenuWindowSendSelects extends MenuWindow {
//===========================================================================
	private String mSendShortcut = Character.toString( '\uF025' );
	
	/**
	 * The title is compared against item titles to exempt the call log entry from send-selects
	 * handling.
	 */
	private String mCallLogTitle = Strings.get( -9053 );
	

	/*
	 * Handles widget-up events: maps send to enter and sends the event
	 * of the selected menu item.
	 * @param inResponseID the integer specifying which member raised the event
	 * @param inEvent the event.
	 * @return true if the event was handled.
	 */
	//------------------------------------------------------------
	public final boolean eventWidgetUp ( int inResponseID, Event inEvent ){
	//------------------------------------------------------------
		switch (inResponseID) {
			//
			// SPECIAL
			//
			case -14:
				// map send into an enter
				inEvent.what = -3;
				return super.eventWidgetUp(inEvent.what, inEvent);	
			case -13: {
				MenuItem theItem = getSelectedItem();
			
				// Only a visible, enabled leaf item is acted on; otherwise the event is still
				// consumed by returning true.
				if (theItem != null && !theItem.isDisabled()
					&& !theItem.isHidden() && !theItem.hasSubmenu()) {

					// the call log menu item gets the default handling
					if (mCallLogTitle.equals( theItem.getTitle()))
						break;
	
					if (theItem.getEvent() != null) {
						// A copy is sent so the item's own event stays unchanged while data is
						// overwritten.
						Event theEvent = new Event( theItem.getEvent() );
		
						theEvent.data = -13;
						theEvent.sendToTarget();
					}

					// now, erase the menu and shove it to the background
					completelyCloseMenu();
				}

				return true;
				}

			default:
				break;
				}
		//
		// not handled by the above processing.
		//
		return super.eventWidgetUp(inResponseID, inEvent);	
		}

	public final boolean wantsSendButton()
		{ return true; }
	public final boolean wantsEndButton()
		{ return true; }
	
	protected final void drawMenuItem(Pen p, int l, int t, int r, int b, MenuItem item, int lineNo, boolean enabled, boolean selected) {
		
		// Only the selected leaf item shows the send shortcut; others have their label cleared so
		// a label left from earlier selection does not linger.
		if (!item.hasSubmenu() && !mCallLogTitle.equals( item.getTitle())) {
			if (selected) {
				item.setShortcutLabel( mSendShortcut );
				item.setShortcutColor( 0x00ff00 );
				}
			else
				item.setShortcutLabel( "" );
			}
		
		super.drawMenuItem( p, l, t, r, b, item, lineNo, enabled, selected );
			
		}
	
	}


// end MenuWindowSendSelects.java
//===========================================================================
