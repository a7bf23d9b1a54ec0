package danger.text.span;

import danger.system.Hardware;
import danger.util.TextBufferLike;

import java.util.Vector;

/**
 * A TextWatcherSpan which maintains Undo information.
 * 
 */
public class Undo implements TextWatcherSpan, MutableSpan {

    /**
     * Creates an Undo instance with the specified undo limit. To implement an
     * "infinite" undo you might use Integer.MAX_VALUE.
     */
    public Undo(int limit) {
        // The limit applies separately to the undo list and to the redo list.
        mUndoLimit = limit;
        // mList is the list new edits are recorded on; it points at the undo list except while an
        // undo or redo runs.
        mList = mUndoList;
        mCanCoalesce = true;
        mInUndoOrRedo = false;
    }

    //========================================
    // Public methods
    //========================================

    /**
     * Creates a new instance of Undo with the same values but
     * an empty undo list.
     * @return A new Undo instance.
     */
    public Object clone() {
        // Only the limit is copied, never the recorded operations.
        return new Undo(mUndoLimit);
    }

    /**
     * Called just before text is changed. This causes the
     * text about to be removed (if any) to be placed on the appropriate undo list.
     * @param ss The text being changed.
     * @param start The offset where the change happens.
     * @param after The number of characters being removed.
     */
    public void textWillChange(Spanned ss, int start, int after) {
        TextBufferLike tb = (TextBufferLike) ss;

        // Removing nothing records nothing, and it also leaves the redo list intact.
        if (after == 0) {
            return;
        }
        // if we didn't do this through an undo, clear out the redo list
        if (!mInUndoOrRedo) {
            mRedoList.removeAllElements();
        }

        // we can't coalesce across the previous text() call
        // this over-aggressively disables
        // coalescing, since the operation will
        // later be added to the undo or redo list, which will break
        // coalescing.
        boolean dont = !mCanCoalesce;
        // Text about to be removed is recorded as an insert, since undoing a removal puts it back.
        addInsertToUndoList(mList, tb, start, after, dont);
    }

    /**
     * Called just after text is inserted. This places a delete of the
     * inserted text on the appropriate undo list.
     * @param ss The text being inserted.
     * @param start The offset where the text is being inserted.
     * @param before The number of characters being deleted.
     * @param after The number of characters being inserted.
     */
    public void textChanged(Spanned ss, int start, int before, int after) {
        TextBufferLike tb = (TextBufferLike) ss;

        if (after == 0) {
            return;
        }
        // if we didn't do this through an undo, clear out the redo list
        if (!mInUndoOrRedo) {
            mRedoList.removeAllElements();
        }

        int end = start + after;

        boolean dont = !mCanCoalesce;
        // Newly inserted text is recorded as a delete of the range from start to start plus after.
        addDeleteToUndoList(mList, tb, start, end, dont);
    }

    /**
     * No-op.
     * @param ss
     */
    public void afterTextChanged(Spanned ss) {
    }

    /**
     * Will cause the current undo and redo buffers to be emptied.
     */
    public void clearUndo() {
        mUndoList.removeAllElements();
        mRedoList.removeAllElements();
    }

    /**
     * Lets the user inquire whether an undo is available.
     * @return true if an undo is availble, false otherwise
     */
    public boolean canUndo() {
        // can't undo if no operations on stack
        return mUndoList.size() != 0;
    }

    /**
     * Lets the user inquire whether a redo is available.
     * @return true if a redo is availble, false otherwise
     */
    public boolean canRedo() {
        // can't redo if no operations on stack
        return mRedoList.size() != 0;
    }

    /**
     * This lets the owner limit the length of the undo list to keep it
     * from continually growing.
     * @param limit The maximum length of the undo list
     */
    public void setUndoLimit(int limit) {
        mUndoLimit = limit;
        enforceUndoLimit();
    }

    /**
     * Returns the current limit of the undo list
     * @return The undo limit
     */
    public int getUndoLimit() {
        return mUndoLimit;
    }

    /**
     * Cause an undo to occur.
     * @return The offset where the undone operation will occur. -1 is returned if the operation failed.
     */
    public int undo() {
        return undoOrRedo(mUndoList, mRedoList);
    }

    /**
     * Cause a redo to occur.
     * @return The offset where the redone operation will occur. -1 is returned if the operation failed.
     */
    public int redo() {
        return undoOrRedo(mRedoList, mUndoList);
    }

    //========================================
    // Implementation
    //========================================

    private int undoOrRedo(Vector list, Vector to) {
        // pull the top of the stack off
        int index = list.size() - 1;
        if (index < 0) {
            return -1;
        }
        EditOperation op = (EditOperation) list.elementAt(index);
        list.removeElementAt(index);

        // record the reverse operation on the other list
        mList = to;

        // do the operation
        int selPos = -1;
        // Prevents the reverse operation from merging with an older entry already on the target
        // list.
        mCanCoalesce = false;
        mInUndoOrRedo = true;
        try {
            selPos = op.perform();
        } catch (Throwable t) {
            // A failed operation is still popped off its list, and -1 is returned.
            t.printStackTrace();
        }
        mInUndoOrRedo = false;
        mCanCoalesce = true;

        // restore the list pointer
        mList = mUndoList;

        return selPos;
    }

