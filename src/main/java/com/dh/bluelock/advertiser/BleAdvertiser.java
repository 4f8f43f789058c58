/*
 * Drives Bluetooth LE advertising in two ways: it broadcasts manufacturer data under a fixed name,
 * or it passes short values by renaming the local adapter and broadcasting that name for a set
 * time. One shared instance holds the adapter, the LE advertiser and a handler. startAdvertise
 * queues timed steps on the handler, which calls back startAdvertiseName and stopBroadcast in the
 * order they were posted. init must have found an LE advertiser before any start. Every broadcast
 * uses the single AdvertiseStateCallback, so stopAdvertising can end it.
 */
package com.dh.bluelock.advertiser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.dh.bluelock.util.ByteUtil;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.CipherUtils;
import com.dh.bluelock.util.Constants;

public class BleAdvertiser {
    private final String TAG = "";

    /**
     * Message codes read by AdvertiseMessageHandler: 1 stops the current broadcast, and 2
     * broadcasts the name in obj for arg1 milliseconds.
     */
    static final int MSG_WHAT_STOP_ADVERTISE = 1;
    static final int MSG_WHAT_START_ADVERTISE = 2;
    /**
     * Milliseconds a type 0 broadcast runs before its queued stop.
     */
    private final int MAX_BROADCAST_TIME = 2000;

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BleAdvertiser bleAdvertiser;
    private Context mContext = null;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private Handler mHandler = null;

    private String defaultServiceId = null;

    private String defaultManifactoryData = null;
    private String defaultAdvLockName = null;
    private String timeA = "";


    /**
     * 构建广播数据
     *
     * @param serviceId    广播插入服务的UUID
     * @param manifactoryData 广播的厂商数据
     * @return AdvertiseData 广播的Data包内容
     */
    public static AdvertiseData createAdvertiseData(String serviceId, String manifactoryData) {
        // The packet includes the adapter name, so whatever startAdvertiseName set through setName
        // goes on air; TX power is left out.
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        //是否广播设备名称
        builder.setIncludeDeviceName(true);
        //是否广播发射功率
        builder.setIncludeTxPowerLevel(false);
        //添加服务UUID
        if (serviceId != null && !serviceId.isEmpty()) {
            // ParcelUuid.fromString throws IllegalArgumentException for text that is not a UUID; a
            // null or empty id skips the UUID.
            builder.addServiceUuid(ParcelUuid.fromString(serviceId));
        }
        //添加厂商数据
        if (manifactoryData != null && !manifactoryData.isEmpty()) {
            // All four builders tag manufacturer data with this same company ID, after
            // BlueLockCodec.hexToBytes turns the hex text into bytes.
            int manufacturerId = 0x004c;
            builder.addManufacturerData(manufacturerId, BlueLockCodec.hexToBytes(manifactoryData));
        }

        return builder.build();
    }


    /**
     * Same as createAdvertiseData but without the device name; type 0 uses it for its main packet.
     */
    public static AdvertiseData createAdvertiseManifactoryData(String serviceId, String ManifactoryData) {

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        //是否广播设备名称
        builder.setIncludeDeviceName(false);
        //是否广播发射功率
        builder.setIncludeTxPowerLevel(false);
        //添加服务UUID
        if (serviceId != null && !serviceId.isEmpty()) {
            builder.addServiceUuid(ParcelUuid.fromString(serviceId));
        }
        //添加厂商数据
        if (ManifactoryData != null && !ManifactoryData.isEmpty()) {
            int manufacturerId = 0x004c;
            builder.addManufacturerData(manufacturerId, BlueLockCodec.hexToBytes(ManifactoryData));
        }

        return builder.build();
    }

