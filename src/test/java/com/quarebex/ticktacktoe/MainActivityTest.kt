/*
 * Drives the game through the real activity under Robolectric by tapping grid cells by index, then
 * checks the turn label, the dialogs and the cell texts. The rule launches the activity for each
 * test. play taps cells in the given order, so marks alternate X, O, X as the game assigns them.
 * assertInitial checks the starting state that both reset paths must restore.
 */
package com.quarebex.ticktacktoe

import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Exact match on empty text, so this picks out only unplayed grid cells, never the labelled
     * buttons.
     */
    private val emptyCell = hasClickAction() and hasText("")

    // The grid's cells in row * 3 + col order.
    private fun cell(index: Int) =
        rule.onAllNodes(hasClickAction() and (hasText("") or hasText("X") or hasText("O")))[index]

    private fun play(vararg cells: Int) = cells.forEach { cell(it).performClick() }

    private fun assertInitial() {
        rule.onNodeWithText("当前玩家：X").assertExists()
        // Nine matches means every cell is empty.
        rule.onAllNodes(emptyCell).assertCountEquals(9)
    }

    @Test
    fun startShowsTitlePlayerAndEmptyGrid() {
        rule.onNodeWithText("井字棋攻略").assertExists()
        assertInitial()
    }

    @Test
    fun moveMarksCellAndPassesTurnButTakenCellIgnoresTap() {
        play(4)
        cell(4).assertTextEquals("X")
        rule.onNodeWithText("当前玩家：O").assertExists()
        // A second tap on a taken cell must change neither its mark nor the turn.
        play(4)
        cell(4).assertTextEquals("X")
        rule.onNodeWithText("当前玩家：O").assertExists()
        rule.onAllNodes(emptyCell).assertCountEquals(8)
    }

    @Test
    fun completedColumnOpensWinDialogAndDisablesGrid() {
        // X takes 0, 3 and 6 (the left column) and O takes 1 and 4, which leaves cells 2, 5, 7 and
        // 8 empty.
        play(0, 1, 3, 4, 6)
        rule.onNodeWithText("胜利！").assertExists()
        rule.onNodeWithText("X 完成三连！").assertExists()
        rule.onAllNodes(emptyCell).assertCountEquals(4).assertAll(isNotEnabled())
    }

    @Test
    fun fullBoardWithoutLineIsDrawButLineOnLastMoveIsWin() {
        // X takes 0, 2, 3, 7 and 8 and O takes 1, 4, 5 and 6, which fills the board with no
        // completed line.
        play(0, 1, 2, 4, 3, 5, 7, 6, 8)
        rule.onNodeWithText("平局！").assertExists()
        rule.onNodeWithText("再来一局决胜负！").assertExists()
        rule.onNodeWithText("再来一局").performClick()
        // The last move puts X on 6, completing 0, 3 and 6 on a full board.
        play(0, 1, 2, 4, 3, 5, 7, 8, 6)
        rule.onNodeWithText("胜利！").assertExists()
        rule.onNodeWithText("平局！").assertDoesNotExist()
    }

    @Test
    fun playAgainEmptiesBoardWithXFirst() {
        play(2, 0, 4, 1, 6)
        rule.onNodeWithText("再来一局").performClick()
        rule.onNodeWithText("胜利！").assertDoesNotExist()
        assertInitial()
    }

    @Test
    fun restartBringsBackInitialGame() {
        // Stops mid-game, then checks that X moves first on a cleared board.
        play(0, 4, 8)
        rule.onNodeWithText("重新开始").performClick()
        assertInitial()
        play(8)
        cell(8).assertTextEquals("X")
    }
}
