/*
 * Stand-in for the XDroidRequest library's cached answer (see XDroidRequest). This stand-in keeps
 * no cache, so it never hands one on.
 */
package com.xdroid.request.extension.cache;

public class CacheData {
}
