/*
 * Holds a dialog received from the network: an expiration time, a title, body text and an optional
 * details title and text. readFromStream fills the five fields, while writeToStream writes
 * nothing, so objects of this type are only read from a stream. setData fills the same fields
 * directly.
 */
package danger.system;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

//
// The dialog data that we download from the server.
//
public class SystemDialogFromNetwork implements Storable
{
    public void    writeToStream(ObjectOutputStream oos) throws IOException {}
    /**
     * Reads one int and then four strings in a fixed order, which must match the sender's layout;
     * the version argument is ignored.
     */
    public void    readFromStream(ObjectInputStream ois, int version) throws IOException {
	m_expirationTime = ois.readInt();
	m_title = ois.readString();
	m_text = ois.readString();
	m_detailsTitle = ois.readString();
	m_detailsText = ois.readString();
    }
    
    public void    setData(int expiration, String title, String text, String detailsTitle, String detailsText) {
	m_expirationTime = expiration;
	m_title = title;
	m_text = text;
	m_detailsTitle = detailsTitle;
	m_detailsText = detailsText;
    }

    /**
     * The ID and version are what this type reports through Storable.
     */
    public int     getClassID()      { return 74; }
    public int     getClassVersion() { return 1; }
    
    public int    getExpirationTime() { return m_expirationTime; }
    public String getTitle() { return m_title; }
    public String getText() { return m_text; }
    public String getDetailsTitle() { return m_detailsTitle; }
    public String getDetailsText() { return m_detailsText; }
    /**
     * True only when the details text is non-null and non-empty; the details title is not checked.
     */
    public boolean    hasMoreDetails() { return m_detailsText != null && m_detailsText.length() != 0; }

    int	   m_expirationTime;
    String m_title;
    String m_text;
    String m_detailsTitle;
    String m_detailsText;
}
