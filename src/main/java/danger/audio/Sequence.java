/*
 * Wraps one sequencer handle (mReference) as a playable MIDI-style sequence whose work is done by
 * the sSimAudio back end. The static load and play factories get an instance from
 * AudioManager.createSequence, fill it from bytes, a File or a resource id, and destroy it again
 * if loading fails. The instance methods pass mReference to private static underscore helpers that
 * call sSimAudio. Most of them feed the returned int code to handleError. Data has to be loaded
 * before start() or play() produce anything; play() checks isLoaded, while start() does not.
 */
package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.media.PlayableMediaException;
import danger.util.StringUtils;

import java.io.File;

public abstract class Sequence extends AbstractPlayableAudio
{
   /**
    * MIDI status bytes with the channel nibble at zero; per the MIDI standard, OR a channel from 0
    * to 15 into the low four bits to address it, so 0x90 | 3 is note-on for channel 3.
    */
   public static final byte NOTE_ON        = (byte)0x90;
   public static final byte NOTE_OFF       = (byte)0x80;
   public static final byte CONTROL_CHANGE = (byte)0xB0;
   public static final byte PROGRAM_CHANGE = (byte)0xC0;
   public static final byte PITCH_BEND     = (byte)0xE0;

   /**
    * Controller numbers used by RPN() and NRPN() below: the LSB and MSB select the parameter, and
    * DATA_MSB and DATA_LSB then carry its value.
    */
   public static final byte NRPN_LSB = (byte)98;
   public static final byte NRPN_MSB = (byte)99;
   public static final byte RPN_LSB  = (byte)100;
   public static final byte RPN_MSB  = (byte)101;
   public static final byte DATA_LSB = (byte)38;
   public static final byte DATA_MSB = (byte)6;

   /**
    * Standard MIDI controller numbers, usable as the index argument of controlChange or
    * getControlValue.
    */
   public static final byte VOLUME     = (byte)7;
   public static final byte BANK       = (byte)0;
   public static final byte MODULATION = (byte)1;
   public static final byte EXPRESSION = (byte)11;
   public static final byte SUSTAIN    = (byte)64;

   public static final byte VIBRATE     = 20;
   public static final byte LED_HUE     = 21;
   public static final byte LED_PURITY  = 22;
   public static final byte LED_BRIGHTNESS = 23;
   public static final byte LED_1_BRIGHTNESS = 25;
   public static final byte LED_2_BRIGHTNESS = 26;
   public static final byte LED_3_BRIGHTNESS = 27;
   public static final byte LED_4_BRIGHTNESS = 28;
   public static final byte VIBRATE_70MS = 24;

   public static final byte NPRN_BUZZER_LSB  = 0;
   public static final byte NPRN_BUZZER_MSB  = 2;
   public static final byte NPRN_FLASHER_LSB = 1;
   public static final byte NPRN_FLASHER_MSB = 2;

   public static final byte  MAX_MIDI_CHANNELS      = (byte)16;
   public static final byte  MAX_MIDI_VOLUME        = (byte)127;
   public static final byte  MAX_MIDI_TRACKS        = (byte)65;
   public static final int   MAX_INSTRUMENTS        = 128;
   public static final int   MAX_NOTE_NUMBER        = 128;
   public static final byte  MAX_BANKS              = (byte)6;
   public static final int   MAX_TRANSPOSE_UP       = 6300;
   public static final int   MAX_TRANSPOSE_DOWN     = -6400;
   public static final byte  DEFAULT_PROGRAM        = 0;
   public static final byte  DEFAULT_BANK           = 0;

   /**
    * Zero-based, so this is the channel 10 of General MIDI numbering; programBankChange(channel,
    * program, bankLsb, time) chooses a different bank MSB for it.
    */
   public static final byte  PERCUSSION_CHANNEL     = 9;

   /**
    * Package-private, so code outside danger.audio gets instances through the static load and play
    * factories.
    */
   Sequence(int ref) throws AudioException
      { super(ref); }

