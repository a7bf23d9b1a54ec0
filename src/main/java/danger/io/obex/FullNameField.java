/*
 * Builds the FN line by joining the non-empty name parts with spaces, with the suffix placed after
 * an escaped comma.
 */
package danger.io.obex;

import danger.util.StringUtils;

class FullNameField extends VCardField
{
    public FullNameField(String prefix, String given, String middle, String family, String suffix)
        {
        mTag = kFullNameTag;
        // Skipped parts never raise the value count, so the first present part gets no leading
        // separator: Dr, Ann, empty, Lee, PhD gives Dr Ann Lee\, PhD.
        if (!StringUtils.isEmpty(prefix))
            addValue(prefix);
        if (!StringUtils.isEmpty(given))
            addValue(kSpace, given);
        if (!StringUtils.isEmpty(middle))
            addValue(kSpace, middle);
        if (!StringUtils.isEmpty(family))
            addValue(kSpace, family);
        if (!StringUtils.isEmpty(suffix))
            addValue("\\, ", suffix);
        } 
}
