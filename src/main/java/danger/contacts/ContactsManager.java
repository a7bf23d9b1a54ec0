package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides control for managing contacts.
 * 
 */
public abstract class ContactsManager
{

    /**
     * Sort by first name, then last name
     */
    public final static int SORTTYPE_FIRST_NAME = 0;
    /**
     * Sort by last name, then first name
     */
    public final static int SORTTYPE_LAST_NAME = 1;

    protected ContactsManager()
    {
    }

    /**
     * Sets the instance of the <code>ContactsManager</code>. It is only
     * allowed to be called by the implementation.
     * 
     * @param instance -
     *          The <code>ContactsManager</code> instance to set as the
     *          central instance.
     */
    public static void setInstance(ContactsManager instance)
    {
        // The instance is stored before observers are notified, so handlers that call
        // getInstance() see the new value. Passing null clears it but still fires change events.
        sInstance = instance;

        // if contacts are being initialized, send all the change events
        // for observers to update
        fireOnChangedEvent();
    }

    /**
     * Obtains the instance of the <code>ContactsManager</code>.
     * 
     * @return The instance of the <code>ContactsManager</code>.
     *         <code>null</code> if the contacts are not initialized.
     */
    public static ContactsManager getInstance()
    {
        return sInstance;
    }

    /**
     * Return the sort type for the contact list.
     * 
     * @return Sort type, either <code>SORTTYPE_FIRST_NAME</code> or <code>SORTTYPE_LAST_NAME</code>
     */
    public abstract int getSortType();
    
    /**
     * Return whether or not the sort type is first name last name.
     * 
     * @return True if sort is first then last name, false if last then first
     */
    public abstract boolean isSortTypeFirstLast();
    
    /**
     * Queries Contacts for match. Search returns all Contacts with data that
     * partially match the query with all <code>Contact.FIELD_</code>
     * parameters.
     * 
     * @param query -- The term to search Contacts for.
     * @param ignoredFields -- Flags corresponding to <code>Contact.FIELD_</code>
     *          bitmask values that should be ignored while doing the search.
     * 
     * @return List -- null if there is no match or if the
     *          query was invalid.
     * 
     * @see danger.contacts.Contact
     * @see danger.contacts.ContactsManager#findMatchesInCategory(java.lang.String,
     *      int, int)
     */
    public abstract List<ContactSearchResult> findMatches(String query,
            int ignoredFields);

    /**
     * Queries Contacts for match. Search returns all Contacts with data that
     * partially match the query with all <code>Contact.FIELD_</code>
     * parameters in a specific category.
     * 
     * @param query      -- The term to search Contacts for.
     * @param ignored   -- Flags corresponding to <code>Contact.FIELD_</code>
     *                                      bitmask values that define which fields should be ignored while doing the search.
     * @param categoryID -- The id of the category whose contacts you want to
     *                   search.
     * 
     * @return List -- null if there is no match, or if query
     *                               was invalid.
     * 
     * @see danger.contacts.Contact
     * @see danger.contacts.ContactsManager#findMatches
     * @see danger.contacts.CategoryEditor
     */
    public abstract List<ContactSearchResult> findMatchesInCategory(String query,
            int ignored, int categoryID);
    

    /**
     * Queries Contacts for match. Search returns all Contacts with data that
     * partially match the query with all <code>Contact.FIELD_</code>
     * parameters in the phone book.
     *
     * @param query      -- The term to search Contacts for.
     * @param ignored   -- Flags corresponding to <code>Contact.FIELD_</code>
     *                                      bitmask values that define which fields should be ignored while doing the search.
     *
     * @return List -- null if there is no match, or if query
     *                               was invalid.
     *
     * @see danger.contacts.Contact
     * @see danger.contacts.ContactsManager#findMatches
     * @see danger.contacts.CategoryEditor
     */
     public abstract List<ContactSearchResult> findMatchesInPhoneBook(String query,
                                                                    int ignored);

