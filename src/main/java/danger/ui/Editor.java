/*
 * Builds an editable text box as a chain of nested abstract classes, each extending the one before
 * it: Filters, TextChanges, Keyboard, Clipboard, UndoRedo, Input and then AutoText. The later
 * layers override receiveEvent, eventShortcut or eventKeyDown and hand anything they do not handle
 * to super, so an event walks down the chain toward MutableTextBox. Every edit goes to the
 * TextBufferLike contents while holding that buffer's lock, after the view's insertion point has
 * been copied into the buffer. AutoText sits on top and intercepts each typed character to apply
 * dictionary replacements, auto-capitalization and accent composition. It keeps spans in the text
 * that record what to restore when the user backspaces. Several casts of this to EditText assume
 * the concrete box is an EditText.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.helpers.SpecialCharacterHelper;
import danger.internal.StringResources;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.StyleSpan;
import danger.text.span.TextWatcherSpan;
import danger.text.span.Undo;
import danger.util.Pasteboard;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextBufferLike;
import danger.util.TextInputFilter;
import danger.util.TextInputVerifier;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class that breaks up the class hierarchy of TextBox into more
 * manageable units.
 */
public class Editor
{
    /**
     * The constructor is private, so Editor itself cannot be instantiated; it only groups the
     * nested classes.
     */
    private Editor()
    {
     // Hide constructor
    }

    /**
     * Keeps one primary input filter that is installed on the buffer, plus a list of verifiers
     * that run when focus leaves the box. A failed check marks the text with a style span and
     * switches the text colour until focus returns.
     */
    public static abstract class Filters extends MutableTextBox
    {
        Filters(String text, TextBuffer buffer)
        {
            super(text, buffer);
        }
        
        /*
         * Sets just the primary input filter.
         */
        public void setInputFilter(TextInputFilter filter) {
            ((TextBufferLike)getContents()).setInputFilter(filter);
            // The filter is told which box it serves, and the cast assumes an EditText. A null
            // filter is still handed to the buffer, and mFilter is then cleared.
            if (filter != null) {
                filter.setEditText((EditText) this);
            }
            mFilter = filter;
        }
        public TextInputFilter getInputFilter() { return mFilter; }
        /**
         * The first filter becomes the primary filter through setInputFilter. Later filters are
         * chained onto the primary through attach, so the buffer only ever sees the primary. A
         * null filter replaces a null primary with null, and is ignored once a primary exists.
         */
        public void attachInputFilter(TextInputFilter filter) {
            if (mFilter == null) {
                setInputFilter(filter);
            } else if (filter != null) {
                mFilter.attach(filter);
            }
        }
        /**
         * Returns a new array in attach order. It returns null only if no verifier was ever
         * attached; once all have been detached it returns an empty array, because the Vector
         * remains.
         */
        public TextInputVerifier[] getInputVerifiers() {
            if (mVerifiers == null) return null;
            TextInputVerifier[] ret = new TextInputVerifier[mVerifiers.size()];
            mVerifiers.copyInto(ret);
            return ret;
        }
        /**
         * The Vector is created lazily on the first attach. Duplicates are kept, so attaching the
         * same verifier twice makes it run twice.
         */
        public void attachInputVerifier(TextInputVerifier verifier)
        {
            // No-op if null passed in.
            if (verifier == null) return;
            
            if (mVerifiers == null) {
                mVerifiers = new Vector();
            }
            mVerifiers.addElement(verifier);
        }
        public void attachInputVerifiers(TextInputVerifier[] verifiers)
        {
            // No-op if null passed in.
            if (verifiers == null) return;
            
            for (int i = 0; i < verifiers.length; i++) {
                attachInputVerifier(verifiers[i]);
            }
        }
        /**
         * removeElement drops only the first matching entry. A verifier attached twice needs two
         * detaches.
         */
        public void detachInputVerifier(TextInputVerifier verifier)
        {
            if (mVerifiers != null) {
                mVerifiers.removeElement(verifier);
            }
        }
        
        /**
         * Verifiers run in attach order and the loop stops at the first one that returns false.
         * super.loseFocus runs whether or not a check failed. The failed flag is not cleared here;
         * only takeFocus clears it.
         */
        public void loseFocus() {
            if (mVerifiers != null) {
                final int length = mVerifiers.size();
                for (int i = 0; i < length; i++) {
                    TextInputVerifier verifier = (TextInputVerifier) mVerifiers.elementAt(i);
                    if (!verifier.verify(this)) {
                        setVerifyFailed(true);
                        invalidate();
                        // No need to continue to call other verifiers
                        break;
                    }
                }
            }
            super.loseFocus();
        }
        /**
         * Clearing the failure before calling super lets the box regain focus with its normal
         * colour and without the failure span.
         */
        public void takeFocus(boolean wasSuperFocused) {
            setVerifyFailed(false);
            super.takeFocus(wasSuperFocused);
        }
        /**
         * The span covers the text as it is at the moment of failure, from 0 to the current
         * length. removeSpan takes off the one shared instance.
         */
        private void setVerifyFailed(boolean value)
        {
            mVerifyFailed = value;
            if (value) {
                setSpan(VERIFIER_FAILED_STYLE, 0, length(), 2);
            } else {
                removeSpan(VERIFIER_FAILED_STYLE);
            }
        }
        
        /* Hacks to change the text color when an input verifier fails. */
        public int getTextColor() {
            // While the failure flag is set, the fixed colour 0xFF0000 overrides whatever colour
            // the superclass would report.
            return mVerifyFailed ? 0xFF0000 : super.getTextColor();
        }
        /* End hacks */
        
        private Vector mVerifiers;
        private TextInputFilter mFilter;
        private boolean mVerifyFailed;
        /**
         * One static span instance is shared by every box, and each failed box sets it on its own
         * contents.
         */
        private static final StyleSpan VERIFIER_FAILED_STYLE =
            new StyleSpan.Standard(4);
    }
    
