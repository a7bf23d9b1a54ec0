package danger.audio;

/**
 * Shared numeric constants for reading and writing Standard MIDI File data; status bytes are typed
 * as byte, so values 0x80 and above are negative in Java and must be masked with 0xff before
 * comparing with an int.
 */
public interface MidiConstants
{
    // Initial magic numbers in MIDI file.
    static final int Magic_MThd = 0x4D546864;  // Magic number for header chunk
    static final int Magic_MTrk = 0x4D54726B;  // Magic number for track chunk

    // MIDI file formats
    static final int FORMAT_0 = 0;
    static final int FORMAT_1 = 1;
    static final int FORMAT_2 = 2;

    // Channel message opcodes
    // NOTE_OFF: byte2=note_number, byte3=velocity
    // NOTE_ON: byte2=note_number, byte3=velocity
    // POLY_AFTERTOUCH: byte2=note_number, byte3=pressure
    // CONTROL_CHANGE: byte2=controller_number, byte3=value
    // PROGRAM_CHANGE: byte2=program_number
    // CHANNEL_AFTERTOUCH: byte2=value
    // PITCH_BEND: byte2=value, byte3=value
    static final byte NOTE_OFF = (byte) 0x80;
    /**
     * Channel opcodes carry the channel in the low nibble; OR a channel 0..15 into these, e.g.
     * NOTE_ON | 9 gives 0x99.
     */
    static final byte NOTE_ON = (byte) 0x90;
    static final byte POLY_AFTERTOUCH = (byte) 0xA0;
    static final byte CONTROL_CHANGE = (byte) 0xB0;
    static final byte PROGRAM_CHANGE = (byte) 0xC0;
    static final byte CHANNEL_AFTERTOUCH = (byte) 0xD0;
    static final byte PITCH_BEND = (byte) 0xE0;

    // System exclusive status bytes.
    static final byte SYSTEM_EXCLUSIVE = (byte) 0xF0;
    /**
     * Also used by the reader as the marker for a continuation or raw escape block, whose length
     * is a variable-length quantity.
     */
    static final byte SYSTEM_EXCLUSIVE_CONT = (byte) 0xF7;

    // CONTROL_CHANGE messages use a pair of bytes.
    // These are only the MSB values. For the LSB, OR these with 0x20.
    static final byte BANK_MSB = 0;
    static final byte MODULATION_MSB = 1;
    static final byte DATA_MSB = 6;
    static final byte VOLUME_MSB = 7;
    static final byte EXPRESSION_MSB = 11;

    // LSB versions of above.
    static final byte BANK_LSB = 0x20;
    static final byte MODULATION_LSB = 0x21;
    static final byte DATA_LSB = 0x26;
    static final byte VOLUME_LSB = 0x27;
    static final byte EXPRESSION_LSB = 0x2B;

    // Only one byte-value update for these, though.
    static final byte SUSTAIN = (byte) 0x40; // ON=40..7F, OFF=00..3F
    static final byte INCREMENT_DATA = (byte) 0x60;
    static final byte DECREMENT_DATA = (byte) 0x61;

    // Multi-byte special controller operations
    static final byte NRPN_LSB = (byte) 0x62;
    static final byte NRPN_MSB = (byte) 0x63;

    static final byte RPN_LSB = (byte) 0x64;
    static final byte RPN_MSB = (byte) 0x65;

    // Pitch-bend values are two bytes.
    static final byte RPN_PITCH_BEND_SENSITIVITY_LSB = 0;
    /**
     * Both halves are zero, so the pitch-bend sensitivity parameter is selected by sending 0 to
     * RPN_LSB and 0 to RPN_MSB.
     */
    static final byte RPN_PITCH_BEND_SENSITIVITY_MSB = 0;


    // Device-specific controller numbers
    static final byte VIBRATE = 0x14;
    static final byte LED_HUE = 0x15;
    static final byte LED_PURITY = 0x16;
    static final byte LED_BRIGHTNESS = 0x17;
    static final byte VIBRATE_70MS = 0x18;

    static final byte NRPN_BUZZER_LSB = 0;
    static final byte NRPN_BUZZER_MSB = (byte) 0x02;
    static final byte NRPN_FLASHER_LSB = 1;
    static final byte NRPN_FLASHER_MSB = (byte) 0x02;


    // Meta events
    static final byte META_EVENT = (byte) 0xFF;
    /**
     * Meta event subtypes; each follows a META_EVENT byte and is followed by a variable-length
     * data size.
     */
    static final byte SEQUENCE_NUMBER = (byte) 0x00;
    static final byte TEXT_EVENT = (byte) 0x01;
    static final byte COPYRIGHT_NOTICE = (byte) 0x02;
    static final byte SEQUENCE_NAME = (byte) 0x03;
    static final byte INSTRUMENT_NAME = (byte) 0x04;
    static final byte LYRIC = (byte) 0x05;
    static final byte MARKER = (byte) 0x06;
    static final byte CUE_POINT = (byte) 0x07;
    static final byte PROGRAM_NAME = (byte) 0x08;
    static final byte DEVICE_NAME = (byte) 0x09;
    static final byte CHANNEL_PREFIX = (byte) 0x20;
    static final byte END_OF_TRACK = (byte) 0x2F;
    static final byte SET_TEMPO = (byte) 0x51;
    static final byte SMPTE_OFFSET = (byte) 0x54;
    static final byte TIME_SIGNATURE = (byte) 0x58;
    static final byte KEY_SIGNATURE = (byte) 0x59;
    static final byte SEQUENCER_SPECIFIC = (byte) 0x7F;

    static final byte MAX_MIDI_CHANNELS = 16;
    static final byte MAX_MIDI_VOLUME = 127;
    static final byte MAX_MIDI_TRACKS = 65;

    static final int MAX_INSTRUMENTS = 128;
    static final byte MAX_BANKS = 6;

    static final byte DEFAULT_PROGRAM = 0;
    static final byte DEFAULT_BANK = 0;

    /**
     * Zero-based channel number, so this is the tenth channel.
     */
    static final byte PERCUSSION_CHANNEL = 9;
}
