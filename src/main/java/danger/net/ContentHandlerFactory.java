package danger.net;

/**
 *  An abstract base class for creating content handler factories.
 */
public abstract class ContentHandlerFactory
{

    /**
     * This is the method that returns a ContentHandler for an object of MIME
     * type mimetype.
     *
     * @param mimetype identifies the MIME type of the object involved.
     * @returns an appropriate ContentHandler
     */
    public abstract ContentHandler createContentHandler(String mimetype);
}
