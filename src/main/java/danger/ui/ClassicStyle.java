/*
 * Draws the classic look's frames, backgrounds and selection highlights by overriding Style's draw
 * methods. Each method takes its colors from the passed Style, or from the dialog, and fills or
 * outlines rounded rectangles. Many methods change the caller's Rect in place as they step through
 * inset and translated layers, so the rect holds the last layer's bounds afterwards. Only the icon
 * picker and dialog frames save and restore the pen state around their drawing.
 */
package danger.ui;

import danger.internal.BitmapIDs;
import danger.internal.StyleResources;
import danger.system.Bitmaps;

/**
 * A style based on the "classic" Danger UI.
 */
public class ClassicStyle extends Style {

    /**
     * Corner arc for the rounded fill behind a focused menu item and behind a list selection.
     */
    private static final int MENU_SELECTION_ARC_SIZE = 3;
    /**
     * Corner arc for the rounded checkbox background fill.
     */
    private static final int CHECK_BOX_SELECTION_ARC_SIZE = 3;

    public ClassicStyle() {
        separateAttributes();
        // Called after separateAttributes, so the default widget colors are loaded into the
        // attributes that call set up.
        setDefaultColors(StyleResources.ID_WIDGET_STYLE);
    }
      
// ----------------------------------------------------------------------------
//  Overrideable draw methods.
// ----------------------------------------------------------------------------

    public void drawViewFrame(Pen pen, Style style, Rect rect, boolean inFocus, boolean inChooser, int arcSize, boolean rounded, boolean down) {
        // Unpacks the rect into its four edges for the inherited drawRoundedBox and passes every
        // flag through unchanged.
        drawRoundedBox(pen, style, rect.left, rect.top, rect.right, rect.bottom, inFocus, inChooser, arcSize, rounded, down);
    }
    
    public void drawDialogBackground(Pen pen, Style style, Rect r) {
        pen.setColor(style.getBackgroundColor(false));
        pen.fillRect(r);
    }
  
    public void drawMenuBackground(Pen pen, Style style, Rect r, boolean inFocus, boolean inChooser) {
        // The focus and chooser flags are not used, so the background is always style color 0 with
        // a 7-pixel arc.
        pen.setColor(style.getColor(0));
        pen.fillRoundRect(r, 7, 7);
    }

    public void drawIconPickerWindowFrame(Pen pen, Style style, Rect r, View client, boolean inFocus, boolean inChooser, boolean rounded) {
        // The push is matched by the pop at the end, which undoes the 2-pixel pen size.
        pen.push();
        pen.setSize(2, 2);
        // Trace with r = (0,0,100,50): the outline is drawn at (1,1,99,49), and the translate
        // moves r to (0,0,98,48).
        r.inset(1, 1);
        int outlineColor = style.getColor(47);
        pen.setColor(outlineColor); 
        pen.drawRoundRect(r, 3, 3);
        r.translate(-1, -1);
  
        r.left++;
        r.top++;
        // The top-left shift plus this inset gives the fill area (2,2,97,47) in the trace.
        r.inset(1, 1);
        int inRectColor = style.getBackgroundColor(false);
        pen.setColor(inRectColor);
        pen.fillRect(r);
        // Expanding by 2 and trimming right and bottom gives (0,0,98,48) for the second outline,
        // and r keeps these bounds on return.
        r.inset(-2, -2);
        r.right--;
        r.bottom--;
        int shadowColor = style.getColor(48);
        pen.setColor(shadowColor);
        pen.drawRoundRect(r, 3, 3);
        pen.pop();
    }
    
    /**
     * Draws the frame of a dialog window with its drop shadow.
     */ 
    public void drawDialogFrame(Pen pen, Style style, Rect r, DialogWindow dialog) {
        // Every block below changes r in place, so each layer's bounds follow from the previous
        // block.
        pen.push();
        int arcSize = 7;

        {
            // Draw drop shadow background.
            int shadowColor = style.getBackgroundColor(false);
            pen.setColor(shadowColor);
            // Trace with r = (0,0,100,100): this fill covers (2,2,100,100) and the next one
            // (0,0,98,98), clearing the area under the shadow and the frame.
            r.left += 2;
            r.top += 2;
            pen.fillRoundRect(r, arcSize, arcSize);
    
            r.left -= 2;
            r.top -= 2;
            r.right -= 2;
            r.bottom -= 2;
            pen.fillRoundRect(r, arcSize, arcSize);
        }
  
        {
            // Draw drop shadow
            r.right += 2;
            // In the trace r returns to (0,0,100,100) and then becomes (3,3,99,99) for the shadow.
            r.bottom += 2;
            int shadowColor = style.getColor(47);
            pen.setColor(shadowColor);
            r.left += 3;
            r.top += 3;
            r.right--;
            r.bottom--;
            pen.fillRoundRect(r, arcSize, arcSize);
        }
  
        {
            // Draw outer frame.
            r.translate(-2, -2);
            // Translating back 2 puts the frame at (1,1,97,97), so the shadow shows 2 pixels to
            // its right and below it.
            int frameColor = dialog.getFrameColor();
            pen.setColor(frameColor);
            pen.fillRoundRect(r, arcSize, arcSize);
        }
  
        {
            // Draw background
            r.inset(2);
            // Each inset of 2 also reduces the arc by 2, so the nested corners stay parallel: here
            // the background is (3,3,95,95) with arc 5.
            int bgColor = style.getBackgroundColor(false);
            pen.setColor(bgColor);
            pen.fillRoundRect(r, arcSize-2, arcSize-2);
        }
  
        {
            r.inset(2);
            // The innermost layer, (5,5,93,93) with arc 3 in the trace, is filled with the
            // dialog's title frame color.
            int borderColor = dialog.getTitleFrameColor();
            pen.setColor(borderColor);
            pen.fillRoundRect(r, arcSize-4, arcSize-4);
        }
        pen.pop();    
    }

