package danger.system.phone;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.ArrayList;

/**
  * This class loads a bunch of SIM records on startup in a background thread
  *
  */

final class SIMRecordLoader implements Runnable {

    /**
     * The CSP table uses indexes 0-8 for categories 0x01-0x09, then 9 and 10 for the two
     * value-added groups, so its size is 11.
     */
    private static final int CSP_IR_Index_ValueAdded0 = 9;
    private static final int CSP_IR_Index_ValueAdded1 = 10;
    private static final int CSP_IR_Size = 11;

    private final SystemPhone mSystemPhone;

    /**
     * The constructor starts the loader thread at once, so run() may begin before the caller gets
     * the object back.
     */
    SIMRecordLoader(SystemPhone systemPhone) {
        mSystemPhone = systemPhone;
        (new Thread(this, "SIM record loader")).start();
    }

    public void run() {

        int start = Hardware.getSystemTime();

        // The order here matters: SST is loaded first so that loadFDNActive can read it, and PNN,
        // OPL and SPN must all be in place before the EONS-loaded flag lets updateONS use them.
        try {
            // EF fileids of ADN records are hardcoded in SR while reading.
            GSMADNRecord.initRecordSizeTable();

            // Load the Service Table EF
            loadSST();

            // Load the PNN and OPL records
            loadPNNRecords();
            loadOPLRecords();

            // Load operator name and service provider name (SPN)
            loadSPN();
            // Setting this flag before updateONS means the operator name is recomputed with the
            // SIM records now available.
            mSystemPhone.mSIMRecordsEONSLoadingEnded = true;
            mSystemPhone.updateONS();
            mSystemPhone.broadcastNetworkRegistrationChanged();

            // Load ICCID
            loadICCID();

            // Load the GIDs
            loadGID();

            // Load the voice mail and own phone numbers
            loadVMPhoneNumber();
            loadMSISDN();

            // Load flags - CFF and MWF
            loadCallForwardFlags();
            loadMessageWaitingFlags();

            // Load CSP
            loadCSP();

            // Get FDN Status
            loadFDNActive();

            // The finally block runs even if a loader throws an unchecked exception, so
            // initSequenceComplete always fires and SystemPhone is never left waiting.
            DEBUG.p("SIMRecordLoader: loaded SIM records, took " + (Hardware.getSystemTime() - start) + " msec");
        } finally {
            // Signal that the slow init is done. SystemPhone is waiting.
            mSystemPhone.mAT.initSequenceComplete();

            // Post the record-loader-done event to the main system thread.
            mSystemPhone.mModemAsync.sendEvent(SystemPhone.EVENT_SIMRECORDS_LOADED);
        }
    }

