package danger.audio;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.crypto.MD5;
import danger.system.Config;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.File;

/**
 * Registers and handles the audio/* IPC commands used to inspect,
 * play and manage the system's audio data.
 *
 */
class AudioServices extends Listener {

	static final boolean sDEBUG_AMR = true;

    // Our lone instance of this class
    private static AudioServices sRegistered;

	// Remember the last played sound/sequence/stream
	private static Object sAudioPlayed;
	
	/**
	 * Bit rate passed to the encoder by audio/encode. Only audio/encode_rate sets it, so it stays
	 * at the int default 0 until that command arrives.
	 */
	private static int						sEncodeRate;
	/**
	 * Replaced by a new suite on every audio/test command; the previous reference is simply
	 * dropped.
	 */
	private static AudioTestSuite			sAudioTestSuite;

	// audio/rename "id string"
	private static final String AUDIO_RENAME_CMD = "audio/rename";
	/**
	 * Each command string is registered with its own integer code, and handleMessage gets that
	 * code as ev.what and switches on it, so the codes must stay distinct from one another.
	 */
	private static final int AUDIO_RENAME_WHAT = 0;

	// audio/delete "id"
	private static final String AUDIO_DELETE_CMD = "audio/delete";
	private static final int AUDIO_DELETE_WHAT = 1;

	// audio/dump "id"
	private static final String AUDIO_DUMP_CMD = "audio/dump";
	private static final int AUDIO_DUMP_WHAT = 2;

	// audio/dumpx "id", not available with "external"
	private static final String AUDIO_DUMPX_CMD = "audio/dumpx";
	/**
	 * Guarded twice: it is registered only when the "external" option is absent, and handleMessage
	 * checks that option again before dumping.
	 */
	private static final int AUDIO_DUMPX_WHAT = 4;

	// audio/md5 "id" md5 a blob for given ID
	private static final String AUDIO_MD5_CMD = "audio/md5";
	private static final int AUDIO_MD5_WHAT = 5;

	// audio/start "id"
	private static final String AUDIO_START_CMD = "audio/start";
	private static final int AUDIO_START_WHAT = 10;

	// audio/start_looped "id" "count"
	private static final String AUDIO_START_LOOPED_CMD = "audio/start_looped";
	private static final int AUDIO_START_LOOPED_WHAT = 11;

	// audio/stop "id"
	private static final String AUDIO_STOP_CMD = "audio/stop";
	private static final int AUDIO_STOP_WHAT = 12;

	// audio/info "id"
	private static final String AUDIO_INFO_CMD = "audio/info";
	private static final int AUDIO_INFO_WHAT = 13;

	// audio/mute "id"
	private static final String AUDIO_MUTE_CMD = "audio/mute";
	private static final int AUDIO_MUTE_WHAT = 14;
	
	// audio/unmute "id"
	private static final String AUDIO_UNMUTE_CMD = "audio/unmute";
	private static final int AUDIO_UNMUTE_WHAT = 15;

	// audio/setvolume <tone id> <volume>
	private static final String AUDIO_SET_VOLUME_CMD = "audio/setvolume";
	private static final int AUDIO_SET_VOLUME_WHAT = 20;

	// audio/debug_level <level>
	private static final String AUDIO_SET_DEBUG_LEVEL_CMD = "audio/debug_level";
	private static final int AUDIO_SET_DEBUG_LEVEL_WHAT = 21;

	// audio/settings <list/calc/clear>
	private static final String AUDIO_SETTINGS_CMD = "audio/settings";
	/**
	 * Sub-commands are compared case-insensitively against the whole payload, so "LIST" matches
	 * but "list " with a trailing space does not.
	 */
	private static final String AUDIO_SETTINGS_SUB_CMD_LIST = "list";
	private static final String AUDIO_SETTINGS_SUB_CMD_DUMP = "dump";
	private static final String AUDIO_SETTINGS_SUB_CMD_CALC = "calc";
	private static final String AUDIO_SETTINGS_SUB_CMD_CLEAR = "clear";
	private static final int AUDIO_SETTINGS_WHAT = 50;

	// audio/looping <old/new>
	private static final String AUDIO_LOOPING_CMD = "audio/looping";
	/**
	 * "old" routes looping through setLoop/setLoops and "new" through
	 * setLoopCount/setLoopingEnabled; the choice is stored in the static Tone.sUseNewLoopingAPI,
	 * so it applies to every tone from then on.
	 */
	private static final String AUDIO_LOOPING_SUB_CMD_OLD = "old";
	private static final String AUDIO_LOOPING_SUB_CMD_NEW = "new";
	private static final int AUDIO_LOOPING_WHAT = 51;

	// audio/install "format datatype"
	private static final String AUDIO_INSTALL_AUDIO_CMD = "audio/install";
	/**
	 * The payload is the raw audio bytes themselves, not an ID or a path.
	 */
	private static final int AUDIO_INSTALL_AUDIO_WHAT = 900;

