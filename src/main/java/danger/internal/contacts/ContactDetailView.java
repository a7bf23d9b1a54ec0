/*
 * Shows one contact as a scrolling page: a heading with the contact icon, marker icons, name,
 * nickname, title and company, then stacked boxes of phone numbers, e-mail, IM, URLs, street
 * addresses, birthdays and notes. onDecoded must run first, because it binds by ID the child views
 * that every other method uses, and then it applies fonts. refreshViews is the per-contact entry
 * point. It builds the heading, moves a favorite's number to the front, fills each non-empty box,
 * stacks the shown boxes and sets focus. The flags isMyContact, isFavorite and
 * isContactNameVisible are shared by the heading builders and the reflow helpers.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceEvents;
import danger.contacts.Favorite;
import danger.internal.BitmapIDs;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class ContactDetailView extends ScrollView {
    private Button mEditButton;
    
    private StaticText mName;
    private StaticText mNickname;
    private StaticText mJobTitle;
    private StaticText mCompanyName;
    
    private ImageView  mContactIcon;
    private ImageView  mMyContactIcon;
    private ImageView  mFavoriteIcon;
    
    private GroupBox   mIdentityBox;
    
    private ContactDetailBox  mPhoneBox;
    private ContactDetailBox  mEmailBox;
    private ContactDetailBox  mIMBox; 
    private ContactDetailBox  mURLBox; 
    private ContactDetailBox  mStreetAddressBox;
    private ContactDetailBox  mBirthdayBox;
    private ContactDetailBox  mNotesBox;
    
    private static final int LEFT_MARGIN = 2;
    private static final int RIGHT_MARGIN = 4;
    private static final int TOP_MARGIN = 12;
    private static final int BOTTOM_MARGIN = 2;
    private static final int FIELD_VERT_GAP = 2;
    private static final int FIELD_HORIZ_GAP = 5;
    private static final int ICON_MARGIN_ADJ = 8;
    private static final int ICON_HORIZ_GAP = 13;
    /**
     * Kept so that buildDisplayName can reapply the caller's choice on every refresh.
     */
    private boolean isContactNameVisible = false;
    private boolean isFavorite = false;
    private boolean isMyContact = false;
    
    private Font sPlainFont;
    private Font sBoldFont;
    
    /**
     * Height of one plain text line. It is set only when the font size changes and is used as the
     * height of the my-contact icon.
     */
    private int sLineHeight;
    
    /**
     * Last font size applied. Starting at 0 makes the first initFonts call restyle everything
     * unless the system size is itself 0.
     */
    private int mOldFontSize = 0;

    public ContactDetailView() {
        setAtAndSpacePage(true);
    }

    /**
     * Binds the fields to child views by fixed IDs. It must run before initFonts or any refresh,
     * since both dereference these fields. The edit button starts hidden until
     * setEditButtonVisible shows it.
     */
    public void onDecoded() {
        mEditButton = (Button) getDescendantWithID(8);
        mIdentityBox = (GroupBox) getDescendantWithID(9);
        
        mContactIcon = (ImageView) getDescendantWithID(1);
        mName = (StaticText) getDescendantWithID(4);
        mNickname = (StaticText) getDescendantWithID(5);
        mJobTitle = (StaticText) getDescendantWithID(6);
        mCompanyName = (StaticText) getDescendantWithID(7);
        
        mMyContactIcon = (ImageView) getDescendantWithID(3);
        mFavoriteIcon = (ImageView) getDescendantWithID(2);
        
        mPhoneBox = (ContactDetailBox) getDescendantWithID(10);
        mEmailBox = (ContactDetailBox) getDescendantWithID(11);
        mIMBox = (ContactDetailBox) getDescendantWithID(12);
        mURLBox = (ContactDetailBox) getDescendantWithID(13);
        mStreetAddressBox = (ContactDetailBox) getDescendantWithID(14);
        mBirthdayBox = (ContactDetailBox) getDescendantWithID(15);
        mNotesBox = (ContactDetailBox) getDescendantWithID(17);
        
        mEditButton.hide();
        mFavoriteIcon.setImage(Bitmaps.get(BitmapIDs.ID_MY_FAVES_LOGO_SMALL_ICON));
        initFonts();
    }
    
    /**
     * The superclass is notified first. initFonts then skips all work if the plain font size has
     * not actually changed.
     */
    public void onSystemFontChanged(int newFontSize) {
        super.onSystemFontChanged(newFontSize);
        initFonts();
    }
    
    /**
     * Fetches the system fonts on every call but restyles only when the plain size differs from
     * the last size applied. On a change, the name is set bold and the other heading fields plain,
     * each detail box receives the new size, and the line height is recomputed. The identity box
     * is then resized, because its height depends on the field heights. Restyling resets the
     * nickname to plain even if setContactNameVisible had made it bold.
     */
    public void initFonts() {
    	sPlainFont = Font.findSystemFont();
    	sBoldFont = Font.findBoldSystemFont();
    	if (mOldFontSize != sPlainFont.getSize()) {
    		mOldFontSize = sPlainFont.getSize();
    		mName.setFont(sBoldFont);
    		mNickname.setFont(sPlainFont);
    		mJobTitle.setFont(sPlainFont);
    		mCompanyName.setFont(sPlainFont);
    		
    		mPhoneBox.onSystemFontChanged(mOldFontSize);
    		mEmailBox.onSystemFontChanged(mOldFontSize);
    		mIMBox.onSystemFontChanged(mOldFontSize);
    		mURLBox.onSystemFontChanged(mOldFontSize);
    		mStreetAddressBox.onSystemFontChanged(mOldFontSize);
    		mBirthdayBox.onSystemFontChanged(mOldFontSize);
    		mNotesBox.onSystemFontChanged(mOldFontSize);
    		
    		// For example, ascent 12 and descent 3 give a line height of 15.
    		sLineHeight = sPlainFont.getAscent() + sPlainFont.getDescent();
    		buildHeadingEditButton();
    	}

    }
    
    /**
     * Delegates to ContactDetail's static focused-detail lookup; this view stores none of that
     * state.
     */
    public final String getContactDetailInfoText() {
        return ContactDetail.getFocusedContactDetailInfo();
    }

    /**
     * Copy and initiate-contact events are handled the same way: the ContactDetail carried as the
     * argument starts a contact of the type given in the event data. If the argument is not a
     * ContactDetail, the method returns false without consulting the superclass. An edit event is
     * resent as a new Event whose listener is the current app's front window. Any other event goes
     * to the superclass.
     */
    public boolean receiveEvent(Event e) {
        switch (e.getType()) {
            case ResourceEvents.EVENT_CONTACTDETAIL_COPY:
                if (!(e.getArgument() instanceof ContactDetail)) {
                    return false;
                }
                ContactDetail contactDetail = (ContactDetail) e.getArgument();
                int type = e.getData();
                contactDetail.initiateContact(type);
                return true;
            case ResourceEvents.EVENT_CONTACTDETAIL_EDIT:
                Event newEvent = new Event(e);
                Application app = Application.getCurrentApp();
                newEvent.setListener(app.getFrontWindow());
                newEvent.sendToTarget();
                return true;
            case ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT:
                if (!(e.getArgument() instanceof ContactDetail)) {
                    return false;
                }
                ContactDetail contactDetail2 = (ContactDetail) e.getArgument();
                int type2 = e.getData();
                contactDetail2.initiateContact(type2);
                return true;
            default:
                break;
        }
        return super.receiveEvent(e);
    }

    public final void setEditButtonVisible(boolean visible) {
        if (visible)
            mEditButton.show();
        else
            mEditButton.hide();
    }

    /**
     * With the name row shown, the nickname is plain, appearing under the name. With it hidden,
     * the nickname is bold and takes the name's place. Both use the fonts set by initFonts.
     */
    public final void setContactNameVisible(boolean visible) {
        isContactNameVisible = visible;
        if (visible) {
            mName.show();
            mNickname.setFont(sPlainFont);
        } else {
            mName.hide();
            mNickname.setFont(sBoldFont);
        }
    }

    /**
     * Rebuilds the whole page for one contact. contact must be non-null; favorite may be null when
     * the contact is not shown as a favorite.
     */
    public final void refreshViews(ExpandedContact contact, Favorite favorite) {
    	initFonts();
        buildHeading(contact, favorite);
        
        // When a favorite is given and there is more than one favorite number, the number matching
        // the favorite's is moved to index 0 in a new array, keeping the order of the others. For
        // example, [A, B, C] with a match on C gives [C, A, B]. A match at index 0 or no match
        // leaves the order unchanged. The contact's own array is never reordered.
        LabeledPhoneData[] phoneNumbers = contact.mFavoritePhoneNumbers;
        if (favorite != null && phoneNumbers != null && phoneNumbers.length > 1) {
            String phoneNumber = favorite.getNumber();
            int count = phoneNumbers.length;
            for (int i = 0; i < count; i++) {
                if (PhoneUtils.comparePhoneNumbers(
                        phoneNumbers[i].mPhoneNumber, 
                        phoneNumber)) {
                    if (i == 0) {
                        break;
                    }
                    else {         
                        // Move the favorite number to index 0
                        LabeledPhoneData[] newPhoneNumbers = new LabeledPhoneData[count];
                        newPhoneNumbers[0] = phoneNumbers[i];
                        for (int j = 0; j < count; j++) {
                            if (j < i)
                                newPhoneNumbers[j + 1] = phoneNumbers[j];
                            else if (j > i)
                                newPhoneNumbers[j] = phoneNumbers[j];
                        }
                        phoneNumbers = newPhoneNumbers;
                        break;
                    }
                }
            }
        }
        
        // Starts at the phone box even when that box is hidden, so the next shown box is placed
        // below it and this is never null. The final focus check therefore also tests whether
        // there are any phone numbers.
        ContactDetailBox spaceFromBoxBase = mPhoneBox;
        // The favorite numbers replace the box's children and the other numbers are appended after
        // them. If the favorite list is empty, the first call only clears the box, so the second
        // call starts a fresh column at the top margin.
        if ((phoneNumbers != null && phoneNumbers.length > 0) 
                || (contact.mPhoneNumbers != null && contact.mPhoneNumbers.length > 0)) {
            mPhoneBox.show();
            mPhoneBox.setAutoResize(true);
            addDetailsFromItemList(phoneNumbers, mPhoneBox, true);
            addDetailsFromItemList(contact.mPhoneNumbers, mPhoneBox, false);
            spaceFromBoxBase = mPhoneBox;
            setFocusedDescendant(mPhoneBox.getChildAt(0));
        } else {
            mPhoneBox.hide();
            setFocusedDescendant(mEditButton);
        }
        
        // Every remaining box follows the same pattern: show it, refill it, place it below the
        // last shown box, then make it the new base. Hidden boxes leave the base unchanged, so no
        // gap appears where they would be.
        if (contact.mEmailAddresses != null 
                && contact.mEmailAddresses.length > 0) {
            mEmailBox.show();
            mEmailBox.setAutoResize(true);
            addDetailsFromItemList(contact.mEmailAddresses, mEmailBox, true);
            mEmailBox.enable();
            if (spaceFromBoxBase != null)
                Layout.positionBelow(mEmailBox, spaceFromBoxBase, FIELD_HORIZ_GAP);
            spaceFromBoxBase = mEmailBox;
        } else {
            mEmailBox.hide();
        }

        if (contact.mIMAccounts != null && contact.mIMAccounts.length > 0) {
            mIMBox.show();
            mIMBox.setAutoResize(true);
            addDetailsFromItemList(contact.mIMAccounts, mIMBox, true);
            mIMBox.enable();
            if (spaceFromBoxBase != null)
                Layout.positionBelow(mIMBox, spaceFromBoxBase, FIELD_HORIZ_GAP);
            spaceFromBoxBase = mIMBox;
        } else {
            mIMBox.hide();
        }

        if (contact.mURLs != null && contact.mURLs.length > 0) {
            mURLBox.show();
            mURLBox.setAutoResize(true);
            addDetailsFromItemList(contact.mURLs, mURLBox, true);
            mURLBox.enable();
            if (spaceFromBoxBase != null)
                Layout.positionBelow(mURLBox, spaceFromBoxBase, FIELD_HORIZ_GAP);
            spaceFromBoxBase = mURLBox;
        } else {
            mURLBox.hide();
        }

        if (contact.mStreetAddresses != null
                && contact.mStreetAddresses.length > 0) {
            mStreetAddressBox.show();
            mStreetAddressBox.setAutoResize(true);
            addDetailsFromItemList(contact.mStreetAddresses, mStreetAddressBox, true);
            mStreetAddressBox.enable();
            if (spaceFromBoxBase != null)
                Layout.positionBelow(mStreetAddressBox, spaceFromBoxBase,
                        FIELD_HORIZ_GAP);
            spaceFromBoxBase = mStreetAddressBox;
        } else {
            mStreetAddressBox.hide();
        }

        if (contact.mBirthdays != null && contact.mBirthdays.length > 0) {
            mBirthdayBox.show();
            mBirthdayBox.setAutoResize(true);
            addDetailsFromItemList(contact.mBirthdays, mBirthdayBox, true);
            mBirthdayBox.enable();
            if (spaceFromBoxBase != null)
                Layout.positionBelow(mBirthdayBox, spaceFromBoxBase,
                        FIELD_HORIZ_GAP);
            spaceFromBoxBase = mBirthdayBox;
        } else {
            mBirthdayBox.hide();
        }

        // Notes are shown only when the first note's data is non-empty; later entries are not
        // checked.
        if (contact.mNote != null && !StringUtils.isEmpty(contact.mNote[0].mData)) {
            mNotesBox.show();
            addDetailsFromItemList(contact.mNote, mNotesBox, true);
            mNotesBox.setAutoResize(true);
            mNotesBox.enable();
            if (spaceFromBoxBase != null) {
                Layout.positionBelow(mNotesBox, spaceFromBoxBase, FIELD_HORIZ_GAP);
            }
            spaceFromBoxBase = mNotesBox;
        }
        else {
            mNotesBox.hide();
        }
        
        // This overrides the focus set earlier. With no phone numbers, the edit button gets focus;
        // otherwise the phone box itself, rather than its first child, gets focus.
        if (spaceFromBoxBase == null
                || ((phoneNumbers == null || phoneNumbers.length == 0)
                && (contact.mPhoneNumbers == null || contact.mPhoneNumbers.length == 0))) {
            setFocusedDescendant(mEditButton);
        }
        else {
            setFocusedDescendant(mPhoneBox);
        }
        
    }

    /**
     * Scrolls back to the top, then builds in a fixed order. The icons come before the text,
     * because the reflow helpers position text against them. Name, nickname, title and company
     * follow in that order, because each is placed by checking whether the fields before it are
     * empty. The edit button comes last, because the box height is summed from the finished
     * fields.
     */
    void buildHeading(ExpandedContact contact, Favorite favor) {
        pageToHome();
        isMyContact = contact.isMine();
        buildContactIcon(contact, favor);
        showAndLayoutIcons();
        buildDisplayName(contact, favor);
        buildNickName(contact, favor);
        buildTitle(contact);
        buildCompany(contact);
        buildHeadingEditButton();
    }

    /**
     * Icon size code 1 gives a square of 32 pixels on screen type 1 (or 0) and 42 on others. A
     * favorite's icon is rescaled only when it is non-null and its gallery is -1; the & evaluates
     * both sides, so the gallery is queried even when the icon is null. With no favorite, or no
     * favorite icon, the contact's own icon is used.
     */
    void buildContactIcon(ExpandedContact contact, Favorite favor) {
    	int iconSize = 1;
        int iconDimension = getIconDimension(iconSize);
        Bitmap bitmap = null;
        if (favor != null) {
            isFavorite = true;
            bitmap = favor.getIcon(iconSize, true);
            boolean isFavoriteIconFromAddressBook = bitmap != null
                    & favor.getIconGallery() == -1;
            Bitmap newBitmap = null;
            if (isFavoriteIconFromAddressBook) {
                newBitmap = bitmap.scaleTo(iconDimension, iconDimension);
                bitmap = newBitmap;
            }
        } else {
            isFavorite = false;
        }
        if (bitmap == null) {
            bitmap = contact.getIcon(iconSize);
        }
        mContactIcon.setImage(bitmap);
        mContactIcon.setAutoScale(true, true);
    }

    /**
     * Maps an icon size code to a square pixel dimension. Screen type 0 is treated as 1, and type
     * 1 gets the smaller value of each pair. Code 0 gives 64 or 80, code 1 gives 32 or 42 and code
     * 3 gives 140 or 186. Any other code, including 2, gives 16 or 20.
     */
    public static int getIconDimension(int iconSize) {
        int screenType = Screen.getDimensionType();
        if (screenType == 0) {
            screenType = 1;
        }
        switch (iconSize) {
            case 0:
                return (screenType == 1) ? 64 : 80;
            case 1:
                return (screenType == 1) ? 32 : 42;
            case 3:
                return (screenType == 1) ? 140 : 186;
        }
        return (screenType == 1) ? 16 : 20;
    }

    /**
     * Returns null for a null icon; otherwise returns a square copy at the code's dimension.
     */
    public static Bitmap scaleIcon(Bitmap icon, int iconSize) {
        int iconDimension = getIconDimension(iconSize);
        Bitmap newIcon = null;
        if (icon != null) {
            newIcon = icon.scaleTo(iconDimension, iconDimension);
        }
        return newIcon;
    }

    /**
     * Places the identity box 13 pixels to the right of the contact icon, level with its top.
     * Shown marker icons sit 3 pixels in from the box's left edge; when both are shown, the
     * favorite comes first and the my-contact icon sits 5 pixels to its right. Text fields are
     * placed separately by the reflow helpers.
     */
    private void showAndLayoutIcons() {
        mMyContactIcon.setVisible(isMyContact);
        mMyContactIcon.setHeight(sLineHeight);
        mFavoriteIcon.setVisible(isFavorite);

        Layout.positionToRight(mIdentityBox, mContactIcon, mContactIcon
                .getTop(), ICON_HORIZ_GAP);
        
        if (isMyContact && isFavorite) {
            Layout.alignLeftWithDiff(mFavoriteIcon, mIdentityBox, 3);
            Layout.positionToRight(mMyContactIcon, mFavoriteIcon,
                    mFavoriteIcon.getTop(), FIELD_HORIZ_GAP);
        }
        else if (isMyContact) { // not a favorite
            Layout.alignLeftWithDiff(mMyContactIcon, mIdentityBox, 3);
        } else if (isFavorite) {
            Layout.alignLeftWithDiff(mFavoriteIcon, mIdentityBox, 3);
        }
    }

    /**
     * Reapplies the stored name visibility first. For a favorite with the name hidden, the text is
     * emptied so that later isEmpty checks treat the name row as absent. Otherwise the name goes
     * on the icon row, using the display name or, if that is empty, the company, truncated to the
     * field width. Its height is set to one line.
     */
    void buildDisplayName(ExpandedContact contact, Favorite favor) {
        String displayName = null;
        setContactNameVisible(isContactNameVisible);
        if (favor != null && !isContactNameVisible) {
            mName.setText("");
            return;
        }
        reflowIconLine(mName);

        displayName = contact.buildDisplayName();
        if (StringUtils.isEmpty(displayName))
            displayName = contact.getCompany();
        if (!StringUtils.isEmpty(displayName)) {
            String newDisplayName = StringUtils.truncate(displayName, mName
                    .getWidth(), mName.getFont(), 2);
            mName.setText(newDisplayName);
            mName.setHeight(mName.getFont().getAscent()
                    + mName.getFont().getDescent());
        } else {
            mName.setText("");
        }
    }

    /**
     * Goes on the icon row when the name is empty, otherwise on the row below the name. A
     * favorite's nickname takes precedence over the contact's. The truncation width is reduced by
     * ICON_MARGIN_ADJ. When the name row is visible, the text is passed through the
     * quoted-nickname resource format. An empty result hides the field.
     */
    void buildNickName(ExpandedContact contact, Favorite favor) {
        String nickName = null;

        if (isEmpty(mName)) {
            reflowIconLine(mNickname);
        } else {
            reflowView(mNickname, mName);
        }
        if (favor != null) {
            nickName = favor.getNickname();
        }
        if (StringUtils.isEmpty(nickName)) {
            nickName = contact.mNickName;
        }

        if (!StringUtils.isEmpty(nickName)) {
            String newNickName = StringUtils.truncate(nickName, mNickname
                    .getWidth()
                    - ICON_MARGIN_ADJ, mNickname.getFont(), 2);
            if (isContactNameVisible) {
                newNickName = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_QUOTED_NICKNAME, newNickName);
            }
            mNickname.setText(newNickName);
            mNickname.setHeight(mNickname.getFont().getAscent()
                    + mNickname.getFont().getDescent());
            mNickname.show();
        } else {
            mNickname.setText("");
            mNickname.hide();
        }
    }

    /**
     * Goes on the icon row when both earlier fields are empty, below the name when only the
     * nickname is empty, and otherwise below the nickname at the nickname's left. In that last
     * case the width is the box width minus left, minus 4, minus 5: for a box width of 200 and a
     * left of 50, that gives 141.
     */
    void buildTitle(ExpandedContact contact) {
        if (isEmpty(mName) && isEmpty(mNickname)) {
            reflowIconLine(mJobTitle);
        } else if (isEmpty(mNickname)) {
            reflowView(mJobTitle, mName);
        } else {
            Layout.positionBelow(mJobTitle, mNickname, mNickname.getLeft(),
                    FIELD_VERT_GAP);
            mJobTitle.setWidth(mIdentityBox.getWidth() - mJobTitle.getLeft()
                    - RIGHT_MARGIN - FIELD_HORIZ_GAP);
        }

        if (!StringUtils.isEmpty(contact.getTitle())) {
            String newTitle = StringUtils.truncate(contact.getTitle(),
                    mJobTitle.getWidth(), mJobTitle.getFont(), 2);
            mJobTitle.setText(newTitle);
            mJobTitle.setHeight(mJobTitle.getFont().getAscent()
                    + mJobTitle.getFont().getDescent());
            mJobTitle.show();
        } else {
            mJobTitle.setText("");
            mJobTitle.hide();
        }
    }

    /**
     * Placement follows the same cascade, using the nickname and title, except that a my-contact
     * entry with no title aligns under the nickname's left. The company is shown only when the
     * display name is non-empty, because otherwise buildDisplayName already used the company as
     * the name text, unless a favorite hid the name.
     */
    void buildCompany(ExpandedContact contact) {
        if (isEmpty(mNickname) && isEmpty(mJobTitle)) {
            reflowView(mCompanyName, mName);
        } else if (isEmpty(mJobTitle)) {
            if (isMyContact) {
                Layout.positionBelow(mCompanyName, mNickname, mNickname
                        .getLeft(), FIELD_VERT_GAP);
                mCompanyName.setWidth(mIdentityBox.getWidth()
                        - mCompanyName.getLeft() - RIGHT_MARGIN - FIELD_HORIZ_GAP);
            } else
                reflowView(mCompanyName, mNickname);
        } else {
            Layout.positionBelow(mCompanyName, mJobTitle, mJobTitle.getLeft(),
                    FIELD_VERT_GAP);
            mCompanyName.setWidth(mIdentityBox.getWidth()
                    - mCompanyName.getLeft() - RIGHT_MARGIN - FIELD_HORIZ_GAP);
        }

        if (!StringUtils.isEmpty(contact.getCompany())) {
            String newCompany = StringUtils.truncate(contact.getCompany(),
                    mCompanyName.getWidth(), mCompanyName.getFont(), 2);
            mCompanyName.setText(newCompany);
            mCompanyName.setHeight(mCompanyName.getFont().getAscent()
                    + mCompanyName.getFont().getDescent());
            if (!StringUtils.isEmpty(contact.buildDisplayName()))
                mCompanyName.show();
            else
                mCompanyName.hide();
        } else {
            mCompanyName.setText("");
            mCompanyName.hide();
        }
    }

    /**
     * Puts v on the icon row, to the right of the last shown marker icon. With no marker icons, v
     * sits 3 pixels inside the box and is top-aligned with the hidden favorite icon. The width
     * always runs to the box's right edge minus 9 pixels of margin.
     */
    void reflowIconLine(View v) {
        Layout.positionToRight(mIdentityBox, mContactIcon, mContactIcon
                .getTop(), ICON_HORIZ_GAP);

        if (isMyContact && isFavorite) {
            Layout.alignLeftWithDiff(mFavoriteIcon, mIdentityBox, 3);
            Layout.positionToRight(mMyContactIcon, mFavoriteIcon,
                    mFavoriteIcon.getTop(), FIELD_HORIZ_GAP);
            Layout.positionToRight(v, mMyContactIcon, mMyContactIcon.getTop(),
                    FIELD_HORIZ_GAP);
        } else if (isMyContact) { // not favorite
            Layout.alignLeftWithDiff(mMyContactIcon, mIdentityBox, 3);
            Layout.positionToRight(v, mMyContactIcon, mMyContactIcon.getTop(),
                    FIELD_HORIZ_GAP);
        } else if (isFavorite) {
            Layout.alignLeftWithDiff(mFavoriteIcon, mIdentityBox, 3);
            Layout.positionToRight(v, mFavoriteIcon, mFavoriteIcon.getTop(),
                    FIELD_HORIZ_GAP);
        } else { // neither favorite nor mine
            Layout.alignLeftWithDiff(v, mIdentityBox, 3);
            Layout.alignTop(v, mFavoriteIcon, 3);
        }
        v.setWidth(mIdentityBox.getWidth() - v.getLeft() - RIGHT_MARGIN - FIELD_HORIZ_GAP);
    }

    /**
     * Places v one row below the marker icons, aligned with their left, when any are shown;
     * otherwise it goes below other. The width is then set to run to the box's right edge minus 9
     * pixels.
     */
    void reflowView(View v, View other) {
        if (isMyContact && isFavorite) {
            Layout
                    .positionBelow(v, mFavoriteIcon, mFavoriteIcon.getLeft(),
                            FIELD_VERT_GAP);
        } else if (isMyContact) { // not favorite
            Layout.positionBelow(v, mMyContactIcon, mMyContactIcon.getLeft(),
                    FIELD_VERT_GAP);
        } else if (isFavorite) {
            Layout.positionBelow(v, mFavoriteIcon, mFavoriteIcon.getLeft(),
                    FIELD_VERT_GAP);
        } else {// neither my contact nor favorite
            Layout.positionBelow(v, other, other.getLeft(), FIELD_VERT_GAP);
        }
        v.setWidth(mIdentityBox.getWidth() - v.getLeft() - RIGHT_MARGIN - FIELD_HORIZ_GAP);
    }

    /**
     * The box height is the text height plus the edit button plus 2. The button's bottom sits 4
     * pixels above the box bottom, and its right edge aligns with the company field even when that
     * field is hidden.
     */
    void buildHeadingEditButton() {
        mIdentityBox.setHeight(recalIdentityBoxHeight() + mEditButton.getHeight() + FIELD_VERT_GAP);
        mEditButton.setBottom(mIdentityBox.getBottom()
        		- BOTTOM_MARGIN - FIELD_VERT_GAP);
        mEditButton.resizeWidthToFit();
        Layout.alignRight(mEditButton, mCompanyName);
    }

    /**
     * Sums each non-empty row's height plus 2, with a floor of the icon bottom plus 2. For
     * example, name 15 and nickname 15 give 34, but an icon bottom of 40 raises the total to 42.
     */
    int recalIdentityBoxHeight() {
        int totalHeight = 0;
        if (!isEmpty(mName)) {
            totalHeight += mName.getHeight() + FIELD_VERT_GAP;
        }
        if (!isEmpty(mNickname)) {
            totalHeight += mNickname.getHeight() + FIELD_VERT_GAP;
        }
        if (!isEmpty(mJobTitle)) {
            totalHeight += mJobTitle.getHeight() + FIELD_VERT_GAP;
        }
        if (!isEmpty(mCompanyName)) {
            totalHeight += mCompanyName.getHeight() + FIELD_VERT_GAP;
        }

        return Math.max(mContactIcon.getBottom() + FIELD_VERT_GAP, totalHeight);
    }

    /**
     * Judges by text, not visibility, so a hidden field that still holds text counts as present.
     */
    boolean isEmpty(StaticText text) {
        return StringUtils.isEmpty(text.getText());
    }

    /**
     * With removeChildren true, the box's contents are replaced; with false, new details are
     * appended below the existing last child. An empty or null list returns before the box is
     * resized. Details the factory cannot build are skipped. The first detail sits at (0, 12) and
     * each later one sits 2 pixels below the previous one, left-aligned with it. The width is the
     * box width minus 6, so a box width of 240 gives 234. Finally, the box snaps around its
     * children with the margins.
     */
    private void addDetailsFromItemList(
            LabeledContactData[] details, 
            ContactDetailBox enclosingBox, 
            boolean removeChildren) {
        ContactDetail previousDetail = null;
        if (removeChildren) {
            enclosingBox.removeAllChildren();
        }
        else {
            // Is null when the box has no children, so the first appended detail starts at the top
            // margin.
            previousDetail = (ContactDetail) enclosingBox.getLastChild();
        }
        if (details == null || details.length == 0)
            return;

        int widthOfDetail = enclosingBox.getWidth()
                - LEFT_MARGIN - RIGHT_MARGIN;
        if (details.length > 0) {
            for (LabeledContactData detail : details) {
                ContactDetail newDetail = ContactDetail.factory(detail, this, isContactNameVisible);
                if (newDetail != null) {
                    newDetail.setWidth(widthOfDetail);
                    enclosingBox.addChild(newDetail);
                    if (previousDetail != null) {
                        Layout.positionBelow(newDetail, previousDetail, FIELD_VERT_GAP);
                        Layout.alignLeft(newDetail, previousDetail);
                    } else {
                        newDetail.setPosition(0, TOP_MARGIN);
                    }
                    newDetail.show();
                    previousDetail = newDetail;
                }
            }
        }
        enclosingBox.snapToChildren(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
    }

}
