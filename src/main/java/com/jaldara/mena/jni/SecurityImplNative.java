package com.jaldara.mena.jni;

/**
 * Lazily created singleton whose methods are implemented in native code. The native library is
 * loaded when the class is initialised.
 */
public class SecurityImplNative {

    static {
        System.loadLibrary("mena-security");
    }

    private static SecurityImplNative instance;

    private SecurityImplNative() {

    }

    public static SecurityImplNative getInstance() {
        if (null == instance)
            instance = new SecurityImplNative();
        return instance;
    }

    public native byte[] getKeyStorePass();

    public native byte[] getEncryptionPass(byte[] txt);

    public native byte[] getApplicationKey();

}