	// audio/encode_rate "rate"
	private static final String AUDIO_ENCODE_RATE_CMD = "audio/encode_rate";
	private static final int AUDIO_ENCODE_RATE_WHAT = 949;

	// audio/encode "audio datatype"
	private static final String AUDIO_ENCODE_CMD = "audio/encode";
	private static final int AUDIO_ENCODE_WHAT = 950;

	// audio/mail "audio datatype"
	private static final String AUDIO_MAIL_CMD = "audio/mail";
	private static final int AUDIO_MAIL_WHAT = 960;

	// audio/stream "audio datatype | full pathname | short pathname"
	private static final String AUDIO_STREAM_CMD = "audio/stream";
	/**
	 * A payload shorter than 100 bytes is read as a file path; a longer one is treated as the
	 * audio file contents.
	 */
	private static final int AUDIO_STREAM_WHAT = 999;

	// audio/play "audio datatype"
	private static final String AUDIO_PLAY_CMD = "audio/play";
	private static final int AUDIO_PLAY_WHAT = 1000;

	// audio/list <class>
	private static final String AUDIO_LIST_CMD = "audio/list";
	private static final int AUDIO_LIST_WHAT = 1001;
	// audio/list sub commands
	private static final String AUDIO_LIST_SUB_CMD_CLASS_ALL = "all";
	private static final String AUDIO_LIST_SUB_CMD_CLASS_CUSTOM = "custom";
	private static final String AUDIO_LIST_SUB_CMD_CLASS_BACK = "back";
	private static final String AUDIO_LIST_SUB_CMD_CLASS_FORE = "fore";
	private static final String AUDIO_LIST_SUB_CMD_CLASS_UI = "sys";

	// audio/list_class ORed class
	private static final String AUDIO_LIST_CLASS_CMD = "audio/list_class";
	/**
	 * Unlike audio/list, the payload is a number that goes straight to listTones as the class
	 * value.
	 */
	private static final int AUDIO_LIST_CLASS_WHAT = 1002;
	
	// audio/state <type> | [all], [sys], [tonemgr], [tone], [meta]
	private static final String AUDIO_STATE_CMD = "audio/state";
	private static final int AUDIO_STATE_WHAT = 1003;
	// audio/state sub commands
	private static final String AUDIO_STATE_SUB_CMD_TYPE_ALL = "all";
	private static final String AUDIO_STATE_SUB_CMD_TYPE_SYS = "sys";
	private static final String AUDIO_STATE_SUB_CMD_TYPE_TONE = "tone";
	private static final String AUDIO_STATE_SUB_CMD_TYPE_META = "meta";
	private static final String AUDIO_STATE_SUB_CMD_TYPE_TONEMGR = "tonemgr";

	// audio/tone <play | play_custom | stop>
	private static final String AUDIO_TONE_CMD = "audio/tone";
	private static final int AUDIO_TONE_WHAT = 1004;
	// audio/tone sub commands
	private static final String AUDIO_TONE_SUB_CMD_PLAY_ALL = "play";
	private static final String AUDIO_TONE_SUB_CMD_PLAY_CUSTOM = "play_custom";
	private static final String AUDIO_TONE_SUB_STOP = "stop";

	// audio/profile <list | list_defaults | clear | <profilename to activate>>
	private static final String AUDIO_PROFILE_CMD = "audio/profile";
	private static final int AUDIO_PROFILE_WHAT = 1005;
	// audio/profile sub commands
	private static final String AUDIO_PROFILE_SUB_CMD_LIST = "list";
	private static final String AUDIO_PROFILE_SUB_CMD_LIST_DEFAULTS = "list_defaults";
	private static final String AUDIO_PROFILE_SUB_CMD_CLEAR = "clear";

	// audio/dtmf
	private static final String AUDIO_DTMF_CMD = "audio/dtmf";
	private static final int AUDIO_DTMF_WHAT = 1010;

	// audio/test
	private static final String AUDIO_TEST_CMD = "audio/test";
	private static final int AUDIO_TEST_WHAT = 1011;

	// audio/content
	private static final String AUDIO_CONTENT_CMD = "audio/content";
	private static final int AUDIO_CONTENT_WHAT = 1012;