    /**
     * Provides the editing primitives. Each one locks the contents buffer and copies the view's
     * insertion point into the buffer before it inserts or deletes.
     */
    public static abstract class TextChanges extends Filters implements TextBufferLike
    {
        TextChanges(String text, TextBuffer buffer)
        {
            super(text, buffer);
        }

        public void insert(String text)
        {
            insert((CharSequence)text);
        }
        
        /**
         * A null sequence is ignored. Any selection is deleted first, so the inserted text
         * replaces it.
         */
        public void insert(CharSequence text)
        {
            if (text == null) return;
            TextBufferLike contents =
                    (TextBufferLike) getContents();
            synchronized (contents)
            {
                if (inSelection()) {
                    deleteSelection();
                }
                // The buffer's own insertion point may differ from the view's, so it is synced
                // before every edit.
                int point = getInsertionPoint();
                contents.setInsertionPoint(point);
                contents.insert(text);
            }
        }
        
        public void insertChar(char character)
        {
            TextBufferLike contents =
                    (TextBufferLike) getContents();
            synchronized (contents)
            {
                if (inSelection()) {
                    deleteSelection();
                }
                int point = getInsertionPoint();
                contents.setInsertionPoint(point);
                contents.insertChar(character);
            }
        }

        /**
         * Deletes backward from the insertion point. No check keeps n at or below the offset.
         */
        public void delete(int n)
        {
            TextBufferLike contents =
                (TextBufferLike) getContents();

            synchronized(contents)
            {
                int offset = getInsertionPoint();
                contents.setInsertionPoint(offset);
            
                // The count actually deleted is offset minus the value returned by
                // seekBeforeAtomic, so it can differ from n. For example, with offset 10 and n 1,
                // a return of 8 deletes 2 characters.
                int start = seekBeforeAtomic(offset - n);

                contents.delete(offset - start);
            }
        }

        // delete n chars starting at the insertion point
        public void forwardDeleteChar(int n)
        {
            TextBufferLike contents =
                (TextBufferLike) getContents();

            synchronized(contents)    
            {
                // n is clamped so the deletion never runs past the end. With length 5, offset 3
                // and n 4, n becomes 2.
                int length = length();
                int offset = getInsertionPoint();
                if (offset + n > length) {
                    n = length-offset;
                }

                // A forward delete is done as a backward delete from the far end. The buffer point
                // moves to end, which seekAfterAtomic may push further, and then end minus offset
                // characters are removed.
                int end = seekAfterAtomic(offset+n);
                contents.setInsertionPoint(end);
                
                contents.delete(end-offset);
            }
        }
        
        /**
         * A selection can run in either direction, so its ends are ordered first. With start 7 and
         * end 3, the selection end is set to 7 and delete(4) removes the four selected characters
         * backward from there.
         */
        public void deleteSelection()
        {
            if (inSelection()) {

                int s = selectionStart();
                int e = selectionEnd();
                
                int min = Math.min(s, e);
                int max = Math.max(s, e);
                
                // delete counts back from getInsertionPoint, which here is expected to sit at max
                // once the selection end has moved.
                setSelectionEnd(max);
                delete(max - min);
            }
        }
    };

    /**
     * Turns key events into edits and adds the rules for editability, key repeat and keypad
     * overlay translation.
     */
    public static abstract class Keyboard extends TextChanges
    {
        Keyboard(String text, TextBuffer buffer)
        {
            super(text, buffer);
        }

        /**
         * handleKey calls this char overload, so a subclass override such as AutoText.insert(char)
         * sees every typed character.
         */
        public void insert(char text)
        {
            insertChar(text);
        }

        public void deleteChar()
        {
            delete(1);
        }

        // The default behavior to delete everything up to the
        // last start-of-word character (space).
        public void deleteWord() {
            // Removes the text between StringUtils.startOfWord and the insertion point. Nothing is
            // removed when the point is already at that start.
            int offset = getInsertionPoint();
            int start = StringUtils.startOfWord(getContents(), offset);

            if (offset > start)
                delete(offset - start);
        }

        public void forwardDeleteChar()
        {
            forwardDeleteChar(1);
        }
        
        /**
         * With more than one line, the point moves to the start of its line and the line's length
         * is forward-deleted. A single-line box is cleared entirely.
         */
        public void deleteLineAtPoint() {
            if (getLineCount() > 1) {
                int insertionLine = getLineForOffset(getInsertionPoint());
                int startOfLine = getLineStart(insertionLine);
                int lineLength = getLineEnd(insertionLine) - startOfLine;
                setInsertionPoint(startOfLine);
                forwardDeleteChar(lineLength);
            } else {
                clear();
            }
        }
        
        /**
         * Set whether long-pressing a key on the editor will cause a repeat character.
         * Default is true.
         * @see #getAcceptKeyRepeats()
         */
        public final void setAcceptKeyRepeats(final boolean b)
        {
            mAcceptKeyRepeats = b;
        }
        
        /**
         * Returns whether a long-press of a key on the editor will cause a repeat character.
         * @see #setAcceptKeyRepeats(boolean)
         */
        public final boolean getAcceptKeyRepeats()
        {
            return mAcceptKeyRepeats;
        }
        
        /* EditText's handling of key events.  Custom
         * behavior should occur in handleKey instead
         * of eventKeyDown().
         */
        public boolean eventKeyDown(char c, Event e) {
            // A box that cannot be changed reports the key as unhandled, so no edit happens.
            if (mCanMakeChanges == false) {
                return false;
            }
            
            // Character values below 1, and 0xFFFF, are also reported as unhandled.
            if (c < 0x01 || c == 0xFFFF) {
                return false;
            }
            
            /*
             * Don't let the cursor blink while keys are being pressed
             */
            setAllowCursorBlink(false);
            // Cursor blinking is held off only while handleKey runs. sendEvent then fires once for
            // each key that was handled.
            handleKey(c, e);
            setAllowCursorBlink(true);
            sendEvent();
            return true;
        }
        
