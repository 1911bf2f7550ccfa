/*
 * Generates per-device dimension resources as a cacheable Gradle task. It reads the chosen Android
 * source set's res directories and the configured device data, then passes them to DimenProcessor,
 * which writes under the plugin's output resource path. Inputs and outputs are declared as lazily
 * computed providers, so Gradle's up-to-date checks and build cache see each values and
 * values-<qualifier> folder. sourceSet and deviceConfigs must be set before the source-set lookup
 * first runs.
 */
package ru.evlatix.starplugin.stardimens

import com.android.build.gradle.AppExtension
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import com.android.build.gradle.api.AndroidSourceDirectorySet
import com.android.build.gradle.api.AndroidSourceSet
import org.gradle.api.DefaultTask
import org.gradle.api.file.Directory
import org.gradle.api.file.FileCollection
import org.gradle.api.file.ProjectLayout
import org.gradle.api.file.RegularFile
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectories
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.TaskAction
import ru.evlatix.starplugin.stardimens.model.DeviceConfigData
import javax.inject.Inject

@CacheableTask
internal abstract class GenerateStarDimensTask : DefaultTask() {

    @Inject
    lateinit var projectLayout: ProjectLayout

    /**
     * Resolved on first use. maybeCreate returns the named source set, adding it if absent.
     * Projects with neither the app nor the library plugin fail here.
     */
    private val androidSourceSet: AndroidSourceSet by lazy {
        if (project.plugins.hasPlugin(AppPlugin::class.java)) {
            project.extensions.getByType(AppExtension::class.java).sourceSets.maybeCreate(sourceSet.get())
        } else if (project.plugins.hasPlugin(LibraryPlugin::class.java)) {
            project.extensions.getByType(LibraryExtension::class.java).sourceSets.maybeCreate(sourceSet.get())
        } else {
            error("The project must have either AppPlugin or LibraryPlugin applied.")
        }
    }

    private val sourceSetRes: AndroidSourceDirectorySet by lazy {
        androidSourceSet.res
    }

    @PathSensitive(PathSensitivity.RELATIVE)
    @get:InputFiles val inputDir: Provider<FileCollection> = project.provider {
        val resDirPaths = relativeResDirPaths
        project.files(
            resDirPaths.map {
                project.fileTree("$it/values")
            },
            deviceConfigs.get().flatMap { config ->
                resDirPaths.map { project.fileTree("$it/values-${config.qualifier}") }
            }
        )
    }

    /**
     * Declares one values-<qualifier> folder per device config, resolved against the project
     * directory.
     */
    @get:OutputDirectories val outputFiles: Provider<FileCollection> = project.provider {
        project.files(
            deviceConfigs.get().map { "${StarDimensGeneratorPlugin.OUTPUT_RESOURCE_PATH}/values-${it.qualifier}" })
    }

    @get:Input abstract val deviceConfigs: ListProperty<DeviceConfigData>
    @get:Input abstract val sourceSet: Property<String>

    private val projectDir: Directory get() = projectLayout.projectDirectory
    /**
     * Source dirs whose absolute path starts with this location are excluded from input, so
     * resource folders under the project's build folder are not read.
     */
    private val projectBuildDir: RegularFile get() = projectDir.file("build")

    // Resource source dirs outside the build directory, relative to the project dir
    private val relativeResDirPaths: List<String>
        get() = sourceSetRes.srcDirs
            .filterNot { it.absolutePath.startsWith(projectBuildDir.asFile.absolutePath) }
            .map { srcDir ->
                projectDir.asFile.toPath().relativize(srcDir.toPath()).toString()
            }


    @TaskAction fun action() {
        val outputResDir = projectLayout.projectDirectory
            .file(StarDimensGeneratorPlugin.OUTPUT_RESOURCE_PATH)
            .asFile
        // Turns the relative paths back into files under the project directory.
        val inputResDirs = relativeResDirPaths.map { projectLayout.projectDirectory.file(it).asFile }
        DimenProcessor.execute(inputResDirs, outputResDir, deviceConfigs.get())
    }
}