    public void drawTitleBarBackground(Pen pen, Style style, Rect titleBarRect, TitleBar titleBar) {
        // In the chooser the bar is rounded, and two 8-pixel squares reaching down to the tallest
        // gapless bar height square off its lower corners, so only the top stays rounded.
        if (TitleBar.inChooser()) {
            pen.setColor(style.getColor(59));
            pen.fillRoundRect(titleBarRect, 8, 8);

            int maxHeightNoGap = TitleBar.getMaxHeightNoGap();
            pen.fillRect(0, maxHeightNoGap - 8, 8, maxHeightNoGap);
            pen.fillRect(titleBarRect.right - 8, maxHeightNoGap - 8, titleBarRect.right, maxHeightNoGap);
        } else {
            pen.setColor(style.getColor(56));
            pen.fillRect(titleBarRect);
        }

        // Both branches end with a 2-pixel line just below the bar.
        int titleBarLineColor = style.getColor(56);
        pen.setColor(titleBarLineColor);
        pen.fillRect(titleBarRect.left, titleBarRect.bottom, titleBarRect.right, titleBarRect.bottom + 2);
    }

    /**
     * @hide
     * Draws the title bar pill around a collection of buttons.
     */
    public void drawTitleBarPill(Pen p, Style s, Rect bounds) {
        p.setColor(s.getColor(58));
        p.fillRoundRect(bounds, 8, 8);

        // Fill the lower corners square.
        int mn = TitleBar.getMaxHeightNoGap();
        p.fillRect(0, mn - 8, 8, mn);
        p.fillRect(bounds.right - 8, mn - 8, bounds.right, mn);
    }

    /**
     * Fills the bounds of a marquee.
     */
    public void drawMarqueeBackground(Pen pen, Style style, Rect bounds, View client) {
        pen.setColor(style.getBackgroundColor(false));
        pen.fillRoundRect(bounds, 9, 9);
    }
    
    /**
     * Outlines the bounds of a marquee.
     */
    public void drawMarqueeFrame(Pen pen, Style style, Rect r, View v) {
        // The outline is pulled in 2 on the left, 7 on the right and 3 at the bottom, and r is
        // left changed for the caller.
        r.left += 2;
        r.right -= 7;
        r.bottom -= 3;
        pen.setColor(style.getFrameColor(false));
        pen.setSize(2, 2);
        pen.drawRoundRect(r, 9, 9);
        // The pen is not pushed here, so the size is reset to 1 by hand.
        pen.setSize(1, 1);

        // With the bottom restored, the tail bitmap's right edge lines up with the inset right and
        // its bottom with the original bottom, so it hangs below the outline.
        r.bottom += 3;
        Bitmap arrows = Bitmaps.get(BitmapIDs.ID_MARQUEE_TAIL);
        pen.drawBitmap(r.right - arrows.getWidth(), r.bottom - arrows.getHeight(), arrows);
    }

    public void drawMonthViewBackground(Pen pen, Style style, Rect r, boolean inFocus, boolean inChooser) {
        pen.setColor(style.getFrameColor(inFocus, inChooser));
        pen.fillRoundRect(r, 5, 5);
    }

    public void drawSliderWindowFrame(Pen pen, Style style, Rect r) {
        // Draws the same outline, fill and second outline layers as the icon picker frame, but
        // without push and pop, so the pen stays at size 2 afterwards.
        pen.setSize(2, 2);
        r.inset(1, 1);
        int outlineColor = style.getColor(47);
        pen.setColor(outlineColor); 
        pen.drawRoundRect(r, 3, 3);
        r.translate(-1, -1);
  
        r.left++;
        r.top++;
        r.inset(1, 1);
        int inRectColor = style.getBackgroundColor(false);
        pen.setColor(inRectColor);
        pen.fillRect(r);
        r.inset(-2, -2);
        r.right--;
        r.bottom--;
        int shadowColor = style.getColor(48);
        pen.setColor(shadowColor);
        pen.drawRoundRect(r, 3, 3);
    }