	/**
	 * Only the first call builds the instance and registers the providers; later calls see
	 * sRegistered set and do nothing.
	 */
	static void register() {
	
		if (sRegistered == null) {
	
			sRegistered = new AudioServices();
			Registrar.registerProvider(AUDIO_INSTALL_AUDIO_CMD, sRegistered, AUDIO_INSTALL_AUDIO_WHAT);
			Registrar.registerProvider(AUDIO_LIST_CMD, sRegistered, AUDIO_LIST_WHAT);
			Registrar.registerProvider(AUDIO_LIST_CLASS_CMD, sRegistered, AUDIO_LIST_CLASS_WHAT);
			Registrar.registerProvider(AUDIO_RENAME_CMD, sRegistered, AUDIO_RENAME_WHAT);
			Registrar.registerProvider(AUDIO_DELETE_CMD, sRegistered, AUDIO_DELETE_WHAT);
			Registrar.registerProvider(AUDIO_DUMP_CMD, sRegistered, AUDIO_DUMP_WHAT);

			// With the "external" option set, the dumpx, content, settings, looping, test, tone
			// and md5 commands are never registered, so their codes never reach handleMessage.
			if (!Config.hasOption("external")) {
				Registrar.registerProvider(AUDIO_DUMPX_CMD, sRegistered, AUDIO_DUMPX_WHAT);
				Registrar.registerProvider(AUDIO_CONTENT_CMD, sRegistered, AUDIO_CONTENT_WHAT);
				Registrar.registerProvider(AUDIO_SETTINGS_CMD, sRegistered, AUDIO_SETTINGS_WHAT);
				Registrar.registerProvider(AUDIO_LOOPING_CMD, sRegistered, AUDIO_LOOPING_WHAT);
				Registrar.registerProvider(AUDIO_TEST_CMD, sRegistered, AUDIO_TEST_WHAT);
				Registrar.registerProvider(AUDIO_TONE_CMD, sRegistered, AUDIO_TONE_WHAT);
				Registrar.registerProvider(AUDIO_MD5_CMD, sRegistered, AUDIO_MD5_WHAT);
			}

			Registrar.registerProvider(AUDIO_STATE_CMD, sRegistered, AUDIO_STATE_WHAT);
			Registrar.registerProvider(AUDIO_SET_VOLUME_CMD, sRegistered, AUDIO_SET_VOLUME_WHAT);
			Registrar.registerProvider(AUDIO_SET_DEBUG_LEVEL_CMD, sRegistered, AUDIO_SET_DEBUG_LEVEL_WHAT);
			Registrar.registerProvider(AUDIO_START_CMD, sRegistered, AUDIO_START_WHAT);
			Registrar.registerProvider(AUDIO_START_LOOPED_CMD, sRegistered, AUDIO_START_LOOPED_WHAT);
			Registrar.registerProvider(AUDIO_STOP_CMD, sRegistered, AUDIO_STOP_WHAT);
			Registrar.registerProvider(AUDIO_INFO_CMD, sRegistered, AUDIO_INFO_WHAT);
			Registrar.registerProvider(AUDIO_MUTE_CMD, sRegistered, AUDIO_MUTE_WHAT);
			Registrar.registerProvider(AUDIO_UNMUTE_CMD, sRegistered, AUDIO_UNMUTE_WHAT);
			Registrar.registerProvider(AUDIO_ENCODE_CMD, sRegistered, AUDIO_ENCODE_WHAT);
			Registrar.registerProvider(AUDIO_ENCODE_RATE_CMD, sRegistered, AUDIO_ENCODE_RATE_WHAT);
			Registrar.registerProvider(AUDIO_MAIL_CMD, sRegistered, AUDIO_MAIL_WHAT);
			Registrar.registerProvider(AUDIO_PLAY_CMD, sRegistered, AUDIO_PLAY_WHAT);
			Registrar.registerProvider(AUDIO_STREAM_CMD, sRegistered, AUDIO_STREAM_WHAT);
			Registrar.registerProvider(AUDIO_DTMF_CMD, sRegistered, AUDIO_DTMF_WHAT);
			Registrar.registerProvider(AUDIO_PROFILE_CMD, sRegistered, AUDIO_PROFILE_WHAT);
		}
	}

	/**
	 * Reports every event as handled by returning true. Only message events are passed on, and
	 * their argument is cast to IPCIncoming to get the message, so it must be of that type.
	 */
	@Override
	public final boolean receiveEvent(Event ev) {

		// -34: incoming IPC data
		if (ev.type == Event.EVENT_MESSAGE) {
			handleMessage(ev.what, ((IPCIncoming) ev.argument).getMessage());
		}
		return true;
	}

