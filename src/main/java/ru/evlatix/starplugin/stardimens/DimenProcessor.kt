/*
 * Generates per-device dimension resources from the dimen entries found in each input module's
 * values directory. For every device configuration it writes a generated-dimens.xml into
 * values-<qualifier> of the output directory, with each value scaled by that device's multiplier.
 * execute first deletes earlier generated files, then collects the defaults once and loops over
 * the devices. generateDeviceDimensions skips any dimension already defined in an input
 * values-<qualifier> directory, and transformDimen produces the scaled text. Parsers from
 * ParserFactory do the reading and writing.
 */
package ru.evlatix.starplugin.stardimens

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import ru.evlatix.starplugin.stardimens.model.DeviceConfigData
import ru.evlatix.starplugin.stardimens.model.DimenData
import ru.evlatix.starplugin.stardimens.parser.ParserFactory

internal object DimenProcessor {

    /**
     * Forces '.' as the decimal separator so that formatted values stay valid resource numbers
     * even when the default locale uses a comma.
     */
    private val DECIMAL_FORMAT_SYMBOLS = DecimalFormatSymbols.getInstance().also {
        it.decimalSeparator = '.'
    }

    const val OUTPUT_RESOURCE_FILENAME = "generated-dimens.xml"

    fun execute(
        inputResDirs: List<File>,
        outputResDir: File,
        deviceConfigs: List<DeviceConfigData>
    ) {
        // Runs before any writing so that files for devices no longer configured, or for
        // dimensions now overridden, do not survive from an earlier run.
        clearGeneratedDimensions(outputResDir)

        // Read default dimensions from res/values of all modules.
        val defaultDimens = inputResDirs.flatMap {
            readDimensions(File(it, "values"))
        }

        // For every config we should generate dimens with this config
        // and write them to values-<qualifier> of the output resources directory.
        deviceConfigs.forEach { deviceConfigData ->
            generateDeviceDimensions(
                inputResDirs,
                outputResDir,
                defaultDimens,
                deviceConfigData
            )
        }
    }

    private fun generateDeviceDimensions(
        inputResDirs: List<File>,
        outputResDir: File,
        defaultDimens: List<DimenData>,
        device: DeviceConfigData
    ) {
        // Grouping by id serves only as a lookup set. A dimension with the same id in
        // values-<qualifier> of any input module stops generation for that id.
        val overrideDimens = inputResDirs.flatMap {
            readDimensions(File(it, "values-${device.qualifier}"))
        }.groupBy {
            it.id
        }

        val generatedDimens = mutableListOf<DimenData>()

        // If there is no override for device config of given default dimension,
        // create a generated dimension for the device with specific multiplier.
        defaultDimens.forEach { defaultDimen ->
            if (!overrideDimens.containsKey(defaultDimen.id)) {
                generatedDimens.add(transformDimen(device, defaultDimen))
            }
        }

        val outputResourcesDir = File(outputResDir, "values-${device.qualifier}")
        // The directory and file are created even when every default is overridden and the list is
        // empty.
        prepareOutput(outputResourcesDir)

        val parser = ParserFactory.newInstance()
        parser.writeDimens(File(outputResourcesDir, OUTPUT_RESOURCE_FILENAME), generatedDimens)
    }

    private fun clearGeneratedDimensions(outputResDir: File) {
        if (outputResDir.exists()) {
            outputResDir.listFiles { file: File -> file.name.startsWith("values-") }
                .forEach { qualifierDir ->
                    if (qualifierDir.isDirectory) {
                        val resourceFile = File(qualifierDir, OUTPUT_RESOURCE_FILENAME)
                        if (resourceFile.exists()) {
                            // delete file
                            resourceFile.delete()
                        }
                        // A qualifier directory left empty after its generated file is removed is
                        // deleted, while one that holds other files stays.
                        if (qualifierDir.listFiles().isEmpty()) {
                            qualifierDir.delete()
                        }
                    }
                }
        }
    }

    private fun prepareOutput(outputDir: File) {
        // Create destination folders
        outputDir.mkdirs()
    }

    private fun readDimensions(resourceDir: File): List<DimenData> {
        val dimens = mutableListOf<DimenData>()
        if (resourceDir.exists()) {
            resourceDir.listFiles { file ->
                // TODO: exclude default generated file?
                file.extension == "xml"
            }.forEach { resourceFile ->
                val parser = ParserFactory.newInstance()
                parser.readDimens(resourceFile, dimens)
            }
        }
        return dimens
    }

    private fun transformDimen(device: DeviceConfigData, dimen: DimenData): DimenData {
        // The pattern 0.0 gives exactly one fraction digit, so 16 × 2/3 becomes 10.7 and 12
        // becomes 12.0.
        val decimalFormat = DecimalFormat("0.0", DECIMAL_FORMAT_SYMBOLS)
        // Only SP values use multiplierSP and keep the sp suffix. Every other value type is scaled
        // by multiplier and written as dp.
        val value = when (dimen.valueType) {
            DimenData.ValueType.SP -> {
               decimalFormat.format(dimen.value * device.multiplierSP) +
                       "sp"
            }
            else -> {
                decimalFormat.format(dimen.value * device.multiplier) +
                        "dp"
            }
        }

        return dimen.copy(text = value)
    }
}
