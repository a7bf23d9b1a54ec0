package danger.system;

/**
 * Backing store for Settings; each value type has its own getter and setter keyed by name.
 */
abstract class SettingsImpl
{
    /**
     * defaultVal is what the caller gets back when the key has no stored value.
     */
    abstract int getIntValue(String key, int defaultVal);
    abstract void setIntValue(String key, int val);

    abstract String getStringValue(String key);
    abstract void setStringValue(String key, String val);

    abstract String getObfuscatedStringValue(String key);
    abstract void setObfuscatedStringValue(String key, String val);

    abstract byte[] getByteValue(String key);
    abstract void setByteValue(String key, byte[] val);

    abstract void save();

    abstract void restore();

    abstract void clear();

    // XXX -- this is too useful to not make part of a general API, so
    // setting up a quasi-plugin framework here
    abstract void remove(String key);

    /**
     * Returns null unless a subclass overrides it.
     */
    String[] getSimKeymap() { return null; }
}
