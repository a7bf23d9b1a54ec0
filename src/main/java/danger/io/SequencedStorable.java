package danger.io;

import java.io.IOException;

/**
 * SequencedStorable
 * 
 * SequencedStorable is a Storable that wraps another Storable and adds
 * a sequence number to identify the wrapped Storable.
 */
class SequencedStorable implements Storable 
{
  /** The Storable being transported */
  Storable mObject;
  
  /** The sequence ID of the storable */
  short mSequence;
    
  /**
   * SequencedStorable constructor
   */
  SequencedStorable(Storable object, short sequence) 
  {
    mObject   = object;
    mSequence = sequence;
  }
  
  /**
   * Returns the Storable contained by this object.
   */
  Storable getObject()
  {
    return mObject;
  }
  
  /**
   * Sets the Storable contained by this object.
   */
  void setObject(Storable object)
  {
    mObject = object;
  }
 
  /**
   * Returns the sequence number assigned to this object.
   */
  short getSequenceNumber()
  {
    return mSequence;
  }
  
  /** 
   * Sets the sequence number assigned to this object.
   */
  void setSequenceNumber(short sequence)
  {
    mSequence = sequence;
  }
 
  // -----------------------------------------------------------------------
  // Storable
  // -----------------------------------------------------------------------

  /**
   * Writes the enclosed storable object to the stream.
   *
   * @param out The stream to which the object is written
   */
  public void writeToStream(ObjectOutputStream out) throws IOException
  {  
    // The sequence number is never written here. With no wrapped object, nothing is written at
    // all.
    if (mObject != null) 
      mObject.writeToStream(out);
  }

  /**
   * Initialize the enclosed object from the stream. At this point the stream
   * is positioned just after the class ID and version have been
   * read. Initializes the enclosed storable object in place, so that
   * the caller can get a reference to it.
   *
   * @param in The stream from which the object is read
   */
  public void readFromStream(ObjectInputStream in, int version) 
    throws IOException
  {    
    // With no wrapped object the stream is not consumed, so a caller must set an object of the
    // right class before reading.
    if (mObject != null) 
      mObject.readFromStream(in, version);
  }
   
  // -----------------------------------------------------------------------
  // Storable interface
  // -----------------------------------------------------------------------

  public int getClassID() 
  { 
    // ID and version come from the wrapped object, so the wrapper travels as that object's class.
    // Both are 0 when it is empty.
    if (mObject != null) return mObject.getClassID();
    else                 return 0;
  }
  
  public int getClassVersion() 
  {
    if (mObject != null) return mObject.getClassVersion();
    else                 return 0;
  }

}
