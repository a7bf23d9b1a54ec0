/*
 * Builds an X-NICKNAME line whose single value is the escaped nickname.
 */
package danger.io.obex;

class NicknameField extends VCardField
{
    public NicknameField(String nickname)
        {
        mTag = kNicknameTag;
        addValue(nickname);
        } 
}