	/**
	 * Every command reads its argument from the byte array stored under "usb_data"; a message
	 * without it is ignored entirely. Text arguments come from new String(bytes), which uses the
	 * platform default charset.
	 */
	private final void handleMessage(int what, IPCMessage message) {

		byte[] data_block = message.findByteArray("usb_data");
		
		if (data_block != null) {
		
			// Scratch values shared by the cases below; each case that uses id assigns it before
			// reading it.
			int id = -1;
			String msub_cmd = null;
			
			switch (what) {

				case AUDIO_RENAME_WHAT: {
				
					// The payload is "id name". The ID comes from StringUtils.toInt on the whole
					// text and the name is everything after the last space, so "12 My Tone" sets
					// the name to "Tone" only.
					String	tmp_cmd = new String(data_block);
					int		tone_id = StringUtils.toInt(tmp_cmd);
					int		index = tmp_cmd.lastIndexOf(' ');
					
					// With no space there is no name and nothing changes; a trailing space leaves
					// an empty name, which isEmpty rejects.
					if (index != -1) {
				
						msub_cmd = tmp_cmd.substring(index + 1);
						
						if (!StringUtils.isEmpty(msub_cmd)) {

							ToneGallery.setNameFromID(tone_id, msub_cmd);
							DEBUG.p("AUDIO: Rename Tone " + tone_id + " to " + msub_cmd);
						}
					}
				} break;
		
				case AUDIO_DELETE_WHAT: {
				
					// An ID that parses to 0 does not remove anything; it opens the interactive
					// delete dialog instead.
					id = StringUtils.toInt(new String(data_block));

					if (id != 0) {
					
						ToneGallery.remove(id);
						DEBUG.p("AUDIO: Delete Tone " + id);
					} else {
					
						ToneGallery.showDeleteRingToneDialog("", null, null);
					}
				} break;
		
				case AUDIO_DUMP_WHAT: {
				
					id = StringUtils.toInt(new String(data_block));
					Tone audio = Meta.getToneFromID(id);
					
					if (audio != null) {

						// A null result from getFormattedData is reported as an access-rights
						// failure rather than as a missing tone.
						byte[] ain = audio.getFormattedData();

						if (ain != null) {
					
							DEBUG.p("AUDIO: Tone " + id + " hex dump. Size is " + ain.length + " bytes");
							DEBUG.hexDump(ain, 0, true, true);
						} else {
					
							DEBUG.p("AUDIO: Not enough rights to access tone " + id);
						}
					} else {
				
						DEBUG.p("AUDIO: Not found");
					}
				} break;

				case AUDIO_DUMPX_WHAT: {

					if (!Config.hasOption("external")) {
						
						id = StringUtils.toInt(new String(data_block));
						Tone audio = Meta.getToneFromID(id);
						
						if (audio != null) {

							// Unlike audio/dump, this reads getFormattedDataX and prints it as one
							// hex string via DEBUG.p's two-argument form rather than hexDump.
							byte[] ain = audio.getFormattedDataX();

							if (ain != null) {
		
								DEBUG.p("AUDIO: Tone " + id + " hex dump. Size is " + ain.length + " bytes");
								DEBUG.p(StringUtils.bytesToHexString(ain), 64);
							} else {
					
								DEBUG.p("AUDIO: Not enough rights to access tone " + id);
							}
						} else {
				
							DEBUG.p("AUDIO: Not found");
						}
					}
				} break;

				case AUDIO_MD5_WHAT : {

					id = StringUtils.toInt(new String(data_block));
					Tone audio = Meta.getToneFromID(id);
					
					if (audio != null) {

						// The digest is taken over the same getFormattedDataX bytes that dumpx
						// prints. An unknown tone or null data prints nothing at all.
						byte[] ain = audio.getFormattedDataX();

						if (ain != null) {
						
							// Concatenating the array prints its object identity, not its
							// contents.
							DEBUG.p("AUDIO: Tone " + id + " MD5. Obj " + ain + " size is " + ain.length + " bytes");

							MD5 md5 = new MD5();
							
							if (md5 != null) {

								md5.update(ain);	
								byte[] digest = md5.digest();
								DEBUG.p("MD5: " + StringUtils.bytesToHexString(digest));
							}
						}
					}
				} break;

				// Both commands share this code. The payload is "id" for start and "id count" for
				// start_looped, with the count after the last space.
				case AUDIO_START_WHAT :
				case AUDIO_START_LOOPED_WHAT :{

					String	tmp_cmd = new String(data_block);
					int		tone_id = StringUtils.toInt(tmp_cmd);
					Tone 	the_tone = Meta.getToneFromID(tone_id);
					
					if (the_tone != null) {
					
						int temp = 0;
						int index = -1;
						
						// Traced for "5 3": with the new API it calls setLoopCount(3) and
						// setLoopingEnabled(true), then starts; with the old API it starts first
						// and then calls setLoops(3). Without a count, the new API only enables
						// looping with whatever count the tone already has, and the old API calls
						// setLoop(true).
						if (what == AUDIO_START_LOOPED_WHAT) {
							
							index = tmp_cmd.lastIndexOf(' ');
							if (index != -1) {

								temp = StringUtils.toInt(tmp_cmd.substring(index + 1));
								if (Tone.sUseNewLoopingAPI) {

									the_tone.setLoopCount(temp);
								}
							} else {

								if (!Tone.sUseNewLoopingAPI) {
								
									the_tone.setLoop(true);
								}
							}

							if (Tone.sUseNewLoopingAPI) {

								the_tone.setLoopingEnabled(true);
							}

							DEBUG.p("AUDIO: Start Tone " + tone_id + " looped");
						} else {	

							// Plain start turns looping off explicitly so that settings left by an
							// earlier start_looped do not carry over.
							if (Tone.sUseNewLoopingAPI) {

								the_tone.setLoopingEnabled(false);
							} else {

								the_tone.setLoop(false);
							}
										
							DEBUG.p("AUDIO: Start Tone " + tone_id);
						}

						the_tone.startDefault();
					
						// With the old looping API the loop count is set after starting
						if (what == AUDIO_START_LOOPED_WHAT && !Tone.sUseNewLoopingAPI) {

							// index stays -1 when no count was given, so setLoops is skipped and
							// only the earlier setLoop(true) applies.
							if (index != -1) {

								the_tone.setLoops(temp);
							}
						}
					} else {
					
						DEBUG.p("AUDIO: Tone " + tone_id + " not found");
					}
				} break;

				case AUDIO_STOP_WHAT : {

					id = StringUtils.toInt(new String(data_block));

					// ID 0 means "stop whatever audio/play or audio/stream last started" rather
					// than a tone from Meta.
					if (id != 0) {

						Tone audio = Meta.getToneFromID(id);

						if (audio != null) {

							audio.stop();
							DEBUG.p("AUDIO: Stop Tone " + id);

							// Reset the default loop setting
							if (Tone.sUseNewLoopingAPI) {
								
								// Restores the tone's default loop setting, undoing whatever start
								// or start_looped applied.
								audio.setLoopingEnabled(audio.getDefaultLoopEnable());
							} else {

								audio.setLoop(audio.getDefaultLoop());
							}
						} else {
						
							DEBUG.p("AUDIO: Tone " + id + " not found");
						}
						
					} else {

						AudioManager.stop(sAudioPlayed);
						// Forgetting the object means the stop call at the start of the next play
						// or stream will not act on it again.
						sAudioPlayed = null;
					}
				} break;

				case AUDIO_INFO_WHAT : {
				
					id = StringUtils.toInt(new String(data_block));
					Tone audio = Meta.getToneFromID(id);
					
					if (audio != null) {
					
						audio.displayState();
					}
				} break;

				case AUDIO_MUTE_WHAT : {

					id = StringUtils.toInt(new String(data_block));
					DEBUG.p("AUDIO: Mute " + id);
					// The ID goes straight to VolumeManager with no tone lookup, so any number is
					// accepted here.
					VolumeManager.mute(id);
				} break;

				case AUDIO_UNMUTE_WHAT : {

					id = StringUtils.toInt(new String(data_block));
					DEBUG.p("AUDIO: Unmute " + id);
					VolumeManager.unmute(id);
				} break;

				case AUDIO_SET_VOLUME_WHAT : {

					String tmp_cmd = new String(data_block);
					// The payload is "id volume", e.g. "3 80" sets tone 3's default volume to 80.
					// Despite its name, stream_type is used as the tone ID for Meta.getToneFromID.
					int stream_type = StringUtils.toInt(tmp_cmd);
					int index = tmp_cmd.lastIndexOf(' ');
					
					// With no space there is no volume value and the command does nothing.
					if (index != -1) {

						int stream_volume = StringUtils.toInt(tmp_cmd.substring(index + 1));
						Tone the_tone = Meta.getToneFromID(stream_type);
						
						if (the_tone != null) {
					
							the_tone.setDefaultVolume(stream_volume);
							DEBUG.p("AUDIO: Set Tone " + stream_type + " volume to " + stream_volume);
						} else {
					
							DEBUG.p("AUDIO: Tone " + stream_type + " not found");
						}
					}
				} break;

				case AUDIO_SET_DEBUG_LEVEL_WHAT : {

					AudioManager.setDebugLevel(StringUtils.toInt(new String(data_block)));
				} break;

				case AUDIO_SETTINGS_WHAT : {
				
					String cmd = new String(data_block);

					// "list" is accepted with no action, "calc" resets the gallery's installed
					// count and "clear" removes all stored tone settings; anything else prints a
					// usage line.
					if (cmd.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_LIST)) {
		
						// accepted, nothing to do
					} else if (cmd.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_CALC)) {
						
						ToneGallery.resetInstalledCount();
					} else if (cmd.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_CLEAR)) {
						
						ToneGallery.removeAllStored();
						DEBUG.p("AUDIO::clear tone settings");
					} else {
					
						DEBUG.p("AUDIO:  send " + AUDIO_SETTINGS_CMD + " <cmd> | ["  + AUDIO_SETTINGS_SUB_CMD_CLEAR + "] ["+  AUDIO_SETTINGS_SUB_CMD_CALC + "]");
					}
				} break;
		
