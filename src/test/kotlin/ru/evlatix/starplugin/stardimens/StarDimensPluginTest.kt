/*
 * Checks the StarDimens plugin end to end by writing a build script and dimens files into a
 * temporary directory, building a Gradle project from it with buildProject, and running a task's
 * actions directly through runTask. The helpers share the JUnit temp directory: project writes
 * build.gradle and the main dimens file, write adds more resource files, and generated reads the
 * XML that the task leaves under build/generated/stardimens_res. Extra resource files are written
 * after the project is built but before runTask, and the tests expect them to be picked up. Task
 * registration, task dependencies and source-set dirs are checked right after buildProject
 * returns, without running anything.
 */
package ru.evlatix.starplugin.stardimens

import com.android.build.gradle.BaseExtension
import java.io.File
import org.gradle.api.Project
import org.gradle.api.tasks.TaskProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import ru.evlatix.starplugin.stardimens.example.buildProject
import ru.evlatix.starplugin.stardimens.example.runTask

class StarDimensPluginTest {

    @TempDir
    lateinit var dir: File

    /**
     * Every generated values-<qualifier> folder lives under this directory, which the plugin is
     * expected to add to the res source dirs.
     */
    private val output get() = File(dir, "build/generated/stardimens_res")

    private fun project(script: String, dimens: String = "<dimen name=\"a\">100dp</dimen>"): Project {
        // The import is put first so that build scripts can name DeviceConfigIdentifiers without
        // qualifying it.
        File(dir, "build.gradle").writeText(
            "import ru.evlatix.starplugin.stardimens.model.DeviceConfigIdentifiers\n$script"
        )
        write("src/main/res/values/dimens.xml", dimens)
        return buildProject(dir)
    }

    /**
     * Wraps the given dimen elements in a resources element and creates the parent folders, so any
     * res folder or stale output file can be written.
     */
    private fun write(path: String, dimens: String) =
        File(dir, path).apply { parentFile.mkdirs() }.writeText("<resources>$dimens</resources>")

    /**
     * Applies the chosen Android plugin before StarDimens and sets namespace and compileSdk so
     * that Android can configure; extension is pasted into the StarDimensGenerator block.
     */
    private fun android(plugin: String = "com.android.application", extension: String = "") = """
        apply plugin: '$plugin'
        apply plugin: 'ru.evlatix.starplugin.stardimens'
        android { namespace 'ru.evlatix.test'; compileSdk 33 }
        StarDimensGenerator { $extension }
    """

    private fun generated(qualifier: String) =
        File(output, "values-$qualifier/generated-dimens.xml").readText()

    /**
     * Only dependencies added as TaskProviders are counted; plain names or task objects in
     * dependsOn are ignored.
     */
    private fun Project.dependencies(taskName: String) =
        tasks.getByName(taskName).dependsOn.filterIsInstance<TaskProvider<*>>().map { it.name }

    private fun Project.resDirs(sourceSet: String) =
        extensions.getByType(BaseExtension::class.java).sourceSets.getByName(sourceSet).res.srcDirs

    @ParameterizedTest
    @ValueSource(strings = ["com.android.application", "com.android.library"])
    fun `wires generation into the Android project`(plugin: String) {
        val project = project(android(plugin))

        assertNotNull(project.extensions.findByName("StarDimensGenerator"))
        assertNotNull(project.tasks.findByName("generateStarDimens"))
        assertTrue(output in project.resDirs("main"))
        // The generation task must run before the debug resources are merged and before the
        // source-set paths are mapped.
        assertTrue("generateStarDimens" in project.dependencies("mergeDebugResources"))
        assertTrue("generateStarDimens" in project.dependencies("mapDebugSourceSetPaths"))
    }

    @Test
    fun `scales each known unit for every device`() {
        val project = project(
            android(),
            """<dimen name="a">100dp</dimen><dimen name="b">10dip</dimen><dimen name="c">20sp</dimen>
               <dimen name="d">3px</dimen>"""
        )
        runTask(project, "generateStarDimens")

        // Exactly one values folder per known device is expected, with no other folders in the
        // output.
        assertEquals(
            DeviceConfig.devices.values.map { "values-${it.qualifier}" }.toSet(),
            output.list()!!.toSet()
        )
        val sberbox230 = generated("w1335dp-h726dp-land-hdpi")
        // For this device the test expects a factor of 0.69: 100dp gives 69.0dp, 10dip gives 6.9dp
        // and 20sp gives 13.8sp, while 3px is expected as 2.1dp, so px input comes out in dp.
        listOf("69.0dp", "6.9dp", "13.8sp", "2.1dp").forEach { assertTrue(">$it<" in sberbox230, it) }
    }

