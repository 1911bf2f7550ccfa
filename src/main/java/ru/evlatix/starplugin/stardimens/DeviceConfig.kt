/*
 * Holds the built-in table of device configurations that the dimension generator targets. Each
 * entry has a screen size, a density, a resource qualifier and the factors applied to dp and sp
 * values. DevicesConfigsProvider reads this table and may replace its multipliers from the plugin
 * extension. DimenProcessor then uses each entry's qualifier to name an output values directory
 * and its multipliers to scale the default dimensions.
 */
package ru.evlatix.starplugin.stardimens

import ru.evlatix.starplugin.stardimens.model.DeviceConfigData
import ru.evlatix.starplugin.stardimens.model.DeviceConfigIdentifiers

/**
 * associateBy turns the list into a map keyed by deviceConfigId, so the provider can look entries
 * up directly. If two entries shared an identifier, only the later one would remain. The map keeps
 * list order, which sets the order in which DimenProcessor generates directories. multiplier
 * scales non-sp dimensions and multiplierSP scales sp ones. For example, a default 24dp under
 * TV_SALUT_FHD (0.5) is written as 12.0dp into values-w961dp-h540dp-land. Under TV_CVTE (2/3), a
 * 16sp becomes 10.7sp. Entries with factor 1 copy the defaults, written with one decimal place.
 */
internal object DeviceConfig {

    /**
     * Список актуальных конфигов девайсов, а также соответствующие им размеры `dp` и множители для пересчета.
     */
    val devices = listOf(
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SBERBOX,
            width = 1920,
            height = 1048,
            density = 160,
            qualifier = "w1920dp-h1048dp-land",
            multiplier = 1F,
            multiplierSP = 1F,
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.STARGATE,
            width = 1280,
            height = 800,
            density = 160,
            qualifier = "w1280dp-h728dp-land",
            multiplier = 1F,
            multiplierSP = 1F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SATELLITE,
            width = 1920,
            height = 1024,
            density = 160,
            qualifier = "w1920dp-h1000dp-land",
            multiplier = 1F,
            multiplierSP = 1F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.TV_SALUT_FHD,
            width = 961,
            height = 540,
            density = 213,
            qualifier = "w961dp-h540dp-land",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.TV_SALUT_UHD,
            width = 960,
            height = 540,
            density = 320,
            qualifier = "w960dp-h540dp-land",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.HUAWEI_TV,
            width = 960,
            height = 492,
            density = 320,
            qualifier = "w960dp-h492dp-land",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.HUAWEI_TV_KANT_369_UHD_65,
            width = 960,
            height = 492,
            density = 320,
            qualifier = "w960dp-h492dp-land",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SBER_AUTO_TECH,
            width = 1280,
            height = 720,
            density = 160,
            qualifier = "w1280dp-h660dp-land-mdpi",
            multiplier = 0.66F,
            multiplierSP = 0.66F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SBERBOX_230,
            width = 1335,
            height = 726,
            density = 230,
            qualifier = "w1335dp-h726dp-land-hdpi",
            multiplier = 0.69F,
            multiplierSP = 0.69F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SBERBOX_320,
            width = 960,
            height = 516,
            density = 320,
            qualifier = "w960dp-h516dp-land-xhdpi",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SATELLITE_230,
            width = 1335,
            height = 678,
            density = 230,
            qualifier = "w1335dp-h678dp-land-hdpi",
            multiplier = 0.69F,
            multiplierSP = 0.69F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.SATELLITE_320,
            width = 912,
            height = 516,
            density = 320,
            qualifier = "w912dp-h516dp-land-xhdpi",
            multiplier = 0.5F,
            multiplierSP = 0.5F
        ),
        DeviceConfigData(
            deviceConfigId = DeviceConfigIdentifiers.TV_CVTE,
            width = 1280,
            height = 720,
            density = 240,
            qualifier = "w1280dp-h696dp-land-hdpi",
            multiplier = (2F / 3F),
            multiplierSP = (2F / 3F)
        )
    ).associateBy { it.deviceConfigId }
}