    private void addDeleteToUndoList(Vector list, TextBufferLike tb, int start,
            int end, boolean dont) {
        if (end <= start || list == null) {
            return;
        }

        if (list.size() > 0) {
            Object obj = list.lastElement();
            if (obj instanceof DeleteOperation) {
                DeleteOperation last = (DeleteOperation) obj;

                // Merges only when the new insert starts right where the last recorded one ends in
                // the same buffer, as with typing forwards.
                if (last.mPoint + last.mCount == start && last.mBuffer == tb) {
                    // we can coalesce with the last delete, so we won't
                    // even add a new one to the list.
                    int sec = Hardware.getDate();
                    
                    // Entries are merged while less than MAX_DELAY of Hardware.getDate time
                    // separates them; a timestamp of zero always fails this test, so such an entry
                    // never absorbs later edits.
                    if (last.mTimestamp > sec - MAX_DELAY && !dont) {
                        last.mCount += end - start;

                        // we may need to coalesce on the next character we
                        // delete
                        last.mTimestamp = sec;

                        return;
                    }
                }
            }
        }

        DeleteOperation newDel = new DeleteOperation();
        newDel.mPoint = start;
        newDel.mCount = end - start;
        newDel.mBuffer = tb;

        if (dont) {
            newDel.mTimestamp = 0;
        } else {
            newDel.mTimestamp = Hardware.getDate();
        }

        list.addElement(newDel);
        enforceUndoLimit();
    }

    private void addInsertToUndoList(Vector list, TextBufferLike tb, int start,
            int count, boolean dont) {
        if (list == null || count <= 0) {
            return;
        }

        if (list.size() > 0) {
            Object obj = list.lastElement();
            if (obj instanceof InsertOperation) {
                InsertOperation last = (InsertOperation) obj;

                // Merges only when the removed range ends where the last one began, as with
                // backspacing; the new text is then prepended and the start moved back.
                if (last.mPoint == start + count && last.mBuffer == tb) {
                    // we can merge with the last operation.
                    int sec = Hardware.getDate();
                    if (last.mTimestamp > sec - MAX_DELAY && !dont) {
                        last.mPoint -= count;
                        last.mTimestamp = sec;

                        // insert the new text
                        if (count == 1) {
                            // Example: a recorded "bc" at 5 followed by removal of 1 character at
                            // 4 becomes "abc" at 4.
                            last.mText.insert(0, tb.charAt(start));
                        } else {
                            char tmp[] = new char[count];
                            tb.getChars(start, start + count, tmp, 0);
                            last.mText.insert(0, tmp);
                        }

                        return;
                    }
                }
            }
        }

        InsertOperation newInsert = new InsertOperation();
        newInsert.mPoint = start;
        newInsert.mText = new StringBuilder();
        
        char tmp[] = new char[count];
        tb.getChars(start, start + count, tmp, 0);
        newInsert.mText.append(tmp);
        newInsert.mBuffer = tb;

        if (dont) {
            newInsert.mTimestamp = 0;
        } else {
            newInsert.mTimestamp = Hardware.getDate();
        }

        list.addElement(newInsert);
        enforceUndoLimit();
        return;
    }

    private void enforceUndoLimit() {
        int limit = mUndoLimit;
        if (mUndoList != null)
            while (mUndoList.size() > limit)
                mUndoList.removeElementAt(0);
        if (mRedoList != null)
            while (mRedoList.size() > limit)
                mRedoList.removeElementAt(0);
    }

    private interface EditOperation {
        public int perform();
    }

    private class InsertOperation implements EditOperation {
        // Text is inserted
        public int perform() {
            // insert the text being added
            mBuffer.setInsertionPoint(mPoint);
            mBuffer.insert(mText.toString());
            return mPoint;
        }

        public int mPoint;
        public StringBuilder mText;
        public int mTimestamp;
        public TextBufferLike mBuffer;
    }

    private class DeleteOperation implements EditOperation {
        // Text is deleted
        public int perform() {
            // remove the text ending at mPoint + mCount
            mBuffer.setInsertionPoint(mPoint + mCount);
            mBuffer.delete(mCount);
            return mPoint;
        }

        public int mPoint;
        public int mCount;
        public int mTimestamp;
        public TextBufferLike mBuffer;
    }

    private Vector mUndoList = new Vector();
    private Vector mRedoList = new Vector();

    private int mUndoLimit = 0;

    private Vector mList;
    private boolean mCanCoalesce;
    private boolean mInUndoOrRedo;
    
    /**
     * Compared against Hardware.getDate values when deciding whether consecutive edits merge into
     * one undo step.
     */
    private static final int MAX_DELAY = 2;
}
