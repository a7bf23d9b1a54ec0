/*
 * Turns phone operations into GSM 07.07 AT command strings and hands them to the shared ATDriver
 * in mDriver, which sends them and returns response text. Synchronous methods block and throw
 * ATDriverError. The Async variants pass an Event and a numeric argument to the driver instead.
 * Several methods hold the driver's monitor while setting a one-shot timeout option, so that
 * option applies to the send that follows. Response lines are split with
 * ATDriver.parseResponseLine using a type pattern such as "i" or "iisii".
 */
package danger.system.phone;

import danger.app.Event;
import danger.util.DEBUG;

import java.util.List;

abstract class GSMATCommandDriver extends ATCommandDriver {

	/**
	 * +CCFC mode 2 asks for status instead of changing settings, so callForwardingControlAsync
	 * must use the response-reading send for it.
	 */
	private static final int kCFMode_QueryStatus = 2;

	GSMATCommandDriver (ATDriver d) { super(d); }

	// ---------------------------------------------------------------------------------
	// ATCommandDriver forwarding methods
	//

	public void basicModemInitialization() throws ATDriverError {
		// E0 turns off echo, Q0 and V1 keep verbose result codes, and S0=0 disables auto-answer;
		// +CMGF=0 selects PDU mode, which the SMS methods below rely on.
		mDriver.sendATCommand("E0Q0V1S0=0", false);
		mDriver.sendATCommand("+CMGF=0", false);
	}

	public final String getIMEI() throws ATDriverError { return mDriver.sendATCommandGetNumericResponse("+CGSN"); }
	public final void selectHexCharacterSet() throws ATDriverError { mDriver.sendATCommand("+CSCS=\"HEX\"", false); }

	public final String getIMSI () throws ATDriverError { return mDriver.sendATCommandGetNumericResponse("+CIMI"); }

	/**
	 * The trailing semicolon makes the dial a voice call rather than a data call.
	 */
	public final void dialAsync (String number, Event done) { mDriver.sendATCommandAsync("D" + number + ';', 4, done); }
	public final void answerCall() throws ATDriverError { mDriver.sendATCommand("A", true); }

	public final void hangupAll() throws ATDriverError { mDriver.sendATCommand("H", false); }
	public final void hangupAllAsync(Event done) { mDriver.sendATCommandAsync("H", 4, done); }

	public final void setVerboseCREGReporting (boolean onOff) throws ATDriverError {
		// Mode 2 adds location area and cell id to unsolicited +CREG reports; mode 1 reports
		// registration status only.
		mDriver.sendATCommand(onOff ? "+CREG=2" : "+CREG=1", false);
	}
	public final String getGSMRegistrationStatus() throws ATDriverError { return mDriver.sendATCommandGetResponseRetryOnTimeout("+CREG?", "+CREG:"); }

	public final void selectOperatorAutomatic() throws ATDriverError {
		synchronized(mDriver) {
			// Holding the driver's monitor keeps the one-shot long timeout and the send together,
			// so other code synchronizing on the driver cannot slip a command in between and take
			// the setting; the same pattern recurs below.
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommand("+COPS=0");
		}
	}

