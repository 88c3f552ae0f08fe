package com.galbevel.tracemusic.core;

/**
 * Describes the available types of connection for the device.
 */
public enum ConnectionType {
    /**
     * Covers both WiFi and WiMAX connections.
     */
    Wifi,
    Cellular,
    /**
     * No active network that is available and connected.
     */
    None
}
