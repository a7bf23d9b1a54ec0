/*
 * Drives the PIN, PIN2, PUK and PUK2 dialogs for the SIM, and the FDN switch that needs PIN2,
 * through one listener instance created by initialize. Each public entry point refuses to start
 * while mOperation is not kOper_None. It then records the caller's done event and an operation
 * mode, and shows an alert window whose events come back to receiveEvent. receiveEvent checks the
 * entered codes, issues the GSMSecurity or phone interface request with a private completion
 * event, and shows a progress alert. It then either prompts again or calls operationComplete,
 * which posts an AsyncResult to the done event and returns the instance to idle; a PIN2 cache and
 * a count of wrong guesses against it carry over from one operation to the next.
 */
package danger.system.phone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.internal.BitmapIDs;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

public final class GSMSecurityPrompts extends Listener
{
	/**
	 * Must run before the public static methods below, because they dereference sMe and would
	 * throw NullPointerException while it is null; repeated calls return the same instance.
	 */
	public static GSMSecurityPrompts initialize()
	{
		if (sMe == null)
			sMe = new GSMSecurityPrompts();
		return sMe;
	}
	
	/** After an operation requests one of the Prompt APIs, call this to
	 * deregister all related callbacks.
	 *<p>
	 * This method is a NO-OP if there is no current operation.
	 */
	public static void cancelPrompt()
	{
		// The caller's done event receives a GSMSecurityPromptsCancel as its error;
		// operationComplete hides only the progress alert, so a prompt window already on screen is
		// left as it is.
		if (sMe.mOperation != kOper_None)
			sMe.operationComplete(new GSMSecurityPromptsCancel());
	}
	
	/** Prompt the user for PIN2.
	 *<P>
	 * <b>This function is NOT reentrant.</b>
	 *<P>
	 * If a PIN2 has been cached, the entered PIN2 is checked against the cached
	 * value instead of being sent to the SIM.
	 *<P>
	 * A non-null <code>text</code> replaces the message of the prompt, and a non-null
	 * <code>title</code> replaces the title of the prompt's button.
	 *<P>
	 * The Object in event.argument is an "AsyncResult".
	 * If something went wrong, r.mError will be non-null.
	 * If the user hits cancel, a GSMSecurityPromptsCancel will be returned; if the
	 * entered PIN2 is too short, a PhoneException with code 10.
	 */
	public static void promptForPIN2(String text, String title, Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");
		// receiveEvent dispatches on this mode when the entered PIN2 arrives; with a cached PIN2
		// the entry is only compared locally and no SIM request is made.
		sMe.mOperation = kOper_NormalPIN2Prompt;
		internalPromptForPIN2(text, title, done);
	}

	/**
	 * Prompt the user for the PIN, depending on whether the SIM is PUK'ed:
	 * 1. If the SIM is not PUK'ed, will prompt for PIN.
	 * 2. If the SIM is PUK'ed, will prompt for the PUK (or show an alert).
	 * @param done callback event posted when complete
	 */
	public static void promptForPIN(Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");

		int cardStatus = GSMSecurity.getSIMStatus();

	 	// A PUK-blocked SIM skips the PIN prompt; mDoneEvent is set first because
	 	// handleChangePINWithPUK may end the operation at once through operationComplete, which
	 	// posts to mDoneEvent.
	 	if (cardStatus == GSMSecurity.Status.PUK_REQUIRED)
	 	{
	 		sMe.mDoneEvent = done;
	 		sMe.handleChangePINWithPUK();
	 	}
	 	else
	 	{
			//	Normal PIN check
			sMe.mOperation = kOper_NormalPINPrompt;
			// The PIN entered here arrives as EVENT_VALIDATE_PIN and goes to GSMSecurity.unlock; a
			// success then triggers Authentication.simValidation in operationComplete.
			TextInputAlertWindow a = GSMSecurityAlert.create(ResourceIDs.ID_ENTER_PIN_CODE_NEW_ALERT, sMe);
			a.setWindowStyle(0);
			a.show();
			sMe.mDoneEvent = done;
		 }
	 }

	/**
	 * Shared by promptForPIN2 and the FDN path: the caller sets mOperation beforehand, and this
	 * only builds, customises and shows the PIN2 window and stores the done event.
	 */
	private static void internalPromptForPIN2(String text, String title, Event done)
	{
		TextInputAlertWindow a = GSMSecurityAlert.create(ResourceIDs.ID_ENTER_PIN2_CODE_ALERT, sMe);
		a.setWindowStyle(0);

		if (text != null)
			a.setMessage(text);

		if (title != null)
		{
			// Child ID 1 of the PIN2 window is cast to a Button; its size is recalculated after
			// the title changes.
			Button b = (Button)a.getDescendantWithID(1);
			b.setTitle(title);
			b.calcSize();
		}

		a.show();
		sMe.mDoneEvent = done;
	}
	