    /**
     * Builds the same content as createAdvertiseManifactoryData: no name, with an optional UUID
     * and optional manufacturer data.
     */
    public static AdvertiseData createScanRspAdvertiseData(String serviceId, String ManifactoryData) {

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        //是否广播设备名称
        builder.setIncludeDeviceName(false);
        //是否广播发射功率
        builder.setIncludeTxPowerLevel(false);
        //添加服务UUID
        if (serviceId != null && !serviceId.isEmpty()) {
            builder.addServiceUuid(ParcelUuid.fromString(serviceId));
        }
        //添加厂商数据
        if (ManifactoryData != null && !ManifactoryData.isEmpty()) {
            int manufacturerId = 0x004c;
            builder.addManufacturerData(manufacturerId, BlueLockCodec.hexToBytes(ManifactoryData));
        }

        return builder.build();
    }

    /**
     * Same content as createAdvertiseData; type 0 passes it empty strings for the scan response,
     * so the response holds only the adapter name.
     */
    public static AdvertiseData createScanRspAdvertiseManufactoyData(String serviceId, String ManifactoryData) {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();

        //是否广播设备名称
        builder.setIncludeDeviceName(true);
        //是否广播发射功率
        builder.setIncludeTxPowerLevel(false);
        //添加服务UUID
        if (serviceId != null && !serviceId.isEmpty()) {
            builder.addServiceUuid(ParcelUuid.fromString(serviceId));
        }

        if (ManifactoryData != null && !ManifactoryData.isEmpty()) {
            int manufacturerId = 0x004c;
            builder.addManufacturerData(manufacturerId, BlueLockCodec.hexToBytes(ManifactoryData));
        }

        return builder.build();
    }

    /**
     * Later calls re-run init only while no LE advertiser has been found; init also swaps in the
     * newest context, and its error bits are discarded here.
     */
    public static BleAdvertiser getInstance(Context context) {
        if (bleAdvertiser == null) {
            bleAdvertiser = new BleAdvertiser();
            bleAdvertiser.init(context);
            // The handler is created only once, so a later re-run of init keeps any messages
            // already queued on it.
            bleAdvertiser.initHandler();
        } else if (bleAdvertiser.mBluetoothLeAdvertiser == null) {
            // Bluetooth was off when the advertiser was first looked up: look it up again.
            bleAdvertiser.init(context);
        }
        return bleAdvertiser;
    }

    private void initHandler() {
        mHandler = new AdvertiseMessageHandler(this);
    }

    /**
     * 广播AdvertiseSettings
     *
     * @param isConnectable 是否可连接
     * @param timeout       广播超时时间,设置为0会一直广播
     * @return 广播设置
     */
    public AdvertiseSettings createAdvSettings(boolean isConnectable, int timeout) {
        // Mode and power are fixed, and only connectability and timeout vary. Both callers here
        // pass a timeout of 0, so a broadcast ends only through a queued stop message.
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        //设置广播模式，影响广播间隔和功率
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);

        //是否可连接
        builder.setConnectable(isConnectable);
        //广播时限。最多180000毫秒。值为0将禁用时间限制(广播很耗电)。
        builder.setTimeout(timeout);
        //设置广播Tx功率级别
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings adSettings = builder.build();

