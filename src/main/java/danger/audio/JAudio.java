package danger.audio;

public interface JAudio
{
	/**
	 * Most methods here return 0 for success and a negative value on error.
	 */
	public static final int NO_ERR = 0;
	
	/**
	    Async operation to load a new DLS bank from a File. Async operation sends
	    a java_msg_AUDIO_DLS_BANK_LOADED message back on completion.
	    @param buffer  a buffer loaded with the data.
	 */
	public int  loadDLSBankFromFile( byte[] buffer, int bankIndex );

	/**
	    Unload a Downloadable Sound bank loaded with {@link #loadDLSBankFromFile}.
	    @return  0 for success or < 0 for various error codes
	 */
	public int	unloadDLSBank( int bankIndex );

	/**
	    get the number of downloadable sound banks.
	 */
    public int	getDLSBankCount();

	/**
	    initialize the audio system
	    @param  path  the path to load audio libraries from
	 */
	public int	init( String path );

	/**
	    destroy the audio system
	 */
	public int	destroy();

	/**
	    Set the mixer playback rate.
	    @param  rate  the new mixer rate
	 */
	public int	setMixerRate( int dunno, int rate );

	/**
	    Get the mixer playback rate.
	    @return the current mixer playback rate
	 */
	public int	getMixerRate( );

	/**
	    Reset the mixer playback rate. This function allows
	    the user to reset the mixer rate, so that the mixer
	    will be eligible to match the most recent file.
	    @return 0 if the new rate is mixable
	 */
	public int	resetMixerRate( );

	/**
	    enable the test tone (ring).
	    @param enable   false to disable or true to enable test tone
	 */
	public int	mixerTestTone( boolean enable );

	/**
	    set the test tone (ring) frequency in Hertz.
	    @param freq the frequency
	 */
	public int	mixerTestToneFrequency( int freq );

	/**
	    set the test tone (ring) volume. this is value in the range 0-65536
	    (the range of one audio voice).
	    @param vol the volume
	 */
	public int	mixerTestToneVolume( int vol );

	/**
	    Get a mixer tick, presumably for timing things.
	 */
	public int	mixerGetTick();

	/**
	    get the master mixer volume (0-65536)
	 */
    public int	mixerGetVolume( int dunno );

	/**
	    set the master mixer volume (0-65536)
	    @param volume the volume
	 */
    public int	mixerSetVolume( int dunno, int volume );

	/**
	    add a volume class, should be  (0-4)
	    @param volumeClass The volume class to add
	 */
    public int	addVolumeClass( int volumeClass );

	/**
	    remove a volume class, should be  (0-4)
	    @param volumeClass The volume class to remove
	 */
    public int	removeVolumeClass( int volumeClass );

	/** 
	    Query the route the audio manager is currently using.
	    @private
	 */
	public int getCurrentAudioRoute( );

	/**
	    Query to see if the mixer is playing a stream of a
		specific route.
	    @private
	 */
	public boolean isMediaStreamPlaying( int route );

	/**
	    mute the mixer.
	    @return 0 on success, -1 on error
	 */
	public int	mixerMute( int dunno );

	/**
	    unmute the mixer, after mixerMute() was called earlier
	    @return 0 on success, negative number on error
	 */
	public int	mixerUnmute( );

	/**
	    query the mute status of the mixer
	    @return mute status
	 */
	public boolean	isMixerMuted( );

	/**
	    Stop bookkeeping for the mixer
	 */
	public int	mixerSleep();

	/**
	    Resume bookkeeping for the mixer
	*/
	public int	mixerWake();

	/**
	    check if the audio manager is active
	 */
	public boolean	isActive();

	/**
	    Set the debug level in the audio manager.
	    @param level the debug level
	    @private
	 */
	public int	setDebugLevel( int level );

	/**
	    Get the debug level in the audio manager.
	    @return the debug level
	    @private
	 */
	public int	getDebugLevel();

	/**
	    start the "Java tone"
	    @private
	 */
	int	startJavaTone( int toneNum );

	/**
	    stop the "Java tone"
	    @private
	 */
	int	stopJavaTone( int toneNum );

	/**
	    get the mixer's frame count (i.e. the number of times mix_audio is called).
	    @return the frame count
	 */
    public int	getFrameCount( );

	/**
	    Unload the media referenced by id and do other book-keeping
	 */
	int	cleanup( int dummy );

