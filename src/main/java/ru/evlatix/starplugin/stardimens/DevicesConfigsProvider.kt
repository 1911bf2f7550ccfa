/*
 * Builds the final list of device configurations from the DeviceConfig table, replacing multiplier
 * or multiplierSP for the identifiers that the plugin extension lists.
 */
package ru.evlatix.starplugin.stardimens

import ru.evlatix.starplugin.stardimens.model.DeviceConfigData

public class DevicesConfigsProvider(private val extension: StarDimensGeneratorPluginExtension) {
    public fun provide(): List<DeviceConfigData> {
        if (extension.deviceConfigParams.isEmpty()) {
            // Project don't have any devices to override, return default
            return ArrayList(DeviceConfig.devices.values)
        }

        val deviceConfigs = DeviceConfig.devices.toMutableMap()

        // Unknown identifiers are skipped rather than added. A missing key keeps the table's
        // value, so only the multipliers ever change.
        extension.deviceConfigParams.forEach { (id, params) ->
            val config = deviceConfigs[id] ?: return@forEach
            deviceConfigs[id] = config.copy(
                multiplier = params[StarDimensGeneratorPluginExtension.MULTIPLIER] ?: config.multiplier,
                multiplierSP = params[StarDimensGeneratorPluginExtension.MULTIPLIER_SP] ?: config.multiplierSP
            )
        }

        return ArrayList(deviceConfigs.values)
    }
}
