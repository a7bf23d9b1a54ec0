/*
 * Holds one shared RadioInterface returned by getRadioInterface; resetAPN and setDataEnable do
 * nothing, and safeToEnterSleep always returns false.
 */
package danger.system;

public class RadioInterface {

    public static RadioInterface getRadioInterface() {
        return sRadioInterface;
    }

    public void resetAPN(String apn) {
    }

    public void setDataEnable(boolean aState) {
    }

    public boolean safeToEnterSleep() {
        return false;
    }

    private native void _reset_apn(String name);

    private native void _set_data_enable(boolean state);

    private native boolean _safe_to_enter_sleep();

    private static RadioInterface sRadioInterface = new RadioInterface();
}
