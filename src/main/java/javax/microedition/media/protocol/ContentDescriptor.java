/*
 * Holds a content type string fixed at construction and returns it unchanged.
 */
package javax.microedition.media.protocol;

public class ContentDescriptor {
	private final String mContentType;

	public ContentDescriptor(String contentType) {
		mContentType = contentType;
	}

	public String getContentType() {
		return mContentType;
	}
}
