/*
 * Drives the lling open-door SDK on Robolectric. Radio plays Bluetooth advertising, GATT and time,
 * and DoorGateway answers Wi-Fi requests from its answers map and records them in requests. Both
 * listeners write each callback as one text line into events, and waitFor polls through
 * Radio.until until an expected line appears. The tests cover BLE and Wi-Fi open outcomes with
 * their failure codes, auto modes and fallback, permission and type errors, scans, status checks
 * and QR codes. Type 1 in a line means BLE and 2 means Wi-Fi.
 */
package com.talvelio.api.lling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.talvelio.api.cache.UsageCounter;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BleConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.AppProcess;
import testsupport.DoorGateway;
import testsupport.QrCodes;
import testsupport.Radio;

@RunWith(RobolectricTestRunner.class)
public class LLingSdkTest {
    /**
     * LL01 is the name the door advertises and s1 the text written to it, as bleOpen checks. Type
     * 8 sends this key over BLE and WIFI_KEY over Wi-Fi.
     */
    private static final String BLE_KEY = "3:3:AB0000000100:LL01:s1";
    private static final String WIFI_KEY = "3:1:AB0000000200:LL02:s2";
    private static final String ADDRESS = "AA:BB:CC:00:00:11";
    /**
     * Callbacks may add lines while a test reads the list; copy-on-write gives contains and equals
     * a stable snapshot.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private DoorGateway gateway;

    private final LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {
        public void onRunning() { events.add("running"); }
        public void onConnectting(String key, String number, int type) { events.add("connecting " + number + " " + type); }
        public void onFoundDevice(String key, String number, int type) { events.add("found " + number + " " + type); }
        public void onOpenFaild(int code, int type, String key, String number, String message) { events.add("failed " + code + " " + type + " " + number); }
        public void onOpenSuccess(String key, String number, int type) { events.add("opened " + number + " " + type); }
    };

    private final ScanDeviceStateListener scanListener = new ScanDeviceStateListener() {
        public void onFoundDevice(String key, String number, int rssi, int type) { events.add("in range " + number + " " + rssi + " " + type); }
        public void onScanFaild(int code, int type, String device, String number, String message) { events.add("scan failed " + code); }
        public void onScanComplete(int count) { events.add("complete " + count); }
    };

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
        app = RuntimeEnvironment.getApplication();
        // A new gateway per test; tearDown closes it, and openByWifiReportsEachOutcome closes it
        // early to cause failure 4.
        gateway = new DoorGateway(app);
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    private LLingOpenDoorHandler handler(boolean ble) {
        // Bluetooth is switched on only for BLE tests; without it every type goes over Wi-Fi.
        if (ble) {
            Radio.bluetoothOn();
        }
        return LLingOpenDoorHandler.getSingle(app);
    }

    private void waitFor(final String event) {
        Radio.until(new Radio.Condition() {
            public boolean met() { return events.contains(event); }
        });
    }

    /**
     * Advertising before the SDK registers its LE scan callback would reach no listener, so the
     * tests wait for one.
     */
    private void waitForScan() {
        Radio.until(new Radio.Condition() {
            public boolean met() { return !shadowOf(Radio.adapter()).getLeScanCallbacks().isEmpty(); }
        });
    }

    /** Opens LL01 over BLE; the door answers with the given byte, or is left out when null. */
    private BluetoothGatt bleOpen(LLingOpenDoorHandler handler, int type, byte[] answer) {
        List<BluetoothGatt> connections = Radio.serve(ADDRESS, BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID);
        handler.doOpenDoor(new LLingOpenDoorConfig(type, new String[]{BLE_KEY}), listener);
        waitForScan();
        Radio.advertise(ADDRESS, "LL01", null, -50);
        // Each open adds a GATT, so the last in the list belongs to this open.
        BluetoothGatt gatt = connections.get(connections.size() - 1);
        Radio.connect(gatt);
        assertEquals("s1", new String(Radio.written(gatt)));
        Radio.notify(gatt, BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID, answer);
        return gatt;
    }

