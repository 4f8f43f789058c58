package talvilia.io.react_native_lock.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device passwords come from the server as Base64 text of AES-128/ECB/PKCS5Padding under the key
 * the app shares with the server.
 */
public final class PasswordUtils {
    private static final byte[] KEY = "hx-lock-password".getBytes(StandardCharsets.UTF_8);

    /**
     * Bad Base64 and text that fails to decrypt or unpad both surface as IllegalArgumentException,
     * so callers catch one type.
     */
    public static String decryptPassword(String encrypted) {
        try {
            // A new Cipher per call, since Cipher instances are not thread-safe.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("not an encrypted device password", e);
        }
    }
}
