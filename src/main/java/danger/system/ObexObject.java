package danger.system;

/**
* An object (typically some sort of file like a picture or document)
* exchanged via OBEX.
*/

public class ObexObject
{
    // our copies of the various bits of information
    public String path;
    /**
     * Its extension after the last dot selects the receiving handler.
     */
    public String name;
    public String type;
    public byte[] data;

}
