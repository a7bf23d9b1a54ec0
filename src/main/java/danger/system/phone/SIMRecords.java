/*
 * Reads and writes elementary files on the SIM by sending +CRSM requests through an
 * ATCommandDriver and parsing each reply into two status words and optional data bytes. The
 * synchronous public methods run on the caller's thread and hold the instance lock across each
 * multi-step sequence. The asynchronous overloads wrap a request in a SIMRecordAsync and post it
 * to the singleton's own dispatcher thread. There receiveEvent runs the matching synchronous
 * method and answers through the caller's done event, wrapped in an AsyncResult. getInstance
 * returns whatever makeInstance last stored.
 */
package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.List;

public final class SIMRecords extends Listener {
    /**
     * Set only by makeInstance; each call replaces the previous instance.
     */
    static private SIMRecords sMe;      /* singleton pattern */

    /**
     * Event type that receiveEvent treats as a queued SIMRecordAsync; every other type is passed
     * to the superclass.
     */
    static final private int kEvent_AsyncCommand = 1;

    /* ------------------------ private constants ----------------------- */
    // absolute record addressing mode
    static final private int REC_MODE_ABS = 4;
    /**
     * Length requested from the status query. The highest index read from its reply is 14 (the
     * record size), so 15 bytes are needed.
     */
    static final private int EF_SELECT_RESPONSE_SIZE = 15;
    static final private int SW1_COMMAND_SUCCESSFUL = 0x90;

    /* --------------------- asynchronous commands ---------------------- */
    static final private int TYPE_EF_IS_INVALIDATED = 6;
    /**
     * Command codes carried in SIMRecordAsync.command and switched on in receiveEvent. Only the
     * read-all and write-record codes are produced by this class's public asynchronous methods.
     */
    static final private int TYPE_EF_REHABILITATE = 7;
    static final private int TYPE_EF_INVALIDATE = 8;
    static final private int TYPE_EF_READ_RECORDS_ALL = 9;
    static final private int TYPE_EF_READ_RECORD = 10;
    static final private int TYPE_EF_WRITE_RECORD = 11;
    static final private int TYPE_EF_READ_TRANSPARENT = 12;
    static final private int TYPE_EF_WRITE_TRANSPARENT = 13;

    /* ---------------------- instance state ---------------------------- */
    private final ATCommandDriver mAT;

    /**
     * Parsed reply to one command. sw1 and sw2 are the two status bytes, and every caller checks
     * sw1 against SW1_COMMAND_SUCCESSFUL. response stays null when the reply carries no data
     * field.
     */
    static final class CRSMResponse {
        int sw1 = 0, sw2 = 0;
        byte[] response = null;
    }

    /**
     * Request queued to the dispatcher thread. Every field except progressEvent is fixed at
     * construction, and progressEvent stays null unless it is assigned before the event is sent.
     */
    static final class SIMRecordAsync {
        final int command;
        final int EFid;
        final int recordNumber;
        final byte[] toWrite;
        final Event doneEvent;
        Event progressEvent;

        SIMRecordAsync(int command, int EFid,
                       int recordNumber, byte[] toWrite,
                       Event doneEvent)
        {
            this.command = command;
            this.EFid = EFid;
            this.recordNumber = recordNumber;
            this.toWrite = toWrite;
            this.doneEvent = doneEvent;
        }
    }

    /* ------------------------------------------------------------------ */
    /*          high-level methods mirroring AT commands                  */
    /* ------------------------------------------------------------------ */

    public static SIMRecords getInstance() {
        // Relies on the phone interface lookup to create the instance as a side effect. Whatever
        // sMe holds afterward is returned, which is null if nothing has called makeInstance.
        if (sMe == null)
            // make sure it's initialized
            Hardware.getPhoneInterface();

        return sMe;
    }

    /**
     * Creates the singleton instance and starts its dispatcher thread.
     */
    static SIMRecords makeInstance(ATCommandDriver at) {
        Dispatcher d = new Dispatcher();
        sMe = new SIMRecords(d, at);
        // The dispatcher gets its listener before its thread begins running.
        d.setDefaultListener(sMe);
        new Thread(d, "SIMRecords").start();
        return sMe;
    }

