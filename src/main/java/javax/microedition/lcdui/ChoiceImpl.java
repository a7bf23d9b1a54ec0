/*
 * Stores choice elements, each a string, an optional image and a font, in one vector and provides
 * the Choice element and selection API over it. Subclasses build a danger view from those elements
 * on the first getDangerView call and keep it in mView until reset() drops it. While a view
 * exists, selection is read from and written to the view. Without a view, it lives in a saved
 * field that the next view is built from. The base selection methods only check their arguments,
 * and each subclass calls them first before doing its own work.
 */
package javax.microedition.lcdui;

import danger.app.Listener;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Control;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.Style;
import danger.ui.View;

import java.util.Vector;

// Shared element storage and argument checks for the Choice implementations
// backed by danger views.
abstract class ChoiceImpl implements Choice {
    /**
     * Holds Element objects, and an element number in the Choice API is its index here; every
     * elementsTo* array is parallel to it.
     */
    final Vector mElements = new Vector();
    /**
     * Read only when a view is built: TEXT_WRAP_OFF turns wrapping or multiline labels off and the
     * other two policies turn them on, so a change takes effect after the next reset.
     */
    int mFitPolicy = Choice.TEXT_WRAP_DEFAULT;

    // Each element holds a string, an image, and a font.
    // Each element's string and font must be set.
    private static final class Element {
        String mStr;
        Image mImg;
        /**
         * Only this copy feeds elementsToBitmapArray; getImage returns mImg, the image the caller
         * passed.
         */
        Image mImmutableImg;
        Font mFont;

        /**
         * New elements get DEFAULT_FONT; set() uses the other constructor to keep an element's
         * existing font.
         */
        Element(String str, Image img) {
            this(str, img, DEFAULT_FONT);
        }
        
        /**
         * A null string throws before any field is assigned; the font is stored as given.
         */
        Element(String str, Image img, Font font) {
            if (str == null)
                throw new NullPointerException("null string");

            // Keep an immutable copy of the image for the danger views.
            mStr = str;
            mImg = img;
            mImmutableImg = (img != null) ? Image.createImage(img) : null;
            mFont = font;
        }
    }

    /**
     * Appends to the current elements without clearing them. A null image array means no images,
     * and a null string at index i throws after elements 0 to i-1 are already appended.
     */
    void setStringAndImageElements(String[] strElements, Image[] imgElements) {
        if (strElements == null)
            throw new NullPointerException("null string array");
        if (imgElements != null && strElements.length != imgElements.length)
            throw new IllegalArgumentException("string and image arrays differ in length");

        for (int i = 0; i < strElements.length; ++i) {
            // Image entries may be null individually, which gives that element no image.
            Image img = (imgElements != null) ? imgElements[i] : null;
            mElements.addElement(new Element(strElements[i], img));
        }
    }

    // Implement basic crud.
    public int size() {
        return mElements.size();
    }

    /**
     * An out-of-range index throws from Vector.elementAt.
     */
    public String getString(int sel) {
        return ((Element) mElements.elementAt(sel)).mStr;
    }

    public Image getImage(int sel) {
        return ((Element) mElements.elementAt(sel)).mImg;
    }

    /**
     * Returns the old size, which is the new element's index: with 3 elements the result is 3.
     */
    public int append(String stringPart, Image imagePart) {
        int rval = mElements.size();
        mElements.addElement(new Element(stringPart, imagePart));
        return rval;
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        // Sized for the element count after insertion, so the array passes the length check in
        // setSelectedFlags once the element is in; an elementNum above size() makes arraycopy
        // throw before anything changes.
        boolean[] savedState = new boolean[size() + 1];
        getSelectedFlags(savedState);

        // Move the saved state up.
        System.arraycopy(savedState, elementNum, savedState,
                         elementNum + 1, savedState.length - elementNum - 1);
        savedState[elementNum] = false;

        mElements.insertElementAt(new Element(stringPart, imagePart), elementNum);

        // The view has no entry for the new element, so it is dropped first and the flags go to
        // the saved state that the next view is built from.
        reset();

        // With the view dropped, this goes to the stored selection state and not to a view.
        setSelectedFlags(savedState);
    }

