/*
 * Stand-in for the XDroidRequest library's source of an answer (see XDroidRequest): here always
 * the network.
 */
package com.xdroid.request.extension.config;

public enum DataType {
    NETWORK
}
