package com.quarebex.ticktacktoe

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

// Scaffold's content: the game over the gradient background, inside the scaffold's inner padding.
internal fun MainActivityScaffoldContent(
    background: Brush,
    forceInitial: Boolean,
    onForceInitialChange: (Boolean) -> Unit,
    activity: MainActivity
): @Composable (PaddingValues) -> Unit = { innerPadding ->
    TicTacToeGame(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(innerPadding)
    )
}
