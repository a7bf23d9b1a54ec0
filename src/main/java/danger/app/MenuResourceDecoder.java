package danger.app;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.text.span.HTML;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Shortcut;
import danger.ui.Window;
import danger.util.ByteArray;

class MenuResourceDecoder
{
    private byte[] m_data;
    private ResourceDatabase m_database;
    private int m_ptr;
    private int m_size;
    
    private int m_eventData;
    private Object m_eventArg;

    private Listener m_listener;
    private Window m_textEditBaseWindow;
    
    
    public static final int MENU_FLAG_SHOW_TITLE = 1;
    public static final int MENU_FLAG_DONT_SET_DEFAULT_SELECTION = 2;
    public static final int MENU_FLAG_DONT_AUTO_HIDE = 4;
    public static final int MENU_FLAG_ELLIPSIZE = 8;
    public static final int MENU_FLAG_CENTER_IN_PARENT_WINDOW = 16;
    public static final int MENU_FLAG_DEFAULT_EVENT_ARG_IS_MENU_ITEM = 32;
    public static final short MENU_ITEM_FLAG_DIVIDER = 1;
    public static final short MENU_ITEM_FLAG_CHECKED = 2;
    public static final short MENU_ITEM_FLAG_DISABLED = 4;
    public static final short MENU_ITEM_FLAG_MARKED = 8;
    public static final short MENU_ITEM_FLAG_HAS_SUB_MENU = 16;
    public static final short MENU_ITEM_FLAG_NEEDS_SHORTCUT_DIAMOND = 32;
    public static final short MENU_ITEM_FLAG_TEXT_EDIT_MENU = 64;
    public static final short MENU_ITEM_FLAG_USE_TRASH_ICON = 128;
    public static final short MENU_ITEM_EXTRA_FLAG_SHIFT = 1;
    public static final short MENU_ITEM_EXTRA_FLAG_ALT = 2;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_SOUND_ICON = 4;
    public static final short MENU_ITEM_EXTRA_FLAG_LINK_OPTIONS_MENU = 8;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_MAIL_ICON = 16;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_SMS_ICON = 32;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_MMS_ICON = 64;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_IM_ICON = 128;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_PHOTO_ICON = 256;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_ADDRESS_BOOK_ICON = 512;
    public static final short MENU_ITEM_EXTRA_FLAG_INVERT_ICON = 1024;
    public static final short MENU_ITEM_EXTRA_FLAG_USE_PENCIL_ICON = 2048;
    
    MenuResourceDecoder(final ResourceDatabase m_database, final byte[] m_data, final Listener m_listener, final Window m_textEditBaseWindow) {
        this.m_database = m_database;
        this.m_data = m_data;
        this.m_ptr = 0;
        this.m_size = m_data.length;
        this.m_eventData = 0;
        this.m_eventArg = null;
        this.m_listener = m_listener;
        this.m_textEditBaseWindow = m_textEditBaseWindow;
    }
    