        if (null == adSettings) {
            Log.e(TAG, "mAdvertiseSettings == null");
        }
        return adSettings;
    }

    final void startAdvertiseName(String name, int delayed) {
        // Stopping first also clears any pending stop message, so the stop left by an earlier name
        // cannot cut this broadcast short.
        stopBroadcast();
        // Nothing in this class restores the adapter's previous name after the broadcast.
        mBluetoothAdapter.setName(name);
        // The builder skips empty manufacturer data, so the packet holds the name plus the default
        // service UUID when one is set.
        AdvertiseData advertiseData = createAdvertiseData(defaultServiceId, "");
        AdvertiseSettings mAdvertiseSettings = createAdvSettings(false, 0);

        mBluetoothLeAdvertiser.startAdvertising(mAdvertiseSettings, advertiseData, mAdvertiseCallback);
        // delayed is the length of the broadcast; for example, 200 makes the handler call
        // stopBroadcast 200 ms after this start.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_STOP_ADVERTISE, delayed);
    }

    /**
     * This field initializer runs before the constructor body; the one instance starts every
     * broadcast and, through stopAdvertising, identifies the broadcast to end.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseStateCallback(this);

    /**
     * Returns 0 when LE advertising is available, otherwise 4 (bit 2); every failed check sets the
     * same bit, so two failures still give 4.
     */
    public int init(Context context) {
        mContext = context;
        int mError = 0;
        PackageManager pManager = mContext.getPackageManager();
        if (!pManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mError |= (1 << 2);
        }

        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // When no adapter exists, the advertiser field keeps its earlier value, which is null on
        // the first call, so the check below also sets the bit.
        if (null == mBluetoothAdapter) {
            mError |= (1 << 2);
        } else {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        if (null == mBluetoothLeAdvertiser) {
            mError |= (1 << 2);
        }

        // The defaults are reset on every init, including the re-runs made from getInstance.
        defaultServiceId = "";
        defaultManifactoryData = "";
        defaultAdvLockName = "";
        return mError;
    }

    /**
     * @param manifactoryData 厂商数据
     * @param advertiseType   订阅数据广播类型  0默认广播  ；  1 加密广播 ；  2 TOTP密码广播
     * @return 当前时间字符串去掉前4位
     */
    public String startAdvertise(String manifactoryData, int advertiseType) {
        //当前时间
        String currentTime_str = BlueLockCodec.buildCurrentTimestamp();
        // Clearing queued starts and stops first keeps the steps of an earlier sequence from
        // interleaving with this one. The timestamp is returned for every type, even an unknown
        // type that does nothing else.
        stopAdvertise();
        switch (advertiseType) {
            case 0: //默认广播
                // Type 0 keeps a fixed name and carries manifactoryData in the main packet; the
                // scan response built from empty strings holds only the adapter name.
                mBluetoothAdapter.setName(defaultAdvLockName);
                AdvertiseData advManifactoryData = createAdvertiseManifactoryData(defaultServiceId, manifactoryData);

                AdvertiseSettings advSettings = createAdvSettings(false, 0);
                mBluetoothLeAdvertiser.startAdvertising(advSettings, advManifactoryData, createScanRspAdvertiseManufactoyData("", ""), mAdvertiseCallback);

                // The stop fires 2000 ms later unless a later stopBroadcast removes it first.
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_STOP_ADVERTISE, MAX_BROADCAST_TIME);
                break;
            case 1: { //加密广播；

                // Only a 16-character input is split into two 8-character halves and packed with a
                // checksum; input of any other length goes on unchanged.
                if (manifactoryData.length() == 16) {
                    String plainText = manifactoryData.substring(0, 8);
                    String password = manifactoryData.substring(8, 16);

                    manifactoryData = BlueLockCodec.buildChecksumPacket(plainText, password);
                    // With encryption on, the first 6 characters stay as the header, the rest is
                    // encoded, and the size byte and the final checksum byte are rebuilt over the
                    // encoded body.
                    if (Constants.NEED_ENCRYPT_OR_DECRYPT) {
                        //是否要加密的开关
                        String header = manifactoryData.substring(0, 6);
                        String encodedBody = ByteUtil.encode(manifactoryData.substring(6, manifactoryData.length()));

                        // The size in bytes is half the hex character count: a 40-character body
                        // gives 20, which goes to toPaddedHex with width 2.
                        String dataSize = BlueLockCodec.toPaddedHex(encodedBody.length() / 2, 2);
                        String dataSizeHead = header.substring(0, 4) + dataSize;

                        // The checksum covers the new size and the body minus its last byte (two
                        // hex characters), and it takes that byte's place in the packet.
                        String dataChk = dataSize + encodedBody.substring(0, encodedBody.length() - 2);
                        dataChk = BlueLockCodec.computeChecksum(dataChk);

                        String packet = dataSizeHead + encodedBody.substring(0, encodedBody.length() - 2);
                        packet = packet + dataChk;
                        // The first encoded byte selects the path. Unless it is "70", everything
                        // after the 6-character header is encoded to bytes and written back as
                        // hex; when it is "70", the header is dropped.
                        if (!packet.substring(6, 8).equals("70")) {
                            manifactoryData = packet.substring(0, 6) + BlueLockCodec.toHexString(ByteUtil.encodeToBytes(packet.substring(6, packet.length())));

                        } else {
                            // This takes the first 56 hex characters of the encoded body, which is
                            // 28 bytes. Only the first 16 are encrypted and cut back to 16, and
                            // the other 40 are sent unchanged.
                            String payload = encodedBody.substring(0, 56);
                            String firstBlock = payload.substring(0, 16);
                            String otherBlocks = payload.substring(16, payload.length());

                            firstBlock = CipherUtils.encrypt(firstBlock).substring(0, 16);
                            manifactoryData = "" + (firstBlock + otherBlocks);
                        }
                    }
                }

                // The result is split after 20 characters, and each part is broadcast in turn as
                // the adapter name.
                String namePart1 = "" + manifactoryData.substring(0, 20);

                String namePart2 = "" + manifactoryData.substring(20, manifactoryData.length());
                Message message1 = new Message();
                message1.what = MSG_WHAT_START_ADVERTISE;
                message1.arg1 = 200;
                message1.obj = namePart1;
                // The first part is on air from 0 to 200 ms and the second from 250 to 450 ms,
                // since arg1 sets each stop and the second message is queued 250 ms later.
                mHandler.sendMessage(message1);

                Message message2 = new Message();
                message2.what = MSG_WHAT_START_ADVERTISE;
                message2.arg1 = 200;
                message2.obj = namePart2;
                Log.e("namePart02", namePart2);
                Log.e("namePart01", namePart1);
                mHandler.sendMessageDelayed(message2, 250);
                break;
            }
            case 2: { //TOTP 密码广播
                // Type 2 broadcasts three names: a fresh timestamp for 10 ms, the TOTP value from
                // 50 to 1050 ms, then another fresh timestamp from 1100 to 3100 ms.
                Message message1 = new Message();
                message1.what = MSG_WHAT_START_ADVERTISE;
                message1.arg1 = 10;
                // buildCurrentTimestamp is called again here and for the third name, so those
                // names may differ from the currentTime_str used in the TOTP value and the return.
                message1.obj = BlueLockCodec.buildCurrentTimestamp();
                mHandler.sendMessage(message1);

                // The secret is encoded and encrypted, then cut to 16 and then 8 characters and
                // joined with the timestamp. That is encrypted again, and its first 16 characters
                // become the name.
                String secretCipher = CipherUtils.encode(manifactoryData);
                secretCipher = CipherUtils.encrypt(secretCipher.substring(0, 16));
                String totpName = secretCipher.substring(0, 8) + currentTime_str;
                totpName = CipherUtils.encrypt(totpName);
                totpName = "" + totpName.substring(0, 16);

                Message message2 = new Message();
                message2.what = MSG_WHAT_START_ADVERTISE;
                message2.arg1 = 1000;
                message2.obj = totpName;
                mHandler.sendMessageDelayed(message2, 50);

                Message message3 = new Message();
                message3.what = MSG_WHAT_START_ADVERTISE;
                message3.arg1 = 2000;
                message3.obj = BlueLockCodec.buildCurrentTimestamp();
                mHandler.sendMessageDelayed(message3, 1100);
                break;
            }
            default:
                break;
        }
        // Drops the first 4 characters; for example, a 14-character timestamp yields its last 10.
        return currentTime_str.substring(4, currentTime_str.length());
    }

    /**
     * Stops the broadcast, and the steps of an encrypted or TOTP broadcast still queued.
     */
    public void stopAdvertise() {
        // Only queued starts are removed here; stopBroadcast removes the queued stops.
        mHandler.removeMessages(MSG_WHAT_START_ADVERTISE);
        stopBroadcast();
    }

    /**
     * Stops the current broadcast alone: the steps of a sequence call it between their names.
     */
    final void stopBroadcast() {
        // With no LE advertiser nothing happens, and queued stops are not removed either.
        if (null != mBluetoothLeAdvertiser) {
            mHandler.removeMessages(MSG_WHAT_STOP_ADVERTISE);
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

}