   /**
    * Returns null when the data is rejected or an ordinary exception occurs, and in both cases
    * destroys the half-built instance first. A PlayableMediaException is rethrown after the same
    * cleanup; because the method declares no throws clause, that exception type must be unchecked.
    * The async flag is only forwarded to AudioManager.createSequence.
    */
   public static Sequence load(byte[] bytes, boolean async)
   {
      Sequence sequence = null;

      try
      {
         sequence = AudioManager.createSequence(async);
         // loadFromFile rejects unsupported formats as well as back-end load errors; destroying
         // here releases the handle that createSequence allocated.
         if (!sequence.loadFromFile(bytes))
         {
            Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.load failed to load");
            sequence.destroy();
            sequence = null;
         }
      }
      catch(PlayableMediaException pme)
      {
         // The sequence is still null if createSequence itself threw, so there is nothing to
         // destroy.
         if (sequence != null)
            sequence.destroy();
         sequence = null;
         throw pme;
      }
      catch (Exception e)
      {
         if (sequence != null)
            sequence.destroy();
         sequence = null;
         Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.load caught exception");
      }

      return sequence;
   }

   public static Sequence load(byte[] bytes)
   {
      return load(bytes, true);
   }

   /**
    * Starts with flags 6, which is bits 2 and 4 and so enables both buzz and LED in start(int).
    * Returns null without starting when load fails.
    */
   public static Sequence play(byte[] bytes, boolean async)
   {
      Sequence sequence = load(bytes, async);
      if (sequence != null)
         sequence.start(6);   // buzz and LED

      return sequence;
   }

   public static Sequence play(byte[] bytes)
   {
      return play(bytes, true);
   }

   /**
    * Follows the same create, load and destroy-on-failure pattern as load(byte[], boolean), but
    * loads through loadFromResource, which searches the current application before the system
    * resources.
    */
   public static Sequence play(int id, boolean async)
   {
       Sequence sequence = null;

       try
       {
          sequence = AudioManager.createSequence(async);
          if (sequence.loadFromResource(id))
             sequence.start(6);   // buzz and LED
          else
          {
             Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.play failed to load");
             sequence.destroy();
             sequence = null;
          }
       }
       catch(PlayableMediaException pme)
       {
          if (sequence != null)
             sequence.destroy();
          sequence = null;
          throw pme;
       }
       catch (Exception e)
       {
          if (sequence != null)
             sequence.destroy();
          sequence = null;
          Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.play caught exception");
       }

      return sequence;
   }

   public static Sequence play(int id)
   {
      return play(id, true);
   }

   /**
    * Reads the whole file into memory via Tools.getFileAsBytes and then goes through the
    * byte-array path, including its format check.
    */
   public static Sequence load(File f, boolean async)
   {
      return load(Tools.getFileAsBytes(f), async);
   }

   public static Sequence load(File f)
   {
      return load(f, true);
   }

   public static Sequence play(File f, boolean async)
   {
      return play(Tools.getFileAsBytes(f), async);
   }

   public static Sequence play(File f)
   {
      return play(f, true);
   }

   /**
    * Does nothing until data has been loaded. Otherwise it starts with flags 6 (buzz and LED) at
    * its current volume.
    */
   public void play()
   {
      if (isLoaded())
         start(6);
   }

   public String getTitle()
   {
      return _getTitle(mReference);
   }

   public byte[] getData()
   {
      return super.pGetData();
   }

   public int getType()
   {
      return getMediaType();
   }

   /**
    * Stores the bytes with pSetData before loading, so getData returns them even if the back end
    * rejects them. The result is true only for error code 0; any other code goes to handleError
    * first. A null array fails at bytes.length.
    */
   public boolean loadFromData(byte[] bytes)
   {
      super.pSetData(bytes);
      int errorCode = _loadFromFile(mReference, bytes, bytes.length);
      handleError(errorCode);

      return (errorCode == 0);
   }