    void decodeMenu(final BaseMenu menu) {
        final int start = this.m_ptr;
        int flags = 0;
        int titleId = 0;
        int checkedIconId = 0;
        int maxItemId = 0;
        int markedIconId = 0;
        this.m_eventArg = menu;
        // the header size tells which optional header fields are present
        final int headerSize = ByteArray.readInt(this.m_data, this.m_ptr);
        this.m_ptr += 4;
        if (headerSize >= 8) {
            flags = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (headerSize >= 12) {
            maxItemId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (headerSize >= 16) {
            titleId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (headerSize >= 20) {
            checkedIconId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (headerSize >= 24) {
            markedIconId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += headerSize - 20;
        }
        if (titleId != 0) {
            final String string = this.m_database.getString(titleId);
            if (DialogResourceDecoder.isHTML(string)) {
                menu.setTitle(HTML.fromHTML(string));
            }
            else {
                menu.setTitle(string);
            }
        }
        if (maxItemId != 0) {
            menu.setMaxItemID(maxItemId);
        }
        if ((flags & MENU_FLAG_SHOW_TITLE) != 0x0) {
            menu.setShowTitle(true);
        }
        if ((flags & MENU_FLAG_DONT_SET_DEFAULT_SELECTION) != 0x0) {
            menu.setDefaultSelectionToFirstMenuItem(false);
        }
        if ((flags & MENU_FLAG_DONT_AUTO_HIDE) != 0x0) {
            menu.setAutoHideIfIdle(false);
        }
        if ((flags & MENU_FLAG_ELLIPSIZE) != 0x0) {
            menu.setEllipsizeTruncatedMenuText(true);
        }
        if ((flags & MENU_FLAG_CENTER_IN_PARENT_WINDOW) != 0x0) {
            ((Menu)menu).centerOnParentWindow(true);
        }
        final boolean eventArgIsItem = (flags & MENU_FLAG_DEFAULT_EVENT_ARG_IS_MENU_ITEM) != 0x0;
        if (checkedIconId != 0) {
            menu.setCheckedIcon(this.m_database.getBitmap(checkedIconId));
        }
        if (markedIconId != 0) {
            menu.setMarkedIcon(this.m_database.getBitmap(markedIconId));
        }
        while (this.m_ptr < start + this.m_size) {
            this.decodeMenuItem(menu, true, eventArgIsItem);
        }
    }
    
    private void decodeMenuItem(final BaseMenu menu, final boolean decodeEventData, final boolean eventArgIsItem) {
        int shortcutLabelId = 0;
        int titleId = 0;
        int eventType = Integer.MIN_VALUE;
        int subMenuId = 0;
        int iconId = 0;
        int extraFlags = 0;
        int eventWhat = 0;
        // the item size tells which optional item fields are present
        final int itemSize = ByteArray.readInt(this.m_data, this.m_ptr);
        this.m_ptr += 4;
        final char flags = (char)(this.m_data[this.m_ptr] & 0xFF);
        ++this.m_ptr;
        final char shortcutKey = (char)(this.m_data[this.m_ptr] & 0xFF);
        ++this.m_ptr;
        final short itemId = (short)ByteArray.readShort(this.m_data, this.m_ptr);
        this.m_ptr += 2;
        if (itemSize >= 12) {
            titleId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (itemSize >= 16) {
            eventType = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (itemSize >= 20) {
            subMenuId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (itemSize >= 24) {
            iconId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (itemSize >= 28) {
            extraFlags = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (decodeEventData) {
            this.m_eventData = itemId;
        }
        if (itemSize >= 32) {
            if (decodeEventData) {
                this.m_eventData = ByteArray.readInt(this.m_data, this.m_ptr);
            }
            this.m_ptr += 4;
        }
        if (itemSize >= 36) {
            eventWhat = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        if (itemSize >= 40) {
            shortcutLabelId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        int toolTipId = 0;
        if (itemSize >= 44) {
            toolTipId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 4;
        }
        int eventMethodId = 0;
        if (itemSize >= 48) {
            eventMethodId = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += itemSize - 44;
        }
        if ((flags & MENU_ITEM_FLAG_DIVIDER) != 0x0) {
            menu.addDivider(itemId);
        }
        else if ((flags & MENU_ITEM_FLAG_TEXT_EDIT_MENU) != 0x0) {
            menu.addTextEditItems(this.m_textEditBaseWindow, itemId);
        }
        else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_LINK_OPTIONS_MENU) != 0x0) {
            menu.addLinkOptionItems(this.m_textEditBaseWindow, itemId);
        }
        else {
            String string;
            if (titleId != 0) {
                string = this.m_database.getString(titleId);
            }
            else {
                string = "";
            }
            final MenuItem item = menu.addItem(string, eventType, eventWhat, this.m_eventData, this.m_eventArg, this.m_listener, itemId);
            if (toolTipId != 0) {
                final String string2 = this.m_database.getString(toolTipId);
                if (string2 != null) {
                    item.setToolTip(string2);
                }
            }
            if (eventMethodId != 0) {
                item.setEventMethod(this.m_listener, this.m_database.getString(eventMethodId));
            }
            if (eventArgIsItem) {
                item.setEventArg(item);
            }
            if (DialogResourceDecoder.isHTML(string)) {
                item.setTitle(HTML.fromHTML(string));
            }
            if ((flags & MENU_ITEM_FLAG_CHECKED) != 0x0) {
                item.check();
            }
            if ((flags & MENU_ITEM_FLAG_DISABLED) != 0x0) {
                item.disable();
            }
            if ((flags & MENU_ITEM_FLAG_MARKED) != 0x0) {
                item.mark();
            }
            if ((flags & MENU_ITEM_FLAG_HAS_SUB_MENU) != 0x0 && subMenuId != 0) {
                item.addSubMenu(this.m_database.getMenu(subMenuId, this.m_listener, this.m_textEditBaseWindow));
            }
            Bitmap icon = null;
            if ((flags & MENU_ITEM_FLAG_USE_TRASH_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_TRASH);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_SOUND_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_SETTINGS);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_MAIL_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MAIL_ATTACH);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_SMS_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_SMS_ALERT_ICON);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_MMS_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MMS_ATTACH);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_IM_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_IM_ALERT_ICON);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_PHOTO_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_ATTACH_PHOTO);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_ADDRESS_BOOK_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_ADD_CONTACT);
            }
            else if ((extraFlags & MENU_ITEM_EXTRA_FLAG_USE_PENCIL_ICON) != 0x0) {
                icon = Bitmaps.get(BitmapIDs.ID_PENCIL_ICON_SMALL);
            }
            else if (iconId != 0) {
                icon = this.m_database.getBitmap(iconId);
            }
            if (icon != null) {
                item.setIcon(icon, (extraFlags & MENU_ITEM_EXTRA_FLAG_INVERT_ICON) != 0x0);
            }
            if (shortcutKey != '\0') {
                int mask = 0;
                if ((flags & MENU_ITEM_FLAG_NEEDS_SHORTCUT_DIAMOND) != 0x0) {
                    mask |= Shortcut.MODIFIER_MENU;
                }
                if ((extraFlags & MENU_ITEM_EXTRA_FLAG_SHIFT) != 0x0) {
                    mask |= Shortcut.MODIFIER_SHIFT;
                }
                if ((extraFlags & MENU_ITEM_EXTRA_FLAG_ALT) != 0x0) {
                    mask |= Shortcut.MODIFIER_ALT;
                }
                item.setShortcut(shortcutKey, mask);
            }
            if (shortcutLabelId != 0) {
                final String string3 = this.m_database.getString(shortcutLabelId);
                if (shortcutKey == '\0') {
                    item.setShortcut('\u0001');
                }
                item.setShortcutLabel(string3);
            }
        }
    }
    
    void addMenuItemToMenu(final BaseMenu menu, final int itemId, final int m_eventData, final Object m_eventArg) {
        final int start = this.m_ptr;
        this.m_eventData = m_eventData;
        this.m_eventArg = m_eventArg;
        // skip the menu header, then scan the items for the requested id
        this.m_ptr += ByteArray.readInt(this.m_data, this.m_ptr);
        while (this.m_ptr < start + this.m_size) {
            final int itemSize = ByteArray.readInt(this.m_data, this.m_ptr);
            this.m_ptr += 6;
            final short id = (short)ByteArray.readShort(this.m_data, this.m_ptr);
            this.m_ptr += 2;
            if (id == itemId) {
                this.m_ptr -= 8;
                this.decodeMenuItem(menu, false, false);
                break;
            }
            this.m_ptr += itemSize - 8;
        }
    }
}