    @Test
    public void openByBleReportsEachOutcome() {
        LLingOpenDoorHandler handler = handler(true);
        BluetoothGatt gatt = bleOpen(handler, 1, new byte[]{0});
        waitFor("opened LL01 1");
        // On BLE the order is running, found, connecting, opened, and the GATT is disconnected
        // afterwards.
        assertEquals(Arrays.asList("running", "found LL01 1", "connecting LL01 1", "opened LL01 1"), events);
        assertFalse(Radio.connected(gatt));

        bleOpen(handler, 1, new byte[]{1});
        // Answer byte 1 yields failure code 2.
        waitFor("failed 2 1 LL01");

        events.clear();
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        waitForScan();
        Radio.idle(3000);
        // With nothing advertised for 3000 ms, the open fails with code 5.
        waitFor("failed 5 1 LL01");

        // Without the expected service, connecting yields code 3.
        Radio.serve(ADDRESS, java.util.UUID.randomUUID(), BleConnector.CHARACTERISTIC_UUID);
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        waitForScan();
        Radio.advertise(ADDRESS, "LL01", null, -50);
        List<BluetoothGatt> gatts = shadowOf(Radio.adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        Radio.connect(gatts.get(gatts.size() - 1));
        waitFor("failed 3 1 LL01");

        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        waitForScan();
        Radio.advertise(ADDRESS, "LL01", null, -50);
        // A connection change with GATT status 133 yields code 4.
        shadowOf(Radio.adapter().getRemoteDevice(ADDRESS)).simulateGattConnectionChange(133, 0);
        waitFor("failed 4 1 LL01");
    }

    @Test
    public void openByWifiReportsEachOutcome() throws Exception {
        LLingOpenDoorHandler handler = handler(false);
        gateway.answers.put("OPEN LL02 s2", "OK");
        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        waitFor("opened LL02 2");
        // Over Wi-Fi, connecting comes before found, the reverse of BLE.
        assertEquals(Arrays.asList("running", "connecting LL02 2", "found LL02 2", "opened LL02 2"), events);

        gateway.answers.put("OPEN LL02 s2", "DENIED");
        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        waitFor("failed 2 2 LL02");
        gateway.answers.put("OPEN LL02 s2", "BUSY");
        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        waitFor("failed 3 2 LL02");
        gateway.answers.clear();
        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        waitFor("failed 5 2 LL02");
        gateway.close();
        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        // DENIED gives 2, BUSY gives 3, no answer gives 5 and a closed gateway gives 4.
        waitFor("failed 4 2 LL02");
    }

    @Test
    public void autoModesPickTheWayAndFallBack() {
        LLingOpenDoorHandler handler = handler(true);
        gateway.answers.put("OPEN LL02 s2", "OK");
        handler.doOpenDoor(new LLingOpenDoorConfig(8, new String[]{WIFI_KEY}), listener);
        waitFor("opened LL02 2");
        // Type 8 with a Wi-Fi key opens without starting any LE scan.
        assertTrue(shadowOf(Radio.adapter()).getLeScanCallbacks().isEmpty());

        bleOpen(handler, 8, new byte[]{0});
        waitFor("opened LL01 1");
        // One BLE success so far, so KEY_OD_CNT1 is 1.
        assertEquals(1, UsageCounter.getInstance(app).getInt("KEY_OD_CNT1", 0));

        events.clear();
        gateway.answers.put("OPEN LL01 s1", "OK");
        handler.doOpenDoor(new LLingOpenDoorConfig(9, new String[]{BLE_KEY}), listener);
        waitForScan();
        Radio.idle(3000);
        waitFor("opened LL01 2");
        // Type 9 scans first; after 3000 ms without the door it opens over Wi-Fi and reports no
        // BLE timeout.
        assertFalse(events.contains("failed 5 1 LL01"));
        // KEY_OD_CNT2 is 2: the Wi-Fi open at the start of this test plus this fallback.
        assertEquals(2, UsageCounter.getInstance(app).getInt("KEY_OD_CNT2", 0));
    }

    @Test
    public void withoutUsableBleEveryTypeGoesOverWifi() {
        LLingOpenDoorHandler handler = handler(false);
        gateway.answers.put("OPEN LL01 s1", "OK");
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        // Even type 1 with a BLE key goes to the gateway as OPEN LL01 s1.
        waitFor("opened LL01 2");
    }

    @Test
    public void noLocationPermissionOrAnUnknownTypeOpensNothing() {
        LLingOpenDoorHandler handler = handler(true);
        handler.doOpenDoor(new LLingOpenDoorConfig(10, new String[]{BLE_KEY}), listener);
        Radio.until(new Radio.Condition() {
            public boolean met() { return !shadowOf(app).getBroadcastIntents().isEmpty(); }
        });
        // Type 10 does not open: the app sends a broadcast with the OPEN_NOFOUND_OPERATOR_ERROR
        // action, and only running is reported.
        assertEquals(app.getPackageName() + ".act.OPEN_NOFOUND_OPERATOR_ERROR", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(Arrays.asList("running"), events);

        // Robolectric grants every permission the app requests: the user's refusal is played by
        // the request's removal.
        String[] requested = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        // The renamed entry no longer matches the coarse location permission, so that permission
        // counts as not granted.
        requested[Arrays.asList(requested).indexOf("android.permission.ACCESS_COARSE_LOCATION")] = "refused";
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        // A missing permission fails with code 6 before any device number is known.
        waitFor("failed 6 1 null");
        // A caller without a listener gets nothing, and nothing breaks.
        OpenDoorManager.getInstance(app).openDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), null);
        ScanDeviceManager.getInstance(app).scanDevices(new LLingOpenDoorConfig(10, new String[]{BLE_KEY}), null, 2000);
    }

