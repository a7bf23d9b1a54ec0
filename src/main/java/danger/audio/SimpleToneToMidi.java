package danger.audio;

import java.io.ByteArrayInputStream;

/**
 * Turns tone bytes (a two-byte version header, then pairs of event and data byte) into a two-track
 * MIDI file. The first track holds only the tempo and the second holds all the notes.
 */
class SimpleToneToMidi
{
    static final int DEFAULT_TEMPO = 120;
    static final int DEFAULT_RESOLUTION_UNIT = 64;

    static final int DEFAULT_MIDI_DIVISION = 480;
    static final byte DEFAULT_CHANNEL1 = 0x01;
    static final byte DEFAULT_CHANNEL2 = 0x02;
    static final byte DEFAULT_BANK = 0x00;
    static final byte DEFAULT_PROGRAM = 81;
    static final byte DEFAULT_VOLUME = 100;
    static final byte MAX_MIDI_VOLUME = 113;
    static final int MAX_BLOCKS = 128;

    interface ToneControl
    {
        static final byte VERSION = (byte)0xFE;
        static final byte TEMPO = (byte)0xFD;
        static final byte RESOLUTION = (byte)0xFC;
        static final byte BLOCK_START = (byte)0xFB;
        static final byte BLOCK_END = (byte)0xFA;
        static final byte PLAY_BLOCK = (byte)0xF9;
        static final byte SET_VOLUME = (byte)0xF8;
        static final byte REPEAT = (byte)0xF7;
        static final byte C4 = 60;
        static final byte SILENCE = (byte)0xFF;
    }
    BInputStream mStream;
    int mTempoModifier;
    int mVolume;
    int mResolutionUnit;
    int mTrackTime;
    boolean mGotTempo;
    boolean mGotResolution;

