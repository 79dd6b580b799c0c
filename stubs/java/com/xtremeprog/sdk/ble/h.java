package com.xtremeprog.sdk.ble;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the BLE SDK's GATT service (obfuscated name "h"): looks up its characteristics.
 */
public class h {
    final UUID uuid;
    private final Map<UUID, g> characteristics = new LinkedHashMap<UUID, g>();

    h(String address, UUID uuid, List<UUID> characteristicUuids) {
        this.uuid = uuid;
        for (UUID c : characteristicUuids) {
            characteristics.put(c, new g(address, c));
        }
    }

    /** The characteristic with this UUID, or null. */
    public g a(UUID characteristicUuid) {
        return characteristics.get(characteristicUuid);
    }
}
