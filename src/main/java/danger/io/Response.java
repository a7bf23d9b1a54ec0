package danger.io;

import java.io.IOException;

/**
 * Response
 * 
 * Response is a simple container for holding a response to a
 * request to a Service.
 */
public class Response implements Storable 
{
  /** The sequence number of the request to which this is a response */
  public short           mRequestSequence;
  
  /** The original request */
  public Storable        mRequest;
  
  /** The response objects returned by the server */
  public Storable[]      mResponses;
    
  /**
   * mRequest is never written or read by writeToStream() or readFromStream(), so it stays local to
   * this side.
   */
  void setRequest(Storable requestObject)
  {
    mRequest = requestObject;
  }
  
  void setRequestSequence(short sequence)
  {
    mRequestSequence = sequence;
  }
  
  void setResponse(Storable[] responseObjects)
  {
    mResponses = responseObjects;
  }
 
  // -----------------------------------------------------------------------
  // Storable
  // -----------------------------------------------------------------------

  /**
   * Writes the response to the stream.
   *
   * @param out The stream to which the response is written
   */
  public void writeToStream(ObjectOutputStream out) throws IOException
  {
    // write sequence number
    out.writeShort(mRequestSequence);

    // write responses
    if (mResponses != null) {
      // The count is sent as a signed 16-bit value, so at most 32767 responses round-trip.
      // readFromStream() rejects negative counts.
      short length = (short) mResponses.length;
      out.writeShort(length);
      for (int i=0; i<length; i++)
        out.writeObject(mResponses[i]);
    } else {
      // A null array and an empty array both write a count of 0. Reading either back gives an
      // empty array, never null.
      out.writeShort((short) 0);
    }
  }

  /**
   * Initialize the response from the stream.  At this point the stream is
   * positioned just after the class ID and version have been read.
   *
   * @param in The stream from which the response is read
   */
  public void readFromStream(ObjectInputStream in, int version) 
    throws IOException
  {
    // read sequence number
    mRequestSequence = in.readShort();
     
    // read responses
    short length = in.readShort();
    if (length < 0)
      throw new ReadException("Invalid response count: " + length);
    mResponses = new Storable[length];
    for (int i=0; i<length; i++)
      mResponses[i] = in.readObject();
  }
   
  /**
   * Reads only the sequence number, also storing it, and leaves the stream at the response count.
   */
  short peekRequestSequence(ObjectInputStream in, int version) 
    throws IOException
  {
    // read sequence number
    mRequestSequence = in.readShort();
    
    return mRequestSequence;
  }
 
  // -----------------------------------------------------------------------
  // Storable interface
  // -----------------------------------------------------------------------

  public int getClassID() 
  { 
    return NetworkObject.TYPE_RESPONSE; 
  }
  
  public int getClassVersion() 
  { 
    return 1; 
  }

}
