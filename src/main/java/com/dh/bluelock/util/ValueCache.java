package com.dh.bluelock.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The codec's value cache.
 */
final class ValueCache extends ConcurrentHashMap<Object, Object> {
}