	/**
	    dispose of the memory associated with the referenced media
	 */
	public int	dispose( int dummy );

	/**
	    get the unique mixer ID of the referenced media (i.e., the id currently associated with it)
	    @return mixerID the id of the media
	 */
	public int	getUniqueID( int dummy );

	/**
	    get the file type of the referenced media
	    @return fileType the file type of the referenced media
	    @private
	 */
	public int	getFileType( int mixerID );

	/**
	    get the length of the referenced media in milliseconds
	    @return length the length of the referenced media
	 */
	public int	getMillisecondLength( int mixerID );

	/**
	    set the route bus ID number for the referenced media to bus
	    @param bus the bus ID number
	 */
	public int	setRouteBus( int mixerID, int bus );

	/**
	    get the route bus ID number for the referenced media
	    @return bus the bus ID number
	 */
	public int	getRouteBus( int mixerID );

	/**
	    set the priority of the referenced media. priority values are
	    between 0 and 127.
	    @param priority the priority
	 */
	public int	setPriority( int mixerID, int priority );

	/**
	    get the priority of the referenced media.
	    @return priority the priority
	*/
	public int	getPriority( int mixerID );

	/**
	    mute the referenced media
	    @return 0 upon success, negative number otherwise
	    @private
	 */
	public int	mute( int mixerID );

	/**
	    unmute the referenced media
	    @return 0 upon success, negative number otherwise
	    @private
	 */
	public int	unmute( int mixerID );

	/**
	    get the mute status of the referenced media
	    @return a bool indicating the mute status of the reference
	    media
	    @private
	 */
	public boolean	isMuted( int mixerID );

	/**
	    Set the volume of the referenced media.  The volume is
	    set in the range of 0x0 to 0x10000.
	    @param volume the volume
	 */
	public int	setVolume( int mixerID, int volume );

	/**
	    Get the volume of the referenced media.
	    @return volume the volume
	 */
	public int	getVolume( int mixerID );

	/**
	    Indicates whether this media id has been loaded yet.
	    @return true if loaded, false otherwise
	    @private
	 */
	public boolean	isLoaded( int mixerID );

	/**
	    Set the stereo position of the referenced media.
	    @param stereoPos the stereo position of the referenced
	    media
	 */
	public int setStereoPosition( int mixerID, int stereoPos );

	/**
	    Get the stereo position of the referenced media.
	    @return stereoPos the stereo position
	*/
	public int	getStereoPosition( int mixerID );

	/**
	    Fade this media between the given volumes (0-65536) in the given time.
	    @param fromVolume the volume to start from
	    @param toVolume the volume to go to
	    @param time the time of the fade
	    @private
	 */
	public int	fadeFromToInTime( int mixerID, int fromVolume, int toVolume, int time );

	/**
	    Set the volume class that this media falls into. This
	    volume class can be any value between 0 and 4. A class
	    of 0 means no class at all.
	    @param volumeClass0 the volume class
	    @private
	 */
	public int	setVolumeClass( int mixerID, int volumeClass0 );

	/**
	    Get the volume class that this media falls into.
	    @return volumeClass
	    @private
	 */
	public int	getVolumeClass( int mixerID );

	/** 
	    Set the flash enable flag for this audio identified
	    by id

	    @param id the unique identifier for the media
	    @param isChecked a boolean stating whether we should enable
	    flashing for this media
	    @param override a boolean stating whether we should
	    override any other filters
	    @private
	 */
	public int	setFlashBuzzEnable( int id, boolean isChecked, boolean override );

	/** 
	    Set the flash-only enable flag for this audio identified
	    by mixerID

	    @param mixerID the unique identifier for the media
	    @param isChecked a boolean stating whether we should enable
	    flashing for this media
	    @private
	 */
	public int	setFlashOnlyEnable( int mixerID, boolean isChecked );

	/** 
		Set the buzz and flash enable flags for given audio stream.
	    @param id the unique identifier for the media
	    @param isChecked a boolean stating whether we should enable
	    flashing for this media
	    @param override a boolean stating whether we should
	    override any other filters
	    @private
	 */
	public int	setFlashBuzzStatus( int id, boolean isChecked, boolean override );

	/** 
	    Schedules a media to be played. Loops is usually the number of
	    loops to play the sound for. Looping values less
	    than 0 constitute loop forever.

	    @param loops indicating the number of times to play.

	    @param mixerID media ID
	    @private
	 */
	public int	start( int mixerID, int loops );

