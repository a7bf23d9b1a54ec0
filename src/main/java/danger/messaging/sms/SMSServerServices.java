/*
 * Sends an SMS to a server address through the "SMS" registrar service, with no user interface, by
 * packing a ServerDetails target and a message into one IPC request.
 */
package danger.messaging.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

public class SMSServerServices {


    /**
     * The recipient is a one-element array holding the details address. The body is added only for
     * byte[] or String bodies. Booleans are sent as 1 or 0. For each port the message value wins,
     * the details value is the fallback, and no item is added when both are null. Saving to the
     * sent folder is always 0, and the action event goes to Registrar.sendMessage.
     */
    public static void sendServerCommand(ServerDetails details, SMSMessage msg, Event action) {
        IPCMessage ipcMsg = new IPCMessage();

        ipcMsg.addItem("action", "send-noui");

        //add recipient
        ipcMsg.addItem("recipients", new String[]{details.getAddress()});

        //add message body
        if (msg.getBody() instanceof byte[]) {
            ipcMsg.addItem("body", (byte[]) msg.getBody());
        } else if (msg.getBody() instanceof String) {
            ipcMsg.addItem("body", (String) msg.getBody());
        }

        //add request reply
        ipcMsg.addItem("request-reply", (details.getRequestReply() ? 1 : 0));

        //add delivery report
        ipcMsg.addItem("delivery-report", (details.getRequestDeliveryReport() ? 1 : 0));

        //add message class
        ipcMsg.addItem("message-class", details.getMessageClass());

        //add source port
        if (msg.getSourcePort() != null) {
            ipcMsg.addItem("src-port", msg.getSourcePort().intValue());
        } else if (details.getSourcePort() != null) {
            ipcMsg.addItem("src-port", details.getSourcePort().intValue());
        }

        //add dest port
        if (msg.getDestinationPort() != null) {
            ipcMsg.addItem("dst-port", msg.getDestinationPort().intValue());
        } else if (details.getDestinationPort() != null) {
            ipcMsg.addItem("dst-port", details.getDestinationPort().intValue());
        }

        //add encoding
        ipcMsg.addItem("encoding", details.getEncoding());

       //add data type
        ipcMsg.addItem("data-type", details.getDataType());

        //add save to sent folder
        ipcMsg.addItem("save-to-sent-folder", 0);



        //send
        Registrar.sendMessage("SMS", ipcMsg, action);


    }


}
