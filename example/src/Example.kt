package ru.evlatix.starplugin.stardimens.example

import com.android.build.gradle.internal.SdkLocator
import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

/** Builds the project in [dir] with Gradle's ProjectBuilder, an empty folder standing in for the Android SDK. */
fun buildProject(dir: File): Project {
    // Points the Android plugin's SDK lookup at a fresh temp folder on every call, so no installed
    // SDK is needed.
    SdkLocator.sdkTestDirectory = Files.createTempDirectory("android-sdk").toFile()
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.apply(mapOf("from" to File(dir, "build.gradle")))
    (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    return project
}

/** Runs the task's actions and returns the files in its outputs. */
fun runTask(project: Project, taskName: String): List<File> {
    val task = project.tasks.getByName(taskName)
    // Runs the actions directly, without running the task's dependencies first.
    task.actions.forEach { it.execute(task) }
    return task.outputs.files.asFileTree.files.sorted()
}

fun main(args: Array<String>) {
    val project = buildProject(File(args.getOrElse(0) { "example/app" }).absoluteFile)
    runTask(project, args.getOrElse(1) { "generateStarDimens" }).forEach(::println)
    // Ends the JVM even if threads started by the build are still alive.
    exitProcess(0)
}