        public boolean eventKeyUp(char c, Event e) {
            // This works together with handleKey, which ignores Enter on a box that is not yet
            // super-focused. Enter therefore super-focuses the box on release and inserts no line
            // break.
            if (c == '\r') {
                if (canSuperFocus() && (isSuperFocused() == false)) {
                    setSuperFocused(true);
                    return true;
                }
            }
            
            return super.eventKeyUp(c, e);
        }
        
        /* 
         * handleKey is invoked from eventKeyDown, processes the
         * key and performs the appropriate action.  All key actions
         * should be performed here.
         */
        void handleKey(char c, Event e)
        {
            boolean shouldCancelMeta = false;
          
            // The first key typed into a box that is not super-focused selects all of it. Because
            // insert deletes the selection, that character replaces the whole text.
            if (canSuperFocus() && (isSuperFocused() == false)) {
                // Enter only super-focuses the box (done on key up)
                if (c == '\r') {
                    return;
                }
                selectAll();
                setSuperFocused(true);
            }

            // '\010' is the backspace character. With modifier 1 it deletes forward (the
            // selection, a word with modifier 2 as well, or one character); otherwise it deletes
            // backward.
            if ('\010' == c) /* Delete Key */
            {
                // Both modified branches set shouldCancelMeta, so the active meta state ends after
                // the delete. A plain backspace leaves it active.
                if (e.modifierIsActive(1)) 
                {
                    /* Forward Delete */
                    if (inSelection()) {
                        deleteSelection();
                    }
                    else if (e.modifierIsActive(2)) {
                        deleteWord();
                    }
                    else {
                        forwardDeleteChar();
                    }
                    shouldCancelMeta = true;
                }
                else if (e.modifierIsActive(2)) 
                {
                    // With modifier 2, the whole line at the point is deleted, unless the active
                    // meta key is -5 or -4; in that case only one character goes.
                    if (inSelection()) {
                        deleteSelection();
                    }
                    else if ((EditText.getActiveMetaKey() != -5)
                        && (EditText.getActiveMetaKey() != -4)) {
                        deleteLineAtPoint();
                    } else {
                        deleteChar();
                    }
                    shouldCancelMeta = true;
                }
                else
                {
                    if (inSelection()) {
                        deleteSelection();
                    }
                    else {
                        deleteChar();
                    }
                }

                if (shouldCancelMeta) {
                    KeyboardManager.cancelActiveMeta();
                }
            }
            else
            {
                // A regular character
                if (mUseOverlay)
                {
                    // With the overlay on, the typed character is discarded and replaced by
                    // translating the raw keycode through OVERLAY_PHONECHOP.
                    c = (char) KeyboardManager.translateKey
                            (e.keycode, 0, KeyboardManager.OVERLAY_PHONECHOP, 0);
                }
                insert(c);
            }
        }

        public boolean eventKeyHeld(char c, Event e)
        {
            // When repeats are accepted, the held event is left unhandled here. Otherwise the
            // superclass handles it.
            if (mAcceptKeyRepeats) {
                return false;
            }
            return super.eventKeyHeld(c, e);
        }
            
        public boolean eventKeyRepeat(char c, Event e)
        {
            // Each repeat runs the full key-down path again, so a held key keeps inserting or
            // deleting. It returns true even when repeats are off, so repeats never reach super.
            if (mAcceptKeyRepeats) {
                eventKeyDown(c, e);
            }
            
            return true;
        }
    
        public boolean isEditable()  {
            // Both conditions must hold. Calling setCanMakeChanges(true) alone leaves the cursor
            // policy as it is, so isEditable can still be false.
            return (getCursorPolicy() == 1) && (getCanMakeChanges());
        }
        
        public void setEditable(boolean e) {
            if (e == true) {
                setCursorPolicy(1);
                setCanMakeChanges(true);
            }
            else {
                setCursorPolicy(2);
                setCanMakeChanges(false);
            }
        }
        
        public void setCanMakeChanges(boolean makeChanges) {
            mCanMakeChanges = makeChanges;
        }
        
        public boolean getCanMakeChanges() {
            return mCanMakeChanges;
        }
        
        public void setUseOverlay(boolean useOverlay) {
            mUseOverlay = useOverlay;
        }
        
        public void setNumericOnly(boolean numericOnly) {
            // Numeric-only mode also turns on the overlay translation used in handleKey.
            setUseOverlay(numericOnly);
            mNumericOnly = numericOnly;
        }
        
        public int getSelectionBackgroundColor() {
            // Editable boxes paint the selection background in the text colour. Read-only boxes
            // defer to super.
            if (mCanMakeChanges) {
                return getTextColor();
            }
            return super.getSelectionBackgroundColor();
        }
        
        public int getCursorColor() {
            if (mCanMakeChanges) {
                // Editable boxes take their cursor colour from style slot 26.
                return mStyle.getColor(26);
            }
            return super.getCursorColor();
        }
        
        private boolean mCanMakeChanges = true;
        private boolean mAcceptKeyRepeats = true;
        private boolean mUseOverlay = false;
        boolean mNumericOnly = false;
    }

    public static abstract class Clipboard extends Keyboard
    {
        Clipboard(String text, TextBuffer buffer)
        {
            super(text, buffer);
        }
        
        /**
         * A box that is not yet super-focused is selected in full first, so cutting it cuts all of
         * its text. The selection is deleted only if copySelection succeeded, and sendEvent fires
         * in either case.
         */
        public boolean cutSelection()
        {
            if (canSuperFocus() && (isSuperFocused() == false)) {
                selectAll();
                setSuperFocused(true);
            }

            boolean status = this.copySelection();
            
            if (status) {
                deleteSelection();
            }
            
            sendEvent();
            return status;
        }
        
