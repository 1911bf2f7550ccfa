package ru.evlatix.starplugin.stardimens.model

import java.io.Serializable

/**
 * Serializable lets a config cross process or cache boundaries; widthDp, heightDp and dpi come as
 * whole numbers, the two multipliers as floats.
 */
data class DeviceConfigData(
    val deviceConfigId: DeviceConfigIdentifiers,
    val widthDp: Int,
    val heightDp: Int,
    val dpi: Int,
    val qualifier: String,
    val multiplier: Float,
    val multiplierSP: Float
) : Serializable
