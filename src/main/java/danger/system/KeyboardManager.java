/*
 * Turns raw key events into translated key events while tracking keyboard modifier state.
 * processEvent is the entry point. For raw up and down events it first updates the modifier bits
 * in sActiveModifiers. It then emits widget and arrow-combination events through handleWidgets,
 * translates the code through the active Overlay and the Matrix table picked by the shift/alt
 * state machine in sMetaState, advances that machine and filters repeated spaces. setKeymap must
 * install a Matrix first, or key events come back as null; init registers a listener that settles
 * held shift/alt and clears modifier bits when the hinge closes.
 */
package danger.system;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.ui.EventManager;
import danger.util.Logger;

/**
 * the system manager that responds to key events, updating the
 * state of the keyboard and transforming the event appropriately.
 */

public final class KeyboardManager {

	/**
	 * Handles arrow-key logic and generates the arrow-key widget events.
	 */
    private static void handleWidgets(Event keyEvent) {
    	// eventType and eventId become the type and id of the widget event built at the end;
    	// eventId stays 0 for codes whose case sets none, and repeat selects the -75 data value.
    	int eventType;
    	int eventId = 0;
    	boolean repeat = false;
    	
    	// - first, if it's a dpad arrow, generate arrow down/up.
    	// - otherwise map the key to its widget event.
    	
	    switch (keyEvent.type)
	    {
		    // Held events never reach handleArrows, so a held arrow key falls into the second
		    // switch and gets a plain widget event.
		    case EventType.EVENT_RAW_KEY_HELD:
		    	eventType = -9;
		    	break;
		    // A repeat falls through to the down case, so it feeds handleArrows as a press; with
		    // the arrow still held, arrowPressed sees an unchanged state and marks its event with
		    // -75.
		    case EventType.EVENT_RAW_KEY_REPEAT:
		    	repeat = true;
		    case EventType.EVENT_RAW_KEY_DOWN:
		    	eventType = -8;
	    		// handleArrows returns true for every arrow code (96 to 99), so arrows never reach
	    		// the code switch below on down, repeat or up; the time recorded here feeds
	    		// isDPADActiveSince.
	    		if (handleArrows(eventType, keyEvent.what)) {
	    			sLastArrowDownTime = keyEvent.timestamp;
	    			return;
	    		}
		    	break;
		    case EventType.EVENT_RAW_KEY_UP:
		    	eventType = -7;
	    		if (handleArrows(eventType, keyEvent.what)) {
	    			return;
	    		}
		    	break;
		    default:
		    	return;
	    }
	    
	    // Maps the raw code to a widget id; codes without a case produce no widget event, and the
	    // arrow cases here are reached only by held events.
	    switch (keyEvent.what)
	    {
		    case 96:
		    	eventId = -6;
		    	break;
		    case 97:
		    	eventId = -8;
		    	break;
		    case 98:
		    	eventId = -5;
		    	break;
		    case 99:
		    	eventId = -7;
		    	break;
		    // Code 100 changes the type rather than the id: down gives -11, up gives -12, and held
		    // or repeat events are dropped, leaving the id at 0.
		    case 100:
		    	if (keyEvent.type == EventType.EVENT_RAW_KEY_DOWN) {
		    		eventType = -11;
		    		break;
		    	}
		    	if (keyEvent.type == EventType.EVENT_RAW_KEY_UP) {
		    		eventType = -12;
		    		break;
		    	}
		    	return;
		    case 103:
		    	eventId = -9;
		    	break;
		    case 104:
		    	eventId = -4;
		    	break;
		    case 105:
		    	eventId = -3;
		    	break;
		    case 106:
		    	eventId = -2;
		    	break;
		    // Codes 107 and 108 set an id only on down, reusing the -7 and -8 types with id -1; on
		    // other event types they keep the type from the first switch with id 0.
		    case 107:
		    	if (keyEvent.type == EventType.EVENT_RAW_KEY_DOWN) {
		    		eventType = -7;
		    		eventId = -1;
		    	}
		    	break;
		    case 108:
		    	if (keyEvent.type == EventType.EVENT_RAW_KEY_DOWN) {
		    		eventType = -8;
		    		eventId = -1;
		    	}
		    	break;
		    case 109:
		    	eventId = -14;
		    	break;
		    case 110:
		    	eventId = -13;
		    	break;
		    case 111:
		    	eventId = -19;
		    	break;
		    case 112:
		    	eventId = -20;
		    	break;
		    case 113:
		    	eventId = -17;
		    	break;
		    case 114:
		    	eventId = -18;
		    	break;
		    case 115:
		    	eventId = -15;
		    	break;
		    case 116:
		    	eventId = -16;
		    	break;
		    case 117:
		    	eventId = -30;
		    	break;
		    case 118:
		    	eventId = -31;
		    	break;
		    case 119:
		    	eventId = -28;
		    	break;
		    case 120:
		    	eventId = -29;
		    	break;
		    default:
		    	return;
	    }
	    
	    // Repeats carry -75 as data, the same marker arrowPressed uses; the modifiers are the ones
	    // processEvent already updated for this key.
	    Event widgetEvent = new Event(eventType, eventId, repeat ? -75 : 0);
	    widgetEvent.modifiers = sActiveModifiers;
	    EventManager.processEvent(widgetEvent);
    }
    
    
    private static void
    dumpState() {
    
    }

    /**
     * Keymap tables that map raw key codes to characters, one table per
     * keymap type, parsed from a locale string.
     */
    public static final class Matrix {
    	/**
    	 * One table per keymap type, indexed by the KEYMAP_TYPE_* constants; a type the locale
    	 * never defines stays null, and translateKey returns 0 for it.
    	 */
    	protected int[][] mKeyMatrices = new int[NUM_KEYMAP_TYPES][];

