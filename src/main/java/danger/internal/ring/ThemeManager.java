/*
 * Keeps two sorted lists of themes and tracks a default and an active theme. The first list comes
 * from theme.txt resources in the given resource database and an optional theme bundle; the second
 * comes from theme.txt files under "themes" folders on removable storage. init loads the resource
 * list once, then registers a storage listener whose mount and unmount events set or clear the
 * storage path and call rescanThemes. A rescan reloads storage themes only when the found
 * filenames differ from the last scan. Each list change or theme switch is announced by posting an
 * event through EventManager.
 */
package danger.internal.ring;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Strings;
import danger.ui.EventManager;
import danger.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/** @hide
  **/
public final class ThemeManager
{
	/**
	 * Non-null once init has run; init uses it as its run-once guard.
	 */
	private static StorageListener		sStorageListener;
	private static Theme				sDefaultTheme;
	private static Theme				sActiveTheme;

	private static final ThemeByNameComparator	sThemeByNameComparator = new ThemeByNameComparator();

	private static Vector				sResourceThemes = new Vector();
	private static Vector				sFileThemes = new Vector();
	/**
	 * Filenames from the last storage scan, or null when no storage path is set; each new scan is
	 * compared against it to detect change.
	 */
	private static String[]				sFileThemesFilenames;

	private static final String			THEME_DESCRIPTION_FILENAME = "theme.txt";
	/**
	 * Path of the removable mount last seen mounting; null until then and after that mount is
	 * unmounted.
	 */
	private static String				sFileThemesPath;

	private static final boolean		DEBUG_THEME_MANAGER = false;



	/* --- Class ThemeByNameComparator --- */

	private final static class ThemeByNameComparator implements Comparator
	{
		public final int	compare(Object a, Object b)
		{
			// Null themes and themes without a name sort as "?".
			Theme		theme1 = (Theme)a;
			Theme		theme2 = (Theme)b;
			String		name1 = theme1 != null ? theme1.getName() : null;
			String		name2 = theme2 != null ? theme2.getName() : null;

			if (name1 == null)
				name1 = "?";
			if (name2 == null)
				name2 = "?";

			// Names are compared in natural order, ignoring case.
			return StringUtils.compareNaturalOrderIgnoreCase(name1, name2);
		}
	}



	/* --- Class StorageListener --- */

	private final static class StorageListener extends Listener
	{
		// Listener

		public final boolean	receiveEvent(Event evt)
		{
			switch (evt.type)
			{
				case -120:
				{
					// The event's what carries the device state and its argument the mount path.
					onStorageDeviceStateChanged(evt.what, (String)evt.argument);
					return true;
				}
			}

			// Every event is reported as handled, including types this switch ignores.
			return true;
		}

		private final void	onStorageDeviceStateChanged(int what, String path)
		{
			MountPoint		mount = StorageManager.findMountByPath(path);

			debug("ThemeManager.onStorageDeviceStateChanged(" + what + ", " + path);

			switch (what)
			{
				case -3:
				{
					debug("ThemeManager: WHAT_STORAGE_DEVICE_MOUNTED");

					// Non-removable mounts are ignored; a later removable mount replaces the
					// earlier path.
					if (mount.isRemovable())
					{
						sFileThemesPath = mount.getPath();
						ThemeManager.rescanThemes();
					}
					break;
				}

				case -4:
				{
					debug("ThemeManager: WHAT_STORAGE_DEVICE_UNMOUNTED: " +
							path);

					// Only unmounting the path in use clears it; other unmounts leave the storage
					// theme list untouched.
					if (path.equals(sFileThemesPath))
					{
						sFileThemesPath = null;		// Our theme card is gone now
						ThemeManager.rescanThemes();
					}
					break;
				}
			}
		}

		StorageListener()
		{
			// Registration happens in the constructor, so creating the listener is enough to start
			// receiving storage events.
			StorageManager.registerStorageDeviceListener(this);
		}
	}



	/* --- Static methods --- */

	public static final void	init(ResourceDatabase resDB, int namesID,
									int pathsID)
	{
		debug("ThemeManager: init()");

		if (sStorageListener == null)
		{
			scanResourceThemes(resDB, namesID, pathsID, false);
			// Bundle themes are scanned after the built-in ones so that name duplicates can be
			// skipped.
			scanExtraThemeResources();

			if (sResourceThemes.size() > 0)
				Collections.sort(sResourceThemes, sThemeByNameComparator);

			// Notify the world
			EventManager.processEvent(
						new Event(-34467));

			// Created last, so storage events that trigger rescans can only arrive after the
			// resource themes are loaded and sorted.
			sStorageListener = new StorageListener();
		}
	}

	private static final void	setDefaultTheme(Theme theme)
	{
		sDefaultTheme = theme;
		// The theme from the default directory also becomes active until setActiveTheme changes
		// it.
		sActiveTheme = theme;
	}

