/*
 * Runs modem work on a dedicated dispatcher thread: the package-private request methods post
 * events to this listener, and receiveEvent handles them one at a time by calling the AT command
 * driver and SystemPhone. Results reach callers by filling in the caller's own Event, usually
 * wrapping its original argument in an AsyncResult, and sending it to its target. A repeating
 * timer, read and written only inside receiveEvent, drives periodic signal-strength and cell-info
 * polls. It is created after modem initialization and can later be rebuilt or stopped. Unsolicited
 * modem lines are routed by prefix to SystemPhone handlers and then forwarded to registered
 * listeners.
 */
package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Hardware;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

final class ModemAsync extends Listener {
  
  /**
   * Builds a Dispatcher, makes the new listener its default, runs the Dispatcher on a new thread
   * named "ModemAsync" and records that thread in sThread. A second call replaces sThread, so the
   * thread check in initCurrentOperator only matches the latest thread.
   */
  static ModemAsync createInstance(SystemPhone sp) {
      Dispatcher d = new Dispatcher();
      ModemAsync ma = new ModemAsync(sp, d);
      d.setDefaultListener(ma);
      sThread = new Thread(d, "ModemAsync");
      sThread.start();
      return ma;
  }
  
  /**
   * Asks the modem thread to rebuild the poll timer with the current poll-frequency setting and to
   * poll signal strength once.
   */
  void updatePollTime() {
      sendEvent(EVENT_UPDATE_POLL_TIME);
  }
  
  void stopPollTimer() {
      sendEvent(EVENT_STOP_POLL_TIMER);
  }
  
  void manualPoll() {
      sendEvent(EVENT_POLL_MANUAL);
  }
  
  /**
   * The EVENT_GET_SIMSTATUS handler replies only when the event argument holds an Event. Otherwise
   * it just refreshes the cached SIM status and ID.
   */
  void getSIMStatus() {
      sendEvent(EVENT_GET_SIMSTATUS);
  }
  
  void getIMSI() {
      sendEvent(EVENT_GET_SIMID);
  }
  
  /**
   * DF_GSM goes in the what field, the file id in data and the bytes in argument. The handler
   * reads only data and argument.
   */
  void writeSIMEFTransparent(int id, byte[] data) {
      sendEvent(EVENT_WRITE_SIMEFTRANSPARENT, SIMFiles.DF_GSM, id, data);
  }
  
  /**
   * The list order is fixed as id, index, record mode 1, data, reply event. The
   * EVENT_WRITE_SIMEFRECORD handler reads these by position 0 to 4, so both places must change
   * together.
   */
  void writeSIMEFRecord(int id, int index, byte[] data, Event userEv) {
      ArrayList params = new ArrayList();
      params.add(Integer.valueOf(id));
      params.add(Integer.valueOf(index));
      params.add(Integer.valueOf(1));
      params.add(data);
      params.add(userEv);
      sendEvent(EVENT_WRITE_SIMEFRECORD, 0, 0, params);
  }
  
  /**
   * On the modem thread itself this only logs a warning and still queues the event, so the work
   * runs after the current event finishes.
   */
  void initCurrentOperator() {
      if (Thread.currentThread() == sThread)
          DEBUG.p("WARN: ModemAsync.initCurrentOperator: caller probably "
                  + "intended to call SystemPhone.initCurrentOperator");
      sendEvent(EVENT_INIT_CURRENT_OPERATOR);
  }
  
  void onEnforaSIMRemoved() {
      sendEvent(EVENT_ON_ENFORA_SIM_REMOVED);
  }
  
  
  /**
   * The device number travels in the event's what field, which the handler reads as e.what.
   */
  void changeActiveSpeakerAsync(int device) {
      new Event((Listener) this, EVENT_CHANGE_ACTIVE_SPEAKER, device)
        .sendToTarget();
  }
  
  
  /**
   * The AsyncResult is only a carrier here. The handler reads the completion event back from
   * mUserArg and the PIN from mResult.
   */
  void unlockPIN2(String pin, Event completion) {
      AsyncResult ar = new AsyncResult(completion, pin, null);
      new Event((Listener) this, EVENT_UNLOCK_PIN2, 0, 0, ar).sendToTarget();
  }