        public boolean paste()
        {
            CharSequence str;

            // Styled boxes paste the pasteboard's sequence, which may carry spans. Others get a
            // plain String.
            if (getStyled()) {
                str = Pasteboard.getSequence();
            } else {
                str = Pasteboard.getString();
            }

            // An empty pasteboard returns false before any focus change or sendEvent.
            if (str.length() == 0) {
                return false;
            } else {
                // As with typing, pasting into a box that is not super-focused selects all first,
                // so the paste replaces the whole text.
                if (canSuperFocus() && (isSuperFocused() == false)) {
                    selectAll();
                    setSuperFocused(true);
                }
                if (str instanceof String) {
                    insert((String)str);
                } else {
                    insert(str);
                }
            }

            sendEvent();
            return true;
        }

        public boolean receiveEvent(Event e )
        {
            int type = e.type;

            switch (type)
            {
            case EventType.EVENT_DELETE_SELECTION: // delete selection
                deleteSelection();
                return true;
            case EventType.EVENT_CUT: // cut
                cutSelection();
                return true;
            case EventType.EVENT_PASTE: // paste
                // When paste returns false, Meta feedback plays instead. Every handled case still
                // returns true.
                if (!paste()) {
                    Meta.play(1879048194);
                }
                return true;
            default:
                return super.receiveEvent( e );
            }
        }

        // Cache shortcuts
        private char sCutShortcut = '\0';
        /**
         * Both shortcut characters are read from the text edit menu on the first shortcut event. A
         * cut shortcut of '\0' means they have not been loaded yet. The fields belong to each
         * instance despite the s prefix.
         */
        private char sPasteShortcut;
        
        public boolean eventShortcut(char c, Event e)
        {
            if (!isEnabled()) return false;
            
            // Items 1 and 4 of the menu supply the cut and paste keys. If item 1 has no shortcut,
            // the lookup runs again on every event.
            if (sCutShortcut == '\0') {
                Menu menu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
                MenuItem item = menu.getItemWithID(1);
                sCutShortcut = Character.toLowerCase(item.getShortcut());

                item = menu.getItemWithID(4);
                sPasteShortcut = Character.toLowerCase(item.getShortcut());
            }
            // Matching is case-insensitive because both sides are lowercased. Modifiers are not
            // compared for cut or paste. A read-only box passes these keys on to super.
            char key = Character.toLowerCase(c);
            Shortcut.getShortcutModifiersForEvent(e);
            boolean canEdit = getCanMakeChanges();
            
            if ((key == sCutShortcut) && canEdit) {
                return cutSelection();
            }
            else if ((key == sPasteShortcut) && canEdit) {
                return paste();
            }
            else {
                return super.eventShortcut(c, e);
            }
        }
        
        public int canCut()
        {
            // Returns 1 or 0. A box that is not super-focused can report cut without any
            // selection, because cutSelection would select all first.
            if (canSuperFocus() && (isSuperFocused() == false) && 
                                    getCanMakeChanges() ) {
                return (canGrabSelection() ? 1 : 0);
            }
            
            return ((inSelection() && getCanMakeChanges()) ?
                ((canGrabSelection() ? 1 : 0)) : 0);
        }

        public int canPaste()
        {
            // This checks only the plain String, even for styled boxes that paste the sequence.
            // Because && binds tighter than ?:, the whole condition picks 1 or 0.
            return (getCanMakeChanges() &&
                    (0 != Pasteboard.getString().length()) ?
                        1 : 0);
        }
    }

    public static abstract class UndoRedo extends Clipboard
    {
        /**
         * The undo history lives as a span on the contents, so it sees buffer changes. The
         * constructor creates it with the argument 20.
         */
        private Undo mUndo;

        UndoRedo(String text, TextBuffer buffer)
        {
            super(text, buffer);

            // Install undo/redo
            Spannable s = (Spannable)getContents();
            // The span is zero-length at offset 0 and uses flag 2. It is installed once, when the
            // box is constructed.
            mUndo = new Undo(20);
            s.setSpan(mUndo, 0, 0, 2);
        }

        public void setText(String text) {
            setText((CharSequence)text);
        }
        
        public void setText(CharSequence text)
        {
            // The history is cleared after super.setText, so the replacement of the text cannot
            // itself be undone.
            super.setText(text);
            mUndo.clearUndo();
        }

        public void clearUndo()
        {
            mUndo.clearUndo();
        }
        
        public boolean undo()
        {
            // canUndo already includes the editability check, so a read-only box returns false
            // here.
            if (canUndo() > 0) {
                TextBufferLike contents = (TextBufferLike)getContents();
                synchronized (contents) {
                    mUndo.undo();
                    // The sync runs the opposite way from TextChanges: the undo moves the buffer's
                    // point, and the view takes it from the buffer.
                    setInsertionPoint(contents.getInsertionPoint());
                }
                
                if (canSuperFocus() && (isSuperFocused() == false)) {
                    setSuperFocused(true);
                }
                
                return true;
            }
            else {
                return false;
            }
        }
        
        public boolean redo()
        {
            if (canRedo() > 0) {
                TextBufferLike contents = (TextBufferLike)getContents();
                synchronized (contents) {
                    mUndo.redo();
                    setInsertionPoint(contents.getInsertionPoint());
                }
                
                if (canSuperFocus() && (isSuperFocused() == false)) {
                    setSuperFocused(true);
                }
                
                return true;
            }
            else {
                return false;
            }
        }

        public boolean receiveEvent(Event e)
        {
            int type = e.type;

            // Unlike Clipboard, these cases return the undo or redo result, so nothing to undo
            // reports the event as unhandled.
            switch (type) {

            case EventType.EVENT_UNDO: // undo
                return undo();
                
            case EventType.EVENT_REDO: // redo
                return redo();
                
            default:
                return super.receiveEvent(e);
            }
        }

        /**
         * Loaded from items 7 and 8 of the text edit menu on the first shortcut. Unlike cut and
         * paste, both the key and the exact modifier set must match.
         */
        private char sUndoShortcut = '\0';
        private int sUndoShortcutModifiers;
        private char sRedoShortcut;
        private int sRedoShortcutModifiers;
        
