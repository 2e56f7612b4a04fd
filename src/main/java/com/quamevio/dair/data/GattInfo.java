/*
 * Shared Bluetooth GATT UUID constants; clients write this descriptor to turn a characteristic's
 * notifications on.
 */
package com.quamevio.dair.data;

import java.util.UUID;

public class GattInfo {
    /**
     * Client Characteristic Configuration descriptor (0x2902)
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
