/*
 * Shows Bluetooth devices as a list kept in descending order of Device.compareTo, with each item
 * carrying its Device as the event argument. updateEntry inserts or replaces an item by matching
 * device address, while the selection and removal helpers find items by comparing those Device
 * arguments. drawItem draws each row with a font that reflects online and paired state, a paired
 * marker and a class icon on the left, and the name truncated to fit the row.
 */
package danger.bluetooth;

import danger.app.Listener;
import danger.internal.BluetoothResources;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

import java.util.Comparator;

public class DeviceListView extends ListView implements BluetoothResources
{
    public DeviceListView()
    {
        super();

        // Items are inserted in the comparator's order rather than appended, so item indexes shift
        // as devices arrive.
        setComparator(new DeviceComparator());
        setInsertSorted(true);
    }

    protected final void drawItem(Pen pen, Rect rect, MenuItem item, boolean inverted)
    {
        CharSequence  title = item.getTitleSequence();
        int           textRectWidth = rect.getWidth();
        Device        device = (Device) item.getEventArg();
        Bitmap        deviceIcon = device.getIcon(1);
        Font          itemFont;

        // Font rule: online and paired gives bold, online but unpaired keeps the item's own font,
        // and offline gives italic; the title width below is measured in whichever font is chosen.
        if (device.isOnline())
        {
            if (device.isPaired())
            {
                itemFont = Font.findBoldSystemFont();
            }

            else
            {
                itemFont = item.getFont(true);
            }
        }

        else
        {
            itemFont = Font.findItalicSystemFont();
        }

        pen.setFont(itemFont);

        int fontWidth = CharacterSpan.Series.getWidth(itemFont, title);

        if (device.isPaired())
        {
            // Icons are centred vertically: for a row from top 0 to bottom 20 and an icon 10 high,
            // y is 10 - 5 = 5. Their x offsets are fixed values, not added to rect.left as the
            // name's offset is, and the inverted flag is passed only for grayscale bitmaps.
            pen.drawBitmap(PAIRED_OFFSET,
                           (rect.top + rect.bottom) / 2 - sPairedIcon.getHeight() / 2,
                           sPairedIcon,
                           inverted && sPairedIcon.isGrayscale());
        }

        if (null != deviceIcon)
        {
            pen.drawBitmap(CLASS_OFFSET,
                           (rect.top + rect.bottom) / 2 - deviceIcon.getHeight() / 2,
                           deviceIcon,
                           inverted && deviceIcon.isGrayscale());
        }

        // The baseline sits one ascent below the row top, so the tallest glyphs start at the top
        // edge of the row.
        int baseline = rect.top + itemFont.getAscent();

        // The title is cut only when its measured width exceeds the whole row width, and PADDING
        // is passed to the truncation.
        if (fontWidth > textRectWidth)
        {
            CharSequence truncatedTitle = StringUtils.truncateSequence(title,
                                                                       textRectWidth,
                                                                       itemFont,
                                                                       PADDING);

            CharacterSpan.Series.drawText(pen,
                                          rect.left + NAME_OFFSET,
                                          baseline,
                                          truncatedTitle);
        }

        else
        {
            CharacterSpan.Series.drawText(pen,
                                          rect.left + NAME_OFFSET,
                                          baseline,
                                          title);
        }
    }

    /**
     * Devices without a friendly name are ignored. An existing item whose device has the same
     * address is replaced in place with the new name and Device, then redrawn; otherwise a new
     * item is added and lands at its sorted position.
     */
    public final void updateEntry(Device device, Listener listener, int listenerTag)
    {
        if (!device.hasFriendlyName())
        {
            return;
        }

        synchronized (this)
        {
            int count = itemCount();

            for (int i = 0; i < count; i++)
            {
                Device existingDevice = (Device) getItem(i).getEventArg();

                if (existingDevice.getAddress().equals(device.getAddress()))
                {
                    setItem(i, device.getName(), listener, listenerTag, 0, device);
                    invalidate();
                    return;
                }
            }
        }

        addItem(device.getName(), listener, listenerTag, 0, 0, device);
    }

    public final Device getSelection()
    {
        MenuItem selectedItem = getSelectedItem();

        return (null != selectedItem) ? (Device) selectedItem.getEventArg() : null;
    }

    /**
     * Items are matched by equals on each item's Device; a null or unfound device falls back to
     * selecting index 0.
     */
    public final void setSelection(Device device)
    {
        if (null != device)
        {
            for (int i = 0 ; i < itemCount() ; i++)
            {
                if (getItem(i).getEventArg().equals(device))
                {
                    setSelection(i);

                    return;
                }
            }
        }

        setSelection(0);
    }

    /**
     * Returns -1 for a null or absent item.
     */
    public final int getItemIndex(MenuItem item)
    {
        if (null != item)
        {
            for (int i = 0 ; i < itemCount() ; i++)
            {
                if (getItem(i).equals(item))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Only the first item whose Device equals the argument is removed; a null or unknown device
     * changes nothing.
     */
    public final void remove(Device device)
    {
        if (null != device)
        {
            for (int i = 0 ; i < itemCount() ; i++)
            {
                if (getItem(i).getEventArg().equals(device))
                {
                    removeItem(i);

                    return;
                }
            }
        }
    }

    /**
     * After removal the selection resets to index 0 rather than staying near the removed row.
     */
    public final void removeSelection()
    {
        MenuItem selectedItem = getSelectedItem();

        if (selectedItem != null)
        {
            removeItem(getItemIndex(selectedItem));
            setSelection(0);
        }
    }

    /**
     * The arguments are swapped in compare, so the list sorts in the reverse of Device's own
     * order; both items must hold Device event arguments or the casts fail.
     */
    private static class DeviceComparator implements Comparator
    {
        public int compare(Object item1, Object item2)
        {
            Device device1 = (Device) ((MenuItem) item1).getEventArg();
            Device device2 = (Device) ((MenuItem) item2).getEventArg();

            return device2.compareTo(device1);
        }
    }

    private static final Bitmap sPairedIcon = Bitmaps.get(-14003);

    private static final int PADDING          =  2;
    private static final int PREFERRED_OFFSET =  2;
    private static final int PAIRED_OFFSET    = 13;
    private static final int CLASS_OFFSET     = 22;
    private static final int NAME_OFFSET      = 34;
}
