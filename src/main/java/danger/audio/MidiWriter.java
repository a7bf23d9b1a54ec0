/*
 * Builds a Standard MIDI File in memory: header sets format and division, newTrack opens a track
 * buffer, the event methods append delta-timed messages to it, and toByteArray assembles the MThd
 * header chunk followed by one MTrk chunk per track. Event methods take absolute tick times, which
 * writeTime turns into deltas from the previous event of the same track. newTrack must be called
 * before any event method, because they all write to mCurrentTrack.
 */
package danger.audio;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
The MidiWriter class is used for creating MIDI data
*/
public class MidiWriter
{
    public MidiWriter() {
    }


    public byte[] toByteArray()
    {
        ByteArrayOutputStream finalOutputStream = new ByteArrayOutputStream();
        // The header is rebuilt on every call, so the reset keeps bytes from an earlier call from
        // piling up.
        mHeader.reset();
        store32bit(mHeader, MidiConstants.Magic_MThd);
        // Chunk length 6 covers exactly the three 16-bit fields written next.
        store32bit(mHeader, 6); // size of remaining headers
        store16bit(mHeader, mFormat);
        // The track count is kept by newTrack, so it matches the number of buffers in mTracks.
        store16bit(mHeader, mNumberOfTracks);
        store16bit(mHeader, mDivision);
        try {
            mHeader.writeTo(finalOutputStream);
        }
        catch (Exception e) { }

        for (int i = 0; i < mTracks.size(); i++) {
            ByteArrayOutputStream o = (ByteArrayOutputStream) mTracks.elementAt(i);
            store32bit(finalOutputStream, MidiConstants.Magic_MTrk);
            // Chunk length is the buffer's current byte count, so the end-of-track event is
            // included only if endTrack ran first.
            store32bit(finalOutputStream, o.size());
            try {
                o.writeTo(finalOutputStream);
            }
            catch (Exception e) { }
        }
        try {
            finalOutputStream.flush();
        }
        catch (Exception e) { }

        return finalOutputStream.toByteArray();
    }


    public void header(int format, int division)
    {
        mFormat = format;
        mDivision = division;
    }



    public void newTrack()
    {
        // Each track has its own timeline: both clocks restart at 0, so the first event's delta
        // equals its absolute time.
        mCurrentTrack = new ByteArrayOutputStream();
        mTracks.addElement(mCurrentTrack);
        mCurrentTime = 0;
        mLastTime = 0;
        mNumberOfTracks = mTracks.size();
    }

    public void endTrack()
    {
        endTrack(mCurrentTime);
    }

