/*
 * Wraps the phone interface's SIM security calls as static methods and maps SIM status codes to
 * names. Each call is forwarded to Hardware.getPhoneInterface(). The overloads taking an Event
 * pass it along to the phone interface; the others declare PhoneException. The two-argument
 * changePIN2 and unlockPUK2 also refresh the PIN2 cached by GSMSecurityPrompts. The Event
 * overloads of those two leave that cache untouched.
 */
package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;

public final class GSMSecurity
{

  private static final boolean DEBUG_SIM = false;

  /**
   * Shortest PIN accepted for entry. GSMSecurityAlert keeps its button disabled while its text
   * field holds fewer characters than this, so a 3-character entry cannot be submitted.
   */
  public static final int PIN_MIN_DIGIT = 4;


  public static  int getSIMStatus()
  {
    // Any Throwable from the hardware call is reported as UNLOCKED.
    // isSIMStatusSufficientForGSMRegistration then treats the SIM as sufficient rather than
    // failing.
    try {
      int status = Hardware.getPhoneInterface().getSIMStatus();
      // debugSIM discards its message, so this string is built and then dropped.
      debugSIM("status = " + status);
      return status;
    } catch (Throwable t) {
      return Status.UNLOCKED;
    }
  }


  public static boolean isSIMStatusSufficientForGSMRegistration()
  {
    int status = getSIMStatus();
    
    // Works by exclusion: any status not listed counts as sufficient. That includes PIN2_REQUIRED,
    // PUK2_REQUIRED, the PH_SIM, PH_FSIM, NETSUB, SP and CORP states, and codes with no Status
    // constant. For example, status 7 (PIN2_REQUIRED) yields true, while 2 (PIN_REQUIRED) yields
    // false.
    return (status != Status.PIN_REQUIRED &&
	    status != Status.PUK_REQUIRED &&
	    status != Status.PH_NET_PIN_REQUIRED &&
	    status != Status.PH_NET_PUK_REQUIRED &&
	    status != Status.LOCKED_OUT &&
	    status != Status.SIM_NOT_READY &&
	    status != Status.INVALID_SIM &&
	    status != Status.NETWORK_PERSONALIZATION &&
	    status != Status.SIM_MISSING &&
	    status != Status.UNKNOWN);
  }


  public  static boolean isPINEnabled()
  {
    return Hardware.getPhoneInterface().isPINEnabled();
  }


  public static  void unlockPIN2(String pin2, Event e)
  {
    debugSIM("Unlock: pin2 = " + pin2);
    Hardware.getPhoneInterface().unlockPIN2(pin2, e);
  }


  public static  void unlock(String pin, Event e)
  {
    debugSIM("Unlock: pin = " + pin);
    Hardware.getPhoneInterface().unlock(pin, e);
  }


  public static  void unlockPUK(String puk, String pin)
    throws  PhoneException

  {
    debugSIM("UnlockPUK: puk = " + puk + ", new pin = " + pin);
    Hardware.getPhoneInterface().unlockPUK(puk, pin);
  }

  public static  void unlockPUK2(String puk, String pin)
    throws  PhoneException
  {
    debugSIM("UnlockPUK2: puk = " + puk + ", new pin = " + pin);
    Hardware.getPhoneInterface().unlockPUK2(puk, pin);
    // Reached only if unlockPUK2 above returned without throwing, so a rejected PUK leaves the
    // cached PIN2 unchanged. The new PIN, not the PUK, is what gets cached.
    GSMSecurityPrompts.updateCachedPin2(pin);
  }


  /**
   * Unlike the two-argument overload, this one does not update the PIN2 cached by
   * GSMSecurityPrompts.
   */
  public static  void unlockPUK2(String puk, String pin, Event e)
  {
    debugSIM("UnlockPUK2: puk = " + puk + ", new pin = " + pin);
    Hardware.getPhoneInterface().unlockPUK2(puk, pin, e);
  }


  public static  void unlockPUK(String puk, String pin, Event e)
  {
    debugSIM("UnlockPUK: puk = " + puk + ", new pin = " + pin);
    Hardware.getPhoneInterface().unlockPUK(puk, pin, e);
  }


  public static  void changePIN(String oldpin, String newpin)
    throws  PhoneException

  {
    debugSIM("ChangePIN: old pin = " + oldpin + ", new pin = " + newpin);
    Hardware.getPhoneInterface().changePIN(oldpin, newpin);
  }


  public static  void changePIN(String oldpin, String newpin, Event e)
  {
    debugSIM("ChangePIN: old pin = " + oldpin + ", new pin = " + newpin);
    Hardware.getPhoneInterface().changePIN(oldpin, newpin, e);
  }


  public static  void changePIN2(String oldpin, String newpin)
    throws  PhoneException

  {
    debugSIM("ChangePIN2: old pin = " + oldpin + ", new pin = " + newpin);
    Hardware.getPhoneInterface().changePIN2(oldpin, newpin);
    // Runs after the hardware change, so a PhoneException from changePIN2 skips it and the cache
    // keeps the old PIN2.
    GSMSecurityPrompts.updateCachedPin2(newpin);
  }


