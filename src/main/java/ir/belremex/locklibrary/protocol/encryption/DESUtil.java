/*
 * Runs the lock protocol's block transform through the Java Cipher API and writes the output into
 * dest from destOff on.
 */
package ir.belremex.locklibrary.protocol.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    /**
     * Single DES, ECB, no padding, over whole 8-byte blocks: mode 'e' encrypts, 'd' decrypts.
     */
    public static void Encrypt(byte[] src, int srcOff, int len, byte[] dest, int destOff, byte[] key, char mode) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // Any mode other than 'd', not only 'e', encrypts.
            cipher.init(mode == 'd' ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            // len is rounded down to a multiple of 8, so with len 20 only 16 bytes are processed
            // and written.
            cipher.doFinal(src, srcOff, len - len % 8, dest, destOff);
        } catch (Exception e) {
            // Checked failures, such as a key shorter than 8 bytes, are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
