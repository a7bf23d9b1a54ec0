package danger.text.span;

public class StandardSpannable {
	// no instantiations
	private StandardSpannable() {
	}
	
	/**
	* Adjusts the spans before the range [start, start + count) is deleted.
	* Spans lying entirely inside that range are removed when their flags
	* call for it, and paragraph spans whose ends fall inside the range are
	* moved to the nearest line boundary.
	*/
	public static final void alterSpansBeforeDeletion(Spannable sp, int start, int count) {
		// The end is widened by one so that spans touching the end of the deleted range are also
		// examined.
		Object spans[] = sp.getSpansOverlapping(start, start + count + 1, null);
		if(spans == null)
			return;
			
		int textLength = sp.length();
		
		// Walks backwards so an entry can be set to null after its span is removed without
		// disturbing the rest of the loop.
		for(int i = spans.length - 1; i >= 0; i--) {
			int flags = sp.getSpanFlags(spans[i]);
			
			// A span goes when it lies wholly inside the deleted range and has bit 1 set without
			// bit 2, or has bit 8 set.
			if(((flags & 1) != 0 && (flags & 2) == 0) || (flags & 8) != 0) {
				int spanStart = sp.getSpanStart(spans[i]);
				int spanEnd = sp.getSpanEnd(spans[i]);
				
				if(spanStart >= start && spanEnd <= start + count) {
					sp.removeSpan(spans[i]);
					
					spans[i] = null;
				}
			}
			
			// Only paragraph spans (bit 4) that survived the removal above are moved.
			if(spans[i] != null && (flags & 4) != 0) {
				int spanStart = sp.getSpanStart(spans[i]);
				int oldSpanStart = spanStart;
				
				int spanEnd = sp.getSpanEnd(spans[i]);
				int oldSpanEnd = spanEnd;
				
				/*
				* Nudge the start and end of the span as necessary
				* to be in the right place.
				*/
				// span start
				if(spanStart - 1 >= start && spanStart - 1 < start + count) {
					// A start that falls inside the deleted text is moved forward to the first
					// position after a line break, as the text will read once the deletion is
					// done. The first position checked is start + count, tested at start because
					// that character will come right after start.
					for(spanStart = start + count; spanStart < textLength; spanStart++) {
						int pos = spanStart == (start + count) ? start : spanStart;
						if((pos == 0) || sp.charAt(pos - 1) == '\r' || sp.charAt(pos - 1) == '\n')
							break;
					}
				}
				
				// span end
				if(spanEnd - 1 >= start && spanEnd - 1 < start + count) {
					// The end is moved the same way as the start.
					for(spanEnd = start + count; spanEnd < textLength; spanEnd++) {
						int pos = spanEnd == (start + count) ? start : spanEnd;
						if((pos == 0) || sp.charAt(pos - 1) == '\r' || sp.charAt(pos - 1) == '\n')
							break;
					}
				}
				
				/*
				* Treat spans that have been nudged on top of each other as empty spans.
				*/
				boolean bypassToDelete = false;
				
				if(spanStart == spanEnd) {
					int pos = spanStart == start + count ? start : spanStart;
					// A span nudged to zero length is removed unless the deletion empties the
					// whole text, or the span sits at the very end just after a line break (or at
					// position 0).
					if((textLength - count != 0) && (spanStart != textLength || (pos != 0) && (sp.charAt(pos - 1) != '\r' && sp.charAt(pos - 1) != '\n'))) {
						sp.removeSpan(spans[i]);
						bypassToDelete = true;
					}
				}
				
				if(!bypassToDelete) {
					/*
					* A span ending at the end of the text without a trailing
					* line break gets flags 6, every other one gets flags 4.
					*/
					int forceFlags;
					if(spanEnd == textLength && (spanEnd != 0) && sp.charAt(spanEnd - 1) != '\r' && sp.charAt(spanEnd - 1) != '\n') {
						forceFlags = 6;
					}
					else
						forceFlags = 4;
						
					// A position that stopped on start + count on the first check is put back to
					// its old value, so a boundary already at the right place is left alone.
					spanStart = spanStart == start + count ? oldSpanStart : spanStart;
					spanEnd = spanEnd == start + count ? oldSpanEnd : spanEnd;
					
					// The span is set again only if its bounds or flags changed. Both branches
					// pass the same flags.
					if(oldSpanStart != spanStart || oldSpanEnd != spanEnd || flags != forceFlags) {
						if(spanEnd == textLength) {
				    		sp.setSpan(spans[i], spanStart, spanEnd, forceFlags);
				    	}
				    	else
				    		sp.setSpan(spans[i], spanStart, spanEnd, forceFlags);
				    }
				}
			}
		}
	}
	