    /**
     * Queries Contacts for phone number. Search returns all Contacts with data that
     * partially match the query with all <code>Contact.FIELD_</code>
     * parameters in the phone book.
     *
     * @param number -- The phone number to match
     * @param contactRequired -- Only return contacts that match the desired
     * phone number
     *
     * @return List -- null if there is no match, or if query
     *                               was invalid.
     *
     * @see danger.contacts.Contact
     * @see danger.contacts.ContactsManager#findMatches
     * @see danger.contacts.CategoryEditor
     */
     public abstract List<ContactSearchResult> findPhoneNumberMatches(String number,
                                                                           boolean contactRequired);

    /**
     * Returns a list of all the labels used to categorize Contacts.
     * 
     * @return List -- null if no categories were created.
     */
    public abstract List<String> getLabels();

    /**
     * Obtains all Contacts on the device.
     * <p>
     * This method collects contacts from all collection stores. So this will
     * include system account contacts as well as contacts stored in local and
     * remote computer databases, if applicable.
     * 
     * @return List -- null if no Contacts exist.
     */
    public abstract List<Contact> getContacts();

    /**
     * Obtains all Contacts belonging to a category.
     * <p>
     * This method collects contacts from all collection stores. So this will
     * include system account contacts as well as contacts stored in local and
     * remote computer databases, if applicable.
     * 
     * @param categoryID -- The category uid.
     * @return List -- An empty array list is returned if the category does not
     *         exist, or if the category is empty.
     */
    public abstract List<Contact> getContactsInCategory(int categoryID);
    
    
    /**
     * Obtains all Contacts in the phone book.
     * <p>
     * This method collects contacts from all collection stores. So this will
     * include system account contacts as well as contacts stored in local and
     * remote computer databases, if applicable.
     *
     * @return List -- An empty array list is returned if the category does not
     *         exist, or if the category is empty.
     */
    public abstract List<Contact> getContactsForPhoneBook();    

    /**
     * Adds a contact to the default collection store. 
     * If there is no default collection store then the service managing the
     * contact will be notified and the service will make the choice on where to
     * store the contact.
     */
    public abstract Contact addContact( Contact newContact );

    /**
     * Obtains theContact whose uid matches the uid passed in. Note that passing
     * Contact.CONTACTS_UID_DEFAULT will return the user's default Contact.
     * <p>
     * This method collects contacts from all collection stores. So this will
     * include system account contacts as well as contacts stored in local and
     * remote computer databases, if applicable.
     * 
     * @param uid -- The UID of the <code>Contact</code> to return. If the
     *          value is 0, then the user's default <code>Contact</code> is
     *          returned.
     * @param includeTrashCanContacts -- If true, the returned contact
     *          could be from the trash can.
     * 
     * @return The contact whose uid matches the one passed in. Note that null
     *         is returned if the uid is invalid, if no Contacts exist, or if
     *         the default <code>Contact</code> is desired but not set yet.
     */
    public abstract Contact getContactByUID(int uid, boolean includeTrashCanContacts);

    /**
     * Obtains the number of Contacts.
     * <p>
     * This method collects contacts from all collection stores. So this will
     * include system account contacts as well as contacts stored in local and
     * remote computer databases, if applicable.
     *
     * @return The number of contacts. A 0 is returned if neither read nor
     *         edit has been called.
     */
    public abstract int getContactCount();

    public abstract int getTrashCount();

    /**
     * Queries the total number of contacts that can fit into the system.
     * 
     * @return The total number of contacts.
     */
    public abstract int getContactsLimit();

    /**
     * Obtains whether the address book is full. If this is true, then no new
     * Contacts can be added. New items can be added after deleting/merging
     * Contacts.
     * 
     * @return <code>true</code> if there is no more room to add new contacts
     *         and <code>false</code> if there is room. Note that an invalid
     *         value may be returned if neither edit nor read has been called
     *         before.
     */
    public abstract boolean isAddressBookFull();

    /**
     * Obtains the user's default contact as a vCard. If no default contact is
     * assigned, then <code>null</code> is returned. A filename can also be
     * retrieved.
     * 
     * @return The default contact as a vCard if one exists, and null otherwise.
     * 
     * @see danger.contacts.ContactsManager#getMyVCardFileName
     */
    public abstract String getMyVCard();

