package danger.app;

import danger.system.Hardware;

import java.util.Vector;

/**
 * The <code>Event</code> class is used to notify <code>Listener</code>s of
 * user interface events.
 * @see Listener
 */

public final class Event implements EventType {
	/**
	 * Constructs an <code>Event</code> object with the specified parameters.
	 * @param l the <code>Listener</code> to receive the event.
	 * @param t the event type.
	 * @param w sub-type of <code>type</code> further describing the event.
	 * @param d optional data associated with the event of type <code>type</code> and sub-type <code>what</code>.
	 * @param m modifier flags for the event.
	 * @param ts timestamp of the event.
	 * @param arg optional object passed to the recipient of the event.
	 */
	public Event (Listener l, int t, int w, int d, int m, int ts, Object arg)
		{
		target = l;
		type = t;
		what = w;
		data = d;
		modifiers = m;
		timestamp = ts;
		argument = arg;
		sent = false;
		}

	public Event (Listener l, int t, int w, int d, Object arg)
		{
		// The shorter constructors stamp the current system time and default the missing integers
		// to 0, and the missing target and argument to null.
		this (l, t, w, d, 0, Hardware.getSystemTime(), arg);
		}
	
	public Event (Listener l, int t, int w, int d)
		{
		this (l, t, w, d, 0, Hardware.getSystemTime(), null);
		}

	public Event (Listener l, int t, int w, int d, int state)
		{
		this (l, t, w, d, state, Hardware.getSystemTime(), null);
		}
	
	public Event (int t, int w, Object arg)
		{
		this (null, t, w, 0, 0, Hardware.getSystemTime(), arg);
		}

	public Event (int t, int w, int d, Object arg)
		{
		this (null, t, w, d, 0, Hardware.getSystemTime(), arg);
		}

	public Event (int t, int w, int d)
		{
		this (null, t, w, d, 0, Hardware.getSystemTime(), null);
		}

	public Event (Listener l, int t, int w)
		{
		this (l, t, w, 0, 0, Hardware.getSystemTime(), null);
		}
	
	public Event (int t, int w)
	   {
	   this (null, t, w, 0, 0, Hardware.getSystemTime(), null);
	   }
	
	public Event (Listener l, int t)
		{
		this (l, t, 0, 0, 0, Hardware.getSystemTime(), null);
		}
	
	public Event (int t)
	   {
		this (null, t, 0, 0, 0, Hardware.getSystemTime(), null);
	   }

	public Event ()
		{
		this (null, 0, 0, 0, 0, Hardware.getSystemTime(), null);
		}
	
	/**
	 * Copies the public fields, including keycode. The queue links and the sent flag keep their
	 * field defaults, so the copy is unlinked and unsent.
	 */
	public Event (Event event)
		{
		type = event.type;
		what = event.what;
		data = event.data;
		modifiers = event.modifiers;
		timestamp = event.timestamp;
		argument = event.argument;
		target = event.target;
		keycode = event.keycode;
		}

	/**
	 * Leaves every field at its Java default, timestamp 0 included. The no-argument public
	 * constructor differs by stamping the current system time.
	 */
	private Event (boolean makeBlankEvent)
		{
		// parameter is to make this constructor different than all others
		}

	public static Event makeBlankEvent()
		{
		return new Event(false);
		}

	/**
	 * Reinitialises a reused event from another one. The links and the sent flag are cleared so
	 * the object can be queued again as if new.
	 */
	void init (Event event)
		{
		target = event.target;
		type = event.type;
		what = event.what;
		keycode = event.keycode;
		data = event.data;
		modifiers = event.modifiers;
		timestamp = event.timestamp;
		argument = event.argument;
		next = null;
		prev = null;
		sent = false;
		}

	/**
	 * Full reset used by all the shorter init overloads. Unlike the constructors, it also clears
	 * keycode and the queue links.
	 */
	void init (Listener l, int t, int w, int d, int m, int ts, Object arg)
		{
		target = l;
		type = t;
		what = w;
		// No keycode parameter exists here, so a value left from earlier use must not carry over.
		keycode = 0;
		data = d;
		modifiers = m;
		timestamp = ts;
		argument = arg;
		next = null;
		prev = null;
		sent = false;
		}

