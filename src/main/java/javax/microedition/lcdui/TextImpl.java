package javax.microedition.lcdui;

import danger.internal.DialTextField;
import danger.internal.PhoneNumberEditText;
import danger.ui.EditText;
import danger.ui.PasswordEditText;
import danger.ui.PasswordTextField;
import danger.ui.Style;
import danger.ui.View;
import danger.util.TextInputFilter;
import danger.util.TextInputVerifier;

import java.util.Vector;

abstract class TextImpl {


  //
  // Variables
  //

  // our text input view
  private EditText mView;

  // maximum text size
  private int mMaxSize;

  // user supplied constraints
  private int mConstraints;

  // various filters to filter our input
  private TextInputFilter mContentFilter;
  private TextInputFilter mLengthFilter;
  private TextInputFilter mInitialCapsFilter;  

  // simple verifier. 
  private TextInputVerifier mContentVerifier;
  
  
  //
  // Functions
  //

  //
  // Constructor
  //
  
  TextImpl(String text, int maxSize, int constraints, Object arg) {

    // instantiate the right kind of view
    mView = createNewEditText(arg);

    // set our filter to the EditText. It chains the length, initial caps
    // and content filters.
    mView.setInputFilter(new TextInputFilter() {
        // Filters run in a fixed order: length, then initial caps, then content. Each one is first
        // given this filter's current edit view and text, so it judges the character against the
        // live buffer.
        public char processChar(char c) {

          // apply the length filter if there
          if (mLengthFilter != null) { 
            mLengthFilter.setEditText(mEditText);
            mLengthFilter.setText(mText);
            c = mLengthFilter.processChar(c);
          }
          
          // apply our initial caps filter if there
          if (mInitialCapsFilter != null) {
	        mInitialCapsFilter.setEditText(mEditText);
	        mInitialCapsFilter.setText(mText);
	        c = mInitialCapsFilter.processChar(c);
	      }

          // apply the content filter if it is set
          if (mContentFilter != null) {
            mContentFilter.setEditText(mEditText);
            mContentFilter.setText(mText);
            c = mContentFilter.processChar(c);      
          }

          return c;
        }
    });

    // set our verifier 
    mView.attachInputVerifier(new TextInputVerifier() {
        // The view keeps this wrapper permanently, so setConstraints can swap mContentVerifier
        // without detaching or reattaching anything.
        public boolean verify(CharSequence buf) {
          if (mContentVerifier != null) {
            return mContentVerifier.verify(buf);
          } else {
            // without a content verifier any contents are valid
            return true;
          }
        }
      });



    // set the passed in arguments to object variables
    setMaxSize(maxSize);
    // Order matters here. The max size must be set before setString checks length against it. The
    // constraints must be set before setString so the content verifier for the type is in place.
    setConstraints(constraints);
    setString(text);
  }


  //
  // public methods
  //

  /**
   * Get the text contents.
   * @return the text contents
   */
  public String getString() {
    return mView.toString();
  }
  
  /**
   * Set the text contents.
   * @param text the text to replace the current contents
   */
  public void setString(String text) {

    // Null or empty input clears the view directly. It skips both the max-size check and
    // verification, so clearing never fails.
    if (text == null || text.length() == 0) {
      mView.setText("");
      return;
    }

    // We do not allow setting more contents than max size.
    if (text.length() > mMaxSize) {
      // For example, with mMaxSize 6, a 7-character string is rejected and the current contents
      // stay as they were.
      throw new IllegalArgumentException("text length exceeds maximum size");
    }

    // create a copy of the original contents  incase the new one fails
    // the verification.
    String origContents = getString();

    // save the input filter and reset it as we are short circuiting the
    // keyboard anyway
    TextInputFilter inputFilter = mView.getInputFilter();
    // Text set by the program must not pass through the per-keystroke filters. Otherwise the
    // length or caps filters could alter it before verification.
    mView.setInputFilter(null);

    // stuff the contents and verify them
    try {
      mView.setText(text);
      verifyInput();
    
    } catch (IllegalArgumentException e) {
      // setting of the new contents failed, so restore the old ones
      mView.setText(origContents);
      // The old contents are restored first, so the caller sees the exception with the view
      // unchanged. The finally block still puts the filter back.
      throw e;

    } finally {
      // reset the input filter (even in case on a thrown exception)
      
      mView.setInputFilter(inputFilter);
    }
  }


