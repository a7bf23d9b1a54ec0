package danger.system.phone;

/**
 * Negative values are driver-specific; the others are GSM 04.08 cause values.
 *
 */
public interface CallFailureCauses
{
  /**
   * Returned when an outgoing call is restricted by fixed dialing numbers.
   */
    public final static int RestrictedByFDN = -3;

    /**
     * Returned when the current ACM has exceeded the ACMMax, and
     * an outgoing call was placed.
     */
    public final static int ACMLimitExceeded = -2;

    /**
     * Returned when the call is dropped due to no signal.
     */
    public final static int SignalDropped  = -1;

    /**
     * GSM 04.08 cause value #8 
     */
    public final static int OperatorDeterminedBarring = 8;

    /**
     * GSM 04.08 cause value #16 
     */
    public final static int NormalClearing =  16;

    /**
     * GSM 04.08 cause value #17 
     */
    public final static int UserBusy = 17; // Busy

    /**
     * GSM 04.08 cause value  #22
     */
    public final static int NumberChanged = 22;

    /**
     * GSM 04.08 cause value  #28 
     */
    public final static int InvalidNumberFormat = 28;

    /**
     * GSM 04.08 cause value #29 
     */
    public final static int FacilityRejected = 29; // Number Is Disconnected

    /**
     * GSM 04.08 cause value #34 
     */
    public final static int Congestion = 34;

    /**
     * GSM 04.08 cause value #49 
     */
    public final static int QoSUnavailable = 49;

    /**
     * GSM 04.08 cause value #88 
     */
    public final static int IncompatibleDestination = 88;


    /**
     * GSM 04.08 cause value #101 
     */
    public final static int IncompatibleMessage = 101;

    /**
     * GSM 04.08 cause value #102
     */
    public final static int RecoveryOnTimerExpiry = 102; // Call Dropped
}