   /**
    * Converts the hex text to bytes and hands them straight to loadFromData, so the
    * Format.determineType check in loadFromFile is skipped.
    */
   public boolean loadFromRingtone(String s)
   {
      byte[] bytes = StringUtils.hexStringToBytes(s);
      return loadFromData(bytes);
   }

   /**
    * Converts a MIDP tone sequence to MIDI bytes with SimpleToneToMidi and loads the result
    * directly, again skipping the format check.
    */
   public boolean loadFromMIDPToneSeq(byte[] bytes)
   {
      SimpleToneToMidi toMidi = new SimpleToneToMidi();
      byte[] midi = toMidi.toMidiBytes(bytes);
      return loadFromData(midi);
   }

   /**
    * This method, loadFromRingtone(byte[]) and loadFromRmf are identical: each one defers to
    * loadFromFile, which decides from the content and not from the method name.
    */
   public boolean loadFromMidi(byte[] bytes)
   {
      return loadFromFile(bytes);
   }

   public boolean loadFromRingtone(byte[] bytes)
   {
      return loadFromFile(bytes);
   }

   public boolean loadFromRmf(byte[] bytes)
   {
      return loadFromFile(bytes);
   }

   /**
    * Any type code outside the listed cases returns false without calling loadFromData, so the
    * stored data and the back-end state stay as they were.
    */
   public boolean loadFromFile(byte[] bytes)
   {
      // only media types the sequencer can play are passed on
      switch (Format.determineType(bytes))
      {
         case 1:
         case 2:
         case 6:
         case 8:
         case 10:
         case 11:
         case 12:
         {
            Tools.debugPrint(AudioManager.DEBUG_SEQUENCE, "AUDIO: Sequence.loadFromFile calls loadFromData");
            return loadFromData(bytes);
         }
         default:
         {
            Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.loadFromFile returns false (unknown type)");
            return false;
         }
      }
   }

   public boolean loadFromResource(int id)
   {
      return loadFromResource(id, Application.getCurrentApp());
   }

	/**
	 * Looks in the given application's resources first and falls back to the system resources, so
	 * an application resource with the same id shadows the system one; a null application searches
	 * only the system. A missing or zero-size resource returns false. Otherwise the bytes are
	 * copied out and pass through loadFromFile's format check.
	 */
	public boolean loadFromResource(int id, Application application)
	{
		Resource resource = null;
      int errorCode = 0;
		int size = 0;
      byte [] bytes = null;

      if (application != null)
         resource = application.getResource(ResourceDatabase.RSRC_SEQUENCE, id);

      if (resource == null)
         resource = ResourceDatabase.getSysResource(ResourceDatabase.RSRC_SEQUENCE, id);


      if (resource != null)
      {
         size = resource.getSize();
         if (size != 0)
         {
            bytes = new byte[size];
            if (bytes != null)
            {
               resource.getBytes(bytes, 0, size);
               return loadFromFile(bytes);
            }
         }
      }

		Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO: Sequence.loadFromResource failed to load " + errorCode + " " + size + " " + resource + " " + bytes);
      return false;
	}

   private static String _getTitle(int ref)
   {
      return sSimAudio.seqGetTitle(ref);
   }

   public void setLoops(int loops)
   {
      handleError(_setLoops(mReference, loops));
   }

   /**
    * Leaves the buzz, LED and flash-only enables as the last start(int) call set them, and always
    * begins at offset 0.
    */
   public void start()
   {
      startAtOffset(0);
   }

   /**
    * Always returns true; any failure inside start can only surface through the handleError calls
    * that start makes.
    */
   public boolean startWithFilter(int flags)
   {
      start(flags);
      return true;
   }

   public boolean startDefault()
   {
      start();
      return true;
   }

   /**
    * Sets the volume before starting so that playback begins at the new level.
    */
   public void start(int flags, int volume)
   {
      setVolume(volume);
      start(flags);
   }