				case AUDIO_LOOPING_WHAT : {
				
					String cmd = new String(data_block);

					if (cmd.equalsIgnoreCase(AUDIO_LOOPING_SUB_CMD_OLD)) {
		
						// This flag is read by the start, start_looped and stop cases above, so
						// switching it changes how every later command loops.
						Tone.sUseNewLoopingAPI = false;
					} else if (cmd.equalsIgnoreCase(AUDIO_LOOPING_SUB_CMD_NEW)) {
						
						Tone.sUseNewLoopingAPI = true;
					} else {
					
						DEBUG.p("AUDIO:  send " + AUDIO_LOOPING_CMD + " <cmd> | ["  + AUDIO_LOOPING_SUB_CMD_OLD + "] ["+  AUDIO_LOOPING_SUB_CMD_NEW + "]");
					}
				} break;

				case AUDIO_INSTALL_AUDIO_WHAT: {

					// Unlike play and stream, there is no minimum-length check: any non-null
					// payload is handed to the gallery.
					ToneGallery.add(0, data_block, null, null, null, null, 1, 0, true);
				} break;

				case AUDIO_ENCODE_RATE_WHAT: {

					// Not validated; the value is used as given by every later audio/encode.
					sEncodeRate = StringUtils.toInt(new String(data_block));
				} break;

