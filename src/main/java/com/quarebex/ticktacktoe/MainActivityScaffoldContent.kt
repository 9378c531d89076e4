package com.quarebex.ticktacktoe

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Scaffold's content: the game over the gradient background, inside the scaffold's inner padding,
// and under it the button that restarts the game.
internal fun MainActivityScaffoldContent(
    background: Brush,
    forceInitial: Boolean,
    onForceInitialChange: (Boolean) -> Unit,
    activity: MainActivity
): @Composable (PaddingValues) -> Unit = { innerPadding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(innerPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // While forceInitial is set the game leaves the composition, which drops its remembered
        // state; the flag is then cleared and the game comes back in its initial state.
        if (forceInitial) {
            LaunchedEffect(Unit) { onForceInitialChange(false) }
        } else {
            TicTacToeGame(modifier = Modifier.weight(1f))
        }
        Button(onClick = { onForceInitialChange(true) }, modifier = Modifier.padding(16.dp)) {
            Text("重新开始", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}