   // flag bits: 2 = buzz, 4 = LED, 8 = flash only
   public void start(int flags)
   {
      // Example: flags 6 gives buzz and LED on and flash-only off; flags 8 gives only flash-only.
      // Bit 1 and bits above 8 are ignored. Every call resets all three enables, so start(0) turns
      // all of them off.
      boolean buzz  = ((flags & 2) != 0);
      boolean led   = ((flags & 4) != 0);
      boolean light = ((flags & 8) != 0);
      // The enables are applied before startAtOffset(0) so this playback already uses them.
      setBuzzFlashEnable(buzz, led);
      setFlashOnlyEnable(light);
      startAtOffset(0);
   }

   public boolean areMidiEventsPending()
   {
      return _areMidiEventsPending(mReference);
   }

   /**
    * Master tempo is kept separate from setTempo; setPlaybackRate maps onto this value unchanged,
    * with no scaling.
    */
   public void setMasterTempo(int tempo)
   {
      handleError(_setMasterTempo(mReference, tempo));
   }

   public int getMasterTempo()
   {
      int tempo = _getMasterTempo(mReference);

      // A negative result is an error code, not a tempo: it goes to handleError and the caller
      // sees 0, the same value as a real tempo of zero.
      if (tempo < 0) {
          handleError(tempo);
          return 0;
      }
      return tempo;
   }

   public void setTempo(int tempo)
   {
      handleError(_setTempo(mReference, tempo));
   }

   public int getTempo()
   {
      int tempo = _getTempo(mReference);

      if (tempo < 0) {
          handleError(tempo);
          return 0;
      }
      return tempo;
   }

   @Override
   public void setPlaybackRate(int rate)
   {
      setMasterTempo(rate);
   }

   @Override
   public int getPlaybackRate()
   {
      return getMasterTempo();
   }

   public void muteTrack(byte id)
   {
      handleError(_muteTrack(mReference, id));
   }

   public void unmuteTrack(byte id)
   {
      handleError(_unmuteTrack(mReference, id));
   }

   /**
    * The int result is only an error code, so the mute flags come back solely through the caller's
    * array.
    */
   public void getTrackMuteStatus(boolean[] status)
   {
      handleError(_getTrackMuteStatus(mReference, status));
   }

   public void soloTrack(byte id)
   {
      handleError(_soloTrack(mReference, id));
   }

   public void unSoloTrack(byte id)
   {
      handleError(_unSoloTrack(mReference, id));
   }

   public void getSoloTrackStatus(boolean[] status)
   {
      handleError(_getSoloTrackStatus(mReference, status));
   }

   /**
    * The int multiplication overflows for lengths above 2,147,483 ms (about 35.8 minutes), because
    * 2,147,483,647 divided by 1000 is 2,147,483.
    */
   public int getMicrosecondLength()
   {
      return (1000 * getMillisecondLength());
   }

   public void setMicrosecondPosition(int position)
   {
      // Integer division truncates, so 1999 microseconds seeks to 1 ms.
      setMillisecondPosition(position / 1000);
   }

   public int getMicrosecondPosition()
   {
      return (1000 * getMillisecondPosition());
   }

   public void allowChannelTranspose(byte id, boolean allow)
   {
      handleError(_allowChannelTranspose(mReference, id, allow));
   }

   public boolean doesChannelAllowTranspose(byte id)
   {
      return _doesChannelAllowTranspose(mReference, id);
   }

   public void muteChannel(byte id)
   {
      handleError(_muteChannel(mReference, id));
   }

   public void unmuteChannel(byte id)
   {
      handleError(_unmuteChannel(mReference, id));
   }

   public void getChannelMuteStatus(boolean[] status)
   {
      handleError(_getChannelMuteStatus(mReference, status));
   }

   public void soloChannel(byte id)
   {
      handleError(_soloChannel(mReference, id));
   }

   public void unSoloChannel(byte id)
   {
      handleError(_unSoloChannel(mReference, id));
   }

   public void getChannelSoloStatus(boolean[] status)
   {
      handleError(_getChannelSoloStatus(mReference, status));
   }