	/** 
	    Requests a pause for a media.

	    - 0 signals success
	    - -1 signals failure
	    @private
	 */
	public int	pause( int mixerID );

	/** 
	    Requests a resume for a media.

	    - 0 signals success
	    - -1 signals failure
	    @private
	 */
	public int	resume( int mixerID );

	/** 
	    Check if given id is paused.

	    @param mixerID the id of the media of interest
	    @return true if sound is paused, false otherwise
	    @private
	 */
	public boolean	isPaused( int mixerID );

	/** 
	    Stops a media.

	    - 0 signals success
	    - -1 signals failure
	    @private
	 */
	public int	stop( int mixerID );

	/** 
	    Finds out if a media is playing.
	    @private
	 */
	public boolean	isPlaying( int mixerID );

	/** 
	    Finds out if a media is done playing.
	    @private
	 */
	public boolean	isDone( int mixerID );

	/** 
	    Set media position, in milliseconds
	    @param millisecondPosition the millisecond position to set the media to
	    @private
	 */
	public int	setMillisecondPosition( int mixerID, int millisecondPosition );

	/** 
	    Get media position, in milliseconds
	    @return millisecondPosition the millisecond position
	    @private
	 */
	public int	getMillisecondPosition( int mixerID );

	/** 
	    Get the number of loops sound is set to play for
	    @return number of sound loops
	    @private
	 */
	public int	getLoops( int mixerID );

	/** 
	    Set the loop enable flag in mediaInfo

	    @param mixerID the id of the media of interest
	    @param loopEnable true to enable looping for this media
	    @private
	 */
	public int	enableLooping( int mixerID, boolean loopEnable );

	/** 
	    Check if looping is enable flag is set in mediaInfo

	    @param mixerID the id of the media of interest
	    @return true if looping is enable for this media, false
	    otherwise
	    @private
	 */
	public boolean	isLoopingEnabled( int mixerID );

	/** 
	    Set the number of loop counts the media should play for
	    @private
	 */
	public int	setLoopCount( int mixerID, int loopCount );

	/** 
	    Get the total of number of loops to play for after which the
	    sound will stop playing.
	    @private
	 */
	public int	getLoopCount( int mixerID );

	/** 
	    Get the number of loops the sound has played since it
	    was first played.
	    @private
	 */
	public int	getCurrentLoopNumber( int mixerID );

	/**
	    Get the number of markers for the referenced media.
	    @return number of markers for the referenced media
	    @private
	 */
	public int	getMarkerCount( int mixerID );

	/**
	    Get the ID of the marker at the given index for
	    the referenced media.
	    @param indexMarker index
	    @return the ID of the marker
	    @private
	 */
	public int	getMarkerID( int mixerID, int indexMarker );

	/**
	    Get the name of the marker at the given index for
	    the referenced media.
	    @param indexMarker index
	    @return the name of the marker
	    @private
	 */
	public String	getMarkerName( int mixerID, int indexMarker );

	/**
	    Get the position of the marker at the given index for
	    the referenced media.
	    @param indexMarker index
	    @return the position of the marker
	    @private
	 */
	public int	getMarkerPosition( int mixerID, int indexMarker );

	/**
	    Set the referenced media to the given marker ID
	    and play from there.
	    @param markerID The ID of the marker
	    @private
	 */
	public int	setPositionToMarker( int mixerID, int markerID );

	/**
	    Callback for the given media id once it reaches the given position
	    @param position the position in milliseconds to reach before the callback
	    is executed
	 */
	public int setPositionCallback( int mixerID, int position );

	/**
	    Remove the callback for the given media id
	    @return 0 if the callback was successfully removed, -1 on error
	 */
	public int removePositionCallback( int mixerID, int position );

	/**
	    Set the playback rate.
	    @private
	 */
	public int	setPlaybackRate( int zero, int rate );

	/**
	    Get the playback rate.
	    @private
	 */
	public int	getPlaybackRate( int zero );

	/**
	    calls enableDRC in native AudioManager.
	        @private
	 */
	public int	enableDRC( int index, boolean shouldEnable );

	/**
	    calls isDRCEnabled in native AudioManager.
	    @private
	 */
	public boolean	isDRCEnabled( int index );

	/**
	    calls setDRCThreshold in native AudioManager.
	    @private
	 */
	public int setDRCThreshold( int index, int Threshold );

