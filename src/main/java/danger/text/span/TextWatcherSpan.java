/*
 * Declares callbacks a span gets around an edit: before it, after it with both lengths, and when
 * it is done.
 */
package danger.text.span;

public interface TextWatcherSpan {
	public void textWillChange(Spanned text, int start, int count);
	public void textChanged(Spanned text, int start, int before, int after);
	public void afterTextChanged(Spanned text);
	public static final Class TEXT_WATCHER_SPAN_TYPE = TextWatcherSpan.class;
}
