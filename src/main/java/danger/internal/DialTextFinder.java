package danger.internal;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.system.Hardware;
import danger.telephony.PhoneNumber;
import danger.ui.Font;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.LineBreaker;
import danger.util.TextFinder;

import java.util.Vector;

class DialTextFinder extends Listener implements TextFinder
{
    /** The <code>DialTextField</code> utilizing this <code>DialTextFinder</code>. */
    DialTextField mTextField;
    
    /**  The current prefix key. */
    private String mCurrentKey;
    
    /** The menu that's currently shown. */
    private ListSelectMenu mMenu;
    
    // This is the last token returned from Registrar.sendMessage.  Used to
    // distinguish between different query results.
    int mLastToken = 0;
    
    private boolean mShowCommaHint = true;    

    /**
     *  Constructs a new <code>DialTextFinder</code> instance.
     */
    DialTextFinder()
    {
    }
    
    /**
     *  Returns the current prefix key.
     *
     *  @return The current prefix key.
     */
    String getCurrentKey()
    {
        return mCurrentKey;
    }
    
    // Sets whether a hint on entering commas is appended to the results.
    public void setShowCommaHint(boolean b)
    {
        mShowCommaHint = b;
    }
    
    /**
     *  Called when the <code>TextField</code> needs the <code>MenuItem</code>s
     *  that match <code>prefixKey</code>.
     *
     *  @param menu            The menu whose contents we are to fill.
     *  @param prefixKey       The prefix key.
     */
    public void search(ListSelectMenu menu, String prefixKey)
    {
        // Without an attached text field there is nowhere to show results, so no query is sent.
        if (mTextField == null)
        {
            return;
        }
        mCurrentKey = prefixKey;
        if (mCurrentKey.length() > 0)
        {
            /* Contacts query */
  
            // Prepare a message for Contacts.
            String query = mCurrentKey;
            String[] addFields = { "phone", "phone-label" };
            String[] queryFields = { "name", "company", "phone" };
            IPCMessage message = new IPCMessage();
            message.addItem("type", "startswith");
            message.addItem("queryfields",queryFields);
            message.addItem("query",query);
            message.addItem("addfields",addFields);
            message.addItem("maxresults",50);

			// With fixed dialing active, only FDN contacts are searched instead of the regular
			// contact list.
			if (Hardware.getPhoneInterface().isFDNActive())
            	message.addItem("useFDNcontacts", "true");
			else
            	message.addItem("usecontacts", "true");         

            // If there was an outstanding query, cancel it.
            if (mLastToken != 0)         
                Registrar.cancelMessage(mLastToken);
            
            // Send a message to Contacts to execute the query.
            mMenu = menu;
            // The returned token is stored so that events tagged with an older token are ignored
            // in receiveEvent; any earlier query was cancelled just above, so only the newest
            // query's results reach the menu.
            mLastToken = Registrar.sendMessage("Contacts",message, new Event(this,CMD_QUERY_COMPLETE), this, 
                                             new Event(this,CMD_QUERY_PROGRESS));
            
            // Arrange to have the progress window shown in a while.
            if (mTextField != null) {
                mTextField.mProgressWindow.hide();
                mTextField.mProgressWindow.setProgress(-1);
                mTextField.mProgressWindow.layout();
                mTextField.mShowProgressTimer.resetDelay(1000);
            }
          
        } else {
        
            /* Empty key: no query */
            
            // Abort the Contacts query, if any.
            if (mLastToken != 0)
            {
                Registrar.cancelMessage(mLastToken);
                mLastToken = 0;
            }
            
            // Hide the progress window.
            if (mTextField != null) {
                mTextField.mProgressWindow.hide();
                mTextField.mShowProgressTimer.stop();
            }
        }
    }
    
    /* Query event types. */
    private static final int CMD_QUERY_COMPLETE = 1001; // data = mLastToken
    private static final int CMD_QUERY_PROGRESS = 1002; //  data= mLastToken
    
