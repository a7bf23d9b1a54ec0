package danger.ui;

import danger.util.ArrayUtils;
import danger.util.StringUtils;
import danger.util.StringWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * Abstract drawing context. Subclasses supply the primitives, clipping and state copy. This class
 * adds gradient fills, Rect and Point overloads, color packing, and a push/pop stack of saved
 * states. Only the shared text buffer is locked; the instance fields are not.
 */
public abstract class Pen {

    // Saved states available for reuse by push()
    private Pen freelist;

    // Stack of saved states
    private Pen statestack;

//
// *************************************
// Drawing Operations
// *************************************
//

    // Draw pixel
    public abstract void drawPoint(int x, int y);

    // Draw lines
    public abstract void drawLine(int x1, int y1, int x2, int y2);

    // Draw rectangles
    public abstract void drawRect(int x1, int y1, int x2, int y2);

    public abstract void fillRect(int x1, int y1, int x2, int y2);

    /**
     * Fill the rectangle restricted by {@code r} with a gradient
     * starting at {@code startColor} and changing to
     * {@code endColor} in the direction indicated by {@code direction}
     *
     * @param r the rectangle in local coordinates
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @see #VERTICAL VERTICAL
     * @see #HORIZONTAL HORIZONTAL
     * @see #setColor(int) setColor
     */
    public void fillGradientRect(Rect r, int direction,
            int startColor, int endColor) {
        // No corner flags, so the corner code in the general method is skipped and the radius is
        // ignored.
        fillGradientRect(r.left, r.top, r.right, r.bottom, direction,
                SQUARE_CORNERS, 0, startColor, endColor);
    }

    /**
     * Fill a round rectangle restricted by {@code r} with a gradient
     * starting at {@code startColor} and changing to
     * {@code endColor} in the direction indicated by {@code direction}
     *
     * @param r the rectangle in local coordinates
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @param radius the x and y radius of the corners
     * @see #VERTICAL VERTICAL
     * @see #HORIZONTAL HORIZONTAL
     * @see #setColor(int) setColor
     */
    public void fillGradientRoundRect(Rect r, int direction, int radius,
            int startColor, int endColor) {
        // Rounds both ends; which edges those are depends on direction, top and bottom for
        // VERTICAL, left and right otherwise.
        fillGradientRect(r.left, r.top, r.right, r.bottom, direction,
                ROUND_START | ROUND_END, radius, startColor, endColor);
    }