	void init (Listener l, int t, int w, int d, Object arg)
		{
		init (l, t, w, d, 0, Hardware.getSystemTime(), arg);
		}
	
	void init (Listener l, int t, int w, int d)
		{
		init (l, t, w, d, 0, Hardware.getSystemTime(), null);
		}

	void init (Listener l, int t, int w, int d, int state)
		{
		init (l, t, w, d, state, Hardware.getSystemTime(), null);
		}

	void init (int t, int w, int d, Object arg)
		{
		init (null, t, w, d, 0, Hardware.getSystemTime(), arg);
		}

	void init (int t, int w, int d)
		{
		init (null, t, w, d, 0, Hardware.getSystemTime(), null);
		}

	void init (Listener l, int t, int w)
	  	{
		init (l, t, w, 0, 0, Hardware.getSystemTime(), null);
 		}
	
	void init (int t, int w)
	   {
	   init (null, t, w, 0, 0, Hardware.getSystemTime(), null);
	   }
	
	void init (Listener l, int t)
		{
		init (l, t, 0, 0, 0, Hardware.getSystemTime(), null);
		}
	
	void init (int t)
	   {
		init (null, t, 0, 0, 0, Hardware.getSystemTime(), null);
	   }

	void init ()
		{
		init (null, 0, 0, 0, 0, Hardware.getSystemTime(), null);
		}
	
	public void setListener (Listener l)
		{
		target = l;
		}
	
	public Listener getListener()
		{
		return target;
		}

	public void setArgument(Object arg)
		{
		argument = arg;
		}

	public final Object getArgument()
		{
		return argument;
		}

	public void setType(int t)
		{
		type = t;
		}

	public final int getType()
		{
		return type;
		}

	public void setWhat(int w)
		{
		what = w;
		}

	public final int getWhat()
		{
		return what;
		}

	public void setData(int d)
		{
		data = d;
		}

	public final int getData()
		{
		return data;
		}

	public void setKeyCode(int k)
		{
		keycode = k;
		}

	public final int getKeyCode()
		{
		return keycode;
		}

	public void setModifiers(int m)
		{
		modifiers = m;
		}
	
	public final int getModifiers()
		{
		return modifiers;
		}

	public void setTimeStamp(int ts)
		{
		timestamp = ts;
		}

	public final int getTimeStamp()
		{
		return timestamp;
		}
		
	public void sendToTarget()
		{
		// With no target the event is silently dropped.
		if (target != null) target.sendEvent(this); // call Listener.sendEvent()
		}

 	public boolean modifierIsActive(int modifier)
 		{
		// True only when every bit in the mask is set in modifiers, so a mask of 0 always returns
		// true and a multi-bit mask needs all of its bits.
		return (modifiers & modifier) == modifier;
 		}
	
 	public boolean modifierIsChorded()
 		{
		// Bits 0x40 and 0x80 are ignored and any other modifier bit counts, so 0x40 gives false
		// while 0x41 gives true.
		return (modifiers & ~0xc0) != 0;
 		}

    /**
      * Number of mouse wheel clicks
      **/
    public int getWheelCount () {
        // Only WIDGET_DOWN or WIDGET_UP events whose what is PAGE_DOWN, PAGE_UP or MULTIPLE_WHEEL
        // carry a click count in data. Every other event reports a single click.
        switch(type) {
        case -8:
        case -7:
            switch(what) {
            case -12:
            case -11:
            case -10:
                return data;
            default:
                return 1;
            }
        default:
            return 1;
        }
    }

    /**
      * Horizontal direction of travel
      **/
    public byte getHorizontalCount () {
        // Bits 8 to 15 of data, returned as a signed byte: 0x0100 gives 1 and 0xFF00 gives -1.
        return (byte)((data >> 8) & 0xFF);
    }

    /**
      * Vertical direction of travel
      **/
    public byte getVerticalCount () {
        // The low 8 bits of data as a signed byte: 0x0003 gives 3 and 0x00FF gives -1. Higher bits
        // are ignored.
        return (byte)(data & 0xFF);
    }

	public boolean isKeyEvent()
		{
		switch (type)
			{
			case -6:
			case -38:
			case -75:
			case -5:
			case -74:
			case -73:
				return true;
			}
		return false;
		}