    	public static final int KEYMAP_TYPE_UNSHIFTED = 0;
    	public static final int KEYMAP_TYPE_SHIFT = 1;
    	public static final int KEYMAP_TYPE_ALT = 2;
    	public static final int KEYMAP_TYPE_SHIFTLOCK = 3;
    	public static final int KEYMAP_TYPE_ALTLOCK = 4;
    	public static final int KEYMAP_TYPE_SHIFT_ALT = 5;
    	public static final int KEYMAP_TYPE_IDENTITY = 6;

    	public static final int NUM_KEYMAP_TYPES = 7;
    	
    	/**
    	 * Tries each keymap string in order and keeps the first whose locale line matches;
    	 * clearing locale marks the match, so an empty array or no match ends in the exception
    	 * below. A non-matching string returns before allocating any table, so only the matched
    	 * string's tables are kept.
    	 */
    	Matrix(String[] keymapStrings, String locale) throws Exception {
	    	for (int i=0; i<keymapStrings.length; i++) {
	    		if (parseLocaleString(keymapStrings[i], locale)) {
	    			locale = null;
	    			break;
	    		}
	    	}
	    	if (locale != null) {
	    		throw new Exception("invalid locale: " + locale);
	    	}
	    	// Without an identity section, the identity table is the same array as the unshifted
	    	// one, so identity lookups give the unshifted characters.
	    	if (mKeyMatrices[KEYMAP_TYPE_IDENTITY]==null) {
	    		mKeyMatrices[KEYMAP_TYPE_IDENTITY] = mKeyMatrices[KEYMAP_TYPE_UNSHIFTED];
	    	}
    	}
		
		/**
		 * Parses one keymap string; returns false if its first line isn't the given locale.
		 */
		private boolean parseLocaleString(String keymapString, String locale) throws Exception {
			// Splits the string on newlines by hand: cbuf collects the current line, and the loop
			// runs one step past the end so that a last line without a trailing newline is still
			// handled. Empty lines are skipped. The expected layout is the locale line, then for
			// each section a type name, a size line, character lines and endkeymap.
			final int bufferLen = keymapString.length();
			final char[] buffer = new char[bufferLen];
			keymapString.getChars(0, bufferLen, buffer, 0);
			final char[] cbuf = new char[bufferLen];

			final int BEGINLOCALE = 0;
			final int WAITENDLOCALE = 1;
			final int BEGINKEYMAP = 2;
			final int BEGINENDKEYMAPLINE = 3;
			int keymapType=-1;
			int state = BEGINLOCALE;
			String localeString;
			int chars = 0;
			for (int i=0; i<=bufferLen; i++) {
				char c;
				if (i<bufferLen && (c=buffer[i])!='\n') {
					cbuf[chars++] = c;
					continue;
				}
				if (chars==0) continue;

				localeString = new String(cbuf,0,chars);
				if (DEBUG_KEYMAP_PARSE) {
					log.debug("keymap parse state "+state+", line: "+localeString);
				}

				switch (state) {
					// The first non-empty line must equal the locale exactly; otherwise the caller
					// moves on to the next string.
					case BEGINLOCALE:
						if (!localeString.equals(locale)) {
							return false;
						}
						state = WAITENDLOCALE;
						break;
					case WAITENDLOCALE:
						// A section name line selects which table the following lines fill; an
						// unknown name makes the whole keymap invalid.
						keymapType = -1;
						if (localeString.equals("normal")) {
							keymapType=KEYMAP_TYPE_UNSHIFTED;
						}
						else if (localeString.equals("identity")) {
							keymapType=KEYMAP_TYPE_IDENTITY;
						}
						else if (localeString.equals("shift")) {
							keymapType=KEYMAP_TYPE_SHIFT;
						}
						else if (localeString.equals("alt")) {
							keymapType=KEYMAP_TYPE_ALT;
						}
						else if (localeString.equals("shiftlock")) {
							keymapType=KEYMAP_TYPE_SHIFTLOCK;
						}
						else if (localeString.equals("altlock")) {
							keymapType=KEYMAP_TYPE_ALTLOCK;
						}
						else if (localeString.equals("shiftalt")) {
							keymapType=KEYMAP_TYPE_SHIFT_ALT;
						}
						if (keymapType<0) {
							throw new Exception("corrupted locale string");
						}
						state = BEGINKEYMAP;
						break;
					case BEGINKEYMAP:
						int locSize;
						// Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x80"
						// allocates 128 entries; sizes outside 0 to MAX_KEYMAP_SIZE are rejected.
						try {
							locSize = Integer.decode(localeString).intValue();
						}
						catch (final NumberFormatException e) {
							throw new Exception("corrupted locale string");
						}
						if (locSize<0 || locSize>MAX_KEYMAP_SIZE) {
							throw new Exception("corrupted locale string");
						}
						// A repeated section name replaces the earlier table with a new one.
						mKeyMatrices[keymapType] = new int[locSize];
						if (DEBUG_KEYMAP_PARSE) {
							log.debug("allocated array of size "+locSize+" for keymap "+keymapType);
						}
						state = BEGINENDKEYMAPLINE;
						break;
					case BEGINENDKEYMAPLINE:
						// Each character line goes to parseKeymapChars along with the shared line
						// buffer and its length; endkeymap returns to expecting another section
						// name.
						if (localeString.equals("endkeymap")) {
							state = WAITENDLOCALE;
						}
						else {
							parseKeymapChars(keymapType,cbuf,chars);
						}
						break;
					default:
						break;
				}
				chars = 0;
			}
			// Reaching the end of the string counts as success, even inside an unfinished section.
			return true;
		}
		