    /** Handles query progress and completion events. */
    @Override public boolean receiveEvent(Event e)
    {
        /* Handle progress updates. */
        if (e.type == CMD_QUERY_PROGRESS && e.data == mLastToken)
        {
            if (mTextField != null) {
                // Progress arrives scaled by 1000, so for example a value of 50000 shows as 50.
                mTextField.mProgressWindow.setProgress(e.what / 1000);
            }
            return true;
        }
        
        /* Handle the query results. */
        if (e.type == CMD_QUERY_COMPLETE && e.data == mLastToken)
        {
            // Hide the progress window.
            if (mTextField != null) {
                mTextField.mProgressWindow.hide();
                mTextField.mShowProgressTimer.stop();
            }
          
            IPCMessage message = (IPCMessage)e.argument;            
            // Parse the query results.
            ContactSearchResult[]  results = message.findContactSearchResult("results");
            String query = message.findString("query");
            int dividerAdded = 0;
            
            // Construct a list of MenuItems from the contact list.
            // First, the query itself as an option:
            Vector<MenuItem> items = null;
            // A missing result array leaves items null, so without the comma hint the menu is
            // updated with null.
            if (results != null) {
            	items = new Vector<MenuItem>();
            	                   
                // The typed query, reduced to dialable characters, is offered first so the user
                // can dial exactly what was typed; if nothing dialable remains, no entry is added.
                String myQuery = PhoneUtils.filterStringForDial(query);
                if (myQuery.length() > 0) {
                    items.addElement(new MenuItem(myQuery, 1000, 0, myQuery, mTextField));
                }
                
                
                for (int k = 0 ; k < results.length ; k++) {
                    // The divider is added once, before the first contact, separating the typed
                    // query from contact entries; with no results, no divider appears.
                    if (dividerAdded == 0) {
                        dividerAdded = 1;
                        items.addElement(MenuItem.newDivider());
                    }
                    Contact c = results[k].mContact;
                    int mf = results[k].mMatchingFields;
                    String name = c.getFormattedName(0);
    			    // A non-zero value in these bits means the match was on a phone field, so only
    			    // that one number is listed; otherwise the name or company matched and every
    			    // phone of the contact is listed.
    			    if ((mf & Contact.FIELD_PHONE_ALL) != 0) {
    			        // Phone(s) matched; show just those.
    			        int phoneNum = c.convertMatchFieldToIndex(mf);
    			        String value = new PhoneNumber(c.getPhoneNumber(phoneNum)).getFormattedNumber();
    			        // Label the number with the type of phone:
    			        String label = c.getPhoneLabel(phoneNum);
    			        if (label.length() != 0)
    			        {
    			            name = name + ":" + label;
    			        }
    			        name = name + " (" + value + ")";
    			        MenuItem mi = new MenuItem(name, 1000, 0, value, mTextField);
    			        items.addElement(mi);
    			    } else {
    			        for (int i=0;i<c.getPhoneCount();i++) {
    			            String value = new PhoneNumber(c.getPhoneNumber(i)).getFormattedNumber();
    			            // Label the number with the type of phone:
    			            String label = c.getPhoneLabel(i);
    			            String aname = name;
    			            if (label.length() != 0)
    			            {
    			                aname = aname + ":" + label;
    			            }
                            aname = aname + " (" + value + ")";
    			            MenuItem mi = new MenuItem(aname, 1000, 0, value, mTextField);
    			            items.addElement(mi);
    			        }
    			    }
                }
            }
                    
            // If needed, add a disabled menu item which just contains a string instructing the user how
            // to enter commas.  
            if (mShowCommaHint)
            {
                // The hint needs a list even when the query returned no results.
                if (items == null)
                    items = new Vector<MenuItem>();
                items.addElement(MenuItem.newDivider());
            
                String label = ResourceDatabase.getSysString(SystemStrings.ID_PRESS_COMMA_TO_ADD_RECIPIENT);
                // Break the hint into lines that fit the text field.
                int lineWidth = mTextField.getWidth() - 12;
                int offset = 0, limit = label.length();
                LineBreaker lb = new LineBreaker(label, Font.findSystemFont(),
                        lineWidth);
                // Each pass takes one line ending at the next break, so offset grows until it
                // reaches the label length; each line becomes its own disabled, non-selectable
                // item.
                while (offset < limit)
                {
                    int lineBreak = lb.nextLineBreak(offset);
                    String line = label.substring(offset, lineBreak);
                    MenuItem mi = new MenuItem(line);
                    mi.disable();
                    items.addElement(mi);
                    offset = lineBreak;
                }
            }
           
            // Update the menu.
            mMenu.updateMenuContents(items);

            // Tell the TextField to update the prefix to use the new menu contents.
            mTextField.sendEvent();
            
            // Clear the menu reference.
            mMenu = null;
            // Resetting the token to 0 marks no query as outstanding, so the next search does not
            // cancel an already finished message.
            mLastToken = 0;
            
            return true;
        }
        return super.receiveEvent(e);
    }
}
