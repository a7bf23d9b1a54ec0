/*
 * Builds a settings key per vendor, suite and protection domain by hashing the three names with
 * SHA; subclasses supply checkpoint, revert, save and restoreDefaults.
 */
package danger.midlet;

import danger.crypto.SHA;

abstract class FlashInfo {
    final String mSettingsKey;

    FlashInfo(String vendorName, String suiteName, String protectionDomain) {
        SHA sha = new SHA();
        sha.update((vendorName + 
            ':' + "MIDlet-Vendor" + ':' + 
            suiteName + ':' + 
            "MIDlet-Name" + ':' + 
            protectionDomain).getBytes());
        byte[] d = sha.digest();
        if (d.length != 20) throw new Error("invalid SHA length");
        // Encode the digest as 10 chars, two bytes per char.
        char[] result = new char[10];
        for (int i = 0, j = 0; i < result.length; ++i, j += 2) {
            // Packs bytes j and j+1 big-endian into one char, with masks undoing sign extension:
            // bytes 0x80 and 0x01 give char 0x8001.
            result[i] = (char)(((d[j] << 8) & 0xFF00) | (d[j+1] & 0xFF));
        }
        mSettingsKey = new String(result);
    }
    abstract Object checkpoint();
    abstract void revert(Object state);
    abstract void save();
    abstract void restoreDefaults();
}