  /**
   * Copy the text contents into an array. Included in the target array in each
   * position is a single Unicode code unit.
   * @param data the array into which the contents will be copied
   * @return A non-negative count of the number of characters copied
   */
  public int getChars(char data[]) {
    if (data == null) throw new NullPointerException();
    int numChars = mView.length();
    if (numChars > data.length) {
      throw new ArrayIndexOutOfBoundsException(
                    "target array is too short");
    }    
    // Only the first numChars slots of data are written; any slots after them keep their old
    // values.
    mView.getChars(0,numChars,data,0);
    return numChars;
  }
  
  
  /**
   * Set the contents of the TextBox when an array of Unicode code units is 
   * given. 
   * @param data the array containing the new contents
   * @param offset the offset into data at which to start 
   * @param length  the number of characters to copy 
   */
  public void setChars(char[] data, int offset, int length) {
    if (data == null) {
      setString(null);
      return;
    }
    
    // offset + length can overflow int. For example, offset 1 and length Integer.MAX_VALUE sum to
    // a negative number and pass this test. The second check below catches that case.
    if ( offset < 0 || length < 0 || offset + length > data.length) 
      throw new ArrayIndexOutOfBoundsException();

    // A zero length clears the contents, matching the null array case above.
    if (length == 0) {
      setString(null);
    } else {      
      if (offset >= data.length || length > data.length) 
        throw new ArrayIndexOutOfBoundsException();
      setString(new String(data,offset,length));
    }
  }
  
  
  /**
   * Insert a string into the contents. The string is inserted just before the
   * character at the specified offset. If offset is zero then the string is
   * effectively prepended to the contents and if offset is
   * getString().length(), it is appended to the contents. If the
   * insertion offset is out of bounds, it is instead constrained to be within
   * bounds, as follows:
   * <pre>
   *
   *     n = offset < 0 ? 0 : offset > size() ? size() : offset.
   * </pre>
   * 
   * If the resulting number of characters in the contents would exceed the
   * currently allowed maximum size, an IllegalArgumentException is thrown.
   * 
   * @param string the String to be inserted
   * @param offset the insertion position
   */
  public void insert(String string, int offset) {
    if (string == null) throw new NullPointerException();
    // The size limit is checked before the offset is clamped, so an out-of-range offset can still
    // fail for size.
    int newLength = mView.length() + string.length();
    if (newLength > mMaxSize) {
      throw new IllegalArgumentException(
            "resulting text length would exceed maximum size");    
    }
    if (offset < 0)               offset = 0;
    else if (offset > mView.length()) offset = mView.length();
    
    String textString = getString();
    // The whole new string goes through setString, so it is verified and restored on failure like
    // any other replacement.
    setString(textString.substring(0, offset) +
              string + textString.substring(offset));
  }
  
  
  /**
   * Insert a subarray of array of chars into the contents at the
   * specified position. sets the TextBox's value.
   * @param data the source of the characters
   * @param offset the beginning of the subarray of data
   * @param length the length of this subarray, must not be negative
   * @param position the insertion position
   */
  public void insert(char[] data, int offset, int length, int position) {
    if (data == null) throw new NullPointerException();
    if (offset < 0 || length < 0 || offset + length > data.length) {
      throw new ArrayIndexOutOfBoundsException();
    }
    // An empty subarray leaves the contents untouched. This differs from setChars, which clears
    // them.
    if (length == 0) return; // nothing to do
    if (offset >= data.length || length > data.length) {
      throw new ArrayIndexOutOfBoundsException();
    }
    insert(new String(data, offset, length), position);
  }
  
  
  /**
   * Properly delete characters from the text display.
   *
   * @param offset position of first character to delete
   * @param length number of characters to delete
   * @exception StringIndexOutOfBoundsException if offset or length invalid
   */
  public void delete(int offset, int length) {
    // The same overflow guard as in setChars applies: the sum test alone can be passed by a huge
    // length, and the check after it catches that.
    if (offset < 0 || length < 0 || offset + length > mView.length()) {
      throw new StringIndexOutOfBoundsException();
    }
    if (length == 0) return; // nothing to do
    if (offset >= mView.length() || length > mView.length()) {
      throw new StringIndexOutOfBoundsException();
    }

    String textString = getString();
    setString(textString.substring(0, offset) +
              textString.substring(offset + length));
  }

