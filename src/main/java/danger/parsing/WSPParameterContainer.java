/*
 * Pairs a parameter type code with a value of any type, both fixed in final fields at construction
 * and exposed only through getters.
 */
package danger.parsing;

public final class WSPParameterContainer {
    private final int mParameterType;
    private final Object mValue;

    public WSPParameterContainer( final int parameterType, final Object value ) {
        mParameterType = parameterType;
        mValue = value;
    }

    public int getType() {
        return mParameterType;
    }

    public Object getValue() {
        return mValue;
    }
}