    /**
     * Fill the rectangle restricted by the given coordinates with a gradient
     * starting at {@code startColor} and changing to
     * {@code endColor} in the direction indicated by {@code direction}
     *
     * @param x1 the left coordinate in local space
     * @param y1 the top coordinate in local space
     * @param x2 the right coordinate in local space
     * @param y2 the bottom coordinate in local space
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @param flags the rounded corners flags,
     * either {@link #ROUND_START} or {@link #ROUND_END}
     * @param radius the x and y radius of the corners
     * @param startColor the starting color of the rectangle
     * @param endColor the ending color of the rectangle
     * @see #VERTICAL VERTICAL
     * @see #HORIZONTAL HORIZONTAL
     * @see #setColor(int) setColor
     */
    void fillGradientRect(int x1, int y1, int x2, int y2,
            int direction, int flags, int radius,
            int startColor, int endColor) {

        // Get starting colors for red, green, and blue
        int red = startColor & 0xff0000;
        // Each channel is shifted so its 8 bits sit at bits 16-23, leaving 16 fraction bits below,
        // so a step can be less than one color level. Red is already there. This method leaves the
        // pen color at the last line drawn, so callers that need their color back should wrap it
        // in push()/pop().
        int green = (startColor & 0xff00) << 8;
        int blue = (startColor & 0xff) << 16;

        // Get a color step for each of red, green, and blue
        int span = (direction == VERTICAL ? y2 - y1 : x2 - x1);
        // Span must not be zero, or the integer division throws ArithmeticException. Example:
        // start 0x000000, end 0x0000ff, span 256 gives blueStep 0xff0000/256 = 0xff00, just under
        // one level per line, so line 255 shows 0xfe. Division truncates toward zero, so the last
        // line can fall one level short of endColor.
        int redStep = ((endColor & 0xff0000) - red) / span;
        int greenStep = (((endColor & 0xff00) << 8) - green) / span;
        int blueStep = (((endColor & 0xff) << 16) - blue) / span;

        // Draw the gradient
        if (direction == VERTICAL) {

            // We are filling down
            int yStart = y1;
            // Right and bottom edges are exclusive: the last row filled is y2 - 1.
            int yEnd = y2 - 1;
            int cornerRadius = radius;

            // Draw the rounded ends of a rounded rectangle
            if (flags != 0) {
                // Corner radii
                int Rx = cornerRadius, Ry = radius;
                // Corner math uses inclusive edges. x2 is restored after the loop; y2 is not,
                // because this branch never reads it again.
                x2 -= 1;
                y2 -= 1;

                // Make sure chances are good we can draw what they want
                // If not, just cap the radius
                if (Rx > ((x2 - x1) >> 1))
                    Rx = ((x2 - x1) >> 1);
                // Caps each radius at half the inclusive size so opposite corners cannot overlap.
                // Example: y1 = 0, y2 = 10 becomes 9, so Ry is at most 4.
                if (Ry > ((y2 - y1) >> 1))
                    Ry = ((y2 - y1) >> 1);

                // Init
                int X = 0, Y = Ry;
                // Rx and Ry both start from the same radius and differ only after capping. Terms
                // such as 2 * X2 * Y grow with the cube of the radius and stay within int only
                // while the capped radius is at most 1024.
                int twoASquare = 2 * Rx * Rx;
                int twoBSquare = 2 * Ry * Ry;
                int X2 = Rx * Rx;
                int Y2 = Ry * Ry;
                int err = -(X2 >> 2) - (Rx & 2) - Y2;
                int stop1 = -(Y2 >> 2) - (Ry & 2) - X2;
                int stop2 = -(Y2 >> 2) - (Ry & 2);
                int runningErr = -X2 * Y;
                int runningErrNextX = 2 * Y2 * X;
                int runningErrNextY = -2 * X2 * Y;

                // Cull the loop for the top
                int leftCenterX = x1 + Rx;
                // leftCenterX and rightCenterX are x coordinates, the centres of the left and
                // right corner arcs. topCenterY and bottomCenterY are y coordinates, the centres
                // of the top and bottom arcs.
                int rightCenterX = x2 - Rx;
                int topCenterY = y1 + Ry;
                int bottomCenterY = y2 - Ry;
                // The top arcs cover rows y1 through y1 + Ry, so the straight fill starts on the
                // next row.
                if ((flags & ROUND_START) != 0)
                    yStart = topCenterY + 1;
                if ((flags & ROUND_END) != 0)
                    yEnd = bottomCenterY - 1;

                // Fill
                while (X <= Rx && Y >= 0) {

                    // Fill the rect at this Y value
                    int offset = ((topCenterY - Y) - y1);
                    int r = red + (redStep * offset);
                    int g = green + (greenStep * offset);
                    int b = blue + (blueStep * offset);
                    int color = (r & 0xff0000) |
                        ((g >> 8) & 0xff00) | ((b >> 16) & 0xff);
                    // Colors are computed for both ends every pass, but each end is drawn only
                    // when its flag is set.
                    if ((flags & ROUND_START) != 0) {
                        setColor(color);
                        drawLine(leftCenterX - X, topCenterY - Y,
                            rightCenterX + X, topCenterY - Y);
                    }

                    offset = ((bottomCenterY + Y) - y1);
                    r = red + redStep * offset;
                    g = green + greenStep * offset;
                    b = blue + blueStep * offset;
                    color = (r & 0xff0000) | ((g >> 8) & 0xff00) |
                        ((b >> 16) & 0xff);
                    if ((flags & ROUND_END) != 0) {
                        setColor(color);
                        drawLine(leftCenterX - X, bottomCenterY + Y,
                            rightCenterX + X, bottomCenterY + Y);
                    }

                    // Update midpoint error
                    if ((runningErr + Y2 * X > err) &&
                        (runningErr + X2 * Y > stop2)) {
                        // The three branches step Y only, both X and Y, or X only. runningErrNextX
                        // and runningErrNextY grow by 2*Ry*Ry and 2*Rx*Rx per step, the second
                        // differences of the squared terms, so no squares are recomputed inside
                        // the loop.
                        if (runningErr - X2 * Y > stop1) {
                            Y--;
                            runningErrNextY += twoASquare;
                            runningErr += runningErrNextY;
                        } else {
                            X++;
                            runningErrNextX += twoBSquare;
                            runningErr += runningErrNextX;
                            Y--;
                            runningErrNextY += twoASquare;
                            runningErr += runningErrNextY;
                        }
                    } else {
                        // An X-only step keeps Y, so the same row is drawn again one pixel wider
                        // each side. The last draw of a row is its widest.
                        X++;
                        runningErrNextX += twoBSquare;
                        runningErr += runningErrNextX;
                    }
                }

                // Fix the x2 for the rect below
                x2 += 1;
            }

            // Advance the colors to the start position
            if (yStart != y1) {
                // Moves the running colors past the rows already covered by the top arcs, so the
                // straight part continues the same ramp.
                int advance = (yStart - y1);
                red += (redStep * advance);
                green += (greenStep * advance);
                blue += (blueStep * advance);
            }

            // Fill the rest of the rect
            for (int i = yStart; i <= yEnd; i++) {

                // Draw the line at this color
                int color = (red & 0xff0000) | ((green >> 8) & 0xff00) |
                    ((blue >> 16) & 0xff);
                setColor(color);
                // x2 - 1 keeps the right edge exclusive; x2 was restored after the corner loop.
                drawLine(x1, i, x2 - 1, i);

                // Update color
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        } else { // HORIZONTAL

            // We are filling across
            int xStart = x1;
            // Mirror of the vertical case with rows and columns swapped: columns run x1 to x2 - 1.
            int xEnd = x2 - 1;
            int cornerRadius = radius;

            // Draw the rounded ends of a rounded rectangle
            if (flags != 0) {
                // Corner radii
                int Rx = cornerRadius, Ry = radius;
                // y2 is restored after the loop because the column fill below reads it; x2 is not
                // read again here.
                x2 -= 1;
                y2 -= 1;

                // Make sure chances are good we can draw what they want
                // If not, just cap the radius
                if (Rx > ((x2 - x1) >> 1))
                    Rx = ((x2 - x1) >> 1);
                if (Ry > ((y2 - y1) >> 1))
                    Ry = ((y2 - y1) >> 1);

                // Init
                int X = 0, Y = Ry;
                int twoASquare = 2 * Rx * Rx;
                int twoBSquare = 2 * Ry * Ry;
                int X2 = Rx * Rx;
                int Y2 = Ry * Ry;
                int err = -(X2 >> 2) - (Rx & 2) - Y2;
                int stop1 = -(Y2 >> 2) - (Ry & 2) - X2;
                int stop2 = -(Y2 >> 2) - (Ry & 2);
                int runningErr = -X2 * Y;
                int runningErrNextX = 2 * Y2 * X;
                int runningErrNextY = -2 * X2 * Y;

                // Cull the loop for the left
                int leftCenterX = x1 + Rx;
                int rightCenterX = x2 - Rx;
                int topCenterY = y1 + Ry;
                int bottomCenterY = y2 - Ry;
                // The left arcs cover columns x1 through x1 + Rx, so the straight fill starts one
                // column later.
                if ((flags & ROUND_START) != 0)
                    xStart = leftCenterX + 1;
                if ((flags & ROUND_END) != 0)
                    xEnd = rightCenterX - 1;

                // Fill
                while (X <= Rx && Y >= 0) {

                    // Fill the rect at this X value
                    int offset = (leftCenterX - X) - x1;
                    int r = red + (redStep * offset);
                    int g = green + (greenStep * offset);
                    int b = blue + (blueStep * offset);
                    int color = (r & 0xff0000) |
                        ((g >> 8) & 0xff00) | ((b >> 16) & 0xff);
                    if ((flags & ROUND_START) != 0) {
                        setColor(color);
                        drawLine(leftCenterX - X, topCenterY - Y,
                            leftCenterX - X, bottomCenterY + Y);
                    }

                    offset = (rightCenterX + X) - x1;
                    r = red + redStep * offset;
                    g = green + greenStep * offset;
                    b = blue + blueStep * offset;
                    color = (r & 0xff0000) | ((g >> 8) & 0xff00) |
                        ((b >> 16) & 0xff);
                    if ((flags & ROUND_END) != 0) {
                        setColor(color);
                        drawLine(rightCenterX + X, topCenterY - Y,
                            rightCenterX + X, bottomCenterY + Y);
                    }

                    // Update midpoint error
                    if ((runningErr + Y2 * X > err) &&
                        (runningErr + X2 * Y > stop2)) {
                        if (runningErr - X2 * Y > stop1) {
                            Y--;
                            runningErrNextY += twoASquare;
                            runningErr += runningErrNextY;
                        } else {
                            X++;
                            runningErrNextX += twoBSquare;
                            runningErr += runningErrNextX;
                            Y--;
                            runningErrNextY += twoASquare;
                            runningErr += runningErrNextY;
                        }
                    } else {
                        X++;
                        runningErrNextX += twoBSquare;
                        runningErr += runningErrNextX;
                    }
                }

                // Fix the y2 for the rect below
                y2 += 1;
            }

            // Advance the colors to the start position
            if (xStart != x1) {
                int advance = (xStart - x1);
                red += redStep * advance;
                green += greenStep * advance;
                blue += blueStep * advance;
            }

            // Fill the rest of the rect
            for (int i = xStart; i <= xEnd; i++) {

                // Draw the line at this color
                int color = (red & 0xff0000) | ((green >> 8) & 0xff00) |
                    ((blue >> 16) & 0xff);
                setColor(color);
                // y2 - 1 keeps the bottom edge exclusive.
                drawLine(i, y1, i, y2 - 1);

                // Update color
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        }
    }

    /**
     * Fill the rect specified in {@code rect} with a gradient as
     * specified in {@code direction}.  If the direction is
     * <code>HORIZONTAL</code>, the colors are ordered left-to-right.  If
     * the direction is <code>VERTICAL</code> the colors are ordered
     * top-to-bottom.  Colors and the percentage positions between them
     * are interleaved in {@code colors}.
     *
     * @param r the rectangle in local coordinates
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @param flags the rounded corners flags,
     * either {@link #ROUND_START} or {@link #ROUND_END}
     * @param radius the x and y radius of the corners
     * @param colors alternating colors and percentage positions,
     * starting and ending with a color
     */
    public void fillSplitGradientRect(Rect r, int direction,
            int flags, int radius, int[] colors) {

        // Split the interleaved colors and positions into two arrays
        int size = colors.length;
        // For {c0, 30, c1, 70, c2} (length 5) this makes colors {c0, c1, c2} and positions {30,
        // 70}. A single-entry array gives a negative size on the next line and throws.
        int[] filteredColors = new int[size / 2 + 1];
        int[] filteredPositions = new int[size / 2 - 1];
        filteredColors[0] = colors[0];
        for (int i = 1; i < size - 1; i += 2) {
            filteredPositions[i / 2] = colors[i];
            filteredColors[(i + 1) / 2] = colors[i + 1];
        }
        // Always takes the final entry as the last color. For an even length, the last entry
        // becomes a color that has no position before it.
        filteredColors[size / 2] = colors[size - 1];

        // Do the gradient work
        fillSplitGradientRect(r, direction, flags, radius, filteredColors,
            filteredPositions);
    }

    /**
     * Fill the rect with a gradient through the colors specified in
     * {@code colors}, ordered in the direction as specified in
     * {@code direction}.  The colors fill areas of the rect based on
     * the percentages listed in {@code position}.
     *
     * @param r the rectangle in local coordinates
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @param flags the rounded corners flags,
     * either {@link #ROUND_START} or {@link #ROUND_END}
     * @param radius the x and y radius of the corners
     * @param colors the colors for filling the rect, ordered
     * left-to-right if the direction is <code>HORIZONTAL</code>,
     * top-to-bottom if the direction is <code>VERTICAL</code>
     * @param position the position of the color changes in percentages;
     * for each percentage, a color will begin
     */
    public void fillSplitGradientRect(Rect r, int direction, int flags,
            int radius, int[] colors, int[] position) {
        fillSplitGradientRect(r.left, r.top, r.right, r.bottom, direction,
            flags, radius, colors, position);
    }

    /**
     * Fill the rect with a gradient through the colors specified in
     * {@code colors}, ordered in the direction as specified in
     * {@code direction}.  The colors fill areas of the rect based on
     * the percentages listed in {@code position}.
     *
     * @param x1 the left coordinate in local space
     * @param y1 the top coordinate in local space
     * @param x2 the right coordinate in local space
     * @param y2 the bottom coordinate in local space
     * @param direction the direction of the gradient, either
     *  {@link Pen#VERTICAL Pen.VERTICAL} or
     *  {@link Pen#HORIZONTAL Pen.HORIZONTAL}
     * @param flags the rounded corners flags,
     * either {@link #ROUND_START} or {@link #ROUND_END}
     * @param radius the x and y radius of the corners
     * @param colors the colors for filling the rect, ordered
     * left-to-right if the direction is <code>HORIZONTAL</code>,
     * top-to-bottom if the direction is <code>VERTICAL</code>
     * @param position the position of the color changes in percentages;
     * for each percentage, a color will begin
     */
    void fillSplitGradientRect(int x1, int y1, int x2, int y2,
            int direction, int flags, int radius,
            int[] colors, int[] position) {

        // Fill the rect with gradients, one between each pair of
        // neighbouring colors, split at the positions given
        boolean vertical = (direction == VERTICAL);

        // Figure out the starting position
        int last;
        // One gradient segment per pair of neighbouring colors.
        int colorCount = colors.length - 1;

        if (vertical) {
            last = y1;
            y2 = y1 + (y2 - y1);
        } else {
            last = x1;
            x2 = x1 + (x2 - x1);
        }

        // Fill the rect according to the amount between
        // each color stop
        for (int i = 0; i < colorCount; i++) {

            // Only the outer segments keep their rounded corners
            int segmentFlags;
            // Only the outer segments keep their rounded ends, so the joins between segments stay
            // square. Each segment caps the radius against its own size, so a thin end segment
            // gets smaller corners.
            if (colorCount == 1) {
                segmentFlags = flags;
            } else if (i == 0) {
                segmentFlags = flags & ~ROUND_END;
            } else if (i == colorCount - 1) {
                segmentFlags = flags & ~ROUND_START;
            } else {
                segmentFlags = SQUARE_CORNERS;
            }

            // See if we are on the last color, if so, fill ALL the
            // way to the maximum of the rectangle.  This eliminates
            // problems with rounding and the fill not broadening out
            // to the whole rectangle.
            int next;
            // The last segment always ends at the far edge, so rounding in the percentage math
            // cannot leave a gap.
            if (i == colorCount - 1) {
                next = vertical ? y2 : x2;
            } else {
                // Positions are percentages of the whole span from x1 or y1, not of the previous
                // segment. Example: y1 = 10, y2 = 110, positions {30, 70} split at 40 and 80, and
                // the last segment ends at 110.
                next = (vertical ? y1 : x1) +
                    ((vertical ? y2 - y1 : x2 - x1) * position[i]) / 100;
            }

            // Make sure we have color space available to fill
            if (next > last) {
                // Zero-width or out-of-order segments are skipped. A zero span would make
                // fillGradientRect divide by zero.
                if (vertical) {
                    fillGradientRect(x1, last, x2, next, direction,
                        segmentFlags, radius, colors[i], colors[i + 1]);
                } else {
                    fillGradientRect(last, y1, next, y2, direction,
                        segmentFlags, radius, colors[i], colors[i + 1]);
                }
            }
            // Advances even after a skip, so the next segment starts at this boundary.
            last = next;
        }
    }

    // Draw ellipses among other curves
    public abstract void drawOval(int x1, int y1, int x2, int y2);

    public abstract void drawArc(int x1, int y1, int x2, int y2,
                                 int startAngle, int arcAngle);

    /**
     * Draw the arc defined in {@code r}, starting at
     * {@code startAngle} and sweeping an angle of size {@code sweepAngle}
     *
     * @param r a {@link Rect} defining the local coordinates of the arc
     * @param startAngle the angle in degrees at which to start the arc
     * @param sweepAngle the angle in degrees defining the arc
     */
    public void drawArc(Rect r, int startAngle, int sweepAngle) {
        drawArc(r.left, r.top, r.right, r.bottom, startAngle, sweepAngle);
    }

    public abstract void fillArc(int x1, int y1, int x2, int y2,
                                 int startAngle, int arcAngle);

    /**
     * Fill the arc defined in {@code r}, starting at
     * {@code startAngle} and sweeping an angle of size {@code sweepAngle}
     *
     * @param r a {@link Rect} defining the local coordinates of the arc
     * @param startAngle the angle in degrees at which to start the arc
     * @param sweepAngle the angle in degrees defining the arc
     */
    public void fillArc(Rect r, int startAngle, int sweepAngle) {
        fillArc(r.left, r.top, r.right, r.bottom, startAngle, sweepAngle);
    }

    public abstract void fillOval(int x1, int y1, int x2, int y2);

    // Drawing text
    public abstract int drawChar(int x, int y, char c);

    public abstract int drawText(int x, int y, String text);

    /**
     * Draws the whole sequence through the ranged CharSequence overload.
     */
    public int drawText(int x, int y, CharSequence text) {
        return drawText(x, y, text, 0, text.length());
    }

    public int drawText(int x, int y, String text, int beginIndex, int count) {
        // count is a length, so the range is beginIndex to beginIndex + count.
        return drawText(x, y, text.substring(beginIndex, beginIndex + count));
    }

    public int drawText(
        int x, int y, CharSequence text, int start, int length) {
        // Strings and StringWrappers become Strings; other sequences are copied into a shared char
        // buffer.
        if (text instanceof String) {
            return drawText(x, y, (String) text, start, length);
        } else if (text instanceof StringWrapper) {
            return drawText(x, y, text.toString(), start, length);
        } else {
            // Try to reuse a temp buffer, if available and large enough.
            char[] temp = null;
            WeakReference<char[]> tempRef;
            // The buffer is taken out of sBufTemp while in use. A second thread arriving meanwhile
            // finds null and gets its own array, so no two threads write the same buffer.
            synchronized (sBufLock) {
                tempRef = sBufTemp;
                if (tempRef != null) {
                    temp = tempRef.get();
                }
                if (temp == null || temp.length < length) {
                    // The buffer is sized by ArrayUtils.idealCharArrayLength for at least length
                    // chars, so later, slightly longer texts can reuse it.
                    temp = new char[ArrayUtils.idealCharArrayLength(length)];
                    tempRef = new WeakReference<char[]>(temp);
                }
                // The buffer is put back in place below
                sBufTemp = null;
            }
            // Copies only the requested range into the start of the buffer; length, not
            // temp.length, bounds what is drawn.
            StringUtils.getChars(text, start, start + length, temp, 0);
            // temp is a char[], so this resolves to the char[] overload and does not recurse here.
            int ret = drawText(x, y, temp, 0, length);
            // Puts the buffer back. If copying or drawing throws, it is not returned and the next
            // call allocates a new one.
            synchronized (sBufLock) {
                sBufTemp = tempRef;
            }
            return ret;
        }
    }

    public int drawText(
        int x, int y, byte[] data, int index, int length) {
        String text;
        try {
            // UTF-8 support is required on every Java platform, so the catch below should not run;
            // it leaves an empty string.
            text = new String(data, index, length, "utf8");
        } catch (UnsupportedEncodingException ex) {
            // Should never happen.
            text = "";
        }
        return drawText(x, y, text);
    }

    public int drawText(int x, int y, char[] c, int start, int length) {
        return drawText(x, y, new String(c, start, length));
    }

    // Drawing bitmaps
    public abstract void drawBitmap(int x, int y, Bitmap bitmap);

    public abstract void drawBitmap(int x, int y, Bitmap bitmap,
                                    int scaleFromX, int scaleFromY,
                                    int scaleToX, int scaleToY);

    /**
     * Draw the {@link Bitmap} at the coordinates specified by {@code x} and
     * {@code y}, scaled to the size specified by {@code r}
     *
     * @param x the local x coordinate to draw the bitmap
     * @param y the local y coordinate to draw the bitmap
     * @param b the bitmap to draw
     * @param r the size to scale the bitmap to
     */
    public void drawBitmap(int x, int y, Bitmap b, Rect r) {
        drawBitmap(x, y, b, r.left, r.top, r.right, r.bottom);
    }

    public abstract void drawBitmap(int x, int y, Bitmap bitmap,
                                    boolean transparent);

    /**
     * Does nothing in this class; the blending overload relies on a subclass for the top layer to
     * appear.
     */
    public void drawBitmap(int x, int y, Bitmap bitmap, int alpha) { }


    /**
     * Blends two bitmaps using alpha blending with one bitmap as the
     * bottom and one bitmap as the top.  The size of the bitmaps must be
     * the same.
     *
     * @param x the x coordinate to draw the bitmap
     * @param y the y coordinate to draw the bitmap
     * @param bottom the bitmap to draw at the bottom of the blending
     * @param bottomAlpha the alpha value to draw the bottom bitmap with
     * @param top the bitmap to draw at the top of the blending
     * @param topAlpha the alpha value to draw the top bitmap with
     */
    public void drawBitmap(int x, int y, Bitmap bottom, int bottomAlpha,
            Bitmap top, int topAlpha) {

        // Make sure the bitmaps are the same width and height
        if ( ((bottom.getWidth() != top.getWidth()) ||
             (bottom.getHeight() != top.getHeight()))) {
            // Both bitmaps must match in width and height.
            throw new IllegalArgumentException(
                "cannot blend different size bitmaps");
        }

        // Protect for over 0xFF or less than 0x00 for each alpha
        bottomAlpha = bottomAlpha > 0xFF ? 0xFF : bottomAlpha;
        // Alphas are clamped before the sum test, so (300, -10) becomes (255, 0) and passes.
        bottomAlpha = bottomAlpha < 0x00 ? 0x00 : bottomAlpha;
        topAlpha = topAlpha > 0xFF ? 0xFF : topAlpha;
        topAlpha = topAlpha < 0x00 ? 0x00 : topAlpha;

        // The two alpha values must equal 0xFF
        if ((bottomAlpha + topAlpha) != 0xFF) {
            // Clamped alphas must add up to exactly 255, e.g. 100 and 155.
            throw new IllegalArgumentException(
                "alpha values do not sum to 0xFF");
        }

        // Draw the bottom first, then the top
        drawBitmap(x, y, bottom);
        // Bottom is drawn opaque first, then the top over it at topAlpha; the order matters.
        drawBitmap(x, y, top, topAlpha);
    }


    // Round rectangles
    public abstract void drawRoundRect(int x1, int y1, int x2, int y2,
                                       int arcWidth, int arcHeight);


    public abstract void fillRoundRect(int x1, int y1, int x2, int y2,
                                       int arcWidth, int arcHeight);

    public void drawRect(Rect r) {
        drawRect(r.left, r.top, r.right, r.bottom);
    }

    public void drawPoint(Point p) {
        drawPoint(p.h, p.v);
    }

    public void fillRect(Rect r) {
        fillRect(r.left, r.top, r.right, r.bottom);
    }

    public void drawOval(Rect r) {
        drawOval(r.left, r.top, r.right, r.bottom);
    }

    public void fillOval(Rect r) {
        fillOval(r.left, r.top, r.right, r.bottom);
    }

    public void drawRoundRect(Rect r, int arcWidth, int arcHeight) {
        drawRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
    }

    public void fillRoundRect(Rect r, int arcWidth, int arcHeight) {
        fillRoundRect(r.left, r.top, r.right, r.bottom, arcWidth, arcHeight);
    }

    // Triangles
    public abstract void drawTriangle(int x1, int y1, int x2, int y2,
                                      int x3, int y3);

    public abstract void fillTriangle(int x1, int y1, int x2, int y2,
                                      int x3, int y3);

    // Polygons
    public abstract void drawPoly(int[] x, int[] y);

    public abstract void fillPoly(int[] x, int[] y);

    // Texture mapping
    public abstract void fillTexturedPoly(
        Bitmap bitmap, int[] x, int[] y, int[] u, int[] v);

    public abstract void fillTexturedPoly(Bitmap bitmap,
                                          int[] x, int[] y,
                                          int[] u, int[] v,
                                          int Lu, int Lv);

    // Location manipulation
    public abstract void offset(int dh, int dv);

    public Rect getClipGlobal() {
        return getClipGlobal(RectCache.uninitialized());
    }

    public Rect getClip() {
        return getClip(RectCache.uninitialized());
    }

    // Screen clipping
    public abstract Rect getClipGlobal(Rect r);

    public abstract Rect getClip(Rect r);

    // Set drawing color including alpha
    public abstract void setColorAlpha(int color);

    public void setColor(int color) {
        // Forces full opacity, whatever alpha bits color carries.
        setColorAlpha(color | 0xff000000);
    }

    public void setColor(int red, int green, int blue) {
        // Each component is masked to 8 bits, so 256 wraps to 0 rather than saturating.
        setColorAlpha(0xff000000 |
            ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
    }

    /**
     * Set the color and alpha at the same time; the only difference between
     * this method and the equivalent {@link Pen#setColorAlpha(int)
     * Pen.setColorAlpha} method is that the color and alpha components
     * are listed individually, whereas the {@code setColorAlpha} uses
     * alpha and color values combined in one int
     *
     * @param red the red component of the color
     * @param green the green component of the color
     * @param blue the blue component of the color
     * @param alpha the alpha component of the color
     * @see #setColorAlpha(int)
     */
    public void setColor(int red, int green, int blue, int alpha) {
        // Same packing with alpha in the top byte; out-of-range components wrap the same way.
        setColorAlpha(((alpha & 0xff) << 24) | ((red & 0xff) << 16) |
            ((green & 0xff) << 8) | (blue & 0xff));
    }

    /**
     * Sets the color for this {@code Pen}, with the alpha given
     * separately from the rgb values
     * <p>
     * The alpha level becomes the high order byte and is composed
     * of 8 bits.  The next high order byte is the red component
     * and is also composed of 8 bits.  The next byte is the green
     * component and again is 8 bits.  The last byte is the blue
     * component and again is 8 bits.
     * </p>
     * <b>Formula</b>:&nbsp; {@code pen.setColorAlpha((alpha<<24) | (color & 0xffffff));}
     *
     * @param color the color
     * @param alpha the alpha component of the color
     * @see #setColorAlpha(int)
     * @see Color
     */
    public void setColorAlpha(int color, int alpha) {
        // Keeps only the low 24 bits of color, so any alpha already in it is replaced.
        setColorAlpha(((alpha & 0xff) << 24) | (color & 0x00ffffff));
    }

    /**
     * Set the color
     *
     * @param color the new color to draw with
     */
    public void setColor(Color color) {
        setColor(color.toPacked());
    }

    // Get current color (the result includes the alpha value)
    public abstract int getColor();

    // Texture color
    public abstract void setTextureColor(int color);

    public abstract int getTextureColor();

    public void setTextureColor(int red, int green, int blue) {
        setTextureColor(0xff000000 |
            ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
    }

    // Text Outline color
    public abstract void setTextOutlineColor(int color);

    public void setTextOutlineColor(int red, int green, int blue) {
        setTextOutlineColor(0xff000000 |
            ((red & 0xff) << 16) |
            ((green & 0xff) << 8) |
            (blue & 0xff));
    }

    public void setTextOutlineColor(Color color) {
        setTextOutlineColor(color.toPacked());
    }

    public abstract int getTextOutlineColor();

    // Text Shadow color
    public abstract void setTextShadowColor(int color);

    public abstract int getTextShadowColor();

    public void setTextShadowColor(int red, int green, int blue) {
        setTextShadowColor(0xff000000 |
            ((red & 0xff) << 16) |
            ((green & 0xff) << 8) |
            (blue & 0xff));
    }

    // font anti-aliasing
    public abstract void setRenderHints(int hints);

    public abstract int getRenderHints();

    // Font
    public abstract void setFont(Font f);

    public abstract Font getFont();

    // Handle Surface size changes.
    public abstract void setSize(int width, int height);

//
// *************************************
// Clipping
// *************************************
//

    public abstract void setClipGlobal(int x1, int y1, int x2, int y2);

    /**
     * Always false in this class.
     */
    public boolean isClipEmpty() {
        return false;
    }

    // Set clip region
    public void setClip(int x1, int y1, int x2, int y2) {
        // Converts local to global by adding the pen origin. Example: origin (20, 30) and
        // setClip(0, 0, 10, 10) sets a global clip of (20, 30, 30, 40).
        int globalLeft = getLeft();
        int globalTop = getTop();
        setClipGlobal(x1 + globalLeft, y1 + globalTop, x2 + globalLeft,
            y2 + globalTop);
    }

    // Pen origin
    public abstract int getTop();

    public abstract int getLeft();

    // Get copy of current drawing environment
    public abstract Pen clonePen();

    // Get visible rectangle
    public abstract void getVisibleRect(Rect r);

    // This method gets the local coordinate for the first
    // & last visible line.
    // Use this method to skip lines when drawing large
    // amounts of text in a customized control.
    public abstract int getVisibleTop();

    public abstract int getVisibleBottom();

    // Set method for dashed lines.
    public abstract void setDashed(boolean dashed);

    public abstract boolean isDashed();

//
// *************************************
// Graphics state methods
// *************************************
//

    protected abstract void copy(Pen p);

    // Push & pop current drawing environment
    public void push() {
        Pen n;

        // Allocate a new one or fill from freelist
        if (freelist == null) {
            // No recycled state, so a new one is cloned. freelist is cleared so the saved state
            // does not carry a chain.
            n = clonePen();
            n.freelist = null;
        } else {
            // Reuses a Pen returned by pop() and overwrites it with the current state, avoiding a
            // clone.
            n = freelist;        // Fill from freelist
            n.copy(this);
            freelist = n.freelist;
            n.freelist = null;
        }

        // statestack is a singly linked list through the saved Pens, newest first.
        n.statestack = statestack;        // Save to stack
        statestack = n;
    }

    public void pop() {
        try {
            Pen p;

            p = statestack;
            // Restores the newest saved state into this Pen before unlinking it. On an empty stack
            // p is null and the resulting NullPointerException is reported as UIException.
            copy(p);
            statestack = p.statestack;        // Take from stack

            // Return state to freelist
            p.statestack = null;
            // The popped Pen goes onto the freelist for the next push() rather than being
            // discarded.
            p.freelist = freelist;
            freelist = p;
        } catch (NullPointerException e) {
            // Any NullPointerException from this block, including one raised inside copy(), ends
            // up with this message.
            throw new UIException("Pen.Pop(): empty statestack");
        }
    }

    public int maxStack() {
        // Counts the recycled Pens on the freelist, not the current depth. After popping back down
        // with pop(), this equals the deepest nesting reached. popAll() drops states without
        // recycling them, so they are not counted.
        Pen p = freelist;
        int maxStack = 0;

        for (; p != null; p = p.freelist)
            maxStack++;
        return maxStack;
    }

    // Pop all states off stack, restoring the oldest one
    public void popAll() {
        Pen p, c;

        // Walks to the bottom of the stack, the state saved by the first push().
        for (c = null, p = statestack; p != null; p = p.statestack) {
            c = p;
        }
        // The stacked Pens are dropped, not moved to the freelist. Restoring happens only if
        // something was pushed; on an empty stack the pen is unchanged.
        statestack = null;
        if (c != null)
            copy(c);
    }

    // Temp buffer object
    private static final Object sBufLock = new Object();
    /**
     * Shared by all pens and guarded by sBufLock. The weak reference lets the garbage collector
     * reclaim an idle buffer.
     */
    private static WeakReference<char[]> sBufTemp;

    /**
      * Call fillGradientRect with this parameters
      * to do a vertical gradient.
      *
      * see fillGradientRect() */
    public static final int VERTICAL = 1;

    /** Call fillGradientRect with this parameters
      * to do a horizontal gradient.
      *
      * see fillGradientRect() */
    public static final int HORIZONTAL = 2;

    /** Call fillGradientRect with this parameters
      * to round the starting corners.
      *
      * see fillGradientRect() */
    public static final int ROUND_START = 8;

    /** Call fillGradientRect with this parameters
      * to round the ending corners.
      *
      * see fillGradientRect() */
    public static final int ROUND_END = 16;

    /** Call fillGradientRect with this parameters
      * to create square corners.
      *
      * see fillGradientRect() */
    private static final int SQUARE_CORNERS = 0;



    /** Default render hints.
      * @see #setRenderHints(int)
      * @see #getRenderHints()
      */
    public static final int HINT_DEFAULT = 0x00000000;

    /** Turn font anti-aliasing off.
      * @see #setRenderHints(int)
      */
    public static final int HINT_FONT_ANTIALIAS_OFF = 0x00000001;

}