	/**
	    calls setDRCratio in native AudioManager.
	    @private
	 */
	public int setDRCRatio( int index, int Ratio );

	/**
	    calls setDRCAttackTime in native AudioManager.
	    @private
	 */
	public int setDRCAttackTime( int index, int Threshold );

	/**
	    calls setDRCReleaseTime in native AudioManager.
	    @private
	 */
	public int setDRCReleaseTime( int index, int Threshold );

	/**
	    calls getDRCThreshold in native AudioManager.
	    @private
	 */
	public int getDRCThreshold( int index );

	/**
	    calls getDRCratio in native AudioManager.
	    @private
	 */
	public int getDRCRatio( int index );

	/**
	    calls getDRCAttackTime in native AudioManager.
	    @private
	 */
	public int getDRCAttackTime( int index );

	/**
	    calls getDRCReleaseTime in native AudioManager.
	    @private
	 */
	public int getDRCReleaseTime( int index );

	/**
	    Set transpose value for the referenced media
	    @param interval the number of semitones to transpose
	 */
	public int	setTransposeInterval( int index, int interval );

	/**
	    Get transpose interval value for the referenced media
	    @return the number of transpose semitones
	 */
	public int	getTransposeInterval( int index );

	/**
	    Create a new sequencer object and give it the given
	    mixerID.
	    @private
	 */
	public int	seqNew( int mixerID );

	/**
	    Returns the title of the loaded sequence.
	    @return the title of the sequence
	    @private
	 */
	public String	seqGetTitle( int index );

	/**
	    Load the media in the given buffer. The type can be
	    determined by getFileType().
	    @param loadBuffer The data to load for the given media.
	 */
	public int	seqLoad( int index, byte[] loadBuffer );

	/**
	    Load the Nokia RTTTL formatted ringtone into the sequencer.
	    @param loadBuffer The ringtone to load
	 */
	public int	seqLoadFromNokiaRingtone( int index, byte[] loadBuffer );

	
	/**
	    Checks internal queue to see if there are events to process
	*/
	public boolean seqAreMidiEventsPending( int index );

	/**
	    Set the global tempo of the senior sequence
	    Senior sequence rules all other sequences
	    @param masterTempo the master tempo to be used
	 */
	public int	seqSetMasterTempo( int index, int masterTempo );

	/**
	    Get the global tempo of the senior sequence
	    Senior sequence rules all other sequences
	    @return the global tempo for the senior sequence
	 */
	public int	seqGetMasterTempo( int index );

	/**
	    Set the tempo of the indicated sequencer
	    @param tempo the tempo to be used
	 */
	public int	seqSetTempo( int index, int tempo );

	/**
	    Get the tempo of the indicated sequencer
	    @return the tempo of the sequence
	 */
	public int	seqGetTempo( int index );

	/**
	    Mute the given track.
	    @param channel the track to be muted
	 */
	public int	seqMuteTrack( int index, int channel );

	/**
	    Unmute the given track.
	    @param channel the track to be unmuted
	 */
	public int	seqUnmuteTrack( int index, int channel );

	/**
	    Get the track mute status for the given the referenced media.
	    @return the mute status of the tracks referenced
	    in boolean array channelStatus
	 */
	public int	seqGetTrackMuteStatus( int index, boolean[] channelStatus );

	/**
	    Solo the given track.
	    @param channel the track to be solo'ed
	 */
	public int	seqSoloTrack( int index, int channel );

	/**
	    UnSolo the given track.
	    @param channel the track to be UnSol'ed
	 */
	public int	seqUnSoloTrack( int index, int channel );

	/**
	    Get the track solo status for the given the referenced media.
	    @return the solo status of the tracks referenced
	    in boolean array channelStatus
	 */
	public int	seqGetSoloTrackStatus( int index, boolean[] channelStatus );

	/**
	    Set the number of times to play the file.
	    @param loopCount the number of times to play the file
	 */
	public int	seqSetLoops( int index, int loopCount );

	/**
	    Transpose the sequence the given positive or negative
	    semitone interval.
	    @param transposeInterval The interval with which to transpose
	 */
	public int	seqSetTranspose( int index, int transposeInterval );

	/**
	    Get the transpose interval the sequence is using.
	    @return the transpose interval for the sequence
	 */
	public int	seqGetTranspose( int index );

