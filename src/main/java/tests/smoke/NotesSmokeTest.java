package tests.smoke;

import danger.app.DataRecordReader;
import danger.app.DataStore;

import tests.junit.extensions.ScriptTestCase;

/**
 * Smoke-level tests for the Notes application.  After running these tests, we
 * are reasonably confident that notes is not completely broken.
 */
public class NotesSmokeTest extends ScriptTestCase {
    
    /** The name of the notes database. */
    private static final String NOTES_STORE_NAME =
            "apps.notes.Notes:Notes-1";
    
    /**
     * Row and column of the note body within a notes record.
     */
    private static final int NOTES_BODY_ROW = 1;
    
    private static final int NOTES_BODY_COL = 0;
    
    /**
     * Must equal the text that create_note.txt enters, or the final assertion fails.
     */
    private static final String TEST_NOTE_STRING = "This is a test note";
    
    /**
     * Tests basic creation of a note.
     */
    public void testNotesSmoke1() {
        
        // First, delete all notes from the precondition.
        runScriptAndWaitForDone("resources/delete_all_notes.txt");
        
        // Verify that the notes database is empty.
        int noteCount = DataStore.findDataStore(NOTES_STORE_NAME, true).getRecordCount();
        // Starting from an empty store means the single record checked below can only be the new
        // note.
        if(noteCount != 0)
            fail("Found " + noteCount + " notes after deletion script");
        
        // Create a simple note.
        runScriptAndWaitForDone("resources/create_note.txt");
        
        // Sleep for a little while.
        try{Thread.sleep(5000);}catch(InterruptedException e){}
        
        // Reopen the store
        DataStore store = DataStore.findDataStore(NOTES_STORE_NAME, true);
        
        // grab all the records out of the data store.  We should expect to see
        // one.
        byte [][] records = store.getRecords();
        // More than one record also fails, for example if the script created the note twice.
        if(records.length != 1)
            fail("Note did not get created");
        
        String body = DataRecordReader.getString(records[0], NOTES_BODY_ROW, NOTES_BODY_COL);
        assertEquals("Unexpected note content: [" + body + "]", TEST_NOTE_STRING, body);
    }
}
