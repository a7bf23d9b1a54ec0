package javax.microedition.lcdui;

/**
 * The label of an Item, laid out by the Form as an item of its own just before its owner.
 */
class Label extends StringItem {

    private final Item mOwner;

    Label(Item owner) {
        // The label has no label of its own; the owner's label text becomes its text.
        super(null, owner.getLabel());
        mOwner = owner;
    }

    /**
     * The owner's alignment, so the label shares the owner's row rules, without the owner's
     * sizing or row-ending bits.
     */
    public int getLayout() {
        // Only the centering and newline-before bits survive the mask.
        return mOwner.getLayout() & (LAYOUT_CENTER | LAYOUT_NEWLINE_BEFORE | LAYOUT_2);
    }

    Object getDisplayLock() {
        // Called by the StringItem constructor before mOwner is set.
        return (mOwner != null) ? mOwner.getDisplayLock() : super.getDisplayLock();
    }

    /**
     * A change to the label reflows the owner instead; before mOwner is set it does nothing.
     */
    void itemLayoutChanged() {
        if (mOwner != null)
            mOwner.itemLayoutChanged();
    }
}