   /**
    * Returns true only for error code 0; other codes are also passed to handleError.
    */
   public boolean loadInstrument(int instrument)
   {
      int error = _loadInstrument(mReference, instrument);
      handleError(error);
      return (error == 0);
   }

   public boolean unloadInstrument(int instrument)
   {
      int error = _unloadInstrument(mReference, instrument);
      handleError(error);
      return (error == 0);
   }

   public boolean isInstrumentLoaded(int instrument)
   {
      return _isInstrumentLoaded(mReference, instrument);
   }

   /**
    * Places low in bits 0 to 7, mid at bit 16 and high at bit 24, leaving bits 8 to 15 empty.
    * Example: low 5, mid 1, high 2 gives 0x02010005.
    */
   static int getInstNumber(byte low, byte mid, byte high)
   {
      int inst = 0x00000000;
      inst |= low;
      inst |= (mid << 16);
      inst |= (high << 24);
      return inst;
   }
   public boolean loadInstrument(byte low, byte mid, byte high)
   {
      return loadInstrument(getInstNumber(low, mid, high));
   }

   public boolean unloadInstrument(byte low, byte mid, byte high)
   {
      return unloadInstrument(getInstNumber(low, mid, high));
   }

   public boolean isInstrumentLoaded(byte low, byte mid, byte high)
   {
      return isInstrumentLoaded(getInstNumber(low, mid, high));
   }

   public int translateBankProgramToInstrument(byte channel, byte program, byte bankLsb, byte bankMsb)
   {
      return _translateBankProgramToInstrument(mReference, channel, program, bankLsb, bankMsb);
   }

   public byte getControlValue(byte channel, byte controller)
   {
      return _getControlValue(mReference, channel, controller);
   }

   public byte getProgram(byte channel)
   {
      return _getProgram(mReference, channel);
   }

   public byte getBankMSB(byte channel)
   {
      return _getBankMSB(mReference, channel);
   }

   public byte getBankLSB(byte channel)
   {
      return _getBankLSB(mReference, channel);
   }

   /**
    * Returns the bank LSB only; the MSB is available through getBankMSB.
    */
   public byte getBank(byte channel)
   {
      return getBankLSB(channel);
   }

   public byte getPitchBendLSB(byte channel)
   {
      return _getPitchBendLSB(mReference, channel);
   }

   public byte getPitchBendMSB(byte channel)
   {
      return _getPitchBendMSB(mReference, channel);
   }

   /**
    * Passes four raw bytes and a time to the back end unchanged; the overload without a time
    * passes 0.
    */
   public void parseMidiData(byte byte0, byte byte1, byte byte2, byte byte3, int time)
   {
      handleError(_parseMidiData(mReference, byte0, byte1, byte2, byte3, time));
   }

   public void parseMidiData(byte byte0, byte byte1, byte byte2, byte byte3)
   {
      handleError(_parseMidiData(mReference, byte0, byte1, byte2, byte3, 0));
   }

   public void parseSysex(byte[] bytes, int time)
   {
      handleError(_parseSysex(mReference, bytes, time));
   }

   public void parseSysex(byte[] bytes)
   {
      handleError(_parseSysex(mReference, bytes, 0));
   }

   public void noteOff(byte channel, byte note, byte velocity, int time)
   {
      handleError(_noteOff(mReference, channel, note, velocity, time));
   }

   public void noteOff(byte channel, byte note, byte velocity)
   {
      handleError(_noteOff(mReference, channel, note, velocity, 0));
   }

   public void noteOnWithLoad(byte channel, byte note, byte velocity, int time)
   {
      handleError(_noteOnWithLoad(mReference, channel, note, velocity, time));
   }

   public void noteOnWithLoad(byte channel, byte note, byte velocity)
   {
      handleError(_noteOnWithLoad(mReference, channel, note, velocity, 0));
   }

   public void noteOn(byte channel, byte note, byte velocity, int time)
   {
      handleError(_noteOn(mReference, channel, note, velocity, time));
   }