  public static  void changePIN2(String oldpin, String newpin, Event e)
  {
    debugSIM("ChangePIN2: old pin = " + oldpin + ", new pin = " + newpin);
    Hardware.getPhoneInterface().changePIN2(oldpin, newpin, e);
  }

  public static  void enableLock(boolean flag, String pin, Event e)
  {
    debugSIM("EnableLock: flag = " + (flag ? 1 : 0) + ", pin = " + pin);
    Hardware.getPhoneInterface().enableLock(flag, pin, e);
  }


  public static  void disableNetPersonalization(String pin, Event e)
  {
    Hardware.getPhoneInterface().disableNetPersonalization(pin, e);
  }


  // SIM debug output is disabled
  private static void debugSIM(String message) {}


  public static  String simStatusToString(int status)
  {
    // Returns the constant's own name. Codes without a case, such as 18, 19, 22 or any negative
    // value, fall through to the fallback string below.
    switch (status) {
        case Status.UNKNOWN: return "UNKNOWN";
        case Status.UNLOCKED: return "UNLOCKED";
        case Status.PIN_REQUIRED: return "PIN_REQUIRED";
        case Status.PUK_REQUIRED: return "PUK_REQUIRED";
        case Status.PH_SIM_PIN_REQUIRED: 
	  return "PH_SIM_PIN_REQUIRED";
        case Status.PH_FSIM_PIN_REQUIRED: 
	  return "PH_FSIM_PIN_REQUIRED";
        case Status.PH_FSIM_PUK_REQUIRED: 
	  return "PH_FSIM_PUK_REQUIRED";
        case Status.PIN2_REQUIRED: return "PIN2_REQUIRED";
        case Status.PUK2_REQUIRED: return "PUK2_REQUIRED";
        case Status.PH_NET_PIN_REQUIRED: 
	  return "PH_NET_PIN_REQUIRED";
        case Status.PH_NET_PUK_REQUIRED: 
	  return "PH_NET_PUK_REQUIRED";
        case Status.PH_NETSUB_PIN_REQUIRED: 
	  return "PH_NETSUB_PIN_REQUIRED";
        case Status.PH_NETSUB_PUK_REQUIRED: 
	  return "PH_NETSUB_PUK_REQUIRED";
        case Status.PH_SP_PIN_REQUIRED: 
	  return "PH_SP_PIN_REQUIRED";
        case Status.PH_SP_PUK_REQUIRED: 
	  return "PH_SP_PUK_REQUIRED";
        case Status.PH_CORP_PIN_REQUIRED: 
	  return "PH_CORP_PIN_REQUIRED";
        case Status.PH_CORP_PUK_REQUIRED: 
	  return "PH_CORP_PUK_REQUIRED";
        case Status.LOCKED_OUT: return "LOCKED_OUT";
        case Status.SIM_NOT_READY: return "SIM_NOT_READY";
        case Status.INVALID_SIM: return "INVALID_SIM";
        case Status.NONE_GPRSENABLED_SIM: 
	  return "NONE_GPRSENABLED_SIM";
        case Status.NONEHIPTOP_ENABLED_SIM: 
	  return "NONEHIPTOP_ENABLED_SIM";
        case Status.NETWORK_PERSONALIZATION: 
	  return "NETWORK_PERSONALIZATION";
        case Status.SIM_MISSING: return "SIM_MISSING";
    }
    return "<unknown SIM status>";
  }






  /**
   * SIM status codes returned by getSIMStatus. Values run 0 to 17, then 20, 21 and 23 through 26.
   * Codes 18, 19 and 22 have no constant, and simStatusToString renders them as the fallback
   * string.
   */
  public interface Status
  {
    int UNKNOWN = 0;
    int UNLOCKED = 1;
    int PIN_REQUIRED = 2;
    int PUK_REQUIRED = 3;
    int PH_SIM_PIN_REQUIRED = 4;
    
    int PH_FSIM_PIN_REQUIRED = 5;
    int PH_FSIM_PUK_REQUIRED = 6;
    
    int PIN2_REQUIRED = 7;
    int PUK2_REQUIRED = 8;
    int PH_NET_PIN_REQUIRED = 9;
    
    int PH_NET_PUK_REQUIRED = 10;
    int PH_NETSUB_PIN_REQUIRED = 11;
    
    int PH_NETSUB_PUK_REQUIRED = 12;
    int PH_SP_PIN_REQUIRED = 13;
    
    int PH_SP_PUK_REQUIRED = 14;
    int PH_CORP_PIN_REQUIRED = 15;
    
    int PH_CORP_PUK_REQUIRED = 16;
    int LOCKED_OUT = 17;
    

    int SIM_NOT_READY = 20;
    
    int INVALID_SIM = 21;
    
    int NONE_GPRSENABLED_SIM = 23;
    
    int NONEHIPTOP_ENABLED_SIM = 24;
    
    int NETWORK_PERSONALIZATION = 25;
    
    int SIM_MISSING = 26;
  }
}