    /**
     * Writes the three-byte FF 2F 00 end-of-track meta event at the given absolute time.
     */
    public void endTrack(int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.META_EVENT);
        mCurrentTrack.write(MidiConstants.END_OF_TRACK);
        mCurrentTrack.write(0);
    }

    public void setTempo(int microsecondsPerQuarterNote, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.META_EVENT);
        mCurrentTrack.write(MidiConstants.SET_TEMPO);
        mCurrentTrack.write(3);
        // Tempo is stored as three big-endian bytes; 500000 (0x07A120) gives 07 A1 20, and bits
        // above 24 are dropped.
        mCurrentTrack.write(0xff & (microsecondsPerQuarterNote >> 16));
        mCurrentTrack.write(0xff & (microsecondsPerQuarterNote >> 8));
        mCurrentTrack.write(0xff & (microsecondsPerQuarterNote));
    }

    public void metaEvent(byte subtype, byte[] data, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.META_EVENT);
        mCurrentTrack.write(subtype);
        // The data length is a variable-length quantity rather than a fixed byte, so longer
        // payloads fit.
        writeVarLength(mCurrentTrack, data.length);
        try {
            mCurrentTrack.write(data);
        }
        catch (Exception e) { }
    }

    public void noteOff(byte channel_number, byte note_number, byte velocity, int time)
    {
        writeTime(mCurrentTrack, time);
        // OR-ing the channel into the status gives, for channel 3, 0x93; write keeps only the low
        // 8 bits, so the sign-extended byte constant does not matter.
        mCurrentTrack.write(MidiConstants.NOTE_OFF | channel_number);
        mCurrentTrack.write(note_number);
        mCurrentTrack.write(velocity);
    }

    public void noteOn(byte channel_number, byte note_number, byte velocity, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.NOTE_ON | channel_number);
        mCurrentTrack.write(note_number);
        mCurrentTrack.write(velocity);
    }

    public void afterTouch(byte channel_number, byte note_number, byte pressure, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.POLY_AFTERTOUCH | channel_number);
        mCurrentTrack.write(note_number);
        mCurrentTrack.write(pressure);
    }


    public void channelPressure(byte channel_number, byte pressure, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.CHANNEL_AFTERTOUCH | channel_number);
        mCurrentTrack.write(pressure);
        
    }
    
    public void sysex(byte[] buffer)
    {
    }


    public void controlChange(byte channel_number, byte controller, byte value, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.CONTROL_CHANGE | channel_number);
        mCurrentTrack.write(controller);
        mCurrentTrack.write(value);
    }
    

    public void programBankChange(byte channel_number, byte program, byte bank, int time)
    {
        // Controller 0 carries the bank and goes out before the program change at the same tick,
        // so the bank is set when the program is chosen.
        controlChange(channel_number, (byte) 0, bank, time);
        programChange(channel_number, program, time);
    }


    public void programChange(byte channel_number, byte program, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.PROGRAM_CHANGE | channel_number);
        mCurrentTrack.write(program);
    }


    public void pitchBend(byte channel_number, byte lsb, byte msb, int time)
    {
        writeTime(mCurrentTrack, time);
        mCurrentTrack.write(MidiConstants.PITCH_BEND | channel_number);
        mCurrentTrack.write(lsb);
        mCurrentTrack.write(msb);
    }

    
    public void RPN(byte channel_number, byte paramLsb, byte paramMsb, byte data, int time)
    {
        // Parameter LSB, parameter MSB, data LSB of 0 and data MSB go out in that order one tick
        // apart, at time through time+3, so the next event should come after time+3.
        controlChange(channel_number, MidiConstants.RPN_LSB, paramLsb, time + 0);
        controlChange(channel_number, MidiConstants.RPN_MSB, paramMsb, time + 1);
        controlChange(channel_number, MidiConstants.DATA_LSB, (byte) 0, time + 2);
        controlChange(channel_number, MidiConstants.DATA_MSB, data, time + 3);
    }


    public void NRPN(byte channel_number, byte paramLsb, byte paramMsb, byte data, int time)
    {
        // Same four-step order as RPN, but selecting the parameter through the NRPN controllers.
        controlChange(channel_number, MidiConstants.NRPN_LSB, paramLsb, time + 0);
        controlChange(channel_number, MidiConstants.NRPN_MSB, paramMsb, time + 1);
        
        controlChange(channel_number, MidiConstants.DATA_LSB, (byte) 0, time + 2);
        controlChange(channel_number, MidiConstants.DATA_MSB, data, time + 3);
    }
    

    protected void writeTime(ByteArrayOutputStream o, int time)
    {
        // The previous absolute time is kept, and only the difference from it reaches the stream.
        mLastTime = mCurrentTime;
        mCurrentTime = time;
        writeVarLength(o, mCurrentTime - mLastTime);

    }

  
    protected void writeVarLength(ByteArrayOutputStream o, int time)
    {
        // Packs 7-bit groups into v, lowest group in the low byte and the rest flagged with 0x80;
        // for 200, v becomes 0x4881 and the output is 81 48, i.e. 1*128+72.
        int var = time;

        int v = var & 0x7f;

        while ((var >>= 7) > 0) {
            v <<= 8;
            v |= 0x80;
            v += (var & 0x7f); 
        }

        // Bytes leave lowest first, continuing while the byte just written has its continuation
        // bit set.
        while (true) {
            o.write(v & 0xff);
            if ((v & 0x80) != 0) {
                v >>= 8;
            }
            else break;     
        }
    }

 
    protected void store32bit(ByteArrayOutputStream o, int bigEndian32bitValue)
    {
        // Most significant byte first, as the file format requires.
        o.write((bigEndian32bitValue >> 24) & 0xff);
        o.write((bigEndian32bitValue >> 16) & 0xff);
        o.write((bigEndian32bitValue >> 8) & 0xff);
        o.write(bigEndian32bitValue & 0xff);
    }


    protected void store16bit(ByteArrayOutputStream o, int bigEndian16bitValue)
    {
        o.write((bigEndian16bitValue >> 8) & 0xff);
        o.write(bigEndian16bitValue & 0xff);
    }
    
    
    /**
     * mTracks holds one buffer per newTrack call, in order, and mCurrentTrack is the last one
     * added.
     */
    protected ByteArrayOutputStream mHeader = new ByteArrayOutputStream();
    protected ByteArrayOutputStream mCurrentTrack;
    protected Vector mTracks = new Vector();
    /**
     * Absolute tick of the latest event in the current track, and of the event before it.
     */
    protected int mCurrentTime;
    protected int mLastTime;
    protected int mFormat;
    protected int mNumberOfTracks;
    protected int mDivision;

}
