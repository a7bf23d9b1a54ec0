/*
 * Declares a metric-affecting character span holding an int style; Standard returns the value
 * passed to its constructor.
 */
package danger.text.span;

public interface StyleSpan extends CharacterSpan, MetricAffectingSpan {
	public int getStyle();
	public static final Class STYLE_SPAN_TYPE = StyleSpan.class;
	
	class Standard implements StyleSpan {
		public Standard(int style) {
			mStyle = style;
		}

		public int getStyle() {
			return mStyle;
		}
		private int mStyle;
	}
}
