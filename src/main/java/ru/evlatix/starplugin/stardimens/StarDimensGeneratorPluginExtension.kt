/*
 * Collects the build script's settings for the generator: per-device multiplier overrides, the
 * flavor-support switch and the flavor names to skip. The plugin reads these after the project is
 * evaluated.
 */
package ru.evlatix.starplugin.stardimens

import ru.evlatix.starplugin.stardimens.model.DeviceConfigIdentifiers

open class StarDimensGeneratorPluginExtension {

    private val _deviceConfigParams =
        mutableMapOf<DeviceConfigIdentifiers, Map<String/*MULTIPLIER or MULTIPLIER_SP*/, Float /*multiplier*/>>()

    /**
     * A read-only view of the overrides, backed by the mutable map, so only overrideDeviceConfig
     * can change it.
     */
    internal val deviceConfigParams: Map<DeviceConfigIdentifiers, Map<String/*MULTIPLIER or MULTIPLIER_SP*/, Float /*multiplier*/>>
        get() = _deviceConfigParams

    internal var isFlavorsSupportEnabled: Boolean = false

    internal val excludeSourceSets = mutableSetOf<String>()

    @Suppress("UnusedPrivateProperty")
    fun overrideDeviceConfig(
        deviceConfigId: DeviceConfigIdentifiers,
        multiplier: Float,
        multiplierSP: Float,
    ) {
        // A later call for the same identifier replaces the earlier entry, and the inner map
        // always holds both keys.
        _deviceConfigParams[deviceConfigId] = mapOf(
            MULTIPLIER to multiplier,
            MULTIPLIER_SP to multiplierSP,
        )
    }

    fun flavorsSupport(enabled: Boolean) {
        isFlavorsSupportEnabled = enabled
    }

    fun excludeFlavor(vararg flavor: String) {
        // Names go into a set, so a repeated name is stored once.
        excludeSourceSets.addAll(flavor)
    }

    companion object {
        const val MULTIPLIER = "multiplier"
        const val MULTIPLIER_SP = "multiplierSP"
    }
}
