package ru.evlatix.starplugin.stardimens.model

import java.io.Serializable

/**
 * Serializable lets a config cross process or cache boundaries; width, height and density come as
 * whole numbers, the two multipliers as floats.
 */
data class DeviceConfigData(
    val deviceConfigId: DeviceConfigIdentifiers,
    val width: Int,
    val height: Int,
    val density: Int,
    val qualifier: String,
    val multiplier: Float,
    val multiplierSP: Float
) : Serializable