  /**
   * Get the current maximum size in characters of the contents. 
   * The value returned may be larger than the number of characters 
   * currently in contents.
   * @return the maximum size in characters
   */
  public int getMaxSize() {
    return mMaxSize;
  }


  /**
   * Sets the maximum size (number of characters) that can be stored.
   * If the current contents of the object are larger than maxSize,
   * the contents are truncated to fit. As much of the contents as
   * possible is preserved. The maximum size cannot be set to zero
   * @param maxSize the new maximum size
   * @return the actual maximum size that was set.
   * @exception IllegalArgumentException if maxSize is zero or negative.
   */
  public int setMaxSize(int maxSize) {

    if (maxSize <= 0) {
      throw new IllegalArgumentException("invalid maximum size");
    }

    int bufLength = mView.length();
    // For example, 10 characters with maxSize 6 give stripCharCount 4, and delete(6, 4) keeps the
    // first 6. The delete runs while mMaxSize still holds the old value, which is fine because
    // shortening can never exceed it.
    int stripCharCount = bufLength - maxSize;

    // need to truncate the buffer downto maxCapacity
    if (stripCharCount > 0) {
      // delete all of the stripCharCount from end
      delete(bufLength - stripCharCount,stripCharCount);
    }

    // set the size passed in.
    mMaxSize = maxSize;

    // create or re-create the lengthFilter which will be used to limit 
    // content size
    mLengthFilter = TextInputFilter.newLengthFilter(maxSize);
    
    return mMaxSize;
  }


  /**
   * Return the number of characters that are currently stored in the contents
   * of this object. 
   * This value will not be larger than the value returned by getMaxSize().
   * @return the size of the contents in characters
   */ 
  public int size() {
    return mView.length();
  }