	/**
	    Enable the transpose mode (on or off) for the given channel of the sequence.
	    @param channelTranspose a bool indicating the state of the transpose mode
	 */
	public int	seqAllowChannelTranspose( int index, int channel, boolean channelTranspose );

	/**
	    Query to see whether the given channel allows transpose or not.
	    @param channel query allow transpose state of this channel
	    @return the state of allow transpose
	 */
	public boolean	seqDoesChannelAllowTranspose( int index, int channel );

	/**
	    Mute the given channel.
	    @param channel the channel to be muted
	 */
	public int	seqMuteChannel( int index, int channel );

	/**
	    Unmute the given channel.
	    @param channel the channel to be unmuted
	 */
	public int	seqUnmuteChannel( int index, int channel );

	/**
	    Get the channel mute status for the given the referenced media.
	    @return the mute status of the channels referenced
	    in boolean array status
	 */
	public int	seqGetChannelMuteStatus( int index, boolean[] status );

	/**
	    Solo the given channel.
	    @param channel the channel to be solo'ed
	 */
	public int	seqSoloChannel( int index, int channel );

	/**
	    UnSolo the given channel.
	    @param channel the channel to be UnSol'ed
	 */
	public int	seqUnSoloChannel( int index, int channel );

	/**
	    Get the channel solo status for the given the referenced media.
	    @return the solo status of the channels referenced
	    in boolean array status
	 */
	public int	seqGetChannelSoloStatus( int index, boolean[] status );

	/**
	    Load an instrument for the sequence.
	    @param instrument the instrument to be loaded
	 */
	public int	seqLoadInstrument( int index, int instrument );

	/**
	    Unload a previously loaded instrument
	    @param instrument the unique instrument code
	 */
	public int	seqUnloadInstrument( int index, int instrument );

	/**
	    Is instrument loaded.
	    @param instrument the unique instrument code
	    @return true if loaded, false otherwise
	 */
	public boolean	seqIsInstrumentLoaded( int index, int instrument );

	/**
	    Translate the given bank, program, channel to an instrument identifier.
	    @param bank the bank
	    @param program the program
	    @param channel the channel
	    @return the instrument code.
	 */
	public int	seqTranslateBankProgramToInstrument( int index, int bank, int program, int channel, int zero );

	/**
	    Get the MIDI controller value of the referenced media
	    on the given channel for the given controller.
	    @param channel the channel to do the query on
	    @param controller the controller to do the query on
	    @return the value of the controller on the channel
	 */
	public int	seqGetControlValue( int index, int channel, int controller );

	/**
	    Get the MIDI program bank (i.e., bank, programChange).
	    @param channel the channel to do the query on
	    @return programBank[0] is the current program and
	    programBank[1] is the current bank

	    @private
	 */
	public int[]	seqGetProgramBank( int index, int channel );

	/**
	    Get the MIDI pitch bend information on the given channel.
	    @param channel the channel to do the query on
	    @return pitchBend[0] is the pitch bend value and
	    pitchBend[1] is the pitch bend sensitivity

	    @private
	 */
	public int[]	seqGetPitchBend( int index, int channel );

	/**
	    Parse MIDI data and send the result to the referenced media sequence.
	 */
	public int	seqParseMidiData( int index, int status, int data1, int data2, int length, int zero );

	/**
	    Send longer MIDI data in the form of a byte array.
	    @param eightBitData the eight-bit data
	    @param length the length of the MIDI data that needs to be
	    parsed
	 */
	public int	seqParseSysex( int index, byte[] eightBitData, int length );

	/**
	    Send MIDINoteOff to the specified channel, note and
	    velocity after dt event ticks.
	    @param channel The given channel
	    @param note The given note
	    @param velocity The velocity
	    @param dt The ticks (will be quantized)
	 */
	public int	seqNoteOff( int index, int channel, int note, int velocity, int dt );

	/**
	    Send MIDINoteOn to the specified channel, note and
	    velocity after dt event ticks, loading the instrument if needed.
	    @param channel the given channel
	    @param note the given note number
	    @param velocity the given velocity
	    @param dt the tick (will be quantized)
	    @return the status of the send
	 */
	public int	seqNoteOnWithLoad( int index, int channel, int note, int velocity, int dt );

