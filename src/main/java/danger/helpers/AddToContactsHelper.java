package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.contacts.FavoritesConfirmationAlert;
import danger.internal.BitmapIDs;
import danger.internal.contacts.ContactDetailView;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.telephony.PhoneNumber;
import danger.text.span.ColorSpan;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Control;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.MenuItem;
import danger.ui.MultiGalleryIconPicker;
import danger.ui.PhoneNumberTextField;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

import java.util.List;
import java.util.Vector;

/** **********
*  AddToContactsHelper allows the user to add entries to the
*  address book.  The helper contains fields for each of the fields 
*  in an address book contact, with explainatory labels.
*/
public final class AddToContactsHelper extends DialogWindow implements TextWatcherSpan
{
  public static AddToContactsHelper newAddFavoritesInterface(Event completionEvent)
  {
    int include = INCLUDE_NICKNAME
                | INCLUDE_PHONE
                | INCLUDE_MULTI_GALLERY_ICON_PICKER
                | INCLUDE_RINGTONE_PICKER
                | INCLUDE_PHONE_LABEL
                ;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.setFavoriteInfo(completionEvent, null, false);
    helper.initCommon(include, 1); 
    return helper;
  }
  
  
  public static AddToContactsHelper addMiniAddListFavoritesInterface(Event completionEvent)
  {
    int include = INCLUDE_NICKNAME
                | INCLUDE_PHONE
                | INCLUDE_MULTI_GALLERY_ICON_PICKER
                | INCLUDE_RINGTONE_PICKER
                | INCLUDE_PHONE_LABEL
                ;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.setFavoriteInfo(completionEvent, null, false);
    helper.initCommon(include, 1); 
    helper.setAddFromAddressBook(true);
    return helper;
  }
  



  public static AddToContactsHelper newEditFavoritesInterface(Favorite editingFave, boolean autoEditIcon)
  {
    int include = INCLUDE_NICKNAME
                | INCLUDE_PHONE
                | INCLUDE_MULTI_GALLERY_ICON_PICKER
                | INCLUDE_RINGTONE_PICKER
                | INCLUDE_PHONE_LABEL
                ;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.setFavoriteInfo(null,  editingFave, autoEditIcon); // auto-edit icon if requested
    helper.initCommon(include, 1); 
    return helper;
  }

  public static AddToContactsHelper newEmailInterface(int numContacts)
  {
    int include = INCLUDE_FIRSTNAME 
                | INCLUDE_MIDDLENAME 
                | INCLUDE_LASTNAME 
                | INCLUDE_NICKNAME 
                | INCLUDE_COMPANY 
                | INCLUDE_MAIL;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.initCommon(include, numContacts); 
    return helper;
  }
  
  public static AddToContactsHelper newPhoneInterface(int numContacts)
  {
    int include = INCLUDE_FIRSTNAME 
                | INCLUDE_MIDDLENAME 
                | INCLUDE_LASTNAME 
                | INCLUDE_NICKNAME 
                | INCLUDE_COMPANY 
                | INCLUDE_PHONE;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.initCommon(include, numContacts); 
    return helper;
  }

  public static AddToContactsHelper newIMInterface(int numContacts)
  {
    int include = INCLUDE_FIRSTNAME 
                | INCLUDE_MIDDLENAME 
                | INCLUDE_LASTNAME 
                | INCLUDE_NICKNAME 
                | INCLUDE_COMPANY 
                | INCLUDE_IM;
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.initCommon(include, numContacts); 
    return helper;
  }
  
  public static AddToContactsHelper newContactHelper(int include, int numContacts)
  {
    AddToContactsHelper helper = new AddToContactsHelper();
    helper.initCommon(include, numContacts); 
    return helper;
  }
  
  private AddToContactsHelper() { }

  private static final int CMD_PREV           = 1;
  private static final int CMD_NEXT           = 2;
  private static final int CMD_ADD_OR_DONE    = 3;

  public static final int INCLUDE_FIRSTNAME =          1 << 0;
  public static final int INCLUDE_MIDDLENAME =         1 << 1;
  public static final int INCLUDE_LASTNAME =           1 << 2;
  public static final int INCLUDE_NICKNAME =           1 << 3;
  public static final int INCLUDE_COMPANY =            1 << 4; 
  public static final int INCLUDE_PHONE =              1 << 5;
  public static final int INCLUDE_MAIL =               1 << 6;
  public static final int INCLUDE_IM =                 1 << 7;
  public static final int INCLUDE_MULTI_GALLERY_ICON_PICKER  = 1 << 8;
  public static final int INCLUDE_RINGTONE_PICKER  =            1 << 9;
  public static final int INCLUDE_PHONE_LABEL  =                1 << 10;

  public static final int INCLUDE_ALL =                      0xFFFFFFFF;


  private void setFavoriteInfo(Event completionEvent, Favorite editingFave, boolean autoEditIcon)
  {
    mIsFavorite = true;
    mCompletionEvent = completionEvent;
    mFavorite = editingFave;

    mFavoriteEditMode = ( mFavorite != null );
    mAutoEditIcon = ( mFavoriteEditMode && autoEditIcon );
    mUseBoldLabels = true;
    mPhoneBitmap = Bitmaps.get(BitmapIDs.ID_FONT_ICON_MY_FAVES);

  }

