/*
 * Builds the structured N line as family;given;middle;prefix;suffix, always five parts even when
 * some are empty.
 */
package danger.io.obex;

class NameField extends VCardField
{
    public NameField(String prefix, String given, String middle, String family, String suffix)
        {
        mTag = kNameTag;
        // False keeps an empty family name from adding a leading semicolon.
        addValue(family, false);
        addValue(given);
        addValue(middle);
        addValue(prefix);
        addValue(suffix);
        } 
}