	/**
	    Send MIDINoteOn to the specified channel, note and
	    velocity after dt event ticks.
	    @param channel The given channel
	    @param note The given note
	    @param velocity The velocity
	    @param dt The ticks (will be quantized)
	 */
	public int	seqNoteOn( int index, int channel, int note, int velocity, int dt );

	/**
	    Send MIDIControlChange to the specified channel, control and value
	    after dt event ticks.
	    @param channel the given channel
	    @param control the given controller
	    @param value the given controller value
	    @param dt the dt ticks (quantized)
	 */
	public int	seqControlChange( int index, int channel, int control, int value, int dt );

	/**
	    Send MIDIProgramBankChange to the specified channel,
	    program and bank after dt event ticks.
	    @param channel The given channel
	    @param program The given program
	    @param bank The given bank
	    @param dt The ticks (will be quantized)
	 */
	public int	seqProgramBankChange( int index, int channel, int program, int bank, int dt );

	/**
	    Send MIDIProgramChange to the specified channel and
	    program after dt event ticks.
	    @param channel The given channel
	    @param program The given program
	    @param dt The dt ticks (quantized)
	 */
	public int	seqProgramChange( int index, int channel, int program, int dt );

	/**
	    Send MIDIPitchBend to the specified channel,
	    lsb and msb after dt event ticks.
	    @param channel The given channel
	    @param lsb The lsb value
	    @param msb The msb value
	 */
	public int	seqPitchBend( int index, int channel, int lsb, int msb, int dt );

	/**
	    Send MIDIAllNotesOff to all channels and notes.
	 */
	public int	seqAllNotesOff( int index, int mixerID );

	/**
	    Send an NRPN message to the sequencer
	    @param channel the channel to send on
	    @param nrOne byte1
	    @param nrTwo byte2
	    @param data byte3
	    @param ticks the delta between the song time and the send time
	 */
	int	seqNRPN( int index, int channel, int nrOne, int nrTwo, int data, int ticks );

	/*
	 * Sound classes
	 */

	public int	soundNew( int mixerID );

	/**
	 * Makes an empty sound of the given size, length, rate and channel count for later filling.
	 */
	public int	soundLoadEmpty( int mixerID,
				int loadAsInt, int sizeInBytes, int millisecondLength,
				int samplesPerSecond, int numChannels, int zero );

	/** Create a sound in memory from 8 bit samples.
	 */
	public int	soundLoadFromCustom8( int mixerID, byte[] samples, int count, int rate, int channels, int loopStart, int loopEnd );

	/** Create a sound in memory from 16 bit samples.
	 */
	public int	soundLoadFromCustom16( int mixerID, short[] samples, int count, int rate, int channels, int loopStart, int loopEnd );

	/** Create a mono sound
	 @param Hz frequency
	 @param durationMS duration in ms
	 @param volume the volume
	 @param attack if != 0, will fade in for this much time
	 @param decay if != 0, will fade out for this much time
	*/
	public int	soundLoadFromFrequency( int mixerID, int Hz, int durationMS, int volume, int attack, int decay );

	/** Is a sound being loaded asynchronously?
	 *  Returns true if the sound has been told to begin loading, but isn't loaded yet and hasn't failed.
	 */
	public boolean isSoundLoading( int id );


	/** Load a sound from a file buffer.
	    @param mixerID media id
	    @param buffer file contents to load from
	*/
	public int	soundLoadFromFile( int mixerID, byte[] buffer );

	/**
	    Sets the number of times to play the file.
	    @param loopCount the number of times to play the file
	 */
	public int	soundSetLoops( int mixerID, int loopCount );

	/**
	    Set the rate (samples per seconds) for
	    this resource.
	    @param samplesPerSecond the sample rate
	 */
	public int	soundSetRate( int mixerID, int samplesPerSecond );

	/**
	    Retrieve the current playing rate for this sound resource.
	    @return samples per second the sample rate
	 */
	public int	soundGetRate( int mixerID );

	/**
	    Retrieve the start and end points of the played loop in milliseconds.
	    @return startEndLoopPoints and array of 2 values [0] = start, [1] = end
	 */
	public int[]	soundGetLoopPoints( int mixerID );

	/**
	    Sets the loop start and end points in milliseconds.
	    @param startMS The start of the loop
	    @param endMS The end of the loop
	 */
	public int	soundSetLoopPoints( int mixerID, int startMS, int endMS );

	/**
	    Set the playback position in milliseconds.
	    @param loopPositionMS the position
	 */
	public int	soundSetPlaybackPosition( int mixerID, int loopPositionMS );


