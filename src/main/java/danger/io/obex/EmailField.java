/*
 * Builds an EMAIL line with the given labels and INTERNET as type parameters, e.g.
 * EMAIL;type=work;type=INTERNET:address.
 */
package danger.io.obex;

class EmailField extends VCardField
{
    public EmailField(String emailAddress, String types)
        {
        mTag = kEmailTag;
        addParam("type", types);
        addParam("type", "INTERNET");
        addValue(emailAddress);
        }
}
