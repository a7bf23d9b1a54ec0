/*
 * Accumulates the bytes that a subclass's incremental consumeData decodes and turns them into a
 * string. Public consumeData and finish both go through a check that rejects calls after finish
 * and out-of-range offsets, then turn a false result from the subclass into DecodeException. Once
 * finish runs, whether it succeeds or throws, every further consume or finish throws
 * ConsumeFinishedException until reset clears both the buffer and the flag.
 */
package danger.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 *  A stateful incremental decoder for LZSS-compressed strings
 */
public abstract class LzssStringDecoder {

    /**
     * Set by finish; only reset clears it.
     */
    private boolean finishedConsume = false;
    protected ByteArrayOutputStream decodedOutputStream = new ByteArrayOutputStream();
    private String encoding = "utf8";

    public LzssStringDecoder(String enc) {
        encoding = enc;
    }

    /**
     * Reset internal values & state
     * Use this method to reset the internal objects
     * and state for this object
     */
    public void reset(){
        decodedOutputStream.reset();
        finishedConsume = false;
    }

    /**
     * Consume data in a stateful, incremental way
     */
    protected abstract boolean consumeData(byte [] data, int offset, int length,
            boolean finishConsuming);

    private boolean consumeDataWithCheck(byte [] data, int offset, int length,
            boolean finishConsuming) {
        if (finishedConsume) {
            throw new ConsumeFinishedException("Can't consumeData after finish.");
        }

        // Rejects a negative offset or a span running past the array end; for example, offset 4
        // with length 8 on a 10-byte array gives 12 > 10.
        if (offset < 0 || ((length+offset) > data.length)) {
            throw new IndexOutOfBoundsException();
        }

        return consumeData(data, offset, length, finishConsuming);
    }

    public void consumeData(byte [] data){
        consumeData(data, 0, data.length);
    }

    public void consumeData(byte [] data, int offset, int length){
        if (!consumeDataWithCheck(data, offset, length, false)) {
            throw new DecodeException("Unable to decode.Need more bytes.");
        }
    }

    public String finish(byte [] data, int offset, int length) throws UnsupportedEncodingException{
        if (!consumeDataWithCheck(data, offset, length, true)) {
            // The flag is set before throwing too, so a failed finish cannot be retried without
            // reset.
            finishedConsume = true;
            throw new DecodeException("Unable to decode.Need more bytes.");
        } else {
            finishedConsume = true;
            return getDecodedStringSoFar();
        }
    }

    public String finish(byte [] data) throws UnsupportedEncodingException{
        return finish(data, 0, data.length);
    }

    public String finish() throws UnsupportedEncodingException {
        return finish(new byte[0]);
    }

    /**
     * Decodes all bytes gathered so far with the constructor's encoding; it may be called before
     * finish.
     */
    public String getDecodedStringSoFar() throws UnsupportedEncodingException {
        return decodedOutputStream.toString(encoding);
    }

    public class DecodeException  extends RuntimeException {
        public DecodeException(String error) {
            super(error);
        }
    }

    public class ConsumeFinishedException  extends RuntimeException {
        public ConsumeFinishedException(String error) {
            super(error);
        }
    }

}
