package danger.ui;

import danger.app.Event;

/**
 *  EventMethod is used to perform an Event by invoking a specified method.
 */
public class EventMethod
{                        
    /**
     *  Initializes an EventMethod that can be used to perform an event using
     *  the specified methodName
     * 
     *  @param methodName the method name to be invoked
     *  @param event the event object to be performed
     */
    public EventMethod(String methodName, Event event)
    {
        // Both values are stored as given; null is not checked.
        mMethodName = methodName;
        mEvent = event;
    }
    
    /**
     *  Returns the method name of the EventMethod.
     * 
     *  @return the method name of the EventMethod
     */
    public String getMethodName()
    {
        return mMethodName;
    }
    
    /**
     *  Returns the Event given to the EventMethod.
     * 
     *  @return the Event given to the EventMethod
     */
    public Event getEvent()
    {
        return mEvent;
    }
    
    /**
     *  The method name of the method provided by the event creator
     */
    private String mMethodName;    
    private Event mEvent;
}