    /**
     * Obtains the file name of the vCard containining the user's default
     * contact. If no default contact is assigned, then <code>null</code> is
     * returned.
     * 
     * @return The filename of the vCard for the user's default contact, and
     *         <code>null</code> if no default contact is assigned.
     * 
     * @see danger.contacts.ContactsManager#getMyVCard
     */
    public abstract String getMyVCardFileName();

    /**
     * Listener used by the implementation for its own events.
     */
    public abstract Listener getListener();

    /**
     * Adds a callback to the static array of Events to send when the
     * contacts have changed.
     * 
     * @param observer The <code>Event</code> containing a <code>Listener</code>
     *          to add to the Event queue. The Listener does not need to handle
     *          this event exclusively.
     */
    public static void addChangeObserver(Event observer)
    {
        // Lazily created and not synchronized, unlike the removal methods that lock sLock.
        if (sOnChangeEvents == null)
        {
            sOnChangeEvents = new ArrayList<Event>(5);
        }

        sOnChangeEvents.add(observer);
        // A late subscriber gets one immediate notification when contacts are already initialised,
        // so it does not have to wait for the next change.
        if (sInstance != null)
        {
            // A copy is sent so the stored template Event is never queued itself.
            new Event(observer).sendToTarget(); // Send back the added
                                                    // observer
        }
    }

    /**
     * Removes the agent from the list of agents receiving the change
     * notifications.
     * 
     * @param agent The Listener object to remove. The operation only acts on the
     *          listener object field of events.
     */
    public static void removeChangeObserver(Listener agent)
    {
        // Does nothing if no change observer was ever added, because the list is
        // created only on the first add. Matches are collected first and then removed, so the list
        // is not changed while it is being scanned; every Event with this listener is removed.
        synchronized ( sLock ) {
            if ( sOnChangeEvents == null )
            {
                return;
            }
            int count = sOnChangeEvents.size();
            Vector<Event> resultVector = new Vector<Event>(count);
            for(int i = 0; i < count; ++i )
            {
                Event event = sOnChangeEvents.get(i);
                if( event.getListener() == agent )
                {
                    resultVector.addElement(event);
                }
            }

            count = resultVector.size();
            for( int i = 0; i < count; ++i )
            {
                sOnChangeEvents.remove(resultVector.get(i));
            }
        }
    }

    /**
     * Adds a callback to the static array of Events to send when contacts
     * are being sorted
     * 
     * @param startObserver the Event to send notification of a contact sort
     *          starting. The Listener for this does not need to include other
     *          events.
     * @param finishObserver the Event to send notification of a contact sort
     *          completing. The Listener for this does not need to include other
     *          events.
     */
    public static void addSortObserver(Event startObserver, Event finishObserver)
    {
        // Start and finish observers are kept in separate lists and are always added as a pair.
        if (sOnSortStartEvents == null)
        {
            sOnSortStartEvents = new ArrayList<Event>(5);
        }

        sOnSortStartEvents.add(startObserver);

        if (sOnSortFinishedEvents == null)
        {
            sOnSortFinishedEvents = new ArrayList<Event>(5);
        }

        sOnSortFinishedEvents.add(finishObserver);
    }
    
    /**
     * Adds a callback to the static array of Events to send when any favorite
     * changes
     * 
     * @param observer -- The <code>Event</code> containing a
     *          <code>Listener</code> to add to the event queue. The listener
     *          does not need to handle ths event exclusively.
     */
    public static void addFavoriteChangeObserver(Event observer)
    {
        if (sFavoritesOnChangeEvents == null)
        {
            sFavoritesOnChangeEvents = new ArrayList<Event>(5);
        }

        sFavoritesOnChangeEvents.add(observer);
    }

