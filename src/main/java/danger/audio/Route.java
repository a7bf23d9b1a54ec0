package danger.audio;

public interface Route
{
    public static final int BOTH = 0;      ///< speaker and headphones
    public static final int HEADSET = 1;   ///< headphones only
    public static final int EXTERNAL = 2;  ///< external speaker only
    /**
     * FOLLOW chooses the route automatically and is also the DEFAULT.
     */
    public static final int FOLLOW = 3;    ///< auto-pick the right option
    public static final int DONT_FOLLOW = 4;    ///< don't auto-pick the option
    // special defaults!
    public static final int DEFAULT = FOLLOW; 
};
