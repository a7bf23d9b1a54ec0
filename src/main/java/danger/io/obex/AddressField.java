/*
 * Builds a vCard ADR line holding seven semicolon-separated address parts, with the labels as a
 * type parameter.
 */
package danger.io.obex;

class AddressField extends VCardField
{
    public AddressField(String postBox, 
		String extended,
		String street,
		String city,
		String state,
		String zip,
		String country,
		String types)
        {
        mTag = kAddressTag;
        addParam("type", types);
        // False stops an empty post box from adding a leading semicolon and an eighth part.
        addValue(postBox, false);
        addValue(extended);
        addValue(street);
        addValue(city);
        addValue(state);
        addValue(zip);
        addValue(country);
        }
}