		/**
		 * Parses one keymap line into table key, starting at entry 0 on every call. Items are
		 * separated by spaces, tabs or commas; 'x' stores the character x itself, even a quote,
		 * comma or space. A token starting with a digit runs to the next separator and is decoded
		 * with Integer.decode. Example: "'a', 65, 0x20" stores 97, 65 and 32 at entries 0, 1 and
		 * 2. Other characters outside a token are skipped.
		 */
		private void parseKeymapChars(final int key,final char[] buffer,final int bufferLen) throws Exception {
			final int BEGINSCAN = 0;
			final int INLITERALCHAR = 1;
			final int ENDLITERALCHAR = 2;
			final int INDIGIT = 3;
			if (DEBUG_KEYMAP_PARSE)
				log.debug("parseKeymapChars line "+new String(buffer,0,bufferLen));
			int state = BEGINSCAN;
			// dnum holds the current number token; it has the line's length, so a token always
			// fits.
			final char[] dnum = new char[bufferLen];
			char c='\0';
			// set when the current character has to be looked at again in the next state
			int c2=0;
			int matrixEntry=0;
			int dnumLen=0;
			// A set c2 keeps the loop going for one more pass after the last character, so a
			// number whose first digit ends the line, as in "7", is still decoded.
			for (int i=0; i<bufferLen || c2!=0;) {
				if (c2==0) c=buffer[i++];
				c2=0;
				if (DEBUG_KEYMAP_PARSE)
					log.debug("parseKeymapChars c '"+c+"' state "+state);
				switch (state) {
					case BEGINSCAN:
						if (c==' ' || c=='\t' || c==',') {
							//nothing
						}
						else if (c=='\'') {
							state = INLITERALCHAR;
						}
						else if (c>='0' && c<='9') {
							state = INDIGIT;
							c2=1;
						}
						break;
					case INLITERALCHAR:
						// The character right after the opening quote is stored as is, with no
						// escape handling.
						mKeyMatrices[key][matrixEntry] = (int)c;
						if (DEBUG_KEYMAP_PARSE)
							log.debug("char "+c+" goes into matrix "+key+" at pos "+matrixEntry);
						matrixEntry++;
						state = ENDLITERALCHAR;
						break;
					// After a literal the next character must be the closing quote, so 'ab' is
					// rejected.
					case ENDLITERALCHAR:
						if (c!='\'') {
							throw new Exception("corrupted locale string");
						}
						else {
							state = BEGINSCAN;
						}
						break;
					case INDIGIT:
						// A separator or the end of the line ends the number; at the end, the last
						// character is appended first unless it is itself a separator.
						if ((c==' ' || c=='\t' || c==',') || i==bufferLen) {
							if (i==bufferLen && !(c==' ' || c=='\t' || c==',')) {
								dnum[dnumLen++] = c;
							}
							state = BEGINSCAN;
							// Decode errors and writes past the table size both become the
							// corrupted-string exception; a leading zero makes decode read octal,
							// so 010 stores 8.
							try {
								if (DEBUG_KEYMAP_PARSE)
									log.debug("decoding number string '"+
										new String(dnum,0,dnumLen)+"'");
								mKeyMatrices[key][matrixEntry] = Integer.decode(new String(dnum,0,dnumLen)).intValue();
							}
							catch (final Exception e) {
								throw new Exception("corrupted locale string");
							}
							if (DEBUG_KEYMAP_PARSE)
								log.debug("digit "+mKeyMatrices[key][matrixEntry]+" goes into matrix "+key+" at pos "+matrixEntry);
							matrixEntry++;
							dnumLen=0;
						}
						else {
							dnum[dnumLen++] = c;
						}
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Returns 0 for a code outside the table, and through the catch for a missing table or an
		 * out-of-range keymap type, so callers treat 0 as no mapping.
		 */
		public int translateKey(final int what,final int key) {
			try { 
				if (what<0) return 0;
				else if (what>=mKeyMatrices[key].length) return 0;
				else return mKeyMatrices[key][what];
			}
			catch (final Throwable t) { }
			return 0;
		}
		
		private static boolean DEBUG_KEYMAP_PARSE	= false;

    }

    /**
     * The three shorter overloads fill in the active overlay and modifier value 0 where not given,
     * and each one ends in the four-argument form below.
     */
    public static final int
    translateKey( final int what,final int key) {
    	return translateKey(what,key,sActiveOverlay,0);
    }

    public static final int
    translateKey( final int what,final int key,final int modifiers) {
    	return translateKey(what,key,sActiveOverlay,modifiers);
    }

    public static final int
    translateKey( final int what,final int key,final Overlay ovr) {
    	return translateKey(what,key,ovr,0);
    }

    /**
     * Tries the overlay before the keymap. The overlay is consulted only while the state machine
     * is idle (NON_META_UP) and no modifier bit is set. Codes 90 and 91 skip the idle check and
     * have their own modifier bit ignored, so with OVERLAY_PHONECHOP, code 91 still maps to 48
     * while the alt bit is set or alt is locked. An overlay result of 0 falls back to sCurrMatrix,
     * which must already be set.
     */
    public static final int
    translateKey( final int what,final int key,final Overlay ovr,int modifiers) {
    	if (ovr!=null) {
    		// the overlay applies without an active meta state, or to the shift keys themselves
    		boolean useOverlay = (sMetaState==NON_META_UP);
    		switch (what) {
    			case 90:
    				useOverlay = true;
    				modifiers &= ~EventType.EVENT_MODIFIER_CAPS;
    				break;
    			case 91:
    				useOverlay = true;
    				modifiers &= ~EventType.EVENT_MODIFIER_ALT;
    				break;
    			default:
    				break;
    		}
    		if (modifiers==0 && useOverlay) {
    			int retKey = ovr.translate(what);
    			if (retKey!=0) return retKey;
    		}
    	}		
    	return sCurrMatrix.translateKey(what,key);
    }
    
    /**
     * True for the codes handleWidgets maps to a widget id; code 100, which handleWidgets turns
     * into its own event types, is not included.
     */
    public static boolean
    isWidget(final int code ) {
    	switch ( code ) {
    		case 96:
    		case 97:
    		case 98:
    		case 99:
    		case 103:
    		case 104:
    		case 105:
    		case 106:
    		case 107:
    		case 108:
    		case 109:
    		case 110:
    		case 111:
    		case 112:
    		case 113:
    		case 114:
    		case 115:
    		case 116:
    		case 117:
    		case 118:
    		case 119:
    		case 120:
    			return true;
    	}
    	return false;
    }

    /**
     * Returns the translated event, or null when no keymap is set or the key translates to 0. The
     * caller's event is rewritten in place: data gets the identity-table character, what the
     * character for the current meta state, keycode the raw code, and type a translated type. The
     * copy made from it is not rewritten; it goes to handleWidgets and to dispatchEvent. Widget
     * and power events only get the current modifier bits.
     */
    public static Event
    processEvent( Event evt) {
      switch (evt.type) {
	  case EventType.EVENT_RAW_KEY_UP:
	  case EventType.EVENT_RAW_KEY_DOWN:
		  // Modifier bits change before translation, so a shift key's own event already carries
		  // its CAPS bit; held and repeat events skip this update.
		  handleModifierLogic(evt,evt.type==EventType.EVENT_RAW_KEY_DOWN);
		  // fall through: modifier keys are handled as key events too

	// Handle key event.
	  case EventType.EVENT_RAW_KEY_HELD:
	  case EventType.EVENT_RAW_KEY_REPEAT:
	  	if (sCurrMatrix==null) {
		  return null;
	  	}
	  	Event event = new Event(evt);
	  	event.modifiers = sActiveModifiers;
		handleWidgets(event);
		// Both lookups use the meta state from before this key's lock logic runs, so the key after
		// a one-shot shift is still translated with the shift table and only then returns the
		// machine to idle.
		evt.data = translateKey(event.what,Matrix.KEYMAP_TYPE_IDENTITY,event.modifiers );
		evt.what = translateKey(event.what,kKeyboardStateToMap[ sMetaState ],event.modifiers);
		evt.keycode = event.what;
		boolean downOrUp;
	    switch (evt.type) {
		case EventType.EVENT_RAW_KEY_REPEAT:
			evt.type = -38;
			downOrUp = false;
			break;
		case EventType.EVENT_RAW_KEY_UP:
	  		evt.type = -5;
	  		downOrUp = true;
		    break;
		case EventType.EVENT_RAW_KEY_DOWN:
		    evt.type = -6;
		    downOrUp = true;
		    break;
		default:
		    evt.type = -20;
		    downOrUp = false;
		    break;
	    }
		evt.modifiers = sActiveModifiers;
		Event metaEvent = null;
		// Only up and down events advance the meta state machine; code 87 is excluded, so it
		// changes only the SYM modifier bit.
		if (downOrUp && event.what != 87) {
			metaEvent = handleLockLogic(event);
		}
		
		// Double-space filter for keys whose identity character is a space. sSpaceLevel counts
		// space keys down; a down passes only when none was down and at least
		// SPACE_BAR_DOUBLE_DELAY ms have passed since the last accepted space. Example: two spaces
		// pressed together reach levels 1 and 2, so the second down is dropped. The first up
		// (level 1) is dropped too, and the last up (level 0) passes.
		if (evt.data == ' ') {
			long curTime = System.currentTimeMillis();
			if (evt.type == EventType.EVENT_KEY_DOWN) {
				// Make sure we didn't screw up and get stuck in
				// "double space" protection mode.
				long timeSince = curTime - sLastSpaceTime;
				// A level left above 0 for more than SPACE_BAR_RESET_DELAY ms is cleared, so
				// spaces are not suppressed for good.
				if (timeSince > SPACE_BAR_RESET_DELAY && sSpaceLevel != 0) {
					sSpaceLevel = 0;
				}
				if (sSpaceLevel++ <= 0 && timeSince >= SPACE_BAR_DOUBLE_DELAY) {
					sLastSpaceTime = curTime;
				} else {
					evt.what = 0;
				}
			} else if (evt.type == EventType.EVENT_KEY_UP) {
				if (--sSpaceLevel > 0) {
					evt.what = 0;
				} else {
					sLastSpaceTime = curTime;
				}
			}
		}
	    // Suppressed spaces and unmapped keys both come back to the caller as null, but the raw
	    // copy is still dispatched below.
	    if (evt.what == 0) {
	    	evt = null;
	    }
	    EventManager.dispatchEvent(event);
	    // The keymap-change event is sent after the key itself.
	    if (metaEvent != null) {
	    	EventManager.processEvent(metaEvent);
	    }
	    break;
	case EventType.EVENT_POWER_SWITCH_UP:
	case EventType.EVENT_POWER_SWITCH_DOWN:
	case EventType.EVENT_WIDGET_HELD:
	case EventType.EVENT_WIDGET_DOWN:
	case EventType.EVENT_WIDGET_UP:
		evt.modifiers = sActiveModifiers;
		break;
	default:
	  break;
      }
      return evt;
    }

    /**
     * True while any arrow is held and an arrow went down after eventMillis; the time is the event
     * timestamp stored by handleWidgets.
     */
    public static boolean isDPADActiveSince(final int eventMillis) {
        return (sArrowState!=0 && sLastArrowDownTime>eventMillis);
    }
    
    /**
     * Updates sArrowState for the four arrow codes and returns true for them, even when
     * arrowPressed rejects the combination; type -8 is the down type from handleWidgets, used for
     * presses and repeats alike.
     */
    private static boolean
    handleArrows(final int type,final int button) {
		switch (button) {
		    case 96:
		    case 97:
		    case 98:
		    case 99:
		    	if (type == -8) {
			    	sArrowState = arrowPressed(sArrowState,button,ARROW_STATE_TO_EVENT_WHAT);
		    	} else {
			    	sArrowState = arrowReleased(sArrowState,button,ARROW_STATE_TO_EVENT_WHAT);
		    	}
		    	return true;
		}
		
	    return false;

    }
    
    /**
     * Returns the state bit of the arrow button, or of the opposite
     * arrow button when bringup is true.
     */
    private static int
    arrowButtonToState(final int button,final boolean bringup) {
    	// 97 is down, 98 left, 99 right, and any other code, 96 in practice, is up; bringup gives
    	// the opposite direction on the same axis.
    	switch (button) {
    		case 97: return bringup?ARROW_UP_BIT:ARROW_DOWN_BIT;
    		case 98: return bringup?ARROW_RIGHT_BIT:ARROW_LEFT_BIT;
    		case 99: return bringup?ARROW_LEFT_BIT:ARROW_RIGHT_BIT;
    		// by default, up;
    		default: return bringup?ARROW_DOWN_BIT:ARROW_UP_BIT;
    	}
    }
    
    /**
     * Sets the pressed arrow's bit and clears the opposite one. Example: with UP held (1),
     * pressing 98 gives 1|4 = 5, UP-LEFT. A changed combination first releases the old widget
     * event, then sends a down for the new one. An unchanged one, from a repeat or a second press,
     * sends only a down with -75 data. Combinations whose table value is 0 are logged to stderr
     * and leave the state unchanged.
     */
    private static int arrowPressed(final int state,final int button,final int[] eventType) {
      final int newState = (state|arrowButtonToState(button,false))&~arrowButtonToState(button,true);
      
      if (eventType[newState]==0) {
    	  System.err.println("impossible arrows: was "+state+" plus "+(1<<(button-96)));
    	  return state;
      }
      
      if (state!=0&&newState!=state) {
	  // release the previous arrow first
	  Event evt = new Event(EventType.EVENT_WIDGET_UP,eventType[state]);
	  evt.modifiers = sActiveModifiers;
	  EventManager.processEvent(evt);
      }
      boolean genDown = state==newState;
      Event evt = new Event(EventType.EVENT_WIDGET_DOWN,eventType[newState],genDown?-75:0);
      evt.modifiers = sActiveModifiers;
      EventManager.processEvent(evt);
      return newState;
    }
    
    /**
     * Always releases the current combination, then clears the button's bit and sends a down for
     * any arrows left. Example: in state 5 (UP-LEFT), releasing 98 sends up -24, then down -6 for
     * UP, and returns 1.
     */
    private static int arrowReleased(final int state,final int button,final int[] eventType) {
      Event evt;
      if (state != 0) {
	  evt = new Event(EventType.EVENT_WIDGET_UP,eventType[state]);
	  evt.modifiers = sActiveModifiers;
	  EventManager.processEvent( evt );
      }
      final int newState = state&~arrowButtonToState(button,false);
      if (newState!=0) {
		  evt = new Event(EventType.EVENT_WIDGET_DOWN,eventType[newState]);
          evt.modifiers = sActiveModifiers;
		  EventManager.processEvent(evt);
      }
      return newState;
    }

	/**
	 * Bits of sArrowState; the mask of held arrows indexes ARROW_STATE_TO_EVENT_WHAT.
	 */
	private static final int ARROW_UP_BIT = 1;
	private static final int ARROW_DOWN_BIT = 2;
	private static final int ARROW_LEFT_BIT = 4;
	private static final int ARROW_RIGHT_BIT = 8;
	/**
	 * sArrowState is the mask of arrows held; sLastArrowDownTime is the timestamp of the last
	 * arrow down or repeat.
	 */
	private static int 	sArrowState;
    private static int  sLastArrowDownTime;
    
    /*
     * Maps an arrow state (a mask of the arrow bits) to the widget
     * event id, or 0 if the combination isn't supported.
     */
    private static final int[] ARROW_STATE_TO_EVENT_WHAT = new int[] {
		/* 0 = NONE */ 0,
		/* 1 = UP */ -6,
		/* 2 = DOWN */ -8,
		/* 3 = ??? */ 0, // (UP|DOWN)
		/* 4 = LEFT */ -5,
		/* 5 = UP-LEFT */ -24,
		/* 6 = DOWN-LEFT */ -25,
		/* 7 = ??? */ 0, // (UP|DOWN|LEFT)
		/* 8 = RIGHT */ -7,
		/* 9 = UP-RIGHT */ -26,
		/* 10 = DOWN-RIGHT */ -27,
		/* 11 = ??? */ 0, // (UP|DOWN|RIGHT)
		/* 12 = ??? */ 0, // (LEFT|RIGHT)
		/* 13 = ??? */ 0, // (UP|LEFT|RIGHT)
		/* 14 = ??? */ 0, // (DOWN|LEFT|RIGHT)
		/* 15 = ??? */ 0, // (UP|DOWN|LEFT|RIGHT)
    };
    
    private static final boolean DEBUG_RAW_EVENTS	= false;
    private static final boolean DEBUG_META_STATE	= false;
    
    /**
     * Feeds one key up or down into the meta state machine and returns the keymap-change event, or
     * null. Releasing code 91 while it belongs to the active overlay also cancels any meta state
     * at once, and cancelActiveMeta sends its own unshifted meta event.
     */
    private static Event
    handleLockLogic(Event keyEvent) {
	final int eventType = getKeyEventType(keyEvent);
	final int oldState = sMetaState;
	transitionToNextMetaState(eventType);
	if (sActiveOverlay!=null&&sActiveOverlay.hasKey(keyEvent.what)&&keyEvent.what==91&&keyEvent.type==EventType.EVENT_RAW_KEY_UP) {
		cancelActiveMeta();
	}
    return getMetaEvent(oldState);
    }

	/**
	 * Returns the keymap-change event if the keymap differs from the one of oldState, else null.
	 */
	private static Event getMetaEvent(int oldState) {
		// Meta events are made only when the keymap type changes, so moving between states that
		// share a table, such as 2 and 4 (both SHIFT), emits nothing. The data values -1 to -6
		// follow the keymap type; IDENTITY has no case and yields null.
		Event metaEvent = null;
		if (kKeyboardStateToMap[oldState] != kKeyboardStateToMap[sMetaState]) {
			switch (kKeyboardStateToMap[sMetaState]) {
				case Matrix.KEYMAP_TYPE_UNSHIFTED:
					metaEvent = new Event(EventType.EVENT_KEY_META,-1);
					break;
				case Matrix.KEYMAP_TYPE_SHIFT:
					metaEvent = new Event(EventType.EVENT_KEY_META,-2);
					break;
				case Matrix.KEYMAP_TYPE_ALT:
					metaEvent = new Event(EventType.EVENT_KEY_META,-3);
					break;
				case Matrix.KEYMAP_TYPE_SHIFTLOCK:
					metaEvent = new Event(EventType.EVENT_KEY_META,-4);
					break;
				case Matrix.KEYMAP_TYPE_ALTLOCK:
					metaEvent = new Event(EventType.EVENT_KEY_META,-5);
					break;
				case Matrix.KEYMAP_TYPE_SHIFT_ALT:
					metaEvent = new Event(EventType.EVENT_KEY_META,-6);
					break;
				default:
					break;
			}
		}
		return metaEvent;
	}
    
    /**
     * 
     * @param newType - the type of logic to apply to the state machine.
     */
    private static void transitionToNextMetaState(final int newType) {
		// A 0 in the table means no transition, so the state is kept. Example: idle state 1 with
		// SHIFT_DOWN goes to 2, and SHIFT_UP goes to 4, shift for the next key. The next
		// NON_META_DOWN returns to 1. Pressing and releasing shift again from 4 reaches 6, shift
		// lock, which ordinary keys leave in place.
		int previousState = sMetaState;
		sMetaState = kKeyboardStates[sMetaState][newType];
		if (sMetaState == NON_META_DOWN) {
			sMetaState = previousState;
		}
    }
    
    /**
     * Keys in the active overlay count as ordinary keys even when they are shift or alt codes; 88
     * and 90 are shift, 89 and 91 alt. Any event type other than raw up counts as a press.
     */
    private static int getKeyEventType(Event keyEvent) {
		if (sActiveOverlay!=null&&sActiveOverlay.hasKey(keyEvent.what)) {
		    if (keyEvent.type == EventType.EVENT_RAW_KEY_UP) {
				return NON_META_UP;
		    } else return NON_META_DOWN;
		} else {
			int eventType;
			
			switch(keyEvent.what) {
		    	// shift keys
		    	case 88:
		    	case 90:
		    	    if (keyEvent.type == EventType.EVENT_RAW_KEY_UP) {
		    	    	eventType = SHIFT_UP;
		    	    } else {
		    	    	eventType = SHIFT_DOWN;
		    	    }
		    	    break;
		    	// alt keys
		    	case 89:
		    	case 91:
		    	    if (keyEvent.type == EventType.EVENT_RAW_KEY_UP) {
		    	    	eventType = ALT_UP;
		    	    } else {
		    	    	eventType = ALT_DOWN;
		    	    }
				    break;
		    	default:
		    	    if (keyEvent.type == EventType.EVENT_RAW_KEY_UP) {
		    	    	eventType = NON_META_UP;
		    	    } else {
		    	    	eventType = NON_META_DOWN;
		    	    }
				    break;
			}
			return eventType;
	    }
    }
    
    /**
     * 
     * @param eventData - the event to modify the state of the shift/alt
     * 		modifier variable with.
     * @param keyDown - true when the key went down
     */
    private static void handleModifierLogic(final Event eventData, final boolean keyDown) {
    	// Overlay keys never set a bit on down, but their release still clears the bit for their
    	// code; each pair of codes shares one bit, so releasing either key of a pair clears it.
    	if (keyDown) {
    		if (sActiveOverlay!=null&&sActiveOverlay.hasKey(eventData.what)) {
    			return;
    		}
		    switch(eventData.what) {
		    	case 87:
		    	    sActiveModifiers |= EventType.EVENT_MODIFIER_SYM;
				    break;
				case 88:
				case 90:
				    sActiveModifiers |= EventType.EVENT_MODIFIER_CAPS;
				    break;
				case 89:
				case 91:
				    sActiveModifiers |= EventType.EVENT_MODIFIER_ALT;
				    break;
				case 103:
				    sActiveModifiers |= EventType.EVENT_MODIFIER_JUMP_BUTTON;
				    break;
				case 104:
				    sActiveModifiers |= EventType.EVENT_MODIFIER_MENU_BUTTON;
				    break;
				case 105:
					sActiveModifiers |= EventType.EVENT_MODIFIER_BACK_BUTTON;
					break;
				case 112:
					sActiveModifiers |= EventType.EVENT_MODIFIER_CANCEL_BUTTON;
					break;
				default:
				    break;
		    }
    	} else {
		    switch(eventData.what) {
		    	case 87:
		    	    sActiveModifiers &= ~EventType.EVENT_MODIFIER_SYM;
				    break;
				case 88:
				case 90:
				    sActiveModifiers &= ~EventType.EVENT_MODIFIER_CAPS;
				    break;
				case 89:
				case 91:
				    sActiveModifiers &= ~EventType.EVENT_MODIFIER_ALT;
				    break;
				case 103:
				    sActiveModifiers &= ~EventType.EVENT_MODIFIER_JUMP_BUTTON;
				    break;
				case 104:
				    sActiveModifiers &= ~EventType.EVENT_MODIFIER_MENU_BUTTON;
				    break;
				case 105:
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_BACK_BUTTON;
					break;
				case 112:
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_CANCEL_BUTTON;
					break;
				default:
				    break;
		    }
    	}
    }
    
    /**
     * 
     * @param keymapStrings - the keymap strings to search for the locale
     * @param locale - the locale whose keymap is used
     */
    public static void
    setKeymap(String[] keymapStrings, String locale) throws Exception {
    	// If Matrix construction throws, sCurrMatrix keeps its previous value.
    	sCurrMatrix = new Matrix(keymapStrings,locale);
    }

    /**
     * Returns the state machine to idle and reports the unshifted keymap, but leaves
     * sActiveModifiers untouched.
     */
    public static void
    cancelActiveMeta() {
		if (sMetaState == NON_META_UP) { // no change, so no event
			return;
		}
    	sMetaState = NON_META_UP;
    	EventManager.processEvent(new Event(EventType.EVENT_KEY_META,-1));
    }

    /**
     * These queries read the keymap type of the current meta state, not the modifier bits, so a
     * locked shift counts as active with no key held.
     */
    public static boolean
    isShiftActive() {
    	switch (kKeyboardStateToMap[sMetaState]) {
    		case Matrix.KEYMAP_TYPE_SHIFT:
    		case Matrix.KEYMAP_TYPE_SHIFTLOCK:
    		case Matrix.KEYMAP_TYPE_SHIFT_ALT:
    			return true;
    		default:
    			return false;
    	}
    }

    public static boolean
    isShiftLockActive() {
    	return kKeyboardStateToMap[sMetaState] == Matrix.KEYMAP_TYPE_SHIFTLOCK;
    }

    public static boolean
    isAltActive() {
    	switch (kKeyboardStateToMap[sMetaState]) {
    		case Matrix.KEYMAP_TYPE_ALT:
    		case Matrix.KEYMAP_TYPE_ALTLOCK:
    		case Matrix.KEYMAP_TYPE_SHIFT_ALT:
    			return true;
    		default:
    			return false;
    	}
    }

    public static boolean
    isAltLockActive() {
    	return kKeyboardStateToMap[sMetaState] == Matrix.KEYMAP_TYPE_ALTLOCK;
    }

    /**
     * Set by setKeymap; while it is null, processEvent drops key events.
     */
    private static Matrix sCurrMatrix = null;

    // key event types fed to the state machine
    private static final int NON_META_DOWN = 0;
    /**
     * These values are the column indices of kKeyboardStates; NON_META_UP doubles as the idle
     * state number, and a table result of NON_META_DOWN (0) means the state is kept.
     */
    private static final int NON_META_UP = 1;
    private static final int SHIFT_DOWN = 2;
    private static final int SHIFT_UP = 3;
    private static final int ALT_DOWN = 4;
    private static final int ALT_UP = 5;
 
    /**
     * The meta state machine: kKeyboardStates[state][key event type] is the
     * next state; 0 keeps the current state.
     */
    private static final int kKeyboardStates[][] = {
    	{0, 0, 0, 0, 0, 0},
    	{0, 0, 2, 0, 23, 0},
    	{3, 0, 2, 4, 10, 0},
    	{0, 0, 6, 1, 25, 0},
    	{1, 0, 5, 0, 8, 0},
    	{3, 0, 5, 6, 10, 0},
    	{0, 0, 3, 0, 7, 0},
    	{15, 0, 25, 0, 0, 14},
    	{22, 0, 10, 0, 0, 13},
    	{0, 0, 10, 0, 0, 12},
    	{25, 0, 0, 9, 0, 11},
    	{0, 0, 0, 13, 10, 0},
    	{1, 0, 5, 0, 23, 0},
    	{1, 0, 2, 0, 20, 0},
    	{6, 0, 5, 0, 20, 0},
    	{0, 0, 25, 0, 0, 6},
    	{0, 0, 0, 19, 25, 0},
    	{16, 0, 0, 18, 25, 0},
    	{19, 0, 5, 0, 20, 0},
    	{0, 0, 17, 0, 22, 0},
    	{22, 0, 10, 0, 0, 19},
    	{1, 0, 24, 0, 20, 0},
    	{0, 0, 25, 0, 0, 1},
    	{22, 0, 10, 0, 0, 21},
    	{3, 0, 0, 12, 10, 0},
    	{0, 0, 0, 22, 0, 3},
    };
    
    /**
     * The keymap type used in each meta state.
     */
    private static final int kKeyboardStateToMap[] = {
    	Matrix.KEYMAP_TYPE_UNSHIFTED,
    	Matrix.KEYMAP_TYPE_UNSHIFTED,
    	Matrix.KEYMAP_TYPE_SHIFT,
    	Matrix.KEYMAP_TYPE_SHIFT,
    	Matrix.KEYMAP_TYPE_SHIFT,
    	Matrix.KEYMAP_TYPE_SHIFT,
    	Matrix.KEYMAP_TYPE_SHIFTLOCK,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_ALTLOCK,
    	Matrix.KEYMAP_TYPE_ALT,
    	Matrix.KEYMAP_TYPE_ALT,
    	Matrix.KEYMAP_TYPE_ALT,
    	Matrix.KEYMAP_TYPE_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    	Matrix.KEYMAP_TYPE_SHIFT_ALT,
    };
    
    
    // The state of alt, shift, etc...
    private static int sActiveModifiers = 0;
    /**
     * Starts idle in state 1, which uses the unshifted table; valid states are 0 to 25, matching
     * the rows of kKeyboardStates and the entries of kKeyboardStateToMap.
     */
    private static int sMetaState = NON_META_UP;
    
    
    /**
     * sSpaceLevel counts space downs minus ups for the double-space filter; sLastSpaceTime is the
     * wall-clock ms of the last accepted space.
     */
    private static int sSpaceLevel = 0;
    private static long sLastSpaceTime = 0;
    
    // - space-bar logic --------------------------------------------------------------------------------------

   	private static final int SPACE_BAR_RESET_DELAY = 1000;
   	/**
   	 * Both values are in milliseconds and are compared with differences of
   	 * System.currentTimeMillis.
   	 */
   	private static final int SPACE_BAR_DOUBLE_DELAY = 25;
    
	private static KeyboardManagerDebugHandler sDebugHandler;

    /**
     * Must run before hinge events can reset the keyboard state; the listener is kept in
     * sListener.
     */
    static void init() {
        sListener = new KeyboardListener();
        
        Application.registerForEvent(sListener, EventType.EVENT_HINGE_CHANGED);
    }
 
    /**
     * Code-to-code override table that translateKey checks before the keymap. The array holds
     * (key, translated key) pairs; a trailing odd element is ignored, and the array is kept rather
     * than copied.
     */
    public static final class Overlay {
    	int[] mTable;
    	Overlay(int[] table) { mTable = table; }

    	/**
    	 * Returns the key this overlay maps theKey to, or 0 if no such mapping exists.
    	 * @param theKey - the key translated
    	 * @return the translated key
    	 */
    	int translate(int theKey) {
    		// The first pair with a matching key wins; a mapping to 0 looks the same as no
    		// mapping, so translateKey falls back to the keymap.
    		int count = (mTable.length)/2;
    		int count2 = count*2;
    		for (int i=0; i<count2; i+=2) {
    			if (mTable[i]==theKey) {
    				return mTable[i+1];
    			}
    		}
    		return 0;
    	}
    	/**
    	 * Matches keys only, never translated values.
    	 */
    	boolean hasKey(int theKey) {
    		int count = mTable.length/2;
    		for (int i=0; i<count; i++) {
    			if (mTable[i*2]==theKey) {
    				return true;
    			}
    		}
    		return false;
    	}
    }
    
    // pairs of (key, translated key)
    private static final int[] OVERLAY_PHONECHOP_TABLE = {
        37, 49,
        38, 50,
        39, 51,
        53, 52,
        54, 53,
        55, 54,
        69, 55,
        70, 56,
        80, 57,
        82, 42,
        83, 48,
        91, 48,
        90, 35,
        16, 49,
        17, 50,
        18, 51,
        19, 52,
        20, 53,
        21, 54,
        22, 55,
        23, 56,
        24, 57,
        25, 48,
    };
    
    private static Overlay sActiveOverlay;
    /**
     * Its table maps codes 90 and 91 too, which translateKey and the modifier logic treat
     * specially when they are overlay keys.
     */
    public static final Overlay OVERLAY_PHONECHOP = new Overlay(OVERLAY_PHONECHOP_TABLE);
    
    public static void setActiveOverlay(Overlay ovl) {
    	sActiveOverlay = ovl;
    }
    
    private static final Logger log = new Logger("Keyboard Manager");
    /**
     * Upper bound for the size line of a keymap section.
     */
    private static final int MAX_KEYMAP_SIZE = 512;
    static class KeyboardManagerDebugHandler extends IPCDebugHandler
    {
        public KeyboardManagerDebugHandler() {
            super( "keyboard-manager" );
        }
        
        public void
        ipcDumpState( final String[] args ) {
            dumpState();
        }

        /**
         * Takes exactly one integer argument; a non-numeric one lets the NumberFormatException
         * from parseInt escape. The level is applied to this class's logger and stored under
         * keyboard_log_level.
         */
        public void
        ipcSetLogLevel( final String[] args ) {
            if (args.length!=1) {
                log.info( "Usage:  send keyboard-manager set-log-level <level>" );
            } else {
                final int level = Integer.parseInt( args[ 0 ] );
                log.setLogLevel( level );
                Settings.setIntValue( "keyboard_log_level", level );
            }
        }
    }
    
    private static KeyboardListener sListener;
    
    static class KeyboardListener extends Listener {
        public KeyboardListener() {
        }

        /**
         * Only the hinge event is handled here and reported as consumed; other events go to the
         * base Listener.
         */
        @Override
        public boolean receiveEvent(Event ev)
        {
            switch (ev.type) {
                case EventType.EVENT_HINGE_CHANGED: {
                    if (!Hardware.isHingeOpen()) {
                        handleKeyboardHidden();
                    }
                    return true;
                }
                
                default:
                    return super.receiveEvent(ev);
            }
        }
    }

    /**
     * Feeds the up for a held alt, then for a held shift, each followed by an ordinary press, so
     * the machine leaves those states as if the key were released and another typed. Example:
     * shift held in state 2 goes to 4, then to 1. A locked state with no key held is kept. A
     * single meta event covers the whole change.
     */
    private static void
    handleKeyboardHidden() {
        int oldState = sMetaState;
        
        if ((sActiveModifiers&EventType.EVENT_MODIFIER_ALT)!=0) {
            transitionToNextMetaState(ALT_UP);
            transitionToNextMetaState(NON_META_DOWN);
        }

        if ((sActiveModifiers&EventType.EVENT_MODIFIER_CAPS)!=0) {
            transitionToNextMetaState(SHIFT_UP);
            transitionToNextMetaState(NON_META_DOWN);
        }
        
        Event meta = getMetaEvent(oldState);
        if (meta!=null) EventManager.processEvent(meta);
        
        // Clears the three lowest modifier bits and resets the double-space filter.
        sActiveModifiers &= ~7;
        sSpaceLevel = 0;
        sLastSpaceTime = 0;
    }
	
}
