package danger.app;

import danger.SystemStrings;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.text.span.HTML;
import danger.ui.ActiveListView;
import danger.ui.AnimatedBitmap;
import danger.ui.AnimatedBitmapView;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Factory;
import danger.ui.Font;
import danger.ui.Geometry;
import danger.ui.GradientView;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.IconPicker;
import danger.ui.ImageView;
import danger.ui.LabeledGrid;
import danger.ui.Layout;
import danger.ui.LinkView;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MultiModeButton;
import danger.ui.NumberEditor;
import danger.ui.PasswordTextField;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.RadioStatusView;
import danger.ui.Rect;
import danger.ui.RingTonePicker;
import danger.ui.RoundRectContainer;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.Scrollbar;
import danger.ui.Shortcut;
import danger.ui.Slider;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.ui.Tab;
import danger.ui.TabbedContainer;
import danger.ui.TextControl;
import danger.ui.TextField;
import danger.ui.TypeAheadTextField;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.geometry.Line;
import danger.ui.geometry.Oval;
import danger.ui.geometry.Rectangle;
import danger.ui.geometry.RoundedRect;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.MetaBitmaps;
import danger.util.TextInputFilter;

// Builds dialogs, screens, splash screens and containers from binary
// resource data.

class DialogResourceDecoder
{
	public static final short SCREEN_FLAG_FULL_SCREEN = 1;
	public static final short SCREEN_FLAG_SHOW_MARQUEE_OVER_FULL_SCREEN = 2;
	
	// Dialog resource flags
	public static final short DIALOG_FLAG_CENTER_HORIZONTALLY = 0x0001;
	public static final short DIALOG_FLAG_CENTER_VERTICALLY = 0x0002;
	public static final short DIALOG_FLAG_CENTER_UNDER_TITLE_BAR = 0x0004;
	public static final short DIALOG_FLAG_SYSTEM_DIALOG = 0x0008;
	public static final short DIALOG_FLAG_SHOW_CANCEL = 0x0010;
	public static final short DIALOG_FLAG_CANCEL_IS_DEFAULT = 0x0020;
	public static final short DIALOG_FLAG_DONE_IS_DEFAULT = 0x0040;
	public static final short DIALOG_FLAG_SYSTEM_ERROR_DIALOG = 0x0080;
	public static final short DIALOG_FLAG_WIDTH_PCT = 0x0100;
	public static final short DIALOG_FLAG_HEIGHT_PCT = 0x0200;
	public static final short DIALOG_FLAG_APP_ALERT_STYLE = 0x0400;
	public static final short DIALOG_FLAG_VERTICAL_LAYOUT = 0x0800;
	public static final short DIALOG_FLAG_DRAW_BOTTOM_FRAME = 0x1000;
	public static final short DIALOG_FLAG_OVERRIDE_MAX_WIDTH = 0x2000;
	
	// Control types
	public static final short CONTROL_TYPE_CONTAINER = 0x01;
	public static final short CONTROL_TYPE_BUTTON = 0x02;
	public static final short CONTROL_TYPE_STATIC_TEXT = 0x03;
	public static final short CONTROL_TYPE_EDIT_TEXT = 0x04;
	public static final short CONTROL_TYPE_CHECK_BOX = 0x05;
	public static final short CONTROL_TYPE_RADIO_BUTTON = 0x06;
	public static final short CONTROL_TYPE_POPUP_MENU = 0x07;
	public static final short CONTROL_TYPE_ICON_LABEL = 0x08;
	public static final short CONTROL_TYPE_DATE_PICKER = 0x09;
	public static final short CONTROL_TYPE_DATE_EDITOR = 0x0A;
	public static final short CONTROL_TYPE_GROUP_BOX = 0x0B;
	public static final short CONTROL_TYPE_ICON_PICKER = 0x0C;
	public static final short CONTROL_TYPE_LIST_VIEW = 0x0D;
	public static final short CONTROL_TYPE_NUMBER_EDITOR = 0x0E;
	public static final short CONTROL_TYPE_PROGRESS_BAR = 0x0F;
	public static final short CONTROL_TYPE_SCROLL_BAR = 0x10;
	public static final short CONTROL_TYPE_SLIDER = 0x11;
	public static final short CONTROL_TYPE_IMAGE = 0x12;
	public static final short CONTROL_TYPE_CONTROL = 0x13;
	public static final short CONTROL_TYPE_RADIO_BUTTON_GROUP = 0x14;
	public static final short CONTROL_TYPE_STATIC_TEXT_BOX = 0x15;
	public static final short CONTROL_TYPE_RING_TONE_PICKER = 0x16;
	public static final short CONTROL_TYPE_FRAME_BUTTON = 0x17;
	public static final short CONTROL_TYPE_CHECK_BOX_GROUP = 0x18;
	public static final short CONTROL_TYPE_SCROLL_VIEW = 0x19;
	public static final short CONTROL_TYPE_VIEW = 0x1A;
	public static final short CONTROL_TYPE_TEXT_FIELD = 0x1B;
	public static final short CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD = 0x1C;
	public static final short CONTROL_TYPE_RADIO_STATUS_VIEW = 0x1D;
	public static final short CONTROL_TYPE_BATTERY_STATUS_VIEW = 0x1E;
	public static final short CONTROL_TYPE_ROUND_RECT_CONTAINER = 0x1F;
	public static final short CONTROL_TYPE_SHAPE_LINE = 0x20;
	public static final short CONTROL_TYPE_SHAPE_OVAL = 0x21;
	public static final short CONTROL_TYPE_SHAPE_RECT = 0x22;
	public static final short CONTROL_TYPE_SHAPE_ROUND_RECT = 0x23;
	public static final short CONTROL_TYPE_PASSWORD_FIELD = 0x24;
	public static final short CONTROL_TYPE_ACTIVE_LIST_VIEW = 0x25;
	public static final short CONTROL_TYPE_LINK_VIEW = 0x26;
	public static final short CONTROL_TYPE_LABELED_GRID = 0x27;
	public static final short CONTROL_TYPE_MULTI_MODE_BUTTON = 0x28;
	public static final short CONTROL_TYPE_ANIMATED_BITMAP_VIEW = 0x29;
	public static final short CONTROL_TYPE_TABBED_CONTAINER = 0x2A;
	public static final short CONTROL_TYPE_TAB = 0x2B;
	public static final short CONTROL_TYPE_GRADIENT_VIEW = 0x2C;
	
	// Control resource flags
	private static final short CONTROL_FLAG_INITIAL_FOCUS = 1;
	private static final short CONTROL_FLAG_DISABLED = 2;
	private static final short CONTROL_FLAG_INVISIBLE = 4;
	private static final short CONTROL_FLAG_HAS_BORDER = 8;
	private static final short CONTROL_FLAG_DOES_NOT_HAVE_BORDER = 16;
	private static final short CONTROL_FLAG_TRANSPARENT = 32;
	private static final short CONTROL_FLAG_DEBUG_BOUNDS = 64;
	private static final short CONTROL_FLAG_ACCEPTS_FOCUS = 128;
	private static final short CONTROL_FLAG_DOES_NOT_ACCEPT_FOCUS = 256;
	private static final short CONTROL_FLAG_EVENT_LISTENER_IS_APP = 512;
	private static final short CONTROL_FLAG_EVENT_LISTENER_IS_CONTAINER =
			1024;
	private static final short CONTROL_FLAG_EVENT_LISTENER_IS_WINDOW = 2048;
	private static final short CONTROL_FLAG_POSITION_DYNAMICALLY = 0x1000;
	private static final short CONTROL_FLAG_NOT_TRANSPARENT = 0x2000;
	private static final short CONTROL_FLAG_RESIZE_DYNAMICALLY = 0x4000;
	
	// Position constants
	public static final char POSITION_EXPLICIT_TOP = 0;
	public static final char POSITION_EXPLICIT_BOTTOM = 1;
	public static final char POSITION_ABOVE_CONTROL = 2;
	public static final char POSITION_BELOW_CONTROL = 3;
	public static final char POSITION_ALIGN_TOP_WITH_CONTROL = 4;
	public static final char POSITION_ALIGN_BOTTOM_WITH_CONTROL = 5;
	public static final char POSITION_ALIGN_VERTICALLY_WITH_CONTROL = 6;
	public static final char POSITION_ALIGN_WITH_PARENT_TOP = 7;
	public static final char POSITION_ALIGN_WITH_PARENT_BOTTOM = 8;
	public static final char POSITION_CENTER_VERTICALLY = 9;
	public static final char POSITION_VERTICAL_FRAME_BUTTON = 10;
	public static final char POSITION_ALIGN_BASELINE_WITH_CONTROL = 11;
	public static final char POSITION_BELOW_GROUP_BOX_HEADING = 12;
	public static final char POSITION_EXPLICIT_LEFT = 0;
	public static final char POSITION_EXPLICIT_RIGHT = 1;
	public static final char POSITION_TO_LEFT_OF_CONTROL = 2;
	public static final char POSITION_TO_RIGHT_OF_CONTROL = 3;
	public static final char POSITION_ALIGN_LEFT_WITH_CONTROL = 4;
	public static final char POSITION_ALIGN_RIGHT_WITH_CONTROL = 5;
	public static final char POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL = 6;
	public static final char POSITION_ALIGN_WITH_PARENT_LEFT = 7;
	public static final char POSITION_ALIGN_WITH_PARENT_RIGHT = 8;
	public static final char POSITION_CENTER_HORIZONTALLY = 9;
	public static final char POSITION_HORIZONTAL_FRAME_BUTTON = 10;
	
	// Size constants
	public static final char CONTROL_WIDTH_AUTO = 0;
	public static final char CONTROL_WIDTH_EXPLICIT = 1;
	public static final char CONTROL_WIDTH_PERCENTAGE = 2;
	public static final char CONTROL_WIDTH_MATCH_CONTROL = 3;
	public static final char CONTROL_WIDTH_FILL_TO_LEFT = 4;
	public static final char CONTROL_WIDTH_FILL_TO_RIGHT = 5;
	public static final char CONTROL_HEIGHT_AUTO = 0;
	public static final char CONTROL_HEIGHT_EXPLICIT = 1;
	public static final char CONTROL_HEIGHT_PERCENTAGE = 2;
	public static final char CONTROL_HEIGHT_MATCH_CONTROL = 3;
	public static final char CONTROL_HEIGHT_FILL_TO_TOP = 4;
	public static final char CONTROL_HEIGHT_FILL_TO_BOTTOM = 5;
	
	// Frame button position codes
	public static final char FRAME_BUTTON_POSITION_BOTTOM1 = 0;
	public static final char FRAME_BUTTON_POSITION_BOTTOM2 = 1;
	public static final char FRAME_BUTTON_POSITION_BOTTOM3 = 2;
	public static final char FRAME_BUTTON_POSITION_TOP1 = 3;
	public static final char FRAME_BUTTON_POSITION_TOP2 = 4;
	
	// Frame button flags
	public static final char FRAME_BUTTON_FLAG_DISCARD_BUTTON = 2;
	public static final char FRAME_BUTTON_FLAG_OK_BUTTON = 4;
	public static final char FRAME_BUTTON_FLAG_CANCEL_BUTTON = 8;
	public static final char FRAME_BUTTON_FLAG_DONE_BUTTON = 0x0010;
	public static final char FRAME_BUTTON_FLAG_MENU_SHORTCUT = 0x0020;
	private static final char FRAME_BUTTON_FLAG_SHIFT_SHORTCUT = 0x0040;
	private static final char FRAME_BUTTON_FLAG_ALT_SHORTCUT = 0x0080;
	private static final char BUTTON_FLAG_ICON_ALIGN_RIGHT = 0x0100;
	private static final char BUTTON_FLAG_ICON_ALIGN_TOP = 0x0200;
	private static final char BUTTON_FLAG_ICON_ALIGN_BOTTOM = 0x0400;
	private static final char FRAME_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT =
			0x0800;
	public static final char FRAME_BUTTON_FLAG_BACK_BUTTON = 0x1000;
	
	// Date editor flags
	public static final int DATE_EDITOR_FLAG_SHORT_DATE = 1;
	public static final int DATE_EDITOR_FLAG_MEDIUM_DATE = 2;
	public static final int DATE_EDITOR_FLAG_LONG_DATE = 4;
	public static final int DATE_EDITOR_FLAG_LONG_TIME = 8;
	
	// On off control position codes
	public static final int ON_OFF_CONTROL_TOP_POSITION = 1;
	public static final int ON_OFF_CONTROL_LEFT_POSITION = 2;
	
	// Number editor flags
	public static final int NUMBER_EDITOR_FLAG_DONT_WRAP = 0x0001;
	
	// Font type codes
	public static final int FONT_NOT_SPECIFIED = 0;
	public static final int FONT_SYSTEM = 1;
	public static final int FONT_BOLD_SYSTEM = 2;
	public static final int FONT_ITALIC_SYSTEM = 3;
	public static final int FONT_BOLD_ITALIC_SYSTEM = 4;
	public static final int FONT_OUTLINE_SYSTEM = 5;
	public static final int FONT_BOLD_OUTLINE_SYSTEM = 6;
	public static final int FONT_NAMED_SHORT_ID = 7;
	public static final int FONT_NAMED_INT_ID = 8;
	public static final int FONT_SMALL_SYSTEM = 9;
	
	// Edit text flags
	public static final int EDIT_TEXT_FLAG_AUTO_CAP = 0x0001;
	public static final int EDIT_TEXT_FLAG_AUTO_TEXT = 0x0002;
	public static final int EDIT_TEXT_FLAG_DONT_ACCEPT_KEY_REPEATS = 0x0004;
	public static final int EDIT_TEXT_FLAG_JUSTIFY_LEFT = 0x0008;
	public static final int EDIT_TEXT_FLAG_JUSTIFY_RIGHT = 0x0010;
	public static final int EDIT_TEXT_FLAG_JUSTIFY_CENTER = 0x0020;
	public static final int EDIT_TEXT_FLAG_READ_ONLY = 0x0040;
	public static final int EDIT_TEXT_FLAG_INITIALLY_SELECT_ALL = 0x0080;
	public static final int EDIT_TEXT_FLAG_NUMERIC_ONLY = 0x0100;
	public static final int EDIT_TEXT_FLAG_ALPHA_ONLY = 0x0200;
	public static final int EDIT_TEXT_FLAG_IGNORE_NEWLINES = 0x0400;
	public static final int EDIT_TEXT_FLAG_EMAIL_ADDRESS = 0x0800;
	public static final int EDIT_TEXT_FLAG_AUTO_RESIZE = 0x1000;
	public static final int EDIT_TEXT_FLAG_ALL_CAPS = 0x2000;
	public static final int EDIT_TEXT_FLAG_ADVANCE_FOCUS = 0x4000;
	public static final int EDIT_TEXT_FLAG_INITIAL_CAPS = 0x8000;
	public static final int EDIT_TEXT_FLAG_CAN_SUPER_FOCUS = 0x10000;
	
	// Scroll bar flags
	public static final int SCROLL_BAR_FLAG_FLOATING = 0x0001;

	// Check box group flags
	public static final int CHECK_BOX_GROUP_FLAG_MULTI_LINE = 0x0001;

	// Radio group flags
	public static final int RADIO_GROUP_FLAG_MULTI_LINE = 0x0001;

	// Flags for individual check boxes within a check box group
	public static final int CHECK_BOX_IN_GROUP_FLAG_CHECKED = 0x0001;
	
	// Icon label flags
	public static final int ICON_LABEL_FLAG_ALIGN_CENTER = 0x0001;
	public static final int ICON_LABEL_FLAG_ALIGN_TOP = 0x0002;
	public static final int ICON_LABEL_FLAG_ALIGN_BOTTOM = 0x0004;
	private static final int ICON_LABEL_FLAG_USE_TRASH_ICON = 0x0008;
	private static final int ICON_LABEL_FLAG_USE_MAIL_ICON = 0x0010;
	private static final int ICON_LABEL_FLAG_USE_SMS_ICON = 0x0020;
	private static final int ICON_LABEL_FLAG_USE_MMS_ICON = 0x0040;
	private static final int ICON_LABEL_FLAG_USE_IM_ICON = 0x0080;
	private static final int ICON_LABEL_FLAG_USE_PHOTO_ICON = 0x0100;
	private static final int ICON_LABEL_FLAG_USE_ADDRESS_BOOK_ICON = 0x0200;
	private static final int ICON_LABEL_FLAG_USE_PENCIL_ICON = 0x0800;
	private static final int ICON_LABEL_FLAG_USE_SOUND_ICON = 0x1000;

	// List view flags
	public static final int LIST_VIEW_FLAG_HAS_SCROLL_BAR = 0x0001;
	public static final int LIST_VIEW_FLAG_AUTO_RESIZE = 0x0002;
	
	// Active list view flags
	private static final int FLAG_DOES_NOT_HAVE_SCROLL_BAR = 2;

	// Static text flags
	public static final int STATIC_TEXT_FLAG_JUSTIFY_LEFT = 0x0001;
	public static final int STATIC_TEXT_FLAG_JUSTIFY_RIGHT = 0x0002;
	public static final int STATIC_TEXT_FLAG_JUSTIFY_CENTER = 0x0004;
	public static final int STATIC_TEXT_FLAG_DEFAULT_LINE_SPACING = 0x0008;

	// Image flags
	public static final int IMAGE_FLAG_USE_STOP_ICON = 0x0001;
	public static final int IMAGE_FLAG_USE_NOTE_ICON = 0x0002;
	public static final int IMAGE_FLAG_USE_CAUTION_ICON = 0x0004;
	public static final int IMAGE_FLAG_USE_TRASH_ICON = 0x0008;
	
	public static final int IMAGE_FLAG_BITMAP_FROM_ARRAY = 0x0010;
	public static final int IMAGE_FLAG_SCALE_TO_FIT = 0x0020;
	public static final int IMAGE_FLAG_PRESERVE_ASPECT_RATIO = 0x0040;
	
	public static final int IMAGE_FLAG_ALIGN_LEFT = 0x0080;
	public static final int IMAGE_FLAG_ALIGN_RIGHT = 0x0100;
	public static final int IMAGE_FLAG_ALIGN_TOP = 0x0200;
	public static final int IMAGE_FLAG_ALIGN_BOTTOM = 0x0400;
	
	public static final int IMAGE_FLAG_ALIGN_TOP_LEFT = 0x0800;
	public static final int IMAGE_FLAG_ALIGN_TOP_RIGHT = 0x1000;
	public static final int IMAGE_FLAG_ALIGN_BOTTOM_LEFT = 0x2000;
	public static final int IMAGE_FLAG_ALIGN_BOTTOM_RIGHT = 0x4000;
	
	// Shape types
	public static final int SHAPE_TYPE_LINE = 1;
	public static final int SHAPE_TYPE_OVAL = 2;
	public static final int SHAPE_TYPE_RECT = 3;
	public static final int SHAPE_TYPE_ROUND_RECT = 4;
	
	// Shape flags
	public static final int SHAPE_FLAG_FRAMED = 0x0001;
	public static final int SHAPE_FLAG_FILLED = 0x0002;
	public static final int SHAPE_FLAG_HORIZONTAL = 0x0004;
	public static final int SHAPE_FLAG_VERTICAL = 0x0008;
	public static final int SHAPE_FLAG_TOP_LEFT_DIAG = 0x0010;
	public static final int SHAPE_FLAG_TOP_RIGHT_DIAG = 0x0020;
	
