/*
 * Routes every incoming Event to a subsystem, to the active window, or to applications that
 * registered for its type, and turns chorded button presses into system shortcuts. processEvent
 * wraps processEventByType, which first hands some low-level events straight to their subsystem,
 * then lets KeyboardManager translate or consume the event, drops keys near a hinge opening,
 * tracks shoulder, Jump and Menu state, lets maybeMorphEvent rewrite chords, and finally switches
 * on type to deliver it. Key events pass through handleSystemShortcuts before they reach the
 * active window, and beforeDispatchNotifications plays feedback sounds just before each delivery.
 * Much of the behaviour depends on static fields shared by these methods: the *WasDown and
 * sDropNext* flags carry chord state from a press to the later release, so the order in which
 * press and release events arrive matters. Registered listeners are kept in per-category
 * EventListeners lists, indexed by listenerTypeFromEventType.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.HotKeyManager;
import danger.app.IPCDebugHandler;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.BatteryMonitor;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.LightManager;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.usb.USBManager;
import danger.util.Logger;
import danger.util.SimpleWeakList;
import danger.video.VideoManager;

/**
 * Jumps into the middle of the event system to map incoming events
 * to appropriate destinations.
 */
public final class EventManager {
    /**
     * Bit flags combined in sShoulderModifiers: LEFT and RIGHT are separate bits, so holding both
     * shoulders gives 1 | 2 = 3, and NONE (0) means neither is held.
     */
    private static final int SHOULDER_MODIFIER_NONE = 0;
    private static final int SHOULDER_MODIFIER_LEFT = 1;
    private static final int SHOULDER_MODIFIER_RIGHT = 2;

    /**
     * Kept as an entry point; all state lives in static fields that are set when the class loads.
     */
    public static void init() {
        // Nothing to initialize.
    }

    /**
     * @hide
     */    
    public static boolean processEvent(Event event) {
        // Raw-event logging is switched on through the debug handler, and periodic pulses are left
        // out of it.
        if (sDebugRawEvents && event.type != EventType.EVENT_PERIODIC_PULSE) {
            event.debugPrint("EventManager.ProcessEvent():", null, false);
        }
        
        boolean retVal;
        
        // Any exception thrown anywhere in the handling chain is logged with the event type and
        // reported as false, so a failing handler never propagates to the caller of processEvent.
        try {
            retVal = processEventByType(event);
        } catch (Exception e) {
            log.error("EventManager.DispatchEvent(): caught " + e + " while processing " + event.type);
            e.printStackTrace();
            retVal = false;
        }

        return retVal;
    }
    
