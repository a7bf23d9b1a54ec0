package danger.audio;

import java.util.Comparator;

// orders tones by resource id
class ToneComparator implements Comparator {
    /**
     * Sorts by ascending resource id. An argument that is not a Tone throws ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        return ((Tone)o1).getResourceID() - ((Tone)o2).getResourceID();
    }
}
