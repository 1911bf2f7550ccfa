/*
 * A Gradle plugin that registers tasks to generate dimension resources and wires them into the
 * Android resource build. apply creates the user-facing extension and waits until the project has
 * been evaluated, so the build script's settings are known before any task exists. Without flavor
 * support, one task targets the "main" source set; with it, one task is made for each product
 * flavor that is not excluded. Each affected source set gets the generated directory as a resource
 * source, and the resource path-mapping and merge tasks depend on the generator tasks, so
 * generated files exist before resources are merged.
 */
package ru.evlatix.starplugin.stardimens

import com.android.build.gradle.AppExtension
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import com.android.build.gradle.tasks.MapSourceSetPathsTask
import com.android.build.gradle.tasks.MergeResources
import java.util.Locale
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.TaskProvider
import org.gradle.configurationcache.extensions.capitalized
import org.gradle.kotlin.dsl.getByType

internal class StarDimensGeneratorPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val extension = project.extensions.create(
            STAR_DIMENS_GENERATOR,
            StarDimensGeneratorPluginExtension::class.java,
        )

        val configsProvider = DevicesConfigsProvider(extension)

        // Extension values are set by the build script after apply returns, so reading them
        // earlier would only see the defaults (false and an empty exclusion set).
        project.afterEvaluate {
            if (extension.isFlavorsSupportEnabled) {
                configureWithFlavorsSupport(project, configsProvider, extension.excludeSourceSets)
            } else {
                configure(project, configsProvider)
            }
        }
    }

    private fun configure(project: Project, configProvider: DevicesConfigsProvider) {
        val task: TaskProvider<GenerateStarDimensTask> = project.tasks.register(
            "generateStarDimens",
            GenerateStarDimensTask::class.java,
        ) {
            projectLayout = project.layout
            sourceSet.set(DEFAULT_SOURCE_SET)
            // Device configs are read from the provider when the task is configured, not when the
            // plugin is applied.
            deviceConfigs.set(configProvider.provide())
        }

        // Every path-mapping and merge task, for every variant, depends on this single task.
        project.tasks.withType(MapSourceSetPathsTask::class.java).configureEach {
            dependsOn(task)
        }

        project.tasks.withType(MergeResources::class.java).configureEach {
            dependsOn(task)
        }

        // plugins.all also fires for plugins applied later, so the source set is wired whichever
        // Android plugin is present.
        project.plugins.all {
            if (this is AppPlugin) {
                val androidExt = project.extensions.getByType(AppExtension::class.java)
                configureSourceSets(androidExt)
            } else if (this is LibraryPlugin) {
                val androidExt = project.extensions.getByType(LibraryExtension::class.java)
                configureSourceSets(androidExt)
            }
        }
    }

    private fun configureWithFlavorsSupport(
        project: Project,
        configProvider: DevicesConfigsProvider,
        excludeSourceSets: Set<String>,
    ) {
        val androidExt = project.extensions.getByType<BaseExtension>()

        // Exclusion is an exact, case-sensitive name match: excludeFlavor("demo") skips flavor
        // "demo" and keeps "Demo". A kept flavor "demo" gets source set "demo" and a task named
        // "generateDemoStarDimens".
        val flavorTasks = androidExt.productFlavors
            .filter { !excludeSourceSets.contains(it.name) }
            .map { flavor ->
                val flavorName = flavor.name.capitalized()
                configureSourceSets(androidExt, sourceSet = flavor.name)

                project.tasks.register(
                    "generate${flavorName}StarDimens",
                    GenerateStarDimensTask::class.java,
                ) {
                    projectLayout = project.layout
                    sourceSet.set(flavor.name)
                    deviceConfigs.set(configProvider.provide())
                }
            }

        // Each MapSourceSetPathsTask and MergeResources task depends on every flavor task whose
        // flavor name appears in its task name, ignoring case, so a name that is a substring of
        // another flavor matches both.
        project.tasks.matching { it is MapSourceSetPathsTask || it is MergeResources }.configureEach {
            // get() realizes each flavor task in order to read the source set name it was
            // configured with.
            flavorTasks.forEach { task ->
                val flavorName = task.get().sourceSet.get()
                // Task names are matched case-insensitively against the flavor name
                if (name.lowercase(Locale.getDefault())
                        .contains(flavorName.lowercase(Locale.getDefault()))
                ) {
                    dependsOn(task)
                }
            }
        }
    }

    @Suppress("UnstableApiUsage")
    private fun configureSourceSets(androidExt: BaseExtension, sourceSet: String = DEFAULT_SOURCE_SET) {
        // maybeCreate reuses an existing source set of that name or creates one. Every configured
        // source set receives the same directory.
        androidExt.sourceSets
            .maybeCreate(sourceSet)
            .res.srcDir(OUTPUT_RESOURCE_PATH)
    }

    companion object {
        private const val DEFAULT_SOURCE_SET = "main"
        /**
         * The generated resource directory, relative to the project directory.
         */
        const val OUTPUT_RESOURCE_PATH = "build/generated/stardimens_res"
        /**
         * The name under which the extension is exposed to build scripts.
         */
        private const val STAR_DIMENS_GENERATOR = "StarDimensGenerator"
    }
}