	/**
	    Get the playback position in milliseconds.
	 */
	public int	soundGetPlaybackPosition( int mixerID );

	/**
	    Get the playback length.
	 */
	public int	soundGetPlaybackLength( int mixerID );

	/*
	 * URL stream methods
	 */
	public boolean	streamSetup();

	/**
	 * Creates a stream object for the given mixer id, to be loaded afterwards by one of the
	 * streamLoad calls.
	 */
	public int	streamNew( int mixerID );

	/**
	    Load an audio stream from a File.  Response is asynchronous.
	    @param mixerID the mixerID of the stream
	    @param key the already-filled-out StreamInitParams struct
	 */
	public int	streamLoadFromFile( int mixerID, byte[] key );

	/**
		Load an audio stream from a file given by its path.
	 */
	public int	streamLoadFromFileName( int mixerID, String filePath );

	/**
	    Sets the number of times to play the file.
	    @param loopCount the number of times to play the file
	 */
	public int	streamSetLoops( int mixerID, int loopCount );

	/**
	    Set the rate (samples per seconds) for
	    this resource.
	    @param samplesPerSecond the sample rate
	*/
	public int	streamSetRate( int mixerID, int samplesPerSecond );

	/**
	    Retrieve the current playing rate for this sound resource.
	    @return the current playing rate
	*/
	public int	streamGetRate( int mixerID );

	/**
	    Set the playback position in milliseconds.
	    @param loopPositionMS the position
	*/
	public int	streamSetPlaybackPosition( int mixerID, int loopPositionMS );

	/**
	   Get the playback position in milliseconds.
	*/
	public int	streamGetPlaybackPosition( int mixerID );

	/**
	   Get the playback length.
	*/
	public int	streamGetPlaybackLength( int mixerID );

	/**
	    Play the DTMF tone for the given button.
	    @param button valid buttons are 0-9, *, #
	 */
	public int	playDTMFTone( char button, int duration, int silence, int loops );

	/** Play the DTMF tones for the given buttons sequentially.
	    each button hit/pause is duration ms on/ silence ms off.
	 */
	public int	playDTMFToneString( String buttons, int duration, int silence, int loops );

	/**
	    Returns the available seconds to record
	    with the current format settings.
	    @param format The file format
	    @param sampleRate The sample rate
	    @param channelCount the number of channels
	    @return the available time to leave recording on
	 */
	public int	recordGetAvailableFileRecordSeconds( String path, int format, int sampleRate, int channelCount );

	/**
	    Start recording.
	    @param format The file format
	    @param sampleRate The sample rate
	    @param channelCount the number of channels
	 */
	public int	recordStart( int format, int sampleRate, int channelCount );

	/**
	    Start recording the audio stream to the designated path
	    or filename.
	    @param path path of the file to record to
	    @param format The file format
	    @param sampleRate The sample rate
	    @param channelCount the number of channels
	 */
	public int	fileRecordStart( String path, int format, int sampleRate, int channelCount );

	/**
	    Stop recording and either discard or keep the current file.
	    @param wantsFile if true, the file will be kept on exit
	 */
	public int	recordStop( boolean wantsFile );

	/**
	    Pause recording, so that
	    a recordResume will continue recording.
	 */
	public int	recordPause();

	/**
	    Resume recording.
	 */
	public int	recordResume();

	/**
	    Abort the recording, discarding all the recorded data.
	 */
	public int	recordAbort();

	/**
	    Frees the recorder resources.
	 */
	public int	recordFree();

	/**
	    Retrieve the size of the recorded data.
	    @return the record data size
	 */
	public int	recordGetDataSize();

	/**
	    Retrieve the sample rate for the recording.
	    @return the sample rate
	 */
	public int	recordGetSampleRate();

	/**
	    Fill the given buffer with recorded data.
	    @param data buffer to fill with data.
	*/
	public int	recordFillBuffer( byte[] data );

	/**
	    Check to see if the recorder is currently actively recording.
	    @return true if it is recording, false otherwise
	 */
	public boolean	recordActive();

	/**
	    Check to see if the recorder is currently paused.
	    @return true if it is paused, false otherwise
	 */
	public boolean	recordPaused();

	/**
	    Retrieve the maximum record time for this recording.
	    @return the maximum record time allowed
	 */
	public int	recordGetMaxTime();

