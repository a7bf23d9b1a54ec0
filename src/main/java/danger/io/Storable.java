package danger.io;

import java.io.IOException;

/**
 * Storable is the interface for communications-capable objects
 * in the Network API. Any object that is transmitted using the
 * Service or RecordDatabase classes must implement the Storable
 * interface.
 */
public interface Storable
{
  /**
   * Writes the object state to the stream.
   *
   * @param out The stream to which the object data is to be written
   * @exception IOException If an I/O error occurs
   */
  public void writeToStream(ObjectOutputStream out) 
    throws IOException;

  /**
   * Initialize the object from the stream. At this point the stream
   * is positioned just after the class ID and version have been
   * read, so it's up to the object to correctly read the attributes
   * here in the same order and format in which they were written
   * in writeToStream().
   *
   * @param in The stream from which the object is read
   * @param version The version number (as returned by getClassVersion) 
   *   of the object that was written by writeToStream(). This is used by
   *   the implementing class to allow for older (currently installed) versions
   *   to coexist with newer versions.
   * @exception IOException if I/O exception occurs
   */
  public void readFromStream(ObjectInputStream in, int version) 
    throws IOException;

  /**
   * Returns the class id for the object. Notice that the class ID
   * is not written by the object, and therefore must be read prior
   * to calling readFromStream, so that readFromStream knows which object
   * it is reading from the stream.
   *
   * A stable ID must be provided for the object to identify it in the record system
   * and in communication with the server.
   *
   * @return The class id
   */
   public int getClassID();

  /**
   * Returns the class version identifier. This is used to allow multiple
   * versions of the same object to exist through the network layer and
   * database. This number should be incremented whenever the object's
   * version has been updated, so that an ObjectInputStream will know which
   * version of the object to instantiate when reading an object from the
   * stream. When reading an object, the version of that object as given
   * by getClassVersion will be read and passed to readFromStream.
   *
   * @return The class version
   */
   public int getClassVersion();

}