    @Test
    public void bleFailuresWithoutAListenerPassQuietly() {
        LLingOpenDoorHandler handler = handler(true);
        // With no listener, the 3000 ms timeout and a scan with Bluetooth disabled must both pass
        // without an exception.
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), null);
        waitForScan();
        Radio.idle(3000);
        shadowOf(Radio.adapter()).setEnabled(false);
        ScanDeviceManager.getInstance(app).scanDevices(new LLingOpenDoorConfig(10, new String[]{BLE_KEY}), null, 2000);
    }

    @Test
    public void scansReportDevicesInRange() {
        LLingOpenDoorHandler handler = handler(true);
        handler.scanDevices(2000, new LLingOpenDoorConfig(10, new String[]{BLE_KEY, WIFI_KEY}), scanListener);
        assertTrue(BLEAdmin.isScanning.get());
        // While the type-10 scan runs, this second request is ignored: the gateway gets nothing,
        // and only one result and one completion appear.
        handler.scanDevices(2000, new LLingOpenDoorConfig(11, new String[]{WIFI_KEY}), scanListener);
        Radio.advertise(ADDRESS, "LL01", null, -61);
        Radio.idle(2000);
        assertEquals(Arrays.asList("in range LL01 -61 10", "complete 1"), events);
        assertTrue(gateway.requests.isEmpty());

        events.clear();
        handler.scanDevices(2000, new LLingOpenDoorConfig(12, new String[]{BLE_KEY}), scanListener);
        handler.stopScan();
        // stopScan clears isScanning at once, and the stopped scan reports neither a device nor a
        // completion, even after 2000 ms.
        assertFalse(BLEAdmin.isScanning.get());
        Radio.idle(2000);
        assertTrue(events.isEmpty());

        gateway.answers.put("FIND LL02", "-70");
        // Type 11 asks the gateway with FIND for the Wi-Fi key's device and reports the -70 answer
        // as its rssi; LL01 is not found this way.
        handler.scanDevices(2000, new LLingOpenDoorConfig(11, new String[]{BLE_KEY, WIFI_KEY}), scanListener);
        waitFor("complete 1");
        assertEquals(Arrays.asList("in range LL02 -70 11", "complete 1"), events);

        // Auto mode goes on over Wi-Fi when the BLE scan cannot start.
        events.clear();
        shadowOf(Radio.adapter()).setEnabled(false);
        handler.scanDevices(2000, new LLingOpenDoorConfig(12, new String[]{WIFI_KEY}), scanListener);
        waitFor("complete 1");
        // The results carry type 11, the Wi-Fi scan's type, even though type 12 was requested.
        assertEquals(Arrays.asList("in range LL02 -70 11", "complete 1"), events);
    }

    @Test
    public void checkStatusAndSwitchingTheRadios() {
        LLingOpenDoorHandler handler = handler(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(handler.checkStatus());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // checkStatus needs location on as well: it turns false as soon as the GPS provider is
        // off.
        assertFalse(handler.checkStatus());

        handler.closeBluetoothWifi(app);
        assertFalse(Radio.adapter().isEnabled());
        assertFalse(wifi.isWifiEnabled());
        handler.openBluetoothWifiPosition(app);
        assertTrue(Radio.adapter().isEnabled());
        assertTrue(wifi.isWifiEnabled());
        Intent settings = shadowOf(app).getNextStartedActivity();
        // After switching the radios on, openBluetoothWifiPosition opens the location source
        // settings rather than enabling GPS itself.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(handler.checkStatus());
    }

    @Test
    public void doorControlAndUserCodes() {
        LLingOpenDoorHandler handler = handler(false);
        String v3 = handler.createDoorControlQR("1", Arrays.asList(BLE_KEY, "5:3:AB0000000300:LL03:s3:7"), 4, 0, 10, "ABCD1234");
        assertTrue(v3.endsWith("ABCD1234"));
        String clear = QrCodes.clearText(v3);
        assertEquals("AB0000000100", clear.substring(2, 14));
        // With a V3 key present the code is built from it: host AB0000000100 at 2 to 14, and 04
        // from the argument 4.
        assertEquals("04", clear.substring(24, 26));
        // Without V3 keys: a one-use V5 user code (type 3) under a key of its own.
        String v5 = handler.createDoorControlQR("1", Arrays.asList("5:3:AB0000000300:LL03:s3:7"), 4, 0, 10, "ABCD1234");
        assertFalse(v5.endsWith("ABCD1234"));
        clear = QrCodes.clearText(v5);
        assertEquals("3", clear.substring(0, 1));
        assertEquals("01", clear.substring(5, 7));
        // No keys at all gives null.
        assertNull(handler.createDoorControlQR("1", null, 1, 0, 10, "ABCD1234"));
        clear = QrCodes.clearText(handler.createUserQR(new LLingOpenDoorConfig(2, new String[]{BLE_KEY}), 2));
        // The first character follows createUserQR's second argument: 2 here, 3 in QrCodeTest.
        assertEquals("2" + "5" + "AB0000000100", clear.substring(0, 14));
        assertEquals("01", clear.substring(24, 26));
    }
}