	/**
	    Set the maximum record time for the recording.
	    @param maxTime the maximum time for the recording
	 */
	public int	recordSetMaxTime( int maxTime );

	/**
	    Get the current record time.
	    @return the duration that has been recorded so far
	 */
	public int	recordGetCurrentTime();

	/**
	    Get the record monitor level.
	    @private
	 */
    public int	recordGetMonitorLevel();

	/**
	 * get the file type of given audio data
	 */
    public int getFileType( byte[] zero );

	/**
	 * Returns how many binary codecs are installed
	 * @return Number of binary codecs
	 */

	public int getCodecInstalledCount();

	/**
	 * Returns the mime type for the given codec
	 * @param  index The index of the codec that has been loaded in the system
	 * @return Mime Type or null
	 */
	public String getCodecMimeType( int index );

	/**
	 * Returns an array of all the mime types that the codec at
	 * the specified index is published for
	 * @param  index The index of the codec that has been loaded in the system
	 * @return array of Mime Types
	 */
	public String[] getCodecMimeTypesFromIndex( int index );

	/**
	* Return an array with the header
	* information that a sound wrapper can decode:
	* - the length in frames of the sound
	* - the sample rate
	* - the sample bit size (8 or 16)
	* - the number of channels
	* @return array filled with int values representing sound header properties.
	* This array is null if the codec wrapper cannot identify the passed in
	* data.
	*/
    public int[] getCodecDecodedProperties( byte[] soundData );

	/**
	 * Returns index to codec which can handle given mimeType
	 * @param  mimeType  MIME type to find codec for
	 * @return Index of codec port or -1 if there is none installed
	 */
	public int findCodecFromMimeType(String mimeType);

	/**
	* Answer if we can translate from the given <code>fromType</code> of data to the
	* <code>toType</code>
	*
	* @see Format.Type
	*/
    public boolean canTranslate( int fromType, int toType );

	/**
	* Answer if we can translate from the given <code>fromType</code> of data to the
	* <code>toType</code> AND if the encode rate is valid for the type.
	*
	* @see Format.Type
	*/
    public boolean canTranslateRate( int fromType, int toType, int rate );

	/**
	* start a translate operation on the given <code>sourceData</code>
	* to the requested <code>toType</code> and <code>rate</code>.
	*
	* @see Format.Type
	*/
    public int translateStart( int fromType, byte[] sourceData, int toType, int rate );

	/**
	* Abort the translate operation.
	*
	* @see Format.Type
	*/
    public int translateStop();

	/**
	* Retrieve the translate's progress.
	*/
    public int translateProgress();

	/**
	* Retrieve the result of the translate.  value is null until completion.
	*
	* @see Format.Type
	*/
    public byte[] translateGetData();

	/**
	* Retrieve the size of the result, in case you are not interested in getting the data.
	* value is 0 until completion.
	*/
    public int translateGetSize();

	/**
	 * Get the first tag stored in the given file
	 * @param path The filepath pointing to the file
	 * @param tagName The tag name that needs to be found
	 * @return data in the requested tag name
	 */
	public String getMetaTag( String path, String tagName );

	/**
	 * Get a list of tags found in the given file
	 * @param path The filepath pointing to the file
	 * @param tagID An array of integer values that represents the requested tags
	 * @return data in the requested tags in respect to the tag order
	 */
	public String getMetaTagsByID( String path, int[] tagID );

	/**
	 * Get a list of data found in the given resource
	 * in text as a byte array
	 * @param path The filepath pointing to the file
	 * @param tagName The name of the tag we are looking for
	 * @return A byte[] containing the tag data
	 */
	public byte[] getDataForMetaTagName( String path, String tagName );

	/**
	 * Get a list of data found in the given resource
	 * in text as a byte array
	 * @param path The filepath pointing to the file
	 * @param metaType An int that points to the meta tag we are looking for
	 * @return A byte[] containing the tag data
	 */
	public byte[] getDataForMetaTagID( String path, int metaType );

	/**
	* Start frame sampling. Once started calls to getFrameSample will block to acquire the
	* next set of frame audio sample data.
	*/
	public int startFrameSampling();
	/**
	* Stop frame sampling
	*/
	public int stopFrameSampling();
	/**
	* Return set of most current frame sample data of the audio associated
	* with preparation made in the startFrameSampling call.
	*/
	public int getFrameSample(short left[], short right[]);

}