	// Icon picker flags
	public static final int ICON_PICKER_FLAG_LARGE = 0x0001;
	public static final int ICON_PICKER_FLAG_MEDIUM = 0x0002;
	public static final int ICON_PICKER_FLAG_SMALL = 0x0004;
	
	// Slider flags
	public static final int FLAG_SLIDER_COMPRESSED = 0x0001;
	public static final int FLAG_SLIDER_WIDTH_PCT = 0x0002;
	
	// Labeled grid flags
	public static final int LABELED_GRID_FLAG_FIXED_LEFT = 0x0001;
	public static final int LABELED_GRID_FLAG_FIXED_RIGHT = 0x0002;
	
	// Check box flags
	public static final int CHECK_BOX_MULTI_LINE = 0x0001;

	// List item flags
	public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_APP = 0x0001;
	public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_CONTAINER = 0x0002;
	public static final int LIST_ITEM_FLAG_EVENT_LISTENER_IS_WINDOW = 0x0004;
	
	// Gradient view flags
	public static final int GRADIENT_FLAG_VERTICAL = 0x0001;
	public static final int GRADIENT_FLAG_HORIZONTAL = 0x0002;
	
	private static final int LIST_ITEM_FLAG_ICON_TRASH = 0x0008;
	private static final int LIST_ITEM_FLAG_ICON_SOUND = 0x0010;
	private static final int LIST_ITEM_FLAG_ICON_MAIL = 0x0020;
	private static final int LIST_ITEM_FLAG_ICON_SMS = 0x0040;
	private static final int LIST_ITEM_FLAG_ICON_MMS = 0x0080;
	private static final int LIST_ITEM_FLAG_ICON_IM = 0x0100;
	private static final int LIST_ITEM_FLAG_ICON_PHOTO = 0x0200;
	private static final int LIST_ITEM_FLAG_ICON_ADDRESS_BOOK = 0x0400;
	
	// Animated bitmap flags
	public static final int ANIMATED_BITMAP_VIEW_LOOP = 0x0001;
	public static final int ANIMATED_BITMAP_VIEW_PRE_DECODE = 0x0002;
	public static final int ANIMATED_BITMAP_VIEW_CONSERVE_MEM = 0x0004;
	public static final int ANIMATED_BITMAP_VIEW_FROM_ARRAY = 0x0008;
	
	// Color values that stand for the view's style colors
	private static final int DEFAULT_BACKGROUND_COLOR = 0x01000000;
	private static final int DEFAULT_FOREGROUND_COLOR = 0x02000000;
	private static final int DEFAULT_FRAME_COLOR = 0x03000000;
	private static final int DEFAULT_LABEL_COLOR = 0x04000000;
	private static final int DEFAULT_SECONDARY_FRAME_COLOR = 0x05000000;
	private static final int DEFAULT_SHADOW_COLOR = 0x06000000;
	private static final int DEFAULT_TEXT_COLOR = 0x07000000;
	private static final int DEFAULT_TEXT_OUTLINE_COLOR = 0x08000000;
	
	private static final int DEFAULT_DISABLED_BACKGROUND_COLOR = 0x09000000;
	private static final int DEFAULT_DISABLED_FOREGROUND_COLOR = 0x0A000000;
	private static final int DEFAULT_DISABLED_FRAME_COLOR = 0x0B000000;
	private static final int DEFAULT_DISABLED_LABEL_COLOR = 0x0C000000;
	private static final int DEFAULT_DISABLED_SECONDARY_FRAME_COLOR =
			0x0D000000;
	private static final int DEFAULT_DISABLED_SHADOW_COLOR = 0x0E000000;
	private static final int DEFAULT_DISABLED_TEXT_COLOR = 0x0F000000;
	private static final int DEFAULT_DISABLED_TEXT_OUTLINE_COLOR = 0x10000000;
	
	private static final int DEFAULT_FOCUSED_BACKGROUND_COLOR = 0x11000000;
	private static final int DEFAULT_FOCUSED_FOREGROUND_COLOR = 0x12000000;
	private static final int DEFAULT_FOCUSED_FRAME_COLOR = 0x13000000;
	private static final int DEFAULT_FOCUSED_LABEL_COLOR = 0x14000000;
	private static final int DEFAULT_FOCUSED_SECONDARY_FRAME_COLOR = 0x15000000;
	private static final int DEFAULT_FOCUSED_SHADOW_COLOR = 0x16000000;
	private static final int DEFAULT_FOCUSED_TEXT_COLOR = 0x17000000;
	private static final int DEFAULT_FOCUSED_TEXT_OUTLINE_COLOR = 0x18000000;
	
	private static final int DEFAULT_LIGHT_TEXT_COLOR = 0x19000000;
	private static final int DEFAULT_LIGHT_SELECTED_TEXT_COLOR = 0x1A000000;
	private static final int DEFAULT_CARET_COLOR = 0x1B000000;
	private static final int DEFAULT_DIVIDER_COLOR = 0x1C000000;
	private static final int DEFAULT_PANE_COLOR = 0x1D000000;
	private static final int DEFAULT_SCROLL_BAR_THUMB_COLOR = 0x1E000000;
	private static final int DEFAULT_SELECTION_BACKGROUND_COLOR = 0x1F000000;
	
	private static final int DEFAULT_DIALOG_TITLE_TEXT_COLOR = 0x20000000;
	private static final int DEFAULT_DIALOG_TITLE_FRAME_COLOR = 0x21000000;
	private static final int DEFAULT_DIALOG_TITLE_OUTLINE_COLOR = 0x22000000;
	private static final int DEFAULT_DIALOG_FRAME_COLOR = 0x23000000;
	private static final int DEFAULT_APP_DIALOG_TITLE_FRAME_COLOR = 0x24000000;
	
	private static final int DEFAULT_SYSTEM_DIALOG_TITLE_TEXT_COLOR = 0x25000000;
	private static final int DEFAULT_SYSTEM_DIALOG_TITLE_FRAME_COLOR =
			0x26000000;
	private static final int DEFAULT_SYSTEM_DIALOG_TITLE_OUTLINE_COLOR =
			0x27000000;
	private static final int DEFAULT_SYSTEM_DIALOG_FRAME_COLOR = 0x28000000;

	private static final int DEFAULT_SYSTEM_ERROR_TITLE_TEXT_COLOR = 0x29000000;
	private static final int DEFAULT_SYSTEM_ERROR_TITLE_FRAME_COLOR =
			0x2A000000;
	private static final int DEFAULT_SYSTEM_ERROR_TITLE_OUTLINE_COLOR =
			0x2B000000;
	private static final int DEFAULT_SYSTEM_ERROR_FRAME_COLOR = 0x2C000000;

	private static final int DEFAULT_WINDOW_SHADOW_COLOR = 0x2D000000;
	private static final int DEFAULT_WINDOW_SHADOW_FRAME_COLOR = 0x2E000000;
	
	private static final int DEFAULT_SPLASH_SCREEN_TEXT_COLOR = 0x2F000000;
	private static final int DEFAULT_SPLASH_SCREEN_TEXT_OUTLINE_COLOR =
			0x30000000;
	
	private static final int DEFAULT_FOREGROUND25_COLOR = 0x31000000;
	private static final int DEFAULT_FOREGROUND50_COLOR = 0x32000000;
	private static final int DEFAULT_FOREGROUND75_COLOR = 0x33000000;
	private static final int DEFAULT_CHOOSER_RING_COLOR = 0x34000000;
	private static final int DEFAULT_CHOOSER_SELECTED_RING_COLOR = 0x35000000;
	private static final int DEFAULT_TITLE_BAR_BACKGROUND_COLOR = 0x36000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR =
			0x37000000;
	private static final int DEFAULT_TITLE_BAR_PILL_COLOR = 0x38000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_PILL_COLOR = 0x39000000;
	private static final int DEFAULT_TITLE_BAR_TEXT_COLOR = 0x3A000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_COLOR =
			0x3B000000;
	private static final int DEFAULT_TITLE_BAR_TEXT_OUTLINE_COLOR = 0x3C000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR =
			0x3D000000;
	private static final int DEFAULT_TITLE_BAR_CLOCK_COLOR = 0x3E000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR =
			0x40000000;
	private static final int DEFAULT_TITLE_BAR_CLOCK_OUTLINE_COLOR = 0x41000000;
	private static final int DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR =
			0x42000000;
	
	private static final int DEFAULT_MENU_FRAME_COLOR = 0x43000000;
	private static final int DEFAULT_MENU_SHADOW_COLOR = 0x44000000;
	private static final int DEFAULT_MENU_SHORTCUT_COLOR = 0x45000000;
	
	private static final int DEFAULT_APP_ALERT_TITLE_TEXT_COLOR = 0x46000000;
	private static final int DEFAULT_APP_ALERT_TITLE_FRAME_COLOR = 0x47000000;
	private static final int DEFAULT_APP_ALERT_TITLE_OUTLINE_COLOR = 0x48000000;
	private static final int DEFAULT_APP_ALERT_FRAME_COLOR = 0x49000000;
	
	private static final int DEFAULT_CHOOSER_RING_DARK_COLOR = 0x4A000000;
	private static final int DEFAULT_CHOOSER_RING_MEDIUM_COLOR = 0x4B000000;
	private static final int DEFAULT_CHOOSER_RING_LIGHT_COLOR = 0x4C000000;
	
	private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_DARK_COLOR =
			0x4D000000;
	private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR =
			0x4E000000;
	private static final int DEFAULT_CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR =
			0x4F000000;
	
	private static final int DEFAULT_LABEL_OUTLINE_COLOR = 0x50000000;
	private static final int DEFAULT_DISABLED_LABEL_OUTLINE_COLOR = 0x51000000;
	private static final int DEFAULT_FOCUSED_LABEL_OUTLINE_COLOR = 0x52000000;
	
	private static final int DEFAULT_MENU_TEXT_COLOR = 0x53000000; 
	private static final int DEFAULT_MENU_TEXT_OUTLINE_COLOR = 0x54000000;
	private static final int DEFAULT_MENU_TEXT_OUTLINE_FILL_COLOR =
			0x55000000;
	private static final int DEFAULT_DISABLED_MENU_TEXT_COLOR = 0x56000000;
	private static final int DEFAULT_DISABLED_MENU_TEXT_OUTLINE_COLOR =
			0x57000000;
	private static final int DEFAULT_DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR =
			0x58000000;
	private static final int DEFAULT_FOCUSED_MENU_TEXT_COLOR = 0x59000000;
	private static final int DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_COLOR =
			0x5A000000;
	private static final int DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR =
			0x5B000000;
	
	private static final int SPLASH_SCREEN_QVGA = 1;
	private static final int SPLASH_SCREEN_WQVGA = 2;

	DialogResourceDecoder(
			Window window, ResourceDatabase db, byte[] dialogData,
			Listener defaultListener)
	{
		this(window, db, dialogData, defaultListener, null);
	}
	
	DialogResourceDecoder(
			Window window, ResourceDatabase db, byte[] dialogData,
			Listener defaultListener, Factory factory)
	{
		// Use default factory if none is specified.
		
		if (factory == null)
			factory = Factory.getDefaultFactory();
		
		m_window = window;
		m_database = db;
		m_data = dialogData;
		m_ptr = 0;
		m_size = dialogData.length;
		m_eventData = 0;
		m_eventArg = null;
		m_listener = defaultListener;
		m_factory = factory;
	}