    /**
     * Removes the specified agent from the list of agents receiving the change
     * notifications.
     * 
     * @param agent -- The object to remove.
     */
    public static void removeFavoriteChangeObserver(Listener agent)
    {
        // Like removeChangeObserver, does nothing when no favourite observer was ever added.
        synchronized (sLock)
        {
            if ( sFavoritesOnChangeEvents == null )
            {
                return;
            }
            List< Event> removalItems = new ArrayList< Event>();
            for ( Event event :  sFavoritesOnChangeEvents )
            {
                if ( event.getListener() == agent )
                {
                    removalItems.add( event );
                }
            }
            sFavoritesOnChangeEvents.removeAll( removalItems );
        }
    }

    /**
     * Fires an <code>OnChanged</code> event corresponding to the Observer
     * List. To be only called by an implementation.
     */
    public static void fireOnChangedEvent()
    {
        fireAllEvents(sOnChangeEvents);
    }

    /**
     * Fires an <code>OnChanged</code> event corresponding to the Observer
     * List. To be only called by an implementation.
     * 
     * @param changeType One of <code>CHANGETYPE_MODIFICATION</code> Or
     *          <code>CHANGETYPE_DELETION</code>
     */
    public static void fireOnChangedEvent(int changeType)
    {
        // The argument is left as it was on each Event; only the type code goes into what.
        fireAllEvents( sOnChangeEvents, null, changeType, 0);
    }

    /**
     * Fires the OnSortStart event for every observing Event.
     */
    public static void fireOnSortStartEvents()
    {
        fireAllEvents(sOnSortStartEvents);
    }

    /**
     * Fires the OnSortFinished event for every observing Event.
     */
    public static void fireOnSortFinishedEvents()
    {
        fireAllEvents(sOnSortFinishedEvents);
    }

        /**
     * Fires the on favorite change events. To be called by an implementation only.
     * @param oldFavorite -- A preassigned changed favorite.
     * @param newFavorite -- An assigned changed favorite.
     * @param field -- A field that has changed.
     */
    public static void fireOnFavoriteChangedModifiedEvent ( Favorite oldFavorite,
                                                            Favorite newFavorite,
                                                            Favorite.FaveDataField field )
    {
        // The argument is an array holding old and new favourites, what is 4, and data is the
        // ordinal of the changed field.
        fireAllEvents(sFavoritesOnChangeEvents, new Favorite[] {oldFavorite, newFavorite },
                                         4, field.ordinal());
    }

    /** 
     * Fires a change observer whose arguments, what contains data about the 
     * event, to fire the change event
     * @param oldFave The favorite as it is
     * @param what The what of the event
     */    
    public static void fireOnFavoriteChangedEvent(  Favorite oldFave, int what )
    {
        fireAllEvents(sFavoritesOnChangeEvents, oldFave, what, 0);
    }

    private static void fireAllEvents( List<Event> allEvents )
    {
        fireAllEvents( allEvents, null, 0, 0 );
    }
        
    /**
     * The shared template Events are modified in place before being copied, so the last argument
     * set stays on the template. A null arg leaves any earlier argument in place rather than
     * clearing it. A null list means nobody subscribed.
     */
    private static void fireAllEvents( List< Event> allEvents, Object arg, int what, int data )
    {
        if ( allEvents == null )
        {
            return;
        }

        for (int i = 0, l=allEvents.size(); i < l; i++)
        {
             Event cbEvent  =  allEvents.get(i);
                    if ( arg != null )
                    {
                cbEvent.setArgument(arg);
                    }
            cbEvent.setWhat(what);
            cbEvent.setData(data);
            (new Event(cbEvent)).sendToTarget();
        }
    }

    /**
     * Adds a favorite to the favorites database.
     *
     * @param favorite -- The new Favorite to add, which cannot be an already
     * existing Favorite
     *
     * @return The added Favorite or null if no add occurred
     *
     * @see danger.contacts.ContactsManager#removeFavorite
     * @see danger.contacts.ContactsManager#isAddressBookFull
     * @see danger.contacts.Favorite
     */
    public abstract Favorite addNewFavorite(Favorite favorite);

