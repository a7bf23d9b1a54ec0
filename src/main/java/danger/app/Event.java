/*
 * Event carries one user-interface or system event: the receiving listener, a type, a "what"
 * sub-type, a key code, an int of data, modifier flags, a timestamp and an optional argument
 * object. Public constructors and package-private init overloads fill these fields, defaulting
 * whatever is omitted to zero or null and stamping the time from Hardware.getSystemTime(). The
 * init forms also clear the next/prev links and the sent flag, so one instance can be refilled and
 * reused. sendToTarget hands the event to its listener, and several query methods classify it by
 * type, "what" and modifiers. The debugPrint family formats events to standard output, and a
 * static filter list shared by every Event decides which ones get printed.
 */
package danger.app;

import danger.system.Hardware;
import danger.system.RawKeymap;
import danger.ui.Shortcut;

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
		// Every convenience constructor funnels into this one with zero for missing ints, null for
		// missing objects and the current system time. keycode is never assigned here, so it keeps
		// its default of 0.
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
	 * Copies the public fields, keycode included. next, prev and sent are not copied, so the copy
	 * starts unlinked with sent false by Java default.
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
	 * Assigns nothing, so every field keeps its Java default, including a timestamp of 0. The
	 * no-argument constructor, by contrast, stamps the current system time.
	 */
	private Event (boolean makeBlankEvent)
		{
		// parameter is to make this constructor different than all others
		}

	/**
	 * Builds an all-default event without calling Hardware.getSystemTime(); callers are expected
	 * to fill it later, for example through an init overload.
	 */
	public static Event makeBlankEvent()
		{
		return new Event(false);
		}

	/**
	 * Unlike the copy constructor, this also resets next, prev and sent. A recycled instance is
	 * therefore detached from whatever it was linked to before and reads as not yet sent.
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
	 * Resets keycode to 0 explicitly, because a reused instance may still hold the key code from
	 * an earlier event.
	 */
	void init (Listener l, int t, int w, int d, int m, int ts, Object arg)
		{
		target = l;
		type = t;
		what = w;
		keycode = 0;
		data = d;
		modifiers = m;
		timestamp = ts;
		argument = arg;
		next = null;
		prev = null;
		sent = false;
		}

	/**
	 * The shorter init overloads below mirror the constructors: modifiers default to 0, the
	 * timestamp to the current system time, and missing listener or argument to null.
	 */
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
		
	/**
	 * Does nothing when no target is set. This method does not change the sent flag itself.
	 */
	public void sendToTarget()
		{
		if (target != null) target.sendEvent(this); // call Listener.sendEvent()
		}

 	/**
 	 * Returns true only when every bit of the mask is set. For example, with modifiers 0x0C, a
 	 * mask of 0x04 gives true and a mask of 0x05 gives false. A mask of 0 always gives true.
 	 */
 	public boolean modifierIsActive(int modifier)
 		{
		return (modifiers & modifier) == modifier;
 		}
	
 	/**
 	 * Returns true when any modifier bit outside 0xC0 is set. For example, modifiers 0x40 gives
 	 * false and 0x41 gives true.
 	 */
 	public boolean modifierIsChorded()
 		{
		return (modifiers & ~0xc0) != 0;
 		}

    /**
      * Number of mouse wheel clicks
      **/
    public int getWheelCount () {
        // Returns the data value only for widget down/up events whose "what" is a page-wheel or
        // multiple-wheel code. Every other event counts as a single click.
        switch(type) {
        case EVENT_WIDGET_DOWN:
        case EVENT_WIDGET_UP:
            switch(what) {
            case DEVICE_WHEEL_PAGE_DOWN:
            case DEVICE_WHEEL_PAGE_UP:
            case DEVICE_MULTIPLE_WHEEL:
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
        // Takes bits 8–15 of data as a signed byte. For example, data 0xFF02 gives a horizontal
        // count of (byte)0xFF = -1 and a vertical count of 2.
        return (byte)((data >> 8) & 0xFF);
    }

    /**
      * Vertical direction of travel
      **/
    public byte getVerticalCount () {
        // Takes the low 8 bits of data as a signed byte, so 0x80–0xFF read as negative travel.
        return (byte)(data & 0xFF);
    }

	public boolean isKeyEvent()
		{
		// Only the six down, up and repeat types, both cooked and raw, return true. The held types
		// and EVENT_KEY_META fall through to false.
		switch (type)
			{
			case EVENT_KEY_DOWN:
			case EVENT_KEY_REPEAT:
			case EVENT_RAW_KEY_REPEAT:
			case EVENT_KEY_UP:
			case EVENT_RAW_KEY_UP:
			case EVENT_RAW_KEY_DOWN:
				return true;
			}
		return false;
		}

	public boolean isMenuEvent()
		{
		// A menu-button widget event qualifies only when modifiers are exactly the menu-button
		// flag or exactly zero. Any other combination leaves the switch without returning and
		// yields false.
		switch (type)
			{
			case EVENT_WIDGET_DOWN:
			case EVENT_WIDGET_UP:
				if (what==DEVICE_BUTTON_MENU && 
					(modifiers == EVENT_MODIFIER_MENU_BUTTON||modifiers==0))
					return true;
			}
		return false;
		}

	public boolean isUIEvent()
		{
		// Unlike isKeyEvent, this counts EVENT_KEY_HELD, EVENT_SHORTCUT and the three widget
		// types. EVENT_RAW_KEY_HELD and EVENT_KEY_META still return false.
		switch (type)
			{
			case EVENT_KEY_DOWN:
			case EVENT_KEY_REPEAT:
			case EVENT_KEY_HELD:
			case EVENT_KEY_UP:
			case EVENT_RAW_KEY_REPEAT:
			case EVENT_SHORTCUT:
			case EVENT_WIDGET_DOWN:
			case EVENT_WIDGET_UP:
			case EVENT_WIDGET_HELD:
			case EVENT_RAW_KEY_UP:
			case EVENT_RAW_KEY_DOWN:
				return true;
			}
		return false;
		}
	
	//  filter out the super noisy event types from debugPrint
	private static boolean debugPrintIsTooNoisy(int type)
		{
		// Consulted only when debugPrint is called with doFilter true.
		switch (type)
			{
			case EVENT_BATTERY_STATE_CHANGED:
			case EVENT_WINDOW_PAINT:
			case EVENT_ALARM:
			case EVENT_PERIODIC_PULSE:
			case EVENT_TIMER:
			case EVENT_SIGNAL_STRENGTH:
			case EVENT_MINUTE_TICK:
			case EVENT_NETWORK_ACTIVITY:
				return true;
			default:
				return false;
			}
		}
	
	/**
	 * Builds a modifier string, asks debugPrintTypeToString for the type and "what" names, decides
	 * whether the event is filtered, and prints one padded line framed by the optional before and
	 * after messages.
	 */
	public void debugPrint(String beforeMsg, String afterMsg, boolean doFilter)
		{						
		String modifierStr, typeStr, whatStr;

		// get the event modifiers
		modifierStr = "";
		// Each set flag is appended with a trailing bar, and the last bar is trimmed afterwards.
		// For example, CAPS plus ALT becomes "CAPS|ALT".
		if (EVENT_MODIFIER_CAPS == (modifiers & EVENT_MODIFIER_CAPS))
			modifierStr += "CAPS|";
		if (EVENT_MODIFIER_ALT == (modifiers & EVENT_MODIFIER_ALT))
			modifierStr += "ALT|";
		if (EVENT_MODIFIER_SYM == (modifiers & EVENT_MODIFIER_SYM))
			modifierStr += "SYM|";
		if (EVENT_MODIFIER_BACK_BUTTON == (modifiers & EVENT_MODIFIER_BACK_BUTTON))
			modifierStr += "BACK_BUTTON|";
		if (EVENT_MODIFIER_MENU_BUTTON == (modifiers & EVENT_MODIFIER_MENU_BUTTON))
			modifierStr += "MENU_BUTTON|";
		if (EVENT_MODIFIER_JUMP_BUTTON == (modifiers & EVENT_MODIFIER_JUMP_BUTTON))
			modifierStr += "JUMP_BUTTON|";
		if (modifierStr.length() > 0 && modifierStr.charAt(modifierStr.length()-1) == '|')
			modifierStr = modifierStr.substring(0, modifierStr.length()-1);

		// get the event type
		String[] names = new String[2];
		debugPrintTypeToString(type, what, data, names);
		typeStr = names[0];
		whatStr = names[1];

		// filter out noisy events and filtered events
		boolean wasFiltered = false;
		if (doFilter)
			if (debugPrintIsTooNoisy(type) == true) 
				wasFiltered = true;
		if (typeStr.length() > 0)
			{
			// A non-empty filter list acts as an allow-list. The event starts out hidden and is
			// shown only if some entry matches, and this replaces the noisy-type result above. So
			// a noisy type that has its own entry is still printed, while with an empty list only
			// the noisy check applies.
			int size = sDebugPrintFilter.size();
			if (size > 0)
				{
				wasFiltered = true;
		
				for (int i=0; i<size; i++)
					{
					// Stops scanning once an earlier entry has matched.
					if (wasFiltered==false) break;
		
					int[] filter = (int[]) sDebugPrintFilter.elementAt(i);
					int filterType = filter[0];
					int filterWhat = filter[1];
					boolean eventIsMouse = (type==EVENT_WIDGET_DOWN || 
											type==EVENT_WIDGET_HELD ||
											type==EVENT_WIDGET_UP);
		
					// An entry made from a key-type name matches on type. An entry made from a
					// device name has type 0 and matches widget down/held/up events by their
					// "what" value.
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
				
				// Left-pads the type and "what" names to 20 characters. Longer names are left as
				// they are, because the loop runs zero times.
				int typePad = 20-typeStr.length();
				for (int i=0; i<typePad; i++) 
					typeStr = " " + typeStr;
				int whatPad = 20-whatStr.length();
				for (int i=0; i<whatPad; i++) 
					whatStr = " " + whatStr;
				
				// An example line is "12 <padded type>(<padded what>, [CAPS|ALT], 65)
				// <timestamp>". The bracketed part is omitted when no listed modifier is set.
				// sDebugPrintCount advances only for lines actually printed.
				if (modifierStr.equals("") == false)
					{
					String combo = "[" + modifierStr + "]";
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
	 * Writes the type name into names[0] and the "what" text into names[1], so the array must hold
	 * at least two slots. An unrecognised type is shown as its decimal number.
	 */
	private static void debugPrintTypeToString(int type, int what, int data, String[] names)
		{
		String typeStr = "UNKNOWN";
		String whatStr = "";
		
		switch (type)
			{
			case EVENT_RAW_KEY_DOWN:
				typeStr="RAW_KEY_DOWN";
				break;
			case EVENT_RAW_KEY_UP:
				typeStr="RAW_KEY_UP";
				break;
			case EVENT_RAW_KEY_REPEAT:
				typeStr="RAW_KEY_REPEAT";
				break;
			case EVENT_RAW_KEY_HELD:
				typeStr="RAW_KEY_HELD";
				break;
			case EVENT_POWER_ON:
				typeStr="POWER_ON";
				break;
			case EVENT_BATTERY_STATE_CHANGED:
				typeStr="BATTERY_STATE_CHANGED";
				break;
			case EVENT_HINGE_CHANGED:
				typeStr="HINGE_CHANGED";
				break;
			case EVENT_USB_STATUS:
				typeStr="USB_STATUS";
				break;
			case EVENT_HEADSET_STATUS:
				typeStr="HEADSET_STATUS";
				break;
			case EVENT_CAMERA_STATUS:
				typeStr="CAMERA_STATUS";
				break;
			case EVENT_MINUTE_TICK:
				typeStr="MINUTE_TICK";
				break;
			case EVENT_NETWORK_ACTIVITY:
				typeStr="NETWORK_ACTIVITY";
				break;
			case EVENT_SIGNAL_STRENGTH:
				typeStr="SIGNAL_STRENGTH";
				break;
			case EVENT_ALARM:
				typeStr="ALARM";
				break;
			case EVENT_PERIODIC_PULSE:
				typeStr="PERIODIC_PULSE";
				break;
			case EVENT_TIMER:
				typeStr="TIMER";
				break;
			case EVENT_WINDOW_PAINT:
				typeStr="WINDOW_PAINT";
				break;
			case EVENT_MENU_SHOWN:
				typeStr="MENU_SHOWN";
				break;
			case EVENT_MENU_HIDDEN:
				typeStr="MENU_HIDDEN";
				break;
			case EVENT_SHORTCUT:
				typeStr="SHORTCUT";
				break;
			case EVENT_KEY_META:
				typeStr="KEY_META";
				break;
			case EVENT_KEY_REPEAT:
				typeStr="KEY_REPEAT";
				break;
			case EVENT_KEY_HELD:
				typeStr="KEY_HELD";
				break;
			case EVENT_POWER_SWITCH_UP:
				typeStr="POWER_SWITCH_UP";
				break;
			case EVENT_POWER_SWITCH_DOWN:
				typeStr="POWER_SWITCH_DOWN";
				break;
			case EVENT_WIDGET_HELD:		
				typeStr="WIDGET_HELD";
				break;
			case EVENT_WIDGET_UP:			
				typeStr="WIDGET_UP";
				break;
			case EVENT_WIDGET_DOWN:		
				typeStr="WIDGET_DOWN";
				break;
			case EVENT_KEY_DOWN:
				typeStr="KEY_DOWN";
				break;
			case EVENT_KEY_UP:
				typeStr="KEY_UP";
				break;
			default:
				typeStr=Integer.toString(type);
			}

		switch (type)
			{
			case EVENT_RAW_KEY_DOWN:
			case EVENT_RAW_KEY_UP:
			case EVENT_RAW_KEY_REPEAT:
			case EVENT_RAW_KEY_HELD:
				// Raw key events show "what" as "0x" plus lowercase hex, then a colon and the
				// RawKeymap name, or UNKNOWN when none matches.
				whatStr="0x"+Integer.toHexString(what)+":"+debugPrintKeycodeToString(what);
				break;
			// Menu shown/hidden events leave the "what" text empty.
			case EVENT_MENU_SHOWN:
				break;
			case EVENT_MENU_HIDDEN:
				break;
			case EVENT_HINGE_CHANGED:
				// A hinge value other than closed or opened leaves the "what" text empty.
				switch (what)
					{
					case WHAT_HINGE_CLOSED:
						whatStr = "CLOSED";
						break;	
					case WHAT_HINGE_OPENED:	
						whatStr = "OPENED";
						break;
					}
				break;
			case EVENT_SHORTCUT:
				switch (what)
					{
					case Shortcut.ARROW_DOWN:
						whatStr = "ARROW_DOWN";
						break;	
					case Shortcut.ARROW_UP:
						whatStr = "ARROW_UP";
						break;
					case Shortcut.ARROW_LEFT:
						whatStr = "ARROW_LEFT";
						break;	
					case Shortcut.ARROW_RIGHT:
						whatStr = "ARROW_RIGHT";
						break;
					case Shortcut.WHEEL:
						whatStr = "WHEEL";
						break;	
					case Shortcut.SEND_BUTTON:
						whatStr = "SEND";
						break;	
					case Shortcut.BACK_BUTTON:
						whatStr = "BACK";
						break;	
					case Shortcut.DISCARD_KEY:
						whatStr = "DISCARD_KEY";
						break;	
					case Shortcut.END_BUTTON:
						whatStr = "END";
						break;		
					case Shortcut.RETURN_KEY:
						whatStr = "RETURN_KEY";
						break;	
					case Shortcut.CANCEL_BUTTON:
						whatStr = "CANCEL";
						break;	
					case Shortcut.RIGHT_SHOULDER_BUTTON:
						whatStr = "RIGHT_SHOULDER";
						break;
					case Shortcut.LEFT_SHOULDER_BUTTON:
						whatStr = "LEFT_SHOULDER";
						break;
					case Shortcut.PAGE_UP_BUTTON:
						whatStr = "PAGE_UP_BUTTON";
						break;	
					case Shortcut.PAGE_DOWN_BUTTON:
						whatStr = "PAGE_DOWN_BUTTON";
						break;
					default:
						// An unlisted shortcut prints "what" as a single character.
						whatStr = ""+(char)what;
					}
				break;
			case EVENT_KEY_DOWN:
				// Cooked key events print "what" and data as quoted characters. For example, what
				// 'a' and data 'A' give 'a':'A'.
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case EVENT_KEY_UP:	
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";

				break;	
			case EVENT_KEY_REPEAT:
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case EVENT_KEY_HELD:	
				whatStr = "'"+(char)what+"'"+":"+"'"+(char)data+"'";
				break;	
			case EVENT_KEY_META:	
				switch (what)
					{
					case DEVICE_META_SHIFT_ALT:	
						whatStr = "SHIFT_ALT";
						break;							
					case DEVICE_META_ALT_LOCKED:
						whatStr = "ALT_LOCKED";
						break;	
					case DEVICE_META_CAPS_LOCKED:	
						whatStr = "CAPS_LOCKED";
						break;
					case DEVICE_META_ALT:
						whatStr = "ALT";
						break;
					case DEVICE_META_CAPS:
						whatStr = "CAPS";
						break;							
					case DEVICE_META_NONE:
						whatStr = "NONE";
						break;
					default:
						whatStr = "UNKNOWN";
					}
				break;
			case EVENT_WIDGET_UP:	
			case EVENT_WIDGET_DOWN:
			case EVENT_WIDGET_HELD:
				// This inner switch has no default, so an unlisted widget "what" prints as an
				// empty string rather than a number.
				switch (what)
					{
					case SystemEventIds.DEVICE_TRACKBALL_DOWN:
						whatStr = "TRACKBALL_DOWN";
						break;
					case SystemEventIds.DEVICE_TRACKBALL_UP:
						whatStr = "TRACKBALL_UP";
						break;
					case SystemEventIds.DEVICE_TRACKBALL_RIGHT:
						whatStr = "TRACKBALL_RIGHT";
						break;
					case SystemEventIds.DEVICE_TRACKBALL_LEFT:
						whatStr = "TRACKBALL_LEFT";
						break;
					case DEVICE_ARROW_DOWN_RIGHT:
						whatStr = "ARROW_DOWN_RIGHT";
						break;
					case DEVICE_ARROW_UP_RIGHT:
						whatStr = "ARROW_UP_RIGHT";
						break;
					case DEVICE_ARROW_DOWN_LEFT:
						whatStr = "ARROW_DOWN_LEFT";
						break;
					case DEVICE_ARROW_UP_LEFT:
						whatStr = "ARROW_UP_LEFT";
						break;
					case DEVICE_BUTTON_CANCEL:
						whatStr = "CANCEL";
						break;
					case DEVICE_BUTTON_DONE:
						whatStr = "DONE";
						break;
					case DEVICE_BUTTON_RIGHT_SHOULDER:
						whatStr = "RIGHT_SHOULDER";
						break;
					case DEVICE_BUTTON_LEFT_SHOULDER:
						whatStr = "LEFT_SHOULDER";
						break;
					case DEVICE_BUTTON_VOLUME_DOWN:
						whatStr = "VOLUME_DOWN";
						break;
					case DEVICE_BUTTON_VOLUME_UP:
						whatStr = "VOLUME_UP";
						break;
					case DEVICE_BUTTON_END:
						whatStr = "END";
						break;
					case DEVICE_BUTTON_SEND:
						whatStr = "SEND";
						break;
					case DEVICE_WHEEL_PAGE_DOWN:
						whatStr = "PAGE_DOWN";
						break;
					case DEVICE_WHEEL_PAGE_UP:
						whatStr = "PAGE_UP";
						break;
					case DEVICE_MULTIPLE_WHEEL:
						whatStr = "MULTIPLE_WHEEL";
						break;
					case DEVICE_BUTTON_JUMP:
						whatStr = "BUTTON_JUMP";
						break;
					case DEVICE_ARROW_DOWN:
						whatStr = "ARROW_DOWN";
						break;
					case DEVICE_ARROW_RIGHT:
						whatStr = "ARROW_RIGHT";
						break;
					case DEVICE_ARROW_UP:
						whatStr = "ARROW_UP";
						break;
					case DEVICE_ARROW_LEFT:
						whatStr = "ARROW_LEFT";
						break;
					case DEVICE_BUTTON_MENU:
						whatStr = "BUTTON_MENU";
						break;
					case DEVICE_BUTTON_BACK:
						whatStr = "BUTTON_BACK";
						break;
					case DEVICE_WHEEL_BUTTON:
						whatStr = "WHEEL_BUTTON";
						break;
					case DEVICE_WHEEL:
						whatStr = "WHEEL";
						break;
					}
				break;	
			default:
				// Any other event type prints "what" as a decimal number.
				whatStr=Integer.toString(what);
			}
		
		names[0] = typeStr;
		names[1] = whatStr;
		return;
		}
	
	/**
	 * Matches the name case-insensitively and returns at the first hit. Key-type names set slot 0
	 * and leave slot 1 at 0, while device names set slot 1 and leave slot 0 at 0. Both "meta" and
	 * "key_meta" map to EVENT_KEY_META.
	 */
	private static void debugPrintNameToEvent(String name, int[] eventArray)
		{
		eventArray[0]=0;
		eventArray[1]=0;

		if (name.equalsIgnoreCase("key_down"))
			{
			eventArray[0]=EVENT_KEY_DOWN;
			return;
			}
		
		if (name.equalsIgnoreCase("key_meta"))
			{
			eventArray[0]=EVENT_KEY_META;
			return;
			}
		
		if (name.equalsIgnoreCase("key_repeat"))
			{
			eventArray[0]=EVENT_KEY_REPEAT;
			return;
			}
		
		if (name.equalsIgnoreCase("key_up"))
			{
			eventArray[0]=EVENT_KEY_UP;
			return;
			}
		
		if (name.equalsIgnoreCase("key_held"))
			{
			eventArray[0]=EVENT_KEY_HELD;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_down"))
			{
			eventArray[0]=EVENT_RAW_KEY_DOWN;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_repeat"))
			{
			eventArray[0]=EVENT_RAW_KEY_REPEAT;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_up"))
			{
			eventArray[0]=EVENT_RAW_KEY_UP;
			return;
			}
		
		if (name.equalsIgnoreCase("raw_key_held"))
			{
			eventArray[0]=EVENT_RAW_KEY_HELD;
			return;
			}
		
		if (name.equalsIgnoreCase("shortcut"))
			{
			eventArray[0]=EVENT_SHORTCUT;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_down"))
			{
			eventArray[1]=DEVICE_ARROW_DOWN;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_up"))
			{
			eventArray[1]=DEVICE_ARROW_UP;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_left"))
			{
			eventArray[1]=DEVICE_ARROW_LEFT;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_right"))
			{
			eventArray[1]=DEVICE_ARROW_RIGHT;
			return;
			}
		
		if (name.equalsIgnoreCase("arrow_up_left"))
			{
			eventArray[1]=DEVICE_ARROW_UP_LEFT;
			return;
			}

		if (name.equalsIgnoreCase("arrow_up_right"))
			{
			eventArray[1]=DEVICE_ARROW_UP_RIGHT;
			return;
			}

		if (name.equalsIgnoreCase("arrow_down_left"))
			{
			eventArray[1]=DEVICE_ARROW_DOWN_LEFT;
			return;
			}

		if (name.equalsIgnoreCase("arrow_down_right"))
			{
			eventArray[1]=DEVICE_ARROW_DOWN_RIGHT;
			return;
			}

		if (name.equalsIgnoreCase("back"))
			{
			eventArray[1]=DEVICE_BUTTON_BACK;
			return;
			}
		
		if (name.equalsIgnoreCase("cancel"))
			{
			eventArray[1]=DEVICE_BUTTON_CANCEL;
			return;
			}
		
		if (name.equalsIgnoreCase("done"))
			{
			eventArray[1]=DEVICE_BUTTON_DONE;
			return;
			}

		if (name.equalsIgnoreCase("end"))
			{
			eventArray[1]=DEVICE_BUTTON_END;
			return;
			}

		if (name.equalsIgnoreCase("jump"))
			{
			eventArray[1]=DEVICE_BUTTON_JUMP;
			return;
			}

		if (name.equalsIgnoreCase("menu"))
			{
			eventArray[1]=DEVICE_BUTTON_MENU;
			return;
			}

		if (name.equalsIgnoreCase("send"))
			{
			eventArray[1]=DEVICE_BUTTON_SEND;
			return;
			}

		if (name.equalsIgnoreCase("left_shoulder"))
			{
			eventArray[1]=DEVICE_BUTTON_LEFT_SHOULDER;
			return;
			}

		if (name.equalsIgnoreCase("right_shoulder"))
			{
			eventArray[1]=DEVICE_BUTTON_RIGHT_SHOULDER;
			return;
			}

		if (name.equalsIgnoreCase("wheel"))
			{
			eventArray[1]=DEVICE_WHEEL;
			return;
			}

		if (name.equalsIgnoreCase("multiple_wheel"))
			{
			eventArray[1]=DEVICE_MULTIPLE_WHEEL;
			return;
			}

		if (name.equalsIgnoreCase("volume_up"))
			{
			eventArray[1]=DEVICE_BUTTON_VOLUME_UP;
			return;
			}

		if (name.equalsIgnoreCase("volume_down"))
			{
			eventArray[1]=DEVICE_BUTTON_VOLUME_DOWN;
			return;
			}

		if (name.equalsIgnoreCase("wheel_button"))
			{
			eventArray[1]=DEVICE_WHEEL_BUTTON;
			return;
			}

		if (name.equalsIgnoreCase("wheel_page_up"))
			{
			eventArray[1]=DEVICE_WHEEL_PAGE_UP;
			return;
			}

		if (name.equalsIgnoreCase("wheel_page_down"))
			{
			eventArray[1]=DEVICE_WHEEL_PAGE_DOWN;
			return;
			}

		if (name.equalsIgnoreCase("meta"))
			{
			eventArray[0]=EVENT_KEY_META;
			return;
			}

		if (name.equalsIgnoreCase("trackball_down"))
			{
			eventArray[1]=SystemEventIds.DEVICE_TRACKBALL_DOWN;
			return;
			}

		if (name.equalsIgnoreCase("trackball_up"))
			{
			eventArray[1]=SystemEventIds.DEVICE_TRACKBALL_UP;
			return;
			}

		if (name.equalsIgnoreCase("trackball_left"))
			{
			eventArray[1]=SystemEventIds.DEVICE_TRACKBALL_LEFT;
			return;
			}

		if (name.equalsIgnoreCase("trackball_right"))
			{
			eventArray[1]=SystemEventIds.DEVICE_TRACKBALL_RIGHT;
			return;
			}

		// -1 in both slots marks an unknown name; callers check only slot 0.
		eventArray[0]=-1;
		eventArray[1]=-1;
		return;
		}

	/**
	 * Keycodes that no listed RawKeymap constant matches return "UNKNOWN".
	 */
	private static String debugPrintKeycodeToString(int keycode)
		{
		switch (keycode)
			{
			case RawKeymap.WHEEL_UP: return ("WHEEL_UP");
			case RawKeymap.WHEEL_DOWN: return ("WHEEL_DOWN");
			case RawKeymap.BUTTON_PAGE_UP: return ("BUTTON_PAGE_UP");
			case RawKeymap.BUTTON_PAGE_DOWN: return ("BUTTON_PAGE_DOWN");
			case RawKeymap.KEY_SIM: return ("KEY_SIM");
			case RawKeymap.KEY_POWER: return ("KEY_POWER");
			case RawKeymap.BUTTON_JUMP: return ("BUTTON_JUMP");
			case RawKeymap.BUTTON_MENU: return ("BUTTON_MENU");
			case RawKeymap.BUTTON_BACK: return ("BUTTON_BACK");
			case RawKeymap.BUTTON_WHEEL: return ("BUTTON_WHEEL");

			case RawKeymap.BUTTON_RIGHT_ARROW: return ("BUTTON_RIGHT_ARROW");
			case RawKeymap.BUTTON_LEFT_ARROW: return ("BUTTON_LEFT_ARROW");
			case RawKeymap.BUTTON_DOWN_ARROW: return ("BUTTON_DOWN_ARROW");
			case RawKeymap.BUTTON_UP_ARROW: return ("BUTTON_UP_ARROW");
			case RawKeymap.KEY_DEL: return ("KEY_DEL");
			case RawKeymap.KEY_ENTER: return ("KEY_ENTER");
			case RawKeymap.KEY_COMMA: return ("KEY_COMMA");
			case RawKeymap.KEY_AT: return ("KEY_AT");
			case RawKeymap.KEY_PERIOD: return ("KEY_PERIOD");
			case RawKeymap.KEY_QUESTION_MARK: return ("KEY_QUESTION_MARK");
			case RawKeymap.KEY_LEFT_SPACE: return ("KEY_LEFT_SPACE");
			case RawKeymap.KEY_MIDDLE_SPACE: return ("KEY_MIDDLE_SPACE");
			case RawKeymap.KEY_RIGHT_SPACE: return ("KEY_RIGHT_SPACE");
			case RawKeymap.KEY_SYM: return ("KEY_SYM");
			case RawKeymap.KEY_LEFT_ALT: return ("KEY_LEFT_ALT");
			case RawKeymap.KEY_LEFT_SHIFT: return ("KEY_LEFT_SHIFT");
			case RawKeymap.KEY_RIGHT_ALT: return ("KEY_RIGHT_ALT");
			case RawKeymap.KEY_RIGHT_SHIFT: return ("KEY_RIGHT_SHIFT");
			case RawKeymap.KEY_1: return ("KEY_1");
			case RawKeymap.KEY_2: return ("KEY_2");
			case RawKeymap.KEY_3: return ("KEY_3");
			case RawKeymap.KEY_4: return ("KEY_4");
			case RawKeymap.KEY_5: return ("KEY_5");
			case RawKeymap.KEY_6: return ("KEY_6");
			case RawKeymap.KEY_7: return ("KEY_7");
			case RawKeymap.KEY_8: return ("KEY_8");
			case RawKeymap.KEY_9: return ("KEY_9");
			case RawKeymap.KEY_0: return ("KEY_0");
			case RawKeymap.KEY_Q: return ("KEY_Q");	
			case RawKeymap.KEY_W: return ("KEY_W");
			case RawKeymap.KEY_E: return ("KEY_E");
			case RawKeymap.KEY_R: return ("KEY_R");	
			case RawKeymap.KEY_T: return ("KEY_T");
			case RawKeymap.KEY_Y: return ("KEY_Y");
			case RawKeymap.KEY_U: return ("KEY_U");
			case RawKeymap.KEY_I: return ("KEY_I");		
			case RawKeymap.KEY_O: return ("KEY_O");
			case RawKeymap.KEY_P: return ("KEY_P");
			case RawKeymap.KEY_A: return ("KEY_A");	
			case RawKeymap.KEY_S: return ("KEY_S");
			case RawKeymap.KEY_D: return ("KEY_D");
			case RawKeymap.KEY_F: return ("KEY_F");	
			case RawKeymap.KEY_G: return ("KEY_G");
			case RawKeymap.KEY_H: return ("KEY_H");
			case RawKeymap.KEY_J: return ("KEY_J");
			case RawKeymap.KEY_K: return ("KEY_K");		
			case RawKeymap.KEY_L: return ("KEY_L");
			case RawKeymap.KEY_Z: return ("KEY_Z");	
			case RawKeymap.KEY_X: return ("KEY_X");
			case RawKeymap.KEY_C: return ("KEY_C");
			case RawKeymap.KEY_V: return ("KEY_V");	
			case RawKeymap.KEY_B: return ("KEY_B");
			case RawKeymap.KEY_N: return ("KEY_N");
			case RawKeymap.KEY_M: return ("KEY_M");
			case RawKeymap.KEY_RESET: return ("KEY_RESET");
			case RawKeymap.BUTTON_VOLUME_DOWN: return ("BUTTON_VOLUME_DOWN");
			case RawKeymap.BUTTON_VOLUME_UP: return ("BUTTON_VOLUME_UP");
			case RawKeymap.BUTTON_RIGHT_SHOULDER: return ("BUTTON_RIGHT_SHOULDER");
			case RawKeymap.BUTTON_LEFT_SHOULDER: return ("BUTTON_LEFT_SHOULDER");
			case RawKeymap.BUTTON_CANCEL: return ("BUTTON_CANCEL");
			case RawKeymap.BUTTON_DONE: return ("BUTTON_DONE");
			}
		
		return ("UNKNOWN");
		}
	
	/**
	 * Both shorter overloads keep noisy-type filtering on.
	 */
	public void debugPrint()
		{
		debugPrint(null, null, true);
		}

	public void debugPrint(String beforeMsg, String afterMsg)
		{
		debugPrint(beforeMsg, afterMsg, true);
		}

	/**
	 * An unknown name only prints a message and leaves the list unchanged. An entry already
	 * present by content is skipped without any message.
	 */
	public static void debugPrintFilterAdd(String name)
		{
		int[] eventArray = new int[2];
		debugPrintNameToEvent(name, eventArray);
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
		sDebugPrintFilter.addElement(eventArray);
		return;
		}

	/**
	 * The loop finds the stored array with matching content. That exact instance is what gets
	 * passed to removeElement, because Vector matches elements with equals, which is identity for
	 * arrays.
	 */
	public static void debugPrintFilterRemove(String name)
		{
		int[] eventArray = new int[2];
		debugPrintNameToEvent(name, eventArray);
		if (eventArray[0]==-1)
			{
			System.out.println("Unknown event: " + name);
			return;
			}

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

	/**
	 * With the list empty, debugPrint falls back to hiding only the noisy types, and only when
	 * filtering is requested.
	 */
	public static void debugPrintFilterClear()
		{
		sDebugPrintFilter.removeAllElements();
		return;
		}

	public static void debugPrintFilterDump()
		{
		int size = sDebugPrintFilter.size();
		for (int i=0; i<size; i++)
			{
			int[] filterEvent = (int[]) sDebugPrintFilter.elementAt(i);
			int type = filterEvent[0];
			int what = filterEvent[1];
			
			String[] names = new String[2];
			
			// widget filter entries only carry a "what" value; print them
			// as WIDGET_UP so the name of the "what" is shown instead
			if (type==0) type=EVENT_WIDGET_UP;
						
			debugPrintTypeToString(type,what,0,names);
			// For device entries this replaces the "WIDGET_UP" label with the name of the stored
			// "what", so each dump line names what was added. Key-type entries print their type
			// name.
			if (names[0].equals("WIDGET_UP")) names[0] = names[1];
			System.out.println(i + ": " + names[0]);
			}
		return;
		}

	/**
	 * Clears the list, then adds every name debugPrintNameToEvent recognises except "key_meta",
	 * which would map to the same entry as "meta". Each addition prints a message, and afterwards
	 * debugPrint shows only these key, shortcut and device events.
	 */
	public static void debugPrintFilterAddAll()
		{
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
	 * Shared by every Event instance. Each element is an int[2] holding {type, what} as produced
	 * by debugPrintNameToEvent.
	 */
	private static Vector sDebugPrintFilter = new Vector();
	
	/**
	 * Compared against the EventType constants by every query and debug method.
	 */
	public 	int type;
	/**
	 * For widget events this names the device control. For cooked key events it is printed as a
	 * character, and for raw key events it is looked up as a RawKeymap code.
	 */
	public 	int what;
	/**
	 * Set only by setKeyCode, the copy constructor and init(Event); every other init form resets
	 * it to 0.
	 */
	public 	int keycode;
	/**
	 * Depending on the event, this holds a wheel click count, the packed horizontal and vertical
	 * bytes, or the second character of a key event.
	 */
	public 	int data;  
	public 	int modifiers;
	public 	int timestamp;
	
	public 	Object argument;
	public 	Listener target;
	
	/**
	 * Package-private links. Every init form resets both to null, and the copy constructor leaves
	 * them null.
	 */
	Event next;
	Event prev;

	/**
	 * Cleared by the main constructor and by every init; nothing in this class sets it to true.
	 */
	boolean sent;
	};
