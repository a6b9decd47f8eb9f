package mellebex.benincapp.Utils;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Libreria AESCrypt estesa in modo da far funzionare l'encryption
 * su oggetti di tipo byte[] e SecretKeySpec.
 *
 */
public class AESAlgorithm {

    public static final String Encrypt(String message, String password) {
        String encrypt = null;
        try {
            encrypt = com.scottyab.aescrypt.AESCrypt.encrypt(message, password);
        } catch (GeneralSecurityException e) {
            // errors are ignored, null is returned
        }
        return encrypt;
    }

    public static final byte[] Encrypt(byte[] message, SecretKeySpec key, byte[] iv) {
        byte[] encrypt = null;
        try {
            encrypt = com.scottyab.aescrypt.AESCrypt.encrypt(key, iv, message);
        } catch (GeneralSecurityException e) {
            // errors are ignored, null is returned
        }
        return encrypt;
    }

    public static final String Decrypt(String message, String password) {
        String decrypted = null;
        try {
            decrypted = com.scottyab.aescrypt.AESCrypt.decrypt(message, password);
        } catch (GeneralSecurityException e) {
            // errors are ignored, null is returned
        }
        return decrypted;
    }

    public static final byte[] Decrypt(SecretKeySpec key, byte[] iv, byte[] cipherData) {
        byte[] decrypted = null;
        try {
            decrypted = com.scottyab.aescrypt.AESCrypt.decrypt(key, iv, cipherData);
        } catch (GeneralSecurityException e) {
            // errors are ignored, null is returned
        }
        return decrypted;
    }
}