  private void initCommon(int include, int numContacts)
  {
    int idx = 0;                          // Number of fields; later the index of the next field to be added
    boolean includeFirstName;
    if ( includeFirstName = includeFirstName(include) ) idx += 1;
    boolean includeLastName;
    if ( includeLastName = includeLastName(include) ) idx += 1;
    boolean includeMiddleName;
    if ( includeMiddleName = includeMiddleName(include) ) idx += 1;
    boolean includeNickName;
    if ( includeNickName = includeNickName(include) ) idx += 1;
    boolean includeCompany;
    if ( includeCompany = includeCompany(include) ) idx += 1;
    boolean includePhone;
    if ( includePhone = includePhone(include) ) idx += 1;
    boolean includePhoneLabel;
    if ( includePhoneLabel = includePhoneLabel(include) ) ;
    boolean includeEmail;
    if ( includeEmail = includeEmail(include) ) idx += 1;
    boolean includeIM;
    if ( includeIM = includeIM(include) ) idx += 1;

    int numFields = idx;
    
    int nickNameIdx = -1;
    int phoneIdx = -1;

    if (numFields > MAX_FIELDS) 
    { 
      numFields = MAX_FIELDS;
      includeNickName = false; 
    }

    mNumFields = numFields;
    String label[] = new String[mNumFields];
    String hint[] = new String[mNumFields];
    TextInputFilter ti[] = new TextInputFilter[mNumFields];

    mTextFields = new TextField[mNumFields];

    idx = 0;
    if (includeFirstName)
    { 
      label[idx] = Strings.get(SystemStrings.ID_FIRST); 
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_FIRST_NAME);
      idx++; 
    }

