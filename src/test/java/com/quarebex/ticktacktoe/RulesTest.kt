/*
 * Calls the rule functions directly on plain arrays, without any UI.
 */
package com.quarebex.ticktacktoe

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun checkWinnerAndCheckDraw() {
        val board = arrayOf("X", "O", "", "X", "O", "", "", "", "")
        assertNull(checkWinner(board))
        assertFalse(checkDraw(board))
        // O now holds 1, 4 and 7, the middle column.
        board[7] = "O"
        assertEquals("O", checkWinner(board))
        // A full board with no completed line counts as a draw.
        assertTrue(checkDraw(arrayOf("X", "O", "X", "X", "O", "O", "O", "X", "X")))
    }
}
