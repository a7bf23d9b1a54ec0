/*
 * Holds one chat line's text, its kind (input, output or pending output) and two flags. mPrev and
 * mNext link lines into a doubly linked list and start out null.
 */
package danger.ui;

class ChatLine {

    static final int TYPE_INPUT = 0;
    static final int TYPE_OUTPUT = 1;
    static final int TYPE_OUTPUT_PENDING = 2;
    
    CharSequence mText;
    int mType;
    boolean mFirstLine;
    boolean mFirstMissed;
    
    ChatLine mPrev;
    ChatLine mNext;
    
    public ChatLine(CharSequence string, int type, boolean first, boolean missed) {
        mText = string;
        mType = type;
        mFirstLine = first;
        mFirstMissed = missed;
    }
}
