/*
 * Runs an AudioManager format translation in the background. The constructor starts the
 * translation, and run() then yields and polls Format.translateProgress() until progress reaches
 * 100 or mAbort is set. At the end it sends the complete event, with the translated bytes as its
 * argument, or sends the failed event.
 */
package danger.audio;

import danger.app.Event;

/**
 * An instance of this thread runs in the background, yielding
 * and polling for results of a translateStart()
 * call.  It sends the appropriate events when done.
 **/
class XlateThread extends Thread
{
    XlateThread( int from, byte[] data, int to, int rate,
				 Event complete, Event failed )
    {
		mComplete = complete;
		mFailed = failed;
		mAbort = false;
		
		if( AudioManager.getDebugLevel() > 1 )
			System.out.println( "AUDIO: xlate starting " 
								+ from + " to " + to + " @ " + rate );
		
		mProgress = Format.translateProgress();
		mLastProgress = mProgress;
		
		// A nonzero return from translateStart marks the thread aborted, so run() leaves its loop
		// on the first pass and sends the failed event.
		if( AudioManager.translateStart( from, data, to, rate ) != 0 ) {
			System.out.println( "AUDIO: xlate failed" );
			mAbort = true;
		}
    }
	
	public void run()
	{
		if( AudioManager.getDebugLevel() > 1 ) 
			System.out.println( "AUDIO: xlate started" );
		
		while( true ) {
	    	synchronized( this ) {
				yield();
				
				mProgress = Format.translateProgress();
				
				if( mProgress != mLastProgress ) {
					if( AudioManager.getDebugLevel() > 1 ) 
						System.out.println( "AUDIO: xlate progress "
											+ mLastProgress );
					
					mLastProgress = mProgress;
				}
			}
			
			// The loop ends at progress 100, or once abort() or a failed start has set mAbort.
			if( mAbort || mProgress >= 100 ) break;
		}
		
		if( !mAbort ) {
			byte[] result = AudioManager.translateResult();
			
			// A null result at 100 percent still counts as a failure.
			if( result != null ) {
				if( AudioManager.getDebugLevel() > 1 )
					System.out.println( "AUDIO: xlate ok " + result );
				
				if( mComplete != null ) {
					mComplete.argument = result;
					mComplete.sendToTarget();
				}
			}
			else {
				if( AudioManager.getDebugLevel() > 1 )
					System.out.println( "AUDIO: xlate failed, no data" );
				
				if( mFailed != null ) mFailed.sendToTarget();
			}
	    } 
		else {
			if( AudioManager.getDebugLevel() > 1 )
				System.out.println( "AUDIO: xlate aborted" );
			
			if( mFailed != null ) mFailed.sendToTarget();
		}
    }
	
	void abort( boolean terminate )
	{
		// With terminate true the failed event is dropped, so the thread ends without notifying
		// anyone.
		if( terminate ) mFailed = null;
		mAbort = true;
	}
	
	private Event mFailed;
	private Event mComplete;
	private boolean mAbort;
	private int mProgress;
	private int mLastProgress;
}