	public boolean isMenuEvent()
		{
		switch (type)
			{
			case -8:
			case -7:
				// Only a BUTTON_MENU press or release counts, and only when modifiers is exactly 0
				// or 0x10 (MENU_BUTTON). Any other modifier bit makes the result false.
				if (what==-4 && 
					(modifiers == 16||modifiers==0))
					return true;
			}
		return false;
		}

	public boolean isUIEvent()
		{
		switch (type)
			{
			case -6:
			case -38:
			case -20:
			case -5:
			case -75:
			case -13:
			case -8:
			case -7:
			case -9:
			case -74:
			case -73:
				return true;
			}
		return false;
		}
	
	//  filter out the super noisy event types from debugPrint
	private static boolean debugPrintIsTooNoisy(int type)
		{
		switch (type)
			{
			case -15:
			case -32:
			case -27:
			case -29:
			case -26:
			case -25:
			case -14:
			case -43:
				return true;
			default:
				return false;
			}
		}
	
	public void debugPrint(String beforeMsg, String afterMsg, boolean doFilter)
		{						
		// Output is one line: count, type, what, optional modifiers, data and timestamp,
		// optionally framed by the two messages.
		String modifierStr, typeStr, whatStr;

		// get the event modifiers
		modifierStr = "";
		if (1 == (modifiers & 1))
			modifierStr += "CAPS|";
		if (2 == (modifiers & 2))
			modifierStr += "ALT|";
		if (4 == (modifiers & 4))
			modifierStr += "SYM|";
		if (8 == (modifiers & 8))
			modifierStr += "BACK_BUTTON|";
		if (0x10 == (modifiers & 0x10))
			modifierStr += "MENU_BUTTON|";
		if (0x20 == (modifiers & 0x20))
			modifierStr += "JUMP_BUTTON|";
		// Drops the trailing separator left by the last flag, so CAPS and ALT print as "CAPS|ALT".
		if (modifierStr.length() > 0 && modifierStr.charAt(modifierStr.length()-1) == '|')
			modifierStr = modifierStr.substring(0, modifierStr.length()-1);

		// get the event type
		String[] names = new String[2];
		debugPrintTypeToString(type, what, data, names);
		typeStr = names[0];
		whatStr = names[1];

		// filter out noisy events and filtered events
		boolean wasFiltered = false;
		// The noisy-type check applies only when doFilter is set. A non-empty filter list below
		// overrides it either way.
		if (doFilter)
			if (debugPrintIsTooNoisy(type) == true) 
				wasFiltered = true;
		if (typeStr.length() > 0)
			{
			int size = sDebugPrintFilter.size();
			// Once any filter entry exists, an event prints only if some entry matches it,
			// whatever the noisy check decided.
			if (size > 0)
				{
				wasFiltered = true;
		
				for (int i=0; i<size; i++)
					{
					// Stops at the first matching entry, since one match is enough to print.
					if (wasFiltered==false) break;
		
					int[] filter = (int[]) sDebugPrintFilter.elementAt(i);
					int filterType = filter[0];
					int filterWhat = filter[1];
					boolean eventIsMouse = (type==-8 || 
											type==-9 ||
											type==-7);
		
					// Key and shortcut entries match on type alone. Widget entries are stored with
					// type 0 and never match here, so they match on what below.
					if (filterType == type) 
						{
						wasFiltered = false;
						}
					else if (eventIsMouse && filterWhat==what)
						{ // only support MouseEvents that are directly specified
						wasFiltered = false;
						}
					}
				}
		
			if (wasFiltered == false)
				{
				if (beforeMsg!=null) System.out.println(beforeMsg);
				
				// Left-pads to 20 characters so the columns line up. Longer names are printed in
				// full, not cut.
				int typePad = 20-typeStr.length();
				for (int i=0; i<typePad; i++) 
					typeStr = " " + typeStr;
				int whatPad = 20-whatStr.length();
				for (int i=0; i<whatPad; i++) 
					whatStr = " " + whatStr;
				
				if (modifierStr.equals("") == false)
					{
					String combo = "[" + modifierStr + "]";
			        // The counter advances only for lines actually printed, so gaps never appear
			        // in the numbering.
			        System.out.println(Integer.toString(sDebugPrintCount++) + " " + typeStr + "(" + whatStr + ", " + combo + ", " + data + ")" + "   " + Integer.toString(timestamp));
					}
				else 
					System.out.println(Integer.toString(sDebugPrintCount++) + " " + typeStr + "(" + whatStr + ", " + data + ")" + "   " + Integer.toString(timestamp));

				if (afterMsg!=null) System.out.println(afterMsg);
				}
			}
			
		return;
		}