	/**
	 * Just like setFDNActiveNoPrompt() but prompt for PIN2 regardless of cached PIN2 
	 * or not.
	 * 
	 * @param active Whether FDN is to be set active.
	 * @param done Done event callback to be posted when the operation is complete.
	 * @see #setFDNActiveNoPrompt(boolean, Event)
	 */
	public static void setFDNActivePromptForPIN2(boolean active, Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");
		
		// No prompt when FDN already matches: done.argument is replaced by an AsyncResult with no
		// error, but done is not posted here and mOperation stays kOper_None.
		if (active == Hardware.getPhoneInterface().isFDNActive())
		{
			//	In this case we're already in the target state.  Fill in
			//	the 'done' result and return.
			if (done != null)
				done.argument = new AsyncResult(done.argument, null, null);
			return;
		}
		
		// The PIN2 counts as blocked when the SIM reports PUK2_REQUIRED or when the local
		// wrong-guess count has reached 3; the caller again gets a no-error result in
		// done.argument without a post.
		if (isPUK2d(GSMSecurity.getSIMStatus()))
		{
			ResourceDatabase.getSysAlert(ResourceIDs.ID_PUK2_ALERT)
					.show();
			if (done != null)
				done.argument = new AsyncResult(done.argument, null, null);
			return;
		}
		
		String text;
		String title;
		
		if (active)
		{
			text = ResourceDatabase.getSysString(ResourceIDs.ID_PIN2_PROMPT_ENABLE_TEXT);
			title = ResourceDatabase.getSysString(ResourceIDs.ID_PIN2_PROMPT_ENABLE_LABEL);
		}
		else
		{
			text = ResourceDatabase.getSysString(ResourceIDs.ID_PIN2_PROMPT_DISABLE_TEXT);
			title = ResourceDatabase.getSysString(ResourceIDs.ID_PIN2_PROMPT_DISABLE_LABEL);
		}
		
		// The FDN modes make receiveEvent call setFDNActive with the entered PIN2, and
		// kOper_FDNActivate also makes operationComplete send the add-fdn-for-gprs IPC on success.
		sMe.mOperation = active ? kOper_FDNActivate : kOper_FDNDeactivate;
		
		internalPromptForPIN2(text, title, done);
	}
	
	/**
	 * This method uses the cached PIN2 if it is available.  If
	 * the PIN2 is not available, setFDNActivePromptForPIN2() is called.
	 */
	public static void setFDNActiveNoPrompt(boolean active, Event done)
	{
		// With a cached PIN2 the request goes straight to the phone interface with the caller's
		// done event, so this path has no reentrancy check, no mode change and no add-fdn-for-gprs
		// IPC.
		if (sMe.mCachedPin2 != null)
			Hardware.getPhoneInterface().setFDNActive(active, sMe.mCachedPin2, done);
		else
			setFDNActivePromptForPIN2(active, done);
	}
	
	
	/**
	 * Popup a dialog to enable/disable PIN lock.
	 * 
	 *<P>To find out the status of security lock, check if GSMSecurity.isPINEnabled()<br>
	 *
	 *<P><b>This function is NOT reentrant.</b>
	 *<P>
	 * If the SIM is PUK'ed, an alert is shown instead of the prompt.
	 *<P>
	 * The Object in event.argument is an "AsyncResult".
	 * If something went wrong, r.mError will be non-null.
	 */
	public static void setPINActive (boolean turnOn, Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");
		
		// Already in the requested lock state: as in the FDN path, only done.argument is filled
		// in.
		if (turnOn == GSMSecurity.isPINEnabled())
		{
			//	already in desired state:
			if (done != null)
				done.argument = new AsyncResult(done.argument, null, null);
			return;
		}
		
		int cardStatus = GSMSecurity.getSIMStatus();

		// A PUK-blocked SIM only gets the needs-PUK alert here; unlike promptForPIN, no PUK entry
		// dialog is offered.
		if (cardStatus == GSMSecurity.Status.PUK_REQUIRED)
		{
			AlertWindow a = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);
			a.setWindowStyle(3);
			a.setMessageFormatText(Strings.get(-9249));
			a.show();
			
			if (done != null)
				done.argument = new AsyncResult(done.argument, null, null);
			return;
		}

		int alertID = turnOn ? ResourceIDs.ID_ENTER_PIN_ACTIVATE_PIN_ALERT :
							   ResourceIDs.ID_ENTER_PIN_DEACTIVATE_PIN_ALERT;