	private static final String[]	findThemesInResources(ResourceDatabase resDB,
										String resPath)
	{
		Vector			vec = new Vector();

		// Scan all of the resources for ones that start with resPath and end
		// with THEME_DESCRIPTION_FILENAME and record them.
		int				numResources = resDB.getJavaResourceCount();
		for (int i = 0; i < numResources; i++)
		{
			String			resName = resDB.getJavaResourceName(i);

			// Both checks ignore case, so for example THEMES/x/Theme.txt also matches.
			if (StringUtils.startsWithIgnoreCase(resName, resPath) &&
				StringUtils.endsWithIgnoreCase(resName, THEME_DESCRIPTION_FILENAME))
			{
				vec.addElement(resName);
			}
		}

		String[]		names = new String[vec.size()];
		vec.toArray(names);
		return names;
	}

	private static final String[]	findThemesInFileSystem(String fsPath)
	{
		Vector			vec = new Vector();

		// Any failure while listing ends the scan; paths found before it are still returned.
		try
		{
			File	dir = new File(fsPath);
			String[]		list = dir.list();

			for (int i = 0; i < list.length; i++)
			{
				if (!StringUtils.startsWithIgnoreCase(list[i], "themes"))
					continue;

				File	themesdir = new File(
									FileUtils.makePath(fsPath, list[i]));
				String[]		themeslist = themesdir.list();

				for (int j = 0; j < themeslist.length; j++)
				{
					dir = new File(FileUtils.makePath(fsPath, list[i],
									themeslist[j]));
					String[]		kutuboos = dir.list();

					for (int k = 0; k < kutuboos.length; k++)
					{
						// Prefix match, so any entry whose name begins with theme.txt is taken as
						// a theme description.
						if (!StringUtils.startsWithIgnoreCase(kutuboos[k],
											THEME_DESCRIPTION_FILENAME))
							continue;

						debug("ThemeManager: Found theme: " +
								FileUtils.makePath(fsPath, list[i], themeslist[j],
											kutuboos[k]));

						vec.addElement(FileUtils.makePath(fsPath, list[i], themeslist[j],
												kutuboos[k]));
					}
				}
			}
		}
		catch (Throwable ex)
		{
			debug("ThemeManager: Caught exception scanning for themes in: " +
					fsPath);
			debug("ThemeManager: ex=" + ex + '\n');
		}

		String[]		names = new String[vec.size()];
		vec.toArray(names);
		return names;
	}

	/**
	 * Posts the list-changed event only when rescanFileThemes reports a difference.
	 */
	public static final void	rescanThemes()
	{
		debug("ThemeManager: rescanThemes()");

		// Rescan the memory card
		if (!rescanFileThemes())
			return;		// No change occurred if it returns false

		// Notify the world
		EventManager.processEvent(
					new Event(-34467));
	}

	private static final boolean	exists(Theme theme)
	{
		boolean			ret = false;

		if (sResourceThemes.contains(theme) || sFileThemes.contains(theme))
			ret = true;

		return ret;
	}

	public static final int		getNumResourceThemes()
	{
		return sResourceThemes.size();
	}

	public static final Theme		getResourceTheme(int index)
	{
		return (Theme)sResourceThemes.elementAt(index);
	}

	public static final int		getNumFileThemes()
	{
		return sFileThemes.size();
	}

	public static final Theme		getFileTheme(int index)
	{
		return (Theme)sFileThemes.elementAt(index);
	}

	private static final void	scanResourceThemes(ResourceDatabase resDB,
										int namesID, int pathsID,
										boolean preventDUPs)
	{
		String[]		names = resDB.getStringArray(namesID);
		String[]		dirs = resDB.getStringArray(pathsID);

		// If either string array is missing, the lists stay unchanged.
		if (names == null || dirs == null)
			return;

		// Build a table that maps directory names to theme names, so each
		// theme we add can be given its name.
		Hashtable		tdTable = new Hashtable();
		// Entries are paired by index, so names needs at least as many entries as dirs.
		for (int i = 0, count = dirs.length; i < count; i++)
			tdTable.put(dirs[i], names[i]);

		String[]		themeNames = findThemesInResources(resDB, "themes/");

		for (int i = 0; i < themeNames.length; i++)
		{
			// Strips the 7-character "themes/" prefix and the "/theme.txt" suffix: for
			// "themes/classic/theme.txt" (length 24) the range is 7 to 24 - 9 - 1 = 14, giving
			// "classic".
			String	themeDirName = themeNames[i].substring(7,
					themeNames[i].length() - THEME_DESCRIPTION_FILENAME.length() - 1);

			// Prevent duplicates if necessary
			if (preventDUPs && findThemeByName(themeDirName) != null)
				continue;

			String			filename = "/" + themeNames[i];
			// A directory missing from the table gives the theme a null name.
			Theme			theme = loadThemeFromResources(resDB, filename,
													(String)tdTable.get(themeDirName));
			if (theme != null)
			{
				sResourceThemes.addElement(theme);

				// If several themes match the default directory, the last one loaded wins.
				if (themeDirName.equals(Strings.get(ThemeResources.ID_DEFAULT_THEME_DIR)))
					setDefaultTheme(theme);
			}
			else
				debug("ThemeManager: Failed to load resource theme: " + filename);
		}
	}