  /**
   * Return the position at which character insertions or deletions 
   * take place within the contents. The value will not be larger 
   * than the number of characters currently in contents.
   *
   * @return the caret position
   */
  public int getCaretPosition() {
    return mView.getInsertionPoint();
  }

  
  /**
   * Sets the input constraints for the object
   * @param constraints the desired input constraints
   * @exception IllegalArgumentException if the constraints value is invalid
   */
  public void setConstraints(int constraints) {
    
    // only the constraint type and the modifier flags may be set
    if ((constraints & ~0x3fffff) != 0) {
      throw new IllegalArgumentException("invalid constraints");
    }

    boolean needNewView = false;
    int constraintsType   = (constraints & 0xffff);
    // In the constructor mConstraints is still 0 here, so the old type counts as 0.
    int oldConstraintsType = (mConstraints & 0xffff);
    
    // create the filters and verifiers based on the type
    switch (constraintsType) {

      case 0:
      case 1:
      case 4: {
        mContentFilter = null;
        mContentVerifier = null;
      } break;
        
      case 2: {
        // setup the integer filter
        mContentFilter = TextInputFilter.newSimpleIntFilter();
        // and corresponding verifier
        mContentVerifier = TextInputVerifier.newIntVerifier();
      } break;
        
      case 5: {
        // setup the double/decimal filter
        mContentFilter = TextInputFilter.newSimpleDoubleFilter();
        // and corresponding verifier
        mContentVerifier = TextInputVerifier.newDoubleVerifier();        
      } break;
        
      // With the 0x10000 flag set, the phone type also gets numeric filtering and verification.
      case 3: {
        // phone number; numeric filtering only with the password flag
        if ((constraints & 0x10000) != 0) {
          mContentFilter = TextInputFilter.newNumericFilter();
          mContentVerifier = TextInputVerifier.newNumericVerifier();
        }
        else {
          mContentFilter = null;
          mContentVerifier = null;
        }
      } break;

      default:
        throw new IllegalArgumentException("invalid constraints");
    }


    // switching the password flag, or switching to or from the phone
    // number type, needs a different kind of view.
    if ( ((constraints & 0x10000) != 
          (mConstraints & 0x10000))
         || (constraintsType == 3 
             && oldConstraintsType != 3)
         || (constraintsType != 3 
             && oldConstraintsType == 3) ) {
      needNewView = true;
    }
    
    // mConstraints must be stored before rebuildEditText, because createNewEditText reads
    // getConstraints to choose the view class.
    mConstraints = constraints;  
    if (needNewView) {
      rebuildEditText();
    }

    // set copy/paste sources for phone numbers
    if (constraintsType == 3) {
      // The copy source setting is reapplied on every call, including after a rebuild, because a
      // new view does not carry the old one's setting.
      mView.setCopySources(1);
    } else {
      mView.setCopySources(0);
    }
    
    // set read only property
    if ((constraints & 0x20000) != 0) {
      // A read-only field also gets a different colour in style slot 6, taken from system style
      // colour 14 instead of 6.
      mView.setCanMakeChanges(false);    
      mView.setStyleColor(
        6,
        Style.getSystemStyle().getColor(
                          14));      
    } else {
      mView.setCanMakeChanges(true);
      mView.setStyleColor(
        6, 
        Style.getSystemStyle().getColor(
                          6));
    }

    // set the autocap properties.
    mView.setAutoCap((constraints & 0x200000) != 0);

    // autotext only for predictive, non-password plain text
    mView.setAutoText(
       (constraints & 0x80000) != 0x80000
         && constraintsType == 0 
         && (constraints & 0x10000) != 0x10000);

    // The caps filter is only replaced here. The chaining filter in the constructor picks up the
    // new one without being reattached.
    mInitialCapsFilter = (constraints & 0x100000) != 0 ?
       TextInputFilter.newInitialCapsFilter() : null;

    // Contents that are invalid under the new constraints are cleared instead of making
    // setConstraints fail.
    try {
      this.verifyInput();
    } catch (IllegalArgumentException e) {
      // set the contents to null if verifyInput() failed      
      setString(null);
    }
  }

  
  /**
   * Gets the current input constraints of this TextField object. 
   * @return the current value of the input constraints for this object  
   */
  public int getConstraints() {
    return mConstraints;
  }

  
  /**
   * A general hint to the implementation specifying the input mode to be used
   * by the input method editor (IME), if any, on the same input venue.
   * @param characterSubset a String naming a subset of Unicode character blocks,
   * or null 
   */
  public void setInitialInputMode(String characterSubset) {
  }

  
  /**
   * set the label
   * @param label the new label for the TextFieldImpl object
   */
  public abstract void setLabel(String label);

  
  //
  // internal methods
  //

  /**
   * Composite items need to get the CompositeItem list for this TextField.
   * CompositeItem consists of a Label object with the text of the TextField
   * and the TextField itself.
   */
  abstract java.util.Vector getCompositeItemList();

  /**
   * Called by the constructor and when the view is rebuilt. It must create
   * a new EditText suitable for the given context object.
   */
  abstract EditText createNewEditText(Object arg);

  /**
   * Called to retrieve the context object for createNewEditText().
   */
  abstract Object getArg();

  
  //
  // Private/protected methods
  //

