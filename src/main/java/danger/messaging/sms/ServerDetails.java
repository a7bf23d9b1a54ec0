package danger.messaging.sms;

/**
 * Mutable send settings passed to SMSServerServices.sendServerCommand. Ints are not range-checked
 * against the constants below, and null ports mean no port is sent unless the message itself
 * carries one.
 */
public class ServerDetails {
    private String address;
    private Integer sourcePort;
    private Integer destinationPort;
    private int messageClass;
    private int dataType;
    private int encoding;
    private boolean requestReply;
    private boolean requestDeliveryReport;

    //constants
    public static final int ENCODING_8_BIT = 1;
    /**
     * Values passed to the encoding field.
     */
    public static final int ENCODING_7_BIT = 0;

    /**
     * Values passed to the message class field.
     */
    public static final int MESSAGE_CLASS_IMMED_DISPLAY = 0;
    public static final int MESSAGE_CLASS_ME_SPECIFIC = 1;
    public static final int MESSAGE_CLASS_SIM_SPECIFIC = 2;
    public static final int MESSAGE_CLASS_TE_SPECIFIC = 3;
    public static final int MESSAGE_CLASS_UNSPECIFIED = 4;


    /**
     * Values passed to the data type field.
     */
    public static final int DATA_TYPE_NORMAL = 0;
    public static final int DATA_TYPE_VOICESTREAM_NORMAL = 1;
    public static final int DATA_TYPE_RINGTONE = 2;
    public static final int DATA_TYPE_OPERATOR_LOGO = 3;
    public static final int DATA_TYPE_CLI_LOGO = 4;
    public static final int DATA_TYPE_EMAIL_NOTIFICATION = 5;
    public static final int DATA_TYPE_VCARD = 6;
    public static final int DATA_TYPE_VCAL = 7;
    public static final int DATA_TYPE_DANGER_EXCAVATE_TONE = 8;
    public static final int DATA_TYPE_WAP_PUSH_CLIENT = 9;
    public static final int DATA_TYPE_NOKIA_PICTURE = 10;
    public static final int DATA_TYPE_BREW = 11;
    public static final int DATA_TYPE_TALKNOW = 12;
    public static final int DATA_TYPE_AIM_MESSAGE = 13;
    public static final int DATA_TYPE_MY5 = 14;

    /**
     * Constructor
     *
     * @param address the address
     * @param sourcePort the source port
     * @param destinationPort the destination port
     * @param messageClass the message class
     * @param dataType the data type
     * @param encoding the encoding
     * @param requestReply a boolean indicating wether to request a reply from the recipient
     * @param requestDeliveryReport a boolean indicating wether to request a delivery report
     */
    public ServerDetails(String address, Integer sourcePort, Integer destinationPort, int messageClass, int dataType, int encoding, boolean requestReply, boolean requestDeliveryReport) {
        this.address = address;
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.messageClass = messageClass;
        this.dataType = dataType;
        this.encoding = encoding;
        this.requestReply = requestReply;
        this.requestDeliveryReport = requestDeliveryReport;

    }

    /**
     *
     * @return the address as a string
     */
    public String getAddress() {
        return address;
    }

    /**
     *
     * @param address the address
     */
    public void setAddress(String address) {
        this.address = address;

    }

    /**
     *
     * @return  the source port
     */
    public Integer getSourcePort() {
        return sourcePort;

    }

    /**
     *
     * @param sourcePort the source port
     */
    public void setSourcePort(Integer sourcePort) {
        this.sourcePort = sourcePort;
    }

    /**
     *
     * @return the destination port
     */
    public Integer getDestinationPort() {
        return destinationPort;
    }

    /**
     *
     * @param destinationPort the destination port
     */
    public void setDestinationPort(Integer destinationPort) {
        this.destinationPort = destinationPort;
    }

    /**
     *
     * @return the message class
     */
    public int getMessageClass() {
        return messageClass;
    }

    /**
     *
     * @param messageClass the message class
     */
    public void setMessageClass(int messageClass) {
        this.messageClass = messageClass;
    }

    /**
     *
     * @return the data type
     */
    public int getDataType() {
        return dataType;
    }

    /**
     *
     * @param dataType the data type
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     *
     * @return the encoding
     */
    public int getEncoding() {
        return encoding;
    }

    /**
     *
     * @param encoding the encoding
     */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }


    /**
     *
     * @return the request reply
     */
    public boolean getRequestReply() {
        return requestReply;
    }

    /**
     *
     * @param requestReply the request reply
     */
    public void setRequestReply(boolean requestReply) {
        this.requestReply = requestReply;
    }

    /**
     *
     * @return the request delivery report
     */
    public boolean getRequestDeliveryReport() {
        return requestDeliveryReport;
    }

    /**
     *
     * @param requestDeliveryReport the request delivery report 
     */
    public void setRequestDeliveryReport(boolean requestDeliveryReport) {
        this.requestDeliveryReport = requestDeliveryReport;
    }
}
