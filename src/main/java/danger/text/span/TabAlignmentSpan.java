/*
 * Declares a character span holding an int alignment; Standard stores its constructor's margin
 * argument and returns it from getAlignment.
 */
package danger.text.span;

public interface TabAlignmentSpan extends CharacterSpan {
	public int getAlignment();
	public static final Class TAB_ALIGNMENT_SPAN_TYPE = TabAlignmentSpan.class;
	
	class Standard implements TabAlignmentSpan {
		public Standard(int margin) {
			mAlign = margin;
		}

		public int getAlignment() {
			return mAlign;
		}
		private int mAlign;
	}
}
