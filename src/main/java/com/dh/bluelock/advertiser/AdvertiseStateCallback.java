/*
 * Receives the outcome of every startAdvertising call that BleAdvertiser makes with its single
 * shared callback, and only logs it without changing any state. Failure codes become readable
 * messages, and a success logs the settings the stack applied.
 */
package com.dh.bluelock.advertiser;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.util.Log;

final class AdvertiseStateCallback extends AdvertiseCallback {
    final BleAdvertiser advertiser;

    AdvertiseStateCallback(BleAdvertiser advertiser) {
        this.advertiser = advertiser;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        Log.e("", "onStartFailure errorCode" + errorCode);
        String errorStr = "";
        // Each known code picks a message that is logged after the switch. The unsupported-feature
        // case logs its own text and returns, and an unknown code returns with only the raw code
        // logged above.
        switch (errorCode) {
            case ADVERTISE_FAILED_ALREADY_STARTED:
                errorStr = "Failed to start advertising as the advertising is already started";
                break;
            case ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorStr = "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.";
                break;
            case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                Log.e("", "This feature is not supported on this platform");
                return;
            case ADVERTISE_FAILED_INTERNAL_ERROR:
                errorStr = "Operation failed due to an internal error";
                break;
            case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorStr = "Failed to start advertising because no advertising instance is available.";
                break;
            default:
                return;
        }
        Log.e("", errorStr);
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        // The settings fields are read only when the object is non-null; the line after this
        // branch logs the object itself in either case.
        if (null != settingsInEffect) {
            Log.d("", "onStartSuccess TxPowerLv="
                    + settingsInEffect.getTxPowerLevel() + " mode="
                    + settingsInEffect.getMode() + " timeout="
                    + settingsInEffect.getTimeout());
        } else {
            Log.e("", "onStartSuccess, settingInEffect is null");
        }
        Log.e("", "onStartSuccess settingsInEffect" + settingsInEffect);
    }

}