        public boolean eventShortcut(char c, Event e)
        {
            if (!isEnabled()) return false;
            
            if (sUndoShortcut == '\0') {
                Menu menu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
                MenuItem item = menu.getItemWithID(7);
                sUndoShortcut = Character.toLowerCase(item.getShortcut());
                sUndoShortcutModifiers = item.getShortcutModifiers();

                item = menu.getItemWithID(8);
                sRedoShortcut = Character.toLowerCase(item.getShortcut());
                sRedoShortcutModifiers = item.getShortcutModifiers();
            }
            
            char key = Character.toLowerCase(c);
            int modifiers = Shortcut.getShortcutModifiersForEvent(e);
            boolean canEdit = getCanMakeChanges();
            
            // Both sides are lowercased, so case does not matter, but a different modifier
            // combination falls through to Clipboard's shortcuts.
            if ((key == sUndoShortcut) && (modifiers == sUndoShortcutModifiers) 
                                                                && canEdit) {
                return undo();
            }
            else if ((key == sRedoShortcut) && (modifiers == sRedoShortcutModifiers) 
                                                                    && canEdit) {
                return redo();
            }
            else {
                return super.eventShortcut(c, e);
            }
        }
        
        public int canUndo()
        {
            return ((getCanMakeChanges() == true) &&
                    (mUndo.canUndo()) ? 1 : 0);
        }
        
        public int canRedo()
        {
            return ((getCanMakeChanges() == true) &&
                    (mUndo.canRedo()) ? 1 : 0);
        }
    }

    /**
     * Adds input method toggling, the sym key that opens the special character picker, and
     * favourite special characters on the digit keys.
     */
    public static abstract class Input extends UndoRedo
    {
        Input(String text, TextBuffer buffer)
        {
            super(text, buffer);
        }        
        
        public boolean receiveEvent(Event e)
        {
            int type = e.type;
            
            switch (type) {
            
            case ResourceEvents.EVENT_INSERT_SPECIAL: // special character
                selectSpecialCharacter();
                return true;
            
            default:
                return super.receiveEvent(e);
            }
        }

        /**
         * Set when a key press has already used the sym key, so the following sym key release
         * (keycode 87) does not also open the picker.
         */
        private boolean mDropNextSym;

        public boolean eventKeyDown(char c, Event e) {

            if (getCanMakeChanges() == false) {
                return false;
            }

            if (c < 0x01 || c == 0xFFFF) {
                return false;
            }
            
            // The toggle modifier is 2, or 4 on hardware with feature 12. Modifier 4 is also the
            // sym modifier handled below.
            int inputMethodModifier = 2;
            if (HardwareCapabilities.hasFeature(12))
            {
                inputMethodModifier = 4;
            }
            // Modifier plus space toggles this box's input method: the first press creates an
            // instance from the shared prototype, and the next calls done and drops it. If there
            // is no prototype, the key falls through.
            if (e.modifierIsActive(inputMethodModifier) && c == ' ') {
                if (sInputMethod != null) {
                    if (inputMethodModifier == 4) {
                        mDropNextSym = true;
                    }
                    // When the toggle used modifier 4, mDropNextSym is set so that releasing sym
                    // afterwards does not open the picker.
                    if (mInputMethod == null) {
                        mInputMethod = sInputMethod.createInstance((EditText)this);
                    }
                    else {
                        mInputMethod.done();
                        mInputMethod = null;
                    }
                    return true;
                }
            }

            // While an input method is active it receives every key, ahead of the sym and regular
            // handling.
            if (mInputMethod != null) {
                return mInputMethod.eventKeyDown(c, e);
            }
            
            if (e.modifierIsActive(16)) {
                return false;
            }
    
            // With modifier 4, a digit from 1 to 9 picks a favourite and any other key opens the
            // picker. Either way the key is reported handled.
            if (e.modifierIsActive(4)) {

                char s;
                // The digit maps to a zero-based favourite index, so '3' reads favourite 2. A '\0'
                // result means no favourite and only plays feedback. A found character goes
                // through handleKey, so the super-focus and overlay rules apply to it.
                if (Character.isDigit(c) && c != '0') {
                    // Digits 1 to 9 insert the matching favorite special character
                    s = SpecialCharacterHelper.getNthFavorite(c - '0' - 1);
                    mDropNextSym = true;
                    if (s == '\0') {
                        Meta.play(1879048194);
                    } else {
                        handleKey(s, e);
                    }
                }
                else {
                    // The picker opens seeded with the typed key and is told to ignore the first
                    // sym release, so the drop flag is cleared.
                    selectSpecialCharacter(c);
                    mDropNextSym = false;
                }
                return true;
            }

            return super.eventKeyDown(c, e);
        }
        
        /* Releasing the sym key opens the special character picker,
         * unless the press was already consumed.
         */
        public boolean eventRawKeyUp(int keycode, Event e) {
            // The flag is cleared on every sym release, so each consumed press suppresses only one
            // picker.
            if (keycode == 87) {
                if (mDropNextSym == false) {
                    selectSpecialCharacter();
                }
                mDropNextSym = false;
                return true;
            }
            return super.eventRawKeyUp(keycode, e);
        }
        
    
        public boolean eventShortcut(char c, Event e)
        {
            if (!isEnabled()) return false;
         
            // On an editable box, the space shortcut opens the picker.
            if (c == ' ' && getCanMakeChanges()) {
                selectSpecialCharacter();
                return true;
            }
            return super.eventShortcut(c, e);
        }
        
        public int canInsertSpecial()
        {
            return getCanMakeChanges() ? 1 : 0;
        }

        private final void selectSpecialCharacter(char text)
        {
            SpecialCharacterHelper scm = new SpecialCharacterHelper(this, text);
            scm.setIgnoreFirstSymKeyUp(true);
            scm.show();
        }

