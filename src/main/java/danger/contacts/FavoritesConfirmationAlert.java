package danger.contacts;

import danger.app.Event;
import danger.app.Registrar;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.util.format.StringFormat;

public class FavoritesConfirmationAlert extends AlertWindow
{
    public static final int NONE = 0;
    public static final int ADD_MODE = 1;
    public static final int EDIT_MODE = 2;
    public static final int REPLACE_MODE = 3;
    public static final int FAVORITE_EXISTS = 4;

    public FavoritesConfirmationAlert(int type, String number, String nickName, Event okEvent, Event cancelEvent)
    {
        int bundleMsgId = 0;
        boolean isCancelableAlert = true;

        String bundleName = "";
        try
        {
            bundleName = Registrar.getMy5Bundle().getDisplayName();
        }
        catch(Exception e) {}

        this.setTitle(StringFormat.fromRsrc(-9078, bundleName));

        switch(type)
        {
            case FAVORITE_EXISTS:
                isCancelableAlert = false;
                bundleMsgId = -9092;
            break;

            case ADD_MODE:
                bundleMsgId = -9079;
            break;

            case REPLACE_MODE:
                bundleMsgId = -9080;
            break;

            case EDIT_MODE:
                bundleMsgId = -9086;
            break;

            case NONE:
            default:
            break;
        }

        if (bundleMsgId != 0)
        {
            this.setMessage(Strings.get(bundleMsgId));
            this.setMessageFormatText(bundleName, number, nickName);
        }

        int style = 4;

        this.addFrameButton( 0, (String)null, style, 0, 0, null, '\u0002' );
        if (okEvent != null)
        {
            this.setEventForFrameButtonWithID(0, okEvent);
        }

        setShowCancel(isCancelableAlert);
        if (isCancelableAlert && cancelEvent != null)
        {
            this.setCancelButtonEvent(cancelEvent);
        }
    }
}