   public void noteOn(byte channel, byte note, byte velocity)
   {
      handleError(_noteOn(mReference, channel, note, velocity, 0));
   }

   public void controlChange(byte channel, byte index, byte value, int time)
   {
      handleError(_controlChange(mReference, channel, index, value, time));
   }

   public void controlChange(byte channel, byte index, byte value)
   {
      handleError(_controlChange(mReference, channel, index, value, 0));
   }

   /**
    * Chooses the bank MSB from the channel: 0x78 for PERCUSSION_CHANNEL and 0x79 for any other
    * channel. _programBankChangeGM then combines it with bankLsb. Example: channel 0 with bankLsb
    * 3 gives 121 * 128 + 3 = 15491; channel 9 with bankLsb 0 gives 15360.
    */
   public void programBankChange(byte channel, byte program, byte bankLsb, int time)
   {
      int bankMsb = (channel == PERCUSSION_CHANNEL) ? 0x78 : 0x79;

      handleError(_programBankChangeGM(mReference, channel, program, bankLsb, (byte)bankMsb, time));
   }

   public void programBankChange(byte channel, byte program, byte bankLsb)
   {
      programBankChange(channel, program, bankLsb, 0);
   }

   public void programBankChange(byte channel, byte program, byte bankLsb, byte bankMsb, int time)
   {
      handleError(_programBankChangeGM(mReference, channel, program, bankLsb, bankMsb, time));
   }

   public void programChange(byte channel, byte program, int time)
   {
      handleError(_programChange(mReference, channel,program, time));
   }

   public void programChange(byte channel, byte program)
   {
      _programChange(mReference, channel,program, 0);
   }

   public void pitchBend(byte channel, byte lsb, byte msb, int time)
   {
      handleError(_pitchBend(mReference, channel, lsb, msb, time));
   }

   public void pitchBend(byte channel, byte lsb, byte msb)
   {
      handleError(_pitchBend(mReference, channel, lsb, msb, 0));
   }

   /**
    * A time of 0 is replaced by AudioManager.getTime(), so a caller cannot pass an absolute zero.
    * The four controller events are spaced at offsets 0, 5, 7 and 10, which keeps them in order on
    * the timeline: parameter LSB, parameter MSB, data LSB forced to 0, then the value as data MSB.
    * Example: time 1000 schedules them at 1000, 1005, 1007 and 1010.
    */
   public void RPN(byte channel, byte lsb, byte msb, byte value, int time)
   {
      if (time == 0)
         time = AudioManager.getTime();

      controlChange(channel, RPN_LSB, lsb, time +  0);
      controlChange(channel, RPN_MSB, msb, time +  5);
      controlChange(channel, DATA_LSB, (byte)0x00, time +  7);
      controlChange(channel, DATA_MSB, value, time + 10);
   }

   public void RPN(byte channel, byte lsb, byte msb, byte value)
   {
      RPN(channel, lsb, msb, value, 0);
   }

   /**
    * Uses the same timing and event order as RPN, but selects the parameter with the NRPN
    * controller numbers.
    */
   public void NRPN(byte channel, byte lsb, byte msb, byte value, int time)
   {
      if (time == 0)
         time = AudioManager.getTime();

      controlChange(channel, NRPN_LSB, lsb, time +  0);
      controlChange(channel, NRPN_MSB, msb, time +  5);
      controlChange(channel, DATA_LSB, (byte)0x00, time +  7);
      controlChange(channel, DATA_MSB, value, time + 10);
   }

   public void NRPN(byte channel, byte lsb, byte msb, byte value)
   {
      NRPN(channel, lsb, msb, value, 0);
   }

   public void allNotesOff(int time)
   {
      handleError(_allNotesOff(mReference, time));
   }

   public void allNotesOff()
   {
       allNotesOff(0);
   }

