package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class Container extends View
{
    /********************************************************************
     * This constructor exists only for the sake of convenience.  It just 
        calls Container(0, 0, 0, 0).
     ********************************************************************/
	public Container( )
	{
		this( 0, 0, 0, 0 );
	}
	
    /**?
        Calls this( bounds.left, bounds.top, bounds.right, bounds.bottom ).
     */
	public Container( Rect bounds )
	{
		this( bounds.left, bounds.top, bounds.right, bounds.bottom );
	}
	
    /**?
        Containers can receive focus, so that the container can pass focus 
        to its child views.
     */
	public Container( int left, int top, int right, int bottom )
	{
		super( left, top, right, bottom );
		setAcceptFocus( true );
	}
	
    public void onSystemFontChangedInternal( int systemFontIndex )
    {
        boolean topUpdated = updateDynamicTopPosition();
        boolean leftUpdated = updateDynamicLeftPosition();
        boolean widthUpdated = false;
        boolean heightUpdated = false;
        if ( ! hasAutoWidth( ) ) widthUpdated = updateDynamicWidthBeforePosition( leftUpdated );
        if ( ! hasAutoHeight( ) ) heightUpdated = updateDynamicHeightBeforePosition( topUpdated );
        
        int minTop = 0;
        Control onOffControl = null;
        if ( this instanceof GroupBox )
        {
            minTop = ((GroupBox)this).getHeadingBottom() + 3;
            onOffControl = ((GroupBox)this).getOnOffControl( );
        }
        
        for ( View v=mChild; v!=null; v=v.mNext )
        {
            v.onSystemFontChangedInternal( systemFontIndex );
            // The GroupBox lays out its on/off control itself
            if ( v == onOffControl )
            {
                ((GroupBox)this).layoutOnOffControl( );
                minTop = ((GroupBox)this).getHeadingBottom() + 3;
            }
            else if ( minTop > 0 && v.getTop() < minTop )
                v.setTop( minTop );
            v.onSystemFontChanged( systemFontIndex );
        }
        
        onSystemFontChangedInternal( topUpdated, leftUpdated, widthUpdated, heightUpdated );
        adjustHeightAfterFontChanged( );
        adjustWidthAfterFontChanged( );
    }
    
    void adjustHeightAfterFontChanged( )
    {
        if ( mDynamicHeight != null && mDynamicHeight.mPosition == 304 &&
            mChild != null )
        {
            // Only when the height is dynamic and there are children
            snapHeightToChildren( 0 );
        }
    }
    
    void adjustWidthAfterFontChanged( )
    {
        if ( hasAutoWidth( ) && mChild != null )
            snapWidthToChildren( 0 );
    }
    
    public void addFromDialogResource( int dialogResourceID )
    {
        addFromDialogResource( dialogResourceID, null );
    }
    
    public void addFromDialogResource( int dialogResourceID, Listener listener )
    {
        getWindow( ).privateGetApp( ).getResources( ).addToContainerFromDialogResource( this, dialogResourceID, listener );
    }
    
    public Container addFromContainerResource( int containerResourceID )
    {
        return addFromContainerResource( containerResourceID, null );
    }
    
    public Container addFromContainerResource( int containerResourceID, Listener listener )
    {
        return addFromContainerResource( containerResourceID, listener, null );
    }
    
    /** 
    *   Adds in the objects from a container resource and returns the container 
    *   produced by the resources.
    *   @param containerResourceID Resource ID of the container to add
    *   @param listener Listener of controls in the container
    *   @param properties Factory passed on to the resource loader
    *   @return Container with the new controls/objects inside
    */
    public Container addFromContainerResource( int containerResourceID, Listener listener, Factory properties )
    {
        return getWindow( ).privateGetApp( ).getResources( ).addToContainerFromContainerResource( 
            this, containerResourceID, listener, properties );
    }
    
    /**?
        Returns the Control that is a descendant of this container with the ID 
        id, or null if there is no such Control.
     */
	public Control getControlWithID( int id )
	{
		View v = getDescendantWithID( id );
		if ( v instanceof Control ) return (Control)v;
		return null;
	}

	/**?
	   Returns the immediate child with that ID, or else null.
	 */
	public View getChildWithID( int id ) {
		// IDs are stored in the window with this container's offset added. For example, with an
		// offset of 100, an ID of 5 is found under 105. Only a hit whose parent is exactly this
		// container counts.
		View v = mWindow.getDescendantWithID( id + mIDOffset );
		if ( v != null && v.mParent == this )
			return v;	
		return null;	
    }
	
    /**?
        Returns the descendant with the ID id, or null if there is no such 
        descendant.
     */
	public View getDescendantWithID( int id )
	{
        View v = mWindow.getDescendantWithID( id + mIDOffset );
        // The window-wide hit is accepted only if this container is among its ancestors. The view
        // itself does not count, so this is never returned.
        for ( View p=(v!=null)?(v.mParent):null; p!=null; p=p.mParent )
            if ( p == this ) return v;
		return null;
	}

    /**?
        Sets the ID offset for all IDs assigned by this container.  A window 
        manages the IDs of all its descendants so they can be looked up 
        quickly; the offset lets one container keep its IDs apart from those 
        of other containers in the same window.
     
        @see    #getDescendantWithID
        @see    #addChild( View )
        @see    #addChild( View, int )
     */
	public void setIDOffset( int offset ) { mIDOffset = offset; }
	
    /**?
        Returns true if and only if otherView is a descendant of this container.
     */
	public boolean isDescendant( View otherView )
	{
		Container parent = otherView.getParentContainer( );
		while ( parent != null )
            if ( parent == this ) return true;
            else parent = parent.getParentContainer( );
		return false;
    }
    
    /**?
        Calls getBottomChild( false ), which will return the View with the 
        greatest y-coordinate, including off-screen Views.
        
        @see #getBottomChild( boolean )
     */
    public View getBottomChild( )
    {
    	return getBottomChild( false );
    }

    /**?
        @param  onlyCheckVisibleChildren    If true, then children who return 
                                            false for isVisible( ) are not 
                                            included.
     */
    public View getBottomChild( boolean onlyCheckVisibleChildren )
    {
    	if ( mChild == null )  return null;
        View bottomChild = null;
        // This sentinel is below any realistic bottom edge, so the first eligible child always
        // wins. If no child is eligible, null is returned. Ties keep the earliest child in the
        // list.
        int bottomEdge = -268435455;
        for ( View v=mChild; v!=null; v=v.mNext )
        {
            int edge = v.getBottom( );
            if ( edge > bottomEdge && (!onlyCheckVisibleChildren || v.isVisible()) )
            {
                bottomEdge = edge;
                bottomChild = v;
            }
        }
        return bottomChild;
    }
    
    public View getRightMostChild( )
    {
    	return getRightMostChild( false );
    }
    
    public View getRightMostChild( boolean onlyCheckVisibleChildren )
    {
    	View rightMostChild = null;
        // Starting from minus the screen width, children whose right edge is at or left of
        // -screenWidth are never chosen. getLeftMostChild has the same bound at +screenWidth.
        int rightMostEdge = -Screen.getWidth( );
        for ( View v=mChild; v!=null; v=v.mNext ) 
        {
            int edge = v.getRight( );
            if ( edge > rightMostEdge && (!onlyCheckVisibleChildren || v.isVisible()) ) 
            {
                rightMostEdge = edge;
                rightMostChild = v;
            }
        }
        return rightMostChild;
    }
    
    public View getLeftMostChild( boolean onlyCheckVisibleChildren )
    {
        View leftMostChild = null;
        int leftMostEdge = Screen.getWidth( );
        for ( View v=mChild; v!=null; v=v.mNext ) 
        {
            int edge = v.getLeft( );
            if ( edge < leftMostEdge && (!onlyCheckVisibleChildren || v.isVisible()) ) 
            {
                leftMostEdge = edge;
                leftMostChild = v;
            }
        }
        return leftMostChild;
    }

    public View getFirstChild( )
    {
    	return mChild;
    }
    
    public View getLastChild( )
    {
    	View lastChild = mChild;
    	while ( lastChild != null )
    	{
    		View nextChild = lastChild.mNext;
    		if ( nextChild == null ) break;
    		lastChild = nextChild;
    	}
    	return lastChild;
    }

    /** 
        Returns the nth child.  Note that the parameter n is zero-based,
        so if you want the first child, pass 0, not 1.
        
        @param  n   Child index (zero-based).
     */
    public View getChildAt( int n )
    {
    	View child = mChild;
    	if ( n < 0 ) return null;
    	while ( n > 0 && child != null )
    	{
    		child = child.mNext;
    		n -= 1;
    	}
    	return child;
    }
    
    public int getChildIndex( View myChild )
    {
        View v; int i;
        for ( v=mChild, i=0; v!=null; v=v.mNext, i+=1 )
            if ( v == myChild ) return i;
        return -1;
    }
    
    /**
    	Returns the number of children contained in this Container. 
    */
    public final int childCount( )
    {
    	return mChildCount;
    }

    public void addChild( View newChild )
    {
        addChild( newChild, 0 );
    }

    /**?
        You can add a child without an associating an ID, in which case no 
        identifier lookups can occur.
     
        @param  newChild    A reference to the child to add.
        @param  childID     The ID with which to associate the given view.
        @throws UIException (unchecked) if the parameter newChild is null.
        @throws UIException (unchecked) if the parameter newChild has a non-zero 
                            reference to a parent.
        @throws UIException (unchecked) if the parameter childID is greater 
                            than zero but this container has not be added to a 
                            window.
     */
    public void addChild( View newChild, int childID )
    {
        if ( newChild == null )
            throw new UIException("cannot add a null child");
        if ( newChild.mParent != null )
            throw new UIException("child may only have one parent");
        
        // An empty container takes newChild as its first child directly. Otherwise it is appended
        // at the tail. If newChild is already linked right after some sibling, the method returns
        // early without counting, parenting or registering it. This guard only catches it after
        // the first node, never at the head.
        if ( mChild == null )
            mChild = newChild;
        else
	        for ( View v=mChild; ; v=v.mNext )
	        {
	        	if ( v.mNext == newChild ) return;
	        	if ( v.mNext == null )
	        	{
	        		v.mNext = newChild;
	        		break;
	        	}
	        }
	    mChildCount += 1;
	    
        newChild.mParent = this;
        // The parent link and window are set before invalidate and onAddedToParent, so the child
        // can reach its window and hierarchy in those calls.
        newChild.setWindow( mWindow );

        if ( newChild.isVisibleInHierarchy() ) newChild.invalidate( );
        newChild.onAddedToParent( );
		
        // Add to window's childID hashmap so window can 
        // support fast childID lookups
        if ( mWindow != null ) 
			mWindow.addToChildIDList( newChild, childID!=0 ? (childID+mIDOffset) : 0 );
        else if ( childID > 0 )
        	throw new UIException("You must add the parent container to a window before calling addChild() with an id!");
    }
    
    public void addChildAt( View newChild, int position )
    {
        addChildAt( newChild, position, 0 );
    }

    /**?
        Insert a child at the given position (zero-based) of this container.  
        You can add a child without an associating an ID, in which case no 
        identifier lookups can occur.
     
        @param  position    The absolute position of the child you're inserting.
        @param  newChild    A reference to the child to add.
        @param  childID     The ID with which to associate the given view.
        @throws UIException (unchecked) if the parameter newChild is null.
        @throws UIException (unchecked) if the parameter newChild has a non-zero 
                            reference to a parent.
        @throws UIException (unchecked) if the parameter position is less 
                            than zero.
        @throws UIException (unchecked) if the parameter childID is greater 
                            than zero but this container has not be added to a 
                            window.
     */
    public void addChildAt( View newChild, int position, int childID )
    {
        if ( newChild == null )
            throw new UIException("cannot add a null child");
        if ( newChild.mParent != null )
            throw new UIException("child may only have one parent");
        if ( position < 0 )
            throw new UIException("index cannot be negative");
        
        if ( mChild == null ) mChild = newChild;
        else
        {
	    	View active = mChild;
	    	// Position 0 makes newChild the new head. Otherwise the loop walks to the node at
	    	// position-1 and links newChild after it. A position past the end makes active become
	    	// null and throws NullPointerException, after the UIException checks have already
	    	// passed.
	    	for ( int i=0; ; i+=1 )
	        {
	        	if ( i == position )
	        	{
	        		View prev = mChild;
	        		mChild = newChild;
	        		mChild.mNext = prev;
	        		break;
	        	}
	        	else if ( i == (position - 1) )
	        	{
	        		View next = active.mNext;
	        		active.mNext = newChild;
	        		newChild.mNext = next;
	        		break;
	        	}
	        	active = active.mNext;
	        }
	    }
	    mChildCount += 1;
	    
        newChild.mParent = this;
        newChild.setWindow( mWindow );

        if ( newChild.isVisibleInHierarchy() ) newChild.invalidate( );
        newChild.onAddedToParent( );
		
        // Add to window's childID hashmap so window can 
        // support fast childID lookups
        if ( mWindow != null ) 
			mWindow.addToChildIDList( newChild, childID!=0 ? (childID+mIDOffset) : 0 );
        else if ( childID > 0 )
        	throw new UIException("You must add the parent container to a window before calling addChildAt() with an id!");
    }

    public void removeChild( View child )
    {
        View v = mChild;
        
        if ( child == null )
            throw new UIException( "cannot remove null child" );
        
        if ( child.mParent != this )
            throw new UIException( "child is not ours" );
        
        // The container invalidates itself rather than the child, since once the child is gone its
        // area has to be repainted by this container.
        if ( child.isVisibleInHierarchy() ) invalidate( );
		
        // A removed container's whole subtree leaves the window ID map before the link fields are
        // cleared, while the subtree's mWindow is still set.
        if ( child instanceof Container )
        {
        	((Container)child).removeChildrenFromIDList( );
        }
        
        if ( child != v )   
        {
	        for ( ; v!=null; v=v.mNext )
	        {
	        	if ( v.mNext == child )
	        	{
	        		v.mNext = child.mNext;
	        		break;
	        	}
	        }
        }
        else
        {
        	mChild = mChild.mNext;
        }
        
        mChildCount -= 1;
        
        // The focus and saved focus are cleared if they point at the removed child, so no detached
        // view stays focused or gets refocused on takeFocus.
        child.mParent = null;
        child.mWindow = null;
        child.mNext = null;
    	if ( child == mSaveFocus ) 
    		mSaveFocus = null;
        if ( child == mFocused )
        	mFocused = null;
        child.onRemovedFromParent( );
        
        // Remove child from window's childID hashmap 
        if ( mWindow != null )
			mWindow.removeChildFromIDList( child, mIDOffset );
	}
	
	// Internal method for removing the IDs of an entire container tree
	// from the window
	private void removeChildrenFromIDList( )
	{
		// IDs are removed with each container's own mIDOffset, through its own window reference. A
		// container with no window has nothing registered.
		if ( mWindow == null ) return;
		View child = mChild;
        while ( child != null )
        {
        	mWindow.removeChildFromIDList( child, mIDOffset );
        	if ( child instanceof Container )
        	{
        		((Container)child).removeChildrenFromIDList( );
        	}
        	child = child.mNext;
        }
    }
	
	public void removeAllChildren( )
	{
		// The focus is dropped first, so removeChild does not have to unwind focus one child at a
		// time. Each next link is saved before removeChild, because removeChild nulls child.mNext.
		if ( mChild != null )
		{
			setFocusedChild( null, 3 );
			View child = mChild;
	        while ( child != null )
	        {
	        	View next = child.mNext;
	        	removeChild( child );
	        	child = next;
	        }
	    }
        // The list and count are reset even when removeChild ran, so an empty container always
        // ends with a count of 0.
        mChild = null;
        mChildCount = 0;
    }
    
    /**
     * This unlinks the child and reinserts it at newIndex. It does not check that child belongs to
     * this container, and mChildCount is unchanged. When newIndex is 0 the child becomes the head.
     */
    public void moveChildToIndex( View child, int newIndex )
    {
    	View active = mChild;
        if ( child != active )   
        {
	        for ( ; active!=null; active=active.mNext )
	        {
	        	if ( active.mNext == child )
	        	{
	        		active.mNext = child.mNext;
	        		break;
	        	}
	        }
        }
        else
        {
        	mChild = mChild.mNext;
        }
        if ( mChild == null ) 
        	mChild = child;
        else
        {
	    	active = mChild;
	    	for ( int i=0; ; i+=1 )
	        {
	        	if ( i == newIndex )
	        	{
	        		View prev = mChild;
	        		mChild = child;
	        		mChild.mNext = prev;
	        		break;
	        	}
	        	else if ( i == (newIndex - 1) )
	        	{
	        		View next = active.mNext;
	        		active.mNext = child;
	        		child.mNext = next;
	        		break;
	        	}
	        	active = active.mNext;
	        }
	    }
    }
    
    /**
        Shows all child views.
     */
    public void showAllChildren( )
    {
    	if ( mChild != null )
    	{
	        for ( View child = mChild; child!=null; child=child.mNext )
	            child.show( );
    	}
    }
    
    /**
        Hides all child views.
     */
    public void hideAllChildren( )
    {
    	if ( mChild != null )
    	{
    		setFocusedChild( null, 3 );
	        for ( View child = mChild; child!=null; child=child.mNext )
	            child.hide( );
    	}
    }
    
	int mChildCount;
	View mChild;
	View mFocused;
	View mSaveFocus;

	public void paint( Pen pen )
	{
		final int state = getState( );
		// Bit 1 of the state gates painting entirely. Bit 0x10 skips the background clear, so that
		// kind of container draws over whatever lies beneath it.
		if ( (state & 1) == 0 ) return;
		if ( ((state & 0x10) == 0) ) clear( pen );
        paintChildren( pen );
	}
	
	public void paintChildren( Pen pen )
	{
		final int originX = mOriginX;
		final int originY = mOriginY;
		for ( View v=mChild; v!=null; v=v.mNext )
		{
			final int state = v.getState( );
			if ( (state & 1) != 0 )
			{
				int childLeft = v.mLeft;
				int childTop = v.mTop;
				int childWidth = v.mWidth;
				int childHeight = v.mHeight;
				
				// The intersection test is in this container's coordinates, so the child bounds
				// are shifted by this container's scroll origin. The clip and offset are then
				// applied to the pen, which is already in those coordinates, and the child's own
				// origin is added so it paints in its content space.
				if ( boundsIntersect( childLeft+originX, childTop+originY, (childLeft+childWidth)+originX, (childTop+childHeight)+originY ) )
				{
					pen.push( );
					pen.setClip( childLeft, childTop, childLeft+childWidth, childTop+childHeight );
			        pen.offset( childLeft+v.mOriginX, childTop+v.mOriginY );
					if ( !pen.isClipEmpty( ) ) 
					{
						v.paint( pen );
						
						// Draw the child's boundaries when that state flag is set
						if ( (state & 0x20) != 0 )
						{
							pen.push( );
							pen.setSize( 1, 1 );
							pen.setColor( 0xFF0000 );
							pen.drawRect( 0, 0, v.mWidth, v.mHeight );
							pen.pop( );
						}
					}
					pen.pop( );
				}
			}
		}
	}

	public boolean receiveEvent( Event event )
	{
        // Events of this type are not passed to the focused child
        if ( event.type != -34667 )
        {
	        // Key-like events go to the focused child first; this container only handles them if
	        // the child declines.
	        View focused = mFocused; // possible target of key events
	        if ( focused != null && focused.receiveEvent( event ) )
	            return true;
        }
		
		return super.receiveEvent( event );
	}
	
	public boolean eventWidgetDown( int widgetID, Event event )
	{
        if ( mFocused != null )
        {
            // If the focused child returns false for its preferred direction, the event is
            // consumed here without any further handling.
            if ( !mFocused.handlePreferredDirection( event ) ) return true;
            if ( mFocused.eventWidgetDown( widgetID, event ) ) return true;
            if ( mFocused.convertAndHandleWidgetEvent( event ) ) return true;
        }
        
		boolean moved;
		switch ( widgetID )
        {
			case -32:
				// Move the focus one step per unit of the event's vertical and horizontal counts
				if ( mWindow == null ) return false;
				moved = false;
				byte distanceUpDown = event.getVerticalCount( );
				byte distanceRightLeft = event.getHorizontalCount( );
				// The vertical count is used up before the horizontal one, one focus step per
				// unit. The first step that fails stops the loop and reports whether any earlier
				// step moved. With modifier 16 or 2, horizontal steps jump to the edge.
				while ( ! ( distanceRightLeft == 0 && distanceUpDown == 0 ) )
				{
					if ( distanceUpDown > 0 )
					{
						if ( mWindow.moveFocus( 3 ) ) 
							moved = true;
						else return moved;
						distanceUpDown -= 1;
					}
					else if ( distanceUpDown < 0 )
					{
						if ( mWindow.moveFocus( 2 ) ) 
							moved = true;
						else return moved;
						distanceUpDown += 1;
					}
					else if ( distanceRightLeft > 0 )
					{
						if ( event.modifierIsActive( 16 ) || event.modifierIsActive( 2 ) )
						{
							if ( mWindow.moveFocusToEdge( 0 ) ) 
								moved = true;
							else return moved;
						}
						else if ( mWindow.moveFocus( 0 ) ) 
							moved = true;
						else return moved;
						distanceRightLeft -= 1;
					}
					else if ( distanceRightLeft < 0 )
					{
						if ( event.modifierIsActive( 16 ) || event.modifierIsActive( 2 ) )
						{
							if ( mWindow.moveFocusToEdge( 1 ) ) 
								moved = true;
							else return moved;
						}
						else if ( mWindow.moveFocus( 1 ) ) 
							moved = true;
						else return moved;
						distanceRightLeft += 1;
					}
				}
				return moved;
			
			case -10:
			case -1:
				// With modifier 64 set, the focus is not moved, and only the window-level
				// container plays the limit sound. The same rule holds on widget up, where the
				// focus reverses instead.
				if ( !event.modifierIsActive( 64 ) )
			    	return advanceFocus( );
			    else if ( this == mWindow ) playLimitSound( );
			    break;
			
			case -7:
				if ( mWindow == null ) return false;
				if ( event.modifierIsActive( 16 ) )
					return mWindow.moveFocusToEdge( 0 );
				if ( mWindow.moveFocusAndPlayLimitSound( 0, this == mWindow ) )
				{
					superFocusFocusedLeaf( );
					return true;
				}
				break;
			
			case -5:
				if ( mWindow == null ) return false;
				if ( event.modifierIsActive( 16 ) )
					return mWindow.moveFocusToEdge( 1 );
				if ( mWindow.moveFocusAndPlayLimitSound( 1, this == mWindow ) )
				{
					superFocusFocusedLeaf( );
					return true;
				}
				break;
			
			case -6:
				if ( mWindow == null ) return false;
				if ( mWindow.moveFocus( 2 ) )
				{
					superFocusFocusedLeaf( );
					return true;
				}
				break;
			
			case -8:
				if ( mWindow == null ) return false;
				if ( mWindow.moveFocus( 3 ) )
				{
					superFocusFocusedLeaf( );
					return true;
				}
				break;
				
        }
		return false;
	}
	
    private void superFocusFocusedLeaf( )
	{
	    View superFocusView = mWindow.getFocusedLeaf( );
	    if ( superFocusView instanceof ScrollingTextBox )
		{
        	ScrollingTextBox superFocusTextBox = (ScrollingTextBox)superFocusView;
        	if ( superFocusTextBox.canSuperFocus( ) )
                superFocusTextBox.setSuperFocused( true );
		}
	}
	
	public boolean eventWidgetUp( int widgetID, Event event )
	{
		if ( mFocused != null && mFocused.eventWidgetUp( widgetID, event ) ) return true;
		if ( -1 == widgetID || -10 == widgetID )
    	{
	    	if ( !event.modifierIsActive( 64 ) )
	    	    return reverseFocus( );
	    	else if ( this == mWindow ) playLimitSound( );
    	}
        return false;
	}
	
	public boolean eventWidgetHeld( int widgetID, Event event )
	{
		if ( mFocused != null && mFocused.eventWidgetHeld( widgetID, event ) ) return true;
		return super.eventWidgetHeld( widgetID, event );
	}
	
	public boolean eventShortcut( char key, Event event )
	{
		if ( mFocused != null && mFocused.eventShortcut( key, event ) ) return true;
		return super.eventShortcut( key, event );
	}
	
	public boolean eventKeyDown( char key, Event event )
	{
        // Paging keys are handled before the focused child sees the key, so a focused child cannot
        // hijack paging.
        if ( handlePagingKeys( event ) ) return true;
		if ( mFocused != null && mFocused.eventKeyDown( key, event ) ) return true;
		return false;
	}
	
	public boolean eventKeyRepeat( char key, Event event )
	{
        if ( handlePagingKeys( event ) ) return true;
		if ( mFocused != null && mFocused.eventKeyRepeat( key, event ) ) return true;
		return false;
	}
	
	public boolean eventKeyUp( char key, Event event )
	{
		if ( mFocused != null && mFocused.eventKeyUp( key, event ) ) return true;
		return false;
	}
	
	public boolean eventKeyHeld( char key, Event event )
	{
		if ( mFocused != null && mFocused.eventKeyHeld( key, event ) ) return true;
		return super.eventKeyHeld( key, event );
	}
	
	public boolean eventPeriodicPulse( int tickCount )
	{
		if ( mFocused != null && mFocused.eventPeriodicPulse( tickCount ) ) return true;
		return false;
	}
	
	public boolean eventRawKeyDown( int keyCode, Event event )
	{
		if ( mFocused != null && mFocused.eventRawKeyDown( keyCode, event ) ) return true;
		return false;
	}
	
	public boolean eventRawKeyRepeat( int keyCode, Event event )
	{
		if ( mFocused != null && mFocused.eventRawKeyRepeat( keyCode, event ) ) return true;
		return false;
	}
	
	public boolean eventRawKeyUp( int keyCode, Event event )
	{
		if ( mFocused != null && mFocused.eventRawKeyUp( keyCode, event ) ) return true;
		return false;
	}
	
	public boolean eventRawKeyHeld( int keyCode, Event event )
	{
		if ( mFocused != null && mFocused.eventRawKeyHeld( keyCode, event ) ) return true;
		return false;
	}

    /**
        Searches for and dispatches the button shortcut if found.
     */
    public boolean handleButtonShortcut( char key, Event event )
    {
        for ( View v=getFirstChild( ); v!=null; v=v.getSibling( ) )
        {
            if ( v instanceof Button )
            {
                if ( ((Button)v).matchAndDispatchShortcut( key, event ) )
                    return true;
            }
            else if ( v instanceof Container )
            {
                if ( ((Container)v).handleButtonShortcut( key, event ) )
                    return true;
            }
        }
        return false;
    }

	public View getFocusedChild( )
	{
		return mFocused;
	}

    /**
        Returns the leaf-node that is the descendant of the container that is 
        "active".  If there is no active descendant (or if this container has 
        no descendants that are focusable), then null is returned.
     */
	public View getFocusedLeaf( )
	{
		View v, f;
		// The walk follows focused children down while the views are containers. When this has no
		// focused child, null is returned instead of this.
		for ( v=this; v instanceof Container; v=f )
		{
			f = ((Container)v).getFocusedChild( );
			if ( f == null ) break;
		}
		return (v!=this) ? v : null;
	}

	public void setFocusedChild( View newFocus, boolean forward )
	{
        setFocusedChild( newFocus, forward ? 3 : 2 );
    }
	
    public void setFocusedChild( View newFocus, int direction )
    {	
        // Refocusing the current child does nothing. A child that refuses to lose focus blocks any
        // change and plays a sound, even a request to clear the focus.
        if ( mFocused == newFocus ) return;
        if ( mFocused != null && !mFocused.canLoseFocus( ) )
        {
            Meta.play( 0x70000002 );
            return;
        }
        if ( newFocus == null )
        {
            if ( mFocused != null )
            {
                mFocused.loseFocus( );
                mFocused = null;
            }
            mSaveFocus = null;
        }
        else if ( newFocus.mParent != this )
        {
            throw new IllegalArgumentException("not a child: " + newFocus );
        }
        else
        {
        	// An unfocusable child is ignored silently, leaving the current focus untouched.
        	if ( !newFocus.isFocusable() ) return;
            mSaveFocus = newFocus;
            if ( mFocused != null )
            {
                newFocus.setFocusTraversalFrom( mFocused );
                mFocused.loseFocus( );
            }
            else
            	newFocus.setFocusTraversalFrom( null );
            newFocus.setFocusTraversalDirection( direction );
            // Directions 3 and 0 count as forward for takeFocus. The rest count as backward.
            newFocus.takeFocus( direction == 3 || direction == 0 );
            mFocused = newFocus;

            // The newly focused child's area of interest is scrolled into view. The rect comes
            // from RectCache and must be released here.
            Rect r = RectCache.uninitialized( );
            newFocus.getInterestingRect( r );
            keepRectInView( newFocus, r );
            RectCache.release( r );
        }
    }
	
    public boolean willFocusWithin( Rect bounds )
    {
        // Bounds is restored from the copy after every attempt, since the callee may change it. It
        // is tried forward, then backward, then with View's own rule. The caller's bounds always
        // end up unchanged.
        Rect r = RectCache.make( bounds );
        boolean b;
        do
        {
            if ( willFocusWithin( bounds, true ) ) { b = true; break; }
            else bounds.setTo( r );
            if ( willFocusWithin( bounds, false ) ) { b = true; break; }
            else bounds.setTo( r );
            b = super.willFocusWithin( bounds );
        } while ( false );
        bounds.setTo( r );
        RectCache.release( r );
        return b;
    }
    
    public boolean willFocusWithin( Rect bounds, boolean advance )
    {
        // offset coordinate system so origin is at top-left corner of receiver
        Rect r = RectCache.make( bounds );
        for ( View v=(advance)?(getFirstFocusableChild( )):(getLastFocusableChild( )); v!=null; )
        {
            // Bounds is moved into this container's coordinates for each child test and reset
            // afterwards, so every child sees the same rect.
            bounds.translate( -getLeft( ), -getTop( ) );
            boolean within = v.willFocusWithin( bounds, advance );
            bounds.setTo( r );
            if ( within )
            {
                RectCache.release( r );
                return true;
            }
            if ( advance )
            	v = getNextFocusableChild( v );
            else
                v = getPrevFocusableChild( v );
        }
        boolean b = super.willFocusWithin( r );
        RectCache.release( r );
        return b;
    }

    /**
        Overridden so that this Container is able respond to Window messages 
        to scroll up/down by recursively computing the value to send up to super
        (delegating to focused child if possible).
     */
    public Rect getInterestingRect( Rect dst )
    {
        View f = getFocusedChild( );
        if ( f == null )
            dst = super.getInterestingRect( dst );
        else
        {
            f.getInterestingRect( dst );
            dst.translate( f.getLeft( ), f.getTop( ) );
        }
        return dst;
    }
    
    /** 
        If this Container is "active", this call is delegated to the parent.  
        Otherwise, nothing is done and false is returned.
     */
    public boolean keepRectInView( View child, Rect localRectOfChild )
    {
        // Only a focused container passes the request up. The rect is shifted by this container's
        // position at each level, so it reaches the parent in parent coordinates.
        if ( isFocused( ) )
        {
	        // translate the rect into the parent's coordinates and call again
	    	Container parent = getParentContainer( );
	    	if ( parent != null )
	        {
	            localRectOfChild.translate( getLeft( ), getTop( ) );
	            return parent.keepRectInView( child, localRectOfChild );
	    	}
    	}
    	return false;
    }
    
    /** 
        Delegates this call to the focused child, if possible, and returns 
        what that child does in response.  Otherwise, returns false as nothing 
        is done .
     */
    public boolean pageToHome( )
    {
        View focusedChild = getFocusedChild( );
        if ( focusedChild != null ) return focusedChild.pageToHome( mPlayLimitSound );
        return false;
    }
    /** 
        Delegates this call to the focused child, if possible, and returns 
        what that child does in response.  Otherwise, returns false as nothing 
        is done .
     */
    public boolean pageToEnd( )
    {
        View focusedChild = getFocusedChild( );
        if ( focusedChild != null ) return focusedChild.pageToEnd( );
        return false;
    }
    
    /** 
     Return the height of the view used to page up / down.
     
     This is the smallest height found among this container and all of its 
     ancestors.
    */
    protected int getPageHeight( )
    {
    	// Each ancestor is compared by its own full height, whatever its position, and the
    	// smallest height is used.
    	View v = this;
		int pageHeight = v.getHeight( );
        for ( v = mParent; v != null; v = v.mParent )
        {
            int h = v.getHeight( );
            if ( h < pageHeight ) pageHeight = h;
        }
		
		return pageHeight;		
    }
    
    /**?
        Sets the focus to the given child, traversing forward.
     */
    public void setFocusedChild( View newFocus ){ setFocusedChild( newFocus, 3 );	}
    public void setFocusedDescendant( View newFocus, boolean forward )
    {
    	setFocusedDescendant( newFocus, forward ? 3 : 2 );
    }
    
    /**?
	    Sets the focus to the given descendant, focusing each container on the 
	    way down to it.  Nothing happens if the descendant or one of its 
	    ancestors below this container is not focusable.

	    @throws IllegalArgumentException if newFocus is not a descendant.
    */
    public void setFocusedDescendant( View newFocus, int direction ) 
    {
        if ( mFocused == newFocus ) return;
        if ( newFocus != null )
        {
	        View d = newFocus;
	        boolean focusable = true;
	        // The walk up from newFocus reaches null instead of this when newFocus is not a
	        // descendant; the resulting NullPointerException becomes an IllegalArgumentException.
	        // The walk always goes all the way to this, so a view that is not a descendant is
	        // rejected even when an earlier ancestor is not focusable.
	        try 
		    {
		        while ( d != this )
		        {
		            if ( !(d.isFocusable()) )
		            	focusable = false;
		            d = d.mParent; 
		        }
		    }
		    catch ( NullPointerException e )
		    {
		    	throw new IllegalArgumentException("not a descendant: " + newFocus);
		    }
		    if ( !focusable ) return;
	    }
        // Before the new path is focused, every container on the old focus path below this one
        // drops its focused child, from the deepest up to but not including this. That way no
        // stale focus stays set on a branch that is no longer active.
        View leaf = mFocused;
        while ( leaf instanceof Container )
        {
            View nextLeaf = ((Container)leaf).getFocusedChild( );
            if ( nextLeaf == null ) break;
            leaf = nextLeaf;
        }
        if ( leaf != mFocused )
        {
            for ( Container c=leaf.mParent; c!=this; c=c.mParent )
            {
                c.setFocusedChild( null, 3 );
            }
        }
        if ( newFocus == null )
        {
            setFocusedChild( null, 3 );
            return;
        }
        // The focus is set from the new leaf upward, each parent focusing the child on the path,
        // until the direct child of this is focused by this.
        for ( View v=newFocus; ; )
        {
            Container parent = v.mParent;
            if ( parent == this )
            {
                parent.setFocusedChild( v, direction );
                break;
            }
            else
                parent.setFocusedChild( v, direction );
            v = parent;
        }
	}

    public void setFocusedDescendant( View newFocus )
    {
        setFocusedDescendant( newFocus, true );
	}
    
    /** 
        Forces focus to the first child that accepts focus.
     
        @see setFocusedChild()
     */
	public void setFocusToFirstDescendant( )
	{
        Container container;
        View focusView;
        for ( container=this; ; )
        {
        	// Set the focus to the first focusable child
			focusView = container.getFirstFocusableChild( );
			container.setFocusedChild( focusView );

            // Go on into the focused child if it is a container
            if ( focusView instanceof Container ) container = (Container)focusView;
            else break;
        }
	}

	public boolean focusedDescendantIsValid( )
	{
        View container, focusView;
        for ( container=this; ; container=focusView )
        {
			// A null, unfocusable or leaf focus ends the walk. The answer is true only if the
			// focus chain reaches a focusable non-container leaf.
			focusView = ((Container)container).getFocusedChild( );
			if ( focusView == null ) return false;
			if ( !focusView.isFocusable( ) ) return false;
			if ( !(focusView instanceof Container) ) return true;
        }
	}
	
	public void setListenerForAllControls( Listener listener )
	{
	    View v;
        for ( v=mChild; v!=null; v=v.mNext )
        {
            // Only children that are containers are visited. Those that are also Controls get the
            // listener, and plain Controls that are not containers are skipped.
            if ( v instanceof Container )
            {
                if ( v instanceof Control )
                    ((Control)v).setEventListener( listener );
                ((Container)v).setListenerForAllControls( listener );
            }
        }
    }
    
	public void setWindow( Window window ) 
	{
		// Children get the window before this container does.
		for ( View v=mChild; v!=null; v=v.mNext )
		{
			v.setWindow( window );
		}
		super.setWindow( window );
	}
	
    // Moves the focus to the next focusable child and reports success.
    public boolean advanceFocus( )
    {
        // While advanceFocusFromMoveFocus runs, the direction field is not -1, and advancing means
        // focusing the stored leaf instead of the next sibling. If no leaf was stored, it fails.
        if ( mAdvanceFocusFromMoveFocusDirection != -1 )
        {
            if ( mAdvanceFocusFromMoveFocusLeaf != null )
            {
                mWindow.setFocusedDescendant( mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection );
                mAdvanceFocusFromMoveFocusLeaf.scrolledToFocus( );
                return true;
            }

            return false;
        }

    	View nextFocusableChild = getNextFocusableChild( );
    	if ( nextFocusableChild != null )
    		return moveFocusTo( nextFocusableChild, true );
    	return false;
    }

    // Set while advanceFocusFromMoveFocus( ) runs; -1 otherwise.
    int mAdvanceFocusFromMoveFocusDirection = -1;
    View mAdvanceFocusFromMoveFocusLeaf;

    /**
     * The leaf and direction are stored in fields so that advanceFocus or reverseFocus, and any
     * overrides, pick them up. The direction is reset to -1 afterwards so that later calls behave
     * normally. Directions 0 and 3 advance; any other direction reverses.
     */
    boolean advanceFocusFromMoveFocus( View leaf, int direction )
    {
        mAdvanceFocusFromMoveFocusLeaf = leaf;
        mAdvanceFocusFromMoveFocusDirection = direction;

        boolean success;

        switch ( direction )
        {
            case 0:
            case 3:
                success = advanceFocus( );
                break;

            default:
                success = reverseFocus( );
                break;
        }

        // The leaf field is left as it is. Only the direction marks whether the mode is active.
        mAdvanceFocusFromMoveFocusDirection = -1;

        return success;
    }

    /**
     * A child gets focus only when it would be fully visible vertically in the window, or when it
     * is at least as tall as the window and overlaps it. Otherwise the focus stays put and false
     * is returned. The child's scroll origin Y is subtracted first, so the test uses where the
     * child's visible content lies.
     */
    private boolean moveFocusTo( View newFocus, boolean advance )
    {
        Rect window = getWindow( ).getBounds( );

		Rect child = newFocus.localToWindow( newFocus.getBounds( ) );

		int originY = newFocus.getOriginY( );
		child.top -= originY;
		child.bottom -= originY;

        // the child is at least as tall as the window and overlaps it,
        // or it lies entirely within the window vertically
        boolean cond = ( child.getHeight( ) >= window.getHeight( ) && window.intersects( child ) );
        cond = cond || ( child.top >= window.top && child.bottom <= window.bottom );

		boolean success = false;
        if ( cond )
        {
			setFocusedChild( newFocus, advance );
			success = true;
		}
		
        RectCache.release( window );
		RectCache.release( child );
		return success;
    }
    
    /** 
        Searches up the parents hierarchy until advanceFocus() succeeds or 
        there are no more ancestors, in which case the limit sound is played.
        
        @return   True on success, false otherwise
     */
    public boolean advanceFocusInWindow( )
    {
    	if ( advanceFocus( ) ) return true;
    	Container parent = getParentContainer( );
    	if ( parent != null ) return parent.advanceFocusInWindow( ); 
        playLimitSound( true );
        return false;
    }
    
    public View getFocusableChildInWindow( boolean advance )
    {
    	View v = (advance) ? getNextFocusableChild( ) : getPrevFocusableChild( );
        if ( v != null ) return v;
    	Container parent = getParentContainer( );
    	if ( parent != null ) return parent.getFocusableChildInWindow( advance ); 
        return null;
    }
    
    public View getNextFocusableChild( )
    {
        return getNextFocusableChild( mFocused );
    }
	
    /** 
        Returns the next focusable sibling after start, or null if there is none.
     */
    public View getNextFocusableChild( View start )
    {
    	// With no current focus there is no next child; takeFocus handles picking the first one.
    	if ( start == null ) return null;
        if ( start.mParent != this )
            throw new IllegalArgumentException("not a child: " + start );
        for ( View d=start.mNext; d!=null; d=d.mNext )
            if ( d.isFocusable( ) )
            	return d;
        return null;
    }
    
    public boolean reverseFocus( )
    {
        if ( mAdvanceFocusFromMoveFocusDirection != -1 )
        {
            if ( mAdvanceFocusFromMoveFocusLeaf != null )
            {
                mWindow.setFocusedDescendant( mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection );
                return true;
            }

            return false;
        }

        View prevFocus = getPrevFocusableChild( );
        if ( prevFocus != null )
            return moveFocusTo( prevFocus, false );

        return false;
    }    
    
    public View getPrevFocusableChild( )
	{
		return getPrevFocusableChild( mFocused );
	}
	
    /**
        Reverses through to get prev control.
     */
	public View getPrevFocusableChild( View start )
	{
		if ( start == null ) return null;
		// Above 20 children the preceding siblings are first copied into an array and scanned
		// backwards, so the scan can stop at the nearest focusable one instead of testing every
		// sibling before start. At 20 or fewer a single forward pass keeps the last focusable view
		// seen. Either way the result is the nearest focusable sibling before start.
		if ( mChildCount > 20 )
		{
			View[] children = new View[ mChildCount ];
			View v;
			int i;
			for ( v=mChild, i=0; v!=start && i<mChildCount; v=v.mNext ) children[i++] = v;
			// The copy loop stops at start or after mChildCount views; reaching the count means
			// start was never met, so start is not a child.
			if ( i == mChildCount ) throw new IllegalArgumentException("not a child: " + start );
			for ( i-=1; i>=0; i-=1 )
				if ( children[i].isFocusable( ) ) return children[i];
			return null;
		}
		else
		{
			View p = null;
			// If start is not in the list, the walk runs off the end and v.isFocusable() throws
			// NullPointerException, which is reported as "not a child".
			try
			{
				View v = mChild;
				while ( v != start )
				{
					if ( v.isFocusable( ) ) p = v;
					v = v.mNext;
				}
			}
			catch ( NullPointerException e )
			{
		        throw new IllegalArgumentException("not a child: " + start );
			}
			return p;
		}
    }
	
    /** 
        Moves the children by inAmount.  With an anchor, only the children 
        other than the anchor whose top is at or below the anchor's bottom 
        minus inAmount are moved; children with a dynamic vertical position 
        are never moved.  The height is adjusted too if enabled.
        
        @param	anchor	Optional. The anchor.
        @param	inAmount	Amount to increase or decrease by.
     */
    public void reflowChildren( View anchor, int inAmount )
    {
        View object = mChild;
        // Without an anchor every child moves, since the limit becomes -inAmount and the anchor
        // tests are skipped. With an anchor, a child whose top is at or below the anchor's bottom
        // minus inAmount moves. For example, with a bottom of 50 and an amount of 10, tops of 40
        // or more move.
        int anchorLimitY = ( anchor != null ) ? anchor.getBottom( ) : 0;
        anchorLimitY -= inAmount;
        for ( ; object != null; object=object.mNext )
        {
            if ( anchor != null )
            {
                if ( object == anchor || object.mTop < anchorLimitY ) continue;
            }
            if ( !object.hasDynamicVerticalPosition( ) )
            	object.setPosition( object.mLeft, object.mTop + inAmount );
        }
        if ( mReflowAdjustHeight )
        {
            int newHeight = getHeight()+inAmount;
            // A negative height is never set. It is logged with a stack trace and the children
            // stay moved.
            if ( newHeight >= 0 )
            {
                setHeight( newHeight );
            }
            else
            {
                DEBUG.p("REFLOW CHILDREN - ATTEMPT TO USE NEGATIVE HEIGHT, height = " + getHeight() + "  inAmount = " + inAmount );
                new Exception( ).printStackTrace( );
            }
        }
        invalidate( );
    }

    private boolean mReflowAdjustHeight = true;
    public void setReflowAdjustHeight( boolean adjustHeight )
    {
        mReflowAdjustHeight = adjustHeight;
    }
    final boolean getReflowAdjustHeight( )
    {
        return mReflowAdjustHeight;
    }

    /** 
        Returns true if the specified child is on screen.  This is done by 
        taking the child's global bounding rect and comparing it to the global 
        frame of this container's nearest ScrollView ancestor.
     
        @throws UIException if child does not have this container as a parent.
     */
    public boolean childIsOnScreen( View child )
    {
        if ( child.mParent != this ) throw new UIException("child is not ours");
        // find the first scrollview ancestor
        View scrollViewAncestor = getScrollViewAncestor( );
        if ( scrollViewAncestor == null ) // if there's not a scrollview, just make sure we're visible
            return child.isVisible( );
        // if the scrollview isn't visible, the child is not on the screen
        if (!scrollViewAncestor.isVisible()) return false;
        // The scroll view frame is moved into its own local, origin-adjusted space and then to
        // global coordinates, to compare with the child's global bounds. Both rects are cache
        // rects and are released in finally.
        Rect scrollViewRect = scrollViewAncestor.getFrame( );
        scrollViewRect.translate( -scrollViewAncestor.getLeft( ), -scrollViewAncestor.getTop( ) );
        scrollViewRect.translate( -scrollViewAncestor.mOriginX, -scrollViewAncestor.mOriginY );
        scrollViewAncestor.localToGlobal( scrollViewRect );
        Rect childRect = child.getBounds( );
        child.localToGlobal( childRect );
        try
        {
            return childRect.intersects( scrollViewRect );
        }
        finally
        {
            // clean up the rectangle cache-rects
            RectCache.release( scrollViewRect );
            RectCache.release( childRect );
        }
    }
    
    /** 
        Resizes to the bounds of the children plus the given margins and moves 
        the children so that their bounds start at (left, top).
        
        @param left Margin added on the left.
        @param top Margin added on the top.
        @param right Margin added on the right.
        @param bottom Margin added on the bottom.
     */
    public void snapToChildren( int left, int top, int right, int bottom )
    {
        View v;
        int minX;
        int minY;
        int maxX;
        int maxY;
        v = mChild;
        // With no children, the size is just the sum of the margins. Otherwise the size is the
        // children's union plus the margins, and the children are shifted so the union starts at
        // (left, top). For example, with children spanning x from 10 to 60 and a left margin of 5,
        // the width is 55 plus right, and every child moves 5 to the left.
        if ( v == null )
        	setSize( left+right, top+bottom );
        else
        {
            minX = v.mLeft;
            maxX = minX + v.mWidth;
            minY = v.mTop;
            maxY = minY + v.mHeight;
            for ( v=v.mNext; v!=null; v=v.mNext )
            {
                minX = ( v.mLeft < minX ) ? v.mLeft : minX;
                minY = ( v.mTop < minY ) ? v.mTop : minY;
                maxX = ( ( v.mLeft+v.mWidth ) > maxX ) ? ( v.mLeft+v.mWidth ) : maxX;
                maxY = ( ( v.mTop+v.mHeight ) > maxY ) ? ( v.mTop+v.mHeight ) : maxY;
            }
            setSize( left+right+( maxX - minX), top+bottom+( maxY - minY ) );
            minX -= left;
            minY -= top;
            for ( v=mChild; v!=null; v=v.mNext )
            {
                v.setPosition( v.mLeft-minX, v.mTop-minY );
            }
        }
    }
    
    public void snapHeightToChildren( int amount )
    {
    	snapHeightToChildren( amount, false );
    }
    
    public void snapHeightToChildren( int amount, boolean onlyCheckVisibleChildren )
    {
        View bottomChild = getBottomChild( onlyCheckVisibleChildren );
    	if ( bottomChild != null )
			setHeight( bottomChild.getBottom( ) + amount );
        else
            setHeight( amount );
    }
    
    public void snapWidthToChildren( int amount )
    {
    	snapWidthToChildren( amount, false );
    }
    
    public void snapWidthToChildren( int amount, boolean onlyCheckVisibleChildren )
    {
        View rightMostChild = getRightMostChild( onlyCheckVisibleChildren );
    	if ( rightMostChild != null )
	        setWidth( rightMostChild.getRight( ) + amount );
        else
            setWidth( amount );
    }

	/**?
        Enables this container and, if it is then enabled, all of its 
        children.
     */
	public void enable( )
	{		
		super.enable( );
		// Children are re-enabled only if the container itself actually became enabled.
		if ( isEnabled( ) ) setEnabledBecauseOfAncestor( true );
	}

	/**?
        Disables this container as well as all of its children.
     */
	public void disable( )
	{
		// Children are disabled before this container, the reverse of the enable order in
		// setEnabledBecauseOfAncestor.
		for ( View v=mChild; v!=null; v=v.mNext )
			v.setEnabledBecauseOfAncestor( false );
		super.disable();
	}
	
	void setEnabledBecauseOfAncestor( boolean enabled )
	{		
		for ( View v=mChild; v!=null; v=v.mNext )
			v.setEnabledBecauseOfAncestor( enabled );
		if ( enabled )
        	super.enable( );
        else
			super.disable();
		super.setEnabledBecauseOfAncestor( enabled );
	}
	
	protected View getFirstFocusableChild( )
	{
		View v = getFirstChild( );
		while ( v != null )
		{
			if ( v.isFocusable( ) ) return v;
			v = v.getSibling( );
        }
        return null;
	}

	protected View getLastFocusableChild( )
	{
		View v = getFirstChild( );
		View p = null;
		while ( v != null )
		{
			if ( v.isFocusable( ) ) p = v;
			v = v.getSibling( );
        }
        return p;
	}		
	
	public void takeFocus( boolean advancing )
	{
		super.takeFocus( advancing );
        int direction = getFocusTraversalDirection( advancing );
		// Focus returns to the child saved by loseFocus when there is one. Otherwise the first or
		// last focusable child gets it, depending on the direction.
		if ( mSaveFocus == null )
		{
			View firstFocusable = ( advancing ) ? getFirstFocusableChild( ) : getLastFocusableChild( );
			setFocusedChild( firstFocusable, direction );
        }
		else
			setFocusedChild( mSaveFocus, direction );
	}

	public void loseFocus( )
	{
		// The focused child is remembered so that a later takeFocus restores it, and then focus is
		// cleared down the chain.
		View saved = getFocusedChild( );
		if ( saved != null ) setFocusedChild( null, 3 );
		mSaveFocus = saved;
		super.loseFocus( );
	}
	
	
	public void setFormatTextForControlWithID( int controlID, String s0 )
	{
		setFormatTextForControlWithID( controlID, s0, null, null );
	}

	public void setFormatTextForControlWithID( int controlID, String s0, String s1 )
	{
		setFormatTextForControlWithID( controlID, s0, s1, null );
	}
	
	public void setFormatTextForControlWithID( int controlID, String s0, String s1, String s2 )
	{
		// The missing arguments are passed as null entries in a three-element array.
		setFormatTextForControlWithID( controlID, new String[] { s0, s1, s2 } );
	}
	
	public void setFormatTextForControlWithID( int controlID, String[] s )
	{
		setFormatTextForControlWithID( controlID, (CharSequence[])s );
	}
	
    public void setFormatTextForControlWithID( int controlID, CharSequence[] s )
    {
    	Control control = getControlWithID( controlID );
		if ( control != null )
		{
        	control.setTitle( StringFormat.withFormat( control.getTitleSequence( ), s ) );
        	// A button is resized to fit its new title.
        	if ( control instanceof Button ) ((Button)control).calcSize( );
		}
    }
	
	public void setFormatTextForTextControlWithID( int controlID, String s0 )
	{
		setFormatTextForTextControlWithID( controlID, s0, null, null );
	}

	public void setFormatTextForTextControlWithID( int controlID, String s0, String s1 )
	{
		setFormatTextForTextControlWithID( controlID, s0, s1, null );
	}
	
	public void setFormatTextForTextControlWithID( int controlID, String s0, String s1, String s2 )
	{
		setFormatTextForTextControlWithID( controlID, new String[] { s0, s1, s2 } );
	}
	
	public void setFormatTextForTextControlWithID( int controlID, String[] s )
	{
		setFormatTextForTextControlWithID( controlID, (CharSequence[])s );
	}
	
    public void setFormatTextForTextControlWithID( int controlID, CharSequence[] s )
    {
    	Control control = getControlWithID( controlID );
		if ( control instanceof TextControl )
		{
        	CharSequence text = StringFormat.withFormat( ((TextControl)control).getTextSequence(), s );
        	if ( control instanceof StaticText )
            	((StaticText)control).setText( text, 16 );
           	else
		    	((TextControl)control).setText( text );
        	return;
        }
    }
	
	public void setFormatDateForControlWithID( int controlID, Date date )
    {
    	Control control = getControlWithID( controlID );
		if ( control != null )
		{
        	control.setTitle( DateFormat.withFormat( control.getTitleSequence( ), date ) );
        	if ( control instanceof Button ) ((Button)control).calcSize( );
		}
    }
	
	public void setFormatDateForTextControlWithID( int controlID, Date date )
    {
    	Control control = getControlWithID( controlID );
		if ( control instanceof TextControl )
		{
        	CharSequence text = DateFormat.withFormat( ((TextControl)control).getTextSequence( ), date );
        	if ( control instanceof StaticText )
            	((StaticText)control).setText( text, 16 );
           	else
		    	((TextControl)control).setText( text );
        	return;
        }
    }

    /** Called when a child Control changes its value. */
    void onChildValueChanged( Control child ){}

    /** Called when a child View changes its position. */
    protected void onChildPositionChanged( View child, int newLeft, int newTop ) {}

    /** Called when a child View changes its size. */
    protected void onChildSizeChanged( View child, int newW, int newH ) {}
    
    /** Called when a child View visibility is changed */
    protected void onChildVisibilityChanged( View child, boolean isVisible ){}

    int mIDOffset;
}