    if (includeMiddleName)
    { 
      label[idx] = Strings.get(SystemStrings.ID_MIDDLE);
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_MIDDLE_NAME);
      idx++; 
    }

    if (includeLastName)
    { 
      label[idx] = Strings.get(SystemStrings.ID_LAST);
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_LAST_NAME);
      idx++; 
    }
    if (includeNickName)
    { 
      nickNameIdx = idx;
      label[idx] = Strings.get(SystemStrings.ID_NICKNAME);

      if ( mIsFavorite )
      {
        hint[idx] = Strings.get(SystemStrings.ID_REQUIRED_FIELD_LABEL);
      }

      ti[idx] = TextInputFilter.newLengthFilter( ( mIsFavorite ? LIMIT_FAVORITE_NICKNAME : LIMIT_NICKNAME) );
      idx++;
    }
    if (includeCompany)
    { 
      label[idx] = Strings.get(SystemStrings.ID_COMPANY);
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_COMPANY);
      ti[idx].attach(TextInputFilter.newInitialCapsFilter());
      idx++; 
    }

    if (includeEmail)
    { 
      label[idx] = Strings.get(SystemStrings.ID_EMAIL);
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_MAIL);
      idx++; 
    }
    if (includePhone)
    { 
      phoneIdx = idx;
      label[idx] = Strings.get(SystemStrings.ID_PHONE);
      if ( mIsFavorite )
      {
        hint[idx]  = Strings.get(SystemStrings.ID_PHONE_EMPTY_LABEL);
      }
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_PHONE);
      idx++; 
    }

    if (includeIM)
    {
      label[idx] = Strings.get(SystemStrings.ID_IM);
      ti[idx] = TextInputFilter.newLengthFilter(LIMIT_IM);
    }
    
    mMofNFormat = Strings.get(SystemStrings.ID_INCLUDE_THIS_CONTACT);
    setTitle(Strings.get(SystemStrings.ID_ADD_TO_CONTACTS));
    setWidth(Screen.getWidth() - 10);
    
    if (numContacts < 1) numContacts = 1;
    mInfo = new Info[numContacts];

    for (int i=0; i<numContacts; i++)
    {
      mInfo[i] = new Info();
      mInfo[i].setInclude(Info.INDEX_FIRSTNAME, includeFirstName);
      mInfo[i].setInclude(Info.INDEX_MIDDLENAME, includeMiddleName);
      mInfo[i].setInclude(Info.INDEX_LASTNAME, includeLastName);
      mInfo[i].setInclude(Info.INDEX_NICKNAME, includeNickName);
      mInfo[i].setInclude(Info.INDEX_COMPANY, includeCompany);
      mInfo[i].setInclude(Info.INDEX_MAIL, includeEmail);
      mInfo[i].setInclude(Info.INDEX_PHONE, includePhone);
      mInfo[i].setInclude(Info.INDEX_PHONE_LABEL, includePhoneLabel);
      mInfo[i].setInclude(Info.INDEX_IM, includeIM);
    }

    boolean includePhotoGallery = includeMultiGalleryIconPicker(include);
    
    if ( includePhotoGallery )
    {
      mMultiGalleryIconPicker = addMultiGalleryIconPicker(); 
    }

    if (numContacts > 1)
    {
      mInclude = new CheckBox(StringFormat.withFormat(mMofNFormat, "1", String.valueOf(numContacts)));
      mInclude.setValue(1);
      addChild(mInclude);
      mInclude.show();
    }
    else
    {
      mInclude = null;
    }
    
    Font fnt = Font.findSystemFont();
    
    mLabelRight = 0;
    for (int i=0; i<label.length; i++)
    {
      int w = fnt.getWidth(label[i]);
      if (w > mLabelRight) mLabelRight = w;
    }

    if ( includePhotoGallery )
    {
      mLabelRight += mMultiGalleryIconPicker.getRight() + 12;
    }
    
    Control attachPoint = mInclude;  // new field is attahced to either preceeding field, or check-box
    
    for (int i=0; i<numFields; i++)
    {
      boolean isPhoneField = (i == phoneIdx);
      boolean hasPhoneIcon = ( isPhoneField && mPhoneBitmap != null );

      mTextFields[i] = addRow(label[i], hint[i], attachPoint, isPhoneField, (hasPhoneIcon ? mPhoneBitmap : null) );
      mTextFields[i].setInputFilter(ti[i]);

      attachPoint = mTextFields[i];
      
      if ( i == nickNameIdx ) { mNickNameField = mTextFields[i]; }
      else if ( i == phoneIdx ) { mPhoneNumberField = (PhoneNumberTextField) mTextFields[i]; }

      if ( isPhoneField && ( includePhoneLabel ) ) 
      {
        mPhoneLabelPopup = addLabelPopup(attachPoint);
        attachPoint = mPhoneLabelPopup;
      }
    }
    
    if ( includeRingTonePicker(include) )
    {
      mRingTonePicker = addRingTonePicker(attachPoint);
    }
    

    String buttonLabel;
    if (numContacts > 1) buttonLabel = Strings.get(SystemStrings.ID_ADD_ALL);
    else if ( mFavoriteEditMode ) buttonLabel = Strings.get(SystemStrings.ID_DONE);
    else buttonLabel = Strings.get(SystemStrings.ID_ADD);

    mAddButton = addBottomFrameButton(buttonLabel,
                                      3,
                                      0,
                                      null,
                                      '\u0002');
    
    if ( includePhone )
    {
      addTextWatcherSpan(mPhoneNumberField);
    }

    if (mIsFavorite)
    {
      setHideOnButtonWithPosition(0, false);
      addTextWatcherSpan(mNickNameField);
    }
    else
    {
      if (numContacts > 1)
      {
        mNext = addBottomFrameButton(Strings.get(SystemStrings.ID_NEXT),
                                     0,
                                     0,
                                     null,
                                     '\0');
        mNext.setEvent(this, CMD_NEXT);
        mPrev = addBottomFrameButton(Strings.get(SystemStrings.ID_PREV),
                                     0,
                                     0,
                                     null,
                                     '\0');
        mPrev.setEvent(this, CMD_PREV);
        setHideOnButtonWithPosition(2, false);
        setHideOnButtonWithPosition(1, false);
      }

    }
    snapToChildren(5, 1, 5, 1);

    if (numContacts > 1)
    {
      setFocusedChild(mInclude);
    }
    else if (mIsFavorite)
    {
      if (mMultiGalleryIconPicker != null)
      {
        setFocusedChild(mMultiGalleryIconPicker); 
      }
      else
      {
        setFocusedChild(mTextFields[0]); // maybe firstname or nickname, whichever was first defined
      }
    }
    else
    {
      setFocusedChild(mAddButton);
    }
  }  //-- initCommon

  private String stripPhoneNumberPrefix(String inpStr)
  {
    if ( inpStr == null ) return null;

    String result = inpStr.trim();

    if ( result.startsWith("+1-") )
    {
      result = result.substring(3);
    }
    else if ( result.startsWith("+1") )
    {
      result = result.substring(2);
    }
    else if ( result.startsWith("1-") )
    {
      result = result.substring(2);
    }

    return result;
  }

  private void addTextWatcherSpan(TextField tField)
  {
    if ( tField != null )
    { 
      tField.setSpan(this, 0, tField.length(), 2);
    }
  }

  public void textWillChange(Spanned textBuffer, int start, int len)
  {
    // do nothing
  }
  
  public void textChanged(Spanned textBuffer, int start, int len, int delta)
  {
    // do nothing
  }

  public void afterTextChanged(Spanned textBuffer)
  {
    String canonical = new PhoneNumber(mPhoneNumberField.getText()).getCanonicalNumber();
    int canonicalLength = ( canonical == null ? 0 : canonical.length() );
    if ( mIsFavorite ) // enable only when nickname is valid, and phone number is exactly 7 or 10 digits 
    {
      String nickNameStr = mNickNameField.getText().trim();

      boolean startsWithOne = ( canonical != null && canonical.charAt(0) == '1' );
      if (canonicalLength > 0 && startsWithOne) { canonicalLength--; } // if canonical starts with 1, decrement length

      boolean enabled = ( nickNameStr.length() > 0 && ( canonicalLength == 7 || canonicalLength == 10 ) );

      if ( mAddButton != null )
      {
        mAddButton.setEnabled(enabled);
      }

    }
    else
    {
      boolean enabled = ( canonicalLength >= 7 );

      if ( mAddButton != null )
      {
        mAddButton.setEnabled(enabled);
      }
    }
  }
  
  private boolean includeFirstName(int include) 
  { 
    return (include & INCLUDE_FIRSTNAME) != 0; 
  }
  private boolean includeLastName(int include) 
  { 
    return (include & INCLUDE_LASTNAME) != 0; 
  }
  private boolean includeMiddleName(int include) 
  { 
    return (include & INCLUDE_MIDDLENAME) != 0; 
  }
  private boolean includeNickName(int include) 
  { 
    return (include & INCLUDE_NICKNAME) != 0; 
  }
  private boolean includeCompany(int include) 
  { 
    return (include & INCLUDE_COMPANY) != 0; 
  }
  private boolean includeEmail(int include) 
  { 
    return (include & INCLUDE_MAIL) != 0; 
  }
  private boolean includePhone(int include)
  {
    return (include & INCLUDE_PHONE) != 0;
  }
  private boolean includePhoneLabel(int include)
  {
    return (include & INCLUDE_PHONE_LABEL) != 0;
  }
  private boolean includeIM(int include)
  {
    return (include & INCLUDE_IM) != 0;
  }
  
  private boolean includeMultiGalleryIconPicker(int include) 
  { 
    return (include & INCLUDE_MULTI_GALLERY_ICON_PICKER) != 0; 
  }

  private boolean includeRingTonePicker(int include) 
  { 
    return (include & INCLUDE_RINGTONE_PICKER) != 0; 
  }
  



  private danger.ui.TextField addRow(String label, String hint, View attachPoint, boolean isPhoneField, Bitmap iconBitmap)
  {
    StaticText labelField; 

    if ( mUseBoldLabels )
    {
      labelField = new StaticText(label, Font.findBoldSystemFont());
    }
    else
    {
      labelField = new StaticText(label);
    }

    int y;
    if (attachPoint == null) { y = 3; }
    else y = attachPoint.getTop() + attachPoint.getHeight() + 2;
    
    int labelX = mLabelRight - labelField.getWidth();
    int labelY = y + 2;
    labelField.setPosition(labelX, labelY);
    labelField.setTransparent(true);
    addChild(labelField);
    labelField.show();
    
    if ( iconBitmap != null )
    {
      ImageView icon = new ImageView(iconBitmap);
      icon.setPosition(labelX - iconBitmap.getWidth() - 4, labelY - 1); 
      addChild(icon);
      icon.show();
    }
    
    danger.ui.TextField editField;
    if ( !isPhoneField )
    {
      editField = new ContactsTextField( false, true);
    }
    else
    {
      editField = new ContactsPhoneNumberTextField();
    }

    if ( hint != null && hint.length() > 0 )
    {
      TextBuffer hintBuff = new TextBuffer();
      hintBuff.insert(hint);
      int hintColor = editField.getStyle().getTextColor(false, false);
      hintBuff.setSpan(new ColorSpan.Standard(hintColor, true, 16777215, false), 0, hintBuff.length(), 1);
      editField.setLabelWhenEmpty(hintBuff);
    }
      editField.setCanSuperFocus(true);

        editField.setPosition(mLabelRight + 2, y-1);
            editField.setWidth(getWidth() - mLabelRight - 30);
            addChild(editField);
            editField.show();
  
    return editField;
  }
  
  private MultiGalleryIconPicker addMultiGalleryIconPicker()
  {
    MultiGalleryIconPicker iPicker = new MultiGalleryIconPicker(1);
    
    iPicker.setMaxColumns(3);
    
    int pickerDims = ( ContactDetailView.getIconDimension(1) + 3 );
        
    iPicker.setSize(pickerDims, pickerDims);
    
    if ( mIsFavorite )
    {
      iPicker.setToolTip(Strings.get(SystemStrings.ICON_PICKER_TOOLTIP));
      iPicker.setCropperMode(3);
      String phoneIconLabel = Strings.get(SystemStrings.ID_SELECT_ICON);
      iPicker.setPhotoPickerIconAndTitle(mPhoneBitmap, phoneIconLabel);
    }
    
    
    boolean defaultIconSet = false;
    int defaultGallery = 0;
    Bitmap customBMP = null;

    if (mFavoriteEditMode && mFavorite != null )
    {
      try{
      byte favoriteIconData[] = mFavorite.getIconData();
      if (favoriteIconData != null)
      {
        if ( ImageCodec.isJPEG(favoriteIconData) )
        {
          customBMP = Bitmap.newFromJPEGData(favoriteIconData);
        }
        else
        {
          customBMP = Bitmap.newFromFlattenedData(favoriteIconData, 0);
        }
      }
      } catch(Exception e)
      {
        customBMP = null;
      }

      if (customBMP != null)
      {
        iPicker.setCustomIcon(customBMP);
        defaultIconSet = true;
      }
      else
      {
        defaultGallery = mFavorite.getIconGallery();

        defaultIconSet = ( defaultGallery != 0 );

        if ( defaultIconSet )
        {
          iPicker.setDefaultIcon(defaultGallery, mFavorite.getIconIndex());
        }
      }
    }
  
    if (!defaultIconSet)
    {
      iPicker.setDefaultIcon(6,0);
    }
    iPicker.setUnsetIcon(6, 0);
    if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA))
    {
      iPicker.addCaptureIcon();
    }
    iPicker.addPhotoPickerIcon();

    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ACTIVITIES), 2);
    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ADDRESS_BOOK), 3);
    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ANIMALS), 4);
    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_DESIGNS), 5);
    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_PERSONALITY), 6);
    iPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_SPORTS), 7);
    
    iPicker.setPosition(0, 0);
    
    addChild(iPicker);
    iPicker.show();
    
    return iPicker;
  }
    
  
  private PopupMenu addLabelPopup( View labelSrcObj)
  {
    int y;
    
    if (labelSrcObj == null) y = 0;
    else y = labelSrcObj.getTop() + labelSrcObj.getHeight() + 2;
                
    StaticText labelField; 
        
    String labelText = Strings.get(SystemStrings.ID_LABEL);
        
    if ( mUseBoldLabels )
    {
      labelField = new StaticText(labelText, Font.findBoldSystemFont());
    }
    else
    {
      labelField = new StaticText(labelText);
    }
    
    labelField.setPosition(mLabelRight - labelField.getWidth(), y + 2);
    addChild(labelField);
    labelField.show();
    
    
    PopupMenu phoneLabel = new PopupMenu();
    
    phoneLabel.setPosition(mLabelRight + 2, y-1);
    // query the available labels from ContactsManager
    List labels = ContactsManager.getInstance().getLabels();
    
    if (labels != null)
    {
      int len = labels.size();
      
      for (int i=0; i<len; i++)
      {
        String thisItem = (String) labels.get(i);
        MenuItem thisMenuItem = new MenuItem(thisItem);
        phoneLabel.addItem(thisMenuItem);
      }
    }
    phoneLabel.resizeToFitLongestItem();
    
    int phoneLabelLeft = phoneLabel.getLeft();
    // want phoneLabel to extend to end of mPhone-Number text-editField
    phoneLabel.setWidth(getWidth() - 30 + 2 - phoneLabelLeft);
    
    addChild(phoneLabel);
    phoneLabel.show();
    
    return phoneLabel;
  }
    
  private RingTonePicker addRingTonePicker(View labelSrcObj)
  {
    int y;
    
    if (labelSrcObj == null) y = 0; 
    else y = labelSrcObj.getTop() + labelSrcObj.getHeight() + 2;
                
    StaticText labelField; 
        
    String labelText = Strings.get(SystemStrings.ID_RINGTONE);
        
    if ( mUseBoldLabels )
    {
      labelField = new StaticText(labelText, Font.findBoldSystemFont());
    }
    else
    {
      labelField = new StaticText(labelText);
    }
    
    labelField.setPosition(mLabelRight - labelField.getWidth(), y + 2);
    addChild(labelField);
    labelField.show();
    
    
    RingTonePicker rtPicker = new RingTonePicker(); 
    rtPicker.setGroupFilter(2313);
    rtPicker.setPosition(mLabelRight + 2, y-1);
    int pickerLeft = rtPicker.getLeft();
    int pickerWidth = rtPicker.getWidth();
    int desiredRight = getWidth() - 30 + 2;
    
    if ( pickerLeft + pickerWidth > desiredRight )
    {
      rtPicker.setWidth( desiredRight - pickerLeft );
    }

    addChild(rtPicker);
    rtPicker.show();
    
    return rtPicker;
  }
    


