package danger.messaging.email;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.format.DateFormat;

public class EMailMessage extends Message
{
    /**
     * The super constructor sets the timestamp to now, and the later setTimestamp overrides it,
     * with null falling back to the current date.
     */
    public EMailMessage(Address[] senders, Address[] recipients, String subject, String body, Date timestamp, int size, int referenceID, MessageType type, MessageStatus status) {
        super( senders, recipients, body, type );
        setStatus( status );
        setSubject(subject);
        setBody(body);
        // The int is boxed, so the reference always holds a non-null Integer.
        setReferenceID( new EMailReferenceID( referenceID ));
        setSize(size);
        setTimestamp(timestamp);
    }

   public EMailMessage(Address[] senders, Address[] recipients, String subject, String body, MessageType type, MessageStatus status) {
        super( senders, recipients, body, type );
        setStatus( status );
        setSubject(subject);
        setBody(body);
        // No reference here, so getReferenceID throws NullPointerException for messages built this
        // way.
        setReferenceID( null );
        setSize( 0 );
        setTimestamp( null );
    }

    //Overrides from Base Message
    /**
     * Returns a summary of the body of the Email Message
     * @return the body as a truncated String; byte array bodies are rendered as hex
     */
    public String getSummary() {
        // With no body the summary is the literal "Empty", never null.
        if(this.mEMailBody == null) {
            return "Empty";
        }
        String body="";

        // Format 1 bodies are rendered as two hex digits per byte; formats 2 and 3 yield "", which
        // the truncation below leaves empty.
        if(this.mEMailMsgFormat == 0) {
            body = (String) this.mEMailBody;
        } else if(this.mEMailMsgFormat == 1) {
            byte bodytoarray[] = (byte[])this.mEMailBody;
            for(int i=0; i<bodytoarray.length; i++) {
                body= body+GSMStrings.toHexString(bodytoarray[i],2);
            }
        }
        return truncateLine(body);
    }

    public String truncateLine(String text) {
        //Truncate string to TRIM_SIZE and replace non printable characters with space
        //This trimming here will take care of removing the non printable characters
        String result="";
        try {
            if(text != null && text.length()>0) {
                // At most 90 characters are taken before byte conversion; multi-byte characters
                // can give more bytes than characters.
                String tempString = text.substring(0, Math.min(TRIM_SIZE, text.length()));

                if(tempString == null) {
                    return result;
                } else {
                    byte tempByte[] = tempString.getBytes();
                    for (int i=0;i < tempByte.length;i++) {
                        //Check if its within printable range, if not replace with space
                        if (tempByte[i] < ' ' || tempByte[i]>127) {
                            tempByte[i] = 0x20;
                        }
                    }
                    // Copy the bytes, dropping '-' characters
                    byte finalByte[] = new byte[TRIM_SIZE];
                    int j=0;
                    for (int i=0;i < tempByte.length;i++) {
                        if( j < TRIM_SIZE ) {
                            if(tempByte[i] != '-'){
                                finalByte[j]=tempByte[i];
                                j++;
                            }
                        }
                    }
                    String finalString = new String(finalByte);
                    result = finalString.trim();//Get rid of trailing spaces
                }
            }
        } catch( Exception ex) {
            result="";
            return result;
        }
        // The ellipsis depends on the input length, not on what was kept; e.g. a 120-character
        // body ends in "...".
        if ( text != null && text.length() > TRIM_SIZE){
            result = result +  "...";
        }
        return result;

    }

    public boolean equals( Object aRhs ) {
        if ( aRhs == this ) {
            return true;
        } 
        if ( aRhs == null || getClass() != aRhs.getClass() ) {
            return false;
        }
        // The base check already requires equal timestamp identity, type, senders and recipients.
        if (!super.equals(aRhs)) {
            return false;
        }

        EMailMessage aMessage = ( EMailMessage )aRhs;
        // Array bodies compare by identity, so equal byte contents are unequal.
        if ( mEMailBody != null ? !mEMailBody.equals( aMessage.mEMailBody ) : aMessage.mEMailBody != null ) {
            return false;
        } 
        if ( getSubject() != null ? !getSubject().equals( aMessage.getSubject() ) : aMessage.getSubject() != null ) {
            return false;
        }
        return true;
    }
    
    public int hashCode() {
        int aResult = super.hashCode();
        aResult = 29 * aResult + (mEMailBody != null ? mEMailBody.hashCode() : 0);
        aResult = 29 * aResult + (getSubject() != null ? getSubject().hashCode() : 0);
        return aResult;
    }

    public void dump() {
        // Prints only when debug is on, unlike Message.dump.
        if (this.isDebug()) {
            DEBUG.p(this.toString());
        }
    }

    public String toString() {
        StringBuffer aBuf = new StringBuffer();

        // With debug off, this starts with Object's class@hash text.
        aBuf.append(super.toString());
        String incoming = (this.getType() == MessageType.INCOMING) ? "Incoming Date: " : "   Sent  Date: ";
        aBuf.append(incoming+DateFormat.withFormat( "EEE, d MMM yyyy H:mm:ss z", this.getTimestamp() ) + "\n");
        aBuf.append("        Subject: " + (this.getSubject() != null ? this.getSubject() : "No Subject") + "\n");
        aBuf.append("           Body: " + this.getSummary() + "\n");
        aBuf.append("           Size: " + this.mEmailSize + "\n");
        return aBuf.toString();
    }

    /* EMail Specific Getter & Setter Methods */
    /**
     * Returns the body of the Email Message
     * @return an Object, which may be a String or byte array
     */
    public Object getBody(){
        return this.mEMailBody;
    }

    /**
     * Set the message body as an Object for Email and derive the message format from its type.
     * @param body an Object, which may be a String or byte array.
     */
    public final void setBody(Object body){
        if(body == null) {
            // A null body keeps the previous body; only the format resets to string.
            DEBUG.p("EMail Body is null");
            this.mEMailMsgFormat = 0;
            return ;
        }
        this.mEMailBody = body;
        if(this.mEMailBody instanceof String) {
            this.mEMailMsgFormat = 0;
        } else if(this.mEMailBody instanceof byte[]) {
            this.mEMailMsgFormat = 1;
        } else if(this.mEMailBody instanceof int[]) {
            this.mEMailMsgFormat = 2;
        } else if(this.mEMailBody instanceof char[]) {
            this.mEMailMsgFormat = 3;
        } else {
            // Any other type is treated as a string, and getSummary's cast then throws
            // ClassCastException.
            this.mEMailMsgFormat = 0;
        }
        return;

    }
    public short getMessageFormat() {
        return this.mEMailMsgFormat;
    }

    public void setMessageFormat(short messageFormat) {
        this.mEMailMsgFormat = messageFormat; 
        return;
    }
    public int getReferenceID() {
        // Throws if no reference was set, as in the six-argument constructor.
        return (Integer)getReference().getValue();
    }

    public final void setReferenceID(EMailReferenceID reference) {
        super.setReference( reference );
    }

    /**
     * Returns the size of the Email Message
     */

    public int getSize(){
        return mEmailSize;
    }


    public final void setSize(int size){
        this.mEmailSize = size;
    }

    private Object mEMailBody;
    private int mEmailSize = 0;
    private short mEMailMsgFormat;
    private static final int TRIM_SIZE = 90;

}