    public void delete(int elementNum) {
        // Sized for the current count and read before removal, so every slot still matches an
        // element.
        boolean[] savedState = new boolean[size()];
        getSelectedFlags(savedState);

        // Shift elements down.
        System.arraycopy(savedState, elementNum + 1, savedState,
                         elementNum, savedState.length - elementNum - 1);

        mElements.removeElementAt(elementNum);

        setSelectedFlags(savedState);
    }

    public void deleteAll() {
        // Only the elements are cleared here; subclasses clear their stored selection state.
        mElements.removeAllElements();
    }

    /**
     * getFont runs first, so a bad index throws before the vector changes; a new Element is built,
     * so the image copy is made again.
     */
    public void set(int elementNum, String stringPart, Image imagePart) {
        // Keep the element's current font.
        mElements.setElementAt(new Element(stringPart, imagePart, getFont(elementNum)), elementNum);
    }

    // Implement selection crud.
    public boolean isSelected(int elementNum) {
        // Subclasses call this only for the range check and return their own answer.
        if (elementNum < 0 || elementNum >= mElements.size())
            throw new IndexOutOfBoundsException();
        return false;
    }

    /**
     * Longer arrays are allowed; subclasses decide what the extra slots receive.
     */
    public int getSelectedFlags(boolean[] selectedArray_return) {
        if (selectedArray_return.length < mElements.size())
            throw new IllegalArgumentException("selected array is too short");
        return 0;
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        if (elementNum < 0 || elementNum >= mElements.size())
            throw new IndexOutOfBoundsException();
    }

    public void setSelectedFlags(boolean[] selectedArray) {
        if (selectedArray.length < mElements.size())
            throw new IllegalArgumentException("selected array is too short");
    }

    /**
     * An invalid value throws and leaves the stored policy unchanged.
     */
    public void setFitPolicy(int fitPolicy) {
        if (!(fitPolicy == Choice.TEXT_WRAP_DEFAULT ||
              fitPolicy == Choice.TEXT_WRAP_ON ||
              fitPolicy == Choice.TEXT_WRAP_OFF))
            throw new IllegalArgumentException("invalid fit policy");

        mFitPolicy = fitPolicy;
    }

    public int getFitPolicy() {
        return mFitPolicy;
    }

    // Fonts.
    
    // Used for new elements and when null is passed to setFont.
    static private final Font DEFAULT_FONT = Font.findFont(Style.getSystemStyle().getLabelFont(true));

    /**
     * Changes only the stored element; a view that already exists keeps the old font until it is
     * rebuilt.
     */
    public void setFont(int elementNum, Font font) {
        if (font == null)
            font = DEFAULT_FONT;
        Element elem = (Element) mElements.elementAt(elementNum);
        elem.mFont = font;
    }

    public Font getFont(int elementNum) {
        return ((Element) mElements.elementAt(elementNum)).mFont;
    }

    // Element-to-danger array mapping.

    final String[] elementsToStringArray() {
        // Index i of the result is element i, matching the bitmap and font arrays built the same
        // way.
        final int nelements = mElements.size();
        final String[] rval = new String[nelements];
        for (int i = 0; i < nelements; ++i) {
            Element elem = (Element) mElements.elementAt(i);
            rval[i] = elem.mStr;
        }
        return rval;
    }
    
    final Bitmap[] elementsToBitmapArray() {
        final int nelements = mElements.size();
        final Bitmap[] rval = new Bitmap[nelements];
        for (int i = 0; i < nelements; ++i) {
            Element elem = (Element) mElements.elementAt(i);
            Image img = elem.mImmutableImg;
            // Elements without an image give a null entry here.
            rval[i] = (img != null) ? img.getDangerBitmap() : null;
        }
        return rval;
    }

    final danger.ui.Font[] elementsToFontArray() {
        final int nelements = mElements.size();
        final danger.ui.Font[] rval = new danger.ui.Font[nelements];
        for (int i = 0; i < nelements; ++i) {
            Element elem = (Element) mElements.elementAt(i);
            rval[i] = elem.mFont.getDangerFont();
        }
        return rval;
    }

    /**
     * Dropping the view makes the next getDangerView rebuild it from the current elements, fonts
     * and fit policy.
     */
    final void itemLayoutChanged() {
        reset();
    }

    final void displayableChanged() {
        reset();
    }

    abstract void setLabel(String label);

    // Drops the danger view, keeping its selection state.
    abstract void reset();

    /**
     * Returns the items shown for this choice, or null where there are none, as for a List.
     */
    abstract Vector getCompositeItemList();

