package danger.contacts;

import danger.SystemStrings;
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

        this.setTitle(StringFormat.fromRsrc(SystemStrings.FAVORITES_CONFIRMATION_TITLE, bundleName));

        switch(type)
        {
            case FAVORITE_EXISTS:
                isCancelableAlert = false;
                bundleMsgId = SystemStrings.FAVORITES_CONF_ALREADY_EXISTS_MESSAGE;
            break;

            case ADD_MODE:
                bundleMsgId = SystemStrings.FAVORITES_CONF_ADD_MESSAGE;
            break;

            case REPLACE_MODE:
                bundleMsgId = SystemStrings.FAVORITES_CONF_REPLACE_MESSAGE;
            break;

            case EDIT_MODE:
                bundleMsgId = SystemStrings.FAVORITES_CONF_EDIT_MESSAGE;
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