        private final void selectSpecialCharacter()
        {        
            SpecialCharacterHelper scm = null;
            
            // A selection of exactly one character seeds the picker with that character, and the
            // selection may run in either direction.
            if (inSelection() &&
                ((selectionEnd() - selectionStart() == 1) ||
                 (selectionEnd() - selectionStart() == -1))) {
                
                char c;
                if (selectionEnd() - selectionStart() == 1) {
                    c = charAt(selectionStart());
                }
                else {
                    // For a reversed selection the single character sits just before
                    // selectionStart. With start 5 and end 4, it reads charAt(4).
                    c = charAt(selectionStart()-1);
                }
                
                scm = new SpecialCharacterHelper(this, c);
            }
            else {
                scm = new SpecialCharacterHelper(this);
            }
            
            scm.show();
        }
        
        public final boolean isInputMethodActive() {
            return (mInputMethod != null);
        }
        
        /**
         * A shared prototype created with null. Each box builds its own instance from it through
         * createInstance.
         */
        static InputMethod sInputMethod = new HexInputMethod(null);
    }
    
    /**
     * Intercepts typed characters to apply dictionary shortcuts, auto-capitalization and accent
     * composition, and lets a backspace restore a replaced word.
     */
    public static abstract class AutoText extends Input 
    {        
        // Auto-replace support
        private boolean mAutoText;
        private boolean mAutoCap;
        
        AutoText(String text, boolean autoText, boolean autoCap, TextBuffer buffer)
        {
            super(text, buffer);
            
            mAutoText = autoText;
            mAutoCap = autoCap;
        }

        // We need to intercept any insertions and apply AutoText.
        public void insert(char text)
        {
            // Order matters: the selection is removed first, then a trigger character may replace
            // the preceding word, then the character itself may be capitalized, and accent
            // composition is tried last.
            boolean autoReplaced = false;

            if (inSelection()) {
                deleteSelection();
            }

            // A replacement runs only when a trigger character such as a space or period is typed.
            // The skip flag is consumed by that character.
            if (mAutoText && mShortcutRules.getAutoReplace()) {
                
                if (!mAutoTextSkipNextChar && isShortcutTrigger(text)) {
                    // Note: returns true if the word was auto-replaced
                    autoReplaced = doShortcut(text);          
                }
                
                // With auto-replace active, the flag is already false when the capitalization
                // check below reads it. It then only suppresses capitalization when auto-replace
                // is off.
                mAutoTextSkipNextChar = false;
            }
            
            // doAutoCap returns '\0' when no change is needed, and the typed character is then
            // kept.
            if (mAutoCap && mShortcutRules.getAutoCapitalization()) {
                if (!mAutoTextSkipNextChar) {
                    char newChar = doAutoCap(text);
                    if ('\0' != newChar) {
                        text = newChar;
                    }
                }
            }
            
            if (!autoReplaced)
            {
                // When shift and alt are both active and no replacement happened, a character
                // matching a table entry tries to accent the previous character. On success the
                // typed character is not inserted. sAltAccentChar is filled by initAccentTable.
                if (KeyboardManager.isShiftActive() && KeyboardManager.isAltActive())
                {
                    for (int i = 0; i < sNumAccentChars; i++) {
                        if (text == sAltAccentChar[i]) {
                            if (accentPreviousChar(sAccentChar[i]) == true) {
                                return;
                            }
                        }
                    }
                }
            }

            super.insert(text);
            
            // This marks that the trigger character follows a replaced word, which lets deleteChar
            // restore the original on the next backspace. Line-break triggers do not set it.
            if (autoReplaced && text != '\n' && text != '\r') {
                mLastActionWasAutoText = true;
            }
        }
        
        /**
         * Both the dictionary and the rules come from shared singletons. The rules are read on
         * every insert, so setting changes apply at once.
         */
        private ShortcutDictionary mShortcutDictionary = ShortcutDictionary.getInstance();
        private ShortcutRules mShortcutRules = ShortcutRules.getInstance();
        private static Hashtable sAccentTable;
        private static Hashtable sReverseAccentTable;
        /**
         * Built once under the lock on Editor.class, and later calls return early. The resource
         * array is read as pairs.
         */
        public static void initAccentTable()
        {
            synchronized (Editor.class) {
                if (sAccentTable != null) return;
                sAccentTable = new Hashtable();
                sReverseAccentTable = new Hashtable();
                // Each pair maps a base-plus-accent string to the accented character. The reverse
                // table maps the accented character back to that pair, whose first char is the
                // base.
                String[] sTable = ResourceDatabase.getSysStringArray(StringResources.ID_ACCENT_MAPPINGS);
                int sTableLength = sTable.length;
                for (int i = 0; i < sTableLength; i += 2) {
                    sAccentTable.put(sTable[i], sTable[i + 1]);
                    sReverseAccentTable.put(sTable[i + 1], sTable[i]);
                }
                // Each accent character first maps to itself. Then, for every keycode from 0 to 95
                // whose plain translation yields that accent, its slot takes the key's modified
                // translation.
                sAltAccentChar = new char[sNumAccentChars];
                for (int i = 0; i < sNumAccentChars; i++)
                    sAltAccentChar[i] = sAccentChar[i];

                for (int i = 0; i < 96; i++) {
                    char c = (char)KeyboardManager.translateKey(i, 0, 0);
                    
                    for (int j = 0; j < sNumAccentChars; j++) {
                        if (c == sAccentChar[j]) {
                            sAltAccentChar[j] = (char)KeyboardManager.translateKey(i, 2, 2);
                        }
                    }
                }
            }
        }
        
        /**
         * The accent keys this table recognises. sNumAccentChars is derived from its length, so
         * the two stay in step.
         */
        private static char [] sAccentChar = { '^', ',', ':', '`', '\u00b4', '\'', '~' };
        private static char [] sAltAccentChar;
        private static final int sNumAccentChars = sAccentChar.length;
        