    /**
     * Removes a favorite from the collection of favorites.
     *
     * @param favorite -- The Favorite to remove.
     *
     * @return True if favorite successfully removed, false if there was no
     * actual deletion
     *
     * @see danger.contacts.ContactsManager#addNewFavorite
     * @see danger.contacts.Favorite
     */
    public abstract boolean removeFavorite(Favorite favorite);

    /**
     * Returns true if the phone service has favorites defined and we are able
     * to replace them with in-dialer favorites.
     *
     * @return true if the phone service has favorites stored, false if none
     * exist, or if the underlying phone service does not have favorites to
     * replace
     *
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     * @see danger.contacts.ContactsManager#isFavoritesRestored
     */
    public abstract boolean hasFavorites();

    /**
     * Returns true if the given contact is a favorite contact.
     *
     * @param contact Contact to test against favorites.
     *
     * @return true is contact is a favorite
     *
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     */
    public abstract boolean isFavorite(Contact contact);

    /**
     * Returns true if the given phone number is a favorite number.
     *
     * @param number A phone number to test against favorites. This may be
     * a full phone number or a prefix - for favorites whose first dial
     * digit is alphabetic, any matching phone number will be converted
     * to its letter variant.
     *
     * @return true is number is a favorite number
     *
     * @see danger.contacts.ContactsManager#isFavorite
     * @see danger.phone.data.PhoneNumberCreator#makePhoneNumber
     */
    public abstract boolean isFavoriteNumber(String number);

    /**
     * Returns true if the phone service has restored favorites to the
     * in-dialer favorites database.
     *
     * @return true if favorites restored, else false if no restoration yet
     *
     * @see danger.contacts.ContactsManager#hasFavorites
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     */
    public abstract boolean isFavoritesRestored();

    /**
     * Returns true if the phone service has completed a restore.
     *
     * @return true if phone service restored, else false if not yet
     */
    public abstract boolean isServiceRestoreDone();

    /**
     * Returns true if the given phone number is a <b>consistent</b>
     * favorite number.  If there is one specific contact which this phone
     * number will be favorites with in all cases, then THAT favorite will
     * be returned. If however the number is a favorite with a contact at
     * some times, but either not a favorite or a favorite with a different
     * contact at other times (e.g. the same number is favorited under 2
     * separate contacts), then it is NOT considered a consistent favorite
     * and will return false.
     *
     * @param number The phone number to test against favorites. This may be
     *               a full phone number, a prefix, or a "one-past" prefix -
     *               for favorites whose first dial digit is alphabetic, any
     *               matching phone number will be converted from digit to
     *               letter as necessary
     * @param contactUID contact ID to match (or 0 for no contact)
     * @return true is a single, consistent tuple exists for number
     * @see danger.contacts.ContactsManager#getFavoriteForPhone
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     * @see danger.contacts.ContactsManager#hasFavorites
     */
    public abstract boolean isFavoriteNumberConsiderContact(String number, int contactUID);

    /**
     * Queries favorites and returns a favorite associated with a given
     * phone number.  If there is one specific contact which this phone
     * number will be favorites with in all cases, then THAT favorite will
     * be returned. If however the number is a favorite with a contact at
     * some times, but either not a favorite or a favorite with a different
     * contact at other times (e.g. the same number is favorited under 2
     * separate contacts), then it is NOT considered a consistent favorite
     * and will return NULL.
     *
     * @param number the phone number to find a favorite for
     * @return a favorite whose phone number(facevalue) matches the given one,
     *         null if no such favorite does or there is no consistent
     *         contact for number between dial steps
     * @see danger.contacts.ContactsManager#hasFavorites
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     * @see danger.contacts.Favorite
     */
    public abstract Favorite getFavoriteForPhone(String number);

    /**
     * Obtains a favorite.
     *
     * @param index -- The index of the favorite to return.
     *
     * @return A Favorite at that index or null if the index is invalid. The
     * order in which you obtain the favorites is limited to getFavoritesCount()-1
     * and indexes start at zero. The order is preserved via the favorite
     * indexing.
     *
     * @see danger.contacts.ContactsManager#removeFavorite(Favorite)
     * @see danger.contacts.ContactsManager#getFavoritesCount
     * @see danger.contacts.Favorite
     */
    public abstract Favorite getFavorite(int index);

