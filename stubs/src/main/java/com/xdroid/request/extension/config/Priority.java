/*
 * Stand-in for the XDroidRequest library's request priority (see XDroidRequest); the app asks for
 * NORMAL only.
 */
package com.xdroid.request.extension.config;

public enum Priority {
    NORMAL
}