        /**
         * Builds the previous character followed by the accent and looks it up. If the table maps
         * "e^" to "ê", typing ^ after e yields ê. At offset 0 there is nothing to accent.
         */
        private boolean accentPreviousChar(char accentChar) {
            if (getInsertionPoint() <= 0)
                return false;
            char previousChar = getContents().charAt(getInsertionPoint() - 1);
            char newChar;
            StringBuffer sb = new StringBuffer();
            sb.append(previousChar);
            sb.append(accentChar);
            // Is a simple accent on a character?
            String value = (String)sAccentTable.get(sb.toString());
            if (value != null)
                newChar = value.charAt(0);
            else {
                // Is it an accented character being replaced?
                value = (String)sReverseAccentTable.get(Character.toString(previousChar));
                // An already accented character is looked up by its base, so the new accent
                // replaces the old one. If the new accent gives back the same character, the base
                // is restored, so the same accent toggles.
                if (value != null) {
                    sb.setCharAt(0, value.charAt(0));
                    String accented = (String)sAccentTable.get(sb.toString());
                    if (accented == null)
                        return false;
                    newChar = accented.charAt(0);
                    // Same accent again restores the base character
                    if (newChar == previousChar)
                        newChar = value.charAt(0);
                } else
                    return false;
            }

            // Replaces exactly one character. It calls this class's deleteChar override.
            deleteChar();
            insertChar(newChar);
            return true;
        }
        
        public void deleteChar()
        {
            // This is here because shortcuts allow backspacing of the
            // auto-replaced word
            length();
            boolean handled = false;
            
            // Restoring only applies with either feature on. The span's start and end tell where
            // the last replacement sits.
            if (mAutoText || mAutoCap) {
                int insertionPoint = getInsertionPoint();
                int insertedWordLength = -1;
                int startIndex = getSpanStart(mReplacementSpan);
                int endIndex = getSpanEnd(mReplacementSpan);
                
                // Case 1: the point is one past the replaced word, on its trigger character, and
                // the last action was a replacement. Case 2: the point sits exactly at the word's
                // end.
                if (insertionPoint == endIndex + 1 && mLastActionWasAutoText) {
                    insertedWordLength = 1;     // 1 for the trigger character after the inserted word
                } else if (insertionPoint > 0 && insertionPoint == endIndex) {
                    insertedWordLength = 0;
                }
                
                // Worked case: "teh" typed with a space becomes "the " with the span at [0,3) and
                // the point at 4. A backspace deletes 3 characters from 3, inserts "teh", then
                // moves to 4, leaving "teh " with the trigger kept.
                if (insertedWordLength != -1) {
                    String originalWord = mReplacementSpan.mOriginal;
                    setInsertionPointQuietly(endIndex);
                    delete(endIndex - startIndex);
                    insert(originalWord);
                    
                    setInsertionPointQuietly(getInsertionPoint() + insertedWordLength);
                    
                    clearShortcutData();
                    handled = true;
                    // The skip flag stops the next trigger character from replacing the restored
                    // word again.
                    mAutoTextSkipNextChar = true;
                }
                else {
                    mAutoTextSkipNextChar = false;
                }
            }
            
            if (!handled) {
                super.deleteChar();
            }
        }
        
