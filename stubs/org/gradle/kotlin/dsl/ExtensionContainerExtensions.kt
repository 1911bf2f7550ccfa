// Stand-in for the one function of Gradle's Kotlin DSL that the plugin calls: the Kotlin DSL is not
// in the gradle-api jar the build compiles against. Inline, so it is needed at compile time only;
// the build keeps it out of the plugin's jar.
package org.gradle.kotlin.dsl

import org.gradle.api.plugins.ExtensionContainer

inline fun <reified T : Any> ExtensionContainer.getByType(): T = getByType(T::class.java)