	/**
	 * Results come back through names, with names[0] as the type text and names[1] as the what
	 * text. An unlisted type prints as its number.
	 */
	private static void debugPrintTypeToString(int type, int what, int data, String[] names)
		{
		String typeStr = "UNKNOWN";
		String whatStr = "";
		
		switch (type)
			{
			case -73:
				typeStr="RAW_KEY_DOWN";
				break;
			case -74:
				typeStr="RAW_KEY_UP";
				break;
			case -75:
				typeStr="RAW_KEY_REPEAT";
				break;
			case -76:
				typeStr="RAW_KEY_HELD";
				break;
			case -50:
				typeStr="POWER_ON";
				break;
			case -15:
				typeStr="BATTERY_STATE_CHANGED";
				break;
			case -33:
				typeStr="HINGE_CHANGED";
				break;
			case -37:
				typeStr="USB_STATUS";
				break;
			case -39:
				typeStr="HEADSET_STATUS";
				break;
			case -40:
				typeStr="CAMERA_STATUS";
				break;
			case -14:
				typeStr="MINUTE_TICK";
				break;
			case -43:
				typeStr="NETWORK_ACTIVITY";
				break;
			case -25:
				typeStr="SIGNAL_STRENGTH";
				break;
			case -27:
				typeStr="ALARM";
				break;
			case -29:
				typeStr="PERIODIC_PULSE";
				break;
			case -26:
				typeStr="TIMER";
				break;
			case -32:
				typeStr="WINDOW_PAINT";
				break;
			case -16:
				typeStr="MENU_SHOWN";
				break;
			case -17:
				typeStr="MENU_HIDDEN";
				break;
			case -13:
				typeStr="SHORTCUT";
				break;
			case -10:
				typeStr="KEY_META";
				break;
			case -38:
				typeStr="KEY_REPEAT";
				break;
			case -20:
				typeStr="KEY_HELD";
				break;
			case -12:
				typeStr="POWER_SWITCH_UP";
				break;
			case -11:
				typeStr="POWER_SWITCH_DOWN";
				break;
			case -9:		
				typeStr="WIDGET_HELD";
				break;
			case -7:			
				typeStr="WIDGET_UP";
				break;
			case -8:		
				typeStr="WIDGET_DOWN";
				break;
			case -6:
				typeStr="KEY_DOWN";
				break;
			case -5:
				typeStr="KEY_UP";
				break;
			default:
				typeStr=Integer.toString(type);
			}

		switch (type)
			{
			case -73:
			case -74:
			case -75:
			case -76:
				// Raw key events show what in hex followed by its key name, for example
				// 0x20:KEY_Q.
				whatStr="0x"+Integer.toHexString(what)+":"+debugPrintKeycodeToString(what);
				break;
			case -16:
				break;
			case -17:
				break;
			case -33:
				switch (what)
					{
					case -2:
						whatStr = "CLOSED";
						break;	
					case -1:	
						whatStr = "OPENED";
						break;
					}
				break;
			case -13:
				switch (what)
					{
					case 5:
						whatStr = "ARROW_DOWN";
						break;	
					case 6:
						whatStr = "ARROW_UP";
						break;
					case 3:
						whatStr = "ARROW_LEFT";
						break;	
					case 4:
						whatStr = "ARROW_RIGHT";
						break;
					case 7:
						whatStr = "WHEEL";
						break;	
					case 21:
						whatStr = "SEND";
						break;	
					case 2:
						whatStr = "BACK";
						break;	
					case 8:
						whatStr = "DISCARD_KEY";
						break;	
					case 22:
						whatStr = "END";
						break;		
					case 13:
						whatStr = "RETURN_KEY";
						break;	
					case 16:
						whatStr = "CANCEL";
						break;	
					case 18:
						whatStr = "RIGHT_SHOULDER";
						break;
					case 17:
						whatStr = "LEFT_SHOULDER";
						break;
					case 19:
						whatStr = "PAGE_UP_BUTTON";
						break;	
					case 20:
						whatStr = "PAGE_DOWN_BUTTON";
						break;
					default:
						// Other shortcut values are shown as the character with that code.
						whatStr = ""+(char)what;
					}
				break;
			case -6:
				// For key events, both what and data are shown as characters.
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case -5:	
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";

				break;	
			case -38:
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case -20:	
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case -10:	
				switch (what)
					{
					case -6:	
						whatStr = "SHIFT_ALT";
						break;							
					case -5:
						whatStr = "ALT_LOCKED";
						break;	
					case -4:	
						whatStr = "CAPS_LOCKED";
						break;
					case -3:
						whatStr = "ALT";
						break;
					case -2:
						whatStr = "CAPS";
						break;							
					case -1:
						whatStr = "NONE";
						break;
					default:
						whatStr = "UNKNOWN";
					}
				break;
			case -7:	
			case -8:
			case -9:
				// A widget what outside this table leaves the text empty.
				switch (what)
					{
					case -31:
						whatStr = "TRACKBALL_DOWN";
						break;
					case -30:
						whatStr = "TRACKBALL_UP";
						break;
					case -29:
						whatStr = "TRACKBALL_RIGHT";
						break;
					case -28:
						whatStr = "TRACKBALL_LEFT";
						break;
					case -27:
						whatStr = "ARROW_DOWN_RIGHT";
						break;
					case -26:
						whatStr = "ARROW_UP_RIGHT";
						break;
					case -25:
						whatStr = "ARROW_DOWN_LEFT";
						break;
					case -24:
						whatStr = "ARROW_UP_LEFT";
						break;
					case -20:
						whatStr = "CANCEL";
						break;
					case -19:
						whatStr = "DONE";
						break;
					case -18:
						whatStr = "RIGHT_SHOULDER";
						break;
					case -17:
						whatStr = "LEFT_SHOULDER";
						break;
					case -16:
						whatStr = "VOLUME_DOWN";
						break;
					case -15:
						whatStr = "VOLUME_UP";
						break;
					case -14:
						whatStr = "END";
						break;
					case -13:
						whatStr = "SEND";
						break;
					case -12:
						whatStr = "PAGE_DOWN";
						break;
					case -11:
						whatStr = "PAGE_UP";
						break;
					case -10:
						whatStr = "MULTIPLE_WHEEL";
						break;
					case -9:
						whatStr = "BUTTON_JUMP";
						break;
					case -8:
						whatStr = "ARROW_DOWN";
						break;
					case -7:
						whatStr = "ARROW_RIGHT";
						break;
					case -6:
						whatStr = "ARROW_UP";
						break;
					case -5:
						whatStr = "ARROW_LEFT";
						break;
					case -4:
						whatStr = "BUTTON_MENU";
						break;
					case -3:
						whatStr = "BUTTON_BACK";
						break;
					case -2:
						whatStr = "WHEEL_BUTTON";
						break;
					case -1:
						whatStr = "WHEEL";
						break;
					}
				break;	
			default:
				whatStr=Integer.toString(what);
			}
		
		names[0] = typeStr;
		names[1] = whatStr;
		return;
		}
	