	private static final void		scanExtraThemeResources()
	{
		Bundle			provider = Bundle.findByClassName("com.danger.themes.Themes");
		if (provider == null)
			return;

		// We got it! Let's examine it to see if it has any themes for us
		ResourceDatabase	resDB = provider.getResources();
		// Uses resource IDs 1 and 2 of the bundle for names and paths, skipping directories whose
		// name matches an existing theme name.
		scanResourceThemes(resDB, 1, 2, true);
	}

	private static final boolean	rescanFileThemes()
	{
		String[]		newFilenames;

		// Don't include any themes if the SD card isn't mounted
		if (sFileThemesPath == null)
			newFilenames = null;
		else
			newFilenames = findThemesInFileSystem(sFileThemesPath);

		// Null equals null here, so an unmounted card with no prior scan counts as no change.
		if (equals(newFilenames, sFileThemesFilenames))
			return false;

		sFileThemesFilenames = newFilenames;
		// The old list is dropped before loading, so themes that fail to load simply disappear.
		sFileThemes.clear();
		// With no storage path, the list stays empty but the change is still reported.
		if (sFileThemesFilenames == null)
			return true;

		for (int i = 0; i < sFileThemesFilenames.length; i++)
		{
			String			filename = sFileThemesFilenames[i];
			Theme			theme = loadThemeFromFileSystem(filename);

			if (theme != null)
				sFileThemes.addElement(theme);
			else
				debug("ThemeManager: Failed to load sd card theme: " + filename);
		}

		// Only the storage list is re-sorted here; resource themes keep the order set in init.
		Collections.sort(sFileThemes, sThemeByNameComparator);
		return true;
	}

	public static final Theme		getDefaultTheme()
	{
		// Sanity check
		if (sDefaultTheme == null)
			sDefaultTheme = new DefaultTheme();

		return sDefaultTheme;
	}

	public static final void	setActiveTheme(Theme theme)
	{
		if (theme == null)
			theme = getDefaultTheme();

		// Don't do anything if there's no change
		if (sActiveTheme == theme)
			return;

		sActiveTheme = theme;

		// Apply this theme to all RingViews
		RingView.setThemeForAll(sActiveTheme);

		// Notify the world
		EventManager.processEvent(new Event(-34468));
	}

	public static final Theme		getActiveTheme()
	{
		if (sActiveTheme == null)
			sActiveTheme = getDefaultTheme();
		return sActiveTheme;
	}

	private static final Theme		loadThemeFromResources(ResourceDatabase resDB,
								String filename, String name)
	{
		// Load the theme file
		String			description = JavaResourceUtils.loadToString(resDB, filename);
		if (description == null)
			return null;

		// We successfully loaded the resource! Let's create the theme.
		Theme			theme = new ResourcesTheme(resDB, filename, description,
										name);
		return theme;
	}

	private static final Theme		loadThemeFromFileSystem(String filename)
	{
		// Load the theme file
		String			description = FileUtils.loadToString(filename);
		if (description == null)
			return null;

		// We successfully loaded the file! Let's create the theme.
		Theme			theme = new FileTheme(filename, description);
		return theme;
	}

	private static final boolean	equals(String[] s1, String[] s2)
	{
		if (s1 == null && s2 == null)
			return true;
		if (s1 != null && s2 != null)
			return Arrays.equals(s1, s2);

		return false;
	}

	/**
	 * The body is empty, so every debug message in this class is discarded.
	 */
	private static final void	debug(String str)
	{
	}

	/**
	 * Exact, case-sensitive match on the name, and unnamed themes match only "?". Resource themes
	 * are searched first and win over a storage theme with the same name.
	 */
	public static final Theme		findThemeByName(String themeName)
	{
		if (themeName == null)
			return null;

		// Look in the first list
		for (int i = 0; i < getNumResourceThemes(); i++)
		{
			Theme		theme = getResourceTheme(i);
			String		name = theme.getName();
			if (name == null)
				name = "?";

			if (name.equals(themeName))
				return theme;
		}

		// Look in the second list
		for (int i = 0; i < getNumFileThemes(); i++)
		{
			Theme		theme = getFileTheme(i);
			String		name = theme.getName();
			if (name == null)
				name = "?";

			if (name.equals(themeName))
				return theme;
		}

		return null;
	}

	private ThemeManager()
	{
	}
}