    /**
     * Obtains explicitly the complete set of phone numbers that both match the
     * <code>Contact</code> and are designated as a <code>Favorite</code>.
     *
     * @param contact - The <code>Contact</code> for which to obtain the
     * matching <code>Favorite</code>s
     *
     */
    public abstract Favorite[] getAllFavoritesForContact( Contact contact );
    
    
    /**
     * Searches contacts for match on number.
     *
     * @param number a phone number to find a contact for
     * @return a contact whose phone number matches the given one,
     *         null if no such contact found
     * @see danger.contacts.ContactsManager#hasFavorites
     * @see danger.contacts.ContactsManager#isFavoriteNumber
     * @see danger.contacts.Contact
     * @see danger.contacts.ContactsManager#findPhoneNumberMatches ( , true)
     * @see danger.contacts.ContactsManager#getFavoriteForPhone
     */
    public abstract ContactSearchResult getContactForPhone(String number);

    /**
     * Obtains the icon for the favorite.
     *
     * @param favorite -- The favorite whose icon we seek.
     * @param iconOption -- One of the following:
     * <ul>
     * <li><code>ICON_OPTION_UNSHADED</code> for the unshaded version of the icon
     * <li><code>ICON_OPTION_SHADED</code> for the shaded version of the icon
     * <li><code>ICON_OPTION_UNKNOWN</code> for the default shaded icon
     * </ul>
     *
     * @return The Bitmap to use.
     *
     * @see danger.contacts.Favorite
     * @see danger.global.Constants.CONTACTS#DEFAULT_ICON_OPTION
     */
    public abstract Bitmap getIconForFavorite(Favorite favorite, int iconOption);
    
    /**
     * Finds and returns the icon associated with a given phone number.  The
     * category-based contact icons from the content of the customer icon pack
     * are used if the icon associated with this number is one of the default
     * icons.
     *
     * @param number the phone number to find the icon for
     * @param iconOption specifies which icon to use (can be <code>ICON_OPTION_UNKNOWN</code>,
     *        <code>ICON_OPTION_SHADED</code>, or {@link danger.global.Constants.CONTACTS#DEFAULT_ICON_OPTION}).
     *
     * @return the bitmap icon for this phone number
     */
    public abstract Bitmap getIconForFavoritePhoneNumber(String number, int iconOption);
    
    /*
     * Obtains all Favorite Contacts in the in dialer contact list.
     *
     * @return Contact[] containing all favorite contact objects.  This does not return null.
     */
    public abstract Contact[] getFavoriteContacts();
    
    /**
     * Obtains all Favorites from the database.
     *
     * @return the Favorite[] containing all favorite objects. Null is returned if there are
     * no favorites.
     *
     * @see danger.contacts.ContactsManager#addNewFavorite
     * @see danger.contacts.Favorite
     */
    public abstract Favorite[] getAllFavorites();

    /**
     * Obtains the number of Favorites in the current collection store.
     *
     * @return The number of favorites. 0 is returned if no favorites exist.
     *
     * @see danger.contacts.ContactsManager#getAllFavorites
     * @see danger.contacts.Favorite
     */
    public abstract int getFavoritesCount();

    /** The list of Events to send for OnChanged events. */
    private static List<Event> sOnChangeEvents;
    
    /** The list of Events to send for OnSortStart events. */
    private static List<Event> sOnSortStartEvents;
    
    /** The list of Events to send for OnSortFinished events. */
    private static List<Event> sOnSortFinishedEvents;

    /** The list of Events to send for OnFavoriteChangeEvents. */
    private static List<Event> sFavoritesOnChangeEvents;

    /** Our instance of the ContactsManager. */
    private static ContactsManager sInstance;
    
    /**
     * Guards only the removal methods; adds and fires run without this lock.
     */
    private static final Object sLock = new Object();
}
