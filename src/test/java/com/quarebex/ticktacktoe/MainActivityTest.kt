package com.quarebex.ticktacktoe

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTitlePlayerAndEmptyGrid() {
        rule.onNodeWithText("井字棋攻略").assertExists()
        rule.onNodeWithText("当前玩家：X").assertExists()
        rule.onAllNodes(hasClickAction() and hasText("")).assertCountEquals(9)
    }
}
