package com.talvelio.api.lling;

/**
 * Base of the SDK's own scan listeners.
 */
abstract class ScanCallback2 implements ScanDeviceStateListener {
}
