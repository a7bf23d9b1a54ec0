/*
 * Builds a TEL line with the label as a type parameter, e.g. TEL;type=cell:5551234.
 */
package danger.io.obex;

class PhoneNumberField extends VCardField
{
    public PhoneNumberField(String numberString, String label)
        {
        mTag = kPhoneTag;
        addParam("type", label);
        addValue(numberString);
        }
}