    private SIMRecords(Dispatcher disp, ATCommandDriver at) {
        super(disp);
        mAT = at;
    }

    /**
     * Queries the file's status and reports it invalidated when the lowest bit of the status byte
     * is clear; for example, status 0x05 gives false and 0x04 gives true.
     */
    public boolean isSIMEFInvalidated(int EFid)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);
        synchronized (this) {
            CRSMResponse resp = sendCRSMCommand(192, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);

            // byte 11 is the file status; its lowest bit is the "valid" bit
            int status = GSMStrings.unpackToInt(resp.response, 11, 1);

            return (status & 1) == 0;
        }
    }

    /**
     * Marks a SIM EF as active again.
     * @param EFid the file number
     * @throws ATDriverError on error
     */
    private void rehabilitateSIMEFRecord(int EFid)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            CRSMResponse resp = sendCRSMCommand(68, EFid, 0, 0, 0);

            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);
        }
    }

    /**
     * Marks a SIM EF as inactive.
     * @param EFid the file number
     * @throws ATDriverError on error
     */
    private void invalidateSIMEFRecord(int EFid)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            // Works like rehabilitateSIMEFRecord but with a different command code. Neither method
            // reads any reply data, so a length of 0 is passed.
            CRSMResponse resp = sendCRSMCommand(4, EFid, 0, 0, 0);

            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);
        }
    }

    /**
     * Returns a List of all the records in an EF. Each record is a
     * byte[]
     * @param EFid the file number
     * @return the records
     * @throws ATDriverError something went wrong
     */
    public List<byte[]> readSIMEFRecordsAll(int EFid)
            throws ATDriverError
    {
        // Runs on the caller's thread and blocks until every record has been read. The overload
        // taking an Event does the same work on the dispatcher thread.
        return internalReadSIMEFRecordsAll(EFid, false, null);
    }

    /**
     * Reads records until the first blank one.
     * @param EFid the file number
     * @return all the records up to and including the first blank one.
     */
    List<byte[]> readSIMEFRecordsStopOnBlank(int EFid)
            throws ATDriverError
    {
        // The blank record itself is kept as the last element. If the file has no blank record,
        // the whole file is returned, as with readSIMEFRecordsAll.
        return internalReadSIMEFRecordsAll(EFid, true, null);
    }

    private List<byte[]> internalReadSIMEFRecordsAll(int EFid, boolean stopOnBlank, Event progressEvent)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        // The lock spans the status query and every record read. This keeps the geometry taken
        // from the first reply valid for the reads, and stops any other caller's command on this
        // instance from falling between them.
        synchronized (this) {
            CRSMResponse resp = sendCRSMCommand(192, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);
            // Record size comes from byte 14 and total size from bytes 2-3. For example, a total
            // of 280 with a record size of 28 gives 10 records, while 100 and 28 give 3 and
            // integer division drops the 16-byte remainder.
            int recordSize = GSMStrings.unpackToInt(resp.response, 14, 1);
            int totalSize = GSMStrings.unpackToInt(resp.response, 2, 2);
            int records = totalSize / recordSize;

            List<byte[]> result = new ArrayList<byte[]>(records);
            for (int i = 0; i < records; i++) {
                // Records are numbered from 1, so loop index i reads record i + 1 in absolute
                // mode, requesting recordSize bytes.
                resp = sendCRSMCommand(178, EFid, i + 1, REC_MODE_ABS, recordSize);
                if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                    throw new SIMIOError(resp.sw1, resp.sw2);

                result.add(resp.response);
                if (stopOnBlank) {
                    boolean blank = true;

                    // check if all bytes in response are 0xFF
                    for (byte b : resp.response) {
                        if (b != (byte) 0xFF) {
                            blank = false;
                            break;
                        }
                    }

                    if (blank) {
                        DEBUG.p("SIMRecords: blank record found; stopping.");
                        return result;
                    }
                }

                // Each progress event is a copy of the caller's event, with what set to the total
                // record count and data set to the zero-based index just read; for example, 10 and
                // 0 after the first of ten records. A stop on a blank record returns before any
                // event is sent for that record.
                if (progressEvent != null) {
                    Event updateEvent = new Event(progressEvent);
                    updateEvent.what = records;
                    updateEvent.data = i;
                    updateEvent.sendToTarget();
                }
            }

            return result;
        }
    }

    /**
     * Reads the indicated record.
     * @param EFid the file number
     * @param recordNumber the record to read (the first is 1)
     * @return the record
     * @throws ATDriverError something went wrong
     */
    public byte[] readSIMEFRecord(int EFid, int recordNumber) throws ATDriverError {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            // The status query is needed only for the record size. recordNumber is not compared
            // with the record count, so a number the card rejects surfaces as a SIMIOError built
            // from its status words.
            CRSMResponse resp = sendCRSMCommand(192, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);

            int recordSize = GSMStrings.unpackToInt(resp.response, 14, 1);
            resp = sendCRSMCommand(178, EFid, recordNumber, REC_MODE_ABS, recordSize);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);

            return resp.response;
        }
    }

    public void writeSIMEFRecord(int EFid, int recordNumber, byte[] data)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            // Unlike the reads, no status query precedes the write, and the byte array goes to the
            // driver through the byte[] overload of sendCRSMCommand.
            CRSMResponse resp = sendCRSMCommand(220, EFid, recordNumber, REC_MODE_ABS, data);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);
        }
    }

    public byte[] readSIMEFTransparent(int EFid)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            CRSMResponse resp = sendCRSMCommand(192, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);

            // bytes 2-3 of the status response hold the file size
            int fileSize = GSMStrings.unpackToInt(resp.response, 2, 2);

            // Reads the whole file in one command, requesting exactly the size reported by the
            // status query; for example, 13 bytes when the size field holds 13.
            resp = sendCRSMCommand(176, EFid, 0, 0, fileSize);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);

            return resp.response;
        }
    }

    public void writeSIMEFTransparent(int EFid, byte[] data)
            throws ATDriverError
    {
        if (mAT == null)
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);

        synchronized (this) {
            // Passes zero for both parameters and sends the data with no preceding size query, so
            // the caller decides the data length.
            CRSMResponse resp = sendCRSMCommand(214,
                                                EFid, 0, 0, data);
            if (resp.sw1 != SW1_COMMAND_SUCCESSFUL)
                throw new SIMIOError(resp.sw1, resp.sw2);
        }
    }

    /** Asynchronously reads the records of an EF. doneEvent.argument will
     * receive a List of byte[] on success.
     */
    public void readSIMEFRecordsAll(int EFid, Event doneEvent) {
        // A full read needs no record number or write buffer, so 0 and null are passed. The
        // request runs later on the dispatcher thread, and this call returns at once.
        SIMRecordAsync a = new SIMRecordAsync(
            TYPE_EF_READ_RECORDS_ALL, EFid, 0, null, doneEvent);

        new Event(this, kEvent_AsyncCommand, 0, 0, a).sendToTarget();
    }

    /** Asynchronously writes an EF record. */
    public void writeSIMEFRecord(int EFid, int recordNumber, byte[] data,
                                 Event doneEvent)
    {
        // A write queued here also refreshes the driver's FDN list when the target is EF_FDN, once
        // the write succeeds; the synchronous writeSIMEFRecord does not.
        SIMRecordAsync a = new SIMRecordAsync(
            TYPE_EF_WRITE_RECORD, EFid, recordNumber, data, doneEvent);

        new Event(this, kEvent_AsyncCommand, 0, 0, a).sendToTarget();
    }


    /* ------------------------------------------------------------------ */
    /*                            event handling                          */
    /* ------------------------------------------------------------------ */

    /** Event handler. Should only be called on the dispatcher thread */
    @Override
    public boolean receiveEvent(Event e) {
        switch (e.type) {
            case kEvent_AsyncCommand:
                // The argument is taken to be a SIMRecordAsync, since both posting methods send
                // one with this event type.
                SIMRecordAsync cmd = (SIMRecordAsync)e.argument;

                // Stays null for commands that produce no value. On success, their done event gets
                // an AsyncResult holding a null result and a null exception.
                Object retval = null;

                try {
                    switch (cmd.command) {
                        case TYPE_EF_IS_INVALIDATED:
                            retval = isSIMEFInvalidated(cmd.EFid)
                                ? Boolean.TRUE
                                : Boolean.FALSE;
                            break;

                        case TYPE_EF_REHABILITATE:
                            rehabilitateSIMEFRecord(cmd.EFid);
                            break;

                        case TYPE_EF_INVALIDATE:
                            invalidateSIMEFRecord(cmd.EFid);
                            break;

                        case TYPE_EF_READ_RECORDS_ALL:
                            retval = internalReadSIMEFRecordsAll(
                                cmd.EFid, false, cmd.progressEvent);
                            break;

                        case TYPE_EF_READ_RECORD:
                            retval = readSIMEFRecord(cmd.EFid, cmd.recordNumber);
                            break;

                        case TYPE_EF_WRITE_TRANSPARENT:
                            writeSIMEFTransparent(cmd.EFid, cmd.toWrite);
                            break;

                        case TYPE_EF_WRITE_RECORD:
                            writeSIMEFRecord(cmd.EFid, cmd.recordNumber, cmd.toWrite);
                            if (cmd.EFid == SIMFiles.EF_FDN)
                                // make sure the ATCommandDriver knows about
                                // the change to the FDN list
                                mAT.refreshFDNList();
                            break;

                        case TYPE_EF_READ_TRANSPARENT:
                            retval = readSIMEFTransparent(cmd.EFid);
                            break;

                        default:
                            // shouldn't happen
                            break;
                    }

                    // The caller's original argument is carried inside the AsyncResult, so the
                    // done handler can still reach it alongside the result or the exception.
                    if (cmd.doneEvent != null)
                        cmd.doneEvent.argument = new AsyncResult(
                            cmd.doneEvent.argument, retval, null);
                }
                catch (ATDriverError ex) {
                    if (cmd.doneEvent != null)
                        cmd.doneEvent.argument = new AsyncResult(
                            cmd.doneEvent.argument, null, ex);
                }
                catch (Throwable t) {
                    // coding error
                    DEBUG.p("Error: unexpected exception ");
                    t.printStackTrace();

                    // Any other throwable is logged and then also handed to the caller through the
                    // done event.
                    if (cmd.doneEvent != null)
                        cmd.doneEvent.argument = new AsyncResult(
                            cmd.doneEvent.argument, null, t);
                }
                finally {
                    // Because it is sent from finally, the done event goes out exactly once,
                    // whether the command succeeded or threw. With no done event, the result is
                    // dropped.
                    if (cmd.doneEvent != null)
                        cmd.doneEvent.sendToTarget();
                }

                return true;

            default:
                return super.receiveEvent(e);
        }
    }

    /* ------------------------------------------------------------------ */
    /*                          utility private methods                   */
    /* ------------------------------------------------------------------ */

    private static CRSMResponse parseCRSMResponse(String resp)
            throws ATDriverError
    {
        CRSMResponse retval = new CRSMResponse();

        if (resp == null)
            // shouldn't happen
            throw new ATDriverError(ATDriverError.ERROR_INVALID_RESPONSE);


        // Expects two integers followed by an optional string. Fewer than two fields means the
        // status words are missing, while a third field is hex text converted into the response
        // bytes.
        List<Object> v = ATDriver.parseResponseLine("iis", resp);
        if (v.size() < 2)
            // shouldn't happen
            throw new ATDriverError(ATDriverError.ERROR_INVALID_RESPONSE);

        retval.sw1 = (Integer)v.get(0);
        retval.sw2 = (Integer)v.get(1);

        if (v.size() > 2) {
            // we have data

            String data = (String)v.get(2);
            retval.response = GSMStrings.hexStringToByteArray(data, 0, data.length());
        }

        return retval;
    }

    /**
     * This overload passes a byte array as the payload and is used by the write methods.
     */
    private CRSMResponse sendCRSMCommand(int command, int fileid, int p1, int p2, byte[] data)
            throws ATDriverError
    {
        return parseCRSMResponse(mAT.sendCRSMCommand(command, fileid, p1, p2, data));
    }

    /**
     * This overload passes an int, which the read methods use as the number of bytes expected and
     * the other commands set to 0.
     */
    private CRSMResponse sendCRSMCommand(int command, int fileid, int p1, int p2, int data)
            throws ATDriverError
    {
        return parseCRSMResponse(mAT.sendCRSMCommand(command, fileid, p1, p2, data));
    }
}