        /**
         * Performs a shortcut replacement on the last word containing the currently inserted
         * character.
         */
        private boolean doShortcut(char currentChar) {

            // Nothing happens when there is no word, or when the word would start before the
            // LAST_POINT_SET span.
            String currentWord = StringUtils.getLastAutoTextWordBefore(getContents(),
                    getInsertionPoint());
            if (currentWord.length() != 0 &&
                !(getInsertionPoint() - currentWord.length() < getSpanStart(LAST_POINT_SET))) {

                // The dictionary is keyed by the word exactly as typed.
                String fixedWord = (String)mShortcutDictionary.get(currentWord);

                if (fixedWord != null) {
                    boolean allCaps = false;
                    boolean firstCap = false;
                    
                    // Meta key -4 forces all capitals. Otherwise, a word of two or more characters
                    // that is entirely upper case counts as all capitals, while a single
                    // upper-case letter only counts as first capital.
                    if (EditText.getActiveMetaKey() == -4) {
                        allCaps = true;
                    }
                    else {                        
                        if (currentWord.length() >= 2) {
                            allCaps = true;
                        
                            for (int i=currentWord.length()-1; i>=0; i--) {
                                if (!Character.isUpperCase(currentWord.charAt(i))) {
                                    allCaps = false;
                                    break;
                                }
                            }
                        }
                    }
                    // "TEH" gives the replacement in upper case, "Teh" gives it in sentence case,
                    // and "teh" uses it as stored.
                    firstCap = Character.isUpperCase(currentWord.charAt(0));
                    if (allCaps) {
                        fixedWord = fixedWord.toUpperCase();
                    }
                    else if (firstCap) {
                        fixedWord = StringUtils.toSentenceCase(fixedWord);
                    }
                    
                    // A replacement identical to the typed word changes nothing and reports no
                    // replacement.
                    if (currentWord.equals(fixedWord)) {
                        return false;
                    }
                    // The typed word is deleted backward from the point and the replacement goes
                    // in through the CharSequence insert, not this class's char insert, so no
                    // nested shortcut or capitalization runs. The span then marks it with flag 1.
                    mReplacementSpan.mOriginal = currentWord;
                    delete(currentWord.length());
                    int startIndex = getInsertionPoint();
                    insert(fixedWord);
                    setSpan(mReplacementSpan, startIndex, getInsertionPoint(), 1);
                    Meta.play(1879048234);
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Returns the upper-case letter to insert, or '\0' to keep the character as typed.
         */
        private char doAutoCap(char text) {
            boolean isCap = false;
            
            int startIndex = getInsertionPoint();
            
            // Only lower-case letters are considered. A letter equal to the one last
            // auto-capitalized at this same position is left lower case, so retyping it there
            // keeps it lower case.
            if (Character.isLowerCase(text) && 
                !(text == mAutoCapSpan.mOriginal && startIndex == getSpanStart(mAutoCapSpan))) {
                                
                int spaceCount = 0;
                int punctCount = 0;
                    
                // walk back to the last non-punctuation character
                int i = startIndex - 1;
                // Step 1 skips opening brackets and quotes directly before the point; i then rests
                // on the first other character.
                for (; i>=0; i--) {
                    char currentChar = charAt(i);
                    if (currentChar == '(' ||
                        currentChar == '[' ||
                        currentChar == '{' ||
                        currentChar == '\'' ||
                        currentChar == '"') {
                        continue;
                            
                    } else {
                        break;
                    }
                }
                // walk back to the last non-space character or starting punct character
                for (; i>=0; i--) {
                    // Step 2 counts the spaces and tabs before them.
                    char currentChar = charAt(i);
                    if (currentChar == ' ' ||
                        currentChar == '\t') {
                        spaceCount++;
                        continue;
                    } else {
                        break;
                    }
                }
                // walk back to the last non-punct character
                for (; i>=0; i--) {
                    // Step 3 counts closing brackets and quotes, so a period inside ") or " still
                    // ends a sentence.
                    char currentChar = charAt(i);
                    if (currentChar == ')' ||
                        currentChar == ']' ||
                        currentChar == '}' ||
                        currentChar == '\'' ||
                        currentChar == '"') {
                        punctCount++;
                        continue;
                    } else {
                        break;
                    }
                }
                
                // Running past the start, through only brackets and spaces, means the text begins
                // here.
                if (i < 0) {
                    // at start of buffer
                    isCap = true;
                } else {
                    // check for pending capitalization
                    
                    char terminatingPunct = charAt(i);
                    
                    // A letter right after a line break, with any spaces or brackets between, is
                    // always capitalized.
                    if (terminatingPunct == '\r' ||
                        terminatingPunct == '\n') {
                        isCap = true;
                    
                    } else if (spaceCount > 0) {
                        // A period needs at least one space after it and is not an ellipsis. For
                        // "Hi. (t" the walk skips '(' and counts one space, and '.' follows 'i',
                        // so 't' becomes 'T'. '!' or '?' inside quotes needs two or more spaces:
                        // after "wow!" a single space keeps lower case.
                        if (terminatingPunct == '.' &&
                            (i-2 < 0 ||
                             charAt(i-1) != '.' ||
                             charAt(i-2) != '.')) {
                            // handle terminating "." but not "..."
                            isCap = true;
                            
                        } else if ((spaceCount > 1 ||
                                    punctCount == 0) &&
                                   (terminatingPunct == '!' ||
                                    terminatingPunct == '?')) {
                            // handle terminating "!" and "?", but not
                            // inside quotes unless followed by more than one space
                            isCap = true;
                        }
                    }
                }
            }

            // The original letter and a zero-length span at this position are stored for the
            // retyping check above, and feedback plays.
            if (isCap) {
                mAutoCapSpan.mOriginal = text;
                setSpan(mAutoCapSpan, startIndex, startIndex, 0);
                Meta.play(1879048235);
                return Character.toUpperCase(text);
            }
            
            return '\0';
        }
        
        /**
         * Forgets the pending replacement so a later backspace deletes normally.
         */
        private void clearShortcutData() {
            // old replacements
            mReplacementSpan.mOriginal = null;
            removeSpan(mReplacementSpan);
        }
        
        /**
         * Clearing the text also drops both remembered spans, so no restore or retype rule can
         * refer to text that is gone.
         */
        public void clear()
        {
            super.clear();        
            mAutoCapSpan.mOriginal = '\0';
            removeSpan(mAutoCapSpan);
            clearShortcutData();
        }

        public boolean getAutoText()
        {
            return mAutoText;
        }
        
        public void setAutoText(boolean autoText)
        {
            mAutoText = autoText;
        }
        
        public boolean getAutoCap()
        {
            return mAutoCap;
        }
        
        public void setAutoCap(boolean autoCap)
        {
            mAutoCap = autoCap;
        }
        
        // AutoText definitions and necessary support code
        
        protected static boolean isShortcutTrigger(char c) {
            // The check is a lookup in SHORTCUT_TRIGGERS, so only the characters listed there can
            // set off a replacement.
            return SHORTCUT_TRIGGERS.indexOf(c) != -1;
        }
        
        /**
         * The characters that end a word and start a replacement: space, sentence and clause
         * punctuation, hyphen, quotes, closing brackets and line breaks.
         */
        private static final String SHORTCUT_TRIGGERS = " !?.,\r\n;:-'\")]}";
        
        /**
         * Set when a backspace restored a replaced word, and cleared after the next character or a
         * normal backspace.
         */
        private boolean mAutoTextSkipNextChar;
        
        /**
         * One span per box marks the most recent replacement; mOriginal holds the word that was
         * replaced.
         */
        private final ReplacementSpan mReplacementSpan = new ReplacementSpan();
        private static class ReplacementSpan implements TextWatcherSpan {
                        
            String mOriginal;
            
            public void textWillChange(Spanned buf, int start, int end) { 
                // don't care
            }
            
            /**
             * The span removes itself from the buffer whenever it is told of a text change, which
             * ends the chance to restore the word.
             */
            public void textChanged(Spanned buf, int start, int end, int len) {
                // not an outstanding action
                ((Spannable) buf).removeSpan(this);
            }
            
            public void afterTextChanged(Spanned buf) {
                // don't care
            }
        }
        
        /**
         * Marks where the last auto-capitalization happened, and its mOriginal holds the
         * lower-case letter.
         */
        private final AutoCapSpan mAutoCapSpan = new AutoCapSpan();
        /**
         * A plain marker with no watcher callbacks, so only its position in the buffer and its
         * stored letter carry meaning.
         */
        private static class AutoCapSpan {
            char mOriginal;
        }
    }
}