protected void onShow() {
      populate();
      super.onShow();
      if ( mAutoEditIcon && mMultiGalleryIconPicker != null )
      {
        mMultiGalleryIconPicker.enterPicker();
      }
  }
  
  public void onSystemFontChangedInternal(int newID) {
      super.onSystemFontChangedInternal(newID);
      invalidate();
  }
  
  
  private void populate()
  {
    if ( mFavoriteEditMode && mFavorite != null )
    {
      String phoneNumberStr = mFavorite.getNumber();
      String labelStr = mFavorite.getLabel();
      String nickNameStr = mFavorite.getNickname();

      setPhone(0, stripPhoneNumberPrefix(phoneNumberStr));
      setPhoneLabel(0, labelStr);
      setNickname(0, nickNameStr);

      if ( mRingTonePicker != null )
      {
        int ringToneID = mFavorite.getRingToneID();
        RingToneObject currentRingTone = new RingToneObject(ringToneID);
        mRingTonePicker.setRingTone(currentRingTone);
      }

    } 
    
    String phoneLabel;
    phoneLabel = mInfo[0].mFields[Info.INDEX_PHONE_LABEL];
    
    if(mPhoneLabelPopup != null && phoneLabel != null)
    {
      
      int n = mPhoneLabelPopup.itemCount();
      String itemTitle;
      
      if(phoneLabel.length() > 0)
      {
        for (int i = 0; i < n; i++)
        {
          MenuItem item = mPhoneLabelPopup.getItem(i);
          itemTitle = (item != null ? item.getTitle() : "");
          if (itemTitle.equalsIgnoreCase(phoneLabel) == true)
          {
            mPhoneLabelPopup.setValue(i);
            break;
          }
        }
      }

    }

    Info current = mInfo[mIndex];
    
    for (int i=0; i<mNumFields; i++)
      mTextFields[i].setText(current.getIncludedStringByIndex(i));
    
    if ( mPhoneNumberField != null )
    {
      mOriginalPhoneValue = mPhoneNumberField.getText();
      if ( ! StringUtils.isEmpty(mOriginalPhoneValue) )
      {
        mOriginalPhoneValue = mOriginalPhoneValue.trim(); 
      }
    }

    if (mInfo.length > 1)
    {
      if (current.mIncluded) mInclude.setValue(1);
      else                   mInclude.setValue(0);
      
      mInclude.setTitle(StringFormat.withFormat(mMofNFormat, String.valueOf(mIndex + 1), String.valueOf(mInfo.length)));
    
      if (mIndex == 0)
      {
        if (getFocusedChild() == mPrev)
        {
          mNext.enable();
          setFocusedChild(mNext);
        }
        mPrev.disable();
      }
      else
      {
        mPrev.enable();
      }

      if (mIndex == (mInfo.length - 1))
      {
        if (getFocusedChild() == mNext)
        {
          mPrev.enable();
          setFocusedChild(mPrev);
        }
        mNext.disable();
      }
      else
      {
        mNext.enable();
      }
    }
    

    invalidate();
  }

  private void record()
  {
    Info current = mInfo[mIndex];

    for (int i=0; i<mNumFields; i++)
    {
      String rawInput = mTextFields[i].toString();
      String formatted = rawInput;

      if ( mIsFavorite && mTextFields[i] instanceof PhoneNumberTextField ) 
      {
        formatted = new PhoneNumber(rawInput).getFormattedNumber();
      }  

      current.setIncludedStringByIndex(i, formatted);
    }

    if (mInfo.length > 1)
    {
      current.mIncluded = mInclude.getValue() == 1 ? true : false;
    }
  }

  public void setOnAddEvent(Event e) { mOnAddEvent = e; }
  
  // splits a full name into first/middle/last
  public final void setName(int idx, final String name)
  {
    if (name == null) return;
    int nameLen = name.length();

    int lastIdx;
    // name may be delimited by a comma - <lastname, firstname>
    if ( ( lastIdx = name.indexOf(',') ) > 0 )
    {
      // found a comma delim, so assume:
      //   <lastname, firstname middlename>
      setLastName(idx, name.substring(0, lastIdx));

      int firstIdx = lastIdx+1;
      // skip all whitespace
      while (firstIdx < nameLen && (name.charAt(firstIdx) == ' ')) firstIdx++;

      if (firstIdx < nameLen)
      {
        int middleIdx = name.indexOf(' ', firstIdx);
        if ( middleIdx == -1 )
        {
          // no middle-name
          setFirstName(idx, name.substring(firstIdx));
        }
        else
        {
          setFirstName(idx, name.substring(firstIdx, middleIdx));

          // skip all whitespace
          while(middleIdx < nameLen && (name.charAt(middleIdx) == ' ')) middleIdx++;
          
          // next idx may exceed name-length when <last, first middle>
          setMiddleName(idx, name.substring(middleIdx));        
        }
      }
    }
    else // no comma found, assume name is of the order <first middle last>
    {
      int midIdx = name.indexOf(32); // index of space
      if (midIdx == -1)
      {
        setFirstName(idx, name);
      }
      else
      {
        setFirstName(idx, name.substring(0, midIdx));

        while (midIdx < nameLen && (name.charAt(midIdx) == ' ')) midIdx++;
        if (midIdx < nameLen)
        {
          int lastIdxDelim = name.indexOf(32, midIdx); // 'lastIdx' in this context is really the second white-space delim
          if (lastIdxDelim != -1)
          {
            setMiddleName(idx, name.substring(midIdx, lastIdxDelim));

            // skip all whitespace
            while(lastIdxDelim < nameLen && (name.charAt(lastIdxDelim) == ' ')) lastIdxDelim++;
            
            // next idx may exceed name-length when <first middle lastname>
            setLastName(idx, name.substring(lastIdxDelim));          
          }
          else //  no last-name found, perhaps <first last>
          {
            setLastName(idx, name.substring(midIdx));
          }
        }
      }    
    }
  }
  
  public final void setFirstName(int idx, String s) { mInfo[idx].mFields[Info.INDEX_FIRSTNAME] = s; }
  public final void setMiddleName(int idx, String s) { mInfo[idx].mFields[Info.INDEX_MIDDLENAME] = s; }
  public final void setLastName(int idx, String s) { mInfo[idx].mFields[Info.INDEX_LASTNAME] = s; }
  public final void setNickname(int idx, String s) { mInfo[idx].mFields[Info.INDEX_NICKNAME] = s; }
  public final void setCompany(int idx, String s) { mInfo[idx].mFields[Info.INDEX_COMPANY] = s; }
  public final void setEmail(int idx, String s) { mInfo[idx].mFields[Info.INDEX_MAIL] = s; }
  public final void setPhone(int idx, String s) { mInfo[idx].mFields[Info.INDEX_PHONE] = s; }
  
  public final void setPhoneLabel(int idx, String s) { mInfo[idx].mFields[Info.INDEX_PHONE_LABEL] = s; }
  public final void setIM(int idx, String imString) { mInfo[idx].mFields[Info.INDEX_IM] = imString; }
  public final void setIMService( String protocolString ) {  mIMService = protocolString;  }
    
  
  public final boolean receiveEvent(Event e)
  {
    switch (e.type)
    {
      case CMD_PREV:
        record();
        mIndex--;
        populate();
      return true;

      case CMD_NEXT:
        record();
        mIndex++;
        populate();
      return true;

      case CMD_ADD_OR_DONE:
        if  ( mIsFavorite )
        {
          int confirmationType = FavoritesConfirmationAlert.NONE;  // default: no confirmation needed

          String nnStr = mNickNameField.getText().trim();

          {
            PhoneNumber origPhoneNumber = new PhoneNumber(mOriginalPhoneValue);
            PhoneNumber phoneNumber = new PhoneNumber(mPhoneNumberField.getText());
            String numStr = phoneNumber.getFormattedNumber();
            String canonical = phoneNumber.getCanonicalNumber();

            if ( mFavoriteEditMode ) 
            {
              // unneeded if phone number is unchanged
              if ( ! phoneNumber.matches(origPhoneNumber) ) 
              {
                confirmationType = FavoritesConfirmationAlert.EDIT_MODE;
              }
            }
            else // new favorite
            {
              confirmationType = FavoritesConfirmationAlert.ADD_MODE;
            }

            if ( confirmationType != FavoritesConfirmationAlert.NONE )
            {
              // check if an existing favorite has the same phone number
              ContactsManager cMgr = ContactsManager.getInstance();
              Favorite faveWithSameNumber = cMgr.getFavoriteForPhone(canonical);

              if ( faveWithSameNumber != null )
              {
                new FavoritesConfirmationAlert(FavoritesConfirmationAlert.FAVORITE_EXISTS, nnStr, numStr, null, null).show();
                return true;
              }

              // field-validation and duplicate-phone-check succeeded
              //   so initiate favorite-confirmation-dialog
              Event dialogCheckEvent = new Event(this, CMD_DONE_CONFIRMED);
              new FavoritesConfirmationAlert(confirmationType, nnStr, numStr, dialogCheckEvent, null).show();
              return true;
            }
          }
        }
      // fall-through
      case CMD_DONE_CONFIRMED:

        Vector updates = null;

          if (mFavoriteEditMode && mFavorite != null )
          {
            Favorite updatedFave = Favorite.createStub(); 
            updatedFave.updateFrom(mFavorite);

            if ( updatedFave != null )
            {
              int selGallery = 0;
              int selIndex = -1;
              byte favoriteCustomIconData[] = getFavoriteIconData();
              if ( favoriteCustomIconData != null && favoriteCustomIconData.length > 0 )
              {
                selGallery = -1;
                selIndex = -1;
              }  
              else if ( mMultiGalleryIconPicker != null && ( !mMultiGalleryIconPicker.hasUnsetIcon() ) )
              {
                selGallery = mMultiGalleryIconPicker.getSelectedGallery();
                selIndex = mMultiGalleryIconPicker.getSelectedIndex();
                
                if (selGallery == 65535)
                {
                  selGallery = 0;
                }          
                if (selIndex == 65535)
                {
                  selIndex = -1;
                }          
              }
              updatedFave.setIcon(selGallery, selIndex, favoriteCustomIconData);

              updatedFave.setNickname(mNickNameField.getText().trim());

              updatedFave.setLabel(getPhoneLabel(0));

              updatedFave.setRingToneID(getRingTonePickerID());

              PhoneNumber phoneNumber = new PhoneNumber(mPhoneNumberField.getText());

              // store the formatted form of the canonical number
              updatedFave.setNumber(new PhoneNumber(phoneNumber.getCanonicalNumber()).getFormattedNumber());

              updates = new Vector(2);
              // pass both the old and the updated favorite
              updates.addElement(mFavorite);
              updates.addElement(updatedFave);
            }
          }
          else if ( mIsAddFromAddressBook )
          {
            notifyAddFromAddressBookDone();
          }
          else
          {
            record();
            addEntries(false);
          }

        if (mOnAddEvent != null) 
        {
          if ( updates != null )
          {
            mOnAddEvent.argument = updates;
          }
          sendEventToWindow(mOnAddEvent);
        }
        
        if ( mIsFavorite )
        {
          hide();
        }
      return true;
      
    }
    
    return super.receiveEvent(e);
  } 

  void notifyAddFromAddressBookDone()
  {
    IPCMessage msg = new IPCMessage();
    msg.addItem("action", "confirm-add-from-mini-addr-list");
    msg.addItem("nickname", mNickNameField.getText().trim());
    msg.addItem("phone", mPhoneNumberField.getText());
    msg.addItem("phoneLabel", getPhoneLabel(0) );
    msg.addItem("ringToneID", getRingTonePickerID() );
    msg.addItem("addressBookIdToken", getAddressBookIdToken() );

    byte favoriteCustomIconData[] = getFavoriteIconData();
    if ( favoriteCustomIconData != null && favoriteCustomIconData.length != 0 )
    {
      msg.addItem("flatBitmapBytes", favoriteCustomIconData);
      int iconIdx = -1;
      int iconGallery = -1;
      msg.addItem("iconIndex", iconIdx);
      msg.addItem("iconGallery", iconGallery);
    }
    else
    {
        if ( mMultiGalleryIconPicker != null )
        {
          if ( ! mMultiGalleryIconPicker.hasUnsetIcon() )
          {
            int iconIdx = mMultiGalleryIconPicker.getSelectedIndex();
            int iconGallery = mMultiGalleryIconPicker.getSelectedGallery();
            msg.addItem("iconIndex", iconIdx);
            msg.addItem("iconGallery", iconGallery);
          }
        }
    }

    Registrar.sendMessage( "myFavesWnd",  
        msg,
        null);

  }

  // sends one "Contacts" message per included entry
  private void addEntries(boolean isEdit)
  {
    for (int i=0; i<mInfo.length; i++)
    {
      if (mInfo[i].mIncluded)
      {
        IPCMessage m = new IPCMessage();

        m.addItem("type", (isEdit) ? "newedit" : "new");
        
        if (mInfo[i].getInclude(Info.INDEX_FIRSTNAME))
          addField(m, "firstname", mInfo[i].mFields[Info.INDEX_FIRSTNAME]);
        
        if (mInfo[i].getInclude(Info.INDEX_MIDDLENAME))
          addField(m, "middlename", mInfo[i].mFields[Info.INDEX_MIDDLENAME]);

        if (mInfo[i].getInclude(Info.INDEX_LASTNAME))
          addField(m, "lastname", mInfo[i].mFields[Info.INDEX_LASTNAME]);

        if (mInfo[i].getInclude(Info.INDEX_NICKNAME))
          addField(m, "nickname", mInfo[i].mFields[Info.INDEX_NICKNAME]);
        if (mInfo[i].getInclude(Info.INDEX_COMPANY))
          addField(m, "company", mInfo[i].mFields[Info.INDEX_COMPANY]);
        if (mInfo[i].getInclude(Info.INDEX_MAIL))
          addFieldArray(m, "email", mInfo[i].mFields[Info.INDEX_MAIL]);
        if (mInfo[i].getInclude(Info.INDEX_PHONE))
        {
          addFieldArray(m, "phone", mInfo[i].mFields[Info.INDEX_PHONE]);
          String label = getPhoneLabel(i);
          if (label != null)
          {
              addField(m, "phone-label", label);
          }
        }

        if (mInfo[i].getInclude(Info.INDEX_IM))
        {
          addField(m, "im-label", mIMService);
          addFieldArray(m, "im", mInfo[i].mFields[Info.INDEX_IM]);
        }

        m.addItem("iconIndex", -1);
        m.addItem("iconGallery", -1);
        
        byte favoriteCustomIconData[] = getFavoriteIconData();

        if ( favoriteCustomIconData != null )
        {
          m.addItem("flatBitmapBytes", favoriteCustomIconData);
        }
        
        else
        {
          if ( mMultiGalleryIconPicker != null )
          {
            if ( ! mMultiGalleryIconPicker.hasUnsetIcon() )
            {
              int iconIdx = mMultiGalleryIconPicker.getSelectedIndex();
              int iconGallery = mMultiGalleryIconPicker.getSelectedGallery();
              m.addItem("iconIndex", iconIdx);
              m.addItem("iconGallery", iconGallery);
            }
            else
            {
              m.addItem("iconGallery", 0);
            }
          }
          
        }
        
        {
          int ringToneID = getRingTonePickerID();
          if ( ringToneID != 0 )
          {
            m.addItem("ringToneID0", ringToneID);
          }
        }
        
        if ( mIsFavorite )
        {
          m.addItem("my5Contact", "true");
          m.addItem("autoCompleteIPC", "false");

          Registrar.sendMessage("Contacts",  m, mCompletionEvent);
        }
        else
        {
          Registrar.sendMessage("Contacts",  m, null);
        }
      }
    }
  }

  private  byte[] getFavoriteIconData()
  { 
    byte retArray[] = null;
    try{

      {
        if ( mMultiGalleryIconPicker != null && ( ! mMultiGalleryIconPicker.hasUnsetIcon() ) && ( mMultiGalleryIconPicker.hasCustomIcon() ) )
        {
          Bitmap picturedIcon = mMultiGalleryIconPicker.getCustomIcon();
          Bitmap customBM = null;
          if (picturedIcon != null)
          {
            customBM = (picturedIcon != null ? Bitmap.convertToScreenColorSpace(picturedIcon) : null);
            int dimType = Screen.getDimensionType();
            if ( dimType == 0 )
            {
              dimType = 1;
            }
            
            if ( dimType == 1)
            {
                int w=140;
                int h=140;
                customBM = customBM.scaleTo(w, h);
            }
            else
            {
                int w=160;
                int h=160;
                customBM = customBM.scaleTo(w, h);
            }
            DEBUG.p("customBitmap size is w: " + customBM.getWidth() + " h:" + customBM.getHeight());
            retArray = new byte[Bitmap.getFlattenedSize(customBM)];
            Bitmap.flatten(customBM, retArray, 0);
          }

        }
      }
    
      } catch( Exception e)
      {
        DEBUG.p("exception in getFavoriteIconData during Add to Contacts Helper");
        e.printStackTrace();
        retArray = null;
      }
    return retArray;
  }

  private String getPhoneLabel(int index)
  {
    String retStr = null;

    if ( (mPhoneLabelPopup!=null) && ( mInfo[index].getInclude(Info.INDEX_PHONE_LABEL) ) )
    {
      int popupVal = mPhoneLabelPopup.getValue(); 
      MenuItem mi = mPhoneLabelPopup.getItem( popupVal );
      retStr = ( mi != null ? mi.getTitle() : null );
    }
    return retStr;
  }
  
  private int getRingTonePickerID()
  {
    int retVal = 0;
    
    if ( mRingTonePicker != null )
    { 
      RingToneObject rto = mRingTonePicker.getRingTone();
      if ( rto != null )
      {
        retVal = rto.getID();
        if ( Meta.isMetaID( retVal ) )
        {
          retVal = Meta.getIDFromResourceID(retVal);
        }
      }
    }
    return retVal;
  }

  public void setRingTonePickerID(int ringToneID)
  {
    RingToneObject rto = new RingToneObject(ringToneID);
    mRingTonePicker.setRingTone(rto);
  }
  
  public void setFavoriteIcon( int gallery, int iconIndex )
  {
    mMultiGalleryIconPicker.setSelection(gallery, iconIndex);
  }
  
  private void addField(IPCMessage m, String field, String value)
  {
    if (value != null && value.length() > 0)
      m.addItem(field, value);
  }

  private void addFieldArray(IPCMessage m, String field, String value)
  {
    if (value.length() > 0)
    {
      String v[] = new String[1];
      v[0] = value;
      m.addItem(field, v);
    }
  }
  
  private void setAddFromAddressBook( boolean isAddFromAddressBook )
  {
    mIsAddFromAddressBook = isAddFromAddressBook;
    if ( mIsAddFromAddressBook )
    {
      mPhoneNumberField.disable();
    }
  }
  
  private boolean mIsAddFromAddressBook = false;
  private int mAddressBookIdToken;
  
  public void setAddressBookIdToken( int addressBookID )
  {
    mAddressBookIdToken = addressBookID;
  }
  
  private int getAddressBookIdToken( )
  {
    return mAddressBookIdToken;
  }

  private Favorite mFavorite; // not used in add mode
  private Event mCompletionEvent;
  private MultiGalleryIconPicker mMultiGalleryIconPicker;
  private RingTonePicker mRingTonePicker;
  private boolean mUseBoldLabels;
  private Bitmap mPhoneBitmap;
  private TextField mNickNameField;
  private PhoneNumberTextField mPhoneNumberField;
  private PopupMenu mPhoneLabelPopup;
  private Button mAddButton;
  private String mOriginalPhoneValue;
  
  private int mNumFields;
  private TextField[]        mTextFields;
  private CheckBox           mInclude; 
  private Info[]             mInfo;
  private int                mIndex;
  private Button             mPrev;
  private Button             mNext;
  private String             mMofNFormat;
  private Event              mOnAddEvent;
  private int                mLabelRight;
  private String             mIMService;
  private boolean            mIsFavorite;
  private boolean            mFavoriteEditMode;
  private boolean            mAutoEditIcon; //when this is favEditMode, and this variable set to true, then jump to edit-icon view 
  private static final int CMD_DONE_CONFIRMED = 4;

  private static final int LIMIT_FIRST_NAME    = 32;
  private static final int LIMIT_LAST_NAME     = 32;
  private static final int LIMIT_NICKNAME      = 32;
  private static final int LIMIT_MIDDLE_NAME   = 32;
  private static final int LIMIT_COMPANY       = 32;
  private static final int LIMIT_PHONE         = 32;
  private static final int LIMIT_MAIL          = 40;
  private static final int LIMIT_IM            = 64;
  private static final int LIMIT_FAVORITE_NICKNAME = 20; 

  static final int MAX_FIELDS = 7;
  
}  // class AddToContactsHelper
