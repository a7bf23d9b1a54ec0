/*
 * Builds an ORG line; the null second value adds only a semicolon, so Acme becomes Acme; with an
 * empty second part.
 */
package danger.io.obex;

class OrganizationField extends VCardField
{
    public OrganizationField(String organization)
        {
        mTag = kOrganizationTag;
        addValue(organization);
        addValue(null);
        } 
}