		TextInputAlertWindow a = GSMSecurityAlert.create(alertID, sMe);
		a.setWindowStyle(0);
		a.show();
		sMe.mDoneEvent = done;
		// These modes send the PIN from EVENT_VALIDATE_PIN to GSMSecurity.enableLock; an
		// ERROR_GENERIC failure while deactivating shows ID_CANT_DISABLE_SIM_ALERT.
		sMe.mOperation = turnOn ? kOper_PINActivate : kOper_PINDeactivate;
	}

	
	
	/** prompt for the current PIN2 (or the PUK2) and a new PIN2.
	 */
	public static void changeSIM_PIN2(Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");

		// PUK2 path: the PUK2 window's EVENT_PUK_PROMPT_DONE stores the code and opens the
		// new-PIN2 window, whose confirmed value goes to GSMSecurity.unlockPUK2. A success caches
		// the new PIN2 and resets the guess count, which also lifts a block caused only by local
		// mismatches.
		if (isPUK2d(GSMSecurity.getSIMStatus()))
		{
			TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(
					ResourceIDs.ID_ENTER_PUK2_ALERT_REAL, sMe);
			sMe.mOperation = kOper_ChangePIN2WithPUK2;
			sMe.mDoneEvent = done;
			a.show();
		}
		else
		{
			// Normal path: the change window returns the old, new and confirmation values together
			// in one EVENT_CHANGE_PIN2_ALERT_DONE.
			TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(
					ResourceIDs.ID_CHANGE_PIN2_ALERT, sMe);
			sMe.mOperation = kOper_ChangePIN2;
			sMe.mDoneEvent = done;
			a.show();
		}
	}

	/**
	 * Replaces the cached PIN2 and clears the wrong-guess count, so isPUK2d stops reporting a
	 * block unless the SIM itself reports PUK2_REQUIRED.
	 */
	static void updateCachedPin2( String pin2 )
	{
		sMe.mCachedPin2 = pin2;
		sCachedPin2Guesses = 0;
	}
	
	public static void changeSIM_PIN(Event done)
	{
		if (sMe.mOperation != kOper_None)
			throw new RuntimeException("promptForPIN2 and friends are not reentrant");

		int cardStatus = GSMSecurity.getSIMStatus();

	 	// Same PUK handling as promptForPIN; otherwise the change window's single event carries
	 	// all three codes for GSMSecurity.changePIN.
	 	if (cardStatus == GSMSecurity.Status.PUK_REQUIRED)
	 	{
	 		sMe.mDoneEvent = done;
	 		sMe.handleChangePINWithPUK();
	 	}
	 	else
	 	{
			//	Normal PIN change
			TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(
					ResourceIDs.ID_CHANGE_PIN_ALERT, sMe);
			sMe.mOperation = kOper_ChangePIN;
			sMe.mDoneEvent = done;
			a.show();
		 }
	 }

    /**
     * Starts the PUK-then-new-PIN sequence in kOper_ChangePINWithPUK when the
     * show_user_friendly_puk_dialog option is set. Otherwise it shows the needs-PUK alert and ends
     * the operation at once as a cancel, so callers must set mDoneEvent before calling it.
     */
    private void handleChangePINWithPUK()
    {
        if (Config.hasOption("show_user_friendly_puk_dialog"))
        {
			mOperation = kOper_ChangePINWithPUK;
			TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(
					ResourceIDs.ID_ENTER_PUK_ALERT_REAL, this);
			a.show();
		}
		else
		{
			AlertWindow a = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);
			a.setWindowStyle(3);
			a.setMessageFormatText(Strings.get(-9249));
			a.show();
			operationComplete(new GSMSecurityPromptsCancel());			
		}
    }

	/**
	 * Single exit of every operation: runs the side effects of a success for the current mode,
	 * posts the result, hides any progress alert and resets the per-operation fields. t is null on
	 * success, a GSMSecurityPromptsCancel on cancel, and otherwise the failure.
	 */
	private void operationComplete(Throwable t)
	{
		DEBUG.p("GSMSecurityPrompts.operationComplete");
		
		if (t != null && ! (t instanceof GSMSecurityPromptsCancel))
		{
			DEBUG.p("GSMSecurityPrompts.operationComplete: " +
					"error during processing (this may be routine)");
			t.printStackTrace();
		}

		if (mOperation == kOper_NormalPINPrompt && t == null)
		{
			// When PIN is correct, do a Security check on the SIM card
			Authentication.simValidation();
		}

		if (mOperation == kOper_FDNActivate && t == null)
		{
			//	Note that I don't send the IPC for the user if the operation was
			//	canceled.
			DEBUG.p("FDN: Sending an IPC so phone can add GPRS entry.");
			
			IPCMessage ipc = new IPCMessage();
			ipc.addItem("action", "add-fdn-for-gprs");
			Registrar.sendMessage("telephone", ipc, null);
		}

		// Both PIN2 change modes put the new PIN2 in mNewCachedPin2 before the SIM request; it
		// becomes the cache only now that the change has succeeded.
		if ((mOperation == kOper_ChangePIN2 || mOperation == kOper_ChangePIN2WithPUK2)
			&& t == null)
		{
			DEBUG.p("Resetting cached PIN2");
			mCachedPin2 = mNewCachedPin2;
			updateCachedPin2(mNewCachedPin2);
		}
		
		// The caller's original argument is kept inside the AsyncResult and t becomes its error,
		// so a cancel reaches the caller as a GSMSecurityPromptsCancel rather than as null.
		if (mDoneEvent != null)
		{
			mDoneEvent.argument = new AsyncResult(mDoneEvent.argument, null, t);
			mDoneEvent.sendToTarget();
		}
		
		if (mPendingOperationAlert != null)
		{
			mPendingOperationAlert.hide();
			mPendingOperationAlert = null;
		}
		
		//	Just some cleanup:
		mDoneEvent = null;
		// Returning to kOper_None lets the next entry point pass its reentrancy check; mCachedPin2
		// and mNewCachedPin2 are not reset, so the PIN2 cache carries over to later operations.
		mOperation = kOper_None;
		mPUKorPUK2 = null;
	}
	
	/**
	 * Marks a user cancel, or a PUK case that ends without a dialog, so operationComplete skips
	 * the stack trace while still handing the caller a non-null error.
	 */
	static final class GSMSecurityPromptsCancel extends Exception
	{
		
	}
	
	/**
	 * Compares an entered PIN2 with the cache instead of asking the SIM. Returns true on a match;
	 * on a mismatch it has already shown the retry window or ended the operation, so callers just
	 * return.
	 */
	private boolean handleInternalPIN2Check(String pin2)
	{
		if (pin2.equals(mCachedPin2))
		{
			//	Great!
			sCachedPin2Guesses = 0;
			return true;
		}
		else
		{
			sCachedPin2Guesses++;
			
			// Trace from a count of 0: the first and second wrong entries raise it to 1 and 2 and
			// show the retry window; the third raises it to 3, cancels the operation and shows the
			// PUK2 alert.
			if (sCachedPin2Guesses >= 3)
			{
				cancelPrompt();
				ResourceDatabase.getSysAlert(ResourceIDs.ID_PUK2_ALERT).show();
				return false;
			}
			
			TextInputAlertWindow a = GSMSecurityAlert.create(ResourceIDs.ID_RETRY_PIN2_CODE_ALERT, this);
			a.show();

			return false;
		}
	}
	
	/**
	 * Callers pass a status just read from GSMSecurity.getSIMStatus; the static count needs no
	 * current operation.
	 */
	private static boolean isPUK2d(int cardStatus)
	{
		//	Also treat the PIN2 as blocked once our own count of wrong
		//	PIN2 guesses reaches 3.
		return cardStatus == GSMSecurity.Status.PUK2_REQUIRED || (sCachedPin2Guesses >= 3);
	}
	
	/**
	 * Handles the windows' button events and the private completion events of the radio requests,
	 * all interpreted through mOperation. Every handled case returns true; other events go to the
	 * Listener superclass.
	 */
	public boolean receiveEvent(Event e)
	{
		DEBUG.p("GSMSecurityPrompts.receiveEvent e.type " + e.type + " mOperation: " + mOperation);
		try
		{
			switch (e.type)
			{
				// Any cancel button ends the current operation, whichever dialog of a multi-step
				// sequence is open.
				case ResourceEvents.EVENT_PIN_PROMPT_CANCEL:
				case ResourceEvents.EVENT_PIN2_CHANGE_CANCEL:
				case ResourceEvents.EVENT_PIN_CHANGE_CANCEL:
				case ResourceEvents.EVENT_NEW_PIN2_PROMPT_CANCEL:
				case ResourceEvents.EVENT_NEW_PIN_PROMPT_CANCEL:
				case ResourceEvents.EVENT_PUK_PROMPT_CANCEL:
				case ResourceEvents.EVENT_PIN2_PROMPT_CANCEL:
				{
					operationComplete(new GSMSecurityPromptsCancel());
					return true;
				}
				
				// Second step of the PUK sequences; the PUK stored by EVENT_PUK_PROMPT_DONE is
				// sent together with the new code.
				case ResourceEvents.EVENT_NEW_PIN2_PROMPT_DONE:
				case ResourceEvents.EVENT_NEW_PIN_PROMPT_DONE:
				{
					//	New PIN / PIN2 entered after the PUK / PUK2
					IPCMessage ee = (IPCMessage)e.argument;
					String pin = TextInputAlertWindow.getTextFieldValue(ee, 1);
					// Both entries must match and reach PIN_MIN_DIGIT; only the PIN2 variant keeps
					// the new code in mNewCachedPin2, to be cached if unlockPUK2 succeeds.
					if (pin.equals(TextInputAlertWindow.getTextFieldValue(ee, 2)) && pin.length() >= GSMSecurity.PIN_MIN_DIGIT)
					{
						if( mOperation == kOper_ChangePINWithPUK )
						{
							GSMSecurity.unlockPUK(mPUKorPUK2, pin, new Event(this, kEvent_UnPUKDone));
							mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CHANGING_PIN_ALERT);
							mPendingOperationAlert.show();
							return true;
						}
						if( mOperation == kOper_ChangePIN2WithPUK2 )
						{
							GSMSecurity.unlockPUK2(mPUKorPUK2, pin, new Event(this, kEvent_UnPUKDone));
							mNewCachedPin2 = pin;
							mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CHANGING_PIN2_ALERT);
							mPendingOperationAlert.show();
							return true;
						}
						throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
					}

					// Rejected entry: the new-code window is shown again with a message, and
					// mPUKorPUK2 is kept so the next attempt reuses the same PUK. A too-short code
					// gets the length message even when the two entries also differ.
					int alertID;
					String errorMsg;
					if (mOperation == kOper_ChangePINWithPUK)
					{
						alertID = ResourceIDs.ID_NEW_PIN_ALERT;
						if (pin.length() < GSMSecurity.PIN_MIN_DIGIT)
							errorMsg = StringFormat.fromRsrc(-9174, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
						else
							errorMsg = Strings.get(-9124);
					}
					else
					{
						if (mOperation != kOper_ChangePIN2WithPUK2)
							throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
						alertID = ResourceIDs.ID_NEW_PIN2_ALERT;
						if (pin.length() < GSMSecurity.PIN_MIN_DIGIT)
							errorMsg = StringFormat.fromRsrc(-9261, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
						else
							errorMsg = Strings.get(-9124);
					}

					TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(alertID, this);
					a.setMessage(errorMsg);
					a.show();
					return true;
				}

				// The PUK's length is not checked here; a wrong PUK is reported later through
				// kEvent_UnPUKDone.
				case ResourceEvents.EVENT_PUK_PROMPT_DONE:
				{
					//	PUK / PUK2 entered; now ask for the new PIN / PIN2
					mPUKorPUK2 = TextInputAlertWindow.getTextFieldValue((IPCMessage)e.argument, 1);
					int alertID;
					if (mOperation == kOper_ChangePINWithPUK)
						alertID = ResourceIDs.ID_NEW_PIN_ALERT;
					else if (mOperation == kOper_ChangePIN2WithPUK2)
						alertID = ResourceIDs.ID_NEW_PIN2_ALERT;
					else
						throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");

					ResourceDatabase.getSysTextInputAlert(alertID, this).show();
					return true;
				}

				case ResourceEvents.EVENT_CHANGE_PIN2_ALERT_DONE:
				case ResourceEvents.EVENT_CHANGE_PIN_ALERT_DONE:
				{
					IPCMessage ee = (IPCMessage)e.argument;

					String oldPin = TextInputAlertWindow.getTextFieldValue(ee, 2);
					String newPin = TextInputAlertWindow.getTextFieldValue(ee, 1);
					String confirmNewPin = TextInputAlertWindow.getTextFieldValue(ee, 3);
					// Problems are reported in order of precedence: new code too short, then old
					// code too short, then mismatch; the same change window is shown again and the
					// operation stays open.
					if( !newPin.equals(confirmNewPin) || newPin.length() < GSMSecurity.PIN_MIN_DIGIT || oldPin.length() < GSMSecurity.PIN_MIN_DIGIT )
					{
						int alertID = (mOperation == kOper_ChangePIN ? ResourceIDs.ID_CHANGE_PIN_ALERT :
																	   ResourceIDs.ID_CHANGE_PIN2_ALERT);

						String errorMsg = null;
						if (newPin.length() < GSMSecurity.PIN_MIN_DIGIT)
						{
							if (mOperation == kOper_ChangePIN)
								errorMsg = StringFormat.fromRsrc(-9174, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
							else
								errorMsg = StringFormat.fromRsrc(-9261, String.valueOf(GSMSecurity.PIN_MIN_DIGIT));
						}
						else
						{
							if (oldPin.length() < GSMSecurity.PIN_MIN_DIGIT)
							{
								if (mOperation == kOper_ChangePIN)
									errorMsg = Strings.get(-9256);
								else
									errorMsg = Strings.get(-9257);
							}
							else
							{
								if (mOperation == kOper_ChangePIN)
									errorMsg = Strings.get(-9124);
								else
									errorMsg = Strings.get(-9255);
							}
						}

						TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(alertID, this);
						a.setMessage(errorMsg);
						a.show();
						return true;
					}

					// For PIN2 the new code is remembered in mNewCachedPin2 and becomes the cache
					// only in operationComplete, after the SIM confirms the change.
					if( mOperation == kOper_ChangePIN )
					{
						GSMSecurity.changePIN(oldPin, newPin, new Event(this, kEvent_ChangePINorPIN2Done));

						mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CHANGING_PIN_ALERT);
						mPendingOperationAlert.show();
					}
					else if( mOperation == kOper_ChangePIN2 )
					{
						GSMSecurity.changePIN2(oldPin, newPin, new Event(this, kEvent_ChangePINorPIN2Done));
						mNewCachedPin2 = newPin;
						mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_CHANGING_PIN2_ALERT);
						mPendingOperationAlert.show();
					}
					else
					{
						throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
					}
					return true;
				}

				case ResourceEvents.EVENT_VALIDATE_PIN2:
				case ResourceEvents.EVENT_VALIDATE_PIN:
				{
					String pin = TextInputAlertWindow.getTextFieldValue((IPCMessage)e.argument, 2);
					// A too-short code ends the operation with INCORRECT_PASSWORD instead of
					// offering a retry; the PIN modes get the PIN error alert and all other modes
					// the PIN2 one.
					if (pin.length() < GSMSecurity.PIN_MIN_DIGIT)
					{
						if (mOperation != kOper_PINActivate && mOperation != kOper_PINDeactivate &&
								mOperation != kOper_NormalPINPrompt)
						{
							ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();
						}
						else
						{
                            ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show();
						}
						operationComplete(new PhoneException(PhoneException.INCORRECT_PASSWORD));
						return true;
					}

					// With a cached PIN2 the check is purely local: a match completes at once, and
					// a mismatch has already been handled by handleInternalPIN2Check.
					if( mOperation == kOper_NormalPIN2Prompt )
					{
						if( mCachedPin2 != null )
						{
							if( handleInternalPIN2Check( pin ) )
								operationComplete(null);
							return true;
						}

						// Without a cache the SIM checks the PIN2; the entry is cached before the
						// reply, and a failure that leaves the SIM in PIN2_REQUIRED clears it
						// again.
						GSMSecurity.unlockPIN2(pin, new Event(this, kEvent_RadioUnlockOperationDone));
						mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ATTEMPTING_PIN2_ALERT);
						mPendingOperationAlert.show();
						mCachedPin2 = pin;
					}
					else if( mOperation == kOper_FDNDeactivate )
					{
						// A cached PIN2 must match before the SIM request is sent; with no cache
						// the entry goes to the SIM unchecked and becomes the cache.
						if( mCachedPin2 != null && !handleInternalPIN2Check( pin ) )
							return true;

						Hardware.getPhoneInterface().setFDNActive(false, pin, new Event(this, kEvent_RadioUnlockOperationDone));

						mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_DISABLING_FDN_ALERT);
						mPendingOperationAlert.show();
						mCachedPin2 = pin;
					}
					else if( mOperation == kOper_FDNActivate )
					{
						if( mCachedPin2 != null && !handleInternalPIN2Check( pin ) )
							return true;

						Hardware.getPhoneInterface().setFDNActive(true, pin, new Event(this, kEvent_RadioUnlockOperationDone));

						mPendingOperationAlert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ENABLING_FDN_ALERT);
						mPendingOperationAlert.show();
						mCachedPin2 = pin;
					}
					else if( mOperation == kOper_PINActivate)
					{
						// PIN lock changes leave the PIN2 cache untouched.
						GSMSecurity.enableLock(true, pin, new Event(this, kEvent_RadioUnlockOperationDone));

						mPendingOperationAlert = ResourceDatabase.getSysAlert( ResourceIDs.ID_ACTIVATING_SIM_PIN_ALERT );
						mPendingOperationAlert.show();
					}
					else if( mOperation == kOper_PINDeactivate )
					{
						GSMSecurity.enableLock(false, pin, new Event(this, kEvent_RadioUnlockOperationDone));

						mPendingOperationAlert = ResourceDatabase.getSysAlert( ResourceIDs.ID_DEACTIVATING_SIM_PIN_ALERT );
						mPendingOperationAlert.show();
					}
					else if( mOperation == kOper_NormalPINPrompt )
					{
						GSMSecurity.unlock(pin, new Event(this, kEvent_RadioUnlockOperationDone));

						mPendingOperationAlert = ResourceDatabase.getSysAlert( ResourceIDs.ID_ATTEMPTING_PIN_ALERT );
						mPendingOperationAlert.show();
					}
					else
					{
						throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
					}
					return true;
				}
				
				// Reply to unlockPIN2, setFDNActive, enableLock and unlock. On failure, the SIM
				// status read below decides between another attempt, with the operation still
				// open, and ending it with the error.
				case kEvent_RadioUnlockOperationDone:
				{
					AsyncResult r = (AsyncResult)e.argument;
					
					if (mPendingOperationAlert != null)
					{
						mPendingOperationAlert.hide();
						mPendingOperationAlert = null;
					}
					
					if (r.mError == null)
					{
						operationComplete(null);
						return true;
					}
					else
					{
						int cardStatus = GSMSecurity.getSIMStatus();
						// Retry windows are bound to this listener and mOperation is unchanged, so
						// the next entry comes back to the same validate branch; with the cache
						// cleared, the FDN modes then send it to the SIM without a local check.
						if (cardStatus == GSMSecurity.Status.PIN2_REQUIRED)
						{
							mCachedPin2 = null;
							
							TextInputAlertWindow a = GSMSecurityAlert.create(
									ResourceIDs.ID_RETRY_PIN2_CODE_ALERT, this);
							a.show();
						}
						else if (isPUK2d(cardStatus))
						{
							ResourceDatabase.getSysAlert(ResourceIDs.ID_PUK2_ALERT).show();
							operationComplete(r.mError);
						}
						else if (cardStatus == GSMSecurity.Status.PIN_REQUIRED)
						{
							//	In this case, try again:
							GSMSecurityAlert.create(ResourceIDs.ID_RETRY_PIN_CODE_ALERT, this).show();
						}
						else if (cardStatus == GSMSecurity.Status.PUK_REQUIRED)
						{
							//	The SIM is now PUK'd: reset the radio.
							DEBUG.p("XXX Device was PUK'd: reset the radio!");
							Hardware.hackResetRadio("SIM is now PUK'd.");
							operationComplete(r.mError);
						}
						else
						{
							// Every remaining status ends the operation; an ERROR_GENERIC while
							// disabling the PIN lock gets its own alert, and other failures get
							// the PIN or PIN2 error alert according to the mode.
							if (mOperation == kOper_PINDeactivate &&
									(r.mError instanceof PhoneException) &&
									((PhoneException)r.mError).mCode == PhoneException.ERROR_GENERIC)
							{
								ResourceDatabase.getSysAlert(ResourceIDs.ID_CANT_DISABLE_SIM_ALERT)
										.show();
								operationComplete(r.mError);
							}
							else if (mOperation == kOper_PINActivate ||
									 mOperation == kOper_PINDeactivate || 
									 mOperation == kOper_NormalPINPrompt)
							{
								ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT)
										.show();
								operationComplete(r.mError);
							}
							else
							{
								ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT)
										.show();
								operationComplete(r.mError);
							}
						}

						return true;
					}
				}

				// Reply to unlockPUK, unlockPUK2, changePIN and changePIN2. A PhoneException is
				// mapped through the new SIM status and mOperation either to a re-prompt with a
				// caution icon, which keeps the operation open, or to an alert followed by
				// operationComplete.
				case kEvent_UnPUKDone:
				case kEvent_ChangePINorPIN2Done:
				{
					AsyncResult r = (AsyncResult)e.argument;
					
					if (mPendingOperationAlert != null)
					{
						mPendingOperationAlert.hide();
						mPendingOperationAlert = null;
					}
					
					if (r.mError == null)
					{
						operationComplete(null);
						return true;
					}
					else if (r.mError instanceof PhoneException)
					{
						PhoneException pe = (PhoneException)r.mError;

						int alertID = 0;
						String msg = null;
						boolean reprompt = false;
						
						int cardStatus = GSMSecurity.getSIMStatus();
						
						// The PUK status is tested before the mode, so a plain PIN change that
						// blocks the SIM resets the radio and ends with the error instead of
						// prompting again.
						if (cardStatus == GSMSecurity.Status.PUK_REQUIRED)
						{
							if (mOperation == kOper_ChangePINWithPUK)
							{
								msg = Strings.get(-9258);
								alertID = ResourceIDs.ID_ENTER_PUK_ALERT_REAL;
								// Showing the PUK window again leads back through
								// EVENT_PUK_PROMPT_DONE, which overwrites mPUKorPUK2 with the new
								// entry.
								reprompt = true;
							}
							else
							{
								//	The SIM is now PUK'd: reset the radio.
								DEBUG.p("XXXX Device was PUK'd: reset the radio!");
								Hardware.hackResetRadio("SIM is now PUK'd.");
							}
						}
						else if (isPUK2d(cardStatus))
						{
							if (mOperation == kOper_ChangePIN2WithPUK2)
							{
								msg = Strings.get(-9259);
								alertID = ResourceIDs.ID_ENTER_PUK2_ALERT_REAL;
								reprompt = true;
							}
							else
								ResourceDatabase.getSysAlert(ResourceIDs.ID_PUK2_ALERT).show();
						}
						else if (mOperation == kOper_ChangePIN)
						{
							if (cardStatus == GSMSecurity.Status.PIN_REQUIRED)
							{
								msg = Strings.get(-9256);
								alertID = ResourceIDs.ID_CHANGE_PIN_ALERT;
								reprompt = true;
							}
							else
								ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show();
						}
						else if (mOperation == kOper_ChangePIN2)
						{
							if (cardStatus == GSMSecurity.Status.PIN2_REQUIRED)
							{
								msg = Strings.get(-9257);
								alertID = ResourceIDs.ID_CHANGE_PIN2_ALERT;
								reprompt = true;
							}
							else
								ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();
						}
						else if (mOperation == kOper_ChangePINWithPUK)
						{
							ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show();
						}
						else if (mOperation == kOper_ChangePIN2WithPUK2)
						{
							ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();
						}
						else
						{
							throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
						}
						
						// sMe and this are the same single instance, so the re-prompt's events
						// return to this handler.
						if (reprompt)
						{
							TextInputAlertWindow a = ResourceDatabase.getSysTextInputAlert(alertID, sMe);
							a.setBitmap(Bitmaps.get(BitmapIDs.ID_ICON_CAUTION));
							a.setMessage(msg);
							a.show();
						}
						else
						{
							operationComplete(pe);
						}
						return true;
					}
					// A non-PhoneException error also ends the operation.
					operationComplete(r.mError);
					return true;
				}

				default:
					break;
			}
		}
		catch (Throwable t)
		{
			// Any exception from the handlers, including the invalid-mode RuntimeExceptions above,
			// reaches the caller's done event as its error instead of escaping, and the instance
			// returns to idle.
			DEBUG.p("Unexpected Exception");
			t.printStackTrace();
			operationComplete(t);
			return true;
		}
		return super.receiveEvent(e);
	}
	
	/**
	 * The only instance; set once by initialize.
	 */
	private static GSMSecurityPrompts sMe;
	
	/** Number of wrong PIN2 guesses checked against the cached PIN2.
	 * Once it reaches 3, the PIN2 is treated as blocked.
	 */
	private static int sCachedPin2Guesses;
	
	/**
	 * Caller's completion event; filled and posted by operationComplete, then cleared.
	 */
	private Event mDoneEvent;
	/**
	 * Holds a kOper_ value; the default 0 equals kOper_None, so a new instance starts idle, and
	 * any other value makes the prompt entry points throw.
	 */
	private int mOperation;
	/**
	 * PUK or PUK2 typed in the first step of a PUK sequence, held until the new code is confirmed
	 * and cleared by operationComplete.
	 */
	private String mPUKorPUK2;
	/**
	 * Progress alert shown while a radio request is outstanding; hidden by the reply handler or by
	 * operationComplete.
	 */
	private AlertWindow mPendingOperationAlert;
	/**
	 * Last PIN2 sent to the SIM or accepted by it; it outlives operations and lets
	 * setFDNActiveNoPrompt and the PIN2 prompts skip the SIM check.
	 */
	private String mCachedPin2;
	/**
	 * New PIN2 waiting for the SIM to confirm a change.
	 */
	private String mNewCachedPin2;
	
	/**
	 * Types of the completion events passed to GSMSecurity and the phone interface; they share the
	 * switch in receiveEvent with ResourceEvents constants, and a duplicate case value would not
	 * compile.
	 */
	private static final int kEvent_RadioUnlockOperationDone = 1;
	private static final int kEvent_UnPUKDone = 3;
	private static final int kEvent_ChangePINorPIN2Done = 4;
	
	/**
	 * Operation modes stored in mOperation; each prompt entry point sets one, and receiveEvent
	 * throws on a mode that a branch does not expect.
	 */
	private static final int kOper_None = 0;
	private static final int kOper_NormalPIN2Prompt = 1;
	private static final int kOper_FDNActivate = 2;
	private static final int kOper_FDNDeactivate = 3;
	private static final int kOper_ChangePIN = 4;
	private static final int kOper_ChangePIN2 = 5;
	private static final int kOper_ChangePINWithPUK = 6;
	private static final int kOper_ChangePIN2WithPUK2 = 7;
	private static final int kOper_PINActivate = 8;
	private static final int kOper_PINDeactivate = 9;
	private static final int kOper_NormalPINPrompt = 10;
}
