/*
 * A field-only record for a window: its window, application and listener, links to the neighboring
 * records above and below, four offsets, a bit set of state flags, a cached bitmap and a rectangle
 * list.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Listener;

public final class Shadow
{
    Shadow above,below;

    Window     window;
    Application app;
    Listener   handler;

    int dLeft,dTop,dRight,dBottom;

    // bits of flags
    static final int VISIBLE     = (1<< 0);
    static final int FULLSCREEN  = (1<< 1);
    static final int FLOATING    = (1<< 2);
    static final int TITLED      = (1<< 3);
    static final int DIRTY       = (1<< 4);
    static final int SPECIAL     = (1<< 5);
    static final int UNRESPONSIVE= (1<< 6);
    static final int UNLOADING   = (1<< 7);
    static final int SYSTEM      = (1<< 8);
    static final int PAINTING    = (1<< 9);
    static final int NOTIFIED    = (1<<10);

    /**
     * Any combination of the single-bit constants above.
     */
    int flags;

    Bitmap cache;

    int[] rlist;
    Rect  current;
}
