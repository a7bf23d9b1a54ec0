package danger.io;

import danger.SystemStrings;
import danger.system.NoServiceErrorTypes;

import java.io.IOException;

//
// This exception indicates the some service is rejecting or cannot
// provide a service. 
//
// A result may be obtained for further information on the failure.
//
// The client may error on this exception in whatever form is appropriate.
//
public class NoServiceException extends IOException implements NoServiceErrorTypes, SystemStrings {

    //
    //	Public constructor
    public NoServiceException(	) 					{ this(	UNKNOWN_ERROR, 							""); 			}
    public NoServiceException(	int result			) 	{ this(	result,									""			); 			}
    public NoServiceException(	int result, String stuff			) 	{
    	super(stuff);
    	mResult=result;
    	}

    /**
     * The service's result code, passed in through the constructor; it is fixed after
     * construction.
     */
    public int		getResult() 		{ return mResult; 		}
    private int		mResult;
}