    @Test
    fun `applies the build script's override to one device`() {
        val project = project(
            android(extension = "overrideDeviceConfig(DeviceConfigIdentifiers.SBERBOX, 0.8f, 1.5f)"),
            "<dimen name=\"a\">100dp</dimen><dimen name=\"c\">20sp</dimen>"
        )
        runTask(project, "generateStarDimens")

        assertTrue(">80.0dp<" in generated("w1920dp-h1048dp-land"))
        assertTrue(">30.0sp<" in generated("w1920dp-h1048dp-land"))
        assertTrue(">100.0dp<" in generated("w1280dp-h728dp-land"))
    }

    @Test
    fun `leaves out a dimen written by hand for a device`() {
        val project = project(android(), "<dimen name=\"a\">100dp</dimen><dimen name=\"b\">10dp</dimen>")
        // A dimen already defined in a device's own values folder must not be generated for that
        // device; b still scales to 5.0dp there, and the other xhdpi device still gets a as
        // 50.0dp.
        write("src/main/res/values-w960dp-h516dp-land-xhdpi/dimens.xml", "<dimen name=\"a\">42dp</dimen>")
        runTask(project, "generateStarDimens")

        assertFalse("name=\"a\"" in generated("w960dp-h516dp-land-xhdpi"))
        assertTrue(">5.0dp<" in generated("w960dp-h516dp-land-xhdpi"))
        assertTrue(">50.0dp<" in generated("w912dp-h516dp-land-xhdpi"))
    }

    @Test
    fun `deletes stale generated files and keeps other files`() {
        val project = project(android())
        // values-old matches no device, so the whole folder must go; values-kept shows that only
        // generated-dimens.xml is deleted and other files stay.
        write("build/generated/stardimens_res/values-old/generated-dimens.xml", "")
        write("build/generated/stardimens_res/values-kept/generated-dimens.xml", "")
        write("build/generated/stardimens_res/values-kept/other.xml", "")
        runTask(project, "generateStarDimens")

        assertFalse(File(output, "values-old").exists())
        assertFalse(File(output, "values-kept/generated-dimens.xml").exists())
        assertTrue(File(output, "values-kept/other.xml").exists())
    }

    @Test
    fun `registers one task per flavor that is not excluded`() {
        val project = project(
            android(extension = "flavorsSupport(true); excludeFlavor('demo')") + """
                android {
                    flavorDimensions 'tier'
                    productFlavors { free { dimension 'tier' }; paid { dimension 'tier' }; demo { dimension 'tier' } }
                }
            """
        )
        // The free task reads this file, so the free output must hold f at 5.0dp and no dimen from
        // main.
        write("src/free/res/values/dimens.xml", "<dimen name=\"f\">10dp</dimen>")

        assertEquals(
            setOf("generateFreeStarDimens", "generatePaidStarDimens"),
            project.tasks.names.filter { it.endsWith("StarDimens") }.toSet()
        )
        assertEquals(listOf("generateFreeStarDimens"), project.dependencies("mergeFreeDebugResources")
            .filter { it.endsWith("StarDimens") })
        assertTrue("generateFreeStarDimens" in project.dependencies("mapFreeDebugSourceSetPaths"))
        assertTrue(output in project.resDirs("paid"))
        assertFalse(output in project.resDirs("demo"))

        runTask(project, "generateFreeStarDimens")
        assertTrue("name=\"f\">5.0dp<" in generated("w960dp-h516dp-land-xhdpi"))
        assertFalse("name=\"a\"" in generated("w960dp-h516dp-land-xhdpi"))
    }

    @Test
    fun `fails without the Android application or library plugin`() {
        val project = project("apply plugin: 'ru.evlatix.starplugin.stardimens'")

        // The expected message may sit on a wrapped exception, so the whole cause chain is
        // searched.
        val error = runCatching { runTask(project, "generateStarDimens") }.exceptionOrNull()
        val messages = generateSequence(error) { it.cause }.map { it.message }.toList()
        assertTrue("The project must have either AppPlugin or LibraryPlugin applied." in messages, "$messages")
    }
}
