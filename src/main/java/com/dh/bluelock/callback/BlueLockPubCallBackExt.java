package com.dh.bluelock.callback;

/**
 * Base of the SDK's result callback; it adds no members of its own.
 */
public interface BlueLockPubCallBackExt {
}
