package danger.text.span;

/**
 * A span specifying font family and size.
 */
public interface FontSpan
	extends CharacterSpan, MetricAffectingSpan, CharacterHeightAffectingSpan
{
	/**
	 * Type of span that includes all FontSpans
	 */
	public static final Class FONT_SPAN_TYPE = FontSpan.class;

	String getFamily();
	int getSize();

	class Standard
		implements FontSpan
	{
		private String mFamily;
		private int mSize;

		public Standard(String family, int size)
		{
			if (family != null) {
				// Interned, so equal family names share a single String instance. A null family
				// stays null.
				mFamily = family.intern();
			}
			mSize = size;
		}

		public String getFamily()
		{
			return mFamily;
		}

		public int getSize()
		{
			return mSize;
		}
	}
}
