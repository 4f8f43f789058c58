/*
 * Exercises the bluelock SDK on Robolectric, with the Radio helper switching Bluetooth on,
 * advertising devices, serving GATT characteristics, sending notifications and moving time
 * forward. Each test starts from AppProcess.restart, and sdk() builds a BlueLockPub tied to the
 * shared callBack. That callback writes every scan, scan end and open result as one text line into
 * calls, which the assertions compare in order. The tests check scanning and its timers, one-key
 * opening over GATT, advertising of each broadcast type, device-name parsing and the packet codec.
 */
package com.dh.bluelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Parcel;

import com.dh.bluelock.advertiser.BleAdvertiser;
import com.dh.bluelock.callback.DataCallBack;
import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.scan.BluetoothScanner;
import com.dh.bluelock.scan.LegacyScanner;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.CipherUtils;
import com.dh.bluelock.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import testsupport.AppProcess;
import testsupport.Locks;
import testsupport.Radio;

@RunWith(RobolectricTestRunner.class)
public class DhSdkTest {
    private static final String LOCK = "AA:BB:CC:00:00:01";
    /**
     * Filled only by callBack, one formatted line per event, so a single list comparison checks
     * which events fired, their order and their values.
     */
    private final List<String> calls = new ArrayList<>();
    private Context context;

    private final BlueLockPubCallBackBase callBack = new BlueLockPubCallBackBase() {
        @Override
        public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
            calls.add("scan " + device.getDeviceType() + " " + device.getDeviceId() + " " + device.getDeviceName() + " " + rssi);
        }

        @Override
        public void scanDeviceEndCallBack(int result) {
            calls.add("end " + result);
        }