				case AUDIO_ENCODE_WHAT: {

					// Payloads of four bytes or fewer are ignored here and likewise by mail,
					// stream and play.
					if (data_block.length > 4) {
					
						System.out.println("AUDIO:Encode audio into AMR at bitrate " + sEncodeRate);
						// The constructor starts the translation on this handler thread; only the
						// progress polling and mailing happen in the new thread.
						new EncodeAndMailThread(data_block, sEncodeRate).start();
					}
				} break;

				case AUDIO_MAIL_WHAT: {

					if (data_block.length > 4) {

						// The raw payload is mailed as is; mailAudio returns false when no MIME
						// type can be determined for it.
						if (!mailAudio(data_block, "Audio Mail")) {

							System.out.println("AUDIO:Failed to mail invalid audio");
						}
					}
				} break;

				case AUDIO_STREAM_WHAT: {

					if (data_block.length > 4) {
			
						Stream stream;
						
						// stop previous
						AudioManager.stop(sAudioPlayed);
	
						try {
						
							if (data_block.length < 100) {
							
								String fullPath = new String(data_block);
								System.out.println("AUDIO: stream from path: " +  fullPath);
								stream = AudioManager.createStream();
								// With runtime exceptions enabled, load and play failures surface
								// as exceptions handled by the catch clauses below.
								AudioManager.enableRuntimeExceptions(stream, true);
								stream.loadFromFileName(fullPath);
								stream.startPlaying(6);
							} else {
							
								System.out.println("AUDIO: stream from memory");
								stream = AudioManager.createStream();
								AudioManager.enableRuntimeExceptions(stream, true);
						 		// A failed load destroys the stream and leaves it null, so nothing
						 		// plays and the null is stored below.
						 		if (stream.loadFromFile(data_block)) {
							 	
									stream.startPlaying(6);
								} else {
									stream.destroy();
									stream = null;
								}
							}
						} catch (RuntimeException err) {
						
							System.out.println("AUDIO: caught runtime exception: " + err);
							stream = null;
						} catch (AudioException err) {

							// AudioException is swallowed without printing; the result is the same
							// null stream as the other failures.
							stream = null;
						} catch (Throwable err) {
						
							System.out.println("AUDIO: caught other: " + err);
							stream = null;
						}
						
						// Stored even when null, so after a failure stop with ID 0 no longer
						// refers to the earlier object.
						sAudioPlayed = stream;
				 	}
				} break;

				case AUDIO_PLAY_WHAT: {

					if (data_block.length > 4) {
			
						Sequence seq;
						Sound soundCreated;
						PlayableAudio audio;
						
						// stop previous
						AudioManager.stop(sAudioPlayed);
	
						try {
							
								
					 		// The detected format type decides whether the bytes are loaded as a
					 		// sequence or as a sound; both end up in the shared PlayableAudio
					 		// reference.
					 		if (Format.isTypeSequence(Format.determineType(data_block))) {
					 		
					 			System.out.println("Creating sequence");
								seq = AudioManager.createSequence();
								AudioManager.enableRuntimeExceptions(seq, true);
					 		
								// On a failed load the object is destroyed and nulled, which makes
								// audio null and skips startPlaying.
								if (!seq.loadFromFile(data_block)) {
								
									System.out.println("AUDIO: seq.loadFromFile(data) failed");
									seq.destroy();
									seq = null;
								}
								audio = seq;
							} else {
								
								System.out.println("Creating sound");
								soundCreated = AudioManager.createSound();
								AudioManager.enableRuntimeExceptions(soundCreated, true);
								
								if (!soundCreated.loadFromFile(data_block)) {
								
									System.out.println("AUDIO: sound.loadFromFile(data) failed");
									soundCreated.destroy();
									soundCreated = null;
								}
								audio = soundCreated;
							}
							
							if (audio != null) {
							
								audio.startPlaying(6);
							}															
						} catch (RuntimeException err) {
						
							System.out.println("AUDIO: caught runtime exception: " + err);
							audio = null;
						} catch (AudioException err) {

							audio = null;
						} catch (Throwable err) {
						
							System.out.println("AUDIO: caught other: " + err);
							audio = null;
						}
						
						// Like the stream case, a failure stores null here.
						sAudioPlayed = audio;
				 	}
				} break;
		
