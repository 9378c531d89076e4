/*
 * Builds the activity's full-screen Scaffold, holding a remembered boolean flag and passing it,
 * its setter, a theme-based gradient and the activity to the Scaffold's content.
 */
package com.quarebex.ticktacktoe

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

internal class MainActivityOnCreateContent(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        // Starts false and survives recomposition, but plain remember resets it if the activity is
        // recreated.
        val (forceInitial, setForceInitial) = remember { mutableStateOf(false) }
        // Reads the current theme, so the gradient follows the active color scheme.
        val background = Brush.verticalGradient(
            colors = listOf(
                MaterialTheme.colorScheme.primaryContainer,
                MaterialTheme.colorScheme.surface
            )
        )
        // Calling the setter from the content recomposes this function with the new flag.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            content = MainActivityScaffoldContent(
                background = background,
                forceInitial = forceInitial,
                onForceInitialChange = setForceInitial,
                activity = activity
            )
        )
    }
}