    // Creates the danger view for this choice.
    abstract View getDangerView();

    // Width of the widest label plus its icon, with room for the check box.
    final int getCheckboxGroupPreferredWidth() {
        final String[] labelarray = elementsToStringArray();
        final Bitmap[] iconarray = elementsToBitmapArray();
        final danger.ui.Font[] fontarray = elementsToFontArray();
        // Icons count as at most this wide, however large the bitmap is.
        final int iconmaxwidth = 16;
        
        int widest = 0;
        for (int i = 0; i < labelarray.length; ++i) {
            final danger.ui.Font font = fontarray[i];
            // Each label is measured in its own element's font.
            int width = font.getWidth(labelarray[i]);
            final Bitmap icon = iconarray[i];
            if (icon != null)
                width += 2 + Math.min(icon.getWidth(), iconmaxwidth);
            if (width > widest)
                widest = width;
        }
        
        // Example: labels of 40 and 50 pixels, the second with a 20-pixel icon, give 40 and 68, so
        // the result is 29 + 68 = 97; with no elements the result is 0, not 29.
        return widest > 0 ? 29 + widest : 0;
    }

    // -1 means no preferred width of its own.
    int getIndividualDefaultPreferredWidth() {
        // Subclasses with a check-box layout override this with getCheckboxGroupPreferredWidth.
        return -1;
    }

    // Choices with a single selected element; the view holds the selection while it exists.
    private abstract static class SingleValueChoiceImpl extends ChoiceImpl {
        /**
         * Non-null only between a getDangerView call and the next reset.
         */
        Control mView;
        /**
         * Selection kept while there is no view; it can go out of range after deletes, which
         * getSelectedIndex clamps.
         */
        int mSelectedIndex;

        /**
         * The stored selection returns to the first slot, and getSelectedIndex reports -1 until
         * elements exist again.
         */
        public void deleteAll() {
            super.deleteAll();
            mSelectedIndex = 0;
        }

        /**
         * The range check comes first; the answer then uses the clamped index, so exactly one
         * element of a non-empty choice reads as selected.
         */
        public boolean isSelected(int elementNum) {
            super.isSelected(elementNum);
            return getSelectedIndex() == elementNum;
        }

        /**
         * Example with 3 elements: a stored or view value of 5 gives 2, and -1 gives 0; an empty
         * choice gives -1.
         */
        public int getSelectedIndex() {
            final int nelements = mElements.size();
            if (nelements == 0)
                return -1;
            int sel = (mView != null) ? mView.getValue() : mSelectedIndex;
            if (sel < 0)
                sel = 0;
            else if (sel >= nelements)
                sel = nelements - 1;
            return sel;
        }

        /**
         * Every slot of the array is written, including slots past the element count, and only the
         * clamped index is true; the result is 1 if an element is selected, else 0.
         */
        public int getSelectedFlags(boolean[] selectedArray_return) {
            super.getSelectedFlags(selectedArray_return);
            final int sel = getSelectedIndex();
            for (int i = 0; i < selectedArray_return.length; ++i)
                selectedArray_return[i] = i == sel;
            return sel != -1 ? 1 : 0;
        }

        /**
         * Passing false changes nothing, because a single-value choice always keeps one selection.
         */
        public void setSelectedIndex(int elementNum, boolean selected) {
            super.setSelectedIndex(elementNum, selected);
            if (!selected)
                return;
            if (mView != null)
                mView.setValue(elementNum);
            else
                mSelectedIndex = elementNum;
        }

        /**
         * The array check runs before the empty-choice return, so a short array throws even when
         * there are no elements.
         */
        public void setSelectedFlags(boolean[] selectedArray) {
            super.setSelectedFlags(selectedArray);
            final int nelements = size();
            int sel = 0;
            if (nelements == 0)
                return;
            // The first selected flag wins; with none set, the first element is selected.
            for (int i = 0; i < nelements; ++i) {
                if (selectedArray[i]) {
                    sel = i;
                    break;
                }
            }
            setSelectedIndex(sel, true);
        }

        /**
         * Without a view nothing is stored here; getDangerView reads the label from the owner when
         * it builds.
         */
        void setLabel(String label) {
            if (mView != null)
                mView.setTitle(label);
        }

        /**
         * Copying the view's value before dropping it is what lets insert and layout changes keep
         * the selection.
         */
        void reset() {
            if (mView != null)
                mSelectedIndex = mView.getValue();
            mView = null;
        }
    }