        @Override
        public void openCloseDeviceCallBack(int result, int status, String... extras) {
            // Only the first extra is logged; in the open tests it carries the lock id, so a
            // refused open reads open 1 12345678.
            calls.add("open " + result + " " + extras[0]);
        }
    };

    @Before
    public void setUp() {
        AppProcess.restart();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // These flags are static and outlive a test; advertiserBroadcastsEachType turns encryption
        // off, so both are put back even when a test fails midway.
        Constants.SCAN_IBEACON = false;
        Constants.NEED_ENCRYPT_OR_DECRYPT = true;
    }

    private BlueLockPub sdk() {
        // Bluetooth must be on before bleLockInit, otherwise it returns null, as
        // noBluetoothLeNoSdk shows.
        Radio.bluetoothOn();
        BlueLockPub pub = BlueLockPub.bleLockInit(context);
        // With false as the last argument, scans leave out the type-21 beacon;
        // scanReportsLocksFiltersTypesAndEnds shows that true lets it through.
        pub.setLockMode(2, null, false);
        pub.setResultCallBack(callBack);
        return pub;
    }

    @Test
    public void noBluetoothLeNoSdk() {
        assertNull(BlueLockPub.bleLockInit(context));
    }

    @Test
    public void scanReportsLocksFiltersTypesAndEnds() {
        BlueLockPub pub = sdk();
        pub.scanDevice(2000);
        Radio.advertise(LOCK, "0A12345678Gate", null, -50);
        Radio.advertise("AA:BB:CC:00:00:02", "2112345679Beacon", null, -60);
        // Halfway through the 2000 ms scan only the lock is logged. 0A12345678Gate splits into
        // type 0A, id 12345678 and name Gate.
        Radio.idle(1000);
        assertEquals(Arrays.asList("scan 0A 12345678 Gate -50"), calls);
        // 1100 more ms pass the 2000 ms limit, so exactly one end, with result 0, follows.
        Radio.idle(1100);
        assertEquals("end 0", calls.get(1));
        assertEquals(2, calls.size());

        calls.clear();
        pub.setLockMode(2, null, true);
        pub.scanDevice(2000);
        Radio.advertise("AA:BB:CC:00:00:02", "2112345679Beacon", null, -60);
        // A manual stop still reports an end with result 0, after the beacon that the new mode now
        // lets through.
        pub.stopScanDevice();
        Radio.idle(20);
        assertEquals(Arrays.asList("scan 21 12345679 Beacon -60", "end 0"), calls);

        pub.scanDevice(2000);
        // Stopping through a scanner from BluetoothScanner.create must leave no LE scan callback
        // registered, so it reaches the scan that scanDevice started.
        BluetoothScanner.create(context).setScanActive(false, 0);
        assertTrue(shadowOf(Radio.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aScanStartedWithBluetoothOffStillEnds() {
        Radio.bluetoothOn();
        // Bluetooth is disabled after init and BLE-always-available is off, so the scan cannot
        // start; it must still report its end after 2000 ms.
        shadowOf(Radio.adapter()).setEnabled(false);
        shadowOf(Radio.adapter()).setBleScanAlwaysAvailable(false);
        BlueLockPub pub = BlueLockPub.bleLockInit(context);
        pub.setResultCallBack(callBack);
        pub.scanDevice(2000);
        Radio.idle(2100);
        assertEquals(Arrays.asList("end 0"), calls);
    }

    @Test
    public void aLegacyScanStoppedByHandLeavesTheNextOneRunning() {
        Radio.bluetoothOn();
        BluetoothScanner legacy = new LegacyScanner(context) {
        };
        legacy.setCallbacks(new ConcurrentHashMap(Collections.singletonMap(callBack, Boolean.TRUE)));
        legacy.startFilteredScan(2000, false);
        legacy.stopScan();
        Radio.idle(1000);
        legacy.startFilteredScan(2000, false);
        Radio.idle(1500);
        // At 2500 ms the first scan's 2000 ms timer has passed, while the second scan, started at
        // 1000 ms, keeps its callback. Only one end appears in total, so the stale timer neither
        // stops the new scan nor reports again.
        assertEquals(1, shadowOf(Radio.adapter()).getLeScanCallbacks().size());
        assertEquals(Arrays.asList("end 0"), calls);
    }

    @Test
    public void dataRecordsReachTheDataCallBack() {
        final List<String> data = new ArrayList<>();
        BlueLockPub pub = sdk();
        BluetoothScanner.create(context).setDataCallBack(new DataCallBack() {
            @Override
            public void onData(String event, String type, String record) {
                data.add(event + " " + type + " " + record);
            }
        });
        pub.scanDevice(2000);
        byte[] payload = BlueLockCodec.hexToBytes("55AA0B" + "00112233445566778899AABBCCDDEEFF");
        Radio.advertise(LOCK, "Card", payload, -40);
        // The advertised bytes come back as a hex record under event dataArrive and type 2B.
        assertEquals(Arrays.asList("dataArrive 2B 55AA0B00112233445566778899AABBCCDDEEFF"), data);
        // The same advertisement reaches the lock callback as type 0A with an empty id (hence the
        // double space) and the name 0AH_, not Card.
        assertEquals("scan 0A  0AH_ -40", calls.get(0));
    }

    /**
     * Runs one whole open against LOCK: serve, request, connect the first GATT, check the written
     * packet, then notify the reply that Locks.dhReply builds with replyResult. The GATT is
     * returned so callers can check it was dropped.
     */
    private BluetoothGatt openOnce(BlueLockPub pub, String replyResult) {
        List<BluetoothGatt> connections = Radio.serve(LOCK, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        LEDevice device = new LEDevice(LOCK, "0A12345678Gate");
        pub.oneKeyOpenDevice(device, "12345678", "9ABCDEF0");
        BluetoothGatt gatt = connections.get(0);
        Radio.connect(gatt);
        String packet = BlueLockCodec.toHexString(Radio.written(gatt));
        // 0D is 13, the byte count after the first byte per the codec test, followed by the two
        // hex strings given to oneKeyOpenDevice.
        assertTrue(packet.startsWith("0D123456789ABCDEF0"));
        Radio.notify(gatt, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID, Locks.dhReply("12345678", replyResult));
        return gatt;
    }

    @Test
    public void oneKeyOpenReportsTheLocksAnswerAndDisconnects() {
        BlueLockPub pub = sdk();
        BluetoothGatt accepted = openOnce(pub, "00");
        assertEquals(Arrays.asList("open 0 12345678"), calls);
        assertFalse(Radio.connected(accepted));

        BluetoothGatt refused = openOnce(pub, "01");
        // Result 01 reports open 1, and the lock is disconnected just as after a success.
        assertEquals("open 1 12345678", calls.get(1));
        assertFalse(Radio.connected(refused));

        // A second open while the first lock is connected and silent: the first one's end stays out of it.
        calls.clear();
        String other = "AA:BB:CC:00:00:02";
        List<BluetoothGatt> silent = Radio.serve(other, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        pub.oneKeyOpenDevice(new LEDevice(other, "0A87654321Back"), "87654321", "9ABCDEF0");
        Radio.connect(silent.get(0));
        // The silent lock's open never completes, yet it ends disconnected once LOCK's open
        // finishes.
        openOnce(pub, "00");
        assertEquals(Arrays.asList("open 0 12345678"), calls);
        assertFalse(Radio.connected(silent.get(0)));
    }

    @Test
    public void aLockWithoutTheServiceFails() {
        BlueLockPub pub = sdk();
        // A random service UUID means the expected service is absent, and the open reports result
        // 1 after connecting.
        Radio.serve(LOCK, java.util.UUID.randomUUID(), BlueLockPub.CHARACTERISTIC_UUID);
        pub.oneKeyOpenDevice(new LEDevice(LOCK, "0A12345678Gate"), "12345678", "9ABCDEF0");
        Radio.connect(shadowOf(Radio.adapter().getRemoteDevice(LOCK)).getBluetoothGatts().get(0));
        assertEquals(Arrays.asList("open 1 12345678"), calls);
    }

    @Test
    public void advertiserBroadcastsEachType() {
        // Looked up first while Bluetooth is off, the advertiser is found once it is on.
        shadowOf(Radio.adapter()).setBleScanAlwaysAvailable(false);
        BleAdvertiser.getInstance(context);
        Radio.bluetoothOn();
        shadowOf(Radio.adapter()).setIsMultipleAdvertisementSupported(true);
        BleAdvertiser advertiser = BleAdvertiser.getInstance(context);

        // Type 0 ends by itself: one advertisement request now, none after 2000 ms.
        advertiser.startAdvertise("0102AABB", 0);
        assertEquals(1, shadowOf(Radio.adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        Radio.idle(2000);
        assertEquals(0, shadowOf(Radio.adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        String plain = BlueLockCodec.buildChecksumPacket("12345678", "9ABCDEF0");
        Constants.NEED_ENCRYPT_OR_DECRYPT = false;
        // Unencrypted, type 1 splits its 16 characters into 12345678 and 9ABCDEF0 and sends the
        // codec's checksum packet as the adapter name: 20 characters at once, the rest 250 ms
        // later.
        advertiser.startAdvertise("123456789ABCDEF0", 1);
        Radio.idle(0);
        assertEquals(plain.substring(0, 20), Radio.adapter().getName());
        Radio.idle(250);
        assertEquals(plain.substring(20), Radio.adapter().getName());

        Constants.NEED_ENCRYPT_OR_DECRYPT = true;
        advertiser.startAdvertise("123456789ABCDEF0", 1);
        Radio.idle(0);
        String first = Radio.adapter().getName();
        Radio.idle(250);
        String encrypted = first + Radio.adapter().getName();
        // Encrypted, the halves keep the 0D120B prefix and total 28 characters, the 14 bytes that
        // 0D implies, yet differ from the plain packet in characters 6 to 25.
        assertTrue(encrypted, encrypted.startsWith("0D120B"));
        assertEquals(28, encrypted.length());
        assertNotEquals(plain.substring(6, 26), encrypted.substring(6, 26));

        String time = advertiser.startAdvertise("secret", 2);
        Radio.idle(0);
        String stamp = Radio.adapter().getName();
        // Type 2 returns a time string, and the first name is four characters followed by that
        // time.
        assertEquals(time, stamp.substring(4));
        Radio.idle(50);
        String totp = CipherUtils.encrypt(CipherUtils.encrypt(CipherUtils.encode("secret").substring(0, 16)).substring(0, 8) + stamp);
        // 50 ms later the name is 16 characters of a code from the secret and stamp: encode the
        // secret, encrypt its first 16 characters, then encrypt the first 8 of that plus the
        // stamp.
        assertEquals(totp.substring(0, 16), Radio.adapter().getName());
        Radio.idle(1100);
        assertEquals(8, Radio.adapter().getName().length());

        // A stop ends a TOTP broadcast whose later steps are still queued.
        Radio.idle(2000);
        advertiser.startAdvertise("secret", 2);
        Radio.idle(0);
        advertiser.stopAdvertise();
        Radio.idle(1100);
        assertEquals(0, shadowOf(Radio.adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void leDeviceParsesNamesAndParcels() {
        // Name layout: two characters of type, eight of id, then the display name.
        LEDevice lock = new LEDevice(LOCK, "0A12345678Front door");
        assertEquals("0A", lock.getDeviceType());
        assertEquals("12345678", lock.getDeviceId());
        assertEquals("Front door", lock.getDeviceName());
        assertFalse(lock.isMultiDoorLock());

        LEDevice shortName = new LEDevice(LOCK, "Phone");
        // Phone is too short for that layout, so it stays whole as the name, and type and id are
        // empty.
        assertEquals("Phone", shortName.getDeviceName());
        assertEquals("", shortName.getDeviceId());
        assertEquals("", shortName.getDeviceType());

        LEDevice multi = new LEDevice(LOCK, "12ABCDEF01Hall");
        // Type 12 marks a multi-door lock; its id is D5D6 plus the eight characters after the
        // type, stable on repeat calls.
        assertTrue(multi.isMultiDoorLock());
        assertEquals("D5D6ABCDEF01", multi.getDeviceId());
        assertEquals("D5D6ABCDEF01", multi.getDeviceId());
        assertEquals("D5D6ABCDEF01", multi.getMasterDeviceId());
        assertEquals("D6D5ABCDEF01", multi.getSlaveDeviceId());

        lock.setRssi(-42);
        Parcel parcel = Parcel.obtain();
        lock.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LEDevice copy = (LEDevice) LEDevice.CREATOR.createFromParcel(parcel);
        assertEquals("12345678", copy.getDeviceId());
        assertEquals("Front door", copy.getDeviceName());
        assertEquals(LOCK, copy.getDeviceAddr());
        assertEquals(-42, copy.getRssi());
    }

    @Test
    public void codecBuildsPacketsFramesAndCodes() {
        String packet = BlueLockCodec.buildChecksumPacket("12345678", "9ABCDEF0");
        byte[] bytes = BlueLockCodec.hexToBytes(packet);
        // The first byte counts the bytes after it; the last is the XOR of all the bytes before
        // it.
        assertEquals(bytes.length - 1, bytes[0]);
        int xor = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            xor ^= bytes[i];
        }
        assertEquals(xor, bytes[bytes.length - 1]);
        assertEquals("0AFF", BlueLockCodec.toHexString(new byte[]{0x0A, (byte) 0xFF}));

        List frame = BlueLockCodec.parseResultFrame(new ArrayList(), "0C 81 0000 0000 12345678 02 00");
        assertEquals(Arrays.asList("12345678", "02"), frame);
        List text = BlueLockCodec.parseTextFrame(new ArrayList(), "0C 81 0000 0000 12345678 00 03 414243 00");
        // The fourth entry is the text, ABC, read from the three bytes after the length 03.
        assertEquals("ABC", text.get(3));
        // The length field counts the text's bytes: three for this one character.
        assertEquals("03", BlueLockCodec.buildBytesPacket("12345678", "9ABCDEF0", "\u95e8").substring(20, 22));

        // At midnight, and for few uses, the raw codes are short: zero padding makes them six digits.
        Calendar day = Calendar.getInstance();
        // Seconds and milliseconds keep the clock's current values, so these fixed codes hold only
        // if the builders ignore them.
        day.set(2026, Calendar.MARCH, 4, 0, 0);
        assertEquals("036960", BlueLockCodec.buildTimeSlotCode(1, 2, day.getTime(), day.getTime(), day.getTime()));
        assertEquals("024697", BlueLockCodec.buildDateCode(day.getTime(), 1, 2, 3, 1));
        String display = BlueLockCodec.generateDisplayCode("12345678", "9ABCDEF0", 0);
        assertTrue(display, display.matches("\\d{6}"));
    }
}