   /**
    * Throws ArrayIndexOutOfBoundsException when length disagrees with the array; the only caller
    * in this class passes bytes.length, so the check cannot fail there.
    */
   private static int _loadFromFile(int ref, byte[] bytes, int length)
   {
      if (length != bytes.length)
         throw new ArrayIndexOutOfBoundsException();
      return sSimAudio.seqLoad(ref, bytes);
   }

   private static boolean _areMidiEventsPending(int ref)
   {
      return sSimAudio.seqAreMidiEventsPending(ref);
   }

   private static int _setMasterTempo(int ref, int tempo)
   {
      return sSimAudio.seqSetMasterTempo(ref, tempo);
   }

   private static int _getMasterTempo(int ref)
   {
      return sSimAudio.seqGetMasterTempo(ref);
   }

   private static int _setTempo(int ref, int tempo)
   {
      return sSimAudio.seqSetTempo(ref, tempo);
   }

   private static int _getTempo(int ref)
   {
      return sSimAudio.seqGetTempo(ref);
   }

   private static int _muteTrack(int ref, byte id)
   {
      return sSimAudio.seqMuteTrack(ref, id);
   }

   private static int _unmuteTrack(int ref, byte id)
   {
      return sSimAudio.seqUnmuteTrack(ref, id);
   }

   private static int _getTrackMuteStatus(int ref, boolean[] status)
   {
      return sSimAudio.seqGetTrackMuteStatus(ref, status);
   }

   private static int _soloTrack(int ref, byte id)
   {
      return sSimAudio.seqSoloTrack(ref, id);
   }

   private static int _unSoloTrack(int ref, byte id)
   {
      return sSimAudio.seqUnSoloTrack(ref, id);
   }

   private static int _getSoloTrackStatus(int ref, boolean[] status)
   {
      return sSimAudio.seqGetSoloTrackStatus(ref, status);
   }

   private static int _setLoops(int ref, int loops)
   {
      return sSimAudio.seqSetLoops(ref, loops);
   }

   private static int _allowChannelTranspose(int ref, byte channel, boolean allow)
   {
      return sSimAudio.seqAllowChannelTranspose(ref, channel, allow);
   }

   private static boolean _doesChannelAllowTranspose(int ref, byte channel)
   {
      return sSimAudio.seqDoesChannelAllowTranspose(ref, channel);
   }

   private static int _muteChannel(int ref, byte id)
   {
      return sSimAudio.seqMuteChannel(ref, id);
   }

   private static int _unmuteChannel(int ref, byte id)
   {
      return sSimAudio.seqUnmuteChannel(ref, id);
   }

   private static int _getChannelMuteStatus(int ref, boolean[] status)
   {
      return sSimAudio.seqGetChannelMuteStatus(ref, status);
   }

   private static int _soloChannel(int ref, byte id)
   {
      return sSimAudio.seqSoloChannel(ref, id);
   }

   private static int _unSoloChannel(int ref, byte id)
   {
      return sSimAudio.seqUnSoloChannel(ref, id);
   }

   private static int _getChannelSoloStatus(int ref, boolean[] status)
   {
      return sSimAudio.seqGetChannelSoloStatus(ref, status);
   }

   private static int _loadInstrument(int ref, int instrument)
   {
      return sSimAudio.seqLoadInstrument(ref, instrument);
   }

   private static int _unloadInstrument(int ref, int instrument)
   {
      return sSimAudio.seqUnloadInstrument(ref, instrument);
   }

   private static boolean _isInstrumentLoaded(int ref, int instrument)
   {
      return sSimAudio.seqIsInstrumentLoaded(ref, instrument);
   }

   private static int _translateBankProgramToInstrument(int ref, byte channel, byte program, byte bankLsb, byte bankMsb)
   {
      return sSimAudio.seqTranslateBankProgramToInstrument(ref, channel, program, bankLsb, bankMsb);
   }

   private static byte _getControlValue(int ref, byte channel, byte index)
   {
      // Narrows the int from the back end to a byte by dropping its upper 24 bits.
      return (byte) sSimAudio.seqGetControlValue(ref, channel, index);
   }

