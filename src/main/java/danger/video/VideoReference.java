package danger.video;

import danger.vm.SysReference;

/**
 * <P>
 * A convenience class for disposing PlayableVideo objects, and watching them get disposed.
 * </P>
 * 
 * @see danger.vm.SysReference
 * @see AbstractPlayableVideo
 */
class VideoReference extends SysReference {
    
    int mReference;
    
    /**
     * <P>
     * The constructor.
     * </P>
     * @param referent The object associated with this reference
     * @param reference The video handle to dispose
     */
    public VideoReference(final Object referent, final int reference) {
        // The video handle is kept separately from the referent, so dispose can still release it.
        super(referent);
        mReference = reference;    
        // This is logged at any nonzero debug level, not only DEBUG_VIDEO.
        if (VideoManager.getDebugLevel() > 0) {
            System.out.println("VIDEO: New reference " + mReference);
        }
    }
    
    /**
     * dispose releases the handle through AbstractPlayableVideo, using only the stored int.
     */
    public void dispose() {
        // Release the video behind this handle.
        AbstractPlayableVideo.dispose(mReference);
        if (VideoManager.getDebugLevel() > 0) {
            System.out.println("VIDEO: Disposed reference " + mReference);
        }
    }
}