    /**
     * Converts a tone duration into track time, in ticks of the file written here: the tempo
     * event always says DEFAULT_TEMPO, DEFAULT_MIDI_DIVISION ticks a quarter note, and a tone
     * tempo set later is applied here. With the defaults (64 and 30), a duration of 16 (a quarter
     * note) gives 921600/1920 = 480.
     */
    private int calcDuration(int duration)
    {
        return (DEFAULT_MIDI_DIVISION * DEFAULT_TEMPO * duration)/(mResolutionUnit*mTempoModifier) ;
    }
    /**
     * Plays length bytes of event pairs from offset and then restores the stream position. It
     * returns 0 on success. It returns -1 at the first invalid event and leaves the position where
     * parsing stopped; callers then abandon the whole conversion.
     */
    private int addEvents(MidiWriter writer, int offset, int length)
    {
        int nextEvent=0, nextEventData = 0;
        int repeat = 0;
        int error = 0;

        int origPos = mStream.pos();
        mStream.seekTo(offset);

        while(length>0 || repeat>0)
        {
            if(repeat==0)
            {
                // read() returns -1 at the end of the data. As a byte, -1 equals SILENCE, and that
                // case's range check then rejects the -1 data byte.
                nextEvent = mStream.read();
                nextEventData = mStream.read();
                length-=2; // we should not increment if we are just repeating
             
            }
            else repeat--;
            int duration;
            switch((byte)nextEvent)
            {
              case ToneControl.TEMPO:
                  // Tempo and resolution may each be set only once. They change calcDuration, not
                  // the tempo event that was already written.
                  if(mGotTempo) return -1;
                  if(nextEventData < 5 || nextEventData > 127) return -1;
                  mTempoModifier = nextEventData;
                  mGotTempo = true;
                  break;
              case ToneControl.RESOLUTION:
                  if(mGotResolution) return -1;
                  if(nextEventData < 1 || nextEventData > 127) return -1;
                  mResolutionUnit = nextEventData;
                  mGotResolution = true;
                  break;
              case ToneControl.REPEAT:
                  // according to the spec, a value of 1 makes no sense
                  if(nextEventData < 2 || nextEventData > 127) return -1;
                  // The following pair is then played repeat times, and its two bytes are counted
                  // against length only once.
                  repeat = nextEventData;
                  //read the next event, and repeat that instead
                  nextEvent = mStream.read();
                  nextEventData = mStream.read();
                  length-=2; // we should increment the length on the first repeat
                  break;
              case ToneControl.SET_VOLUME:
                  if(nextEventData < 0 || nextEventData > 100) return -1;
                  mVolume = nextEventData;
                  break;
              case ToneControl.SILENCE:
                  if(nextEventData < 1 || nextEventData > 127) return -1;
                  duration = calcDuration(nextEventData);
                  mTrackTime += duration;
                  break;
              default:
                  // all other control chars are undefined
                  if(nextEvent<0||nextEvent>127) return -1;
                  // zero duration doesn't make sense
                  if(nextEventData<1||nextEventData>127) return -1;
                  // just do everything on two channels and for now we use identical volumes
                  final int volume = (MAX_MIDI_VOLUME * mVolume) / 100;
                  writer.noteOn(DEFAULT_CHANNEL1, (byte)nextEvent, (byte)volume, mTrackTime);
                  // the second channel is bent slightly above center (8192), varying with the track time
                  int bendValue = 8692 + (mTrackTime%50);
                  // the bend value is sent as two 7-bit values, low bits first
                  writer.pitchBend(DEFAULT_CHANNEL2,(byte)(bendValue & 0x7f), (byte)(bendValue / 0x80), mTrackTime+1);
                  // The +1 and +2 offsets order the first note, then the bend, then the second
                  // note, so the bend is in place before the second channel sounds.
                  writer.noteOn(DEFAULT_CHANNEL2, (byte)nextEvent, (byte)volume, mTrackTime+2);
                  duration = calcDuration(nextEventData);
                  mTrackTime+= duration;
                  // Both notes end together once the full duration has passed.
                  writer.noteOff(DEFAULT_CHANNEL1, (byte)nextEvent, (byte)0, mTrackTime);
                  writer.noteOff(DEFAULT_CHANNEL2, (byte)nextEvent, (byte)0, mTrackTime);
                  break;
            }
        }
        mStream.seekTo(origPos);
        return error;
    }
    /**
     * Returns null for a wrong header, a malformed or unknown block, or any invalid event.
     */
    public byte[] toMidiBytes(byte[] toneBytes)
    {
        MidiWriter writer = new MidiWriter();
        int[] blockStarts = new int[MAX_BLOCKS]; // zero based index
        int[] blockLengths= new int[MAX_BLOCKS]; // zero based index
        int type = 0;
        int nextEventData = 0;

        mStream = new BInputStream(toneBytes);
        //read the two byte header
        if((byte)mStream.read()!=ToneControl.VERSION || mStream.read()!=1) return null;
        // Format 1 with 480 ticks per quarter note. The tempo track is closed before the note
        // track is opened.
        writer.header(1,DEFAULT_MIDI_DIVISION);
        writer.newTrack();
        mTrackTime = 0;
        // the tone tempo modifier is a quarter of the beats per minute
        mTempoModifier = DEFAULT_TEMPO / 4;
        mVolume = DEFAULT_VOLUME;
        mResolutionUnit = DEFAULT_RESOLUTION_UNIT;
        // tempo is in microsecs per quarter note
        int microQuarter = 60*1000*1000/DEFAULT_TEMPO;
        writer.setTempo(microQuarter ,mTrackTime);
        writer.endTrack();
        writer.newTrack();
        // Meta type 0x01 is a MIDI text event.
        writer.metaEvent((byte)0x01,new String("Created on a Hiptop!").getBytes(),mTrackTime);
        writer.programBankChange(DEFAULT_CHANNEL1,DEFAULT_PROGRAM,DEFAULT_BANK,mTrackTime);
        writer.programBankChange(DEFAULT_CHANNEL2,DEFAULT_PROGRAM,DEFAULT_BANK,mTrackTime);
        while(mStream.available()>0) {
            type = mStream.read();
            nextEventData = mStream.read();
            switch((byte)type) {
                case ToneControl.BLOCK_START:
                    // A block definition only records where its events lie. They are skipped here
                    // and played later by PLAY_BLOCK.
                    if(nextEventData < 0 || nextEventData >= MAX_BLOCKS) return null;
                    // set the start of this new logical block
                    blockStarts[nextEventData]= mStream.pos();
                    // Scans byte by byte for the matching BLOCK_END. A nested BLOCK_START or an
                    // end with another index fails the conversion.
                    while(mStream.available()>0)
                    {
                        int nextEvent = mStream.read();
                        if(nextEvent == -1) return null;
                        if((byte)nextEvent == ToneControl.BLOCK_START) return null;
                        if((byte)nextEvent == ToneControl.BLOCK_END)
                        {
                            int blockIndex = mStream.read();
                            if(blockIndex!=nextEventData) return null;
                            if(nextEventData < 0 || nextEventData >= MAX_BLOCKS) return null;
                            // set the length of this block
                            blockLengths[nextEventData]= mStream.pos()  - blockStarts[nextEventData] - 2;
                            break;
                        }
                    }
                    break;
                case ToneControl.VERSION:
                    break;
                case ToneControl.PLAY_BLOCK:
                    // A start of 0 marks an undefined block. No block can begin there, because the
                    // header takes bytes 0 and 1.
                    if(nextEventData < 0 || nextEventData >= MAX_BLOCKS || blockStarts[nextEventData]==0) return null;
                    if(addEvents(writer, blockStarts[nextEventData],blockLengths[nextEventData])!=0) return null;
                    break;
                default:
                    // pass the control char back with the next byte
                    mStream.seek(-2);
                    int error = addEvents(writer, mStream.pos(), 2);
                    // position to the next potential control char, past the repeated pair too
                    mStream.seek((byte)type == ToneControl.REPEAT ? 4 : 2);
                    if(error!=0) return null;
                    break;
            }
        }

        writer.endTrack(mTrackTime);
        // return the MIDI bytes
        return writer.toByteArray();
    }
    /**
     * A ByteArrayInputStream that exposes and sets its read position,
     * so the tone data can be parsed without copying it.
     */
    class BInputStream extends ByteArrayInputStream
    {
        public BInputStream(byte[] toneBytes)
        {
            super(toneBytes);
        }
        /**
         * pos and count are ByteArrayInputStream fields. These methods are synchronized like its
         * read methods, so position changes never interleave with a read.
         */
        synchronized public int pos()
        {
            return pos;
        }
        synchronized public int seek(int delta)
        {
            // The result is clamped to 0..count, so seeking beyond either end stops at that end.
            pos += delta;
            if(pos < 0 ) pos = 0;
            if(pos > count) pos = count;
            return pos;
        }
        synchronized public int seekTo(int where)
        {
            // A negative target leaves the position unchanged and returns 0. A target past the end
            // is clamped to count.
            if(where<0) return 0;
            if(where > count) where = count;
            return pos = where;
        }
    }
}
