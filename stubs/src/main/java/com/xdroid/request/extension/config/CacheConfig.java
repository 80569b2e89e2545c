/*
 * Stand-in for the XDroidRequest library's cache settings of a request (see XDroidRequest). This
 * stand-in keeps no cache, so a request's settings change nothing.
 */
package com.xdroid.request.extension.config;

public class CacheConfig {
}