	/**
	 * Key and shortcut names fill slot 0 and leave slot 1 at 0. Widget names fill slot 1 and leave
	 * slot 0 at 0. An unknown name sets both slots to -1.
	 */
	private static void debugPrintNameToEvent(String name, int[] eventArray)
		{
		eventArray[0]=0;
		eventArray[1]=0;

		if (name.equalsIgnoreCase("key_down"))
			{
			eventArray[0]=-6;
			return;
			}
		
		if (name.equalsIgnoreCase("key_meta"))
			{
			eventArray[0]=-10;
			return;
			}
		
		if (name.equalsIgnoreCase("key_repeat"))
			{
			eventArray[0]=-38;
			return;
			}
		
		if (name.equalsIgnoreCase("key_up"))
			{
			eventArray[0]=-5;
			return;
			}
		
		if (name.equalsIgnoreCase("key_held"))
			{
			eventArray[0]=-20;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_down"))
			{
			eventArray[0]=-73;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_repeat"))
			{
			eventArray[0]=-75;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_up"))
			{
			eventArray[0]=-74;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_held"))
			{
			eventArray[0]=-76;
			return;
			}
		
		if (name.equalsIgnoreCase("shortcut"))
			{
			eventArray[0]=-13;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_down"))
			{
			eventArray[1]=-8;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_up"))
			{
			eventArray[1]=-6;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_left"))
			{
			eventArray[1]=-5;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_right"))
			{
			eventArray[1]=-7;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_up_left"))
			{
			eventArray[1]=-24;
			return;
			}

		if (name.equalsIgnoreCase("arrow_up_right"))
			{
			eventArray[1]=-26;
			return;
			}

		if (name.equalsIgnoreCase("arrow_down_left"))
			{
			eventArray[1]=-25;
			return;
			}

		if (name.equalsIgnoreCase("arrow_down_right"))
			{
			eventArray[1]=-27;
			return;
			}

		if (name.equalsIgnoreCase("back"))
			{
			eventArray[1]=-3;
			return;
			}
		
		if (name.equalsIgnoreCase("cancel"))
			{
			eventArray[1]=-20;
			return;
			}
		
		if (name.equalsIgnoreCase("done"))
			{
			eventArray[1]=-19;
			return;
			}

		if (name.equalsIgnoreCase("end"))
			{
			eventArray[1]=-14;
			return;
			}

		if (name.equalsIgnoreCase("jump"))
			{
			eventArray[1]=-9;
			return;
			}

		if (name.equalsIgnoreCase("menu"))
			{
			eventArray[1]=-4;
			return;
			}

		if (name.equalsIgnoreCase("send"))
			{
			eventArray[1]=-13;
			return;
			}

		if (name.equalsIgnoreCase("left_shoulder"))
			{
			eventArray[1]=-17;
			return;
			}

		if (name.equalsIgnoreCase("right_shoulder"))
			{
			eventArray[1]=-18;
			return;
			}

		if (name.equalsIgnoreCase("wheel"))
			{
			eventArray[1]=-1;
			return;
			}

		if (name.equalsIgnoreCase("multiple_wheel"))
			{
			eventArray[1]=-10;
			return;
			}

		if (name.equalsIgnoreCase("volume_up"))
			{
			eventArray[1]=-15;
			return;
			}

		if (name.equalsIgnoreCase("volume_down"))
			{
			eventArray[1]=-16;
			return;
			}

		if (name.equalsIgnoreCase("wheel_button"))
			{
			eventArray[1]=-2;
			return;
			}

		if (name.equalsIgnoreCase("wheel_page_up"))
			{
			eventArray[1]=-11;
			return;
			}

		if (name.equalsIgnoreCase("wheel_page_down"))
			{
			eventArray[1]=-12;
			return;
			}

		// "meta" is an alias that gives the same entry as "key_meta".
		if (name.equalsIgnoreCase("meta"))
			{
			eventArray[0]=-10;
			return;
			}

		if (name.equalsIgnoreCase("trackball_down"))
			{
			eventArray[1]=-31;
			return;
			}

		if (name.equalsIgnoreCase("trackball_up"))
			{
			eventArray[1]=-30;
			return;
			}

		if (name.equalsIgnoreCase("trackball_left"))
			{
			eventArray[1]=-28;
			return;
			}

		if (name.equalsIgnoreCase("trackball_right"))
			{
			eventArray[1]=-29;
			return;
			}

		// Callers check slot 0 for -1. A widget name never sets slot 0 to -1, so this is the only
		// way to signal failure.
		eventArray[0]=-1;
		eventArray[1]=-1;
		return;
		}

	private static String debugPrintKeycodeToString(int keycode)
		{
		switch (keycode)
			{
			case 107: return ("WHEEL_UP");
			case 108: return ("WHEEL_DOWN");
			case 109: return ("BUTTON_PAGE_UP");
			case 110: return ("BUTTON_PAGE_DOWN");
			case 102: return ("KEY_SIM");
			case 100: return ("KEY_POWER");
			case 103: return ("BUTTON_JUMP");
			case 104: return ("BUTTON_MENU");
			case 105: return ("BUTTON_BACK");
			case 106: return ("BUTTON_WHEEL");

			case 99: return ("BUTTON_RIGHT_ARROW");
			case 98: return ("BUTTON_LEFT_ARROW");
			case 97: return ("BUTTON_DOWN_ARROW");
			case 96: return ("BUTTON_UP_ARROW");
			case 92: return ("KEY_DEL");
			case 93: return ("KEY_ENTER");
			case 80: return ("KEY_COMMA");
			case 81: return ("KEY_AT");
			case 82: return ("KEY_PERIOD");
			case 83: return ("KEY_QUESTION_MARK");
			case 84: return ("KEY_LEFT_SPACE");
			case 85: return ("KEY_MIDDLE_SPACE");
			case 86: return ("KEY_RIGHT_SPACE");
			case 87: return ("KEY_SYM");
			case 89: return ("KEY_LEFT_ALT");
			case 88: return ("KEY_LEFT_SHIFT");
			case 91: return ("KEY_RIGHT_ALT");
			case 90: return ("KEY_RIGHT_SHIFT");
			case 16: return ("KEY_1");
			case 17: return ("KEY_2");
			case 18: return ("KEY_3");
			case 19: return ("KEY_4");
			case 20: return ("KEY_5");
			case 21: return ("KEY_6");
			case 22: return ("KEY_7");
			case 23: return ("KEY_8");
			case 24: return ("KEY_9");
			case 25: return ("KEY_0");
			case 32: return ("KEY_Q");	
			case 33: return ("KEY_W");
			case 34: return ("KEY_E");
			case 35: return ("KEY_R");	
			case 36: return ("KEY_T");
			case 37: return ("KEY_Y");
			case 38: return ("KEY_U");
			case 39: return ("KEY_I");		
			case 40: return ("KEY_O");
			case 41: return ("KEY_P");
			case 48: return ("KEY_A");	
			case 49: return ("KEY_S");
			case 50: return ("KEY_D");
			case 51: return ("KEY_F");	
			case 52: return ("KEY_G");
			case 53: return ("KEY_H");
			case 54: return ("KEY_J");
			case 55: return ("KEY_K");		
			case 56: return ("KEY_L");
			case 64: return ("KEY_Z");	
			case 65: return ("KEY_X");
			case 66: return ("KEY_C");
			case 67: return ("KEY_V");	
			case 68: return ("KEY_B");
			case 69: return ("KEY_N");
			case 70: return ("KEY_M");
			case 101: return ("KEY_RESET");
			case 116: return ("BUTTON_VOLUME_DOWN");
			case 115: return ("BUTTON_VOLUME_UP");
			case 114: return ("BUTTON_RIGHT_SHOULDER");
			case 113: return ("BUTTON_LEFT_SHOULDER");
			case 112: return ("BUTTON_CANCEL");
			case 111: return ("BUTTON_DONE");
			}
		
		return ("UNKNOWN");
		}
	
	public void debugPrint()
		{
		debugPrint(null, null, true);
		}

	public void debugPrint(String beforeMsg, String afterMsg)
		{
		debugPrint(beforeMsg, afterMsg, true);
		}

	public static void debugPrintFilterAdd(String name)
		{
		int[] eventArray = new int[2];
		debugPrintNameToEvent(name, eventArray);
		// Only slot 0 marks an unknown name, because widget entries keep 0 there.
		if (eventArray[0]==-1)
			{
			System.out.println("Unknown event: " + name);
			return;
			}

		// compare by content; a fresh array never equals a stored one
		int size = sDebugPrintFilter.size();
		for (int i=0; i<size; i++)
			{
			int[] filterEvent = (int[]) sDebugPrintFilter.elementAt(i);
			if (filterEvent[0] == eventArray[0] &&
				filterEvent[1] == eventArray[1]) return;
			}

		System.out.println("Adding event to filter: " + name);
		// Entries are int[2] arrays holding {type, what}.
		sDebugPrintFilter.addElement(eventArray);
		return;
		}

	public static void debugPrintFilterRemove(String name)
		{
		int[] eventArray = new int[2];
		debugPrintNameToEvent(name, eventArray);
		if (eventArray[0]==-1)
			{
			System.out.println("Unknown event: " + name);
			return;
			}

		// Keeps the stored instance itself. Vector.removeElement compares with equals, which for
		// arrays means identity, so the freshly built array would never match.
		int[] matchedEvent = null;
		
		int size = sDebugPrintFilter.size();
		for (int i=0; i<size; i++)
			{
			int[] filterEvent = (int[]) sDebugPrintFilter.elementAt(i);
			if (filterEvent[0] == eventArray[0] &&
				filterEvent[1] == eventArray[1])
				{
				matchedEvent = filterEvent;
				break;
				}
			}
		
		if (matchedEvent==null) 
			{
			System.out.println("Event not in filter: " + name);
			return;
			}

		System.out.println("Removing event from filter: " + name);
		sDebugPrintFilter.removeElement(matchedEvent);
		return;
		}

	public static void debugPrintFilterClear()
		{
		sDebugPrintFilter.removeAllElements();
		return;
		}

	public static void debugPrintFilterDump()
		{
		// Prints each entry with its index, in insertion order.
		int size = sDebugPrintFilter.size();
		for (int i=0; i<size; i++)
			{
			int[] filterEvent = (int[]) sDebugPrintFilter.elementAt(i);
			int type = filterEvent[0];
			int what = filterEvent[1];
			
			String[] names = new String[2];
			
			// widget filter entries only carry a "what" value; print them
			// as WIDGET_UP so the name of the "what" is shown instead
			if (type==0) type=-7;
						
			// Filter entries carry no data, so 0 is passed.
			debugPrintTypeToString(type,what,0,names);
			// For widget entries the type name adds nothing, so the what name is printed instead.
			if (names[0].equals("WIDGET_UP")) names[0] = names[1];
			System.out.println(i + ": " + names[0]);
			}
		return;
		}

	public static void debugPrintFilterAddAll()
		{
		// Clears first so the list ends up holding exactly these entries. Adding an entry twice
		// would have been skipped anyway.
		debugPrintFilterClear();
		debugPrintFilterAdd("arrow_down");
		debugPrintFilterAdd("arrow_down_left");
		debugPrintFilterAdd("arrow_down_right");
		debugPrintFilterAdd("arrow_left");
		debugPrintFilterAdd("arrow_right");
		debugPrintFilterAdd("arrow_up");
		debugPrintFilterAdd("arrow_up_left");
		debugPrintFilterAdd("arrow_up_right");
		debugPrintFilterAdd("back");
		debugPrintFilterAdd("cancel");
		debugPrintFilterAdd("done");
		debugPrintFilterAdd("end");
		debugPrintFilterAdd("jump");
		debugPrintFilterAdd("key_down");
		debugPrintFilterAdd("key_held");
		debugPrintFilterAdd("key_repeat");
		debugPrintFilterAdd("key_up");
		debugPrintFilterAdd("left_shoulder");
		debugPrintFilterAdd("menu");
		debugPrintFilterAdd("meta");
		debugPrintFilterAdd("multiple_wheel");
		debugPrintFilterAdd("raw_key_down");
		debugPrintFilterAdd("raw_key_held");
		debugPrintFilterAdd("raw_key_repeat");
		debugPrintFilterAdd("raw_key_up");
		debugPrintFilterAdd("right_shoulder");
		debugPrintFilterAdd("send");
		debugPrintFilterAdd("shortcut");
		debugPrintFilterAdd("volume_down");
		debugPrintFilterAdd("volume_up");
		debugPrintFilterAdd("wheel");
		debugPrintFilterAdd("wheel_button");
		debugPrintFilterAdd("wheel_page_down");
		debugPrintFilterAdd("wheel_page_up");
		debugPrintFilterAdd("trackball_left");
		debugPrintFilterAdd("trackball_right");
		debugPrintFilterAdd("trackball_up");
		debugPrintFilterAdd("trackball_down");
		return;
		}
	
	//---------------------
	// Data
	//---------------------
	
	private static int sDebugPrintCount;
	/**
	 * Static, so one filter list is shared by every event. Each element is an int[2] of {type,
	 * what}.
	 */
	private static Vector sDebugPrintFilter = new Vector();
	
	/**
	 * These fields are public and can be changed directly, bypassing the setters.
	 */
	public 	int type;
	public 	int what;
	public 	int keycode;
	public 	int data;  
	public 	int modifiers;
	public 	int timestamp;
	
	public 	Object argument;
	public 	Listener target;
	
	/**
	 * Queue links. Both init forms reset them to null.
	 */
	Event next;
	Event prev;

	/**
	 * Set false by the main constructor and by init, and left at its default by the copy
	 * constructor.
	 */
	boolean sent;
	};
