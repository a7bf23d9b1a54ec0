/*
 * Maps label and category names between their fixed English form and the localized text from
 * string resources, in both directions. Both directions share the translation cached in each
 * StringResourceMap entry.
 */
package danger.internal.contacts;

import danger.app.Application;
import danger.system.Strings;

class TranslationMap 
{
	// label list
	public static StringResourceMap[] sLabels =
		{
			new StringResourceMap("Home", -9181),
			new StringResourceMap("Work", -9183),
			new StringResourceMap("Mobile", -9184),
			new StringResourceMap("Fax", -9189),
			new StringResourceMap("Personal", -9190),
			new StringResourceMap("Unlabeled", -9019),
		};
	
	public static StringResourceMap[] sCategories =
		{
			new StringResourceMap( "Work", -9191),
			new StringResourceMap( "Family", -9197),
			new StringResourceMap( "Friends", -9199),
		};
	
	/**
	 * Reverse lookup: returns the English string whose translation equals the argument, or the
	 * argument itself when no entry matches.
	 */
	public static String getUntranslated(StringResourceMap[] map, String translation)
	{
		String untranslated = translation;
		int count = map.length;

		for(int i = 0; i < count; i++)
		{
			// translate on demand
			if (map[i].mTranslation == null)
			{
				// Translations are loaded lazily, only for entries the scan reaches before a
				// match.
				map[i].mTranslation = Strings.get(map[i].mResource);
			}

			if (map[i].mTranslation.equals(translation))
			{
				untranslated = map[i].mString;
				break;
			}
		}

		return untranslated;
	}
	
	public static String getTranslation(StringResourceMap[] map, String untranslated)
	{
		String translation = untranslated;
		int count = map.length;
		
		for(int i = 0; i < count; i++)	
		{
			// string found?
			if (map[i].mString.equals(untranslated))
			{
				if (map[i].mTranslation != null)
				{
					translation = map[i].mTranslation;
				}
				else
				{
					// On first use, the text comes from the current application's resources and is
					// cached for later calls in either direction.
					translation = Application.getCurrentApp().getString(map[i].mResource);
					map[i].mTranslation = translation;
				}

				break;
			}
		}

		// Strings not in the map pass through unchanged.
		return translation;
	}
}