   private static byte _getProgram(int ref, byte channel)
   {
      // Index 0 of the returned program/bank array is read here; a null array yields 0, which
      // looks the same as program 0.
      int[] programBank = sSimAudio.seqGetProgramBank(ref, channel);
      return programBank != null ? (byte) programBank[0] : (byte) 0;
   }

   private static byte _getBankMSB(int ref, byte channel)
   {
      int[] programBank = sSimAudio.seqGetProgramBank(ref, channel);
      return programBank != null ? (byte) programBank[0] : (byte) 0;
   }

   private static byte _getBankLSB(int ref, byte channel)
   {
      int[] programBank = sSimAudio.seqGetProgramBank(ref, channel);
      // Index 1 of the program/bank array is the bank LSB; a null array yields 0.
      return programBank != null ? (byte) programBank[1] : (byte) 0;
   }

   private static byte _getPitchBendLSB(int ref, byte channel)
   {
      // The pitch-bend array holds the LSB at index 0 and the MSB at index 1; a null array yields
      // 0 from both getters.
      int[] pitchBend = sSimAudio.seqGetPitchBend(ref, channel);
      return pitchBend != null ? (byte) pitchBend[0] : (byte) 0;
   }

   private static byte _getPitchBendMSB(int ref, byte channel)
   {
      int[] pitchBend = sSimAudio.seqGetPitchBend(ref, channel);
      return pitchBend != null ? (byte) pitchBend[1] : (byte) 0;
   }

   private static int _parseMidiData(int ref, byte byte0, byte byte1, byte byte2, byte byte3, int time)
   {
      return sSimAudio.seqParseMidiData(ref, byte0, byte1, byte2, byte3, time);
   }

   private static int _parseSysex(int ref, byte[] bytes, int time)
   {
      return sSimAudio.seqParseSysex(ref, bytes, time);
   }

   private static int _noteOff(int ref, byte channel, byte note, byte velocity, int time)
   {
      return sSimAudio.seqNoteOff(ref, channel, note, velocity, time);
   }

   private static int _noteOnWithLoad(int ref, byte channel, byte note, byte velocity, int time)
   {
      return sSimAudio.seqNoteOnWithLoad(ref, channel, note, velocity, time);
   }

   private static int _noteOn(int ref, byte channel, byte note, byte velocity, int time)
   {
      return sSimAudio.seqNoteOn(ref, channel, note, velocity, time);
   }

   private static int _controlChange(int ref, byte channel, byte index, byte value, int time)
   {
      return sSimAudio.seqControlChange(ref, channel, index, value, time);
   }

   // packs the two 7-bit bank bytes into one 14-bit bank number
   private static int _programBankChangeGM(int ref, byte channel, byte program, byte bankLsb, byte bankMsb, int time)
   {
      // Shifts bind tighter than & and & tighter than |, so this is ((bankMsb & 0x7f) << 7) |
      // (bankLsb & 0x7f). Masking drops bit 7 of each byte, so a bankLsb of (byte)0x83 contributes
      // 3. Example: MSB 0x79 and LSB 3 give 15491.
      return sSimAudio.seqProgramBankChange(ref, channel, program, (bankMsb & 0x7f) << 7 | bankLsb & 0x7f, time);
   }

   private static int _programBankChange(int ref, byte channel, byte program, byte bankLL, int time)
   {
      return sSimAudio.seqProgramBankChange(ref, channel, program, bankLL, time);
   }

   private static int _programChange(int ref, byte channel, byte program, int time)
   {
      return sSimAudio.seqProgramChange(ref, channel, program, time);
   }

   private static int _pitchBend(int ref, byte channel, byte lsb, byte msb, int time)
   {
      return sSimAudio.seqPitchBend(ref, channel, lsb, msb, time);
   }

   private static int _allNotesOff(int ref, int time)
   {
      // The time is forwarded unchanged; allNotesOff() passes 0.
      return sSimAudio.seqAllNotesOff(ref, time);
   }
}
