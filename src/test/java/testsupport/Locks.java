package testsupport;

import android.util.Base64;

import com.dh.bluelock.util.BlueLockCodec;
import com.facebook.react.bridge.JavaOnlyMap;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Locks as the server and JS describe them. */
public final class Locks {
    private Locks() {
    }

    /** The server's side: device passwords arrive encrypted. */
    public static String encrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string is 16 bytes, so this is AES-128; ECB gives equal passwords equal
            // cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("hx-lock-password".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A lock as JS sends it, every field set. */
    public static JavaOnlyMap lock(int id, String type, String deviceId, String password, String sn, String serial) {
        // Keys and values alternate; serial fills both serial and serial_number.
        return JavaOnlyMap.of("android_click_rssi", 30, "android_rssi", 0, "area_id", "a1", "building_info_id", "b1",
                "click_rssi", 0, "device_id", deviceId, "device_password", encrypt(password), "floor_info_id", "f1",
                "id", id, "is_gate", true, "location_id", 7, "lock_type", type, "name", "Door " + id, "networking", false,
                "rssi", 0, "serial", serial, "serial_number", serial, "sn", sn);
    }

    /** A DH lock's reply frame: its id, then the result byte as hex. */
    public static byte[] dhReply(String deviceId, String result) {
        // The whole frame is hex, so deviceId and result need an even number of digits for the
        // byte count to come out whole.
        String body = "8100000000" + deviceId + result;
        // Counts the body's bytes plus one; a 9-byte body gives 10.
        String head = BlueLockCodec.toPaddedHex(body.length() / 2 + 1, 2);
        return BlueLockCodec.hexToBytes(head + body + BlueLockCodec.computeChecksum(head + body));
    }
}
