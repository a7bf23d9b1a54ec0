package danger.system.phone;

/**
  * @hide SIM File identifier codes
  *
  */

public interface SIMFiles {

    /**
      * Telecom Directory (the root of SIM).
      *
      */

    public static final int DF_TELECOM         = 0x7F10;

    /**
      * GSM Directory under the telecom directory.
      *
      */

    public static final int DF_GSM             = 0x7F20;

    /**
      * Integrated Circuit Card Identification file.
      *
      */

    public static final int EF_ICCID           = 0x2FE2;

    /**
      * Mobile Subscriber ISDN file. Ref GSM 51.11.
      *
      */

    public static final int EF_MSISDN          = 0x6F40;

    /**
      * Abbreviated Dialing file. Ref GSM 51.11.
      *
      */

    public static final int EF_ADN             = 0x6F3A;

    /**
      * Service Dialing Number File. Ref GSM 51.11.
      *
      */

    public static final int EF_SDN             = 0x6F49;

    /**
      * Fixed Dialing File. Ref GSM 51.11.
      *
      */

    public static final int EF_FDN             = 0x6F3B;

    /**
      * International Mobile Subscriber ID. Ref GSM11.11.
      *
      */

    public static final int EF_IMSI            = 0x6F07;

    /**
      * Operator Name String EF. Ref GSM 51.11
      *
      */

    public static final int EF_OpName          = 0x6F14;

    /**
      * Operator Name String EF, Short Form. Ref CPHS 4.2 B.5
      *
      */

    public static final int EF_OpNameS         = 0x6F18;

    /**
      * Message Waiting Facility Indicator Flags. Ref 51.11.
      *
      */

    public static final int EF_MWF             = 0x6F11;

    /**
      * SMS Call Forwarding. Ref GSM spec 51.11.
      *
      */

    public static final int EF_CFF             = 0x6F13;

    /**
      * Customer Service Profile. Ref CPHS 4.2 B4.
      *
      */

    public static final int EF_CSP             = 0x6F15;

    /**
      * Voice Mail Mailbox.
      *
      */

    public static final int EF_Mailbox         = 0x6F17;

    /**
      * Service Table EF.
      *
      */

    public static final int EF_SST             = 0x6F38;

    /**
      * Forbidden PLMNs EF.
      *
      */

    public static final int EF_FPLMN           = 0x6F7B;

    /**
      * Service Provider Name (SPN).
      *
      */

    public static final int EF_SPN             = 0x6F46;

    /**
      * GID1.
      *
      */

    public static final int EF_GID1             = 0x6F3E;

    /**
      * GID2.
      *
      */

    public static final int EF_GID2             = 0x6F3F;

    /**
      * PLMN Network Name
      *
      */

    public static final int EF_PNN             = 0x6FC5;

    /**
      * OPL String
      *
      */

    public static final int EF_OPL             = 0x6FC6;


}
