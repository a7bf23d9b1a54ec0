/*
 * Builds a NOTE line whose single value is the note text, with commas, semicolons and backslashes
 * escaped.
 */
package danger.io.obex;

class NoteField extends VCardField
{
    public NoteField(String note)
        {
        mTag = kNoteTag;
        addValue(note);
        } 
}