  /**
   * Get the text impls view. 
   */
  View getDangerView() {
    return mView;
  }

  
  /**
   * Run the various input verifiers on the current view contents.
   * Throws IllegalArgumentException if any of them fails.
   */
  private void verifyInput() {

    // This list includes the wrapper attached in the constructor, so the current mContentVerifier
    // is the one consulted.
    TextInputVerifier[] verifiers = mView.getInputVerifiers();
    if (verifiers != null) {
      for (int i=0;i<verifiers.length;++i) {
        if (!verifiers[i].verify(mView)) {
          throw new IllegalArgumentException("invalid text input");
        }
      }
    }
  }
  
  /**
   * Creates a new EditText appropriate to the current state of the TextImpl,
   * but with the same settings as the old EditText.
   */
  private void rebuildEditText() {

    EditText oldView = mView; 
    
    // Text, caret, input filter and verifiers are copied from the old view. Every other view
    // setting is left to setConstraints to reapply afterwards.
    mView = createNewEditText(getArg());
    
    mView.setText(oldView.toString());
    mView.setInsertionPoint(oldView.getInsertionPoint());
    mView.setInputFilter(oldView.getInputFilter());
    mView.attachInputVerifiers(oldView.getInputVerifiers());
  }


  // the implementation class for TextField
  static final class TextFieldImpl extends TextImpl {

    private final Vector mCompositeItemList = new Vector(2);
    private TextField mTextField;
    private final Label mLabel;

    /**
     * super calls createNewEditText before mConstraints is set, so the first view is always a
     * plain field. setConstraints then rebuilds it if the password or phone type needs one.
     */
    TextFieldImpl(String text, int maxSize, int constraints, TextField tf) {
      super(text, maxSize, constraints, tf);
      mLabel = new Label(tf);
      mCompositeItemList.addElement(mLabel);
      // This relies on mTextField having been set by createNewEditText during the super call. The
      // field has no initializer, so that value survives.
      mCompositeItemList.addElement(mTextField);
    }

    public void setLabel(String label) {
      mLabel.setText(label);
    }

    Vector getCompositeItemList() {
      return mCompositeItemList;
    }

    EditText createNewEditText(Object arg) {
      // The arg is stored so getArg can hand the same TextField back when the view is rebuilt.
      mTextField = (TextField)arg;
      int constraints = getConstraints();

      if ((constraints & 0x10000) != 0) {
        return new PasswordTextField();
      }
      else if ((constraints & 0xffff) 
                 == 3) {
        DialTextField text = new DialTextField();
        // The phone field is told its dashes are not stored in the buffer, so getString returns
        // only the characters entered.
        text.setDashesAreReallyInTheBuffer(false);
        return text;
      } else {
        return new danger.ui.TextField();
      }
    }

    Object getArg() {
      return mTextField;
    }
  }
  

  // the implementation class for TextBox
  static final class EditTextImpl extends TextImpl {

  private TextBox mTextBox;
  
  EditTextImpl(String text, int maxSize, int constraints, TextBox tb) {
    super(text, maxSize, constraints, tb);
  }

  /**
   * No-op for TextBox.
   */
  public void setLabel(String label) {
  }

  Vector getCompositeItemList() {
    return null;
  }

  EditText createNewEditText(Object arg) {
    // The arg is stored so getArg can return the same TextBox for later rebuilds.
    mTextBox = (TextBox)arg;

    EditText textView;
    int constraints = getConstraints();
    
    if ((constraints & 0x10000) != 0) {
      textView = new PasswordEditText();
    } else if ((constraints & 0xffff) 
                 == 3) {
       PhoneNumberEditText pnv = new PhoneNumberEditText();
       pnv.setDashesAreReallyInTheBuffer(false);
       textView = pnv;
    } else {
      textView = new EditText();
    }

    // Title and size are copied from the TextBox on every creation, so a rebuilt view matches the
    // current TextBox.
    textView.setTitle(mTextBox.getTitle());
    textView.setWidth(mTextBox.getWidth());
    textView.setHeight(mTextBox.getHeight());

    return textView;
  }

  Object getArg() {
    return mTextBox;
  }
  
  } // static class EditTextImpl
  
} // abstract class TextImpl
