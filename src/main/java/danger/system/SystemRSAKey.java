package danger.system;

import danger.crypto.BigInteger;
import danger.crypto.RSAKey;

public final class SystemRSAKey extends RSAKey
{
    //
    // Private: only created through getInstance()
    //
    private SystemRSAKey()
    {
    }

    //
    // retrieve singleton, loading the key data from Settings on first use.
    //
    public static SystemRSAKey getInstance()
    {
        // lazy init -- we only contact Settings.getSystemRSAKey() once.
        synchronized (SystemRSAKey.class) {
            if (sMe == null) {
                sMe = new SystemRSAKey();
            }
        }

        // The null check above runs under the class lock, so only one instance is built; the
        // load below is guarded by the instance lock.
        synchronized(sMe) {
            // use Settings only if we are not initialized and never tried loading.
            if (sMe.mN == null && !sTriedLoading) {
                sMe.inflate(Settings.getSystemRSAKey());
                sTriedLoading = true;
            }
            return sMe;
        }
    }

    // ------------------------------------------------------------------ //
    //
    //      Overrides
    //
    // ------------------------------------------------------------------ //

    //
    // this will generate a new keypair and persist them to the settings.
    // THIS IS A VERY SLOW BLOCKING CALL!
    //
    public void generate(GeneratorListener listener)
    {
        // Takes the same lock as getInstance(), so a key cannot be generated while it is being
        // loaded.
        synchronized (this) {

            // don't regen if we already have it
            if (mN != null) {
                return;
            }

            // This runs while the lock is held, so exists() and getInstance() block until
            // generation ends.
            RSAKey key = RSAKey.generateKeyPair(KEY_BITS, listener);
            mD = key.getD();
            mE = key.getE();
            mN = key.getN();
            // The new key is persisted straight away, so a later inflate() reads back this key
            // rather than making a new one.
            Settings.setSystemRSAKey(flatten());
        }
    }

    //
    // determines if the key exists -- generally used to determine if we
    // need to roll a private key for a new system.
    //
    public boolean exists()
    {
        synchronized (this) {
            return mN != null;
        }
    }

    //
    // Prevent access to mD
    //
    public BigInteger getD()  { return null; }
    /**
     * The setters do nothing, so the key can only change through generate() or loading from
     * Settings.
     */
    public void       setD(BigInteger d) {  }
    public void       setE(BigInteger e) {  }
    public void       setN(BigInteger n) {  }

    // ------------------------------------------------------------------ //
    //
    //      Private Flatten&Inflate
    //
    // ------------------------------------------------------------------ //

    // packs private key:  "den:d:e:n"
    private String flatten()
    {
        if (mN == null) {
            // An absent key flattens to "", which inflate() rejects because it is shorter than 9
            // characters.
            return "";
        }

        return "den:" + mD.toString(16) + ":" + mE.toString(16) + ":" + mN.toString(16);
    }

    // unpacks, if possible, the private key
    private void inflate(String data)
    {
        if (data == null) {
            return;
        }
        // Nine characters is the shortest possible form, "den:" plus three one-digit hex fields
        // and two colons, as in "den:1:2:3".
        if (data.length() < 9) {
            return;
        }
        if (!data.substring(0, 4).equals("den:")) {
            return;
        }
        int i1 = 4;
        // If a colon is missing, indexOf returns -1 and substring throws, so a malformed saved
        // value ends in an exception.
        int i2 = data.indexOf(':', i1);
        mD = new BigInteger(data.substring(i1, i2), 16);

        int i3 = i2+1;
        int i4 = data.indexOf(':', i3);
        mE = new BigInteger(data.substring(i3, i4),16);

        String n = data.substring(i4+1);
        mN = new BigInteger(n,16);
    }

    // ------------------------------------------------------------------ //
    //                                DATA
    // ------------------------------------------------------------------ //

    public static final int KEY_BITS = 1024;

    private static boolean sTriedLoading = false;
    private static SystemRSAKey sMe = null;
}
