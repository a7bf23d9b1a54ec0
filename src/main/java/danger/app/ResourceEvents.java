/*
 * Collects int constants that name events and commands for system dialogs, covering SIM and PIN
 * handling, character grids, audio recording and playback, folders, themes, contact details and
 * file open/save. Every value is negative, counting down from -40000 with a few gaps, and no two
 * constants share a value, so an event code maps to exactly one name. As interface constants they
 * can be referred to by bare name from any class that implements the interface.
 */
package danger.app;

/**
 * ResourceEvents holds common events for application dialog boxes.
 *
 * @see danger.app.ResourceDatabase
 */
public interface ResourceEvents
{
	/**
	 * The base of the sequence; the remaining values decrease from here, and the most negative one
	 * in use is -40114.
	 */
	public static final int 	EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA 	= -40000;
	public static final int 	EVENT_POWER_OFF_CONFIRMED		 		= -40001;
	public static final int 	EVENT_BOOT_VALIDATION					= -40002;
	public static final int 	EVENT_START_VALIDATE_SERVICE			= -40003;
	public static final int 	EVENT_SHOW_LOGIN						= -40004;
	public static final int 	EVENT_LAUNCH_REGISTRATION				= -40005;
	public static final int 	EVENT_NEW_SIM_INSERTED					= -40006;
	public static final int 	EVENT_REPLACE_RING_TONE					= -40007;
	public static final int 	EVENT_CANCEL_REPLACE_RING_TONE			= -40008;
	public static final int 	EVENT_DEFER_LOGIN						= -40009;
	public static final int 	EVENT_UNLOCK_PUK_VALIDATE				= -40010;
	public static final int 	EVENT_VALIDATE_PIN						= -40011;
	public static final int 	EVENT_UNLOCK_PUK_GET_NEW_PIN			= -40012;
	public static final int 	EVENT_VALIDATE_NET_PIN					= -40013;
	/**
	 * No constant uses -40014, so the value after -40013 is -40015.
	 */
	public static final int 		EVENT_RESTART							= -40015;
	public static final int 	EVENT_GRID_ADD							= -40016;
	public static final int 	EVENT_GRID_FAVORITES					= -40017;
	public static final int 	EVENT_GRID_RECENT						= -40018;
	public static final int 	EVENT_GRID_LATIN						= -40019;
	public static final int 	EVENT_GRID_MATH							= -40020;
	public static final int 	EVENT_GRID_PUNCTUATION					= -40021;
	public static final int 	EVENT_GRID_CURRENCY						= -40022;
	public static final int 	EVENT_VALIDATE_SIM						= -40023;
	public static final int 	EVENT_GRID_ALL							= -40024;	
	public static final int 	EVENT_GRID_GREEK						= -40025;	
	/**
	 * Despite its CMD_ prefix this shares the event numbering sequence, and its value is distinct
	 * from every event around it.
	 */
	public static final int 	CMD_DICTIONARY							= -40026;
	public static final int 	EVENT_REPLACE_FAVORITE					= -40027;
	public static final int 	EVENT_INSERT_SPECIAL					= -40028;
	public static final int 	EVENT_GRID_SYMBOLS						= -40029;
	/**
	 * The two kCmd_ entries also sit in the same sequence, at -40030 and -40031.
	 */
	public static final int 	kCmd_GoToSupport						= -40030;
	public static final int 	kCmd_GoToEmergencyPhone					= -40031;
	/**
	 * Codes -40032 to -40042 cover recording control; the two WITH_CONFIRMATION variants have
	 * their own values, separate from the plain cancel at -40032.
	 */
	public static final int 	EVENT_RECORD_CANCEL_RECORDING			= -40032;
	public static final int 	EVENT_RECORD_START_RECORDING			= -40033;
	public static final int 	EVENT_RECORD_STOP_RECORDING				= -40034;
	public static final int 	EVENT_REWIND_TO_START					= -40035;
	public static final int 	EVENT_RECORD_PAUSE_RECORDING			= -40036;
	public static final int 	EVENT_DISCARD_AUDIO_ALERT_CANCEL		= -40037;
	public static final int 	EVENT_DISCARD_AUDIO_ALERT_DISCARD		= -40038;
	public static final int 	EVENT_RE_RECORD							= -40039;
	public static final int 	EVENT_RECORD_CANCEL_RECORDING_WITH_CONFIRMATION	= -40040;
	public static final int 	EVENT_RECORD_STOP_AND_CANCEL_RECORDING_WITH_CONFIRMATION = -40041;
	public static final int 	EVENT_RECORD_READY_TO_RECORD_AGAIN = -40042;
	public static final int 	EVENT_PIN2_PROMPT_CANCEL = -40043;
	public static final int 	EVENT_VALIDATE_PIN2 = -40044;
	public static final int 	EVENT_MODEMPORT_DIALOG_DONE = -40045; 
	public static final int 	EVENT_CHANGE_PIN_ALERT_DONE = -40046; 
	public static final int 	EVENT_CHANGE_PIN2_ALERT_DONE = -40047;
	/**
	 * Folder creation and deletion codes sit next to each other at -40048 and -40049.
	 */
	public static final int 	EVENT_NEW_FOLDER                                = -40048;
	public static final int 	EVENT_DELETE_FOLDER                             = -40049;
	public static final int 	EVENT_RE_RECORD_CONFIRMED                       = -40050;
	public static final int 	EVENT_CANCEL_REPLACE_THEME                      = -40051;
	/**
	 * Codes -40052 to -40060 give separate done and cancel values for the PUK, new PIN and new
	 * PIN2 prompts and for PIN changes.
	 */
	public static final int 	EVENT_PUK_PROMPT_DONE = -40052; 
	public static final int 	EVENT_PUK_PROMPT_CANCEL = -40053;
	public static final int 	EVENT_NEW_PIN_PROMPT_CANCEL = -40054;
	public static final int 	EVENT_NEW_PIN_PROMPT_DONE = -40055;
	public static final int 	EVENT_NEW_PIN2_PROMPT_CANCEL = -40056;
	public static final int 	EVENT_NEW_PIN2_PROMPT_DONE = -40057;
	public static final int EVENT_PIN_CHANGE_CANCEL = -40058;
	public static final int EVENT_PIN2_CHANGE_CANCEL = -40059;
	public static final int EVENT_PIN_PROMPT_CANCEL = -40060;
	public static final int EVENT_SAVE_RECORDING = -40061;
	public static final int EVENT_REPLACE_THEME = -40062;
	public static final int 	EVENT_RETURN_TO_REGISTRATION_ALERT          = -40063;				
	public static final int EVENT_RINGTONE_RECORDED_DONE          = -40064;
	/**
	 * No constant uses -40065, so -40064 is followed by -40066.
	 */
	public static final int EVENT_BATTERY_COVER_OFF_CONTINUE          = -40066;
	public static final int 	EVENT_PLAY_OR_PAUSE                         = -40067;
	public static final int EVENT_REWIND          = -40068;
	public static final int	EVENT_FAST_FORWARD							  = -40069;
	public static final int EVENT_WRITE_ERROR_ALERT          = -40070;
	public static final int EVENT_CARD_NOT_RECOGNIZED_ALERT          = -40071;
	public static final int EVENT_START_RECORDING_SOUND_DONE 	      = -40072;
	public static final int EVENT_PHOTOCROPPER_CANCEL 			      = -40073;
	public static final int EVENT_PHOTOCROPPER_CROP					  = -40074;
	public static final int EVENT_RINGTONE_RECORDED_CANCEL			  = -40075;
	public static final int EVENT_ALL_ITEMS_QA = -40076;
	public static final int EVENT_ONLY_APPS_QA_MENUITEM = -40077;
	public static final int EVENT_ONLY_MSGS_QA_MENUITEM = -40078;
	/**
	 * From here to -40092 the ID_ names cover the open-file, save-file and new-folder dialogs,
	 * with EVENT_IMPORT_SELECTED at -40080 inside that run.
	 */
	public static final int 	ID_OPEN_FILE_CANCEL_EVENT                       = -40079;
	public static final int EVENT_IMPORT_SELECTED = -40080;
	public static final int ID_OPEN_FILE_ITEM_SELECTED_EVENT                = -40081;
	public static final int ID_OPEN_FILE_DONE_EVENT                         = -40082;
	public static final int ID_OPEN_FILE_FOLDER_POPUP_EVENT                 = -40083;
	public static final int ID_SAVE_FILE_CANCEL_EVENT                       = -40084;
	public static final int 	ID_SAVE_FILE_ITEM_SELECTED_EVENT                = -40085;
	public static final int 	ID_SAVE_FILE_NEW_FOLDER_BUTTON_EVENT    	= -40086;
	public static final int 	ID_SAVE_FILE_NEW_FOLDER_CREATED_EVENT       = -40087;
	public static final int 	ID_SAVE_FILE_REPLACE_EXISTING_FILE_EVENT    = -40088;
	public static final int 	ID_SAVE_FILE_DONE_EVENT                         = -40089;
	public static final int 	ID_SAVE_FILE_FOLDER_POPUP_EVENT                 = -40090;
	public static final int 	ID_NEW_FOLDER_CANCEL_EVENT                      = -40091;
	public static final int 	ID_NEW_FOLDER_DONE_EVENT                        = -40092;	
	/**
	 * The sequence jumps from -40092 to -40108, leaving -40093 through -40107 unassigned here.
	 */
	public static final int 	EVENT_CONTACTDETAIL_INITIATE_CONTACT			= -40108;
	public static final int 	EVENT_CONTACTDETAIL_EDIT						= -40109;
	/**
	 * No constant uses -40110, which lies between the edit code and this one.
	 */
	public static final int 	EVENT_WRONG_PASSCODE_OK_BUTTON					= -40111;
	public static final int 	EVENT_CONTACTDETAIL_COPY						= -40112;
	/**
	 * No constant uses -40113 either; this is the most negative value in the interface.
	 */
	public static final int 	EVENT_CONTACT_FAVORITE_MANAGER_CHANGE_OBSERVED	= -40114;
}
