/*
 * Builds two QR strings and prints them: a V3 door-control code from two open keys, and a V5 user
 * code from a config of two keys.
 */
package examples;

import com.ralrelia.qr.handler.QRHandler;
import com.ralrelia.qr.handler.QRUtils;
import com.talvelio.api.lling.LLingOpenDoorConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The QR builder's caller makes a V3 door-control code and a V5 user code. */
public class QrExample extends ExampleBase {
    @Test
    public void run() {
        print("== QR codes (open keys are version:type:serial:device number:secret[:pseudo code])");
        String v3 = QRUtils.createDoorControlQR(RuntimeEnvironment.getApplication(), "1",
                Arrays.asList("3:3:AB0000000100:LL0001:s1", "3:3:AB0000000105:LL0002:s2"), 3, 0, 60, "123456AA");
        print("V3 door-control code: " + v3);
        // V5 keys carry a sixth field, the pseudo code, here 30 and 10.
        String v5 = new QRHandler(RuntimeEnvironment.getApplication()).createUserQR(new LLingOpenDoorConfig(2,
                new String[]{"5:5:AB0000000100:LL0003:s3:30", "5:5:AB0000000200:LL0004:s4:10"}), 3);
        print("V5 user code: " + v5);
    }
}