    static final class RadioGroupChoiceImpl extends SingleValueChoiceImpl {
        // At any given time, only one of these is non-null.
        private ChoiceGroup mChoiceGroup;
        /**
         * Only the ChoiceGroup decides the label, the composite item list and the event wiring
         * below.
         */
        private List mList;
        
        RadioGroupChoiceImpl(ChoiceGroup choiceGroup) {
            mChoiceGroup = choiceGroup;
        }

        RadioGroupChoiceImpl(List list) {
            mList = list;
        }

        int getIndividualDefaultPreferredWidth() {
            return getCheckboxGroupPreferredWidth();
        }
        
        /**
         * A List-backed instance has no composite items and returns null.
         */
        Vector getCompositeItemList() {
            return mChoiceGroup != null ? mChoiceGroup.singleton() : null;
        }
        
        View getDangerView() {
            if (mView == null) {
                final String label = (mChoiceGroup != null) ?
                    mChoiceGroup.getLabel() : null;
                // The initial selection is the clamped stored index, since mView is still null
                // here.
                mView =
                    new RadioGroup(label, elementsToStringArray(),
                                   getSelectedIndex(),
                                   3);
            
                final Bitmap[] bmarr = elementsToBitmapArray();
                final danger.ui.Font[] fontarr = elementsToFontArray();
                for (int i = mElements.size() - 1; i >= 0; --i) {
                    // Child i of the radio group is taken as the check box for element i.
                    final CheckBox box = (CheckBox) mView.getChildAt(i);
                    box.setMultiline(mFitPolicy != TEXT_WRAP_OFF);
                    box.setBitmap(bmarr[i]);
                    box.setLabelFont(fontarr[i], fontarr[i]);
                }

                // Only a ChoiceGroup placed on a form gets an event; a List-backed instance or a
                // group without a form gets none.
                if (mChoiceGroup != null) {
                    final Form form = mChoiceGroup.getForm();
                    if (form != null) {
                        // Selection changes are reported to the form's item listener.
                        mView.setEvent(form.mItemListener, 1, 0, mChoiceGroup);
                    }
                }
            }
            return mView;
        }
    }

    static final class PopupMenuChoiceImpl extends SingleValueChoiceImpl {
        private final ChoiceGroup mChoiceGroup;
        /**
         * A separate Label item that mirrors the group's label next to the popup.
         */
        private final Label mLabel;
        /**
         * Holds exactly two items, the label first and then the choice group.
         */
        private final Vector mCompositeItemList = new Vector(2);

        PopupMenuChoiceImpl(ChoiceGroup choiceGroup) {
            mChoiceGroup = choiceGroup;

            mLabel = new Label(mChoiceGroup);

            mCompositeItemList.addElement(mLabel);
            mCompositeItemList.addElement(mChoiceGroup);
        }

        /**
         * Updates both the popup title, if it exists, and the separate label.
         */
        void setLabel(String label) {
            super.setLabel(label);
            mLabel.setText(label);
        }

        Vector getCompositeItemList() {
            return mCompositeItemList;
        }

        View getDangerView() {
            if (mView == null) {
                // Read before mView is assigned, so it comes from mSelectedIndex and not from the
                // still-empty menu.
                final int value = getSelectedIndex();
                final PopupMenu popupMenu = new PopupMenu(mChoiceGroup.getLabel());
                popupMenu.setWrap(mFitPolicy != TEXT_WRAP_OFF);

                mView = popupMenu;

                final Form form = mChoiceGroup.getForm();
                // Without a form, the menu items get no event.
                final Listener listener = form != null ? form.mItemListener : null;
                
                final String[] strarray = elementsToStringArray();
                final Bitmap[] bmarray = elementsToBitmapArray();
                final danger.ui.Font[] fontarray = elementsToFontArray();
                for (int i = 0; i < strarray.length; ++i) {
                    final MenuItem item = popupMenu.addItem(strarray[i]);
                    
                    item.setIcon(bmarray[i]);
                    item.setFont(fontarray[i], fontarray[i]);
                    // Menu selections are reported to the form's item listener.
                    if (listener != null)
                        item.setEvent(listener, 1, 0, mChoiceGroup);
                }

                // Skipped for an empty choice, where getSelectedIndex returns -1.
                if (!mElements.isEmpty())
                    popupMenu.setValue(value);

                popupMenu.setAlwaysSendEvents(false);
                popupMenu.resizeToFitLongestItem();
            }
            return mView;
        }
    }