				case AUDIO_LIST_WHAT : {

					String msub_cmd1 = new String(data_block);

					if (msub_cmd1.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_ALL)) {

						ToneGallery.listTones(ToneClass.ALL);
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_FORE)) {

						ToneGallery.listTones(ToneClass.FOREGROUND);
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_BACK)) {

						ToneGallery.listTones(ToneClass.BACKGROUND);
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_UI)) {

						ToneGallery.listTones(ToneClass.SYSTEM);
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_CUSTOM)) {

						ToneGallery.listTones(ToneClass.CUSTOM);
					} else {
	
						DEBUG.p("AUDIO:  send " + AUDIO_LIST_CMD + " <class> | list class of tones ["  + AUDIO_LIST_SUB_CMD_CLASS_ALL + "], ["+  AUDIO_LIST_SUB_CMD_CLASS_CUSTOM + "], ["+  AUDIO_LIST_SUB_CMD_CLASS_FORE + "], ["+  AUDIO_LIST_SUB_CMD_CLASS_BACK + "], ["+  AUDIO_LIST_SUB_CMD_CLASS_UI + "]");
					}
				} break;
		
				case AUDIO_LIST_CLASS_WHAT : {

					ToneGallery.listTones(StringUtils.toInt(new String(data_block)));
				} break;

				case AUDIO_STATE_WHAT : {

					String msub_cmd1 = new String(data_block);

					// "all" prints the volume, meta, gallery and tone manager states in that
					// order; each other word prints just one of them.
					if (msub_cmd1.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_ALL)) {

						VolumeManager.displayState();
						Meta.displayState();
						ToneGallery.displayState();
						ToneManager.displayState();
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_SYS)) {

						VolumeManager.displayState();
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_TONEMGR)) {

						ToneManager.displayState();
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_TONE)) {

						ToneGallery.displayState();
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_META)) {

						Meta.displayState();
					} else {
	
						DEBUG.p("AUDIO:  send " + AUDIO_STATE_CMD + " <type | display state for [" + AUDIO_STATE_SUB_CMD_TYPE_ALL + "], [" + AUDIO_STATE_SUB_CMD_TYPE_SYS + "], [" + AUDIO_STATE_SUB_CMD_TYPE_TONE + "], [" + AUDIO_STATE_SUB_CMD_TYPE_TONEMGR + "], [" + AUDIO_STATE_SUB_CMD_TYPE_META + "]");
					}
				} break;

				case AUDIO_TONE_WHAT : {

					String msub_cmd1 = new String(data_block);

					// An unrecognised sub-command is ignored silently, with no usage line, unlike
					// the other word-based commands.
					if (msub_cmd1.equalsIgnoreCase(AUDIO_TONE_SUB_CMD_PLAY_ALL)) {

						ToneGallery.playAllTones();
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_TONE_SUB_CMD_PLAY_CUSTOM)) {

						ToneGallery.playTonesByClass(ToneClass.CUSTOM);
					} else if (msub_cmd1.equalsIgnoreCase(AUDIO_TONE_SUB_STOP)) {

						ToneManager.stop();
					}
				} break;

				case AUDIO_PROFILE_WHAT : {

					// Parse it.
					boolean	error = true;
					String	cmd = new String(data_block);
					
					// Prints the current profile's name, if there is one, then dumps every profile
					// in the gallery by index, skipping null entries.
					if (cmd.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_LIST)) {
					
						Profile		prof = ProfileGallery.getCurrent();
						int			index;
						Profile		curr;
				
						error = false;
			
			
						DEBUG.p("AUDIO::Profiles");
						if (prof != null) {

							DEBUG.p("Current profile: " + prof.getName());
						}
				
						int count = ProfileGallery.getSize();
						
						for (index = 0; index < count; index++) {
	
							curr = ProfileGallery.get(index);
							if (curr != null) {

								curr.dump();
							}
						}
					}

					// These are separate ifs rather than else-ifs, but since each compares the
					// whole payload, at most one can match; any match clears error.
					if (cmd.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_LIST_DEFAULTS)) {
					
						Profile		prof;
						int			index;
						int			count;

						error = false;

						DEBUG.p("AUDIO::Profiles defaults");
				
						// Dumps the built-in default profiles from
						// ProfileGallery.sDefaultProfiles, skipping null slots.
						count = ProfileGallery.sDefaultProfiles.length;
						
						for (index = 0; index < count; index++) {
	
							prof = ProfileGallery.sDefaultProfiles[index];
							if (prof != null) {

								prof.dump();
							}
						}
					}

					if (cmd.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_CLEAR)) {

						error = false;

						ProfileGallery.resetDefaults();
						DEBUG.p("AUDIO:Profiles defaulted.");
					}
		
					// Anything else is taken as the name of the profile to activate
					if (error) {

						// For example "audio/profile Outdoor" calls setCurrent("Outdoor"), and -1
						// means it failed. A profile named "list", "list_defaults" or "clear"
						// cannot be made current this way because those words match the
						// sub-commands first.
						if (ProfileGallery.setCurrent(cmd) == -1) {

							DEBUG.p("AUDIO::Failed to set profile " + cmd);
						} else {
	
							DEBUG.p("AUDIO::Profile " + cmd + " set");
						}
					}
				} break;

				case AUDIO_DTMF_WHAT : {

					// An empty payload is ignored; otherwise the whole text is played as a DTMF
					// string with fixed numeric arguments.
					if (data_block.length > 0) {

						String dtmfTones = new String(data_block);
				
						System.out.println("AUDIO: play DTMF tones " + dtmfTones);
						AudioManager.playDTMFToneStringAsync(dtmfTones, 20, 8, 15);
		 	  		}
				} break;

				case AUDIO_TEST_WHAT : {
				
					if (sAudioTestSuite != null) {
					
					}
				
					try {
						
						sAudioTestSuite = new AudioTestSuite();
						
						// As in audio/stream, fewer than 100 bytes is read as a file path and
						// anything longer as the data itself.
						if (data_block.length < 100) {
							
							String fullPath = new String(data_block);
							System.out.println("AUDIO: run unit test using file: " +  fullPath);
							sAudioTestSuite.runUnitTests(new File(fullPath));
						} else {
							
							System.out.println("AUDIO: run unit test using streamed data");
							sAudioTestSuite.runUnitTests(data_block);
						}
					} catch (Exception err) {
					
						// Any exception from building or running the suite is printed to standard
						// error and the command ends.
						System.err.println("Caught exception: " + err);
					}
				} break;
			}
		}
	}

	/**
	 * Builds an IPCMessage with action "send" and posts it to the "Email" provider. The attachment
	 * name and MIME type go in one-element arrays, and the bytes go under attachment0. Returns
	 * false when data is null or Format.determineMimeType gives null; true means only that the
	 * message was handed to Registrar.sendMessage.
	 */
	private static boolean mailAudio(byte[] data, String name) {

		String[]	mime = new String[1];
		String[]	attachment_name = new String[1];
		boolean		ok = false;
		
		if (data != null) {
		
			String mimeType = Format.determineMimeType(data);
			
			if (mimeType != null) {
				
				IPCMessage msg = new IPCMessage();
				msg.addItem("action", "send");
				attachment_name[0] = name;
				msg.addItem("attachment_name", attachment_name);
				System.out.println("Mail audio. Mime " + mimeType);
				mime[0] = mimeType;
				msg.addItem("attachment_type", mime);
				msg.addItem("attachment0", data);
				Registrar.sendMessage("Email", msg, null);
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Starts an audio translation in its constructor and, when run, waits for it to finish and
	 * mails the encoded bytes. If the start returns a nonzero code, mAbort is set and run only
	 * prints that it was aborted.
	 */
	private class EncodeAndMailThread extends Thread {
	
		private boolean	mAbort;
		private int		mRate;

		EncodeAndMailThread(byte[] aData, int aRate) {

			int rc;
			
			mAbort = false;
			// Kept only to build the attachment name; with the default rate 0 the mail is named
			// "encode_0.amr".
			mRate = aRate;

			// The source format is detected from the bytes themselves, and translateStart gets
			// that type with the target format and the requested rate.
			int type = Format.determineType(aData);
			// 7: AMR target format
			rc = AudioManager.translateStart(type, aData, 7, aRate);
			if (rc != 0) {
			
				System.out.println("AUDIO:xlate failed to start " + rc);
				mAbort = true;
			}
		}

		@Override
		public void run() {
		
			byte[] encoded = null;
			int progress;
			int lastProgress = -1;

			System.out.println("AUDIO:xlate started");

			// Progress and result come from AudioManager calls that take no handle, so this thread
			// reads whatever translation AudioManager is currently running. It polls until
			// progress reaches 100, yielding between checks and printing only when the value
			// changes.
			while (!mAbort && AudioManager.translateProgress() < 100) {
			
				progress = AudioManager.translateProgress();
				if (progress != lastProgress) {

					System.out.println("AUDIO:xlate progress " + progress);
					lastProgress = progress;
				}
				yield();
			}

			if (!mAbort) {

				// A null result after reaching 100 is reported as a failure and nothing is mailed.
				encoded = AudioManager.translateResult();
				if (encoded != null) {

					System.out.println("AUDIO:xlate ok " + encoded);

					if (!mailAudio(encoded, "encode_" + mRate + ".amr")) {

						System.out.println("AUDIO:Failed to mail invalid audio");
					}

					encoded = null;
				} else {

					System.out.println("AUDIO:xlate failed, no data");
				}
			} else {
			
				System.out.println("AUDIO:xlate aborted");
			}
		}
	}
}
