package tests.smoke;

import danger.app.DataRecordReader;
import danger.app.DataStore;

import tests.junit.extensions.ScriptTestCase;

/**
 * Smoke-level tests for Email.  After running these tests, we are reasonably
 * confident that email is not completely broken.
 */
public class EmailSmokeTest  extends ScriptTestCase {
    
    /**
     * Name of the mail store; the record indexes below assume its records hold one message each.
     */
    private static final String MAIL_STORE_NAME =
            "apps.email.Email:$mail6$";
    
    private static final String MAIL_ATTACHMENT_STORE_NAME =
            "apps.email.Email:$mailattachments$";
    
    /**
     * Row indexes into a mail record, read with DataRecordReader. They must match the layout the
     * Email application writes.
     */
    private static final int FOLDER_NAME_ROW = 1;
    
    private static final int SUBJECT_ROW = 4;
    
    private static final int ATTACHMENT_UID_ROW = 22;
    
    /**
     * This is the main smoke test of email.  The test suite for email is
     * designed to work even when the device has some existing email.  At
     * the beginning of the test case, we delete all the email on the device,
     * then send an email and wait for it to return.
     */
    public void testEmailSmoke1() {
        // Clearing first is what makes the count of exactly two below meaningful, even when the
        // device started with mail.
        deleteAllEmails();
        sendSelfEmail();
        
        // Sleep for a little while.
        try{Thread.sleep(60000);}catch(InterruptedException e){}
        
        // Reopen the store
        DataStore store = DataStore.findDataStore(MAIL_STORE_NAME, true);
        // Message bodies are kept in this separate store, looked up by the UID held in
        // ATTACHMENT_UID_ROW.
        DataStore attachStore = DataStore.findDataStore(MAIL_ATTACHMENT_STORE_NAME, true);
        
        // grab all the records out of the data store.  We should expect to see
        // two.
        byte [][] records = store.getRecords();
        // Expects records[0] to be the Sent copy and records[1] the Inbox copy; the folder name
        // checks below depend on that order.
        if(records.length != 2)
            fail("Email message did not arrive");
        
        // Verify that the subjects match.
        assertEquals("Subjects not equal", DataRecordReader.getString(records[0], SUBJECT_ROW, 0),
                DataRecordReader.getString(records[1], SUBJECT_ROW, 0));
        
        // Verify that the subject is equal to what we expect.
        assertEquals("Unexpected subject", "Test message", DataRecordReader.getString(records[1], SUBJECT_ROW, 0));
        
        // Verify that the sent mailbox is named appropriately and that the received
        // one is named appropriately.
        assertEquals("Unexpected folder name", "Sent", DataRecordReader.getString(records[0], FOLDER_NAME_ROW, 0));
        assertEquals("Unexpected folder name", "Inbox", DataRecordReader.getString(records[1], FOLDER_NAME_ROW, 0));
        
        // Verify that the bodies stored in the attachment store are equal.
        assertEquals("Bodies not equal", new String(attachStore.getRecordDataByUID(DataRecordReader.getInt(records[0], ATTACHMENT_UID_ROW, 0))),
                        new String(attachStore.getRecordDataByUID(DataRecordReader.getInt(records[1], ATTACHMENT_UID_ROW, 0))));
    }
    
    /**
     * Looks the store up on every call, so the count reflects whatever the last script left.
     */
    private int getNumEmailRecords() {
        DataStore store = DataStore.findDataStore(MAIL_STORE_NAME, true);
        return store.getRecords().length;
    }
    
    /**
     * A draft is created first so the deletion script has at least one message to delete even when
     * the device starts empty.
     */
    private void deleteAllEmails() {
        // We'll begin by creating a draft message.
        runScriptAndWaitForDone("resources/create_draft_message.txt");
        
        // Delete all the email.
        runScriptAndWaitForDone("resources/delete_all_emails.txt");
        
        // Verify that the test script worked; there should be zero emails.
        if(getNumEmailRecords() != 0)
            fail("Found email records after deletion script");
    }
    
    private void sendSelfEmail() {
        // Send a self-addressed email.
        runScriptAndWaitForDone("resources/send_self_mail.txt");
    }
}
