/*
 * Builds an instant-messaging line tagged X- plus the uppercased service name, e.g. X-XYZ for xyz,
 * holding the username.
 */
package danger.io.obex;

class IMField extends VCardField
{
    public IMField(String username, String IMName)
        {
        mTag = "X-" + IMName.toUpperCase();
        addValue(username);
        }

}
