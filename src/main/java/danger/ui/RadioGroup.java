package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

/**
 * A RadioGroup is a group of radio buttons, only one of which
 * can be selected at a time.
 * The RadioGroup through the CheckBoxGroup base class holds the buttons
 * within the group.
 *
 * <p> The following example illustrates how to create a labeled radio group
 *  with three items.
 * <blockquote><pre>
    radiogroup = new RadioGroup("RadioButton Choices", new String[] { "b1", "b2", "b3" }, 1);
 * </pre></blockquote>
 *
 * <p>This creates the title and the buttons, with the second button
 * selected as the current value.
 * <p>Use setValue(int) with the index of a <code>RadioButton</code> to
 * select it; the previously selected button is turned off.
 *
 *
 * @see CheckBoxGroup
 * @see RadioButton
 * 
 */

public class RadioGroup extends CheckBoxGroup
{
    /**
	 * Creates an empty RadioGroup. You will need to add RadioButtons or call
	 * <code>setLabels()</code>.
	 */
	public RadioGroup()
	{
		this( (String)null, (String[])null, 0);
	}

    /**
     * Construct a <code>RadioGroup</code> with labels.
     * @param title the title/header of the radio button group.
     * @param labels the string labels of the buttons in the group.
     * @param value the initial value of the radio button group.
     */
	public RadioGroup( String title, String labels[], int value )
	{
		this( title, labels, value, 0);
	}

	public RadioGroup( CharSequence title, CharSequence labels[], int value )
	{
		this( title, labels, value, 0);
	}
	
	/**
     * Construct a <code>RadioGroup</code> with labels and spacing.
     * @param title the title/header of the radio button group.
     * @param labels the string labels of the buttons in the group.
     * @param value the initial value of the radio button group.
     * @param spacing the spacing between the buttons.
     */
	public RadioGroup( String title, String labels[], int value, int spacing )
	{
		setLabels( title, labels, null, value, spacing, false );
	}


	public RadioGroup( CharSequence title, CharSequence labels[], int value, int spacing )
	{
		setLabels( title, labels, null, value, spacing, false );
	}

	/**
	 * Set the title and buttons of this group.
	 *
	 * @param title the title/header of the radio button group.
	 * @param labels array of labels
	 * @param pos Array of position values, or null
	 * @param value index of the button to check
	 * @param spacing the spacing between the buttons.
	 * @param singleline whether the buttons are made multiline
	 */
	public void setLabels( String title, String labels[], int pos[], int value, int spacing, boolean singleline )
	{
		setLabels( title, (CharSequence[])labels, pos, value, spacing, singleline );
	}
	
	/**
	 * Set the buttons with both the x and y positions set by an array.
	 * Used for position of checkboxes in scrollable tables.
	 *  
	 * @param labels array of labels
	 * @param pos Array of position values
	 * @param value check the button in the array
	 */
	public void setLabels( CharSequence title, CharSequence labels[], int pos[], int value, int spacing, boolean singleline )
	{
		setLabels( title, labels, pos, null /* descriptions */, null /* descriptions fill to right */, value, spacing, singleline );
	}
	
	public void setLabels( CharSequence title,
								CharSequence labels[],
								int pos[],
								CharSequence descriptions[],
		int descriptionFillToRight[],
								int value,
								int spacing,
								boolean singleline )
	{
		mSpacing = spacing;

		if (!StringUtils.isEmpty(title))
			setTitle(title);


		// The index is stored before the buttons exist; a value outside 0..labels.length-1 leaves
		// no button checked.
		mValue = value; // set checked button now, rather than remember it

		if (labels == null)
			return;

		int buttons = labels != null ? labels.length : 0;
		
		for(int i = 0; i < buttons; i++)
		{
			RadioButton rb;
								
			rb = new RadioButton(labels[i]);
			rb.setTransparent(isTransparent());

			// descriptions, descriptionFillToRight and pos, when not null, must be at least as
			// long as labels.
			if (descriptions != null)
			{
				if (descriptions[i] != null)
				{
					rb.setDescriptionText(descriptions[i]);
					if( (descriptionFillToRight != null) && (descriptionFillToRight[i] >= 0) )
					{
						rb.setDescriptionFillToRight(descriptionFillToRight[i]);
					}
				}
			}

			// A true singleline argument turns multiline on for each button.
			if( singleline )
				rb.setMultiline( true );
								
			if(pos != null)
			    addChild(rb, pos[i]);
			else
			    addChild(rb);

			rb.show();
			if (i == value)
				rb.setValue(1);
		}

		updateLayout();
	}

    /**
	 * Handle the enter key being released. This sets the 
	 * focused <code>RadioButton</code> item as the current value. 
	 *
	 * @param key the keycode for a key being released.
	 * @param event the initiating Event object.
	 * @return <code>true</code> if the key was handled.
     */
    public boolean eventKeyUp( char key, Event event )
	{
		switch ( key )
		{
			case '\r':
				selectFocusedButton();
				return( true );

			default:
				return( false );
		}
	}
	
	/**
	 * Handle the selection of a button in the group. Widget ID -2
	 * selects the focused button; other events are passed to the
	 * superclass.
	 * 
	 * @param eventWidgetID the ID of the subview that issued the 
	 * event.
	 * @param event the initiating Event object.
	 * @return <code>true</code> if the event is handled.
	 */
	public boolean eventWidgetUp( int eventWidgetID, Event event )
	{
		switch( eventWidgetID )
		{
			case -2:
				selectFocusedButton();
				return true;
			default:
				return super.eventWidgetUp( eventWidgetID, event );
		}
	}
	
	/**
	 * Helper to select the focused button in the group.
	 */
	protected void selectFocusedButton()
	{
		View focused = getFocusedChild();

		// Throws ClassCastException if the focused child is not a RadioButton.
		selectButton( (RadioButton)focused );
	}
	
	/**
	 * Set the currently selected radio button.
	 * 
	 * @param index the index of the button that should be selected
	 */
	public void setValue( int index )
	{
		// The index is a child index, so non-button children ahead of the buttons shift it.
		RadioButton rb = (RadioButton)getChildAt( index );		
		
		selectButton( rb );
	}
	
	/**
	 * Select (check) the button with the given ID,
	 * deselecting the previous item. Selected items can be retrieved 
	 * using <code>getIDOfSelectedItem()</code>.
	 * 
	 * @see #getIDOfSelectedItem()
	 * @see #getValue()
	 * @param id the id of the item to select
	 */
	public void selectItemWithID( int id )
	{
		RadioButton button = (RadioButton)getChildWithID( id );
		
		selectButton( button );
	}
	
	/**
	 * Get the ID of the currently selected <code>View</code>.
	 * 
	 * @see #getValue()
	 */
	public int getIDOfSelectedItem()
	{
		View button = getChildAt( mValue );
		
		return( mWindow.getIDOfChild( button ) );
	}
	
	/**
	 * Utility method to implement setting and resetting of buttons
	 * in a radio group.
	 * @param rb the radio button to select in the group.
	 */
	public void selectButton( RadioButton rb )
	{				
		// The current selection is looked up by mValue, so mValue must point at an existing
		// RadioButton child.
		RadioButton tempRB = (RadioButton)getChildAt( mValue );		
		
		// if the selected item doesn't need to change, leave it alone
		if( tempRB == rb )
			return;
		
		// The old button is turned off before the new one is turned on, so at most one stays
		// checked.
		if( tempRB != null )
			tempRB.setValue( 0 );
		rb.setValue( 1 );
		// mValue is updated before sendEvent so listeners read the new selection.
		mValue = getChildIndex( rb );

		sendEvent();
		invalidate();
	}
}