    private void loadICCID() {
        // Each loader skips fields that are already set, so running it again never overwrites
        // values.
        if (mSystemPhone.getICCID() == null) {
            // Only load if not already loaded.
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_ICCID);
                mSystemPhone.setICCID(GSMStrings.EFBCDToString(d));
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading ICCID");
            }
        }
    }

    private void loadGID() {
        if (mSystemPhone.getGID1() == null) {
            // Only load if not already loaded.
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_GID1);
                mSystemPhone.setGID1(GSMStrings.byteArrayToHexString(d));
                DEBUG.p("SIMRecordLoader: GID1 is " + mSystemPhone.getGID1());
            } catch (SIMIOError err) {
                // A file-not-found status only means the SIM has no GID1 file, so it is logged as
                // harmless; any other status word is logged with its code.
                if (err.sw1 != SIMIOError.SW1_FILE_NOT_FOUND) {
                    DEBUG.p("SIMRecordLoader: SIMIOError " + err.sw1 + " loading GID1");
                } else {
                    // This is expected for some carriers
                    DEBUG.p("SIMRecordLoader: No GID1 record (harmless)");
                }
            } catch (ATDriverError err) {
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading GID1");
            }
        }
        if (mSystemPhone.getGID2() == null) {
            // Only load if not already loaded.
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_GID2);
                mSystemPhone.setGID2(GSMStrings.byteArrayToHexString(d));
                DEBUG.p("SIMRecordLoader: GID2 is " + mSystemPhone.getGID2());
            } catch (SIMIOError err) {
                if (err.sw1 != SIMIOError.SW1_FILE_NOT_FOUND) {
                    DEBUG.p("SIMRecordLoader: SIMIOError " + err.sw1 + " loading GID2");
                } else {
                    // This is expected for some carriers
                    DEBUG.p("SIMRecordLoader: No GID2 record (harmless)");
                }
            } catch (ATDriverError err) {
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading GID2");
            }
        }
    }

    private void loadVMPhoneNumber() {
        if (mSystemPhone.mVMPhoneNumber == null) {
            // Load the Voice Mailbox Phone Number
            try {
                // Only the first record is read; records are numbered from 1.
                byte[] d = mSystemPhone.mSR.readSIMEFRecord(SIMFiles.EF_Mailbox, 1);
                mSystemPhone.mVMPhoneNumber = new GSMADNRecord(d);
            } catch (Exception err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading EF_Mailbox");
            }
        }
    }

    private void loadMSISDN() {
         if (mSystemPhone.mPhoneNumber == null) {
            // Load the subscriber's own phone number
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFRecord(SIMFiles.EF_MSISDN, 1);
                mSystemPhone.mPhoneNumber = new GSMADNRecord(d);
            } catch (Exception err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading EF_MSISDN");
            }
        }

    }

    private void loadPNNRecords() {
        if (mSystemPhone.mPNNs == null) {
            try {
                // The list is created before the read, so a failed read leaves it empty rather
                // than null, and later loads skip it.
                mSystemPhone.mPNNs = new ArrayList<SystemPhone.PNNRecord>();
                java.util.List<byte[]> pnnRecords = mSystemPhone.mSR.readSIMEFRecordsAll(SIMFiles.EF_PNN);
                for (byte[] pnnRecord: pnnRecords) {
                    // Neat trick to index past the header IE
                    int index = GSMStrings.unpackToInt(pnnRecord, 1, 1);

                    // Full name is first. If full name is present short name is optional.
                    String fullName = decodeL3NetworkName(pnnRecord, 0);
                    // Null entries are kept so that the positions in mPNNs still match PNN record
                    // numbers used by OPL entries.
                    String shortName = decodeL3NetworkName(pnnRecord, 2 + index);
                    if (fullName != null) {
                        if (shortName == null) shortName = "";
                        mSystemPhone.mPNNs.add(
                            new SystemPhone.PNNRecord(fullName, shortName));
                    } else {
                        mSystemPhone.mPNNs.add(null);
                    }
                }
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString()
                        + " loading PNN records");
            }
        }
    }

    private void loadOPLRecords() {
        if (mSystemPhone.mOPLs == null) {
            try {
                mSystemPhone.mOPLs = new ArrayList<SystemPhone.OPLRecord>();
                // Reading stops at the first blank record, so records after a blank slot are never
                // seen.
                java.util.List<byte[]> oplRecords = mSystemPhone.mSR.readSIMEFRecordsStopOnBlank(SIMFiles.EF_OPL);
                RECORD_LOOP: for (byte[] oplRecord: oplRecords) {
                    try {
                        String network = SystemPhone.L3NetworkCodeToString(oplRecord, 0);
                        // Records with an undecodable network code are skipped rather than stored.
                        if (network == null) continue;
                        // Record layout: 3 bytes of network code, then 2-byte low and 2-byte high
                        // location area bounds, then a 1-byte PNN index at offset 7.
                        int locationAreaLow = GSMStrings.unpackToInt(oplRecord, 3, 2);
                        int locationAreaHigh = GSMStrings.unpackToInt(oplRecord, 5, 2);
                        int pnnIndex = GSMStrings.unpackToInt(oplRecord, 7, 1);
                        // A PNN index of 0xFF marks an unused entry.
                        if (pnnIndex == 0xFF) continue;
                        mSystemPhone.mOPLs.add(
                            new SystemPhone.OPLRecord(network,
                                                      locationAreaLow,
                                                      locationAreaHigh,
                                                      pnnIndex));
                        } catch (IndexOutOfBoundsException err) {
                            DEBUG.p("SIMRecordLoader: " + err.toString()
                                    + " loading OPL records");
                            // A short record is treated as the end of valid data, so the records
                            // after it are dropped and the ones already added are kept.
                            break RECORD_LOOP;
                        }
                }
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString()
                        + " loading OPL records");
            }
        }
    }

    private void loadSPN() {
        if (mSystemPhone.mOpName == null) {
            // Load the operator name string
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_OpName);
                mSystemPhone.mOpName = GSMStrings.EFStringToString(d, 0, d.length);
                // An empty name is stored as null so that later callers treat it the same as an
                // absent file.
                if (mSystemPhone.mOpName.length() == 0) mSystemPhone.mOpName = null;
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading EF_OpName");
            }
        }

        if (mSystemPhone.mSPN == null) {
            try {
                byte[] d = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_SPN);
                // Byte 0 of EF_SPN holds the display flags and the name starts at byte 1.
                mSystemPhone.mSPNDisplay = GSMStrings.unpackToInt(d, 0, 1);
                mSystemPhone.mSPN = GSMStrings.EFStringToString(d, 1, d.length);
                if (mSystemPhone.mSPN.length() == 0) mSystemPhone.mSPN = null;
            } catch (SIMIOError err) {
                if (err.sw1 != SIMIOError.SW1_FILE_NOT_FOUND) {
                    DEBUG.p("SIMRecordLoader: SIMIOError " + err.sw1 + " loading SPN");
                }
                else {
                    // This is expected for some carriers
                    DEBUG.p("SIMRecordLoader: No SPN record (harmless)");
                }
            } catch (ATDriverError err) {
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading SPN");
            }
        }
    }

    private void loadCallForwardFlags() {
        if (mSystemPhone.mCallForwardFlags == null) {
            try {
                mSystemPhone.mCallForwardFlags = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_CFF);
                DEBUG.p("Call Forward Flags:" + GSMStrings.byteArrayToHexString(mSystemPhone.mCallForwardFlags) +
                        "  unconditional:" + (mSystemPhone.getForwardUnconditionalFlag() ? "true" : "false"));
            } catch (ATDriverError err) {
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading Call Forward Flags");
            }
        }
    }

    private void loadMessageWaitingFlags() {
        if (mSystemPhone.mMessageWaitingFlags == null) {
            try {
                mSystemPhone.mMessageWaitingFlags = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_MWF);
                DEBUG.p("Message Waiting Flags:" + GSMStrings.byteArrayToHexString(mSystemPhone.mMessageWaitingFlags));
            } catch (ATDriverError err) {
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading Message Waiting Flags");
            }
        }
    }

    private void loadSST() {
        if (mSystemPhone.mSST == null) {
            // Load the Service Table EF.
            try {
                mSystemPhone.mSST = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_SST);
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading SST");
            }
        }
    }

    private void loadCSP() {
        if (mSystemPhone.mCSPFeatures == null) {
            // Load the Customer Service Profile.
            try {
                byte[] rawCSP = mSystemPhone.mSR.readSIMEFTransparent(SIMFiles.EF_CSP);
                // Every slot starts at 0xFF, so categories missing from the SIM's CSP read as
                // all-enabled.
                mSystemPhone.mCSPFeatures = new byte[CSP_IR_Size];
                for (int i = 0; i < mSystemPhone.mCSPFeatures.length; i++) {
                    mSystemPhone.mCSPFeatures[i] = (byte)0xFF;
                }
                // The CSP is read as pairs of (category, value); an odd trailing byte is
                // ignored.
                for (int i = 0; i * 2 + 1 < rawCSP.length; i++) {
                    byte categoryID = rawCSP[i*2];
                    byte featureValue = rawCSP[i*2 + 1];

                    // CSP features 0x01 to 0x09 are allocated to capabilities configuration
                    // parameter service field values 0x01 to 0x09

                    int index;
                    if (categoryID >= (byte)0x01 && categoryID <= (byte)0x09) {
                        // For example, category 0x03 goes to index 2.
                        index = categoryID - 1;
                    }

                    // CSP feature 0xC0 is allocated to value added service group
                    // 0 for data centric provisioning

                    else if (categoryID == (byte)0xC0) {
                        index = CSP_IR_Index_ValueAdded0;
                    }

                    // CSP feature 0xC2 is allocated to value added service group
                    // 2 for operator name information

                    else if (categoryID == (byte)0xC2) {
                        index = CSP_IR_Index_ValueAdded1;
                    } else {
                        // Unknown CSP category ID skipped
                        continue;
                    }

                    // Set the CSP Feature now
                    mSystemPhone.mCSPFeatures[index] = featureValue;
                }
            } catch (ATDriverError err) {
                // This is expected for some carriers
                DEBUG.p("SIMRecordLoader: " + err.toString() + " loading CSP");
            }
        }
    }

    private void loadFDNActive() {
        // Load the FDN State only after SST is loaded
        mSystemPhone.updateFDNActive();
    }

    private static String decodeL3NetworkName(byte[] b, int p) {
        // See TS 24.008 section 10.5.3.5a
        try {
            int len = GSMStrings.unpackToInt(b, p, 1);
            if (len != 0x43 && len != 0x45) return null;
            // If any of bits 4-6 of the third byte are set, the name is not GSM 7-bit coding and
            // null is returned.
            boolean extension = (0 != (GSMStrings.unpackToInt(b, 2+p, 1) & 0x70));
            if (extension) return null;
            int numFillerBits = GSMStrings.unpackToInt(b, 2+p, 1);
            int byteLen = GSMStrings.unpackToInt(b, 1+p, 1);
            // The number of 7-bit characters is (bits of text minus spare bits) / 7. For example,
            // byteLen 8 with 2 spare bits gives (7*8 - 2) / 7 = 7 characters.
            int officialLen = (((byteLen - 1) * 8) - (numFillerBits & 7)) / 7;
            return GSMStrings.decode8BitTo7BitString(b, 3+p,  officialLen);
        } catch (IndexOutOfBoundsException err) {
            // A truncated record gives null instead of throwing, and the PNN loader treats null as
            // an absent name.
            return null;
        }

    }

}
