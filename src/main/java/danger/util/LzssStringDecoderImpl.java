package danger.util;

/**
 *  A stateful incremental decoder for LZSS-compressed string data.
 */
/* package */ class LzssStringDecoderImpl extends LzssStringDecoder{

    /**
     * The native decoder keeps all its state in this block; its size has to match what the native
     * side expects.
     */
    private static final int STATE_SIZE = 4128;
    private byte [] decoderState = new byte[STATE_SIZE];

    private static final int OUTPUT_BUFF_INITIAL_SIZE = 500;
    private byte [] outputBuff = new byte[OUTPUT_BUFF_INITIAL_SIZE];
    private int [] outputCount = new int[1];

    private native void initState(byte [] lzssDecoderState); 

    private native byte [] consumeData(byte [] lzssDecoderState, byte [] data, int start, int length,
                                       int consumingDone, byte [] decompressed, int [] numDecompressed);

    public LzssStringDecoderImpl(String enc) {
        super(enc);
        // The native state has to be set up before the first consumeData call.
        initState(decoderState);
    }

    /**
     * Reset internal values & state
     * Use this method to reset the internal objects
     * and state for this object
     */
    public void reset(){
        super.reset();
        initState(decoderState);
    }

    /**
     * Consume data in a stateful, incremental way
     */
    protected boolean consumeData(byte [] data, int offset, int length,
                                  boolean finishConsuming) {

        // The native call may hand back a different buffer, for example a larger one, so the
        // reference is replaced every time.
        outputBuff = consumeData(decoderState, data, offset, length,
        			 (finishConsuming ? 1 : 0),
        			 outputBuff, outputCount);

        // A negative count means decoding failed; zero means success with no new output yet.
        if (outputCount[0] < 0) {
            return false;
        } else {
            decodedOutputStream.write(outputBuff, 0, outputCount[0]);
            return true;
        }
    }
}