	/**
	* Notifies all the TextWatcherSpans attached to this text that the data is
	* about to change by calling {@link TextWatcherSpan#textWillChange(Spanned, int, int)}
	* with the information about what text is about to change.
	*
	* @param sp the Spanned to notify
	* @param start (and the following) data passed on to the TextWatcherSpan callback
	* @param count (and the following) data passed on to the TextWatcherSpan callback
	* @return a TextChange object to pass on to notifyTextChanged.
	*/
	public static final Object notifyTextWillChange(Spanned sp, int start, int count) {
		// The range is widened by one on each side so that watchers ending at start or beginning
		// at start + count are found and then filtered by their flags below.
		Object spans[] = sp.getSpansOverlapping(start - 1, start + count + 1, TextWatcherSpan.TEXT_WATCHER_SPAN_TYPE);
		if(spans == null)
			return null;
		
		int targetLength = spans.length;
		int nonNull = targetLength;
		
		for(int i = 0; i < targetLength; i++) {
			Object span = spans[i];
			
			int spanEnd = sp.getSpanEnd(span);
			// Watchers wholly before the change are dropped. A watcher ending exactly at start
			// stays only if bit 2 is set in its flags.
			if(spanEnd < start) {
				spans[i] = null;
				nonNull--;
			}
			else if(spanEnd == start && (sp.getSpanFlags(span) & 2) == 0) {
				spans[i] = null;
				nonNull--;
			}
			else {
				int spanStart = sp.getSpanStart(span);
				// Watchers beginning after the changed range are dropped. A watcher beginning
				// exactly at start + count is dropped when bit 1 is set.
				if(spanStart > start + count) {
					spans[i] = null;
					nonNull--;
				}
				else if(spanStart == start + count && (sp.getSpanFlags(span) & 1) != 0) {
					spans[i] = null;
					nonNull--;
				}
			}
		}
		
		if(nonNull == 0)
			return null;
		
		// Packs the surviving watchers into an array with no null gaps.
		if(nonNull != targetLength) {
			Object temp[] = new Object[nonNull];
			
			for(int i = 0, j = 0; j < nonNull; i++) {
				if(spans[i] != null)
					temp[j++] = spans[i];
			}
			
			spans = temp;
		}
		
		SpanUtils.sortSpans(sp, spans);
		
		// Watchers are called from last to first in sorted order. One watcher throwing does not
		// stop the others.
		for(int i = spans.length - 1; i >= 0; i--) {
			try {
				((TextWatcherSpan)spans[i]).textWillChange(sp, start, count);
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
		
		// The same watcher list is reused for textChanged and afterTextChanged, so all three
		// callbacks reach the same set.
		return new TextChange(sp, spans, start, count);
	}
	
	/**
	 * Holds the watchers chosen before an edit so that the later notifications go to exactly
	 * those.
	 */
	private static class TextChange {
		public TextChange(Spanned text, Object[] notifiers, int offset, int before) {
			mText = text;
			mNotifiers = notifiers;
			mOffset = offset;
			mBefore = before;
        }
        
        public void send(int after) {
			for(int i = mNotifiers.length - 1; i >= 0; i--) {
            	try {
            		((TextWatcherSpan)mNotifiers[i]).textChanged(mText, mOffset, mBefore, after);
            	}catch(Throwable e) {
            		e.printStackTrace();
            	}
            }
        }
        
        public void sendDone() {
			for(int i = mNotifiers.length - 1; i >= 0; i--) {
            	try {
            		((TextWatcherSpan)mNotifiers[i]).afterTextChanged(mText);
            	}catch(Throwable e) {
            		e.printStackTrace();
            	}
            }
        }
        
        public Object[] mNotifiers;
        public Spanned mText;
        public int mOffset;
        public int mBefore;
	}

	/**
	* Notifies all the TextWatcherSpans attached to this text that the data has
	* just changed by calling {@link TextWatcherSpan#textChanged(Spanned, int, int, int)}
	* with the information passed on to this method.
	*
	* @param tc the token returned by the corresponding call to notifyTextWillChange.
	* @param after data passed on to the TextWatcherSpan callback
	*/
	public static final void notifyTextChanged(Object tc, int after) {
		if(tc != null)
			((TextChange)tc).send(after);
	}
	
	/**
	* Notifies all the TextWatcherSpans attached to this text that the data has
	* just changed by calling {@link TextWatcherSpan#afterTextChanged(Spanned)}.
	*
	* @param tc the token returned by the corresponding call to notifyTextWillChange.
	*/
	public static final void notifyAfterTextChanged(Object tc) {
		if(tc != null)
			((TextChange)tc).sendDone();
	}
	
	/**
	* Collects the SpanWatcherSpans that must be told that a span is
	* about to be added or moved by {@link Spannable#setSpan(Object, int, int, int)}.
	* The notifications themselves are sent by notifySpanSetOrRemoved.
	*
	* @param sp the Spannable the span is set on
	* @param span the span being set
	* @param start the new start of the span
	* @param end the new end of the span
	* @param flags the new flags of the span
	* @return a SpanSetOrRemove object to pass on to notifySpanSetOrRemoved, or null.
	*/

	public static final Object notifySpanWillBeSet(Spannable sp, Object span, int start, int end, int flags) {
		// A negative start means the span is not yet attached, so this call is an add rather than
		// a move.
		int otherStart = sp.getSpanStart(span);
		
		if(otherStart < 0) {
			Object[] temp = getSpanChangeNotifiers(sp, start, end, start, end);
			
			// A watcher span being added is told about its own addition.
			if(span instanceof SpanWatcherSpan) {
				if(temp == null) {
					temp = new Object[1];
					temp[0] = span;
				}
				else {
					Object[] old = temp;
					
					temp = new Object[old.length + 1];
					System.arraycopy(old, 0, temp, 0, old.length);
					temp[old.length] = span;
				}
			}
			
			if(temp == null)
				return null;
				
			SpanUtils.sortSpans(sp, temp);
			return new SpanAdd(sp, temp, span, start, end, flags);
		}
		else {
			int otherEnd = sp.getSpanEnd(span);
			int otherFlags = sp.getSpanFlags(span);
			Object[] temp = getSpanChangeNotifiers(sp, start, end, otherStart, otherEnd);
			
			if(temp == null)
				return null;
				
			SpanUtils.sortSpans(sp, temp);
			return new SpanChange(sp, temp, span, otherStart, otherEnd, otherFlags, start, end, flags);
		}
	}
	
	private interface SpanSetOrRemove {
		void send();
	}
	
	private static class SpanAdd implements SpanSetOrRemove {
		public SpanAdd(Spannable text, Object[] notifiers, Object span, int start, int end, int flags) {
			mText = text;
			mNotifiers = notifiers;
			mSpan = span;
			mStart = start;
			mEnd = end;
			mFlags = flags;
			
			// mIndex counts down as each watcher is called, so a second call to send after all
			// have been told does nothing.
			mIndex = mNotifiers.length - 1;
		}
		
		public void send() {
			while(mIndex >= 0) {
            	try {
            		((SpanWatcherSpan)mNotifiers[mIndex--]).spanAdded(mText, mSpan, mStart, mEnd, mFlags);
            	}catch(Throwable e) {
            		e.printStackTrace();
            	}
			}
		}
		
		public Object[] mNotifiers;
		public Spannable mText;
		
		public Object mSpan;
		public int mStart;
		public int mEnd;
		public int mFlags;
		public int mIndex;
	}
	
	private static class SpanChange extends SpanAdd {
		public SpanChange(Spannable text, Object[] notifiers, Object span, int start, int end, int flags, int newStart, int newEnd, int newFlags) {
			super(text, notifiers, span, start, end, flags);
			
			mNewStart = newStart;
			mNewEnd = newEnd;
			mNewFlags = newFlags;
		}
		
		public void send() {
			while(mIndex >= 0) {
            	try {
            		((SpanWatcherSpan)mNotifiers[mIndex--]).spanChanged(mText, mSpan, mStart, mEnd, mFlags, mNewStart, mNewEnd, mNewFlags);
            	}catch(Throwable e) {
            		e.printStackTrace();
            	}
			}
		}
		
		public int mNewStart;
		public int mNewEnd;
		public int mNewFlags;
	}
	
	private static class SpanRemove implements SpanSetOrRemove {
		public SpanRemove(Spannable text, Object[] notifiers, Object span, int start, int end, int flags) {
			mText = text;
			mNotifiers = notifiers;
			mSpan = span;
			mStart = start;
			mEnd = end;
			mFlags = flags;
			
			mIndex = mNotifiers.length - 1;
		}
        
        public void send() {
			while(mIndex >= 0) {
            	try {
            		((SpanWatcherSpan)mNotifiers[mIndex--]).spanRemoved(mText, mSpan, mStart, mEnd, mFlags);
            	}catch(Throwable e) {
            		e.printStackTrace();
            	}
			}
		}
		
		public Object[] mNotifiers;
		public Spannable mText;
		
		public Object mSpan;
		public int mStart;
		public int mEnd;
		public int mFlags;
		public int mIndex;
	}
	
	/**
	* Sends the queued-up notifications to the SpanWatcherSpans.
	*
	* @param span the token returned by notifySpanWillBeSet or notifySpanWillBeRemoved.
	*/
	public static final void notifySpanSetOrRemoved(Object span) {
		if(span != null)
			((SpanSetOrRemove)span).send();
	}
	
	/**
	* Collects the SpanWatcherSpans that must be told that a span is
	* about to be removed by {@link Spannable#removeSpan(Object)}.
	* The notifications themselves are sent by notifySpanSetOrRemoved.
	*
	* @param sp the Spannable the span is removed from
	* @param span the span being removed
	* @return a SpanSetOrRemove object to pass on to notifySpanSetOrRemoved, or null.
	*/
	public static final Object notifySpanWillBeRemoved(Spannable sp, Object span) {
		int start = sp.getSpanStart(span);
        
        if(start < 0)
            return null;
            
        int end = sp.getSpanEnd(span);
        Object[] temp = getSpanChangeNotifiers(sp, start, end, start, end);
        
        if(temp == null)
        	return null;
        
        SpanUtils.sortSpans(sp, temp);
        
        return new SpanRemove(sp, temp, span, start, end, sp.getSpanFlags(span));
	}
	
	/**
	 * Returns the span watchers touching either the new range [start, end) or the old range
	 * [otherStart, otherEnd), or null when there are none.
	 */
	private static final Object[] getSpanChangeNotifiers(Spannable sp, int start, int end, int otherStart, int otherEnd) {
		int min = (start < otherStart) ? start : otherStart;
		int max = (end > otherEnd) ? end : otherEnd;
		
		// The range is widened by one so that zero-length ranges at a watcher's edge are still
		// found.
		Object[] spans = sp.getSpansOverlapping(min - 1, max + 1, SpanWatcherSpan.SPAN_WATCHER_SPAN_TYPE);
		if(spans == null)
			return null;
		
		int targetLength = spans.length;
		int nonNull = targetLength;
		
		for(int i = 0; i < targetLength; i++) {
			int nStart = sp.getSpanStart(spans[i]);
			int nEnd = sp.getSpanEnd(spans[i]);
			
			// A watcher is kept if it overlaps either range, or if either range is empty and sits
			// exactly on the watcher's start or end.
			if(!(nEnd <= start || nStart >= end) || !(nEnd <= otherStart || nStart >= otherEnd) || (start == nStart && end == nStart) || (start == nEnd && end == nEnd) || (otherStart == nStart && otherEnd == nStart) || (otherStart == nEnd && otherEnd == nEnd))
				continue;
				
			spans[i] = null;
			nonNull--;
		}
		
		if(nonNull == 0)
			return null;
			
		if(nonNull != targetLength) {
			Object[] temp = new Object[nonNull];
            
            for(int i = 0, j = 0; j < nonNull; i++) {
                if(spans[i] != null)
                    temp[j++] = spans[i];
            }
            
            spans = temp;
		}
		
		return spans;
	}
	
	/**
	 * Throws for a reversed range, for a zero-length span with bit 1 set and bit 2 clear, and for
	 * bounds outside [0, length].
	 */
	public static void boundsCheck(Object span, int spanStart, int spanEnd, int flags, int length) {
		boolean font = false;
		boolean reverse = false;
		
		if((flags & 1) != 0) font = true;
		if((flags & 2) != 0) reverse = true;
		
		if(spanStart > spanEnd) {
			throw new RuntimeException("setSpan(" + span + "): " + spanStart + " > " + spanEnd);
		}
		
		if(spanStart == spanEnd && font && !reverse) {
			throw new RuntimeException("setSpan(" + span + "): zero-length exclusive span at " + spanStart);
		}
		
		if(spanStart < 0 || spanEnd < 0 || spanStart > length || spanEnd > length) {
			throw new RuntimeException("setSpan(" + span + "): bounds violation " + spanStart + " to " + spanEnd + " len " + length);
		}
	}
}
