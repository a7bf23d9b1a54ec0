/*
 * Gives Bluetooth icons negative int IDs in a -14000 range, well below the bitmap IDs in
 * BitmapIDs. As interface constants they are copied into every class that reads them.
 */
package danger.internal;

public interface BluetoothResources {

    // Icon
    public static final int ID_ICON_BT_CELL =  -14000;
    public static final int ID_ICON_BT_HANDSFREE =  -14001;
    public static final int ID_ICON_BT_HEADSET =  -14002;
    public static final int ID_ICON_BT_KEY =  -14003;
    public static final int ID_ICON_BT_PDA =  -14004;
    public static final int ID_ICON_BT_SIGNAL_1 =  -14005;
    public static final int ID_ICON_BT_SIGNAL_2 =  -14006;
    public static final int ID_ICON_BT_SIGNAL_3 =  -14007;
    public static final int ID_ICON_BT_CAR =  -14008;
    public static final int ID_ICON_BLUETOOTH_ON =  -14009;
    public static final int ID_ICON_BLUETOOTH_ON_INVERTED =  -14010;

    // Title bar icons
    public static final int ID_ICON_BT_HANDSFREE_TITLEBAR =  -14012;
    public static final int ID_ICON_BT_HEADSET_TITLEBAR =  -14013;
    public static final int ID_ICON_BT_CAR_TITLEBAR =  -14014;

    public static final int ID_ICON_BT_COMPUTER =  -14015;

}
