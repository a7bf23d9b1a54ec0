package javax.microedition.lcdui;

import danger.ui.View;

import java.util.Vector;

/**
    The ChoiceGroup class is a control that is used to present a group of choices to the user and accept 
including multiple choices.     Each choice element is either a text or an image
@see ChoiceGroup#ChoiceGroup(String, int)
*/

public class ChoiceGroup extends Item implements Choice {
    /**
        The implementation for this ChoiceGroup.
    */
    private final ChoiceImpl mImpl;

    /**
        Creates a new ChoiceGroup with the specified title and Choice type.
     
        The ChoiceGroup is created initially with no elements in it; elements 
     can be added later by using append and insert methods.
     @param label Label for the ChoiceGroup
     @param choiceType type of the choice object
     <table class="jd">
       * <tr><th>choiceType</th><th>action</th></tr>
       * <tr><td>EXCLUSIVE</td><td>will create a radio button choice group</td></tr>
       * <tr><td>MULTIPLE  </td><td>will create a check box choice group</td></tr>
       * <tr><td>POPUP     </td><td>will create a pop-up menu choice group</td></tr>
       * <tr><td>any other </td><td> is illegal (will raise IllegalArgumentException)</td></tr>
       * </table>
    @throws IllegalArgumentException if <code>choiceType</code> is not EXCLUSIVE, MULTIPLE or POPUP
    */
    public ChoiceGroup(String label, int choiceType) {
        // The choice type selects the implementation once; every later call is forwarded to it.
        if (choiceType == EXCLUSIVE) {
            mImpl = new ChoiceImpl.RadioGroupChoiceImpl(this);
        }
        else if (choiceType == MULTIPLE) {
            mImpl = new ChoiceImpl.CheckBoxGroupChoiceImpl(this);
        }
        else if (choiceType == POPUP) {
            mImpl = new ChoiceImpl.PopupMenuChoiceImpl(this);
        }
        else {
            throw new IllegalArgumentException("invalid choice type");
        }
        
        // setLabel runs after mImpl is assigned because the override below also passes the label
        // to the implementation.
        setLabel(label);
    }

    /**
        Creates a new ChoiceGroup with the specified <code>label</code>, 
     <code>choiceType</code>, and data read from the array parameters. 
     <code>choiceType</code> must be one of EXCLUSIVE, MULTIPLE, or POPUP.
    */

    public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        this(label, choiceType);
        // The array elements are loaded after the two-argument constructor has validated the type
        // and created the implementation.
        mImpl.setStringAndImageElements(stringElements, imageElements);
    }