    static class ListViewChoiceImpl extends SingleValueChoiceImpl {
        /**
         * Supplies the view's size, the listener and the select command.
         */
        List mList;
        
        ListViewChoiceImpl(List list) {
            mList = list;
        }
        
        /**
         * A list shows no composite items.
         */
        Vector getCompositeItemList() {
            return null;
        }

        View getDangerView() {
            if (mView == null) {
                // Read before mView is assigned, for the same reason as in the popup menu.
                final int value = getSelectedIndex();
                final ListView listView = new ListView() {
                        // Restore the current selection when the list takes focus.
                        public void takeFocus(boolean toplevel) {
                            super.takeFocus(toplevel);
                            // While this list is still mView, getSelectedIndex reads the list's
                            // own value clamped to the element range, and that value is set again.
                            setValue(ListViewChoiceImpl.this.getSelectedIndex());
                        }
                    };

                // The list view starts with the List's size before autoResize runs.
                listView.setWidth(mList.getWidth());
                listView.setHeight(mList.getHeight());

                listView.setWrap(mFitPolicy != Choice.TEXT_WRAP_OFF);
                mView = listView;

                final String[] strarray = elementsToStringArray();
                final Bitmap[] bmarray = elementsToBitmapArray();
                final danger.ui.Font[] fontarray = elementsToFontArray();
                for (int i = 0; i < strarray.length; ++i) {
                    final MenuItem item = listView.addItem(strarray[i]);
                    
                    item.setIcon(bmarray[i]);
                    item.setFont(fontarray[i], fontarray[i]);
                }
                
                // Skipped for an empty choice, where the value is -1.
                if (!mElements.isEmpty())
                    mView.setValue(value);

                // Row selection fires the list's select command.
                if (mList.mSelectCommand != null) {
                    // Without a select command, row selection fires no event.
                    mView.setEvent(mList.mListener, 1,
                                   0, mList.mSelectCommand);
                }
                
                listView.autoResize(true);
            }
            return mView;
        }
    }

    // Multiple-selection choice backed by a CheckBoxGroup; selections are kept
    // in mSelections while there is no view.
    static final class CheckBoxGroupChoiceImpl extends ChoiceImpl {
        // At any given time, only one of these is non-null.
        private ChoiceGroup mChoiceGroup;
        private List mList;
        private CheckBoxGroup mView;
        /**
         * Holds only the Boolean.TRUE and Boolean.FALSE constants, which is why entries are
         * compared with ==. It grows on demand through ensureSize, and its length can differ from
         * the element count.
         */
        private final Vector mSelections = new Vector();

        CheckBoxGroupChoiceImpl(ChoiceGroup choiceGroup) {
            mChoiceGroup = choiceGroup;
        }

        CheckBoxGroupChoiceImpl(List list) {
            mList = list;
        }

        /**
         * Clears the stored flags together with the elements.
         */
        public void deleteAll() {
            super.deleteAll();
            mSelections.removeAllElements();
        }
        
        // Selection crud.
        public boolean isSelected(int elementNum) {
            super.isSelected(elementNum);

            if (mView != null)
                return mView.getItemValue(elementNum) == 1;
            else {
                // Padding with FALSE makes an element never set read as unselected.
                ensureSize(elementNum + 1);
                return mSelections.elementAt(elementNum) == Boolean.TRUE;
            }
        }

        /**
         * A multiple-selection choice has no single selected index.
         */
        public int getSelectedIndex() {
            return -1;
        }
        
        public int getSelectedFlags(boolean[] selectedArray_return) {
            super.getSelectedFlags(selectedArray_return);
            int nselected = 0;
            if (mView != null) {
                // Walks the whole array, which may be longer than the element count, asking the
                // view only for slots that have an element.
                for (int i = 0; i < selectedArray_return.length; ++i) {
                    if (i < mElements.size() && mView.getItemValue(i) == 1) {
                        selectedArray_return[i] = true;
                        ++nselected;
                    } else
                        selectedArray_return[i] = false;
                }
            } else {
                // The stored path covers the whole array length, growing mSelections to match, so
                // extra slots read stored entries.
                ensureSize(selectedArray_return.length);
                for (int i = 0; i < selectedArray_return.length; ++i) {
                    if (mSelections.elementAt(i) == Boolean.TRUE) {
                        selectedArray_return[i] = true;
                        ++nselected;
                    } else
                        selectedArray_return[i] = false;
                }
            }
            // Example: flags [T,F,T] give 2.
            return nselected;
        }
        
