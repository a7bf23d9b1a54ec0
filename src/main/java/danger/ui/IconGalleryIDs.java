/*
 * Negative resource IDs, one per icon set of a given family and size. IconGallery.getResource
 * picks one of these for each family and size pair.
 */
package danger.ui;

interface IconGalleryIDs
{



	/**
	 * Each set is 100 below the one before, except the XLARGE contacts set, which is 50 below
	 * LARGE. The address book family reuses these four contacts IDs.
	 */
	static final int ID_ICON_CONTACTS_SMALL = -6000;
	static final int ID_ICON_CONTACTS_MEDIUM = -6100;
	static final int ID_ICON_CONTACTS_LARGE = -6200;
	static final int ID_ICON_CONTACTS_XLARGE = -6250;


	/**
	 * Calendar has no XLARGE ID, so for that size getResource returns 0 and getIconCount returns
	 * 0.
	 */
	static final int ID_ICON_CALENDAR_SMALL = -6300;
	static final int ID_ICON_CALENDAR_MEDIUM = -6400;
	static final int ID_ICON_CALENDAR_LARGE = -6500;


	static final int ID_ICON_CONTACTS_ACTIVITIES_SMALL = -6600;
	static final int ID_ICON_CONTACTS_ANIMALS_SMALL = -6700;
	static final int ID_ICON_CONTACTS_DESIGNS_SMALL = -6800;
	static final int ID_ICON_CONTACTS_PERSONALITY_SMALL = -6900;
	static final int ID_ICON_CONTACTS_SPORTS_SMALL = -7000;


	static final int ID_ICON_CONTACTS_ACTIVITIES_MEDIUM = -7100;
	static final int ID_ICON_CONTACTS_ANIMALS_MEDIUM = -7200;
	static final int ID_ICON_CONTACTS_DESIGNS_MEDIUM = -7300;
	static final int ID_ICON_CONTACTS_PERSONALITY_MEDIUM = -7400;
	static final int ID_ICON_CONTACTS_SPORTS_MEDIUM = -7500;


	static final int ID_ICON_CONTACTS_ACTIVITIES_LARGE = -7600;
	static final int ID_ICON_CONTACTS_ANIMALS_LARGE = -7700;
	static final int ID_ICON_CONTACTS_DESIGNS_LARGE = -7800;
	static final int ID_ICON_CONTACTS_PERSONALITY_LARGE = -7900;
	static final int ID_ICON_CONTACTS_SPORTS_LARGE = -8000;
	static final int ID_ICON_CONTACTS_ACTIVITIES_XLARGE = -8100;
	static final int ID_ICON_CONTACTS_ANIMALS_XLARGE = -8200;
	static final int ID_ICON_CONTACTS_DESIGNS_XLARGE = -8300;
	static final int ID_ICON_CONTACTS_PERSONALITY_XLARGE = -8400;
	static final int ID_ICON_CONTACTS_SPORTS_XLARGE = -8500;
}