    public void drawPickerWindowFrame(Pen pen, Style style, Rect r, View client) {
        // Draws the same layers as the slider frame, and the pen likewise stays at size 2
        // afterwards.
        pen.setSize(2, 2);
        r.inset(1, 1);
        int outlineColor = style.getColor(47);
        pen.setColor(outlineColor); 
        pen.drawRoundRect(r, 3, 3);
        r.translate(-1, -1);
  
        r.left++;
        r.top++;
        r.inset(1, 1);
        int inRectColor = style.getBackgroundColor(false);
        pen.setColor(inRectColor);
        pen.fillRect(r);
        r.inset(-2, -2);
        r.right--;
        r.bottom--;
        int shadowColor = style.getColor(48);
        pen.setColor(shadowColor);
        pen.drawRoundRect(r, 3, 3);
    }

    public void drawDatePickerWindowFrame(Pen pen, Style style, Rect r) {
        pen.setSize(2, 2);
        r.inset(1, 1);
        int outlineColor = style.getColor(47);
        pen.setColor(outlineColor); 
        pen.drawRoundRect(r, 3, 3);
        // Grows r back to its original bounds and fills all of it with color 48 over the outline
        // just drawn.
        r.inset(-1, -1);
        int shadowColor = style.getColor(48);
        pen.setColor(shadowColor);
        pen.fillRoundRect(r, 3, 3);

        int bgColor = style.getBackgroundColor(false);
        pen.setColor(bgColor);
        Font font = DatePickerWindow.sTitleFont;
        // Title band height is the font's ascent plus descent plus 3, for example 10 + 3 + 3 = 16.
        // The background fill starts there and leaves the band and a 2-pixel bottom edge in color
        // 48.
        int titleBarH = font.getAscent() + font.getDescent() + 3; 
        pen.fillRoundRect(2, titleBarH, r.right, r.bottom - 2, 3, 3);
    }

    /**
     * Draws the selection background of the focused menu item.
     */
    public void drawFocusedMenuItemBackground(Pen pen, Style style, Rect r, View client, boolean add) {
        pen.setColor(style.getColor(30));
        pen.fillRoundRect(r, MENU_SELECTION_ARC_SIZE, MENU_SELECTION_ARC_SIZE);
    }

    /**
     * Fills the background of a list selection.
     */
    public void drawListSelectionBackground(Pen pen, Style style, Rect bounds, View client) {
        pen.setColor(style.getColor(30));
        int arcSize = MENU_SELECTION_ARC_SIZE;
        pen.fillRoundRect(bounds, arcSize, arcSize);
    }

    /**
     * @hide
     * Fills the background of a date editor.
     * @param s The editor's style.
     * @param bounds The edit rect.
     * @param isInteractive Whether the editor is drawn with a frame and picker arrows.
     * @param focused Whether the editor is focused.
     */
    public void drawDateEditorBackground(Pen p, Style s, Rect bounds, boolean isInteractive, boolean focused) {
        // An interactive editor gets a frame-colored fill, then an inner fill inset 2 and pulled a
        // further 7 from the right, leaving a strip for the picker arrows.
        if (isInteractive) {
            p.setColor(s.getFrameColor(focused));
            p.fillRoundRect(bounds, 2, 2);
            bounds.inset(2, 2);
            bounds.right -= 7;
            p.setColor(s.getBackgroundColor(false));
            p.fillRoundRect(bounds, 2, 2);

            // The arrows start 2 past the inner fill's right edge and are centered vertically:
            // with top 10, bottom 30 and an arrow height of 8, y = (10+30-8)/2 = 16.
            Style.drawPickerArrows(p, s, bounds.right + 2, (bounds.top + bounds.bottom - getPickerArrowsHeight()) / 2, focused);
        } else {
            p.setColor(s.getBackgroundColor(false));
            p.fillRoundRect(bounds, 2, 2);
            p.setColor(s.getColor(10));
            p.drawRoundRect(bounds, 2, 2);
            // Reuses bounds as a bar along the right edge, from right-6 to right-1, filled in
            // color 10.
            bounds.left = bounds.right - 6;
            bounds.right -= 1;
            p.fillRect(bounds);
        }
    }

    /**
     * Fills the background of a checkbox.
     */
    public void drawCheckBoxBackground(Pen pen, Style style, Rect bounds, boolean checked, boolean inFocus) {
        // The fill color depends on both the checked state and the focus.
        pen.setColor(style.getBackgroundColor(checked, inFocus));
        pen.fillRoundRect(bounds, CHECK_BOX_SELECTION_ARC_SIZE, CHECK_BOX_SELECTION_ARC_SIZE);
    }

    public void drawIconPickerSelectionBackground(Pen pen, Style style, Rect bounds, View client) {
        pen.setColor(style.getColor(30));
        int arcSize = 2;
        pen.fillRoundRect(bounds, arcSize, arcSize);
    }

    public void drawButtonFrame(Pen pen, Style style, Rect r, boolean inFocus, boolean inChooser, boolean pressed) {
        // Always uses arc 3 with rounded corners and passes !pressed as down, so a pressed button
        // is drawn with down false.
        drawViewFrame(pen, style, r, inFocus, inChooser, 3, true, !pressed);
    }

// DUMMIES

    public void drawPopupMenuBackground(Pen pen, Style style, Rect contentBounds, boolean pressed, boolean hasTitle, boolean hasButton) {
    }
}
