/*
 * Enumerates the known device configurations, each carrying a text id; several entries share a
 * base name and differ only by a dpi suffix.
 */
package ru.evlatix.starplugin.stardimens.model

enum class DeviceConfigIdentifiers(val id: String) {
    SBERBOX("sberbox"),
    SBERBOX_230("sberbox 230dpi"),
    SBERBOX_320("sberbox 320dpi"),
    STARGATE("stargate"),
    SATELLITE("satellite"),
    SATELLITE_230("satellite 230dpi"),
    SATELLITE_320("satellite 320dpi"),
    TV_SALUT_FHD("TV Салют (FHD)"),
    TV_SALUT_UHD("TV Салют (UHD)"),
    TV_CVTE("TV CVTE"),
    HUAWEI_TV("Huawei TV"),
    HUAWEI_TV_KANT_369_UHD_65("Huawei TV (KANT-369 UHD 65)"),
    SBER_AUTO_TECH("SberAutoTech");
}
