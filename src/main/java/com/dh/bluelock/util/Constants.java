package com.dh.bluelock.util;

/**
 * The SDK's switches.
 */
public class Constants {
    /** Whether BlueLockCodec.logDebug writes to the log. */
    public static final boolean DEBUGGABLE = false;
    /** Whether the encrypted broadcast (BleAdvertiser type 1) scrambles its payload. */
    public static boolean NEED_ENCRYPT_OR_DECRYPT = true;
    /** Whether scans also report beacon types (above 0x1F); set by BlueLockPub.setLockMode. */
    public static boolean SCAN_IBEACON = false;
}
