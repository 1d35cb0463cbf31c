/*
 * Stand-in for the unserved se.simbio.encryption library. It decrypts nothing: decryptOrNull
 * answers with the JVM setting "businformator.server" (the address of the stand-in server on this
 * machine), or null when that setting is unset.
 */
package se.simbio.encryption;

public class Encryption {

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption();
    }

    public String decryptOrNull(String data) {
        return System.getProperty("businformator.server");
    }
}