        /**
         * Unlike the single-value choice, false clears the element.
         */
        public void setSelectedIndex(int elementNum, boolean selected) {
            super.setSelectedIndex(elementNum, selected);
            if (mView != null)
                mView.setItemValue(elementNum, selected ? 1: 0);
            else {
                ensureSize(elementNum + 1);
                mSelections.setElementAt(selected ? Boolean.TRUE : Boolean.FALSE, elementNum);
            }
        }
        
        /**
         * Only the first size() entries of the array are read.
         */
        public void setSelectedFlags(boolean[] selectedArray) {
            super.setSelectedFlags(selectedArray);
            final int nselements = size();
            if (mView != null) {
                for (int i = 0; i < nselements; ++i)
                    mView.setItemValue(i, selectedArray[i] ? 1: 0);
            } else {
                ensureSize(nselements);
                for (int i = 0; i < nselements; ++i)
                    mSelections.setElementAt(selectedArray[i] ? Boolean.TRUE : Boolean.FALSE, i);
            }
        }

        int getIndividualDefaultPreferredWidth() {
            return getCheckboxGroupPreferredWidth();
        }
        
        Vector getCompositeItemList() {
            return mChoiceGroup != null ? mChoiceGroup.singleton() : null;
        }
        
        View getDangerView() {
            if (mView == null) {
                final String label = (mChoiceGroup != null) ?
                    mChoiceGroup.getLabel() : null;
                
                // Initial check states come from the stored flags, one per stored entry.
                mView =
                    new CheckBoxGroup(label,
                                      elementsToStringArray(),
                                      selectionsToIntArray(),
                                      3);
                
                final Bitmap[] bmarr = elementsToBitmapArray();
                final danger.ui.Font[] fontarr = elementsToFontArray();
                // Child i of the check-box group is taken as the box for element i.
                for (int i = mElements.size() - 1; i >= 0; --i) {
                    final CheckBox box = (CheckBox) mView.getChildAt(i);
                    box.setMultiline(mFitPolicy != TEXT_WRAP_OFF);
                    box.setBitmap(bmarr[i]);
                    box.setLabelFont(fontarr[i], fontarr[i]);
                }

                if (mChoiceGroup != null) {
                    final Form form = mChoiceGroup.getForm();
                    if (form != null) {
                        // Each box gets its own event, unlike the radio group, which gets one
                        // event for the whole group.
                        final Listener listener = form.mItemListener;
                        // Each check box reports its changes to the form's item listener.
                        for (int i = mElements.size() - 1; i >= 0; --i) {
                            ((CheckBox) mView.getChildAt(i)).setEvent(listener, 1, 0, mChoiceGroup);
                        }
                    }
                }
            }
            return mView;
        }

        void setLabel(String label) {
            if (mView != null)
                mView.setTitle(label);
        }

        /**
         * Rebuilds the stored flags with exactly one entry per element from the view before
         * dropping it, so the next view and the flag queries see the same state.
         */
        void reset() {
            if (mView != null) {
                mSelections.removeAllElements();
                final int nselements = mElements.size();
                for (int i = 0; i < nselements; ++i)
                    mSelections.addElement((mView.getItemValue(i) == 1) ? Boolean.TRUE : Boolean.FALSE);
            }
            mView = null;
        }
        
        /**
         * Pads with FALSE up to nelements and never shrinks: with 2 stored entries and nelements
         * 5, three are added; a count at or below the current size adds none.
         */
        private void ensureSize(int nelements) {
            final int missing = nelements - mSelections.size();
            for (int i = 0; i < missing; ++i)
                mSelections.addElement(Boolean.FALSE);
        }

        /**
         * TRUE becomes 1 and any other entry 0, one value per stored entry.
         */
        private int[] selectionsToIntArray() {
            int[] rval = new int[mSelections.size()];
            for (int i = 0; i < rval.length; ++i)
                rval[i] = mSelections.elementAt(i) == Boolean.TRUE ? 1 : 0;
            return rval;
        }
    }
}