	DialogWindow decodeDialog()
	{
		int modality = 0;
		int maxControlID = 0;
		int focusControlCount = 0;
		int titleStringID = 0;
		int okResult = Integer.MIN_VALUE;
		int x = -1;
		int y = -1;
		int leftMargin = 0;
		int topMargin = 0;
		int rightMargin = 3;
		int bottomMargin = 0;
		int fontType = FONT_NOT_SPECIFIED;
		int fontSize = 0;
		int viewID = 0;
		
		int initialPosition = m_ptr;
		
		m_isDialog = true;
		
		int dialogSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (dialogSize >= 8)
		{
			modality = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (dialogSize >= 12)
		{
			maxControlID = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			focusControlCount = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}
		
		if (dialogSize >= 16)
		{
			titleStringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}

		if (dialogSize >= 20)
		{
			okResult = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (dialogSize >= 24)
		{
			leftMargin = m_data[m_ptr] & 0xFF;
			m_ptr++;
			topMargin = m_data[m_ptr] & 0xFF;
			m_ptr++;
			rightMargin = m_data[m_ptr] & 0xFF;
			m_ptr++;
			bottomMargin = m_data[m_ptr] & 0xFF;
			m_ptr++;
		}
		
		int width = 0;
		int height = 0;
		if (dialogSize >= 28)
		{
			width = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			height = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			if ((modality & DIALOG_FLAG_WIDTH_PCT) != 0)
				width = (Screen.getWidth() * width) / 100;
			if ((modality & DIALOG_FLAG_HEIGHT_PCT) != 0)
				height = (Screen.getHeight() * height) / 100;
		}
		
		if (dialogSize >= 32)
		{
			x = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			y = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}
		
		if (dialogSize >= 36)
		{
			viewID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		int fontEnd = 0;
		
		if (dialogSize >= 40)
		{
			fontType = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			fontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			if (fontType == FONT_NAMED_INT_ID)
			{
				fontSize = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				fontEnd = 4;
			}
		}

		int sleepScreenMessageID = 0;
		if (dialogSize >= 44 + fontEnd)
		{
			sleepScreenMessageID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += dialogSize - (40 + fontEnd);
		}

		// Modality
		boolean showCancel = false;

		int dialogType;
		
		if ((modality & DIALOG_FLAG_SYSTEM_DIALOG) != 0)
			dialogType = DialogWindow.SYSTEM_DIALOG_STYLE;
		else if ((modality & DIALOG_FLAG_SYSTEM_ERROR_DIALOG) != 0)
			dialogType = DialogWindow.SYSTEM_ERROR_STYLE;
		else if ((modality & DIALOG_FLAG_APP_ALERT_STYLE) != 0)
			dialogType = DialogWindow.APP_ALERT_STYLE;
		else
			dialogType = DialogWindow.APP_DIALOG_STYLE;
		
		if ((modality & DIALOG_FLAG_SHOW_CANCEL) != 0)
			showCancel = true;
			
		DialogWindow result;
		
		if (m_window != null)
		{
			result = (DialogWindow) (m_window);
			result.setWindowStyle(dialogType);
			result.setShowCancel(showCancel);
		}
		
		else if (viewID != 0)
		{
			String cName = m_database.getString(viewID);
			result = (DialogWindow) m_factory.createView(cName);
			if (result == null)
				return null;

			result.setWindowStyle(dialogType);
			result.setShowCancel(showCancel);
		}
		
		else
			result = new DialogWindow("", dialogType, showCancel);
		
		result.setOverrideMaxWidth(
				(modality & DIALOG_FLAG_OVERRIDE_MAX_WIDTH) != 0);
		
		if ((modality & DIALOG_FLAG_VERTICAL_LAYOUT) != 0)
			result.setLayoutBottomFrameButtonsVertically(true);

		m_eventArg = result;
		
		if (m_listener == null)
			m_listener = result;
		
		if (sleepScreenMessageID != 0)
		{
			String message = m_database.getString(sleepScreenMessageID);
			result.setSleepScreenMessage(message);
		}
		
		// Set the maximum control ID
		
		if (maxControlID != 0)
			result.setMaxControlID(maxControlID);
		
		// If the dialog has focus order labels, allocate the array for
		// translating labels to views
		
		if (focusControlCount != 0)
			m_viewFocusMap = new View[focusControlCount + 1];
		
		// Decode the dialog title
		
		if (titleStringID != 0)
		{
			String title = m_database.getString(titleStringID);
			if (isHTML(title))
				result.setTitle(HTML.fromHTML(title));
			else
				result.setTitle(title);
		}
		
		// Add a frame button for the given result

		if (okResult != Integer.MIN_VALUE)
		{
			result.addFrameButton(
					DialogWindow.BOTTOM_POSITION1, Strings.get(SystemStrings.ID_DONE),
					okResult, m_eventData, m_eventArg, '\u0002');
		}
		
		if ((modality & DIALOG_FLAG_CANCEL_IS_DEFAULT) != 0)
			result.setDefaultFrameButton(DialogWindow.TOP_POSITION1);
		else if ((modality & DIALOG_FLAG_DONE_IS_DEFAULT) != 0)
			result.setDefaultFrameButton(DialogWindow.BOTTOM_POSITION1);

		boolean forceDrawBottomFrame =
				(modality & DIALOG_FLAG_DRAW_BOTTOM_FRAME) != 0;

		if (forceDrawBottomFrame)
			result.setForceDrawBottomFrame(true);

		// Figure out what the size should be
		
		int maxWidth = Screen.getWidth() * 90 / 100;
		int maxHeight = Screen.getHeight() * 90 / 100;

		int maxDialogWidth = DialogWindow.getMaxWidth();
		if (maxWidth > maxDialogWidth)
			maxWidth = maxDialogWidth;
		
		if (width == 0)
		{
			if (height == 0)
				result.setSize(maxWidth, maxHeight);
			else
				result.setSize(maxWidth, height);
		}
		
		else
		{
			if (height == 0)
				result.setSize(width, maxHeight);
			else
				result.setSize(width, height);
		}
		
		// Set the event listeners
		
		result.setListener(m_listener);
		result.setDefaultListener(m_listener);
		
		// Loop through the controls
		
		Font font = getFont(fontType, fontSize);
		
		result.setReflowAdjustHeight(false);
		while (m_ptr < initialPosition + m_size)
		{
			decodeControl(result, result, font);
		}
		result.setReflowAdjustHeight(true);

		// Now update the size of the dialog to reflect the resource,
		// now that its controls have been added
		
		if (width != 0)
			result.setAutoSizeWidth(false);
		if (height != 0)
			result.setAutoSizeHeight(false);
		
		result.snapToChildren(
				leftMargin, rightMargin, topMargin, bottomMargin);
		
		if (width != 0 || height != 0)
		{
			if (width != 0)
			{
				if (height != 0)
					result.setSize(width, height);
				else
					result.setWidth(width);
			}
			else
				result.setHeight(height);
		}
		
		// Center properly
		
		if ((modality & DIALOG_FLAG_CENTER_HORIZONTALLY) != 0 &&
				(modality & DIALOG_FLAG_CENTER_VERTICALLY) != 0)
			result.setAutoCenter(true);
		
		else
		{
			result.setAutoCenter(false);
			
			if (x != -1 || y != -1)
				result.setPosition(y, x);
			
			if ((modality & DIALOG_FLAG_CENTER_HORIZONTALLY) != 0)
				result.centerHorizontal();
			if ((modality & DIALOG_FLAG_CENTER_VERTICALLY) != 0)
				result.centerVertical();
			
			if ((modality & DIALOG_FLAG_CENTER_UNDER_TITLE_BAR) != 0)
				result.centerUnderTitleBar();
		}

		adjustFocusOrder(result, focusControlCount, result.getNumTopFrameButtons());
		
		return result;
	}
	
	// Reorganizes result's children to fit the order prescribed in this
	// resource.
	
	private void adjustFocusOrder(Container result,
			int focusControlCount, int minInsertionPoint)
	{
		if (focusControlCount < 1)
			return;
		
		// Find the lowest index of any child that wants focus for other reasons
		
		int insertionPoint = minInsertionPoint;
		int size = result.childCount();
		
		for (int i = minInsertionPoint; i < size; i++)
		{
			if (result.getChildAt(i).getAcceptFocus())
			{
				insertionPoint = i;
				break;
			}
		}
		
		// Find the lowest index of any controls that are labeled with a focus order
		// and that are below insertionPoint (if there are any such controls, then
		// we will have to insert the focused controls before them)
		
		for (int i = 1; i <= focusControlCount; i++)
		{
			View control = m_viewFocusMap[i];
			if (control == null)
				continue;
			int index = result.getChildIndex(control);
			if (index < minInsertionPoint || index >= insertionPoint)
				continue;
			insertionPoint = index;
		}
		
		// Now do the actual moving of focus controls
		
		for (int i = 1; i <= focusControlCount; i++)
		{
			View focusControl = m_viewFocusMap[i];
			if (focusControl != null)
				result.moveChildToIndex(focusControl, i - 1 + insertionPoint);
		}
	}
	
	void addToContainerFromDialogResource(Container result)
	{
		Window window = result.getWindow();
		int modality = 0;
		int maxControlID = 0;
		int focusControlCount = 0;
		int width = 0;
		int height = 0;
		int fontType = FONT_NOT_SPECIFIED;
		int fontSize = 0;
		
		int initialPosition = m_ptr;
		int indexOfFirstNewChild = result.childCount();
		
		m_isDialog = false;
		
		int dialogSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (dialogSize >= 8)
		{
			modality = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (dialogSize >= 12)
		{
			maxControlID = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			focusControlCount = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}
		
		if (dialogSize >= 16)
		{
			m_ptr += 4; // Skip the title
		}

		if (dialogSize >= 20)
		{
			m_ptr += 4; // Skip OK result
		}
		
		if (dialogSize >= 24)
		{
			m_ptr += 4; // Skip the margins
		}
		
		if (dialogSize >= 28)
		{
			width = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			height = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			if ((modality & DIALOG_FLAG_WIDTH_PCT) != 0)
				width = (Screen.getWidth() * width) / 100;
			if ((modality & DIALOG_FLAG_HEIGHT_PCT) != 0)
				height = (Screen.getHeight() * height) / 100;
		}
		
		if (dialogSize >= 32)
		{
			m_ptr += 4; // Skip the position
		}
		
		if (dialogSize >= 36)
		{
			m_ptr += 4; // Skip the custom class ID
		}
		
		if (dialogSize >= 40)
		{
			fontType = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			fontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}

		if (dialogSize >= 44)
		{
			if (fontType == FONT_NAMED_INT_ID)
				fontSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += dialogSize - 40;
		}

		m_eventArg = window;
		
		if (m_listener == null)
			m_listener = result;
		
		// Set the maximum control ID
		
		if (maxControlID != 0)
			window.setMaxControlID(maxControlID);
		
		// If the dialog has focus order labels, allocate the array for
		// translating labels to views
		
		if (focusControlCount != 0)
			m_viewFocusMap = new View[focusControlCount + 1];
		
		// Size the container to the specified dimension
		
		if (width != 0 || height != 0)
			result.setSize(width, height);
		
		// Loop through the controls
		
		Font font = getFont(fontType, fontSize);
		
		while (m_ptr < initialPosition + m_size)
		{
			decodeControl(window, result, font);
		}
		adjustFocusOrder(result, focusControlCount, indexOfFirstNewChild);
	}
	
	Container addToContainerFromContainerResource(Container parent)
	{
		Window window = parent.getWindow();
		int maxControlID = 0;
		int focusControlCount = 0;
		
		int indexOfFirstNewChild = parent.childCount();
		
		m_isDialog = false;
		
		int containerSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (containerSize >= 8)
		{
			maxControlID = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			focusControlCount = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}

		if (containerSize >= 12)
		{
			// Skip the rest of the header
			m_ptr += containerSize - 8;
		}

		m_eventArg = window;
		
		if (m_listener == null)
			m_listener = parent;
		
		mIDOffset = window.getMaxDescendantID();
		if (parent.childCount() == 0)
		{
			parent.setIDOffset(mIDOffset);
		}
		
		// Set the maximum control ID
		
		if (maxControlID != 0)
			window.setMaxControlID(maxControlID + mIDOffset);
		
		// If the dialog has focus order labels, allocate the array for
		// translating labels to views
		
		if (focusControlCount != 0)
			m_viewFocusMap = new View[focusControlCount + 1];
		
		// Decode the single top-level container
		
		Container resultContainer = (Container) decodeControl(window, parent, null);

		adjustFocusOrder(parent, focusControlCount, indexOfFirstNewChild);
		
		View defaultFocus = window.getDefaultFocus();
		if (defaultFocus != null && resultContainer.isDescendant(defaultFocus))
			window.setFocusedDescendant(defaultFocus);
		
		return resultContainer;
	}
	
	ScreenWindow decodeScreen()
	{
		int maxChildID = 0;
		int focusControlCount = 0;
		int flags = 0;
		int menuResourceID = 0;
		int titleStringID = 0;
		int titleBitmapID = 0;
		int labelStringID = 0;
		int titleFontType = FONT_NOT_SPECIFIED;
		int titleFontSize = 0;
		int subLabelFontType = FONT_NOT_SPECIFIED;
		int subLabelFontSize = 0;
		int labelFontType = FONT_NOT_SPECIFIED;
		int labelFontSize = 0;
		// 0xFF000000 means no background color was specified
		int screenBackgroundColor = 0xFF000000;
		int viewID = 0;
		
		int initialPosition = m_ptr;
		
		m_isDialog = false;
        
		int screenSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (screenSize >= 8)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (screenSize >= 12)
		{
			menuResourceID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (screenSize >= 16)
		{
			titleStringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (screenSize >= 20)
		{
			titleBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (screenSize >= 24)
		{
			maxChildID = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			focusControlCount = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}

		if (screenSize >= 28)
		{
			labelStringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (screenSize >= 32)
		{
			viewID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (screenSize >= 36)
		{
			int labelFontEnd;
			
			titleFontType = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			titleFontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			if (titleFontType == FONT_NAMED_INT_ID)
			{
				titleFontSize = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				labelFontEnd = 8;
			}
			else
				labelFontEnd = 4;

			if (screenSize >= 36 + labelFontEnd)
			{
				subLabelFontType = ByteArray.readShort(m_data, m_ptr);
				m_ptr += 2;
				subLabelFontSize = ByteArray.readShort(m_data, m_ptr);
				m_ptr += 2;

				if (subLabelFontType == FONT_NAMED_INT_ID)
				{
					subLabelFontSize = ByteArray.readInt(m_data, m_ptr);
					m_ptr += 4;
					labelFontEnd += 8;
				}
				else
					labelFontEnd += 4;
			}
			
			if (screenSize >= 36 + labelFontEnd)
			{
				labelFontType = ByteArray.readShort(m_data, m_ptr);
				m_ptr += 2;
				labelFontSize = ByteArray.readShort(m_data, m_ptr);
				m_ptr += 2;

				if (labelFontType == FONT_NAMED_INT_ID)
				{
					labelFontSize = ByteArray.readInt(m_data, m_ptr);
					m_ptr += 4;
					labelFontEnd += 8;
				}
				else
					labelFontEnd += 4;
			}
			
			if (screenSize >= 36 + labelFontEnd)
			{
				screenBackgroundColor = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;

				m_ptr += screenSize - (36 + labelFontEnd);
			}
		}
		
		ScreenWindow result;
		
		if (m_window != null)
			result = (ScreenWindow) (m_window);
		else if (viewID != 0)
		{
			String cName = m_database.getString(viewID);
			result = (ScreenWindow) m_factory.createView(cName);
			if (result == null)
				return null;

		}
		else
			result = new ScreenWindow();
		
		m_eventArg = result;
		
		if (m_listener == null)
			m_listener = result;
		
		// Full-screen?
		
		if ((flags & SCREEN_FLAG_FULL_SCREEN) != 0)
			result.setFullScreen(true);
		
		if ((flags & SCREEN_FLAG_SHOW_MARQUEE_OVER_FULL_SCREEN) != 0)
			result.setShowFullScreenMarquee(true);
		
		// Set the background color

		screenBackgroundColor = convertDefaultColor(screenBackgroundColor, result);
		if (screenBackgroundColor != 0xFF000000)
			result.setBackgroundColor(screenBackgroundColor);		
		
		// Install the menu

		if (menuResourceID != 0)
		{
			Menu menu = result.getActionMenu();
			m_database.addToMenuFromResource(menu,
					menuResourceID, m_listener, result);
		}
		
		// Set the title
		
		if (titleStringID != 0)
		{
			String title = m_database.getString(titleStringID);
			if (titleFontType == FONT_NOT_SPECIFIED)
			{
				if (isHTML(title))
					result.setTitle(HTML.fromHTML(title));
				else
					result.setTitle(title);
			}

			else
			{
				Font font = getFont(titleFontType, titleFontSize);

				if (isHTML(title))
					result.setTitle(HTML.fromHTML(title), font);
				else
					result.setTitle(title, font);
			}
		}
		
		// Set the icon
		
		if (titleBitmapID != 0)
			result.setIcon(m_database.getBitmap(titleBitmapID));
		
		// Set the maximum child ID
		
		if (maxChildID != 0)
			result.setMaxChildID(maxChildID);
		
		// If the screen has focus order labels, allocate the array for
		// translating labels to views
		
		if (focusControlCount != 0)
			m_viewFocusMap = new View[focusControlCount + 1];
		
		// Set the sub-title
		
		if (labelStringID != 0)
		{
			String label = m_database.getString(labelStringID);
			if (subLabelFontType == FONT_NOT_SPECIFIED)
				result.setSubTitle(label);
			else
			{
				Font font = getFont(subLabelFontType, subLabelFontSize);
				result.setSubTitle(label, font);
			}
		}

		// Decode the child controls
		
		Font font = getFont(labelFontType, labelFontSize);

		result.setDefaultListener(m_listener);
		
		while (m_ptr < initialPosition + m_size)
		{
			decodeControl(result, result, font);
		}
		
		adjustFocusOrder(result, focusControlCount, 0);
		
		return result;
	}
	
	SplashScreen decodeSplashScreen(SplashScreen result)
	{
		int maxChildID = 0;
		int fontType = FONT_NOT_SPECIFIED;
		int fontSize = 0;
		int viewID = 0;
		
		int initialPosition = m_ptr;
		
		m_isDialog = false;
        
		int screenSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (screenSize >= 8)
		{
			maxChildID = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			m_ptr += 2; // Unused
		}
		
		if (screenSize >= 12)
		{
			viewID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		int fontEnd = 0;
		
		if (screenSize >= 16)
		{
			fontType = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			fontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			if (fontType == FONT_NAMED_INT_ID)
			{
				fontSize = ByteArray.readInt(m_data, m_ptr);
				
				fontEnd = 4;
				m_ptr += 4;
			}
		}

		int splashFlags = 0;
		
		if (screenSize >= 20 + fontEnd)
		{
			splashFlags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += screenSize - (16 + fontEnd);
		}
		
		if (result == null)
		{
			if (viewID != 0)
			{
				String cName = m_database.getString(viewID);
				result = (SplashScreen) m_factory.createView(cName);
				if (result == null)
					return null;
			}
			else
				result = new SplashScreen();
		}
		
		// Flags
		
		if ((splashFlags & SPLASH_SCREEN_QVGA) != 0)
			result.setType(1);
		else if ((splashFlags & SPLASH_SCREEN_WQVGA) != 0)
			result.setType(2);
		else
			result.setType(0);
		
		m_eventArg = result;
		
		if (m_listener == null)
			m_listener = result;
		
		if (maxChildID != 0)
			result.setMaxChildID(maxChildID);
		
		// Decode the child controls
		
		mUsingDefaultSplashFont = fontType == FONT_NOT_SPECIFIED;
		Font font = mUsingDefaultSplashFont
				? Font.findSplashScreenFont()
				: getFont(fontType, fontSize);

		result.setDefaultListener(m_listener);
		
		while (m_ptr < initialPosition + m_size)
		{
			decodeControl(result.getWindow(), result, font);
		}

		mUsingDefaultSplashFont = false;
		
		return result;
	}
	
	private View decodeControl(
			Window window, Container parent, Font defaultFont)
	{
		short viewType = 0;
		short viewFlags = 0;
		short controlID = 0;
		short focusControlLabel = 0;
		char ytype = POSITION_EXPLICIT_TOP;
		short y = 0;
		short yControl = 0;
		char xtype = POSITION_EXPLICIT_LEFT;
		short x = 0;
		short xControl = 0;
		char widthType = CONTROL_WIDTH_AUTO;
		short width = 0;
		char heightType = CONTROL_HEIGHT_AUTO;
		short height = 0;
		int onSelect = Integer.MIN_VALUE;
		int label = 0;
		int value = 0;
		int fontType = FONT_NOT_SPECIFIED;
		int fontSize = 0;
		// 0xFF000000 means no background color was specified
		int backgroundColor = 0xFF000000;
		View result = null;
		Container container = null;
		Control control = null;
		int viewID = 0;
		
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		viewType = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		viewFlags = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		controlID = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		focusControlLabel = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		ytype = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		yControl = (byte) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		y = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		xtype = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		xControl = (byte) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		x = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;

		if (controlSize >= 24)
		{
			widthType = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;
			m_ptr++; // Skip byte reserved for expansion
			width = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}

		if (controlSize >= 28)
		{
			heightType = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;
			m_ptr++; // Skip byte reserved for expansion
			height = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}

		if (controlSize >= 32)
		{
			onSelect = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 36)
		{
			label = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 40)
		{
			value = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}

		if (controlSize >= 44)
		{
			backgroundColor = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}

		int fontEnd = 0;
		if (controlSize >= 48)
		{
			fontType = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			fontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			if (fontType == FONT_NAMED_INT_ID)
			{
				fontSize = ByteArray.readInt(m_data, m_ptr);
				fontEnd = 4;
				m_ptr += 4;
			}
		}

		if (controlSize >= 52 + fontEnd)
		{
			viewID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		Font font = getFont(fontType, fontSize);
		if (font != null)
			defaultFont = font;
				
		// Instantiate if it's a custom subclass
		
		if (viewID != 0)
		{
			String cName = m_database.getString(viewID);
			result = m_factory.createView(cName);
			if (result == null)
			{
				skipSpecificControlOptions();
				return null;
			}
				
			// Cast the custom view according to its declared type
			
			switch (viewType)
			{
			case CONTROL_TYPE_CONTAINER:
			case CONTROL_TYPE_SCROLL_VIEW:
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
			case CONTROL_TYPE_LABELED_GRID:
			case CONTROL_TYPE_TABBED_CONTAINER:
				
				container = (Container) result;
				break;
				
			case CONTROL_TYPE_IMAGE:
			case CONTROL_TYPE_VIEW:
			case CONTROL_TYPE_RADIO_STATUS_VIEW:
			case CONTROL_TYPE_BATTERY_STATUS_VIEW:
			case CONTROL_TYPE_SHAPE_LINE:
			case CONTROL_TYPE_SHAPE_OVAL:
			case CONTROL_TYPE_SHAPE_RECT:
			case CONTROL_TYPE_SHAPE_ROUND_RECT:
			case CONTROL_TYPE_ACTIVE_LIST_VIEW:
			case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:
			case CONTROL_TYPE_GRADIENT_VIEW:
				
				break;
				
			default:
				
				control = (Control) result;
				container = control;
				break;
			}
		}
		
		// If there is no subclass, choose the class based on the control
		// type
		
		else
		{
			switch (viewType)
			{
			case CONTROL_TYPE_SHAPE_LINE:
				
				result = new Line();
				break;
				
			case CONTROL_TYPE_SHAPE_OVAL:
				
				result = new Oval();
				break;
				
			case CONTROL_TYPE_SHAPE_RECT:
				
				result = new Rectangle();
				break;
				
			case CONTROL_TYPE_SHAPE_ROUND_RECT:
				
				result = new RoundedRect();
				break;
				
			case CONTROL_TYPE_GRADIENT_VIEW:

				result = new GradientView();
				break;

			case CONTROL_TYPE_VIEW:
				
				result = new View();
				break;
				
			case CONTROL_TYPE_IMAGE:
				
				result = new ImageView();
				break;
				
			case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:
				
				result = new AnimatedBitmapView();
				break;
				
			case CONTROL_TYPE_LINK_VIEW:
				
				container = new LinkView();
				result = container;
				break;
				
			case CONTROL_TYPE_RADIO_STATUS_VIEW:
				
				result = new RadioStatusView();
				break;
				
			case CONTROL_TYPE_BATTERY_STATUS_VIEW:
				
				result = new BatteryStatusView();
				break;
				
			case CONTROL_TYPE_CONTAINER:
				
				container = new Container();
				result = container;
				break;
				
			case CONTROL_TYPE_SCROLL_VIEW:
				
				container = new ScrollView();
				result = container;
				break;
				
			case CONTROL_TYPE_TABBED_CONTAINER:
				
				container = new TabbedContainer();
				result = container;
				break;
				
			case CONTROL_TYPE_ACTIVE_LIST_VIEW:
				
				result = new ActiveListView();
				break;

			case CONTROL_TYPE_LABELED_GRID:
				
				container = new LabeledGrid();
				result = container;
				break;
				
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
				
				container = new RoundRectContainer();
				result = container;
				break;
				
			default:
				
				control = getControlForType(viewType);
				container = control;
				result = container;
				break;
			}
		}
		
		if (container != null && mIDOffset != 0)
		{
			container.setIDOffset(mIDOffset);
			if (m_container == null)
				m_container = container;
		}

		// Add the child control
		
		if (result != null && viewType != CONTROL_TYPE_FRAME_BUTTON)
		{
			parent.addChild(result, controlID);
			if (focusControlLabel != 0)
				m_viewFocusMap[focusControlLabel] = result;
		}
		
		// Loop through the options
		
		int nextKey;
		int nextValue;
		
		int optionCount = (controlSize - (48 + fontEnd)) / 8;
		if (optionCount <= 0)
			optionCount = 0;

		int eventData = controlID;
		int eventAction = 0;

		// Frame buttons collect their focus options on a stand-in view
		View optionsSubject = result;
		if (viewType == CONTROL_TYPE_FRAME_BUTTON)
			optionsSubject = new View();

		for (int i = 0; i < optionCount; i++)
		{
			nextKey = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			nextValue = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			switch (nextKey)
			{
			case 1165378676: // Event data

				eventData = nextValue;
				break;
				
			case 1165383528: // Event action

				eventAction = nextValue;
				break;
				
			case 1416385648: // Tool tip
				
				String toolTip = m_database.getString(nextValue);
				if (control != null && toolTip != null)
					control.setToolTip(toolTip);
				break;
			
			case 1717793604: // Focus traversal policy 3

				if (optionsSubject != null)
				{
					optionsSubject.setFocusTraversalPolicy(
							3, nextValue + mIDOffset);
				}
				break;

			case 1717793612: // Focus traversal policy 1

				if (optionsSubject != null)
				{
					optionsSubject.setFocusTraversalPolicy(
							1, nextValue + mIDOffset);
				}
				break;

			case 1717793618: // Focus traversal policy 0

				if (optionsSubject != null)
				{
					optionsSubject.setFocusTraversalPolicy(
							0, nextValue + mIDOffset);
				}
				break;

			case 1717793621: // Focus traversal policy 2

				if (optionsSubject != null)
				{
					optionsSubject.setFocusTraversalPolicy(
							2, nextValue + mIDOffset);
				}
				break;
				
			case 1750034022: // Horizontal offset
				
				xControl = (short) nextValue;
				break;
				
			case 1984915046: // Vertical offset
				
				yControl = (short) nextValue;
				break;

			default:
				
				if (result != null)
					result.setKeyedValue(nextKey, nextValue);
				break;
			}
		}

		// Set the title, if this view has one
		
		String title = "";
		
		if (label != 0)
		{
			title = m_database.getString(label);
			if (control != null && viewType != CONTROL_TYPE_RING_TONE_PICKER)
			{
				if (isHTML(title))
					control.setTitle(HTML.fromHTML(title));
				else
					control.setTitle(title);
			}
		}
		
		// Set border attributes
		
		if (control != null)
		{
			if ((viewFlags & CONTROL_FLAG_HAS_BORDER) != 0)
				control.setHasBorder(true);
			else if ((viewFlags & CONTROL_FLAG_DOES_NOT_HAVE_BORDER) != 0)
				control.setHasBorder(false);
		}
		else if (viewType == CONTROL_TYPE_ACTIVE_LIST_VIEW)
		{
			if ((viewFlags & CONTROL_FLAG_DOES_NOT_HAVE_BORDER) != 0)
			{
				ActiveListView activeList = (ActiveListView) result;
				activeList.setHasBorder(false);
			}
		}
		
		// Set the font
		
		if (control != null && defaultFont != null && control != null)
		{
			switch (viewType)
			{
			case CONTROL_TYPE_STATIC_TEXT:
			case CONTROL_TYPE_STATIC_TEXT_BOX:
			case CONTROL_TYPE_EDIT_TEXT:
			case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
			case CONTROL_TYPE_PASSWORD_FIELD:
			case CONTROL_TYPE_TEXT_FIELD:
				
				TextControl text = (TextControl) control;
				text.setFont(defaultFont);
				break;
				
			case CONTROL_TYPE_LIST_VIEW:
				
				ListView listView = (ListView) control;
				listView.setFont(defaultFont);
				break;
				
			default:
				
				break;
			}
		}
		
		// Set the position and size
		
		boolean positionedY = false;
		boolean positionedX = false;
		boolean sizedByWidth = false;
		boolean sizedByHeight = false;
		boolean dynamicPosition =
				(viewFlags & CONTROL_FLAG_POSITION_DYNAMICALLY) != 0;
		boolean dynamicSize =
				(viewFlags & CONTROL_FLAG_RESIZE_DYNAMICALLY) != 0;

		try
		{
			if (result != null)
			{
				// Set the Y position now unless it depends on the view's
				// own height
				
				switch (ytype)
				{
				case POSITION_EXPLICIT_BOTTOM:
				case POSITION_ABOVE_CONTROL:
				case POSITION_ALIGN_BOTTOM_WITH_CONTROL:
				case POSITION_ALIGN_VERTICALLY_WITH_CONTROL:
				case POSITION_ALIGN_WITH_PARENT_BOTTOM:
				case POSITION_CENTER_VERTICALLY:
					
					break;
					
				default:
					
					setViewVerticalPosition(window, parent, result, ytype, yControl, y, m_isDialog, dynamicPosition);
					positionedY = true;
					break;
				}
				
				// Set the X position now unless it depends on the view's
				// own width
				
				switch (xtype)
				{
				case POSITION_EXPLICIT_RIGHT:
				case POSITION_TO_LEFT_OF_CONTROL:
				case POSITION_ALIGN_RIGHT_WITH_CONTROL:
				case POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL:
				case POSITION_ALIGN_WITH_PARENT_RIGHT:
				case POSITION_CENTER_HORIZONTALLY:
					
					break;
					
				default:
					
					setViewHorizontalPosition(window, parent, result, xtype, xControl, x, m_isDialog,
							dynamicPosition);
					positionedX = true;
					break;
				}
				
				// With a given width and automatic height, let certain
				// controls fit their height first
				
				if (widthType != CONTROL_WIDTH_AUTO && heightType == CONTROL_HEIGHT_AUTO)
				{
					switch (viewType)
					{
					case CONTROL_TYPE_BUTTON:
					case CONTROL_TYPE_MULTI_MODE_BUTTON:
						
						Button button = (Button) result;
						button.resizeHeightToFit();
						break;
						
					case CONTROL_TYPE_STATIC_TEXT:
						
						StaticText staticText = (StaticText) result;
						staticText.calcSizeToFit();
						break;
						
					case CONTROL_TYPE_CHECK_BOX:
						
						CheckBox checkbox = (CheckBox) result;
						checkbox.calcSize();
						break;
						
					default:
						
						break;
					}
				}

				// Fill sizes need the matching position to be set first

				switch (widthType)
				{
				case CONTROL_WIDTH_AUTO:
					
					break;
					
				case CONTROL_WIDTH_FILL_TO_LEFT:
				case CONTROL_WIDTH_FILL_TO_RIGHT:
					
					if (!positionedX)
						break;
					
				default:
							
					setViewWidth(window, parent, result, viewType, widthType, width, m_isDialog,
							dynamicSize);
					sizedByWidth = true;
					break;
				}

				switch (heightType)
				{
				case CONTROL_HEIGHT_AUTO:
					
					break;
					
				case CONTROL_HEIGHT_FILL_TO_TOP:
				case CONTROL_HEIGHT_FILL_TO_BOTTOM:
					
					if (!positionedY)
						break;
					
				default:
					
					setViewHeight(window, parent, result, viewType, heightType, height, m_isDialog, dynamicSize);
					sizedByHeight = true;
					break;
				}
			}
			
			if (container != null)
				container.setReflowAdjustHeight(false);

			// Set initial focus, or set no default button in the case there
			// is no initial focus specified
			
			if ((viewFlags & CONTROL_FLAG_INITIAL_FOCUS) != 0)
			{
				window.setDefaultFocus(result);
				if (m_isDialog && viewType != CONTROL_TYPE_FRAME_BUTTON)
					((DialogWindow) window).setNoDefaultFrameButton();
			}
			
			switch (viewType)
			{
			case CONTROL_TYPE_CONTAINER:
				
				decodeContainer(container, window, defaultFont);
				break;
				
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
				
				decodeRoundRectContainer((RoundRectContainer) container, window, defaultFont);
				break;
				
			case CONTROL_TYPE_PROGRESS_BAR:
				
				decodeProgressBarControl((ProgressBar) control);
				break;
				
			case CONTROL_TYPE_CONTROL:
			case CONTROL_TYPE_VIEW:
			case CONTROL_TYPE_BATTERY_STATUS_VIEW:
			case CONTROL_TYPE_RADIO_STATUS_VIEW:
				
				skipSpecificControlOptions();
				break;
				
			case CONTROL_TYPE_SCROLL_VIEW:
				
				decodeScrollView((ScrollView) container, window, defaultFont);
				break;
				
			case CONTROL_TYPE_TABBED_CONTAINER:
				
				decodeTabbedContainer((TabbedContainer) result, window, defaultFont);
				break;
				
			case CONTROL_TYPE_BUTTON:
				
				decodeButtonControl((Button) control);
				break;
				
			case CONTROL_TYPE_ANIMATED_BITMAP_VIEW:

				decodeAnimatedBitmapView((AnimatedBitmapView) result, sizedByWidth, sizedByHeight);
				break;
				
			case CONTROL_TYPE_LABELED_GRID:
				
				decodeLabeledGrid((LabeledGrid) result, window, defaultFont);
				break;
				
			case CONTROL_TYPE_MULTI_MODE_BUTTON:
				
				decodeMultiModeButton((MultiModeButton) control, sizedByWidth, sizedByHeight);
				break;
				
			case CONTROL_TYPE_STATIC_TEXT:
				
				decodeStaticTextControl((StaticText) control);
				break;
				
			case CONTROL_TYPE_SHAPE_LINE:
			case CONTROL_TYPE_SHAPE_OVAL:
			case CONTROL_TYPE_SHAPE_RECT:
			case CONTROL_TYPE_SHAPE_ROUND_RECT:
				
				decodeShape((Geometry) result);
				break;
				
			case CONTROL_TYPE_STATIC_TEXT_BOX:
				
				decodeStaticTextBox((StaticTextBox) control);
				break;
				
			case CONTROL_TYPE_EDIT_TEXT:
			case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
			case CONTROL_TYPE_PASSWORD_FIELD:
			case CONTROL_TYPE_TEXT_FIELD:
				
				decodeEditTextControl((EditText) control, viewType, window);
				break;
				
			case CONTROL_TYPE_CHECK_BOX:
				
				decodeCheckBoxControl((CheckBox) control);
				break;
				
			case CONTROL_TYPE_RADIO_BUTTON:
				
				decodeRadioButtonControl((RadioButton) control);
				break;
				
			case CONTROL_TYPE_LIST_VIEW:
				
				decodeListView((ListView) control, parent, window);
				break;
				
			case CONTROL_TYPE_ACTIVE_LIST_VIEW:
				
				decodeActiveListView((ActiveListView) result);
				break;
				
			case CONTROL_TYPE_LINK_VIEW:
				
				decodeLinkView((LinkView) result, viewFlags);
				break;
				
			case CONTROL_TYPE_SCROLL_BAR:
				
				decodeScrollBarControl((Scrollbar) control);
				break;
				
			case CONTROL_TYPE_IMAGE:
				
				decodeImageView((ImageView) result);
				break;
					
			case CONTROL_TYPE_SLIDER:
				
				decodeSliderControl((Slider) control);
				break;
				
			case CONTROL_TYPE_RING_TONE_PICKER:
				
				decodeRingTonePicker((RingTonePicker) control, title);
				break;
				
			case CONTROL_TYPE_FRAME_BUTTON:
				
				decodeFrameButton((DialogWindow) window, title,
						(viewFlags & CONTROL_FLAG_INITIAL_FOCUS) != 0,
						(viewFlags & CONTROL_FLAG_DISABLED) != 0, onSelect,
						eventData, eventAction, controlID, optionsSubject);
				return null;
				
			case CONTROL_TYPE_POPUP_MENU:
				
				decodePopupMenu((PopupMenu) control, window);
				break;
				
			case CONTROL_TYPE_ICON_LABEL:
				
				decodeIconLabel((IconLabel) control);
				break;
				
			case CONTROL_TYPE_DATE_PICKER:
				
				decodeDatePicker((DatePicker) control);
				break;

			case CONTROL_TYPE_DATE_EDITOR:
				
				decodeDateEditor((DateTimeEditor) control);
				sizedByWidth = false;
				break;
					
			case CONTROL_TYPE_NUMBER_EDITOR:
				
				decodeNumberEditor((NumberEditor) control);
				break;
					
			case CONTROL_TYPE_GROUP_BOX:
				
				decodeGroupBox((GroupBox) control, window, defaultFont);
				break;
				
			case CONTROL_TYPE_ICON_PICKER:
				
				decodeIconPicker((IconPicker) control);
				break;
				
			case CONTROL_TYPE_RADIO_BUTTON_GROUP:
				
				if (isHTML(title))
					decodeRadioButtonGroup((RadioGroup) control, HTML.fromHTML(title), value);
				else
					decodeRadioButtonGroup((RadioGroup) control, title, value);
				break;
			
			case CONTROL_TYPE_GRADIENT_VIEW:
				
				decodeGradientView((GradientView) result);
				break;
				
			case CONTROL_TYPE_CHECK_BOX_GROUP:
				
				if (isHTML(title))
					decodeCheckBoxGroup((CheckBoxGroup) control, HTML.fromHTML(title));
				else
					decodeCheckBoxGroup((CheckBoxGroup) control, title);
				break;
				
			default:
					
				DEBUG.p("Unknown control type: "+Integer.toString(viewType));
				return null;
			}
			
			if (container != null)
			{
				container.setReflowAdjustHeight(heightType == CONTROL_HEIGHT_AUTO
						|| viewType != CONTROL_TYPE_SCROLL_VIEW);
			}
			
			// Containers apply their height again once their children
			// have been added
			
			if (result != null && ((viewType == CONTROL_TYPE_CONTAINER) ||
					(viewType == CONTROL_TYPE_ROUND_RECT_CONTAINER) ||
					(viewType == CONTROL_TYPE_SCROLL_VIEW) ||
			        (viewType == CONTROL_TYPE_GROUP_BOX)))
			{
				switch (heightType)
				{
				case CONTROL_HEIGHT_AUTO:
					
					break;
					
				case CONTROL_HEIGHT_FILL_TO_TOP:
				case CONTROL_HEIGHT_FILL_TO_BOTTOM:

					if (!positionedY)
						break;
					
				default:

					setViewHeight(window, parent, result, viewType, heightType, height, m_isDialog,
							dynamicSize);
					break;
				}
			}
			
			// Set the focus acceptance. A plain container none of whose
			// children accept focus does not accept focus itself.
			
			if (result != null)
			{
				if ((viewFlags & CONTROL_FLAG_ACCEPTS_FOCUS) != 0)
					result.setAcceptFocus(true);
					
				else if ((viewFlags & CONTROL_FLAG_DOES_NOT_ACCEPT_FOCUS) != 0)
					result.setAcceptFocus(false);
				
				else if (viewType == CONTROL_TYPE_CONTAINER && container != null && viewID == 0)
				{
					View childView;
					boolean acceptsFocus = false;
					
					for (childView = container.getFirstChild(); childView != null; childView = childView.getSibling())
					{
						if (childView.getAcceptFocus())
						{
							acceptsFocus = true;
							break;
						}
					}
					
					if (!acceptsFocus)
						container.setAcceptFocus(false);
				}
			}
			
			// Set event listener
			// Flags specify whether to use app, window, or container
			
			if (control != null)
			{
				Listener actualListener = m_listener;
				
				if ((viewFlags & CONTROL_FLAG_EVENT_LISTENER_IS_APP) != 0)
					actualListener = Application.getCurrentApp();
				else if ((viewFlags & CONTROL_FLAG_EVENT_LISTENER_IS_CONTAINER) != 0)
					actualListener = parent;
				else if ((viewFlags & CONTROL_FLAG_EVENT_LISTENER_IS_WINDOW) != 0)
					actualListener = window;
				
				if (onSelect != Integer.MIN_VALUE)
					control.setEvent(actualListener, onSelect, eventAction, eventData, m_eventArg);
			}
			
			// Fill in the rest of the position settings, unless they
			// were already set

			if (widthType == CONTROL_WIDTH_AUTO)
			{
				setViewWidth(window, parent, result, viewType, widthType, width, m_isDialog,
						dynamicSize);
				sizedByWidth = true;
			}
			
			if (heightType == CONTROL_HEIGHT_AUTO)
			{
				setViewHeight(window, parent, result, viewType, heightType, height, m_isDialog,
						dynamicSize);
				sizedByHeight = true;
			}

			if (!positionedY)
				setViewVerticalPosition(window, parent, result, ytype, yControl, y, m_isDialog,
						dynamicPosition);

			if (!positionedX)
				setViewHorizontalPosition(
						window, parent, result, xtype, xControl, x, m_isDialog, dynamicPosition);

			if (!sizedByWidth)
			{
				setViewWidth(window, parent, result, viewType, widthType, width, m_isDialog,
						dynamicSize);
			}
			
			if (!sizedByHeight)
			{
				setViewHeight(window, parent, result, viewType, heightType, height, m_isDialog,
						dynamicSize);
			}
			
			if (viewType == CONTROL_TYPE_SHAPE_LINE)
			{
				Line line = (Line) result;
				line.computeLineBasedOnSize();
			}
			
			// Set value and show

			if (control != null)
				control.setValue(value);
			
			if ((viewFlags & CONTROL_FLAG_DISABLED) != 0)
				result.disable();
			
			if ((viewFlags & CONTROL_FLAG_INVISIBLE) == 0)
				result.show();
			
			if ((viewFlags & CONTROL_FLAG_TRANSPARENT) != 0)
				result.setTransparent(true);
			else if ((viewFlags & CONTROL_FLAG_NOT_TRANSPARENT) != 0)
				result.setTransparent(false);
			else if (backgroundColor != 0xFF000000)
			{
				backgroundColor = convertDefaultColor(backgroundColor, result);
				result.setBackgroundColor(backgroundColor);
			}
			if ((viewFlags & CONTROL_FLAG_DEBUG_BOUNDS) != 0)
				result.setDebugBounds(true);
		}
		
		catch (NullPointerException e)
		{
			DEBUG.p("---Failed to decode control with id " + controlID);
			throw(e);
		}
		
		result.onDecoded();
		return result;
	}
	
	private Control getControlForType(int controlType)
	{
		Control result = null;		

		switch (controlType)
		{
		case CONTROL_TYPE_BUTTON:
			
			result = new Button();
			break;
			
		case CONTROL_TYPE_MULTI_MODE_BUTTON:
			
			result = new MultiModeButton();
			break;
			
		case CONTROL_TYPE_STATIC_TEXT:
			
			result = new StaticText();
			break;
		
		case CONTROL_TYPE_CHECK_BOX:
			
			result = new CheckBox();
			break;
			
		case CONTROL_TYPE_RADIO_BUTTON:
			
			result = new RadioButton();
			break;
			
		case CONTROL_TYPE_RADIO_BUTTON_GROUP:
			
			result = new RadioGroup();
			break;
			
		case CONTROL_TYPE_CHECK_BOX_GROUP:
			
			result = new CheckBoxGroup();
			break;
			
		case CONTROL_TYPE_SLIDER:
			
			result = new Slider();
			break;
			
		case CONTROL_TYPE_EDIT_TEXT:
			
			result = new EditText();
			break;
			
		case CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD:
			
			result = new TypeAheadTextField();
			break;
			
		case CONTROL_TYPE_STATIC_TEXT_BOX:
			
			result = new StaticTextBox();
			break;
			
		case CONTROL_TYPE_TEXT_FIELD:
			
			result = new TextField();
			break;
			
		case CONTROL_TYPE_RING_TONE_PICKER:
			
			result = new RingTonePicker();
			break;
			
		case CONTROL_TYPE_PASSWORD_FIELD:
			
			result = new PasswordTextField();
			break;
			
		case CONTROL_TYPE_POPUP_MENU:
			
			result = new PopupMenu();
			break;
			
		case CONTROL_TYPE_ICON_LABEL:
			
			result = new IconLabel();
			break;
			
		case CONTROL_TYPE_DATE_PICKER:
			
			result = new DatePicker();
			break;
			
		case CONTROL_TYPE_DATE_EDITOR:
			
			result = new DateTimeEditor();
			break;
			
		case CONTROL_TYPE_GROUP_BOX:
			
			result = new GroupBox();
			break;
			
		case CONTROL_TYPE_ICON_PICKER:
			
			result = new IconPicker();
			break;
			
		case CONTROL_TYPE_LIST_VIEW:
			
			result = new ListView();
			break;
			
		case CONTROL_TYPE_NUMBER_EDITOR:
			
			result = new NumberEditor();
			break;
			
		case CONTROL_TYPE_PROGRESS_BAR:
			
			result = new ProgressBar();
			break;
			
		case CONTROL_TYPE_SCROLL_BAR:
			
			result = new Scrollbar();
			break;
			
		case CONTROL_TYPE_CONTROL:	// Shouldn't happen (should always be
										// a control type)
			
			DEBUG.p("Illegal control - class not specified");
			break;
			
		default:
			
			break;
		}
		
		return result;
	}
	
	private void decodeFrameButton(DialogWindow dialog, String label,
			boolean makeDefault, boolean disabled, int onSelect, int eventData,
			int eventAction, int controlID, View master)
	{
		short flags = 0;
		char key = 0;
		char position = FRAME_BUTTON_POSITION_BOTTOM1;
		int graphicID = 0;
		Button button;
		int framePosition;

		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;

		if (controlSize >= 8)
		{
			flags = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			key = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;

			position = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;
		}
		if (controlSize >= 12)
		{
			graphicID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 8;
		}

		if ((flags & FRAME_BUTTON_FLAG_DISCARD_BUTTON) != 0)
			label = Strings.get(SystemStrings.ID_DISCARD);
		else if ((flags & FRAME_BUTTON_FLAG_OK_BUTTON) != 0)
			label = Strings.get(SystemStrings.ID_OK);
		else if ((flags & FRAME_BUTTON_FLAG_CANCEL_BUTTON) != 0)
			label = Strings.get(SystemStrings.ID_CANCEL);
		else if ((flags & FRAME_BUTTON_FLAG_DONE_BUTTON) != 0)
			label = Strings.get(SystemStrings.ID_DONE);
		else if ((flags & FRAME_BUTTON_FLAG_BACK_BUTTON) != 0)
			label = Strings.get(SystemStrings.ID_BACK);
		
		// Else the string has already been set

		switch (position)
		{
		case FRAME_BUTTON_POSITION_BOTTOM1:
			
			framePosition = DialogWindow.BOTTOM_POSITION1;
			break;
			
		case FRAME_BUTTON_POSITION_BOTTOM2:
			
			framePosition = DialogWindow.BOTTOM_POSITION2;
			break;
			
		case FRAME_BUTTON_POSITION_BOTTOM3:
			
			framePosition = DialogWindow.BOTTOM_POSITION3;
			break;
			
		case FRAME_BUTTON_POSITION_TOP1:
			
			framePosition = DialogWindow.TOP_POSITION1;
			break;
			
		case FRAME_BUTTON_POSITION_TOP2:
			
			framePosition = DialogWindow.TOP_POSITION2;
			break;
			
		default:
			
			framePosition = DialogWindow.BOTTOM_POSITION1;
			DEBUG.p("Illegal frame button position");
			break;
		}
		
		boolean menuShortcut = (flags & FRAME_BUTTON_FLAG_MENU_SHORTCUT) != 0;
		boolean shiftShortcut = (flags & FRAME_BUTTON_FLAG_SHIFT_SHORTCUT) != 0;
		boolean altShortcut = (flags & FRAME_BUTTON_FLAG_ALT_SHORTCUT) != 0;
		int shortcutModifiers = (menuShortcut ? Shortcut.MODIFIER_MENU : 0) |
	            (shiftShortcut ? Shortcut.MODIFIER_SHIFT : 0) |
	            (altShortcut ? Shortcut.MODIFIER_ALT : 0);

		button = dialog.addFrameButton(framePosition, label, onSelect, eventAction,
				eventData, m_eventArg, key, shortcutModifiers, controlID);

		button.setFocusTraversalPolicy(0, master.getFocusTraversalPolicy(0));
		button.setFocusTraversalPolicy(1, master.getFocusTraversalPolicy(1));
		button.setFocusTraversalPolicy(2, master.getFocusTraversalPolicy(2));
		button.setFocusTraversalPolicy(3, master.getFocusTraversalPolicy(3));

		if ((flags & FRAME_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT) != 0)
			dialog.setHideOnButtonWithPosition(framePosition, false);

		if (graphicID != 0)
		{
			button.setBitmap(m_database.getBitmap(graphicID), true);
		}

		if (makeDefault)
			dialog.setDefaultFrameButton(framePosition);

		if (disabled)
			button.disable();
	}
	
	private int decodeButtonControl(Button result)
	{
		short flags = 0;
		char key = 0;
		char numModes = 0;
		int graphicID = 0;
		int mouseoverBitmapID = 0;
		int pushedBitmapID = 0;
		int graphicAlignment = Button.ALIGN_LEFT;
		int titleBitmapID = 0;
		int mouseoverTitleBitmapID = 0;
		int disabledTitleBitmapID = 0;
		int shortcutLabelID = 0;

		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;

		if (controlSize >= 8)
		{
			flags = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			key = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;

			numModes = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;
			
			if ((flags & BUTTON_FLAG_ICON_ALIGN_RIGHT) != 0)
				graphicAlignment = Button.ALIGN_RIGHT;
			else if ((flags & BUTTON_FLAG_ICON_ALIGN_TOP) != 0)
				graphicAlignment = Button.ALIGN_TOP;
			else if ((flags & BUTTON_FLAG_ICON_ALIGN_BOTTOM) != 0)
				graphicAlignment = Button.ALIGN_BOTTOM;
		}
		if (controlSize >= 12)
		{
			graphicID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}

		if (controlSize >= 16)
		{
			mouseoverBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}

		if (controlSize >= 20)
		{
			pushedBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 24)
		{
			short bitmapTitlePadding,
				horizontalPadding;
			
			bitmapTitlePadding = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			horizontalPadding = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			if (bitmapTitlePadding >= 0)
				result.setBitmapTitlePadding(
						bitmapTitlePadding, false);
			
			if (horizontalPadding >= 0)
			{
				result.setHorizontalPadding(
						horizontalPadding, horizontalPadding,
						false);
			}
		}
		
		if (controlSize >= 28)
		{
			titleBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 32)
		{
			mouseoverTitleBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 36)
		{
			disabledTitleBitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 40)
		{
			shortcutLabelID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 36;
		}

		if ((flags & FRAME_BUTTON_FLAG_DISCARD_BUTTON) != 0)
			result.setTitle(Strings.get(SystemStrings.ID_DISCARD));
		else if ((flags & FRAME_BUTTON_FLAG_OK_BUTTON) != 0)
			result.setTitle(Strings.get(SystemStrings.ID_OK));
		else if ((flags & FRAME_BUTTON_FLAG_CANCEL_BUTTON) != 0)
			result.setTitle(Strings.get(SystemStrings.ID_CANCEL));
		else if ((flags & FRAME_BUTTON_FLAG_DONE_BUTTON) != 0)
			result.setTitle(Strings.get(SystemStrings.ID_DONE));
		else if ((flags & FRAME_BUTTON_FLAG_BACK_BUTTON) != 0)
			result.setTitle(Strings.get(SystemStrings.ID_BACK));

		boolean menuShortcut = (flags & FRAME_BUTTON_FLAG_MENU_SHORTCUT) != 0;
		boolean shiftShortcut = (flags & FRAME_BUTTON_FLAG_SHIFT_SHORTCUT) != 0;
		boolean altShortcut = (flags & FRAME_BUTTON_FLAG_ALT_SHORTCUT) != 0;
		int shortcutModifiers = (menuShortcut ? Shortcut.MODIFIER_MENU : 0) |
	            (shiftShortcut ? Shortcut.MODIFIER_SHIFT : 0) |
	            (altShortcut ? Shortcut.MODIFIER_ALT : 0);

		if (key != 0)
			result.setShortcut(key, shortcutModifiers, false);
		
		if (shortcutLabelID != 0)
		{
			String label = m_database.getString(shortcutLabelID);
			
			if (key == 0)
				result.setShortcut((char) 0x01, 0, false);
			result.setShortcutLabel(label, false);
		}
		
		if (graphicID != 0)
		{
			Bitmap standardBitmap = m_database.getBitmap(graphicID);
			Bitmap mouseoverBitmap = null;
			Bitmap pushedBitmap = null;
			
			if (mouseoverBitmapID != 0)
				mouseoverBitmap = m_database.getBitmap(mouseoverBitmapID);
			
			if (pushedBitmapID != 0)
				pushedBitmap = m_database.getBitmap(pushedBitmapID);

			result.setBitmap(standardBitmap, mouseoverBitmap, pushedBitmap, false);
			result.setBitmapAlignment(graphicAlignment, false);
		}

		if (titleBitmapID != 0)
		{
			Bitmap standardBitmap = m_database.getBitmap(titleBitmapID);
			Bitmap mouseoverBitmap = null;
			Bitmap disabledBitmap = null;
			
			if (mouseoverTitleBitmapID != 0)
				mouseoverBitmap = m_database.getBitmap(mouseoverTitleBitmapID);
			
			if (disabledTitleBitmapID != 0)
				disabledBitmap = m_database.getBitmap(disabledTitleBitmapID);

			result.setIconTitle(standardBitmap, mouseoverBitmap, disabledBitmap, false);
		}

		return numModes;
	}
	
	private void decodeMultiModeButton(MultiModeButton result,
			boolean sized, boolean reallySized)
	{
		int width = result.getWidth();
		int height = result.getHeight();
		
		int numModes = decodeButtonControl(result);
		for (int i = 0; i < numModes; i++)
			decodeButtonMode(result);
		
		if (sized || reallySized)
		{
			if (!sized)
				width = result.getWidth();
			if (!reallySized)
				height = result.getHeight();
			
			result.forceSetSize(width, height);
		}
	}
	
	private void decodeButtonMode(MultiModeButton control)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		short mode = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		short modeFlags = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		Bitmap icon = null;
		Bitmap pressedIcon = null;
		Bitmap disabledIcon = null;
		Bitmap mouseoverIcon = null;
		Bitmap mouseoverPressedIcon = null;
		Bitmap mouseoverDisabledIcon = null;
		String text = null;
		
		if (controlSize >= 12)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			text = m_database.getString(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 16)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				icon = m_database.getBitmap(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 20)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				pressedIcon = m_database.getBitmap(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 24)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				disabledIcon = m_database.getBitmap(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 28)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				mouseoverIcon = m_database.getBitmap(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 32)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				mouseoverPressedIcon = m_database.getBitmap(id);
			m_ptr += 4;
		}
		
		if (controlSize >= 36)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			if (id != 0)
				mouseoverDisabledIcon = m_database.getBitmap(id);
			m_ptr += controlSize - 32;
		}
		
		if (mouseoverIcon != null)
		{
			control.addMode(mode, mouseoverIcon, mouseoverPressedIcon,
					mouseoverDisabledIcon, icon, pressedIcon, disabledIcon);
		}
		
		else
			control.addMode(mode, text, icon, pressedIcon, disabledIcon);
	}
	
	private void decodeStaticTextControl(StaticText result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		boolean useSplashColors = true;
		
		if (controlSize >= 8)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			String text = m_database.getString(id);
			if (isHTML(text))
				result.setText(HTML.fromHTML(text));
			else
				result.setText(text);
		}
		
		if (controlSize >= 12)
		{
			int flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if ((flags & STATIC_TEXT_FLAG_JUSTIFY_LEFT) != 0)
				result.setAlignment(0);
			else if ((flags & STATIC_TEXT_FLAG_JUSTIFY_RIGHT) != 0)
				result.setAlignment(1);
			else if ((flags & STATIC_TEXT_FLAG_JUSTIFY_CENTER) != 0)
				result.setAlignment(2);
		}
		
		if (controlSize >= 16)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_COLOR, color);
			if (color != 0)
				useSplashColors = false;
		}
		
		if (controlSize >= 20)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_OUTLINE_COLOR, color);
			if (color != 0xFFFFFF)
				useSplashColors = false;
		}
		
		if (controlSize >= 24)
		{
			int value = m_data[m_ptr] & 0xFF;
			m_ptr += 4;
			if (value > 0)
				result.setMaxFontSize(value);
		}
		if (controlSize >= 28)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 24;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_SHADOW_COLOR, color);
			if (color != 0)
				useSplashColors = false;
		}
		
		if (mUsingDefaultSplashFont && useSplashColors)
		{
			Font font = result.getFont();
			if (font == Font.findSplashScreenFont())
			{
				result.setStyleColor(Style.TEXT_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TITLE_TEXT_COLOR));
				result.setStyleColor(Style.TEXT_OUTLINE_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TITLE_TEXT_OUTLINE_COLOR));
				result.setStyleColor(Style.TEXT_SHADOW_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TEXT_SHADOW_COLOR));
			}
		}
	}
	
	private void decodeStaticTextBox(StaticTextBox result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		boolean useSplashColors = true;
		
		if (controlSize >= 8)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			String text = m_database.getString(id);
			if (isHTML(text))
				result.setText(HTML.fromHTML(text));
			else
				result.setText(text);
		}
		
		boolean defaultLineSpacing = false;
		if (controlSize >= 12)
		{
			int flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if ((flags & STATIC_TEXT_FLAG_JUSTIFY_LEFT) != 0)
				result.setAlignment(0);
			else if ((flags & STATIC_TEXT_FLAG_JUSTIFY_RIGHT) != 0)
				result.setAlignment(2);
			else if ((flags & STATIC_TEXT_FLAG_JUSTIFY_CENTER) != 0)
				result.setAlignment(1);
			
			if ((flags & STATIC_TEXT_FLAG_DEFAULT_LINE_SPACING) != 0)
			{
				defaultLineSpacing = true;
				result.setLineSpacing(FontManager.getDefaultAppTitleLineSpacing());
			}
		}
		
		if (controlSize >= 16)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_COLOR, color);
			if (color != 0)
				useSplashColors = false;
		}
		
		if (controlSize >= 20)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_OUTLINE_COLOR, color);
			if (color != 0xFFFFFF)
				useSplashColors = false;
		}
		
		if (controlSize >= 21)
		{
			byte lineSpacing = (byte) (m_data[m_ptr] & 0xFF);
			m_ptr++;
			if (!defaultLineSpacing)
				result.setLineSpacing(lineSpacing);
		}
		
		if (controlSize >= 24)
		{
			int value = m_data[m_ptr] & 0xFF;
			m_ptr += 3;
			if (value > 0)
				result.setMaxFontSize(value);
		}
		if (controlSize >= 28)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 24;
			color = convertDefaultColor(color, result);
			result.setStyleColor(Style.TEXT_SHADOW_COLOR, color);
			if (color != 0)
				useSplashColors = false;
		}
		
		if (mUsingDefaultSplashFont && useSplashColors)
		{
			Font font = result.getFont();
			if (font == Font.findSplashScreenFont())
			{
				result.setStyleColor(Style.TEXT_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TITLE_TEXT_COLOR));
				result.setStyleColor(Style.TEXT_OUTLINE_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TITLE_TEXT_OUTLINE_COLOR));
				result.setStyleColor(Style.TEXT_SHADOW_COLOR,
						Style.getSystemStyle().getColor(Style.SPLASH_SCREEN_TEXT_SHADOW_COLOR));
			}
		}
	}
	
	static boolean isHTML(String text)
	{
		if (text == null)
			return false;
		
		else
			return text.regionMatches(true, 0, "<html>", 0, 6);
	}
	
	private void decodeEditTextControl(EditText result,
			int viewType, Window window)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int flags = 0;
		int maxInputChars = 0;
		TextInputFilter inputFilter = null;
		
		if (controlSize >= 8)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if ((flags & EDIT_TEXT_FLAG_ADVANCE_FOCUS) != 0)
				result.setAdvanceFocusOnReturnKey(true);
			
			if ((flags & EDIT_TEXT_FLAG_AUTO_CAP) != 0)
				result.setAutoCap(true);
			if ((flags & EDIT_TEXT_FLAG_AUTO_TEXT) != 0)
				result.setAutoText(true);
			if ((flags & EDIT_TEXT_FLAG_AUTO_RESIZE) != 0)
				result.setAutoResize(true);
			if ((flags & EDIT_TEXT_FLAG_DONT_ACCEPT_KEY_REPEATS) != 0)
				result.setAcceptKeyRepeats(false);
			
			if ((flags & EDIT_TEXT_FLAG_JUSTIFY_LEFT) != 0)
				result.setAlignment(0);
			else if ((flags & EDIT_TEXT_FLAG_JUSTIFY_CENTER) != 0)
				result.setAlignment(1);
			else if ((flags & EDIT_TEXT_FLAG_JUSTIFY_RIGHT) != 0)
				result.setAlignment(2);
			
			if ((flags & EDIT_TEXT_FLAG_READ_ONLY) != 0)
				result.setEditable(false);
			
			if ((flags & EDIT_TEXT_FLAG_NUMERIC_ONLY) != 0)
			{
				inputFilter = attachFilter(
						inputFilter, TextInputFilter.newNumericFilter());
				result.setNumericOnly(true);
			}
			
			if ((flags & EDIT_TEXT_FLAG_ALPHA_ONLY) != 0)
			{
				inputFilter = attachFilter(
						inputFilter, TextInputFilter.newAlphaFilter());
			}
			
			if ((flags & EDIT_TEXT_FLAG_EMAIL_ADDRESS) != 0)
			{
				inputFilter = attachFilter(
						inputFilter, TextInputFilter.newEmailAddressFilter());
			}
			
			if ((flags & EDIT_TEXT_FLAG_IGNORE_NEWLINES) != 0)
			{
				inputFilter = attachFilter(
					inputFilter, TextInputFilter.newNewlineFilter());
			}
			
			if ((flags & EDIT_TEXT_FLAG_ALL_CAPS) != 0)
			{
				inputFilter = attachFilter(
					inputFilter, TextInputFilter.newAllCapsFilter());
			}
			
			if ((flags & EDIT_TEXT_FLAG_INITIAL_CAPS) != 0)
			{
				inputFilter = attachFilter(
					inputFilter, TextInputFilter.newInitialCapsFilter());
			}
			
			if ((flags & EDIT_TEXT_FLAG_CAN_SUPER_FOCUS) != 0)
				result.setCanSuperFocus(true);
		}

		if (controlSize >= 12)
		{
			maxInputChars = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if (maxInputChars > 0)
			{
				inputFilter = attachFilter(
						inputFilter, TextInputFilter.newLengthFilter(maxInputChars));
			}
		}
		
		if (controlSize >= 16)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			String text = m_database.getString(id);
			if (isHTML(text))
				result.setText(HTML.fromHTML(text));
			else
				result.setText(text);
			
			result.setInsertionPoint(0);
		}
		
		if (controlSize >= 20)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			result.setStyleColor(Style.TEXT_COLOR,
					convertDefaultColor(color, result));
		}
		
		if (controlSize >= 24)
		{
			int color = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			result.setStyleColor(Style.DISABLED_TEXT_COLOR,
					convertDefaultColor(color, result));
		}
		
		if (controlSize >= 28)
		{
			int lines = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if (lines > 0)
				result.setHeight(result.getHeightForLines(lines));
		}
		
		if (controlSize >= 32)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			String text = m_database.getString(id);
			if (isHTML(text))
				result.setLabelWhenEmpty(HTML.fromHTML(text));
			else
				result.setLabelWhenEmpty(text);
		}
		
		if (controlSize >= 36)
		{
			int width = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if (width > 0)
				result.setNumDisplayChars(width);
		}
		
		if (controlSize >= 40)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 36;
			
			String text = m_database.getString(id);
			result.setTextWidth(text);
		}
		
		if (inputFilter != null)
			result.setInputFilter(inputFilter);
		
		if ((flags & EDIT_TEXT_FLAG_INITIALLY_SELECT_ALL) != 0)
			result.setSelectAllOnFocus(true);
		
		if (viewType == CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD)
		{
			TypeAheadTextField typeAheadField =
					(TypeAheadTextField) result;
			
			typeAheadField.setListener(window);
		}
	}
	
	static TextInputFilter attachFilter(
			TextInputFilter previousFilter, TextInputFilter newFilter)
	{
		if (previousFilter == null)
			return newFilter;
		else
		{
			previousFilter.attach(newFilter);
			return previousFilter;
		}
	}
	
	private void decodeCheckBoxControl(CheckBox result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int flags = 0;
		
		if (controlSize >= 8)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 12)
		{
			int description = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if (description != 0)
				result.setDescriptionText(m_database.getString(description));
		}
		
		if (controlSize >= 16)
		{
			result.setDescriptionFillToRight(ByteArray.readShort(m_data, m_ptr));
			m_ptr += controlSize - 12;
		}
		
		if ((flags & CHECK_BOX_MULTI_LINE) != 0)
			result.setMultiline(true);
	}
	
	private void decodeRadioButtonControl(RadioButton result)
	{
		decodeCheckBoxControl(result);
	}
	
	private void decodeProgressBarControl(ProgressBar barControl)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int minimum = 0;
		int maximum = 100;
		
		if (controlSize >= 8)
		{
			minimum = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 12)
		{
			maximum = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 8;
		}
		
		barControl.setMinValue(minimum);
		barControl.setMaxValue(maximum);
	}
	
	private void decodeScrollBarControl(Scrollbar scrollControl)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (controlSize >= 8)
		{
			int floating = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 4;
			
			scrollControl.setFloating(
					(floating & SCROLL_BAR_FLAG_FLOATING) != 0);
		}
	}
	
	private void decodeSliderControl(Slider slider)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int minValue = 0;
		int maxValue = 100;
		int description = 0;
		int percentageValue = -1;
		int flags = 0;
		int leftLabel = 0;
		int rightLabel = 0;
		
		if (controlSize >= 8)
		{
			minValue = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 12)
		{
			maxValue = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 16)
		{
			description = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 20)
		{
			percentageValue = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 24)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if ((flags & FLAG_SLIDER_COMPRESSED) != 0)
			{
				int width = slider.getWidth();
				slider.setSliderType(1);
				slider.setWidth(width);
			}
		}
		if (controlSize >= 28)
		{
			leftLabel = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (controlSize >= 32)
		{
			rightLabel = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 28;
		}
		
		if (percentageValue != -1)
		{
			int width = slider.getWidth();
			
			if ((flags & FLAG_SLIDER_WIDTH_PCT) != 0)
			{
				percentageValue = slider.getParent().getWidth() *
						percentageValue / 100;
			}
			
			slider.setSliderPortionWidth(percentageValue);
			slider.setWidth(width);
		}
		
		slider.setMinValue(minValue);
		slider.setMaxValue(maxValue);
		
		if (description != 0)
			slider.setDescription(m_database.getString(description));
		
		if (leftLabel != 0 || rightLabel != 0)
		{
			String leftCaption = null;
			String rightCaption = null;
			
			if (leftLabel != 0)
				leftCaption = m_database.getString(leftLabel);
			if (rightLabel != 0)
				rightCaption = m_database.getString(rightLabel);
			slider.setLabels(leftCaption, rightCaption);
		}
	}
	
	private void decodeActiveListView(ActiveListView listView)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int rowHeight = 1;
		int flags = 0;
		
		if (controlSize >= 8)
		{
			rowHeight = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			flags = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			m_ptr += controlSize - 8;
		}
		
		listView.setItemHeight(rowHeight);
		
		if ((flags & FLAG_DOES_NOT_HAVE_SCROLL_BAR) != 0)
			listView.setHasScrollbar(false);
	}
	
	private void decodeLinkView(LinkView linkView, int flags)
	{
		if ((flags & CONTROL_FLAG_DOES_NOT_HAVE_BORDER) != 0)
			linkView.setHasBorder(false);
		
		skipSpecificControlOptions();
	}
	
	private void decodeImageView(ImageView result)
	{
		int flags = 0;
		int bitmapFromArrayIndex = 0;
		int backgroundAlpha = 0xFF;
		
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int id = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (controlSize >= 12)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 16)
		{
			bitmapFromArrayIndex = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 20)
		{
			backgroundAlpha = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 16;
		}
		
		if ((flags & IMAGE_FLAG_SCALE_TO_FIT) != 0)
		{
			boolean preserveAspectRatio = (flags & IMAGE_FLAG_PRESERVE_ASPECT_RATIO) != 0;
			
			result.setAutoScale(true, preserveAspectRatio);
		}
		
		int alignment = 4;
		
		if ((flags & IMAGE_FLAG_ALIGN_LEFT) != 0)
			alignment = 0;
		
		else if ((flags & IMAGE_FLAG_ALIGN_RIGHT) != 0)
			alignment = 1;
		
		else if ((flags & IMAGE_FLAG_ALIGN_TOP) != 0)
			alignment = 3;
		
		else if ((flags & IMAGE_FLAG_ALIGN_BOTTOM) != 0)
			alignment = 2;
		
		else if ((flags & IMAGE_FLAG_ALIGN_TOP_LEFT) != 0)
			alignment = 5;
		
		else if ((flags & IMAGE_FLAG_ALIGN_TOP_RIGHT) != 0)
			alignment = 6;
		
		else if ((flags & IMAGE_FLAG_ALIGN_BOTTOM_LEFT) != 0)
			alignment = 7;
		
		else if ((flags & IMAGE_FLAG_ALIGN_BOTTOM_RIGHT) != 0)
			alignment = 8;
		
		result.setAlignment(alignment);
		
		Bitmap bitmap = null;
		
		if (id != 0)
		{
			if ((flags & IMAGE_FLAG_BITMAP_FROM_ARRAY) != 0)
			{
				bitmap = m_database.getBitmapFromArray(id, bitmapFromArrayIndex);
			}
			else
				result.setImage(m_database.getBitmap(id));
		}
		
		else
		{
			if ((flags & IMAGE_FLAG_USE_STOP_ICON) != 0)
				bitmap = ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_STOP);
			
			else if ((flags & IMAGE_FLAG_USE_NOTE_ICON) != 0)
				bitmap = ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_NOTICE);
			
			else if ((flags & IMAGE_FLAG_USE_CAUTION_ICON) != 0)
				bitmap = ResourceDatabase.getSysBitmap(BitmapIDs.ID_ICON_CAUTION);
			
			else if ((flags & IMAGE_FLAG_USE_TRASH_ICON) != 0)
				bitmap = ResourceDatabase.getSysBitmap(BitmapIDs.ID_TRASHCAN_ICON);
		}
		
		if (bitmap != null)
			result.setImage(bitmap);
		
		result.setAlpha(backgroundAlpha);
	}
	
	private void decodeGradientView(GradientView view)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int startColor = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int endColor = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (controlSize >= 16)
		{
			int flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			boolean isVertical = (flags & GRADIENT_FLAG_VERTICAL) != 0;
			
			view.setOrientation(isVertical ? 1 : 2);
		}
		
		if (controlSize >= 20)
		{
			int[] colors = new int[4];
			int[] alpha = new int[2];
			
			colors[0] = startColor;
			colors[3] = endColor;
			
			alpha[0] = m_data[m_ptr] & 0xFF;
			++m_ptr;
			colors[1] = m_data[m_ptr] & 0xFF;
			++m_ptr;
			alpha[1] = m_data[m_ptr] & 0xFF;
			++m_ptr;
			colors[2] = m_data[m_ptr] & 0xFF;
			++m_ptr;
			m_ptr += controlSize - 20;
			
			view.setSplitGradientColors(colors, alpha);
		}
		
		else
			view.setColors(startColor, endColor);
	}
	
	private void decodeRadioButtonGroup(RadioGroup control, CharSequence groupTitle,
			int resourceValue)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int i;
		short numButtons = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		short startGroup = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		CharSequence[] buttonTitles = new CharSequence[numButtons];
		CharSequence[] buttonDescriptions = new CharSequence[numButtons];
		int[] buttonGraphics = new int[numButtons];
		int[] buttonStartGroups = new int[numButtons];
		
		boolean multiLine = false;
		
		if (controlSize > 8)
		{
			int flags = ByteArray.readInt(m_data, m_ptr);
			if ((flags & RADIO_GROUP_FLAG_MULTI_LINE) != 0)
				multiLine = true;
			m_ptr += controlSize - 8;
		}
		
		for (i = 0; i < numButtons; i++)
		{
			int buttonControlSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if (buttonControlSize >= 12)
			{
				int graphic = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				buttonGraphics[i] = graphic;
			}
			else
				buttonGraphics[i] = 0;

			buttonDescriptions[i] = null;
			
			if (buttonControlSize >= 16)
			{
				int descriptionID = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				
				if (descriptionID != 0)
				{
					String description =
							m_database.getString(descriptionID);
					buttonDescriptions[i] = description;
				}
			}

			buttonStartGroups[i] = -1;
			if (buttonControlSize >= 20)
			{
				int buttonStartGroup = ByteArray.readShort(m_data, m_ptr);
				m_ptr += buttonControlSize - 16;
				
				buttonStartGroups[i] = buttonStartGroup;
			}
			
			String title = m_database.getString(id);
			if (isHTML(title))
				buttonTitles[i] = HTML.fromHTML(title);
			else
				buttonTitles[i] = title;
		}
		
		control.setLabels(
				groupTitle,
				buttonTitles,
				buttonGraphics,
				buttonDescriptions,
				buttonStartGroups,
				resourceValue,
				startGroup,
				multiLine);
	}
	
	private void decodeCheckBoxGroup(CheckBoxGroup checkBoxGroup,
			CharSequence groupTitle)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int i;
		short numButtons = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		short startGroup = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		CharSequence[] buttonTitles = new CharSequence[numButtons];
		CharSequence[] buttonDescriptions = new CharSequence[numButtons];
		int[] buttonStates = new int[numButtons];
		int[] buttonStartGroups = new int[numButtons];
		int[] buttonValues = new int[numButtons];
		
		boolean multiLine = false;
		
		if (controlSize > 8)
		{
			int flags = ByteArray.readInt(m_data, m_ptr);
			if ((flags & CHECK_BOX_GROUP_FLAG_MULTI_LINE) != 0)
				multiLine = true;
			m_ptr += controlSize - 8;
		}
		
		for (i = 0; i < numButtons; i++)
		{
			int buttonControlSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			short state = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			short value = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			buttonDescriptions[i] = null;
			
			if (buttonControlSize >= 16)
			{
				int descriptionID = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				
				if (descriptionID != 0)
				{
					String description =
							m_database.getString(descriptionID);
					buttonDescriptions[i] = description;
				}
			}
			
			buttonStartGroups[i] = -1;
			if (buttonControlSize >= 20)
			{
				int buttonStartGroup = ByteArray.readShort(m_data, m_ptr);
				m_ptr += buttonControlSize - 16;
				
				buttonStartGroups[i] = buttonStartGroup;
			}

			buttonStates[i] = (state & CHECK_BOX_IN_GROUP_FLAG_CHECKED) != 0
					? 1 : 0;
			buttonValues[i] = value;
			
			String title = m_database.getString(id);
			if (isHTML(title))
				buttonTitles[i] = HTML.fromHTML(title);
			else
				buttonTitles[i] = title;
		}
		
		checkBoxGroup.setCheckBoxLabels(
				groupTitle, buttonTitles, buttonStates, buttonValues,
				buttonDescriptions, buttonStartGroups, startGroup, multiLine);
	}
	
	private void decodeGroupBox(GroupBox result,
			Window window, Font defaultFont)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		short numControls = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		short headingIndex = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		int headingPosition = 0;
		
		View[] previousViewFocusMap = null;
		
		if (controlSize >= 12)
		{
			int position = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			if ((position & ON_OFF_CONTROL_TOP_POSITION) != 0)
				headingPosition = 0;
			else if ((position & ON_OFF_CONTROL_LEFT_POSITION) != 0)
				headingPosition = 1;
			
			if (controlSize > 12)
				m_ptr += controlSize - 12;
		}
		
		if (numControls > 0)
		{
			previousViewFocusMap = m_viewFocusMap;
			m_viewFocusMap = new View[numControls + 1];
		}
		
		Control lastControl = null;
		
		for (int i = 0; i < numControls; i++)
		{
			View child = decodeControl(window, result, defaultFont);

			if (lastControl != null && headingPosition == 0)
			{
				int minTop = lastControl.getBottom() + 3;
				if (child.getTop() < minTop)
					child.setTop(minTop);
			}
		
			else
			{
				if (headingIndex != 0)
				{
					lastControl = (Control) result.getChildWithID(headingIndex);
					
					if (lastControl != null)
					{
						result.setOnOffControl(lastControl, headingPosition,
								true);
						headingIndex = 0;
					}
				}

				else
				{
					if (result.getTitle() != null)
					{
						int minTop = result.getHeadingBottom() + 3;
						if (child.getTop() < minTop)
							child.setTop(minTop);
					}
				}
			}
		}
		
		adjustFocusOrder(result, numControls, 0);
		
		if (previousViewFocusMap != null)
			m_viewFocusMap = previousViewFocusMap;
	}
	
	private void decodeLabeledGrid(
			LabeledGrid grid, Window window, Font defaultFont)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		m_ptr += 2; // Unused
		
		char numRows = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		char flags = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		if (controlSize >= 12)
		{
			short horizontalGap = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			short verticalGap = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			grid.setHorizontalGap(horizontalGap);
			grid.setVerticalGap(verticalGap);
			
			m_ptr += controlSize - 12;
		}
		
		if ((flags & LABELED_GRID_FLAG_FIXED_LEFT) != 0)
			grid.setColWidthType(1, 1);
		
		if ((flags & LABELED_GRID_FLAG_FIXED_RIGHT) != 0)
			grid.setColWidthType(2, 1);
		
		// Loop through all the rows.
		
		for (int i = 0; i < numRows; i++)
		{
			int rowSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;

			short numCells = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			short initialVerticalGap = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			int columnWidthSelect = 0;
			
			if (rowSize >= 12)
			{
				columnWidthSelect = ByteArray.readInt(m_data, m_ptr);
				m_ptr += rowSize - 8;
			}
			
			View column2 = null;
			View column3 = null;
			
			View column1 = decodeControl(window, grid, defaultFont);
			
			if (numCells > 0)
				column2 = decodeControl(window, grid, defaultFont);
			
			if (numCells > 1)
				column3 = decodeControl(window, grid, defaultFont);
			
			grid.addedRow(initialVerticalGap, column1, column2, column3, columnWidthSelect);
		}
	}
	
	private void decodeTabbedContainer(TabbedContainer tabbedContainer,
			Window window, Font defaultFont)
	{
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		m_ptr += 2; // Unused
		
		char numTabs = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;

		m_ptr++; // Unused
		
		m_ptr += size - 8;
		
		Tab tab;
		
		for (int i = 0; i < numTabs; i++)
		{
			int controlSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			short numberOfControls = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			short id = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			
			String title = null;
			if (controlSize >= 12)
			{
				int stringId = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
				
				title = m_database.getString(stringId);
			}

			Bitmap icon = null;
			if (controlSize >= 16)
			{
				int imageID = ByteArray.readInt(m_data, m_ptr);
				if (imageID != 0)
					icon = m_database.getBitmap(imageID);
				m_ptr += controlSize - 12;
			}
			
			tab = tabbedContainer.addTab(title, id);
			if (icon != null)
				tab.setIcon(icon);
			
			for (int loopIndex = 0; loopIndex < numberOfControls; loopIndex++)
			{
				decodeControl(window, tab, defaultFont);
			}
		}
	}
	
	private void decodeIconPicker(IconPicker result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		short numImages = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		char numColumns = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;

		char imageWidth = (char) (m_data[m_ptr] & 0xFF);
		m_ptr++;
		char imageHeight = imageWidth;
		
		if (controlSize >= 12)
		{
			imageHeight = (char) (m_data[m_ptr] & 0xFF);
			m_ptr++;
			m_ptr += 3;
		}
		int flags = 0;
		if (controlSize >= 16)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 12;
		}
		
		result.setMaxColumns(numColumns);
		if ((flags & ICON_PICKER_FLAG_LARGE) != 0)
			result.setStandardIconCellSize(IconPicker.LARGE_SIZE);
		else if ((flags & ICON_PICKER_FLAG_MEDIUM) != 0)
			result.setStandardIconCellSize(IconPicker.MEDIUM_SIZE);
		else if ((flags & ICON_PICKER_FLAG_SMALL) != 0)
			result.setStandardIconCellSize(IconPicker.SMALL_SIZE);
		else
			result.setIconCellSize(imageWidth, imageHeight);
		
		for (int i = 0; i < numImages; i++)
		{
			int size = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += size - 4;
			
			Bitmap icon = m_database.getBitmap(id);
			result.addIcon(icon);
		}
	}
	
	private void decodeListView(
			ListView listView, Container parent, Window window)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		short flags = 0;
		short numItems = 0;
		short numDisplayLines = 0;
		
		flags = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		numItems = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		if (controlSize >= 12)
		{
			numDisplayLines = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			m_ptr += 2; // Unused
			
			m_ptr += controlSize - 12;
			
			if (numDisplayLines > 0)
				listView.setNumDisplayLines(numDisplayLines);
		}

		if ((flags & LIST_VIEW_FLAG_HAS_SCROLL_BAR) != 0)
			listView.setHasScrollbar(true);
		
		for (int i = 0; i < numItems; i++)
		{
			controlSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int stringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int onSelect = Integer.MIN_VALUE;
			int eventData = m_eventData;
			int eventAction = 0;
			int flag = 0;
			int iconID = 0;
			
			String title = m_database.getString(stringID);
			
			if (controlSize >= 12)
			{
				onSelect = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
			}
			if (controlSize >= 16)
			{
				eventData = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
			}
			if (controlSize >= 20)
			{
				eventAction = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
			}
			if (controlSize >= 24)
			{
				flag = ByteArray.readInt(m_data, m_ptr);
				m_ptr += 4;
			}
			if (controlSize >= 28)
			{
				iconID = ByteArray.readInt(m_data, m_ptr);
				m_ptr += controlSize - 24;
			}
			
			Listener listener;
			
			if ((flag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_APP) != 0)
				listener = Application.getCurrentApp();
			else if ((flag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_CONTAINER) != 0)
				listener = parent;
			else if ((flag & LIST_ITEM_FLAG_EVENT_LISTENER_IS_WINDOW) != 0)
				listener = window;
			else
				listener = m_listener;
			
			MenuItem newItem = listView.addItem(title, listener,
					onSelect, eventAction, eventData, m_eventArg);
			
			Bitmap icon = null;
			
			if ((flag & LIST_ITEM_FLAG_ICON_TRASH) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_TRASH);

			else if ((flag & LIST_ITEM_FLAG_ICON_SOUND) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_SETTINGS);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_MAIL) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MAIL_ATTACH);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_SMS) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_SMS_ALERT_ICON);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_MMS) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MMS_ATTACH);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_IM) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_IM_ALERT_ICON);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_PHOTO) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_ATTACH_PHOTO);
			
			else if ((flag & LIST_ITEM_FLAG_ICON_ADDRESS_BOOK) != 0)
				icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_ADD_CONTACT);
			
			else if (iconID != 0)
				icon = m_database.getBitmap(iconID);

			if (icon != null)
				newItem.setIcon(icon);
		}
		
		if ((flags & LIST_VIEW_FLAG_AUTO_RESIZE) != 0)
			listView.autoResize(true);
	}
	
	private void decodeNumberEditor(NumberEditor result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int minValue = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int maxValue = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
				
		int flags = 0;
		if (controlSize >= 16)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 12;
		}
		
		boolean wrap = (flags & NUMBER_EDITOR_FLAG_DONT_WRAP) == 0;
		
		result.setRange(minValue, maxValue);
		result.setWrap(wrap);
	}
	
	private void decodePopupMenu(PopupMenu result, Window window)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int menuID = ByteArray.readInt(m_data, m_ptr);
		m_ptr += controlSize - 4;
		
		if (menuID != 0)
			m_database.addToMenuFromResource(result, menuID, m_listener, window);
	}
	
	private void decodeAnimatedBitmapView(AnimatedBitmapView result,
			boolean sized, boolean reallySized)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int flags = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (controlSize >= 12)
		{
			int id = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			int bitmapFromArrayIndex = 0;
			if (controlSize >= 16)
			{
				bitmapFromArrayIndex = ByteArray.readInt(m_data, m_ptr);
				m_ptr += controlSize - 12;
			}
			
			if (id != 0)
			{
				AnimatedBitmap bitmap;
				int playFlags = 0;
				
				if ((flags & ANIMATED_BITMAP_VIEW_PRE_DECODE) != 0)
					playFlags |= 1;
				if ((flags & ANIMATED_BITMAP_VIEW_CONSERVE_MEM) != 0)
					playFlags |= 2;
				
				if ((flags & ANIMATED_BITMAP_VIEW_FROM_ARRAY) != 0)
					bitmap = m_database.getAnimatedBitmapFromArray(id, bitmapFromArrayIndex, playFlags);
					
				else
					bitmap = m_database.getAnimatedBitmap(id, playFlags);
				
				int width = result.getWidth();
				int height = result.getHeight();
				
				result.setAnimation(bitmap);
				
				if (sized || reallySized)
				{
					if (! sized)
						width = result.getWidth();
					if (! reallySized)
						height = result.getHeight();
					
					result.setSize(width, height);
				}
			}
		}
		
		result.setLoop((flags & ANIMATED_BITMAP_VIEW_LOOP) != 0);
	}
	
	private void decodeIconLabel(IconLabel result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int id = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int flags = 0;
		
		Bitmap icon = m_database.getBitmap(id);
		
		if (controlSize >= 12)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		
		if (controlSize >= 16)
		{
			int labelID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 12;
			
			result.addButton(m_database.getString(labelID));
		}
		
		// Built-in icon flags
		
		if ((flags & ICON_LABEL_FLAG_USE_TRASH_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_TRASH);
		
		else if ((flags & ICON_LABEL_FLAG_USE_MAIL_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_MAIL);
		
		else if ((flags & ICON_LABEL_FLAG_USE_SMS_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_SMS);
		
		else if ((flags & ICON_LABEL_FLAG_USE_MMS_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_MMS);
		
		else if ((flags & ICON_LABEL_FLAG_USE_IM_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_IM);
		
		else if ((flags & ICON_LABEL_FLAG_USE_PHOTO_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_PHOTO_PICKER);

		else if ((flags & ICON_LABEL_FLAG_USE_ADDRESS_BOOK_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_ADD_CONTACT);
		
		else if ((flags & ICON_LABEL_FLAG_USE_PENCIL_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_ICON_PENCIL);
		
		else if ((flags & ICON_LABEL_FLAG_USE_SOUND_ICON) != 0)
			icon = MetaBitmaps.get(MetaBitmaps.ID_MENU_ICON_RINGTONE);
		
		result.setIcon(icon);
		
		if ((flags & ICON_LABEL_FLAG_ALIGN_CENTER) != 0)
			result.setIconVerticalAlignment(IconLabel.ICON_ALIGNMENT_VERTICAL_CENTER);
		else if ((flags & ICON_LABEL_FLAG_ALIGN_TOP) != 0)
			result.setIconVerticalAlignment(IconLabel.ICON_ALIGNMENT_TOP);
		else if ((flags & ICON_LABEL_FLAG_ALIGN_BOTTOM) != 0)
			result.setIconVerticalAlignment(IconLabel.ICON_ALIGNMENT_BOTTOM);
	}
	
	private void decodeDatePicker(DatePicker result)
	{
		// Default to the current date

        result.setDate(new Date());
        skipSpecificControlOptions();
	}
	
	private void decodeDateEditor(DateTimeEditor result)
	{
		int dateStyle;
		
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		int flags = DATE_EDITOR_FLAG_MEDIUM_DATE;
		
		if (controlSize >= 8)
		{
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += controlSize - 4;
		}
		
		if ((flags & DATE_EDITOR_FLAG_SHORT_DATE) != 0)
			dateStyle = DateTimeEditor.FORMAT_DATE_SHORT;
		else if ((flags & DATE_EDITOR_FLAG_MEDIUM_DATE) != 0)
			dateStyle = DateTimeEditor.FORMAT_DATE_MEDIUM;
		else if ((flags & DATE_EDITOR_FLAG_LONG_DATE) != 0)
			dateStyle = DateTimeEditor.FORMAT_DATE_LONG;
		else if ((flags & DATE_EDITOR_FLAG_LONG_TIME) != 0)
			dateStyle = DateTimeEditor.FORMAT_TIME_LONG;
		else
			dateStyle = DateTimeEditor.FORMAT_DATE_MEDIUM;
		
		result.setFormat(dateStyle);
		result.setDate(new Date());
	}
	
	private void decodeContainer(
			Container result, Window window, Font defaultFont)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		short numControls = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		m_ptr += 2; // Unused
		View[] previousViewFocusMap = null;

		if (controlSize > 8)
			m_ptr += controlSize - 8;
		
		if (numControls > 0)
		{
			previousViewFocusMap = m_viewFocusMap;
			m_viewFocusMap = new View[numControls + 1];
		}
		
		for (int i = 0; i < numControls; i++)
		{
			decodeControl(window, result, defaultFont);
		}
		
		adjustFocusOrder(result, numControls, 0);
		
		if (previousViewFocusMap != null)
			m_viewFocusMap = previousViewFocusMap;
	}
	
	private void decodeRoundRectContainer(
			RoundRectContainer result, Window window, Font defaultFont)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		short numControls = (short) ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		m_ptr += 2; // Unused
		View[] previousViewFocusMap = null;
		
		if (controlSize >= 12)
		{
			int borderColor = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;

			result.setFrameColor(convertDefaultColor(borderColor, result));
		}
		if (controlSize >= 16)
		{
			int fillColor = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;

			result.setFillColor(convertDefaultColor(fillColor, result));
		}
		if (controlSize >= 20)
		{
			short radius = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			short borderSize = (short) ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			result.setArc(radius, radius);
			result.setFramePenSize(borderSize);
		}

		if (controlSize > 20)
			m_ptr += controlSize - 20;
		
		if (numControls > 0)
		{
			previousViewFocusMap = m_viewFocusMap;
			m_viewFocusMap = new View[numControls + 1];
		}
		
		for (int i = 0; i < numControls; i++)
		{
			decodeControl(window, result, defaultFont);
		}
		
		adjustFocusOrder(result, numControls, 0);
		
		if (previousViewFocusMap != null)
			m_viewFocusMap = previousViewFocusMap;
	}
	
	private void decodeScrollView(
			ScrollView result, Window window, Font defaultFont)
	{
		decodeContainer(result, window, defaultFont);
		
		result.calcBottom();
	}
	
	private void decodeRingTonePicker(RingTonePicker result, String labelA)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		if (controlSize >= 8)
		{
			m_ptr += 4; // Unused
		}
		
		if (controlSize >= 12)
		{
			int noneString = ByteArray.readInt(m_data, m_ptr);
			if (noneString != 0)
				result.setNoneString(m_database.getString(noneString));
			
			m_ptr += controlSize - 8;
		}
		
		result.initFromResource();
	}
	
	private void decodeShape(Geometry result)
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		
		int shapeType = (m_data[m_ptr] & 0xFF);
		m_ptr++;
		
		int cornerRounding = m_data[m_ptr] & 0xFF;
		m_ptr++;
		
		int shapeFlags = ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		
		if (shapeType == SHAPE_TYPE_ROUND_RECT)
			((RoundedRect) result).setArc(cornerRounding, cornerRounding);
		
		else if (shapeType == SHAPE_TYPE_LINE)
		{
			Line line = (Line) result;
			
			if ((shapeFlags & SHAPE_FLAG_HORIZONTAL) != 0)
				line.setLineType(Line.HORIZONTAL);
			else if ((shapeFlags & SHAPE_FLAG_VERTICAL) != 0)
				line.setLineType(Line.VERTICAL);
			else if ((shapeFlags & SHAPE_FLAG_TOP_LEFT_DIAG) != 0)
				line.setLineType(Line.TOP_LEFT_DIAG);
			else if ((shapeFlags & SHAPE_FLAG_TOP_RIGHT_DIAG) != 0)
				line.setLineType(Line.TOP_RIGHT_DIAG);
		}
		
		result.setFramed((shapeFlags & SHAPE_FLAG_FRAMED) != 0);
		result.setFilled((shapeFlags & SHAPE_FLAG_FILLED) != 0);
		
		if (controlSize >= 12)
		{
			int frameColor = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
			
			result.setFrameColor(convertDefaultColor(frameColor, result));
		}
		if (controlSize >= 16)
		{
			int fillColor = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;

			result.setFillColor(convertDefaultColor(fillColor, result));
		}
		
		if (controlSize > 16)
			m_ptr += controlSize - 16;
	}
	
	private void skipSpecificControlOptions()
	{
		int controlSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += controlSize;
	}
	
	private Font getFont(int fontType, int stringID)
	{
		return getFont(m_database, fontType, stringID);
	}
	
	public static Font getFont(ResourceDatabase database,
			int fontType, int fontID)
	{
		Font result = null;
		
		switch (fontType)
		{
		case FONT_NOT_SPECIFIED:
			break;
			
		case FONT_SYSTEM:
			result = Font.findSystemFont();
			break;
			
		case FONT_BOLD_SYSTEM:
			result = Font.findBoldSystemFont();
			break;
			
		case FONT_ITALIC_SYSTEM:
			result = Font.findItalicSystemFont();
			break;
			
		case FONT_BOLD_ITALIC_SYSTEM:
			result = Font.findBoldItalicSystemFont();
			break;
			
		case FONT_OUTLINE_SYSTEM:
			result = Font.findOutlineSystemFont();
			break;
			
		case FONT_BOLD_OUTLINE_SYSTEM:
			result = Font.findBoldOutlineSystemFont();
			break;
			
		case FONT_NAMED_SHORT_ID:
		case FONT_NAMED_INT_ID:
			
			String fontName = database.getString(fontID);
			result = Font.findFont(fontName);
			break;
			
		case FONT_SMALL_SYSTEM:
			result = Font.findSmallSystemFont();
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	private void setViewVerticalPosition(Window window, Container parent, View child,
			char ytype, short yControl, short y, boolean isDialog,
			boolean dynamicPosition)
	{
		View constraintControl;
		
		switch (ytype)
		{
		case POSITION_EXPLICIT_TOP:
		case POSITION_EXPLICIT_BOTTOM:
			
			if (isDialog)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				y += windowRect.top;
			}
			
			Rect zeroRect = new Rect(0, 0, 0, 0);
			int childGlobalTop =
					child.localToWindow(zeroRect).top;
			int localToWindowDifference = childGlobalTop - child.getTop();

			if (ytype == POSITION_EXPLICIT_TOP)
				child.setTop(y - localToWindowDifference);
			else
				child.setBottom(y - localToWindowDifference);
			break;
			
		case POSITION_ABOVE_CONTROL:
			
			constraintControl = getDescendantWithID(window, y);
			Layout.positionAbove(child, constraintControl, yControl);
			child.setDynamicPosition(View.POSITION_ABOVE,
					constraintControl, yControl, dynamicPosition);
			break;
			
		case POSITION_BELOW_CONTROL:
			
			constraintControl = getDescendantWithID(window, y);
			if (constraintControl instanceof CheckBox)
			{
				StaticTextBox description = ((CheckBox) constraintControl).getDescription();
				if (description != null)
					constraintControl = description;
			}
			Layout.positionBelow(child, constraintControl, yControl);
			child.setDynamicPosition(View.POSITION_BELOW,
					constraintControl, yControl, dynamicPosition);
			break;
			
		case POSITION_ALIGN_TOP_WITH_CONTROL:
		
			constraintControl = getDescendantWithID(window, y);
			Layout.alignTopWithDiff(child, constraintControl, yControl);
			child.setDynamicPosition(View.POSITION_ALIGN_TOP,
					constraintControl, yControl, dynamicPosition);
			break;
		
		case POSITION_ALIGN_BOTTOM_WITH_CONTROL:
			
			constraintControl = getDescendantWithID(window, y);
			Layout.alignBottomWithDiff(child, constraintControl, yControl);
			child.setDynamicPosition(View.POSITION_ALIGN_BOTTOM,
					constraintControl, yControl, dynamicPosition);
			break;
		
		case POSITION_ALIGN_VERTICALLY_WITH_CONTROL:
			
			constraintControl = getDescendantWithID(window, y);
			Layout.alignVertical(child, constraintControl);
			child.setDynamicPosition(View.POSITION_ALIGN_VERTICALLY,
					constraintControl, 0, dynamicPosition);
			break;
			
		case POSITION_ALIGN_WITH_PARENT_TOP:
			
			child.setDynamicPosition(View.POSITION_ALIGN_PARENT_TOP,
					null, yControl, dynamicPosition);
			
			if (isDialog && parent == window)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				yControl += windowRect.top;
			}
			
			child.setTop(yControl);
			break;
			
		case POSITION_ALIGN_WITH_PARENT_BOTTOM:
			
			child.setDynamicPosition(View.POSITION_ALIGN_PARENT_BOTTOM,
					null, yControl, dynamicPosition);
			
			if (isDialog && parent == window)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				yControl += window.getHeight() - windowRect.bottom;
			}
			
			child.setBottom(parent.getHeight() - yControl);
			break;
			
		case POSITION_CENTER_VERTICALLY:
			
			Layout.centerVerticalInParent(child, parent);
			child.setDynamicPosition(View.POSITION_CENTER_VERTICALLY,
					null, 0, dynamicPosition);
			break;
			
		case POSITION_VERTICAL_FRAME_BUTTON:
			
			// Nothing to do for frame buttons
			break;
			
		case POSITION_ALIGN_BASELINE_WITH_CONTROL:
			
			constraintControl = getDescendantWithID(window, y);
			
			Layout.alignBaseline((Control) child,
					(Control) constraintControl);
			child.setDynamicPosition(View.POSITION_ALIGN_BASELINE,
					constraintControl, 0, dynamicPosition);
			break;
			
		case POSITION_BELOW_GROUP_BOX_HEADING:
			
			GroupBox parentControl = (GroupBox) child.getParentContainer();
			child.setTop(parentControl.getHeadingBottom() + yControl);
			
			child.setDynamicPosition(View.POSITION_BELOW_GROUP_BOX_HEADING,
					null, yControl, dynamicPosition);
			break;
			
		default:
			
			DEBUG.p("Unknown vertical position option: "+Integer.toString(ytype));
			break;
		}
	}
	
	private View getDescendantWithID(Window parent, int id)
	{
		return parent.getDescendantWithID(id + mIDOffset);
	}
	
	private void setViewHorizontalPosition(Window window, Container parent, View child,
			char xtype, short xControl, short x, boolean isDialog,
			boolean dynamicPosition)
	{
		View constraintControl;
		
		switch (xtype)
		{
		case POSITION_EXPLICIT_LEFT:
		case POSITION_EXPLICIT_RIGHT:
			
			if (isDialog)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				x += windowRect.left;
			}
			
			Rect zeroRect = new Rect(0, 0, 0, 0);
			int childGlobalLeft = child.localToWindow(zeroRect).left;
			int localToWindowDifference = childGlobalLeft - child.getLeft();

			if (xtype == POSITION_EXPLICIT_LEFT)
				child.setLeft(x - localToWindowDifference);
			else
				child.setRight(x - localToWindowDifference);
			break;
			
		case POSITION_TO_LEFT_OF_CONTROL:
			
			constraintControl = getDescendantWithID(window, x);
			Layout.positionToLeft(child, constraintControl, xControl);
			child.setDynamicPosition(View.POSITION_TO_LEFT,
					constraintControl, xControl, dynamicPosition);
			break;
			
		case POSITION_TO_RIGHT_OF_CONTROL:
			
			constraintControl = getDescendantWithID(window, x);
			Layout.positionToRight(child, constraintControl, xControl);
			child.setDynamicPosition(View.POSITION_TO_RIGHT,
					constraintControl, xControl, dynamicPosition);
			break;
		
		case POSITION_ALIGN_LEFT_WITH_CONTROL:
			
			constraintControl = getDescendantWithID(window, x);
			Layout.alignLeftWithDiff(child, constraintControl, xControl);
			child.setDynamicPosition(View.POSITION_ALIGN_LEFT,
					constraintControl, xControl, dynamicPosition);
			break;
		
		case POSITION_ALIGN_RIGHT_WITH_CONTROL:
			
			constraintControl = getDescendantWithID(window, x);
			Layout.alignRightWithDiff(child, constraintControl, xControl);
			child.setDynamicPosition(View.POSITION_ALIGN_RIGHT,
					constraintControl, xControl, dynamicPosition);
			break;
		
		case POSITION_ALIGN_HORIZONTALLY_WITH_CONTROL:
	
			constraintControl = getDescendantWithID(window, x);
			Layout.alignHorizontal(child, constraintControl);
			child.setDynamicPosition(View.POSITION_ALIGN_HORIZONTALLY,
					constraintControl, 0, dynamicPosition);
			break;
			
		case POSITION_ALIGN_WITH_PARENT_LEFT:
			
			if (isDialog && parent == window)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				xControl += windowRect.left;
			}
			
			child.setLeft(xControl);
			break;
			
		case POSITION_ALIGN_WITH_PARENT_RIGHT:
			
			if (isDialog && parent == window)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				xControl += window.getWidth() - windowRect.right;
			}
			else if (parent instanceof ScrollView)
			{
				ScrollView scrollView = (ScrollView) parent;
				xControl += parent.getWidth() - scrollView.getContentWidth();
			}
			
			child.setRight(parent.getWidth() - xControl);
			child.setDynamicPosition(View.POSITION_ALIGN_PARENT_RIGHT,
					null, xControl, dynamicPosition);
			break;
			
		case POSITION_CENTER_HORIZONTALLY:

			Layout.centerHorizontalInParent(child, parent);
			child.setDynamicPosition(View.POSITION_CENTER_HORIZONTALLY,
					null, 0, dynamicPosition);
			break;
			
		case POSITION_HORIZONTAL_FRAME_BUTTON:
			
			// Nothing to do for frame buttons
			break;
			
		default:
			
			DEBUG.p("Unknown horizontal position option: "+Integer.toString(xtype));
			break;
		}
	}
	
	private void setViewWidth(Window window, Container parent, View child,
			int viewType, int widthType, int width, boolean isDialog,
			boolean dynamicSize)
	{
		int resultantWidth = -1;
		View configureControl;

		switch (widthType)
		{
		case CONTROL_WIDTH_AUTO:
			
			switch (viewType)
			{
			case CONTROL_TYPE_CONTAINER:
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
				((Container) child).snapWidthToChildren(0);
				break;
				
			case CONTROL_TYPE_BUTTON:
			case CONTROL_TYPE_MULTI_MODE_BUTTON:
				((Button) child).resizeWidthToFit();
				break;
				
			case CONTROL_TYPE_STATIC_TEXT:
				((StaticText) child).calcSizeToFit();
				break;
				
			case CONTROL_TYPE_CHECK_BOX:
				((CheckBox) child).calcSize();
				break;
				
			case CONTROL_TYPE_POPUP_MENU:
				((PopupMenu) child).resizeToFitLongestItem();
				break;
				
			case CONTROL_TYPE_GROUP_BOX:
				child.setWidth(100);
				break;
				
			case CONTROL_TYPE_LIST_VIEW:
				((ListView) child).resizeToFitWidestItem();
				break;
				
			case CONTROL_TYPE_SLIDER:
				((Slider) child).resizeToFit();
				break;
				
			case CONTROL_TYPE_LABELED_GRID:
				((LabeledGrid) child).resizeWidthToFit();
				break;
				
			default:
				break;
			}
			child.setDynamicWidth(204, null, 0, dynamicSize);
			break;
			
		case CONTROL_WIDTH_EXPLICIT:
			
			resultantWidth = width;
			break;
			
		case CONTROL_WIDTH_PERCENTAGE:
			
			int parentWidth = getParentWidth(parent, window, isDialog);
			resultantWidth = parentWidth * width / 100;
			child.setDynamicWidth(202,
					parent, width, dynamicSize);
			break;
			
		case CONTROL_WIDTH_MATCH_CONTROL:
			
			configureControl = getDescendantWithID(window, width);
			resultantWidth = configureControl.getWidth();
			child.setDynamicWidth(203,
					configureControl, 0, dynamicSize);
			break;
			
		case CONTROL_WIDTH_FILL_TO_LEFT:
			
			int parentLeft = 0;
			if (isDialog && parent == window)
			{
				Rect windowRect = ((DialogWindow) window).getContentRect();
				parentLeft = windowRect.left;
			}
			resultantWidth = child.getRight() - parentLeft - width;
			child.setDynamicWidth(201,
					parent, width, dynamicSize);
			break;
			
		case CONTROL_WIDTH_FILL_TO_RIGHT:
			
			int parentRight = getParentRight(parent, window, isDialog);
			resultantWidth = parentRight - width - child.getLeft();
			child.setDynamicWidth(200,
					parent, width, dynamicSize || child instanceof CheckBox &&
					parent instanceof GroupBox);
			break;
			
		default:
			break;
		}
		
		if (resultantWidth != -1)
		{
			if (viewType == CONTROL_TYPE_SCROLL_VIEW)
			{
				ScrollView scrollView = (ScrollView) child;
				scrollView.setActualWidth(resultantWidth);
			}
			
			else if (viewType == CONTROL_TYPE_MULTI_MODE_BUTTON)
			{
				MultiModeButton multiControl = (MultiModeButton) child;
				multiControl.forceSetSize(resultantWidth, child.getHeight());
			}
			
			else
				child.setWidth(resultantWidth);
			
			if (widthType == CONTROL_WIDTH_FILL_TO_LEFT)
				child.setLeft(width);
		}
	}
	
	private int getParentWidth(Container parent, Window window, boolean isDialog)
	{
		int result;
		Rect windowRect;
		ScrollView scrollView;

		if (isDialog && parent == window)
		{
			windowRect = ((DialogWindow) window).getContentRect();
			result = windowRect.getWidth();
		}

		else if (parent instanceof ScrollView)
		{
			scrollView = (ScrollView) parent;
			result = scrollView.getContentWidth();
		}

		else
			result = parent.getWidth();
		
		return result;
	}
	
	private int getParentRight(Container parent, Window window, boolean isDialog)
	{
		int result;
		Rect windowRect;
		ScrollView scrollView;

		if (isDialog && parent == window)
		{
			windowRect = ((DialogWindow) window).getContentRect();
			result = windowRect.right;
		}
		else if (parent instanceof ScrollView)
		{
			scrollView = (ScrollView) parent;
			result = scrollView.getContentWidth();
		}
		else
			result = parent.getWidth();
		
		return result;
	}
	
	private void setViewHeight(Window window, Container parent, View child,
			int viewType, int heightType, int height, boolean isDialog,
			boolean dynamicSize)
	{
		int resultantHeight = -1;
		View configureControl;

		switch (heightType)
		{
		case CONTROL_HEIGHT_AUTO:
			
			switch (viewType)
			{
			case CONTROL_TYPE_CONTAINER:
			case CONTROL_TYPE_ROUND_RECT_CONTAINER:
				((Container) child).snapHeightToChildren(0);
				break;
				
			case CONTROL_TYPE_BUTTON:
			case CONTROL_TYPE_MULTI_MODE_BUTTON:
				((Button) child).resizeHeightToFit();
				break;
				
			case CONTROL_TYPE_GROUP_BOX:
				((GroupBox) child).setAutoResize(true);
				break;
				
			case CONTROL_TYPE_LIST_VIEW:
				((ListView) child).autoResize(true);
				break;
				
			case CONTROL_TYPE_SLIDER:
				((Slider) child).resizeToFit();
				break;
				
			case CONTROL_TYPE_STATIC_TEXT_BOX:
				((StaticTextBox) child).setAutoReflowChildren(false);
				((StaticTextBox) child).setAutoResize(true);
				((StaticTextBox) child).setAutoReflowChildren(true);
				break;
				
			default:
				break;
			}
			child.setDynamicHeight(304, null, 0, dynamicSize);
			break;
			
		case CONTROL_HEIGHT_EXPLICIT:
			
			resultantHeight = height;
			break;
			
		case CONTROL_HEIGHT_PERCENTAGE:
			
			int parentHeight;
			if (isDialog && parent == window)
				parentHeight = ((DialogWindow) window).getContentRect().getHeight();
			else
				parentHeight = parent.getHeight();
			resultantHeight = parentHeight * height / 100;
			child.setDynamicHeight(
					302,
					parent, height, dynamicSize);
			break;
			
		case CONTROL_HEIGHT_MATCH_CONTROL:
			
			configureControl = getDescendantWithID(window, height);
			resultantHeight = configureControl.getHeight();
			child.setDynamicHeight(303,
					configureControl, 0, dynamicSize);
			break;
			
		case CONTROL_HEIGHT_FILL_TO_TOP:
			
			int parentTop = 0;
			if (isDialog && parent == window)
				parentTop = ((DialogWindow) window).getContentRect().top;
			resultantHeight = child.getBottom() - parentTop - height;
			child.setDynamicHeight(
					300,
					parent, height, dynamicSize);
			break;
			
		case CONTROL_HEIGHT_FILL_TO_BOTTOM:
			
			int parentBottom;
			if (isDialog && parent == window)
				parentBottom = ((DialogWindow) window).getContentRect().bottom;
			else
				parentBottom = parent.getHeight();
			resultantHeight = parentBottom - height - child.getTop();
			child.setDynamicHeight(
					301,
					parent, height, dynamicSize);
			break;
			
		default:
			break;
		}
		
		if (resultantHeight != -1)
		{
			if (viewType == CONTROL_TYPE_SCROLL_VIEW)
			{
				ScrollView scrollView = (ScrollView) child;
				scrollView.setActualHeight(resultantHeight);
			}
			
			else if (viewType == CONTROL_TYPE_MULTI_MODE_BUTTON)
			{
				MultiModeButton multiControl = (MultiModeButton) child;
				multiControl.forceSetSize(child.getWidth(), resultantHeight);
			}
			
			else
				child.setHeight(resultantHeight);
			
			if (heightType == CONTROL_HEIGHT_FILL_TO_TOP)
				child.setTop(height);
		}
	}
	
	// Replaces a default color value with the matching color of the
	// view's style
	
	private int convertDefaultColor(int color, View container)
	{
		int styleIndex = -1;
		
		switch (color)
		{
		case DEFAULT_BACKGROUND_COLOR:
			styleIndex = Style.BACKGROUND_COLOR;
			break;
			
		case DEFAULT_FOREGROUND_COLOR:
			styleIndex = Style.FOREGROUND_COLOR;
			break;
		case DEFAULT_FRAME_COLOR:
			styleIndex = Style.FRAME_COLOR;
			break;
		case DEFAULT_LABEL_COLOR:
			styleIndex = Style.LABEL_COLOR;
			break;
		case DEFAULT_LABEL_OUTLINE_COLOR:
			styleIndex = Style.LABEL_OUTLINE_COLOR;
			break;
		case DEFAULT_SECONDARY_FRAME_COLOR:
			styleIndex = Style.SECONDARY_FRAME_COLOR;
			break;
		case DEFAULT_SHADOW_COLOR:
			styleIndex = Style.SHADOW_COLOR;
			break;
		case DEFAULT_TEXT_COLOR:
			styleIndex = Style.TEXT_COLOR;
			break;
		case DEFAULT_TEXT_OUTLINE_COLOR:
			styleIndex = Style.TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_DISABLED_BACKGROUND_COLOR:
			styleIndex = Style.DISABLED_BACKGROUND_COLOR;
			break;
		case DEFAULT_DISABLED_FOREGROUND_COLOR:
			styleIndex = Style.DISABLED_FOREGROUND_COLOR;
			break;
		case DEFAULT_DISABLED_FRAME_COLOR:
			styleIndex = Style.DISABLED_FRAME_COLOR;
			break;
		case DEFAULT_DISABLED_LABEL_COLOR:
			styleIndex = Style.DISABLED_LABEL_COLOR;
			break;
		case DEFAULT_DISABLED_LABEL_OUTLINE_COLOR:
			styleIndex = Style.DISABLED_LABEL_OUTLINE_COLOR;
			break;
		case DEFAULT_DISABLED_SECONDARY_FRAME_COLOR:
			styleIndex = Style.DISABLED_SECONDARY_FRAME_COLOR;
			break;
		case DEFAULT_DISABLED_SHADOW_COLOR:
			styleIndex = Style.DISABLED_SHADOW_COLOR;
			break;
		case DEFAULT_DISABLED_TEXT_COLOR:
			styleIndex = Style.DISABLED_TEXT_COLOR;
			break;
		case DEFAULT_DISABLED_TEXT_OUTLINE_COLOR:
			styleIndex = Style.DISABLED_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_FOCUSED_BACKGROUND_COLOR:
			styleIndex = Style.FOCUSED_BACKGROUND_COLOR;
			break;
		case DEFAULT_FOCUSED_FOREGROUND_COLOR:
			styleIndex = Style.FOCUSED_FOREGROUND_COLOR;
			break;
		case DEFAULT_FOCUSED_FRAME_COLOR:
			styleIndex = Style.FOCUSED_FRAME_COLOR;
			break;
		case DEFAULT_FOCUSED_LABEL_COLOR:
			styleIndex = Style.FOCUSED_LABEL_COLOR;
			break;
		case DEFAULT_FOCUSED_LABEL_OUTLINE_COLOR:
			styleIndex = Style.FOCUSED_LABEL_OUTLINE_COLOR;
			break;
		case DEFAULT_FOCUSED_SECONDARY_FRAME_COLOR:
			styleIndex = Style.FOCUSED_SECONDARY_FRAME_COLOR;
			break;
		case DEFAULT_FOCUSED_SHADOW_COLOR:
			styleIndex = Style.FOCUSED_SHADOW_COLOR;
			break;
		case DEFAULT_FOCUSED_TEXT_COLOR:
			styleIndex = Style.FOCUSED_TEXT_COLOR;
			break;
		case DEFAULT_FOCUSED_TEXT_OUTLINE_COLOR:
			styleIndex = Style.FOCUSED_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_LIGHT_TEXT_COLOR:
			styleIndex = Style.LIGHT_TEXT_COLOR;
			break;
		case DEFAULT_LIGHT_SELECTED_TEXT_COLOR:
			styleIndex = Style.LIGHT_SELECTED_TEXT_COLOR;
			break;
		case DEFAULT_CARET_COLOR:
			styleIndex = Style.CARET_COLOR;
			break;
		case DEFAULT_DIVIDER_COLOR:
			styleIndex = Style.DIVIDER_COLOR;
			break;
		case DEFAULT_PANE_COLOR:
			styleIndex = Style.PANE_COLOR;
			break;
		case DEFAULT_SCROLL_BAR_THUMB_COLOR:
			styleIndex = Style.SCROLL_BAR_THUMB_COLOR;
			break;
		case DEFAULT_SELECTION_BACKGROUND_COLOR:
			styleIndex = Style.SELECTION_BACKGROUND_COLOR;
			break;
		case DEFAULT_DIALOG_TITLE_TEXT_COLOR:
			styleIndex = Style.DIALOG_TITLE_TEXT_COLOR;
			break;
		case DEFAULT_DIALOG_TITLE_FRAME_COLOR:
			styleIndex = Style.DIALOG_TITLE_FRAME_COLOR;
			break;
		case DEFAULT_DIALOG_TITLE_OUTLINE_COLOR:
			styleIndex = Style.DIALOG_TITLE_OUTLINE_COLOR;
			break;
		case DEFAULT_DIALOG_FRAME_COLOR:
			styleIndex = Style.DIALOG_FRAME_COLOR;
			break;
		case DEFAULT_APP_DIALOG_TITLE_FRAME_COLOR:
			styleIndex = Style.APP_DIALOG_TITLE_FRAME_COLOR;
			break;
		case DEFAULT_SYSTEM_DIALOG_TITLE_TEXT_COLOR:
			styleIndex = Style.SYSTEM_DIALOG_TITLE_TEXT_COLOR;
			break;
		case DEFAULT_SYSTEM_DIALOG_TITLE_FRAME_COLOR:
			styleIndex = Style.SYSTEM_DIALOG_TITLE_FRAME_COLOR;
			break;
		case DEFAULT_SYSTEM_DIALOG_TITLE_OUTLINE_COLOR:
			styleIndex = Style.SYSTEM_DIALOG_TITLE_OUTLINE_COLOR;
			break;
		case DEFAULT_SYSTEM_DIALOG_FRAME_COLOR:
			styleIndex = Style.SYSTEM_DIALOG_FRAME_COLOR;
			break;
		case DEFAULT_SYSTEM_ERROR_TITLE_TEXT_COLOR:
			styleIndex = Style.SYSTEM_ERROR_TITLE_TEXT_COLOR;
			break;
		case DEFAULT_SYSTEM_ERROR_TITLE_FRAME_COLOR:
			styleIndex = Style.SYSTEM_ERROR_TITLE_FRAME_COLOR;
			break;
		case DEFAULT_SYSTEM_ERROR_TITLE_OUTLINE_COLOR:
			styleIndex = Style.SYSTEM_ERROR_TITLE_OUTLINE_COLOR;
			break;
		case DEFAULT_SYSTEM_ERROR_FRAME_COLOR:
			styleIndex = Style.SYSTEM_ERROR_FRAME_COLOR;
			break;
		case DEFAULT_WINDOW_SHADOW_COLOR:
			styleIndex = Style.WINDOW_SHADOW_COLOR;
			break;
		case DEFAULT_WINDOW_SHADOW_FRAME_COLOR:
			styleIndex = Style.WINDOW_SHADOW_FRAME_COLOR;
			break;
		case DEFAULT_SPLASH_SCREEN_TEXT_COLOR:
			styleIndex = Style.SPLASH_SCREEN_TEXT_COLOR;
			break;
		case DEFAULT_SPLASH_SCREEN_TEXT_OUTLINE_COLOR:
			styleIndex = Style.SPLASH_SCREEN_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_FOREGROUND25_COLOR:
			styleIndex = Style.FOREGROUND25_COLOR;
			break;
		case DEFAULT_FOREGROUND50_COLOR:
			styleIndex = Style.FOREGROUND50_COLOR;
			break;
		case DEFAULT_FOREGROUND75_COLOR:
			styleIndex = Style.FOREGROUND75_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_COLOR:
			styleIndex = Style.CHOOSER_RING_COLOR;
			break;
		case DEFAULT_CHOOSER_SELECTED_RING_COLOR:
			styleIndex = Style.CHOOSER_SELECTED_RING_COLOR;
			break;
		case DEFAULT_TITLE_BAR_BACKGROUND_COLOR:
			styleIndex = Style.TITLE_BAR_BACKGROUND_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR;
			break;
		case DEFAULT_TITLE_BAR_PILL_COLOR:
			styleIndex = Style.TITLE_BAR_PILL_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_PILL_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_PILL_COLOR;
			break;
		case DEFAULT_TITLE_BAR_TEXT_COLOR:
			styleIndex = Style.TITLE_BAR_TEXT_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_TEXT_COLOR;
			break;
		case DEFAULT_TITLE_BAR_TEXT_OUTLINE_COLOR:
			styleIndex = Style.TITLE_BAR_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_TITLE_BAR_CLOCK_COLOR:
			styleIndex = Style.TITLE_BAR_CLOCK_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR;
			break;
		case DEFAULT_TITLE_BAR_CLOCK_OUTLINE_COLOR:
			styleIndex = Style.TITLE_BAR_CLOCK_OUTLINE_COLOR;
			break;
		case DEFAULT_TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR:
			styleIndex = Style.TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR;
			break;
		case DEFAULT_MENU_FRAME_COLOR:
			styleIndex = Style.MENU_FRAME_COLOR;
			break;
		case DEFAULT_MENU_SHADOW_COLOR:
			styleIndex = Style.MENU_SHADOW_COLOR;
			break;
		case DEFAULT_MENU_SHORTCUT_COLOR:
			styleIndex = Style.MENU_SHORTCUT_COLOR;
			break;
		case DEFAULT_APP_ALERT_TITLE_TEXT_COLOR:
			styleIndex = Style.APP_ALERT_TITLE_TEXT_COLOR;
			break;
		case DEFAULT_APP_ALERT_TITLE_FRAME_COLOR:
			styleIndex = Style.APP_ALERT_TITLE_FRAME_COLOR;
			break;
		case DEFAULT_APP_ALERT_TITLE_OUTLINE_COLOR:
			styleIndex = Style.APP_ALERT_TITLE_OUTLINE_COLOR;
			break;
		case DEFAULT_APP_ALERT_FRAME_COLOR:
			styleIndex = Style.APP_ALERT_FRAME_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_DARK_COLOR:
			styleIndex = Style.CHOOSER_RING_DARK_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_MEDIUM_COLOR:
			styleIndex = Style.CHOOSER_RING_MEDIUM_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_LIGHT_COLOR:
			styleIndex = Style.CHOOSER_RING_LIGHT_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_DEFAULTAPP_DARK_COLOR:
			styleIndex = Style.CHOOSER_RING_DEFAULTAPP_DARK_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR:
			styleIndex = Style.CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR;
			break;
		case DEFAULT_CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR:
			styleIndex = Style.CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR;
			break;
		case DEFAULT_MENU_TEXT_COLOR:
			styleIndex = Style.MENU_TEXT_COLOR;
			break;
		case DEFAULT_MENU_TEXT_OUTLINE_COLOR:
			styleIndex = Style.MENU_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_MENU_TEXT_OUTLINE_FILL_COLOR:
			styleIndex = Style.MENU_TEXT_OUTLINE_FILL_COLOR;
			break;
		case DEFAULT_DISABLED_MENU_TEXT_COLOR:
			styleIndex = Style.DISABLED_MENU_TEXT_COLOR;
			break;
		case DEFAULT_DISABLED_MENU_TEXT_OUTLINE_COLOR:
			styleIndex = Style.DISABLED_MENU_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR:
			styleIndex = Style.DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR;
			break;
		case DEFAULT_FOCUSED_MENU_TEXT_COLOR:
			styleIndex = Style.FOCUSED_MENU_TEXT_COLOR;
			break;
		case DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_COLOR:
			styleIndex = Style.FOCUSED_MENU_TEXT_OUTLINE_COLOR;
			break;
		case DEFAULT_FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR:
			styleIndex = Style.FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR;
			break;
		default:
			break;
		}
		
		int result = color;
		if (styleIndex != -1)
			result = container.getStyle().getColor(styleIndex);

		return result;
	}
	
	View[] m_viewFocusMap = null;
	private Listener m_listener;
	private int m_eventData;
	private Object m_eventArg;
	private Window m_window;
	private byte[] m_data;
	private int m_ptr;
	private int m_size;
	private boolean m_isDialog;
	private int mIDOffset;
	private ResourceDatabase m_database;
	private Container m_container;
	private Factory m_factory;
	private boolean mUsingDefaultSplashFont;
}