    /**
     * Returns true when the event was handled or delivered. Returns false when it was consumed by
     * translation or a chord, dropped by a timing filter, or of a type that the dispatch switch
     * does not list.
     */
    private static boolean processEventByType(Event event) {
        boolean userActEvent = false;
        boolean wakeBacklight = false;
        
        // Some special events never reach the rest of the system,
        // so handle them immediately and return.
        switch (event.type) {
        // These types go straight to their subsystem and return early, so they skip keyboard
        // translation, the chord logic and the keyguard/backlight step. The two cases that break
        // instead of returning carry on through the normal flow.
        case -34767:
            USBManager.processEvent(event);
            return true;
        case -34567:
            BatteryMonitor.handleBatteryEvent(event.what, event.data);
            return true;
        case -34370:
            StorageManager.notifyActivityListeners(event.what);
            break;
        case -34368:
        case -34367:
            StorageManager.processEvent(event);
            return true;
        // The event is retargeted at the Bluetooth daemon. If no daemon is registered, the event
        // is dropped but still reported as handled.
        case -34267: {
            Application bluetooth = Registrar.getBluetoothDaemon();
            if (null != bluetooth) {
                event.target = bluetooth;
                bluetooth.sendEvent(event);
            }
            return true;
        }
        case EventType.EVENT_FILESYSTEM_MODE_CHANGED:
            StorageManager.notifyModeListeners(event.what);
            break;
        }
        
        // This raw key press resets the keyguard timer and wakes the backlight before translation,
        // so it has that effect even if KeyboardManager later consumes the event. A
        // NullPointerException from either call is ignored, so this step never stops processing.
        if (event.what == 87 && event.type == EventType.EVENT_RAW_KEY_DOWN) {
            try {
                if (!SystemLockManager.inKeyGuardOrScreenSaver()) {
                    SystemLockManager.resetKeyGuardTimer();
                }
                LightManager.autoActivateBacklight();
            } catch (NullPointerException e) {}
        }
        
        if (event.type == EventType.EVENT_RAW_KEY_DOWN) {
            // Raw presses of these two codes set sCharDown before translation. It is cleared again
            // by the key-up and widget-up handling further down.
            if (event.what == 109 || event.what == 110) {
                sCharDown = true;
            }
        }

        // Before processing any events, translate the Event if
        // necessary.  If it returns null, then the event is consumed,
        // so we have nothing further to do with it.
        Event translatedEvent = KeyboardManager.processEvent(event);
        // Consumption by the translator is reported as false, the same way as an event dropped by
        // the filters below.
        if (translatedEvent == null) {
            return false;
        }
        
        // Ignore keys for the milliseconds after the hinge is re-opened.
        switch (translatedEvent.type) {
        case EventType.EVENT_RAW_KEY_REPEAT:
        case EventType.EVENT_RAW_KEY_UP:
        case EventType.EVENT_RAW_KEY_DOWN:
        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_HELD:
        case EventType.EVENT_KEY_DOWN:
        case EventType.EVENT_KEY_UP:
            // Key events stamped inside the window [sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY,
            // sHingeOpenDelayTime) are dropped. For example, a hinge-open event at 10000 sets the
            // end of the window to 10250, so a key at 10100 is dropped while one at 10250 passes.
            // Before any hinge opening the window is [-250, 0), so no normal timestamp falls in
            // it.
            if (translatedEvent.timestamp < sHingeOpenDelayTime &&
                    translatedEvent.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY) {
                return false;
            }
            break;
        }

        // Track which shoulder buttons are held down.
        switch (translatedEvent.what) {

        // A press sets this shoulder's bit and records its time, while a release clears only the
        // bit. sLastShoulderDownTime therefore always holds the most recent press of either
        // shoulder, which shoulderButtonDown measures from.
        case -18:
            if (translatedEvent.type == EventType.EVENT_WIDGET_DOWN) {
                sShoulderModifiers |= SHOULDER_MODIFIER_RIGHT;
                sLastShoulderDownTime = translatedEvent.timestamp;
            } else if (translatedEvent.type == EventType.EVENT_WIDGET_UP) {
                sShoulderModifiers &= ~SHOULDER_MODIFIER_RIGHT;
            }
            break;

        case -17:
            if (translatedEvent.type == EventType.EVENT_WIDGET_DOWN) {
                sShoulderModifiers |= SHOULDER_MODIFIER_LEFT;
                sLastShoulderDownTime = translatedEvent.timestamp;
            } else if (translatedEvent.type == EventType.EVENT_WIDGET_UP) {
                sShoulderModifiers &= ~SHOULDER_MODIFIER_LEFT;
            }
            break;
        }

        // Quickly munge the event and return immediately if
        // there's no need to process it further.
        if (!maybeMorphEvent(translatedEvent)) {
            // maybeMorphEvent may rewrite type, what, data and modifiers in place. A false result
            // means a chord swallowed the event.
            return false;
        }
        
        // Track Jump and Menu key state so that chords can be
        // recognized and the key releases suppressed.
        boolean addJumpModifier = false;
        // These flags mark a release that must carry the Jump (0x20) or Menu (0x10) modifier bit,
        // because the Jump or Menu button itself was released while a character was still down.
        boolean addMenuModifier = false;
        // This switch relies on fall-through. KEY_UP sets its flags and then runs the WIDGET_UP
        // block, whose per-widget part is guarded by a type check, and then the WIDGET_HELD block,
        // which applies the modifier bits. For example, a key release after Jump was let go with a
        // character held gets 0x20 added, and sJumpKeyWasDown is cleared so the bit is used only
        // once.
        switch (translatedEvent.type) {
        case EventType.EVENT_KEY_UP:
            sCharDown = false;
            if (sJumpKeyWasDown) {
                addJumpModifier = true;
            }
            if (sMenuKeyWasDown) {
                addMenuModifier = true;
            }
            // fall through
        case EventType.EVENT_WIDGET_UP:
            if (translatedEvent.type == EventType.EVENT_WIDGET_UP) {
                boolean checkHeldKeys = false;
                switch (translatedEvent.what) {
                // If this release dismissed marquee alerts in the title bar, it is consumed here
                // and goes no further.
                case -20:
                    if (TitleBar.hideMarqueeAlerts()) {
                        sCharDown = false;
                        return false;
                    }
                    checkHeldKeys = true;
                    break;
                case -18:
                case -17:
                case -14:
                case -13:
                    checkHeldKeys = true;
                    break;
                // A Jump (-9) release is dropped inside the hinge window or when the DPAD was
                // active within DPAD_DELAY before it; a release at 5000 checks activity since
                // 4000. If a character was down while Jump was held, the release only arms
                // sJumpKeyWasDown so the character's own release gets the Jump bit. In that case
                // the Jump release reaches the active window only when the launcher bundle is
                // current.
                case -9:
                    if (translatedEvent.timestamp < sHingeOpenDelayTime &&
                            translatedEvent.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY) {
                        return false;
                    }
                    if (KeyboardManager.isDPADActiveSince(translatedEvent.timestamp - DPAD_DELAY)) {
                        return false;
                    }
                    
                    if (sCharDown) {
                        sJumpKeyWasDown = true;
                        if (Registrar.currentBundle() == Registrar.getLauncherBundle()) {
                            dispatchEvent(translatedEvent);
                        }
                        return true;
                    }
                    break;
                // The Menu (-4) release follows the same filters as Jump. With a character down it
                // arms sMenuKeyWasDown and is never dispatched itself.
                case -4:
                    if (translatedEvent.timestamp < sHingeOpenDelayTime &&
                            translatedEvent.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY) {
                        return false;
                    }
                    if (KeyboardManager.isDPADActiveSince(translatedEvent.timestamp - DPAD_DELAY)) {
                        return false;
                    }
                    
                    if (sCharDown) {
                        sMenuKeyWasDown = true;
                        return true;
                    }
                    break;
                default:
                    break;
                }
                // Releasing one of these widgets also collects any pending Jump or Menu state, so
                // a chord made with them carries the held modifier.
                if (checkHeldKeys) {
                    if (sJumpKeyWasDown) {
                        addJumpModifier = true;
                    }
                    if (sMenuKeyWasDown) {
                        addMenuModifier = true;
                    }
                }
            }
            sCharDown = false;
            // fall through
        case EventType.EVENT_WIDGET_HELD:
            if (addJumpModifier) {
                translatedEvent.modifiers |= 0x20;
                sJumpKeyWasDown = false;
            }
            
            // The newly added Menu bit can turn the event into a shortcut, so maybeMorphEvent runs
            // again. The type may change to EVENT_SHORTCUT, which the key branch of the dispatch
            // switch handles.
            if (addMenuModifier) {
                translatedEvent.modifiers |= 0x10;
                sMenuKeyWasDown = false;
                if (!maybeMorphEvent(translatedEvent)) {
                    return false;
                }
            }

            break;

        case EventType.EVENT_WIDGET_DOWN:
            switch (translatedEvent.what) {

            // Pressing these widgets counts as a character being down, so a Jump or Menu release
            // while one is held is treated as part of a chord.
            case -20:
            case -18:
            case -17:
                sCharDown = true;
                break;

            case -9:
            case -4:
                // Jump and Menu presses reach WIDGET_DOWN listeners other than the active window
                // before the hinge and DPAD filters run. Those listeners are notified even when
                // the press is then dropped.
                dispatchEventToListeners(translatedEvent, false);
                if (translatedEvent.timestamp < sHingeOpenDelayTime &&
                        translatedEvent.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY) {
                    return false;
                }
                if (KeyboardManager.isDPADActiveSince(translatedEvent.timestamp - DPAD_DELAY)) {
                    return false;
                }
                break;
            }
            break;

        case EventType.EVENT_KEY_DOWN:
            sCharDown = true;
            break;
        }

        // Dispatch the event appropriately.
        switch (translatedEvent.type) {

        // Each listener dispatch with true sends a copy to every registered listener, including
        // the active window. With false, the active window is skipped because it gets the event
        // directly through dispatchEvent.
        case -34968:
        case -34967:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case -34867:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case -34468:
        case -34467:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_VIDEO:
            VideoManager.eventVideo(translatedEvent);
            break;

        // These go both to the listeners (except the active window) and to the active window
        // itself.
        case EventType.EVENT_PHONE_CALL_LOG_CHANGED:
        case EventType.EVENT_PHONE_STANDBY_TEXT_CHANGED:
        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            dispatchEventToListeners(translatedEvent, false);
            dispatchEvent(translatedEvent);
            break;

        case EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_BLUETOOTH_STATE_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_ACTIVE_SPEAKER_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_LOW_MEMORY:
            dispatchLowMemoryEvent(translatedEvent);
            break;

        case EventType.EVENT_LEAVING_KEY_GUARD:
        case EventType.EVENT_TIME_FORMAT_CHANGED:
        case EventType.EVENT_ENTERING_KEY_GUARD:
        case EventType.EVENT_PREFERENCES_CHANGED:
        case EventType.EVENT_PROFILE_CHANGED:
        case EventType.EVENT_TIME_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_RADIO_STATE_CHANGE: {
            // The sys app bundle gets its own new Event built from this one. The event is ignored
            // if there is no sys app bundle.
            Bundle sysapp = Registrar.getSysAppBundle();
            if (sysapp != null) {
                sysapp.sysSendEvent(new Event(translatedEvent));
            }
            break;
        }

        case EventType.EVENT_PDP_CONTEXT_ACTIVATION_ERROR:
            Hardware.getPhoneInterface().handlePDPContextActivationError(
                    translatedEvent.data);
            break;

        case EventType.EVENT_BACKLIGHT_CHANGED:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_RADIO_RESET:
            // A new event is posted to the NetworkStatus instance. A NullPointerException, for
            // example if getInstance returns null, is swallowed so the event still counts as
            // handled.
            try {
                NetworkStatus netstat = NetworkStatus.getInstance();
                netstat.sendEvent(new Event(netstat, 1500));
            } catch (NullPointerException e) {
            }
            break;

        case EventType.EVENT_IP_ADDRESS:
            try {
                NetworkStatus netstat = NetworkStatus.getInstance();
                // Same as the radio reset case, but the posted event also carries the incoming
                // event's data.
                netstat.sendEvent(new Event(netstat, 500, 0, translatedEvent.data));
            } catch (NullPointerException e) {
            }
            break;

        // Power-on notifies SysApp before the active window sees the event, and it counts as user
        // activity for the keyguard timer.
        case EventType.EVENT_POWER_ON:
            SysApp.onPowerOnEvent();
            dispatchEvent(translatedEvent);
            userActEvent = true;
            break;

        case EventType.EVENT_NETWORK_ERROR:
            SysApp.reportNetworkError(translatedEvent);
            break;

        case EventType.EVENT_SIM_PRESENCE:
            Registrar.getSysAppBundle().sysSendEvent(translatedEvent);
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_NETWORK_ACTIVITY:
            try {
                NetworkStatus netstat = NetworkStatus.getInstance();
                netstat.sendEvent(new Event(netstat, 1300));
            } catch (NullPointerException e) {
            }
            break;

        case EventType.EVENT_CAMERA_STATUS:
            dispatchEventToListeners(translatedEvent, true);
            // Only this status value counts as user activity; other camera status values are only
            // forwarded.
            if (translatedEvent.what == -1) {
                userActEvent = true;
            }
            break;

        case EventType.EVENT_HEADSET_STATUS:
            dispatchEventToListeners(translatedEvent, false);
            dispatchEvent(translatedEvent);
            if (translatedEvent.what == -1) {
                userActEvent = true;
            }
            break;

        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_HELD:
        case EventType.EVENT_SHORTCUT:
        case EventType.EVENT_WIDGET_HELD:
        case EventType.EVENT_WIDGET_DOWN:
        case EventType.EVENT_WIDGET_UP:
        case EventType.EVENT_KEY_DOWN:
        case EventType.EVENT_KEY_UP:
            // Before shortcut handling: pressing -18 while the power switch is held cancels the
            // switch and arms sIgnorePowerKeyUp so its release is swallowed, and pressing -17
            // hides the sound controls. -15 and -16 are consumed without dispatch while
            // shoulderButtonDown reports a recent shoulder press.
            switch (translatedEvent.what) {
            case -18:
                if (translatedEvent.type == EventType.EVENT_WIDGET_DOWN && sPowerKeyDown) {
                    SysApp.cancelPowerSwitch();
                    sIgnorePowerKeyUp = true;
                }
                break;
            case -17:
                if (translatedEvent.type == EventType.EVENT_WIDGET_DOWN) {
                    SysApp.hideSoundControls();
                }
                break;
            case -16:
            case -15:
                if (shoulderButtonDown(translatedEvent.timestamp)) {
                    return true;
                }
                break;
            }
            // The active window sees a key event only when no system shortcut consumed it. Either
            // way, the event counts as user activity and wakes the backlight.
            if (!handleSystemShortcuts(translatedEvent)) {
                dispatchEvent(translatedEvent);
            }
            // When this release already carried the Jump or Menu bit, that button was released
            // earlier, so a drop flag set for it during shortcut handling is cleared. Left set, it
            // would swallow the button's next, unrelated release.
            if (addJumpModifier) {
                sDropNextJumpButtonUp = false;
            }
            if (addMenuModifier) {
                sDropNextMenuButtonUp = false;
            }
            userActEvent = true;
            wakeBacklight = true;
            break;

        case EventType.EVENT_USB_STATUS:
            dispatchEvent(translatedEvent);
            if (translatedEvent.what == 1) {
                userActEvent = true;
            }
            break;

        case EventType.EVENT_HINGE_CHANGED:
            dispatchEventToListeners(translatedEvent, false);
            dispatchEvent(translatedEvent);
            // A hinge opening starts the OPEN_HINGE_KEY_DELAY window used by the key filters
            // above. A hinge change of either direction cancels a held power switch and arms
            // sIgnorePowerKeyUp for its release.
            if (translatedEvent.what == -1) {
                sHingeOpenDelayTime = translatedEvent.timestamp + OPEN_HINGE_KEY_DELAY;
                userActEvent = true;
                wakeBacklight = true;
            }
            if (sPowerKeyDown) { 
                SysApp.cancelPowerSwitch();
                sIgnorePowerKeyUp = true;
            }
            break;

        case EventType.EVENT_PERIODIC_PULSE:
            dispatchEvent(translatedEvent);
            break;

        case -23:
        case -22:
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_AUDIO:
            AudioManager.eventAudio(translatedEvent);
            break;

        case EventType.EVENT_MENU_HIDDEN:
        case EventType.EVENT_MENU_SHOWN: {
            // The argument must be the BaseMenu being shown or hidden. Its owner window's
            // application records it as the active menu on show, but nothing is cleared on hide
            // here.
            BaseMenu menu = (BaseMenu) translatedEvent.argument;
            Application app = menu.getOwnerWindow().privateGetApp();
            if (translatedEvent.type == EventType.EVENT_MENU_SHOWN) {
                app.setActiveMenu(menu);
            }
            dispatchEvent(translatedEvent);
            break;
        }

        case -15:
            // Feedback sounds are played before the listener copies go out.
            beforeDispatchNotifications(translatedEvent);
            dispatchEventToListeners(translatedEvent, true);
            break;

        case EventType.EVENT_MINUTE_TICK:
            try {
                // A failing clock update is printed but does not stop the tick from reaching the
                // active window.
                Clock.update();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            dispatchEvent(translatedEvent);
            break;

        case EventType.EVENT_POWER_SWITCH_UP:
        case EventType.EVENT_POWER_SWITCH_DOWN:
            // sPowerKeyDown is updated before any early return so it always mirrors the last
            // switch event. A switch event within SHOULDER_DELAY of a shoulder press is swallowed,
            // and a swallowed press arms sIgnorePowerKeyUp so its release is swallowed too. For
            // example, with a shoulder pressed at 1000, a power press at 3000 falls in [1000,
            // 6000) and is swallowed; a release at 7000 is outside that range and is then
            // swallowed by the pending ignore flag, which clears it.
            sPowerKeyDown = translatedEvent.type == EventType.EVENT_POWER_SWITCH_DOWN;
            if (shoulderButtonDown(translatedEvent.timestamp)) {
                sIgnorePowerKeyUp = translatedEvent.type == EventType.EVENT_POWER_SWITCH_DOWN;
                return true;
            }
            if (sIgnorePowerKeyUp && translatedEvent.type == EventType.EVENT_POWER_SWITCH_UP) {
                sIgnorePowerKeyUp = false;
                return true;
            }
            // Inside the hinge window the switch is cancelled and dropped. A press also arms the
            // ignore flag so that its later release does not reach SysApp.
            if (translatedEvent.timestamp < sHingeOpenDelayTime &&
                    translatedEvent.timestamp >= sHingeOpenDelayTime - OPEN_HINGE_KEY_DELAY) {
                SysApp.cancelPowerSwitch();
                if (sPowerKeyDown) {
                    sIgnorePowerKeyUp = true;
                }
                return false;
            }
            SysApp.updatePowerSwitchState(translatedEvent.type == EventType.EVENT_POWER_SWITCH_DOWN);
            dispatchEvent(translatedEvent);
            userActEvent = true;
            break;

        case EventType.EVENT_KEY_META:
            // The active meta key is recorded in EditText before the window sees the event.
            EditText.setActiveMetaKey(translatedEvent.what);
            dispatchEvent(translatedEvent);
            userActEvent = true;
            wakeBacklight = true;
            break;

        case 1:
            SysApp.reportPdmError(translatedEvent);
            break;

        default:
            // Types not listed here return false and skip the keyguard and backlight step below.
            return false;
        }
        
        try {
            // The keyguard timer is reset only for user activity outside keyguard or screensaver.
            // The backlight is woken only for keys, meta keys, hinge opening and the early raw-key
            // case. NullPointerExceptions here are ignored after dispatch has already happened.
            if (!SystemLockManager.inKeyGuardOrScreenSaver() && userActEvent) {
                SystemLockManager.resetKeyGuardTimer();
            }
            
            if (wakeBacklight) {
                LightManager.autoActivateBacklight();
            }
        } catch (NullPointerException e) {

        }

        return true;
    }

    /**
     * Returns true only while at least one shoulder is held and the timestamp lies in
     * [sLastShoulderDownTime, sLastShoulderDownTime + SHOULDER_DELAY). With the last press at
     * 2000, 6999 gives true and 7000 gives false. Once both shoulders are released, the result is
     * false at any time.
     */
    private static boolean shoulderButtonDown(int timestamp) {
        if (sShoulderModifiers == SHOULDER_MODIFIER_NONE) {
            return false;
        }

        return timestamp < sLastShoulderDownTime + SHOULDER_DELAY &&
                timestamp >= sLastShoulderDownTime;
    }
    
    ///////////////////////////////////////////////////////////////////////
    //
    // EVENT DISPATCHING
    //////////////////////////////////////////////////////////////////////
    
    private static void dispatchEvent(Listener l, Listener w, Event e) {
        // Sends the event to listener l with target w. An event without a listener is logged and
        // dropped.
        if (l == null) {
            e.debugPrint("EventManager.DispatchEvent() null application:", null);
            return;
        } 
        
        if (e.type == EventType.EVENT_RAW_KEY_UP) {
            // A raw key release picks up a pending Menu bit in preference to a pending Jump bit,
            // so only one is added when both are pending. The pending flags are not cleared here.
            if (sMenuKeyWasDown == true) {
                e.modifiers |= 0x10;
            }
            else if (sJumpKeyWasDown == true) {
                e.modifiers |= 0x20;
            }
        }
        
        // Listener copies are delivered with a null target, while the active window receives its
        // own window as target.
        e.target = w;
        
        // Sounds are played for every delivery, listener copies included, so an event sent to
        // several listeners triggers this once per listener.
        beforeDispatchNotifications(e);
        
        if (sDumpDispatchedEvents) {
            e.debugPrint("EventManager.dispatchEvent() a = " + l.toString() +
                    ", w = " + (w != null ? w.toString() : "null"),
                    "-----------------------------------------");
        }

        l.sendEvent(e);
    }
    
    /**
     * Delivers to the active window's listener, and does nothing when no window is active.
     */
    public static void dispatchEvent(Event e) {
        Window w = WindowManager.getActiveWindow();
        if (w == null) return;
        dispatchEvent(w.getListener(), w, e);
    }
    
    // Plays the feedback sounds that belong to an event.
    private static void beforeDispatchNotifications(Event event) {
        // While in keyguard or screensaver, the only sound played is the battery cover one (what
        // 0, setting enabled by default), and every other event stays silent.
        if (SystemLockManager.inKeyGuardOrScreenSaver()) {
            if (event.type == EventType.EVENT_BATTERY_COVER_STATE_CHANGED && event.what == 0 &&
                    Settings.getBooleanValue("battery_cover_enabled", true)) {
                Meta.play(1879048264);
            }
            return;
        }
        
        switch (event.type) {
        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
            if (event.what == 0) {
                if (Settings.getBooleanValue("battery_cover_enabled", true))
                    Meta.play(1879048264);
            }
            break;

        case EventType.EVENT_HEADSET_STATUS:
            switch (event.what) {
            case -2:
                log.notice("@@@@@ jacked out sound @@@@@");
                break;
            case -1:
                log.notice("@@@@@ jacked in sound @@@@@");
                break;
            }
            break;

        case EventType.EVENT_KEY_REPEAT:
        case EventType.EVENT_KEY_DOWN: {
            // Repeats take the first sound id of each pair and initial presses the second. Codes
            // 8, 13 and 32 have their own pairs, and every other code uses the default pair.
            boolean charUp = event.type == EventType.EVENT_KEY_REPEAT;
            switch (event.what) {
            case 8:
                Meta.play(charUp ? 1879048219 : 1879048218);
                break;
            case 13:
                Meta.play(charUp ? 1879048221 : 1879048220);
                break;
            case 32:
                Meta.play(charUp ? 1879048223 : 1879048222);
                break;
            default:
                Meta.play(charUp ? 1879048217 : 1879048216);
                break;
            }
            break;
        }
        
        case EventType.EVENT_HINGE_CHANGED:
            if (event.what == -1) {
                Meta.play(1879048262);
            }
            else if (event.what == -2) {
                Meta.play(1879048263);
            }
            break;

        case EventType.EVENT_POWER_SWITCH_DOWN:
            Meta.play(1879048241);
            break;

        case EventType.EVENT_KEY_META:
            switch (event.what) {
            case -5:
            case -4:
                Meta.play(1879048193);
                break;
            }
            break;

        case EventType.EVENT_WIDGET_DOWN: {
            // elapsed is measured from the previous WIDGET_DOWN of any widget, and the stored
            // timestamp is updated on every press. For example, -9 at 1000 plays; -9 at 1500
            // (elapsed 500) is silent; -9 at 2400 (elapsed 900) plays again. A different widget
            // always plays, and the release of the listed widgets resets sLastBeforeEvent to 0 so
            // their next press plays.
            int elapsed = event.timestamp - sLastBeforeEventTimestamp;
            sLastBeforeEventTimestamp = event.timestamp;
            // Don't repeat the sound for the same key unless enough time passed.
            if (event.what != sLastBeforeEvent || elapsed > 800) {
                sLastBeforeEvent = event.what;
                switch (event.what) {
                case -20:
                    Meta.play(1879048224);
                    break;
                case -18:
                    Meta.play(1879048240);
                    break;
                case -17:
                    Meta.play(1879048239);
                    break;
                case -14:
                    Meta.play(1879048238);
                    break;
                case -13:
                    Meta.play(1879048237);
                    break;
                case -9:
                    Meta.play(1879048214);
                    break;
                case -4:
                    // The -4 press is silent once right after a -12 press, which sets
                    // sLastActionMenu in the switch below.
                    if (!sLastActionMenu) {
                        Meta.play(1879048213);
                        break;
                    }
                    sLastActionMenu = false;
                    break;
                case -3:
                    Meta.play(1879048215);
                    break;
                case -2:
                    Meta.play(1879048212);
                    break;
                }
            }
            // This switch runs whether or not the debounce check passed. The -5 to -8 presses are
            // silent while the modifier bit 16 is active.
            switch (event.what) {
            case -12:
                sLastActionMenu = true;
                break;
            case -8:
            case -7:
            case -6:
            case -5:
                if (!event.modifierIsActive(16)) {
                    Meta.play(1879048216);
                }
                break;
            case -1:
                Meta.play(1879048204);
                break;
            }
            break;
        }

        case EventType.EVENT_WIDGET_UP:
            switch (event.what) {
            case -20:
            case -18:
            case -17:
            case -9:
            case -4:
            case -3:
                sLastBeforeEvent = 0;
                break;
            case -1:
                Meta.play(1879048203);
                break;
            }
            break;
        }
    }
    
    // Rewrites chorded key events (Menu or Jump held) into the events
    // they stand for.  Returns false if the event should be dropped.
    private static boolean maybeMorphEvent(Event event) {
        // The Menu bit (0x10) drives most of the rewrites. Only widget down, widget up and key up
        // are rewritten; other types pass through with true unless the End/Send handling applies.
        boolean menuModActive = (event.modifiers & 0x10) != 0;
        boolean keyDown = false;
        boolean keyUp = false;
        boolean charEvent = false;
        switch (event.type) {
        case EventType.EVENT_WIDGET_DOWN:
            keyDown = true;
            break;
        case EventType.EVENT_WIDGET_UP:
            keyUp = true;
            break;
        case EventType.EVENT_KEY_UP:
            charEvent = true;
            break;
        }
        if (menuModActive) {
            // A key release while Menu is held becomes an EVENT_SHORTCUT whose what is the
            // character translated from the keycode, with shift taken from bit 1. For example,
            // modifiers 0x11 give shifted = 1. The Menu button's later release is marked to be
            // dropped.
            if (charEvent) {
                event.type = EventType.EVENT_SHORTCUT;
                int shifted = (event.modifiers & 1) != 0 ? 1 : 0;
                event.what =
                    (char) KeyboardManager.translateKey(event.keycode,
                                                        shifted, 0);
                sDropNextMenuButtonUp = true;
                sCharDown = false;
                return true;
            }
            int postEvent = 0;
            boolean doPost = false;
            if (keyDown) {
                // With Menu held, presses of -28 and -29 pass unchanged but mark the Menu release
                // to be dropped, and the listed widgets are swallowed outright.
                switch (event.what) {
                case -29:
                case -28:
                    sDropNextMenuButtonUp = true;
                    return true;
                case -18:
                case -17:
                case -14:
                case -13:
                case -8:
                case -7:
                case -6:
                case -5:
                case -2:
                    return false;
                default:
                    break;
                }
            } else if (keyUp) {
                // With Menu held, releases become EVENT_SHORTCUT events carrying the code chosen
                // here in both what and data. -14 and -13 choose between two codes depending on
                // whether the active window handles the End or Send button itself.
                switch (event.what) {
                case -20:
                    doPost = true;
                    postEvent = 16;
                    break;
                case -18:
                    doPost = true;
                    postEvent = 18;
                    break;
                case -17:
                    doPost = true;
                    postEvent = 17;
                    break;
                case -14:
                    doPost = true;
                    if (Screen.activeWindowWantsEndButton()) {
                        postEvent = 22;
                    } else {
                        postEvent = 19;
                    }
                    break;
                case -13:
                    doPost = true;
                    if (Screen.activeWindowWantsSendButton()) {
                        postEvent = 21;
                    } else {
                        postEvent = 20;
                    }
                    break;
                case -8:
                case -7:
                case -6:
                case -5:
                    return false;
                case -2:
                    doPost = true;
                    postEvent = 7;
                    break;
                default:
                    break;
                }
                if (doPost) {
                    event.type = EventType.EVENT_SHORTCUT;
                    event.what = postEvent;
                    event.data = postEvent;
                    sDropNextMenuButtonUp = true;
                    sCharDown = false;
                    return true;
                }
            }
            // Windows that do not take trackball input with Menu get plain events with the Menu
            // bit stripped: a -1 release becomes a -11 release, -31 and -1 presses become a -12
            // press, and a -30 press becomes a -11 release. Each of these marks the Menu release
            // to be dropped.
            if (!Screen.activeWindowWantsMenuTrackball()) {
                if (keyUp) {
                    if (event.what == -1) {
                        event.modifiers &= ~0x10;
                        event.data = 1;
                        event.what = -11;
                        sDropNextMenuButtonUp = true;
                        return true;
                    }
                } else if (keyDown) {
                    switch (event.what) {
                    case -31:
                    case -1:
                        event.modifiers &= ~0x10;
                        event.data = 1;
                        event.what = -12;
                        sDropNextMenuButtonUp = true;
                        return true;
                    case -30:
                        event.modifiers &= ~0x10;
                        event.data = 1;
                        event.type = EventType.EVENT_WIDGET_UP;
                        event.what = -11;
                        sDropNextMenuButtonUp = true;
                        return true;
                    default:
                        break;
                    }
                }
            }
        }
        
        // With the Jump bit set, presses and releases of -5 to -8 are swallowed.
        if ((event.modifiers & 0x20) != 0 && (keyDown || keyUp)) {
            switch (event.what) {
            case -8:
            case -7:
            case -6:
            case -5:
                return false;
            default:
                break;
            }
        }

        if (keyDown) {
            switch (event.what) {
            case -14:
                // When the active window does not handle End itself, a -14 press hangs up if the
                // phone bundle's application is in front with no menu window on top and the phone
                // is off hook; that press is consumed. Otherwise the press is rewritten into a -11
                // release, and its own release is marked to be dropped.
                if (!Screen.activeWindowWantsEndButton()) {
                    // With a call active in the phone application, END hangs up.
                    Application frontApp = Screen.getActiveAppWindow().privateGetApp();
                    if (frontApp.getBundle() == Registrar.getPhoneBundle()
                            && !(frontApp.getFrontWindow() instanceof MenuWindow)
                            && Hardware.getPhoneInterface().isOffHook()) {
                        endCall();
                        return false;
                    }
                    event.type = EventType.EVENT_WIDGET_UP;
                    event.data = 1;
                    event.what = -11;
                    sDropNextEndButtonUp = true;
                    return true;
                }
                break;

            case -13:
                // When the active window does not handle Send itself, a -13 press is rewritten
                // into a -12 press, and its real release is dropped later.
                if (!Screen.activeWindowWantsSendButton()) {
                    event.type = EventType.EVENT_WIDGET_DOWN;
                    event.data = 1;
                    event.what = -12;
                    sDropNextSendButtonUp = true;
                    return true;
                }
                break;

            default:
                break;
            }
        }
        return true;
    }

    /////////////////////////////////////////////////////////////
    //
    //  SYSTEM SHORTCUTS
    /////////////////////////////////////////////////////////////
    private static boolean sIgnorePowerKeyUp = false;
    /**
     * Mirrors whether the last power-switch event was a press. Shoulder, hinge and -18 handling
     * check it to cancel a held switch.
     */
    private static boolean sPowerKeyDown = false;

    // Returns true if the event was consumed by a system shortcut.
    private static boolean handleSystemShortcuts(Event event) {
        // The modifier states
        boolean backButtonDown = (event.modifiers & 8) != 0;
        boolean cancelButtonDown = (event.modifiers & 0x100) != 0;
        boolean menuButtonDown = (event.modifiers & 0x10) != 0;
        boolean jumpButtonDown = (event.modifiers & 0x20) != 0;
        boolean shiftDown = (event.modifiers & 1) != 0;

        // The event code
        boolean jumpKey = event.what == -9;
        boolean backKey = event.what == -3;
        boolean cancelKey = event.what == -20;
        boolean menuKey = event.what == -4;
        boolean sendKey = event.what == -13;
        boolean endKey = event.what == -14;
        boolean trackballButton = event.what == -1;
        boolean trackballMove = event.what == -30 || event.what == -31 ||
                event.what == -28 || event.what == -29;
        boolean volumeKey = event.what == -15 || event.what == -16;

        boolean keyDown = event.type == EventType.EVENT_WIDGET_DOWN;
        boolean keyUp = event.type == EventType.EVENT_WIDGET_UP;
        boolean keyHeld = event.type == EventType.EVENT_WIDGET_HELD;
        
        boolean backlightChord = (menuKey && jumpButtonDown) || (jumpKey && menuButtonDown);
        boolean mediaPlayerChord = (backKey && jumpButtonDown) || (jumpKey && backButtonDown);
        boolean quickAccessChord = (jumpKey && cancelButtonDown) || (cancelKey && jumpButtonDown);
        boolean soundControlsChord = (menuKey && backButtonDown) || (backKey && menuButtonDown);
        boolean plainBackKey = backKey && !menuButtonDown && !jumpButtonDown;

        boolean floatingControlsAreBlocked = Screen.floatingControlsAreBlocked();
        boolean volumeButtonsAreBlocked = Screen.volumeButtonsAreBlocked();
        boolean chooserIsBlocked = Screen.chooserIsBlocked();
        boolean backButtonIsBlocked = Screen.backButtonIsBlocked();

        boolean keyUpOrDown = keyUp || keyDown;
        boolean jumpShoulderUp = jumpButtonDown && keyUp &&
                (event.what == -17 || event.what == -18);

        boolean quickAccessIsShowing = SysApp.quickAccessIsShowing();
        boolean soundControlsAreShowing = SysApp.isSoundControlsDialogVisible();
        boolean inSystemLock = SystemLockManager.inSystemLock();
        boolean onCall = Hardware.getPhoneInterface().isOffHook();

        // Character presses and repeats made with Jump or Menu held are consumed, because the
        // chord acts on the character's release.
        if (event.type == EventType.EVENT_KEY_DOWN || event.type == EventType.EVENT_KEY_REPEAT) {
            if (jumpButtonDown || menuButtonDown) {
                return true;
            }   
        }

        // Each drop flag swallows exactly one release of its button, the one left over from a
        // chord that was already acted on. The matching chord state is reset here, so the next
        // chord can fire again.
        if (keyUp && jumpKey && sDropNextJumpButtonUp) {
            sDropNextJumpButtonUp = false;
            sJumpKeyWasDown = false;
            sJumpAndBackWereDown = false;
            sJumpAndCancelWereDown = false;
            return true;
        }

        if (keyUp && backKey && sDropNextBackButtonUp) {
            sDropNextBackButtonUp = false;
            sJumpAndBackWereDown = false;
            sMenuAndBackWereDown = false;
            return true;
        }

        if (keyUp && cancelKey && sDropNextCancelButtonUp) {
            sDropNextCancelButtonUp = false;
            sJumpAndCancelWereDown = false;
            return true;
        }

        if (keyUp && menuKey && sDropNextMenuButtonUp) {
            sDropNextMenuButtonUp = false;
            sMenuKeyWasDown = false;
            sMenuAndBackWereDown = false;
            return true;
        }

        if (keyUp && sendKey && sDropNextSendButtonUp) {
            sDropNextSendButtonUp = false;
            return true;
        }

        if (keyUp && endKey && sDropNextEndButtonUp) {
            sDropNextEndButtonUp = false;
            return true;
        }

        // Because && binds tighter than ||, the middle branch runs for any event that is not a
        // trackball press or release. It only ends the call when End is held during a call. A
        // trackball press or release with the back bit (8) set is consumed.
        if (keyUp && menuButtonDown) {
            if (event.what == -6 || event.what == -8) {
                return true;
            }
        } else if (!trackballButton && !trackballMove || !keyUpOrDown) {
            if (endKey && keyHeld && onCall) {
                endCall();
                return true;
            }
        } else if (event.modifierIsActive(8)) {
            return true;
        }

        // A volume press opens the sound controls unless they are already showing. During a call
        // this happens even when locked or blocked. It returns false so the volume press still
        // reaches the active window.
        if (volumeKey && keyDown && !soundControlsAreShowing &&
                (!inSystemLock && !floatingControlsAreBlocked && !volumeButtonsAreBlocked || onCall)) {
            SysApp.showSoundControls();
            return false;
        }

        // Under system lock, this chord shows nothing, but both of its releases are marked to be
        // dropped before the lock check below returns.
        if (soundControlsChord && keyDown && inSystemLock) {
            sDropNextMenuButtonUp = true;
            sDropNextBackButtonUp = true;
        }

        if (backKey && backButtonIsBlocked) {
            return false;
        }

        // The keyguard button state is consulted only for a plain back key and cleared on its
        // release. Any other event clears it, so the state survives only across an uninterrupted
        // back press.
        if (plainBackKey) {
            boolean keyGuardButtonDown = SystemLockManager.keyGuardButtonDown(event.timestamp);
            if (keyUp) {
                SystemLockManager.keyGuardButtonClear();
            }
            if (keyGuardButtonDown) {
                return true;
            }
        } else {
            SystemLockManager.keyGuardButtonClear();
        }

        // Under system lock, none of the shortcuts below apply, and the event goes to the active
        // window.
        if (inSystemLock) {
            return false;
        }

        if (backlightChord && keyDown) {
            sToggleBacklight = true;
            return true;
        }

        // The backlight toggles when the first key of the chord is released. The release of the
        // other key is then marked for dropping: releasing Menu first sets the Jump drop flag and
        // clears the Menu one, and the reverse for Jump.
        if ((jumpKey || menuKey) && keyUp && sToggleBacklight) {
            // Drop the release of whichever key of the chord is still held.
            sToggleBacklight = false;
            sDropNextJumpButtonUp = menuKey;
            sDropNextMenuButtonUp = jumpKey;
            LightManager.toggleBacklight();
            return true;
        }

        // Handles a character released with Jump held, or a shoulder released with Jump held.
        // Space opens the chooser. With shift, codes 87 and 69 dump window info with true and
        // false respectively.
        if (jumpButtonDown && event.type == EventType.EVENT_KEY_UP || jumpShoulderUp) {
            if (!jumpShoulderUp) {
                if ((char) event.what == ' ') {
                    sDropNextJumpButtonUp = true;
                    SysApp.jumpToChooser();
                    return true;
                }
                if (shiftDown) {
                    if (event.what == 87) {
                        sDropNextJumpButtonUp = true;
                        WindowManager.dumpWindowInfo(true);
                        return true;
                    }
                    if (event.what == 69) {
                        sDropNextJumpButtonUp = true;
                        WindowManager.dumpWindowInfo(false);
                        return true;
                    }
                }
            }
            // With the chooser allowed, a shoulder maps to one of two fixed characters, or
            // otherwise the keycode is translated with 32 as the third argument. The result goes
            // to HotKeyManager, and the Jump release is marked to be dropped. When the chooser is
            // blocked, a sound is played instead, and the event is consumed either way.
            if (!chooserIsBlocked) {
                char shortcutKey = '\0';
                if (jumpShoulderUp) {
                    switch (event.what) {
                    case -18:
                        shortcutKey = '\uf023';
                        break;
                    case -17:
                        shortcutKey = '\uf022';
                        break;
                    default:
                        break;
                    }
                } else {
                    shortcutKey = (char) KeyboardManager.translateKey(event.keycode, 0, 32);
                }
                HotKeyManager.handleJumpShortcut(shortcutKey);
                Screen.hideFloatingControls();
                sDropNextJumpButtonUp = true;
            } else {
                Meta.play(1879048194);
            }
            return true;
        }

        if (mediaPlayerChord && keyDown && !floatingControlsAreBlocked) {
            // sJumpAndBackWereDown makes the chord toggle the mini media player only once, even if
            // further presses arrive while both are held. It is reset when the dropped Jump or
            // Back release comes in.
            if (!sJumpAndBackWereDown) {
                Window activeWindow = WindowManager.getActiveWindow();
                if (activeWindow instanceof ToolTipWindow) {
                    activeWindow.hide();
                }
                SysApp.toggleMiniMediaPlayer();
                sDropNextBackButtonUp = true;
                sDropNextJumpButtonUp = true;
                sJumpAndBackWereDown = true;
            }
            return true;
        }

        // Trackball input with Jump held opens quick access, but does not toggle it, and the Jump
        // release is dropped.
        if ((trackballButton || trackballMove) && jumpButtonDown && keyUpOrDown &&
                !quickAccessIsShowing && !chooserIsBlocked) {
            SysApp.showQuickAccess();
            sDropNextJumpButtonUp = true;
            return true;
        }

        // Toggles quick access once per chord, guarded by sJumpAndCancelWereDown the same way as
        // the media player chord.
        if (quickAccessChord && keyDown && !chooserIsBlocked) {
            if (!sJumpAndCancelWereDown) {
                if (!quickAccessIsShowing) {
                    SysApp.showQuickAccess();
                } else {
                    SysApp.hideQuickAccess();
                }
                sDropNextJumpButtonUp = true;
                sDropNextCancelButtonUp = true;
                sJumpAndCancelWereDown = true;
            }
            return true;
        }

        // A plain Jump release is not consumed: it hides quick access and opens the chooser, and
        // then still reaches the active window.
        if (jumpKey && keyUp && !chooserIsBlocked) {
            SysApp.hideQuickAccess();
            SysApp.jumpToChooser(true);
        }

        if (soundControlsChord && keyDown && !floatingControlsAreBlocked) {
            if (!sMenuAndBackWereDown) {
                if (!soundControlsAreShowing) {
                    SysApp.showSoundControls();
                } else {
                    SysApp.hideSoundControls();
                }
                sDropNextBackButtonUp = true;
                sDropNextMenuButtonUp = true;
                sMenuAndBackWereDown = true;
            }

            return true;
        }

        // Code 18 is the shortcut that maybeMorphEvent produces for a -18 release with Menu held.
        // Together with shift, it captures a screenshot.
        if (event.type == EventType.EVENT_SHORTCUT && event.what == 18 && shiftDown) {
            SysApp.captureScreenshot();
            return true;
        }

        return false;
    }
    
    /**
     * Hang-up is requested by sending an IPC message with action "hangup" to the "telephone"
     * target.
     */
    private static void endCall() {
        IPCMessage endCall = new IPCMessage();
        endCall.addItem("action", "hangup");
        Registrar.sendMessage("telephone", endCall, null);
    }

    /**
     * Bitmask of held shoulders built from the SHOULDER_MODIFIER_* flags.
     */
    private static int sShoulderModifiers = 0;
    private static int sLastShoulderDownTime;
    /**
     * Set when Jump is released while a character is down. The character's release then carries
     * 0x20, which clears this flag.
     */
    private static boolean sJumpKeyWasDown = false;
    /**
     * Same as sJumpKeyWasDown, for Menu and bit 0x10.
     */
    private static boolean sMenuKeyWasDown = false;
    /**
     * Set once the Jump and Back chord has toggled the media player, so repeated presses during
     * the same chord do nothing.
     */
    private static boolean sJumpAndBackWereDown = false;
    private static boolean sJumpAndCancelWereDown = false;
    private static boolean sMenuAndBackWereDown = false;
    /**
     * True while a character or chord-capable widget is held. Jump and Menu releases use it to
     * tell a chord from a plain press.
     */
    private static boolean sCharDown = false;
    /**
     * Last widget whose press played a sound and the time of the last widget press; together they
     * debounce repeated sounds.
     */
    private static int sLastBeforeEvent = 0;
    private static int sLastBeforeEventTimestamp = 0;
    /**
     * Set by a -12 press to silence the next -4 press sound.
     */
    private static boolean sLastActionMenu = false;
    /**
     * Each flag swallows the next release of its button in handleSystemShortcuts and is cleared by
     * that release.
     */
    private static boolean sDropNextBackButtonUp = false;
    private static boolean sDropNextCancelButtonUp = false;
    private static boolean sDropNextJumpButtonUp = false;
    private static boolean sDropNextMenuButtonUp = false;
    private static boolean sDropNextSendButtonUp = false;
    private static boolean sDropNextEndButtonUp = false;
    
    /**
     * Set by the backlight chord press. The release of either chord key toggles the backlight and
     * clears it.
     */
    private static boolean sToggleBacklight = false;

    /**
     * End of the key-suppression window after a hinge opening, equal to the open event's timestamp
     * plus OPEN_HINGE_KEY_DELAY.
     */
    private static int sHingeOpenDelayTime = 0;


    ///////
    //
    // Listener/Notification management:
    //
    // External code (apps) can register a Listener for a particular
    // event type.  This allows an application to receive an interesting
    // asynchronous notification from the system.
    ///////
    private static final Logger log = new Logger("Event Manager");
    static private EventManagerDebugHandler sDebugHandler;
    
    /**
     * Indices into mEventListeners. NUM_EVENT_LISTENERS is the array size, so each index must be
     * below 24.
     */
    private static final int TIME_CHANGED_LISTENERS = 0;
    private static final int TIME_FORMAT_CHANGED_LISTENERS = 1;
    private static final int PROFILE_CHANGED_LISTENERS = 2;    
    private static final int ENTERING_KEY_GUARD_LISTENERS = 3;    
    private static final int LEAVING_KEY_GUARD_LISTENERS = 4; 
    private static final int BATTERY_LISTENERS = 4; 
    private static final int CAMERA_LISTENERS = 5;    
    private static final int PREFERENCES_CHANGED_LISTENERS = 6;    
    private static final int HEADSET_LISTENERS = 7;    
    private static final int EXTERNAL_HOOK_LISTENERS = 8;
    private static final int SIM_PRESENCE_LISTENERS = 9;
    private static final int HINGE_CHANGED_LISTENERS = 10;
    private static final int ACTIVE_VOICE_CALLS_LISTENERS = 11;
    private static final int BACKLIGHT_CHANGED_LISTENERS = 12;
    private static final int ACTIVE_SPEAKER_CHANGED_LISTENERS = 13;
    private static final int AUDIO_MEDIA_VOLUME_CHANGED_LISTENERS = 14;
    private static final int BATTERY_COVER_LISTENERS = 15;
    private static final int BLUETOOTH_STATE_LISTENERS = 16;
    private static final int THEMES_LISTENERS = 17;
    private static final int MEDIA_PLAYER_STATE_LISTENERS = 18;
    private static final int PHONE_STANDBY_TEXT_LISTENERS = 19;
    private static final int PHONE_CALL_LOG_LISTENERS = 20;
    private static final int INTERNAL_STORE_LISTENERS = 21;
    private static final int INTERNAL_FILESYSTEM_LISTENERS = 22;
    private static final int WIDGET_DOWN_LISTENERS = 23;
    private static final int NUM_EVENT_LISTENERS = 24;
    
    /**
     * Time spans compared against Event.timestamp values: the key window after a hinge opening,
     * the DPAD activity lookback and the shoulder chord window.
     */
    private static final int OPEN_HINGE_KEY_DELAY = 250;
    private static final int DPAD_DELAY = 1000;
    private static final int SHOULDER_DELAY = 5000;
    
    
    /**
     * Storage device events are delegated to StorageManager. Other types must map to a listener
     * slot, or false is returned. The slot's list is created lazily under the array lock, and the
     * listener is added under the list's own lock. Registering the same listener twice leaves one
     * entry.
     */
    public static boolean registerForEvent(Listener app, int eventType) {
        if (eventType == EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED) {
            StorageManager.registerStorageDeviceListener(app);
            return true;
        }
        int listenersType = listenerTypeFromEventType(eventType);
        
        if (listenersType < 0) {
            return false;
        }
        
        synchronized (mEventListeners) { 
            if (mEventListeners[listenersType] == null) {
                mEventListeners[listenersType] = new EventListeners();
            }
        }
        
        synchronized (mEventListeners[listenersType]) {
            EventListeners l = mEventListeners[listenersType];
    
            if (!l.contains(app)) {
                l.add(app);
            }
        }
        
        return true;
    }
    
    /**
     * Returns false both for unknown types and for types whose list was never created, since
     * listenersFromEventType gives null in both cases.
     */
    public static boolean unregisterForEvent(Listener app, int eventType) {
        if (eventType == EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED) {
            StorageManager.unregisterStorageDeviceListener(app);
            return true;
        }
        EventListeners l = listenersFromEventType(eventType);
        
        if (l == null) {
            return false;
        }
        
        synchronized (l) {
            l.remove(app);
        }
        
        return true;
    }
    
    private static final EventListeners mEventListeners[] = new EventListeners[NUM_EVENT_LISTENERS];
    
    /**
     * Maps an event type to its list, or null when the type has no slot or nothing has registered
     * for it yet.
     */
    private static EventListeners listenersFromEventType(int e) {
        int which = listenerTypeFromEventType(e);

        if (which < 0) {
            return null;
        }
        
        return mEventListeners[which];          
    }
    
    private static int listenerTypeFromEventType(int e) {
        // Several event types share one slot. For example, both volume events reach the same
        // listeners, and each pair of numeric types maps to a single list.
        switch(e) {
        case -34968:
        case -34967:
            return INTERNAL_STORE_LISTENERS;
        case -34867:
            return INTERNAL_FILESYSTEM_LISTENERS;
        case -34468:
        case -34467:
            return THEMES_LISTENERS;
        case EventType.EVENT_PHONE_CALL_LOG_CHANGED:
            return PHONE_CALL_LOG_LISTENERS;
        case EventType.EVENT_PHONE_STANDBY_TEXT_CHANGED:
            return PHONE_STANDBY_TEXT_LISTENERS;
        case EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED:
            return MEDIA_PLAYER_STATE_LISTENERS;
        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED:
        case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
            return AUDIO_MEDIA_VOLUME_CHANGED_LISTENERS;
        case EventType.EVENT_BLUETOOTH_STATE_CHANGED:
            return BLUETOOTH_STATE_LISTENERS;
        case EventType.EVENT_BATTERY_COVER_STATE_CHANGED:
            return BATTERY_COVER_LISTENERS;
        case EventType.EVENT_ACTIVE_SPEAKER_CHANGED:
            return ACTIVE_SPEAKER_CHANGED_LISTENERS;
        case EventType.EVENT_LEAVING_KEY_GUARD:
            return LEAVING_KEY_GUARD_LISTENERS;
        case EventType.EVENT_BACKLIGHT_CHANGED:
            return BACKLIGHT_CHANGED_LISTENERS;
        case EventType.EVENT_TIME_FORMAT_CHANGED:
            return TIME_FORMAT_CHANGED_LISTENERS;
        case EventType.EVENT_ENTERING_KEY_GUARD:
            return ENTERING_KEY_GUARD_LISTENERS;
        case EventType.EVENT_PREFERENCES_CHANGED:
            return PREFERENCES_CHANGED_LISTENERS;
        case EventType.EVENT_SIM_PRESENCE:
            return SIM_PRESENCE_LISTENERS;
        case EventType.EVENT_PROFILE_CHANGED:
            return PROFILE_CHANGED_LISTENERS;
        case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            return ACTIVE_VOICE_CALLS_LISTENERS;
        case EventType.EVENT_CAMERA_STATUS:
            return CAMERA_LISTENERS;
        case EventType.EVENT_HEADSET_STATUS:
            return HEADSET_LISTENERS;
        case EventType.EVENT_HINGE_CHANGED:
            return HINGE_CHANGED_LISTENERS;
        case EventType.EVENT_TIME_CHANGED:
            return TIME_CHANGED_LISTENERS;
        case -23:
        case -22:
            return EXTERNAL_HOOK_LISTENERS;
        case EventType.EVENT_BATTERY_STATE_CHANGED:
            return BATTERY_LISTENERS;
        case EventType.EVENT_WIDGET_DOWN:
            return WIDGET_DOWN_LISTENERS;
        }
        
        return -1;
    }
    
    private static void dispatchEventToListeners(Event e, boolean allWindows) {
        // The active window is stored in sDispatchActiveWindow while the list's lock is held, so
        // accept can skip it. It is reset to null afterwards, so that later calls with allWindows
        // true skip no one.
        EventListeners l = listenersFromEventType(e.type);

        if (l != null) {
            Window w = allWindows ? null : WindowManager.getActiveWindow();
            synchronized (l) {
                sDispatchActiveWindow = w;
                l.forEachAccept(e);
                sDispatchActiveWindow = null;
            }
        }
    }    
    
    /**
     * List of registered listeners for one category. accept receives each entry together with the
     * event passed to forEachAccept.
     */
    static final class EventListeners extends SimpleWeakList {
        protected void accept(Object l, Object e) {
            Listener app = (Listener) l;
            Event event = (Event) e;
            
            // The active window already received the event directly.
            if (app == sDispatchActiveWindow) return;

            // Each listener gets a new Event built from the original with a null target, so the
            // target set by dispatchEvent is placed on that new object rather than on the shared
            // event.
            dispatchEvent(app, null, new Event(event));
        }
    }
    
    private static Window sDispatchActiveWindow;
    
    public static void registerForHingeChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_HINGE_CHANGED);
    }
    
    public static void unregisterForHingeChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_HINGE_CHANGED);
    }
    
    public static void registerForTimeChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_TIME_CHANGED);
    }
    
    public static void unregisterForTimeChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_TIME_CHANGED);
    }
    
    /**
     * Each send method runs a fresh event through the whole processEvent pipeline, so the
     * registered listeners are reached through the dispatch switch.
     */
    public static void sendTimeChangedEvent() {
        processEvent(new Event(EventType.EVENT_TIME_CHANGED));
    }
    

    public static void registerForTimeFormatChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_TIME_FORMAT_CHANGED);
    }
    
    public static void unregisterForTimeFormatChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_TIME_FORMAT_CHANGED);
    }
    
    public static void sendTimeFormatChangedEvent() {
        processEvent(new Event(EventType.EVENT_TIME_FORMAT_CHANGED));
    }
    
    public static void registerForProfileChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_PROFILE_CHANGED);
    }
    
    public static void unregisterForProfileChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_PROFILE_CHANGED);
    }
    
    public static void sendProfileChangedEvent() {
        processEvent(new Event(EventType.EVENT_PROFILE_CHANGED));
    }
    
    public static void registerForPreferencesChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_PREFERENCES_CHANGED);
    }
    
    public static void registerForHeadsetStatusEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_HEADSET_STATUS);
    }
    
    public static void unregisterForHeadsetStatusEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_HEADSET_STATUS);
    }
    
    public static void registerForExternalHookEvent(Listener app) {
        registerForEvent(app, -23);
    }
    
    public static void unregisterForExternalHookEvent(Listener app) {
        unregisterForEvent(app, -23);
    }
    
    public static void registerForEnteringKeyGuardEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_ENTERING_KEY_GUARD);
    }
    
    public static void unregisterForEnteringKeyGuardEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_ENTERING_KEY_GUARD);
    }
    
    public static void sendEnteringKeyGuardEvent() {
        processEvent(new Event(EventType.EVENT_ENTERING_KEY_GUARD));
    }
    
    public static void registerForLeavingKeyGuardEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_LEAVING_KEY_GUARD);
    }
    
    public static void unregisterForLeavingKeyGuardEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_LEAVING_KEY_GUARD);
    }
    
    public static void sendLeavingKeyGuardEvent() {
        processEvent(new Event(EventType.EVENT_LEAVING_KEY_GUARD));
    }
    
    public static void unregisterForPreferencesChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_PREFERENCES_CHANGED);
    }
    
    public static void sendPreferencesChangedEvent() {
        processEvent(new Event(EventType.EVENT_PREFERENCES_CHANGED));
    }
    
    public static void sendBluetoothStateChangedEvent(int newState, Object oldStuff) {
        // The new state and the extra object travel in the event's fields for the Bluetooth state
        // listeners.
        processEvent(new Event(EventType.EVENT_BLUETOOTH_STATE_CHANGED, newState, 0, oldStuff));
    }
    
    public static void sendBatteryStateChangedEvent() {
        processEvent(new Event(EventType.EVENT_BATTERY_STATE_CHANGED));
    }
    
    public static void sendMediaPlayerStateChangedEvent(int newState, Object oldStuff) {
        processEvent(new Event(EventType.EVENT_MEDIA_PLAYER_STATE_CHANGED, newState, 0, oldStuff));
    }
    
    public static void registerForBatteryEvents(Listener app) {
        registerForEvent(app, EventType.EVENT_BATTERY_STATE_CHANGED);
    }
    
    public static void unregisterForBatteryEvents(Listener app) {
        unregisterForEvent(app, EventType.EVENT_BATTERY_STATE_CHANGED);
    }

    public static void registerForBacklightChangedEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_BACKLIGHT_CHANGED);
    }
    
    public static void unregisterForBacklightChangedEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_BACKLIGHT_CHANGED);
    }
    
    public static void registerForCameraEvents(Listener app) {
        registerForEvent(app, EventType.EVENT_CAMERA_STATUS);
    }
    
    public static void unregisterForCameraEvents(Listener app) {
        unregisterForEvent(app, EventType.EVENT_CAMERA_STATUS);
    } 
    
    public static void registerForSIMPresenceEvents(Listener app) {
        registerForEvent(app, EventType.EVENT_SIM_PRESENCE);
    }
    
    public static void unregisterForSIMPresenceEvents(Listener app) {
        unregisterForEvent(app, EventType.EVENT_SIM_PRESENCE);
    }
    
    public static void registerForActiveVoiceCallsEvent(Listener app) {
        registerForEvent(app, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
    }
    
    public static void unregisterForActiveVoiceCallsEvent(Listener app) {
        unregisterForEvent(app, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
    }    
  
    /**
     * Exposes sCharDown, which is true while a character or chord-capable widget is held between
     * its press and release.
     */
    public static boolean isCharDownWithJump() {
        return sCharDown;
    }
    
    private static void dispatchLowMemoryEvent(Event event) {
        // Each running bundle gets its own new Event, and null entries in the bundle list are
        // skipped.
        Bundle[] b = Bundle.getList();

        for (int i = 0; i < b.length; i++) {
            if (b[i] != null && b[i].isRunning()) {
                b[i].sysSendEvent(new Event(event));
            }
        }
    }
    
    
    /////////////////////////////////////////////////////////////
    //
    // Developer settings system
    /////////////////////////////////////////////////////////////
    private static void setScaleStyle(int style) {
        Hardware.setDisplayScaleStyle(style);
        WindowManager.invalidateEverything();
    }
    
    private static void panDisplayBy(int x, int y) {
        // Each step pans by 16: x = 1 moves the X offset by +16, and y = -2 moves the Y offset by
        // -32.
        Hardware.setDisplayOffsets(
                Hardware.getDisplayXOffset() + (x * 16),
                Hardware.getDisplayYOffset() + (y * 16));
        WindowManager.invalidateEverything();
    }

    private static void changeDisplayScaleBy(int newScale) {
        int curScale;

        // The stored scale is shifted left by 10. A stored 0 is read as 64, the step is added, and
        // results below 5 clamp to 5 while results above 63 store 0. For example, a stored 32 <<
        // 10 plus 5 stores 37 << 10, and 60 plus 10 stores 0, which the next read treats as 64.
        curScale = Hardware.getDisplayScale();
        if (curScale != 0) {
            curScale = curScale >> 10;
        } else {
            curScale = 64;
        }

        curScale = curScale + newScale;
        if (curScale < 5) {
            curScale = 5;
        } else if (curScale > 63) {
            curScale = 0;
        }

        Hardware.setDisplayScale(curScale << 10);
        WindowManager.invalidateEverything();
    }
    
    private static void dumpState() {
    }

    static private class EventManagerDebugHandler extends IPCDebugHandler {
        /**
         * Registers under the name "event-manager". Each ipc* method handles one debug command and
         * prints usage unless it gets exactly one argument.
         */
        public EventManagerDebugHandler() {
            super("event-manager");
        }

        public void ipcDumpState(String args[]) {
            EventManager.dumpState();
        }
        
        public void ipcSetLogEvents(String args[]) {
            if (args.length != 1) {
                log.info("Usage:  send event-manager set-log-events <0 or 1>");
                return;
            }
            // Integer.parseInt throws NumberFormatException for a non-numeric argument. A value of
            // 1 enables dispatch dumping and widens Event's debug filter, and any other number
            // disables dumping.
            if (Integer.parseInt(args[0]) == 1) {
                sDumpDispatchedEvents = true;
                Event.debugPrintFilterAddAll();
            }
            else {
                sDumpDispatchedEvents = false;
            }
        }
        public void ipcSetLogRawEvents(String args[]) {
            if (args.length != 1) {
                log.info("Usage:  send event-manager set-log-raw-events <0 or 1>");
                return;
            }
            
            sDebugRawEvents = (Integer.parseInt(args[0]) == 1);
        }

        public void ipcSetLogLevel(String args[]) {
            if (args.length != 1) {
                log.info("Usage:  send event-manager set-log-level <level>");
                return;
            }
            
            // The level is applied to the logger and also stored in Settings under
            // "event_manager_log_level".
            int level = Integer.parseInt(args[0]);
            log.setLogLevel(level);
            Settings.setIntValue("event_manager_log_level", level);
        }
    }
    
    /**
     * Read by processEvent and dispatchEvent to decide whether to log, and set by the debug
     * handler.
     */
    public static boolean sDebugRawEvents      = false;
    public static boolean sDumpDispatchedEvents = false;
}
