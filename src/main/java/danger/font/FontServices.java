/*
 * Debug command handler named "font" whose public ipc methods, invoked as the "send font ..."
 * commands shown in their usage texts, set the current font size, list installed font names, print
 * a font's metrics, or open a details or speed-test window for a font. Each command requires
 * exactly one argument; otherwise it prints its usage and returns. Query, details and speed all
 * look up a font by the same name string through Font.findFont and report when it is missing. One
 * instance is created lazily by register and kept in sRegistered.
 */
package danger.font;

import danger.app.IPCDebugHandler;
import danger.ui.Font;

class FontServices
    extends IPCDebugHandler
{
    FontServices()
    {
        super("font");
    }

    /**
     * Idempotent: a second call finds sRegistered already set and creates nothing, so only one
     * handler named "font" is ever constructed.
     */
    static void register()
    {
        if (sRegistered == null)
            sRegistered = new FontServices();
    }

    public void ipcSetSize(String args[])
    {
        if (args.length != 1) {
            System.out.println("Usage: send font set-size [font-size]");
            return;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric argument such as "big",
        // and nothing here catches it.
        FontManager.setCurrentFontSize(Integer.parseInt(args[0]));
    }

    public void ipcInfo(String args[])
    {
        if (args.length != 1) {
            System.out.println("Usage: send font info [command]");
            System.out.println("command:");
            System.out.println("   all   - Display installed fonts.");
            System.out.println("   ttf   - Display truetype fonts.");
            System.out.println("   bit   - Display bitmap fonts.");
            return;
        }
        // font type selector passed to Font.getFontNames
        int type = 0;
        // Matching ignores case, so "TTF" works; any other word leaves type at 0, and the method
        // then prints nothing at all.
        if (args[0].equalsIgnoreCase("all"))
            type = 1;
        else if (args[0].equalsIgnoreCase("ttf"))
            type = 5;
        else if (args[0].equalsIgnoreCase("bit"))
            type = 9;

        if (type != 0) {
            String[] fonts = Font.getFontNames(type);
            System.out.println("Installed fonts:");
            for (int n = 0; n < fonts.length; ++n) {
                System.out.println(" " +  fonts[n]);
            }
        }
    }

    public void ipcQuery(String args[])
    {
        if (args.length != 1) {
            System.out.println("Usage: send font query [fontFamily-style-size]");
            return;
        }

        // The argument is passed whole as a single name; the usage text shows its form as
        // family-style-size.
        Font font = Font.findFont(args[0], false);
        if (font != null) {
            System.out.println("Font details: " + args[0]);
            System.out.println("  family " + font.getFamily());
            System.out.println("  name " + font.getName());
            System.out.println("  style (" + font.getStyle() + ") " + Font.styleToString(font.getStyle()));
            System.out.println("  family " + font.getFamily());
            System.out.println("  gap " + font.getGap());
            System.out.println("  charWidth " + font.charWidth('A'));
            System.out.println("  height " + font.getHeight());
            System.out.println("  ascent " + font.getAscent());
            System.out.println("  descent " + font.getDescent());
            System.out.println("  scalable " + font.isScalable());
            Font.GlyphMetrics gm = new Font.GlyphMetrics();

            // The ttf block prints only when getMetrics fills gm for 'A' and returns true;
            // otherwise only the basic metrics above appear.
            if (font.getMetrics('A', gm)) {
                System.out.println("  ttf metrics:");
                // Each glyph metric is divided by 0x10000, which reads it as 16.16 fixed point: a
                // raw value of 0x18000 prints as 1.5.
                System.out.println("   leftBearing " + ((double)gm.getLeftBearing())/((double)0x10000));
                System.out.println("   rightBearing " + ((double)gm.getRightBearing())/((double)0x10000));
                System.out.println("   width " + ((double)gm.getWidth())/((double)0x10000));
                System.out.println("   height " + ((double)gm.getHeight())/((double)0x10000));
                System.out.println("   ascent " + ((double)gm.getAscent())/((double)0x10000));
                System.out.println("   descent " + ((double)gm.getDescent())/((double)0x10000));
                System.out.println("   advance " + ((double)gm.getAdvance())/((double)0x10000));
            }
            gm = null;
            font = null;
        }
        else
            System.out.println("Could not find Font " + args[0]);
    }

    public void ipcDetails(String args[])
    {
        if (args.length != 1) {
            System.out.println("Usage: send font details [fontFamily-style-size]");
            return;
        }

        Font font = Font.findFont(args[0], false);
        if (font != null) {
            // The window is constructed and shown for its side effects; no reference to it is kept
            // here.
            new FontDetailsWindow(font);
        } else
            System.out.println("Could not find Font " + args[0]);
    }

    public void ipcSpeed(String args[])
    {
        if (args.length != 1) {
            System.out.println("Usage: send font speed [fontFamily-style-size]");
            return;
        }

        Font font = Font.findFont(args[0], false);
        if (font != null) {
            new FontSpeedWindow(font);
        } else
            System.out.println("Could not find Font " + args[0]);
    }

    /**
     * Holds the single registered handler so that register can tell whether it has already run.
     */
    private static FontServices sRegistered;
}
