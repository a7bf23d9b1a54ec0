/*
 * Declares a paragraph span that maps a horizontal position to a tab stop; Standard keeps its own
 * copy of the stop positions, both on construction and in getTabs.
 */
package danger.text.span;

public interface TabStopSpan extends ParagraphSpan {
	public int modifyTab(int posx);
	
	class Standard implements TabStopSpan {
    	public Standard(int margin) {
        	mTabs = new int[1];
        	mTabs[0] = margin;
        }
        
        public Standard(int[] tabs) {
        	mTabs = new int[tabs.length];
        	System.arraycopy(tabs, 0, mTabs, 0, tabs.length);
        }
        
        /**
         * Returns the smallest stop strictly greater than posx, or posx itself when there is none;
         * for example, stops {40, 80} with posx 40 give 80.
         */
        public int modifyTab(int posx) {
    		int finaltab = Integer.MAX_VALUE;
    		
    		for(int i = mTabs.length - 1; i >= 0; i--) {
    			if(mTabs[i] > posx && mTabs[i] < finaltab)
    				finaltab = mTabs[i];
    		}
    		
    		if(finaltab == Integer.MAX_VALUE)
    			return posx;
    		
    		return finaltab;
    	}
    	
    	public int[] getTabs() {
    		int[] temp = new int[mTabs.length];
    		System.arraycopy(mTabs, 0, temp, 0, mTabs.length);
    		return temp;
    	}
    	
    	private int[] mTabs;
	}
}