	public final void selectOperatorManual (String numericCode) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommand("+COPS=1,2,\"" + numericCode + '\"');
		}
	}

	public final void selectOperatorManualAsync (String numericCode, Event done) {
		mDriver.sendATCommandAsync("+COPS=1,2,\"" + numericCode + '\"', 1, done);
	}

	public final void deregisterFromNetwork () throws ATDriverError { mDriver.sendATCommand("+COPS=2"); }

	public final String getListOfOperators() throws ATDriverError {
		synchronized (mDriver) {
			mDriver.setNextCommandLongTimeout();
			return mDriver.sendATCommandGetResponse("+COPS=?", "+COPS:");
		}
	}

	final int getOperatorSelectionMode() throws ATDriverError {
		String response = mDriver.sendATCommandGetResponse("+COPS?", "+COPS:");
		// +COPS? answers mode[,format,oper], so the first integer is the selection mode; for
		// example, "+COPS: 0,0,\"X\"" yields 0.
		return ((Integer)(ATDriver.parseResponseLine("i", response).get(0))).intValue();
	}

	final String[] getCurrentOperatorInfo () throws ATDriverError {
		String expectedPrefix = "+COPS:";
		// Formats 1, 0 and 2 are short alphanumeric, long alphanumeric and numeric, so the three
		// +COPS? lines come back in that order. The format is left at numeric afterwards.
		String command = "+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?";
		return mDriver.sendATCommandGetMultilineResponse(command, expectedPrefix, false);
	}

	public final void unlockPIN2(String pin) throws ATDriverError {
		// Reads the FD lock's current status with mode 2, then resends that same status with the
		// PIN as password, so the lock state does not change while PIN2 is supplied.
		List args = ATDriver.parseResponseLine("i", mDriver.sendATCommandGetResponse("+CLCK=\"FD\",2", "+CLCK:"));
		mDriver.sendATCommand("+CLCK=\"FD\"," + args.get(0).toString() + ", \"" + pin +  '\"');
	}

	// GSM 07.07 $9.2 explains the lock name codes:
	//
	//	PS = Device locked to a USIM card.
	//	SC = Device is locked to the SIM belonging to the telephone.
	//	FD = SIM is locked to a list of phone numbers.
	//	AO = All outgoing calls are barred.
	//	OI = Outgoing international calls are barred.
	//	OX = All outgoing calls except domestic are barred.
	//	AI = All incoming calls are barred.
	//	IR = All incoming calls to roaming number area
	//	AB = All outgoing calls (probably to and from the device)
	//	NA = All incoming calls (probably to and from the device)
	//	AG = All outgoing calls to numbers not in the blacklist.
	//	AC = All incoming calls from numbers not in the whitelist.
	//
	//  The remaining ones are from older 07.07 docs, but might work on some
	//  phones:
	//
	//  CS = Control of supplementary services
	//	PN = Phone is locked to the Network provider.
	//	PU = Phone is locked to the Network provider's sub-domain.
	//	PP = Phone is locked to the Service Provider.
	//	PC = Phone is locked to the Corporation.

	public final void enableLockAsync (boolean lock, String password, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CLCK=\"SC\"," + (lock ? "1,\"" : "0,\"") + password + '\"', 1, done);
		}
	}

	public final void enableFDNLockAsync (boolean lock, String password, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CLCK=\"FD\"," + (lock ? "1,\"" : "0,\"") + password + '\"', 1, done);
		}
	}

	public final void disableNetPersonalizationAsync (String password, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CLCK=\"PN\",0,\"" + password + '\"', 1, done);
		}
	}

	public final boolean queryLockStatus () throws ATDriverError {
		String response = mDriver.sendATCommandGetResponse("+CLCK=\"SC\",2", "+CLCK:");
		// Returns true only when the SIM lock status field is 1; a 0 returns false.
		return 1 == ((Integer)(ATDriver.parseResponseLine("i", response).get(0))).intValue();
	}

	// -----------------------------------------------------------------------------------------------
	// 				Call forwarding/waiting/etc.

	public final void enableFacilityLockAsync (boolean lock, String facility, String password, int serviceClass, Event done) {
		if (serviceClass == 7)	// 7 == All service classes, which is the default
			mDriver.sendATCommandAsync("+CLCK=\"" + facility + "\"," + (lock ? 1 : 0) + ",\"" + password + '\"',
											 1, done);
		else
			mDriver.sendATCommandAsync("+CLCK=\"" + facility + "\"," + (lock ? 1 : 0) + ",\"" + password + "\"," + serviceClass,
											 1, done);
	}

	public final void interrogateFacilityAsync (String facility, int serviceClass, Event done) {
		mDriver.sendATCommandGetResponseAsync("+CLCK=\"" + facility + "\",2", "+CLCK:", 2, done);
	}

	public final void changeFacilityPasswordAsync (String facility, String oldPassword, String newPassword1, String newPassword2, Event done) {
		mDriver.sendATCommandAsync("+CPWD=\"" + facility + "\",\""+oldPassword + "\",\""+newPassword1 + "\",\"" + newPassword2 + '\"',
			1, done);
	}

	public final void changePIN(String oldPwd, String newPwd) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			// SC names the SIM PIN; the PIN2 methods below use P2 instead.
			mDriver.sendATCommand("+CPWD=\"SC\",\"" + oldPwd + "\",\"" + newPwd + '\"');
		}
	}

	public final void changePINAsync(String oldPwd, String newPwd, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CPWD=\"SC\",\"" + oldPwd + "\",\"" + newPwd + '\"', 1, done);
		}
	}

	public final void changePIN2 (String oldPwd, String newPwd) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommand("+CPWD=\"P2\",\"" + oldPwd + "\",\"" + newPwd + '\"');
		}
	}

	public final void changePIN2Async (String oldPwd, String newPwd, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CPWD=\"P2\",\"" + oldPwd + "\",\"" + newPwd + '\"', 1, done);
		}
	}

	public final void enableCLIP (boolean enable) throws ATDriverError {
		// Disabling sends 0; enableCLIR uses 2 for its own disable value.
		mDriver.sendATCommand("+CLIP=" + (enable ? 1 : 0));
	}

	public final void enableCLIPAsync (boolean enable, Event done) {
		mDriver.sendATCommandAsync("+CLIP=" + (enable ? 1 : 0), 1, done);
	}

	public final void getCLIPAsync (Event done) {
		mDriver.sendATCommandGetResponseAsync("+CLIP?", "+CLIP:", 2, done);
	}

	public final void enableCLIRAsync (boolean enable, Event done) {
		mDriver.sendATCommandAsync("+CLIR=" + (enable ? 1 : 2), 4, done);
	}

	public final void getCLIRAsync (Event done) {
		mDriver.sendATCommandGetResponseAsync("+CLIR?", "+CLIR:", 2, done);
	}

	public final Object[] getCallForwardingNumber(int reason) throws ATDriverError {
		final String cmd = "+CCFC=" + reason + ",2";
		// A mode 2 query can return one +CCFC line per service class.
		final String[] response = mDriver.sendATCommandGetMultilineResponse(cmd, "+CCFC:", false);
		if (response.length == 0)
			return new Object[] { Boolean.FALSE, null };
		for (int i = 0; i < response.length; i++) {
			List args = ATDriver.parseResponseLine("iisii", response[i]);
			// Takes the first line whose class field has bit 0 set, such as class 1 or 5. Other
			// lines are skipped, and if none matches the method falls through to {FALSE, null}.
			if (args.size() >= 2 && 1 == (((Integer)(args.get(1))).intValue() & 0x01)) {
				if (args.size() < 3)
					return new Object[] { Boolean.FALSE, null };
				// Status is 1 if call forwarding is enabled.
				Object[] ret = new Object[2];
				ret[0] = (((Integer)(args.get(0))).intValue() == 1) ? Boolean.TRUE : Boolean.FALSE;
				// The 4th arg in the response is the number format code; 145 marks an
				// international number, so restore its leading '+'.
				String cfnum = (String)args.get(2);
				// For example, "+CCFC: 1,1,\"12345\",145" returns {TRUE, "+12345"}. With type 129
				// the number is returned unchanged.
				if (args.size() >= 4 && ((Integer)(args.get(3))).intValue() == 145 && cfnum != null && cfnum.length() > 0) {
					if (cfnum.charAt(0) != '+')
						cfnum = "+" + cfnum;
				}
				ret[1] = cfnum;
				return ret;
			}
		}
		return new Object[] { Boolean.FALSE, null };
	}

	public final void setCallForwardingNumber(int reason, String number, boolean immediate) throws ATDriverError {
		boolean verified = false;
		// A null or empty number selects erasure (mode 4); otherwise the number is registered with
		// mode 3.
		if (number == null || number.length() == 0) {
			mDriver.sendATCommand("+CCFC=" + reason + ",4");
			verified = true;
		} else {
			mDriver.sendATCommand("+CCFC=" + reason + ",3,\"" + number + '\"');
		}
		// Next, mode 1 enables forwarding or mode 0 disables it for the same reason code.
		if (immediate)
			mDriver.sendATCommand("+CCFC=" + reason + ",1");
		else {
			try {
				mDriver.sendATCommand("+CCFC=" + reason + ",0");
			} catch (ModemErrorResult ex) {
				// After the number has been erased, an error on disabling is ignored.
				if (verified == false) {
					throw ex;
				}
			}
		}
	}

	public final void callForwardingControlAsync (int reason, int mode, String number, int serviceClass, int replyTime, Event done) {
		// Builds reason,mode,number,type,class[,,,time]. For example, reason 0, mode 3, number
		// "+123" and class 0 give "+CCFC=0,3,\"+123\",145,".
		StringBuilder command = new StringBuilder();
		command.append("+CCFC=");
		command.append(reason);
		command.append(',');
		command.append(mode);
		if (number != null && number.length() > 0) {
			command.append(',');
			command.append('\"');
			command.append(number);
			command.append('\"');
			command.append(',');
			// Number type: 145 = international, 129 = unknown/national.
			if (number.charAt(0) == '+')
				command.append(145);
			else
				command.append(129);
		} else {
			// Without a number, the number and type fields stay empty so later fields keep their
			// positions; reason 0, mode 2 and class 1 give "+CCFC=0,2,,,1".
			command.append(',');
			command.append(',');
		}
		command.append(',');
		if (serviceClass != 0)
			command.append(serviceClass);
		// Reply time is the eighth field, so three commas skip the class and subaddress fields.
		// Class 1 with time 20 ends the command with ",1,,,20".
		if (replyTime != 0) {
			command.append(',');
			command.append(',');
			command.append(',');
			command.append(replyTime);
		}
		if (mode == kCFMode_QueryStatus) {
            mDriver.sendATCommandGetResponseAsync(command.toString(), "+CCFC:", 3, done);
		} else {
            mDriver.sendATCommandAsync(command.toString(), 1, done);
		}
	}

    public final void enableCallWaitingEvents() throws ATDriverError {
        mDriver.sendATCommand("+CCWA=1");
    }

	public final void enableCallWaitingAsync (boolean enable, int serviceClass, Event done) {
		// Class 7 is sent with no class field, as in enableFacilityLockAsync. The leading 1 keeps
		// unsolicited +CCWA results enabled while the mode changes.
		if (serviceClass == 7)
			mDriver.sendATCommandAsync("+CCWA=1," + (enable ? 1 : 0), 1, done);
		else
			mDriver.sendATCommandAsync("+CCWA=1," + (enable ? 1 : 0) + ',' + serviceClass, 1, done);
	}

	public final void getCallWaiting(Event done) {
		// Mode 2 queries call-waiting status instead of changing it.
		mDriver.sendATCommandGetResponseAsync("+CCWA=1,2", "+CCWA:", 3, done);
	}


	// -----------------------------------------------------------------------------------------------
	// 				Call termination, hold, resume, etc.

	public final void hangupLine (int line) throws ATDriverError {
	    try {
		    if (line < 0)
			    mDriver.sendATCommand("H", true);
		    else
			    mDriver.sendATCommand("+CHLD=1" + (line + 1));
        }
        catch (ModemErrorResult ex) {
            // Modem errors are ignored here.
        }
	}

	public final void hangupLineAsync (int line, Event done) {
		if (line < 0)
			mDriver.sendATCommandAsync("H", 4, done);
		else
			mDriver.sendATCommandAsync("+CHLD=1" + (line + 1), 4, done);
	}

	public final void hangupActivePickupHeld() throws ATDriverError { mDriver.sendATCommand("+CHLD=1"); }

	public final void refuseIncomingCall () throws ATDriverError { mDriver.sendATCommand("+CHLD=0"); }

	public final void holdActivePickupHeld () throws ATDriverError { mDriver.sendATCommand("+CHLD=2"); }
	public final void holdActivePickupHeldAsync (Event done) { mDriver.sendATCommandAsync("+CHLD=2", 4, done); }

	public final void holdAllExceptLineAsync (int line, Event done) {
		if (line < 0)
			throw new IndexOutOfBoundsException("GSMATCommandDriver: line arg out of range");
		mDriver.sendATCommandAsync("+CHLD=2" + (line + 1), 4, done);
	}

	public final void addHeldToConferenceAsync(Event done) { mDriver.sendATCommandAsync("+CHLD=3", 4, done); }
	public final void explicitCallTransferAsync(Event done) {
		mDriver.sendATCommandAsync("+CHLD=4", 4, done);
	}

    public final void hangupCallsOnHold() throws ATDriverError { mDriver.sendATCommand("+CHLD=0"); }

	public final void hangupCallsOnHoldAsync (Event done) {
		mDriver.sendATCommandAsync("+CHLD=0", 4, done);
	}

	// -----------------------------------------------------------------------------------------------
	// 				USSD messaging
	//
	// See 3GPP TS 22.090, "Unstructured Supplementary Service Data (USSD)", and
	// 3GPP TS 23.024, "Functional description; Stage 2".

	public final void enableUSSDNotifications() throws ATDriverError { mDriver.sendATCommand("+CUSD=1"); }

	public final ATCancelable sendUSSDAsync (String msg, Event done) {
		// The text is hex-encoded by GSMStrings before it is embedded, and the driver's
		// ATCancelable for the pending request is returned to the caller.
		final String hex = GSMStrings.toGSM0707HexString(msg);
		return mDriver.sendATCommandAsync("+CUSD=1,\"" + hex + "\",15", 1, done);
	}

	// -----------------------------------------------------------------------------------------------
	// 				Supplementary service events

	public final void enableSSNotifications() throws ATDriverError { mDriver.sendATCommand("+CSSN=1,1"); }


	// -----------------------------------------------------------------------------------------------
	// 				Query call state

	public final String[] getCallList() throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandResyncOnShortTimeout();
			return mDriver.sendATCommandGetMultilineResponse("+CLCC", "+CLCC:", false);
		}
	}

	// -----------------------------------------------------------------------------------------------
	// 				Power and SIM state notifications

	public final void enterSleepMode () throws ATDriverError {
		mDriver.sendATCommand("+CFUN=0", false);
	}

	public final void unlockPINAsync (String pin, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CPIN=\"" + pin + '\"', 1, done);
		}
	}

	public final void unlockPUK (String puk, String newPin) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommand("+CPIN=\"" + puk + "\",\"" + newPin + '\"');
		}
	}

	public final void unlockPUKAsync (String puk, String newPin, Event done) {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			mDriver.sendATCommandAsync("+CPIN=\"" + puk + "\",\"" + newPin + '\"', 1, done);
		}
	}

	public final int querySIMStatus() throws ATDriverError {
		String response;
		// Both error text and response text map to integer codes. Several strings share a code:
		// SIM NOT INSERTED and SIM INITIALIZING both give 20, and PH-SIM PIN, PH-NET PIN and
		// INVALID SIM all give 25.
		try {
			response = mDriver.sendATCommandGetResponse("+CPIN?", "+CPIN:");
		} catch (ModemErrorResult ex) {
			// The AT command fails if the SIM card is absent or non-functional.
			String reason = ex.response;
			if (reason.equals("+CME ERROR: SIM not inserted"))
				return 26;
			if (reason.equals("+CME ERROR: SIM failure"))
				return 20;
			// Any other error reports an unknown state.
			return 0;
		}

		// Matches are exact, so any variation in spacing or case reaches the unrecognized branch
		// and returns 0.
		if (response.equals("+CPIN: READY"))
			return 1;
		if (response.equals("+CPIN: SIM NOT INSERTED"))
			return 20;
		if (response.equals("+CPIN: SIM INITIALIZING"))
			return 20;
		if (response.equals("+CPIN: SIM PIN"))
			return 2;
		if (response.equals("+CPIN: SIM PUK"))
			return 3;
		if (response.equals("+CPIN: PH-SIM PIN"))
			return 25;
		if (response.equals("+CPIN: PH-FSIM PIN"))
			return 5;
		if (response.equals("+CPIN: PH-FSIM PUK"))
			return 6;
		if (response.equals("+CPIN: SIM PIN2"))
			return 7;
		if (response.equals("+CPIN: SIM PUK2"))
			return 8;
		if (response.equals("+CPIN: PH-NET PIN"))
			return 25;
		if (response.equals("+CPIN: PH-NET PUK"))
			return 10;
		if (response.equals("+CPIN: PH-NETSUB PIN"))
			return 11;
		if (response.equals("+CPIN: PH-NETSUB PUK"))
			return 12;
		if (response.equals("+CPIN: PH-SP PIN"))
			return 13;
		if (response.equals("+CPIN: PH-SP PUK"))
			return 14;
		if (response.equals("+CPIN: PH-CORP PIN"))
			return 15;
		if (response.equals("+CPIN: PH-CORP PUK"))
			return 16;
		if (response.equals("+CPIN: INVALID SIM"))
			return 25;

		DEBUG.p("Error: unrecognized CPIN response: " + response);
		return 0;
	}

	public final String getSignalQuality() throws ATDriverError { return mDriver.sendATCommandGetResponseRetryOnTimeout("+CSQ", "+CSQ:"); }

	public final String sendCRSMCommand(int command, int fileId, int p1, int p2, int p3) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			// Fields go in +CRSM order: command, file id, P1, P2, P3.
			return mDriver.sendATCommandGetResponse("+CRSM=" + command + ',' + fileId + ',' + p1 + ',' + p2 + ',' + p3, "+CRSM:");
		}
	}

	public final String sendCRSMCommand(int command, int fileId, int p1, int p2, byte[] data) throws ATDriverError {
		synchronized(mDriver) {
			mDriver.setNextCommandLongTimeout();
			// P3 is taken from the data length, so 4 bytes sends 4 followed by the quoted hex of
			// those bytes.
			return mDriver.sendATCommandGetResponse("+CRSM=" + command + ',' + fileId + ',' + p1 + ',' + p2 + ',' +
				data.length + ",\"" + GSMStrings.byteArrayToHexString(data) + '\"', "+CRSM:");
		}
	}

	// -----------------------------------------------------------------------------------------------
	// 				Configuration commands

	public final void disableRinger () throws ATDriverError { mDriver.sendATCommand("+CRSL=0", false); }

	public final void setMicrophoneMute (boolean mute) throws ATDriverError {
		mDriver.sendATCommand(mute ? "+CMUT=1" : "+CMUT=0", false);
	}

	public final void getACMAsync (Event done) {
		mDriver.sendATCommandGetResponseAsync("+CACM?", "+CACM", 2, done);
	}

	public final void getAMMAsync (Event done) {
		mDriver.sendATCommandGetResponseAsync("+CAMM?", "+CAMM", 2, done);
	}

	public final void clearACMAsync (String password, Event done) {
		mDriver.sendATCommandAsync("+CACM=\"" + password + '\"', 1, done);
	}

	public final void setAMMAsync (int acmLimit, String password, Event done) {
		// The password field is added only when password is non-null.
		mDriver.sendATCommandAsync("+CAMM=\"" + GSMStrings.toHexString(acmLimit, 6) + '\"' +
			(password != null ? ",\"" + password + '\"' : ""), 1, done);
	}

	public final void enableVerboseCMEErrorReporting () throws ATDriverError { mDriver.sendATCommand("+CMEE=2", false); }


	// -----------------------------------------------------------------------------------------------
	// 				DTMF support

	public final void sendDTMFAsync (char tone, Event done) {
		mDriver.sendATCommandAsync("+VTS=" + tone, 4, done);
	}

	// -----------------------------------------------------------------------------------------------
	// 				SMS commands

	public final String getAvailableMessageServices() throws ATDriverError {
		return mDriver.sendATCommandGetResponse("+CSMS=?", "+CSMS");
	}

	public final String selectMessageService(int messageService) throws ATDriverError {
		return mDriver.sendATCommandGetResponse("+CSMS=" + messageService, "+CSMS");
	}

	final boolean isSIMReadyForIO () {
		String response;
		try {
			response = mDriver.sendATCommandGetResponse("+CPMS?", "+CPMS:");
		} catch (ModemErrorResult ex) {
			return false;
		} catch (ATDriverError ex) {
			return false;
		}
		List args = ATDriver.parseResponseLine("sii", response);
		// +CPMS? reports mem1,used1,total1,…, so the SIM counts as ready only when all three first
		// fields parse and mem1's total capacity is nonzero. Any driver error returns false
		// instead of throwing.
		return args.size() == 3 && ((Integer)args.get(2)).intValue() != 0;
	}

	public final String getAvailableMessageStorage() throws ATDriverError {
		return mDriver.sendATCommandGetResponse("+CPMS=?", "+CPMS");
	}

	public final String setPreferredMessageStorage(String mem1, String mem2, String mem3) throws ATDriverError {
		// Each non-null name closes the previous quote and opens a new one; ("SM","ME",null)
		// builds +CPMS="SM","ME".
		String command = "+CPMS=\"" + mem1;
		if (mem2 != null)
			command += "\",\"" + mem2;
		if (mem3 != null)
			command += "\",\"" + mem3;
		command += '\"';
		return mDriver.sendATCommandGetResponse(command, "+CPMS");
	}

	public final void setMessageFormat() throws ATDriverError  { mDriver.sendATCommand("+CMGF=0"); }

	public final void setNewMessageIndication(int mode, int mt, int bm, int ds, int bfr) throws ATDriverError {
		mDriver.sendATCommand("+CNMI=" + mode + ',' + mt + ',' + bm + ',' + ds + ',' + bfr);
	}

	public final void deleteMessageInSlot (int slotIndex) throws ATDriverError {
		mDriver.sendATCommand("+CMGD=" + slotIndex);
	}

	public final String[] listUnreadSmsMessages () throws ATDriverError { return mDriver.sendATCommandGetMultilineResponse("+CMGL=4", "+CMGL:", true); }
	public final String[] readMessageInSlot (int slotIndex) throws ATDriverError {
		return mDriver.sendATCommandGetMultilineResponse("+CMGR=" + slotIndex, "+CMGR:", true);
	}

	public final String sendPDUMessage (String pdu) throws ATDriverError {
		// The first two characters give the SMSC part's octet count, so the prefix is that many
		// hex pairs plus the two length characters, and only the rest is counted. For example, a
		// 56-character PDU starting "07" has a 16-character prefix and length (56-16)/2 = 20.
		final int pduPrefixLen = Integer.parseInt(pdu.substring(0, 2)) * 2 + 2;
		final int len = (pdu.length() - pduPrefixLen) / 2;
		return mDriver.sendATCommandWithPDUGetResponse("+CMGS=" + len, "+CMGS:", pdu);
	}

	public final String storePDUMessage (String pdu, int status) throws ATDriverError {
		final int pduPrefixLen = Integer.parseInt(pdu.substring(0, 2)) * 2 + 2;
		// Same length rule as sendPDUMessage; status is appended as the second +CMGW field.
		final int len = (pdu.length() - pduPrefixLen) / 2;
		String command = "+CMGW=" + len + ',' + status;
		return mDriver.sendATCommandWithPDUGetResponse(command, "+CMGW:", pdu);
	}
}