//---------------------------------------------------------------------------
// public methods

    /**
        Gets the number of choice elements in the ChoiceGroup.
     @return number of elements available
     */
     
    public int size() {
        // Every access to the implementation holds the display lock, so element changes do not
        // interleave with painting or event handling.
        synchronized (getDisplayLock()) {
            return mImpl.size();
        }
    }
    
    /**
        Gets the String part of the element referenced by <code>index</code>.
     @param index of the element to be obtained
     @return string part of the element
     */
    public String getString(int index) {
        synchronized (getDisplayLock()) {
            return mImpl.getString(index);
        }
    }

    /**
        Gets the Image part of the element referenced by <code>index</code>.
     @param index index of the element to be obtained
     @return image part of the element
     */
   
    public Image getImage(int index) {
        synchronized (getDisplayLock()) {
            return mImpl.getImage(index);
        }
    } 
 
    /**
        Appends an element to ChoiceGroup.
     
     @param stringPart the string part of the element to be inserted
     @param imagePart the image part of the element to be inserted
     @return index the assigned index of the element
     @see ChoiceGroup#insert
     */
    
    public int append(String stringPart, Image imagePart) {
        synchronized (getDisplayLock()) {
            // Every change that adds, removes or replaces elements, or changes the fit policy or a
            // font, is followed by itemLayoutChanged while still holding the lock, so the layout
            // is recomputed.
            int result = mImpl.append(stringPart, imagePart);
            itemLayoutChanged();
            return result;
        }
    }
 
    /**
        Inserts an element with the specified <code>stringPart</code> and
     <code>imagePart</code> at the specified <code>index</code> of this ChoiceGroup.
    
        @param index the index at which the element is inserted
        @param stringPart the String part of the element
        @param imagePart the Image part of the element
     */

    public void insert(int index, String stringPart, Image imagePart) {
        synchronized (getDisplayLock()) {
            mImpl.insert(index, stringPart, imagePart);
            itemLayoutChanged();
        }
    }
    
    /**
        Deletes the element referenced by <code>index</code>.
     @param index of the element to be deleted
     */

    public void delete(int index) {
        synchronized (getDisplayLock()) {
            mImpl.delete(index);
            itemLayoutChanged();
        }
    }
    
    /**
        Deletes all the elements from the ChoiceGroup.
     */
    public void deleteAll() {
        synchronized (getDisplayLock()) {
            mImpl.deleteAll();
            itemLayoutChanged();
        }
    }
 
    /**
        Sets the element referenced by <code>elementNum</code>.
    
        @param elementNum  the index of the element
        @param stringPart the string part of the element
        @param imagePart the image part of the element
     Compare with insert. 
     @see #insert(int, String, Image)
     */
  
    public void set(int elementNum, String stringPart, Image imagePart) {
        synchronized (getDisplayLock()) {
            mImpl.set(elementNum, stringPart, imagePart);
            itemLayoutChanged();
        }
    }
 
    /**
        Gets the selection status of the element referenced by <code>elementNum</code>.
     Returns <code>true</code> if the element is selected.
    
        @param elementNum
        @return true if the element is selected, false otherwise
     */
    
    public boolean isSelected(int elementNum) {
        synchronized (getDisplayLock()) {
            return mImpl.isSelected(elementNum);
        }
    }
    
    /**
        Gets the currently selected element.
    
        @return index of the selected element
     */

    public int getSelectedIndex() {
        synchronized (getDisplayLock()) {
            return mImpl.getSelectedIndex();
        }
    }
 
    /**
        Fills in the <code>selectedArray_return</code> array with the selected status
     of the elements in the ChoiceGroup.
    
        @param selectedArray_return
        @return  the number of selected elements in the ChoiceGroup
     @see ChoiceGroup#getSelectedIndex
     */

    public int getSelectedFlags(boolean[] selectedArray_return) {
        synchronized (getDisplayLock()) {
            return mImpl.getSelectedFlags(selectedArray_return);
        }
    }
  
    /**
        Sets the selected state of element <code>elementNum</code>.
    
        @param elementNum
        @param selected sets selected state of element
     @see #setSelectedFlags(boolean[])
     */
    
    public void setSelectedIndex(int elementNum, boolean selected) {
        synchronized (getDisplayLock()) {
            // Selection changes do not call itemLayoutChanged, since they leave the element set
            // and sizes unchanged.
            mImpl.setSelectedIndex(elementNum, selected);
        }
    }

  
    /**
        Sets the selected state of the elements of the ChoiceGroup from the 
     <code>selectedArray</code> array parameter.
        @param selectedArray
     @see ChoiceGroup#setSelectedIndex
    */
    
    public void setSelectedFlags(boolean[] selectedArray) {
        synchronized (getDisplayLock()) {
            mImpl.setSelectedFlags(selectedArray);
        }
    }
    
    /**
        Sets a new fit policy on the ChoiceGroup.
        @param fitPolicy
     @see #getFitPolicy
    */

    public void setFitPolicy(int fitPolicy) {
        synchronized (getDisplayLock()) {
            mImpl.setFitPolicy(fitPolicy);
            itemLayoutChanged();
        }
    }
 
    /**
        Gets the fit policy on the ChoiceGroup.
    
        @return fit policy
     @see ChoiceGroup#setFitPolicy(int)
     */
    
    public int getFitPolicy() {
        synchronized (getDisplayLock()) {
            return mImpl.getFitPolicy();
        }
    }

    /**
        Sets the preferred font for rendering the element referenced by 
     <code>elementNum</code>.
    
     @param elementNum
        @param font the requested font for the element
     @see #getFont(int)
     */

    public void setFont(int elementNum, Font font) {
        synchronized (getDisplayLock()) {
            mImpl.setFont(elementNum, font);
            itemLayoutChanged();
        }
    }
    
    /**
        Gets the font used for rendering the specified element of this 
     ChoiceGroup.
    
        @param elementNum
        @return font used for rendering the requested element
     @see ChoiceGroup#setFont
     */

    public Font getFont(int elementNum) {
        synchronized (getDisplayLock()) {
            return mImpl.getFont(elementNum);
        }
    }

    /**
        Overrides the Item implementation to also set the label on the impl.
     */

    public void setLabel(String label) {
        synchronized (getDisplayLock()) {
            // The label is stored both on this Item and on the implementation so the two stay in
            // sync.
            super.setLabel(label);
            mImpl.setLabel(label);
        }
    }
 
//---------------------------------------------------------------------------
// inherited from Item

    /**
        Forwards the call to the internal impl and itemLayoutChanged.
     */

    void itemLayoutChanged() {
        // The implementation updates its own view before Item handles the change, so the layout
        // pass sees the updated state.
        mImpl.itemLayoutChanged();
        super.itemLayoutChanged();
    }

    /**
        Forwards the call to the impl.
     */
     
    int getIndividualDefaultPreferredWidth() {
        // a negative value from the impl means unset, so fall back to Item
        int ret = mImpl.getIndividualDefaultPreferredWidth();
        // A zero width is a valid answer from the implementation; only negative values fall back.
        if (ret >= 0) {
            return ret;
        }
        else {
            return super.getIndividualDefaultPreferredWidth();
        }
    }
    
    /**
        Forwards the call to the impl.
     */
     
    Vector getCompositeItemList() {
        // The item list and the view both come from the implementation, so the Form uses whatever
        // that choice type built.
        return mImpl.getCompositeItemList();
    }

    /**
        Forwards the call to the impl.
     */
     
    View getDangerView() {
        return mImpl.getDangerView();
    }

}
