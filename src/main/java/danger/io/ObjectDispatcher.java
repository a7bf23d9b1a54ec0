package danger.io;

import danger.app.Application;
import danger.app.Listener;

//
// This is a convenience class to remember how to dispatch received Storable
//  network objects.
//
class ObjectDispatcher {
   
    Application getApplication() {
        return mApp;
    }
    
    void setApplication(Application app) {
        mApp = app;
    }
    
    Listener getListener() {
        return mListener;
    }
    
    void setListener(Listener l) {
        mListener = l;
    }
    
    Application mApp;
    Listener mListener;
}