  /**
   * Runs on the dispatcher thread, one event at a time. Every case it recognises returns true, and
   * other types go to Listener. Driver failures are mostly logged and swallowed, so one failing
   * step does not stop the steps after it.
   */
  public boolean receiveEvent(Event e) {
    SystemPhone sp = mSystemPhone;
    ATCommandDriver at = sp.mAT;
    ATDriverAsyncResult ar;
    Event userEv;
    
    switch (e.type) {
    case EventType.EVENT_MESSAGE: // incoming IPC message
        int msgType = e.what;
        // Only IPC messages with what equal to WHAT_IPC_MODEM are acted on. Others are still
        // reported as handled.
        if (msgType == WHAT_IPC_MODEM) {
            IPCIncoming ipci = (IPCIncoming) e.argument;
            IPCMessage ipcm = ipci.getMessage();
            try {
                DEBUG.p("SysPhone: received sysmodem request");
                // The "usb_data" bytes are decoded with the platform default charset and sent
                // unchanged as a raw AT command.
                String request = new String(ipcm.findByteArray("usb_data"));
                at.sendRawATCommand(request);
            } catch (ModemErrorResult me) {
                me.printStackTrace();
            } catch (ATDriverError e2) {
                DEBUG.p("Modem unavailable");
                e2.printStackTrace();
            }
        }
        return true;
    case EventType.EVENT_ALARM: // alarm, handled as EVENT_ALARM_EVENT
        // Re-posts the alarm with the same what, data and argument. The EVENT_ALARM_EVENT case
        // acts only when data is 1.
        sendEvent(EVENT_ALARM_EVENT, e.what, e.data, e.argument);
        return true;
    case EventType.EVENT_TIMER: // timer
        // data carries the code given when the Timer was built. Unknown codes are ignored but
        // still reported as handled.
        switch (e.data) {
        case TC_POLL_RADIO_STATUS:
            sp.pollSignalStrength();
            sp.pollCellInfo();
            return true;

        case TC_TRY_LOAD_SIMRECORDS:
            sp.tryLoadSIMRecords();
            return true;
        }
        return true;
    // Each AT setup step has its own try, so a ModemErrorResult in one step still lets later steps
    // run. An ATDriverError skips the rest of the AT sequence through the outer catch, but the
    // SystemPhone steps below still run.
    case SystemPhone.EVENT_INIT_MODEM: // modem initialization
        try {
            try {
                at.getRadioVersion();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in getRadioVersion():");
                me.printStackTrace();
            }
            try {
                at.enableVerboseCMEErrorReporting();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableVerboseCMEErrorReporting():");
                me.printStackTrace();
            }
            try {
                at.basicModemInitialization();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in basicModemInitialization():");
                me.printStackTrace();
            }
            try {
                at.setVerboseCREGReporting(true);
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in setVerboseCREGReporting():");
                me.printStackTrace();
            }
            try {
                at.enableUnsolicitedCGREGReporting();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableUnsolicitedCGREGReporting():");
                me.printStackTrace();
            }
            try {
                at.disableRinger();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in disableRinger():");
                me.printStackTrace();
            }
            try {
                 at.selectHexCharacterSet();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in selectHexCharacterSet():");
                me.printStackTrace();
            }
            try {
                at.enableUnsolicitedTimeZoneValue();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableUnsolicitedTimeZoneValue():");
                me.printStackTrace();
            }
            try {
                at.enableUnsolicitedSQReporting();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableUnsolicitedSQReporting():");
                me.printStackTrace();
            }
            try {
                at.enableUnsolicitedCGEVReporting();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableUnsolicitedCGEVReporting():");
                me.printStackTrace();
            }
            try {
                at.enableUnsolicitedSIMInsertedInd();
            } catch (ModemErrorResult me) {
                DEBUG.p("ModemErrorResult in enableUnsolicitedSIMInsertedInd():");
                me.printStackTrace();
            }
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in ModemAsync EVENT_INIT_MODEM handler:");
            e2.printStackTrace();
        }
        // IMEI and SIM ID are read even when the AT setup above failed.
        sp.internalGetIMEI();
        sp.internalGetSIMID();
        
        try {
            sp.checkConfigIMEISV();
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in checkConfigIMEISV():");
            e2.printStackTrace();
        }
        try {
            at.initAudioSettings();
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in initAudioSettings():");
            e2.printStackTrace();
        }
        sp.initCurrentOperator();
        sp.initVolumeTables();
        sp.internalGetSIMStatus();

        // The finally block starts the poll timer even if a poll throws. The null check stops a
        // repeated init from creating a second timer. For example, with mPollFrequently false the
        // period is 60 * 1000 = 60000 ms, and with it true the period is 1000 ms.
        try {
            sp.pollSignalStrength();
            sp.pollCellInfo();
        } finally {
            if (mPollRadioStatusTimer == null) {
                int pollPeriod = sp.mPollFrequently ? STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS
                        : STATUS_POLL_INTERVAL_SECS * 1000;
                mPollRadioStatusTimer = new Timer(pollPeriod, true, this, TC_POLL_RADIO_STATUS, null);
                mPollRadioStatusTimer.start();
            }
        }
        // Listeners are told the channel is available only after the whole init sequence has run.
        sp.fireSysAT_onChannelAvailable();
        return true;
    case SystemPhone.EVENT_UNSOLICITED_RESPONSE: // unsolicited modem response
        String unsolicited = (String) e.argument;
        // Prefixes are tested in order and the first match wins. A +CREG line also triggers a
        // signal-strength poll before it is parsed.
        if (unsolicited.startsWith("+CREG:")) {
            sp.pollSignalStrength();
            sp.handleCREGResponse(unsolicited);
        } else if (unsolicited.startsWith("+CGREG:")) {
            sp.handleCGREGResponse(unsolicited);
        } else if (unsolicited.startsWith("%CGREG:")) {
            sp.handleCGREGResponse(unsolicited);
        } else if (unsolicited.startsWith("%CTZV:")) {
            sp.handleCTZVResponse(unsolicited);
        } else if (unsolicited.startsWith("$LUPREJ:")) {
            sp.handleLUPRejectResponse(unsolicited);
        } else if (unsolicited.startsWith("%CSQ:")) {
            sp.handleCSQResponse(unsolicited);
        } else if (unsolicited.startsWith("%CSTAT: PHB, 1")) {
            // phonebook status needs no handling here
        } else if (unsolicited.startsWith("%CGEV:")) {
            sp.handleCGEVIndication(unsolicited);
        } else if (unsolicited.startsWith("%SIMREM:")) {
            // This only queues the teardown event, so it runs after this line has also been
            // checked for a GPRS cause and passed to listeners.
            onEnforaSIMRemoved();
        }
        // Every unsolicited line, whatever its prefix, is also checked for a GPRS error cause. -1
        // means no cause was found.
        int cause = at.cmeErrorToGprsCause(unsolicited);
        if (cause != -1)
            sp.handlePDPContextActivationError(cause);
        // The lock is held on the listener list during iteration, so code that synchronizes on the
        // same list cannot change it mid-loop. Every listener whose prefix matches gets the line,
        // including lines already handled above.
        synchronized (sp.mUnsolicitedListeners) {
            for (SystemPhone.ULRecord r : (ArrayList<SystemPhone.ULRecord>) sp.mUnsolicitedListeners) {
                if (unsolicited.startsWith(r.startsWith))
                    r.l.sendEvent(r.type, 0, 0, unsolicited);
            }

        }
        return true;
    case EVENT_SEND_COMMAND:
        try {
            at.sendRawATCommand((String) e.argument);
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in EVENT_SEND_COMMAND handler:");
            e2.printStackTrace();
        }
        return true;
    // SIM status and ID are refreshed before replying, so the caller sees updated cached state.
    // The reply wraps the caller's original argument, adding a PhoneException when the command
    // failed.
    case SystemPhone.EVENT_ASYNC_SIMCOMMAND_DONE:
        ar = (ATDriverAsyncResult) e.argument;
        userEv = (Event) ar.mUserArg;
        sp.internalGetSIMStatus();
        sp.internalGetSIMID();
        if (userEv != null) {
            if (ar.mError != null) {
                userEv.argument = new AsyncResult(userEv.argument, null,
                        new PhoneException(ar.mError));
            } else {
                userEv.argument = new AsyncResult(userEv.argument, null,
                        null);
            }
            try {
                userEv.sendToTarget();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
        return true;
    // Unlike the init path, this always replaces the timer, stopping any old one first. It also
    // polls signal strength at once instead of waiting a full period.
    case EVENT_UPDATE_POLL_TIME:
        if (mPollRadioStatusTimer != null)
            mPollRadioStatusTimer.stop();
        int pollPeriod = sp.mPollFrequently ? STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS
                : STATUS_POLL_INTERVAL_SECS * 1000;
        mPollRadioStatusTimer = new Timer(pollPeriod, true, this, 
                TC_POLL_RADIO_STATUS, null);
        mPollRadioStatusTimer.start();
        sp.pollSignalStrength();
        return true;
    // Tells the "telephone" app to hang up all calls, then hangs up, deregisters and puts the
    // modem to sleep. Each step is guarded on its own, so a failure does not skip the radio reset
    // at the end.
    case EVENT_ON_ENFORA_SIM_REMOVED:
        IPCMessage hangupMsg = new IPCMessage();
        hangupMsg.addItem("action", "hangup-all");
        Registrar.sendMessage("telephone", hangupMsg, null);
        try {
            at.hangupAll();
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in ATCommandDriver.hangupAll():");
            e2.printStackTrace();
        }
        try {
            at.deregisterFromNetwork();
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in ATCommandDriver.deregisterFromNetwork():");
            e2.printStackTrace();
        }
        try {
            at.enterSleepMode();
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in ATCommandDriver.enterSleepMode():");
            e2.printStackTrace();
        }
        Hardware.hackResetRadio("SIM Removed -- Enfora");
        return true;
    case EVENT_STOP_POLL_TIMER:
        if (mPollRadioStatusTimer != null) {
            mPollRadioStatusTimer.stop();
            // Clearing the field lets a later EVENT_INIT_MODEM create the timer again.
            mPollRadioStatusTimer = null;
        }
        return true;
    case EVENT_POLL_MANUAL:
        sp.pollSignalStrength();
        return true;
    case EVENT_GET_SIMSTATUS:
        sp.internalGetSIMStatus();
        sp.internalGetSIMID();
        Event statusEv = (Event) e.argument;
        if (statusEv != null) {
            // The cached status is returned in the caller event's data field.
            statusEv.data = sp.mCachedStatus;
            statusEv.sendToTarget();
        }
        return true;
    case EVENT_GET_SIMID:
        sp.internalGetSIMID();
        return true;
    // Marks the SIM ready and refreshes the operator under the lock on mSIMReadyEvents. It then
    // sends a new Event built from each registered one, leaving the registered events in the list.
    case SystemPhone.EVENT_SIMRECORDS_LOADED: // SIM ready
        synchronized (sp.mSIMReadyEvents) {
            sp.setSIMReady();
            sp.initCurrentOperator();
            Iterator it = sp.mSIMReadyEvents.iterator();

            while (it.hasNext()) {
                Event ev = (Event) it.next();
                (new Event(ev)).sendToTarget();
            }
        }
        return true;
    case SystemPhone.EVENT_TRY_READ_SIMRECORDS:
        sp.tryLoadSIMRecords();
        return true;
    case EVENT_WRITE_SIMEFTRANSPARENT:
        try {
            // The file id comes from e.data. The DF_GSM value placed in what is not read here.
            sp.mSR.writeSIMEFTransparent(e.data, (byte[]) e.argument);
        } catch (ATDriverError e2) {
            DEBUG.p("ATDriverError in writeSIMEFTransparent():");
            e2.printStackTrace();
        }
        return true;
    case EVENT_ALARM_EVENT:
        if (e.data == 1) {
            sp.onInvalidAPNAlarm();
        }
        return true;
    case EVENT_WRITE_SIMEFRECORD:
        ArrayList params = (ArrayList) e.argument;
        // The reply event is fetched before the try, so the failure and finally blocks can reach
        // it.
        Event notifyEv = (Event) params.get(4);
        try {
            int id = ((Integer) params.get(0)).intValue();
            int index = ((Integer) params.get(1)).intValue();
            int recordMode = ((Integer) params.get(2)).intValue();
            byte[] data = (byte[]) params.get(3);
            // Only the index, record mode and data reach the SIM writer. The id is used only to
            // decide which cached number to reparse.
            sp.mSR.writeSIMEFRecord(index, recordMode, data);
            // Success is recorded before the reparse. A reparse failure below is only logged, and
            // the caller still gets success.
            if (notifyEv != null)
                notifyEv.argument = new AsyncResult(notifyEv.argument, null,
                        null);
            try {
                if (id == SIMFiles.DF_GSM && index == SIMFiles.EF_Mailbox) {
                    sp.mVMPhoneNumber = new GSMADNRecord(data);
                } else if (id == SIMFiles.DF_TELECOM && index == SIMFiles.EF_MSISDN) {
                    sp.mPhoneNumber = new GSMADNRecord(data);
                }
            } catch (Exception e2) {
                DEBUG.p("WriteSIMEFRecord: ERROR couldn't reparse GSMADNRecord after setting");
            }
        } catch (ATDriverError e2) {
            // On a driver failure the caller receives a PhoneException wrapping it. The finally
            // block sends the reply event in both outcomes.
            if (notifyEv != null)
                notifyEv.argument = new AsyncResult(notifyEv.argument, null,
                        new PhoneException(e2));
            else
                DEBUG.p("SIM write EF record FAILED");
        } finally {
            if (notifyEv != null)
                notifyEv.sendToTarget();
        }
        return true;
    case EVENT_INIT_CURRENT_OPERATOR:
        sp.initCurrentOperator();
        return true;
    case SystemPhone.EVENT_SELECT_FORBIDDEN_OP_DONE: // operator selection completed
        ar = (ATDriverAsyncResult) e.argument;
        userEv = (Event) ar.mUserArg;
        // A failed forced operator selection falls back to automatic selection, and that step's
        // PhoneException is ignored. On success the current operator is refreshed instead.
        if (ar.mError != null) {
            try {
                sp.selectOperatorAutomatic();
            } catch (PhoneException e2) {}
        } else {
            sp.initCurrentOperator();
        }
        if (userEv != null) {
            // The driver result itself becomes the reply argument, with the caller's original
            // argument moved into its mUserArg.
            ar.mUserArg = userEv.argument;
            userEv.argument = ar;
            userEv.sendToTarget();
        }
        return true;
    case SystemPhone.EVENT_NETWORK_PERSONALIZATION_DONE: // PIN operation completed
        ar = (ATDriverAsyncResult) e.argument;
        userEv = (Event) ar.mUserArg;
        sp.internalGetSIMStatus();
        sp.internalGetSIMID();
        if (userEv != null) {
            if (ar.mError != null) {
                // Unlike the other replies, the argument here is a bare PhoneException, or null on
                // success, not an AsyncResult.
                userEv.argument = new PhoneException(ar.mError);
            } else {
                userEv.argument = null;
            }
            userEv.sendToTarget();
        }
        return true;
    case EVENT_CHANGE_ACTIVE_SPEAKER:
        sp.setActiveSpeaker(e.what);
        return true;
    case SystemPhone.EVENT_FDN_ACTIVE_TOGGLED: // FDN state change completed
        ar = (ATDriverAsyncResult) e.argument;
        userEv = (Event) ar.mUserArg;
        sp.updateFDNActive();
        sp.internalGetSIMStatus();
        PhoneException pe = null;
        // Errors that are not ATDriverError become a generic PhoneException. pe stays null on
        // success.
        if (ar.mError != null) {
            if (ar.mError instanceof ATDriverError) {
                pe = new PhoneException(ar.mError);
            } else {
                pe = new PhoneException(PhoneException.ERROR_GENERIC);
            }
        }
        if (userEv != null) {
            userEv.argument = new AsyncResult(userEv.argument, null, pe);
            userEv.sendToTarget();
        }
        return true;
    case EVENT_UNLOCK_PIN2:
        String code = null;
        AsyncResult pinAR = (AsyncResult) e.argument;
        userEv = (Event) pinAR.mUserArg;
        code = (String) pinAR.mResult;
        pe = null;
        // IndexOutOfBounds and driver errors both map to a generic error. The finally block
        // refreshes SIM status and sends the reply whatever the outcome.
        try {
            at.unlockPIN2(code);
        } catch (IndexOutOfBoundsException ex) {
            pe = new PhoneException(PhoneException.ERROR_GENERIC);
        } catch (ATDriverError ex) {
            pe = new PhoneException(PhoneException.ERROR_GENERIC);
        } finally {
            sp.internalGetSIMStatus();
            if (userEv != null) {
                userEv.argument = new AsyncResult(userEv.argument, null, pe);
                userEv.sendToTarget();
            }
        }
        return true;
    default:
        return super.receiveEvent(e);
    }
  }

  /**
   * Private because createInstance must also start the dispatcher thread.
   */
  private ModemAsync(SystemPhone sp, Dispatcher d) {
      super(d);
      mSystemPhone = sp;
  }
  
  private final SystemPhone mSystemPhone;
  /**
   * null while no polling timer is running.
   */
  private Timer mPollRadioStatusTimer;
  /**
   * The thread running the dispatcher, used to detect calls made from within the modem thread.
   */
  private static Thread sThread;
  /**
   * Normal poll period in seconds, used when mPollFrequently is false. The short period below is
   * in milliseconds.
   */
  private static final int STATUS_POLL_INTERVAL_SECS = 60;
  private static final int STATUS_POLL_INTERVAL_DEBUG_SHORT_MSECS = 1000;
  
  /**
   * IPC message what value that marks a raw AT request.
   */
  private static final int WHAT_IPC_MODEM = 10;
  /**
   * Timer codes carried in the timer event's data field. TC_TRY_LOAD_SIMRECORDS is package-visible
   * and handled here by calling tryLoadSIMRecords.
   */
  private static final int TC_POLL_RADIO_STATUS = 1;
  static final int TC_TRY_LOAD_SIMRECORDS = 2;
  /**
   * These codes share one switch with EventType and SystemPhone event codes, so each value must
   * differ from those. Duplicate case labels would not compile.
   */
  private static final int EVENT_SEND_COMMAND = 1;
  private static final int EVENT_UPDATE_POLL_TIME = 4;
  private static final int EVENT_GET_SIMSTATUS = 8;
  private static final int EVENT_GET_SIMID = 10;
  private static final int EVENT_WRITE_SIMEFTRANSPARENT = 11;
  private static final int EVENT_ALARM_EVENT = 12;
  private static final int EVENT_WRITE_SIMEFRECORD = 13;
  private static final int EVENT_INIT_CURRENT_OPERATOR = 14;
  private static final int EVENT_STOP_POLL_TIMER = 17;
  private static final int EVENT_POLL_MANUAL = 18;
  private static final int EVENT_ON_ENFORA_SIM_REMOVED = 19;
  private static final int EVENT_UNLOCK_PIN2 = 20;
  private static final int EVENT_CHANGE_ACTIVE_SPEAKER = 23;

}
