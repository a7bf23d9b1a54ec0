/*
 * Finds the first index of a pattern in text with a Knuth-Morris-Pratt style fallback table,
 * optionally ignoring case. setSearchString stores the pattern, lowercased if case-insensitive,
 * and fills mSkipTable; searchIn lowercases the text likewise and scans it once.
 */
package danger.util;

public class StringSearcher {  
    
	String mSearchString;
	boolean mCaseSensitive;
	/**
	 * Fallback pattern index after a mismatch at each position, or -1 to advance the text; grown
	 * but never shrunk.
	 */
	int []  mSkipTable;
	
	public StringSearcher( boolean CaseSensitive ){
		mCaseSensitive = CaseSensitive;
		// We'll set this to one element, and grow it when we get a long enough
		// search string later.
		mSkipTable = new int [ 1 ];
	}
	
	public void setSearchString( String inString ){
		if( null == inString ){
			mSearchString = null;
			return;
		}
		
		int len = inString.length();
		if( 0 == len ){
			mSearchString = null;
			return;
		}
		
		if( mCaseSensitive )
			mSearchString = inString;
		else {
			inString = inString.toLowerCase();
			mSearchString = inString;
		}

		if( len > mSkipTable.length )
			mSkipTable = new int [ mSearchString.length() ];

		buildSkipTable();
	}

	public int searchIn( String inString ){

		if( null == mSearchString ) return 0;

		String toSearch = inString;
		if( ! mCaseSensitive )
			toSearch = toSearch.toLowerCase();
			
		return search( toSearch );
	}


	private int search( String s ){

		int iStr = 0;
		int iSkip = 0;
		if( null == s ) return -1;
		
		int sLen = s.length();
		int sSearchLen = mSearchString.length();

		while( iStr < sLen ){

			while( ( iSkip > -1 )
				&& ( mSearchString.charAt( iSkip ) != s.charAt( iStr ) ) ) {

				iSkip = mSkipTable[ iSkip ];
			}

			iStr++;
			iSkip++;

			// iStr is one past the match, so pattern aab in aaab returns 4 - 3 = 1.
			if( iSkip >= sSearchLen )
				return iStr - iSkip;
		}

		return -1;
	}


	private void buildSkipTable(){
 
		int position = 0;
		int t = -1;
 
		mSkipTable[ position ] = t;

		while( position < mSearchString.length() - 1 ) {

			while( ( t > -1 ) 
			    && ( mSearchString.charAt( position ) 
			      != mSearchString.charAt( t ) ) ) {
			
				t = mSkipTable[ t ];
			}
 
			position++;
			t++;

			if( mSearchString.charAt( position ) 
			 == mSearchString.charAt( t ) ) {
			
				// Equal characters would mismatch again, so inherit t's fallback; aab yields -1,
				// -1, 1.
				mSkipTable[position] = mSkipTable[t];
			}	else    {
				mSkipTable[position] = t;
			}
		}
	}
}
