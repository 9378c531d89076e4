/*
 * Runs a two-player tic-tac-toe game on one screen. TicTacToeGame keeps the board in Compose state
 * as a nine-cell array of "", "X" or "O", together with the player to move, the winner and a draw
 * flag. A tap on an empty cell copies the board and places the mark. It then gets the result from
 * checkWinner and checkDraw and writes all four state values, so the next recomposition redraws
 * the grid from them. Once a winner exists, checkWinPattern chooses which cells get the highlight
 * border, and either end-of-game dialog resets every value.
 */
package com.quarebex.ticktacktoe

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TicTacToeGame(modifier: Modifier = Modifier) {
    // The board is stored row-major, so cell index = row * 3 + col, with 0..2 the top row. Each
    // move stores a new array instead of editing this one, because state change detection compares
    // arrays by reference and would miss an edit in place.
    val (board, setBoard) = remember { mutableStateOf(arrayOf("", "", "", "", "", "", "", "", "")) }
    val (currentPlayer, setCurrentPlayer) = remember { mutableStateOf("X") }
    val (winner, setWinner) = remember { mutableStateOf<String?>(null) }
    val (isDraw, setIsDraw) = remember { mutableStateOf(false) }
    // Each entry pairs a copy of the board before a move with the player who made it. The list is
    // appended to and cleared in place, so changes to it never trigger recomposition.
    val moveHistory = remember { mutableStateOf(ArrayList<Pair<Array<String>, String>>()) }
    val background = Brush.verticalGradient(
        colors = listOf(
            MaterialTheme.colorScheme.primaryContainer,
            MaterialTheme.colorScheme.surface
        )
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(background)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 标题美化
        Text(
            text = "井字棋攻略",
            fontSize = 40.sp,
            fontWeight = FontWeight.Black,
            color = Color.White,
            modifier = Modifier
                .graphicsLayer(shape = MaterialTheme.shapes.large, clip = true)
        )

        // 当前玩家状态栏美化
        Text(
            text = "当前玩家：$currentPlayer",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            color = if (currentPlayer == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4),
            modifier = Modifier
                .padding(vertical = 24.dp)
                .animateContentSize()
        )

        // 棋盘美化循环生成
        for (row in 0..2) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                for (col in 0..2) {
                    // For example, row 1 and col 2 give index 5, the right cell of the middle row.
                    val index = row * 3 + col
                    // 赢家格子高亮判断
                    val winningMark = checkWinner(board)
                    // A cell is highlighted only if it lies on a completed line of that mark.
                    val isWinCell = winner != null && winningMark != null &&
                            checkWinPattern(board, winningMark, index)

                    // The button is disabled while a winner is set. The onClick guard also rejects
                    // taps on filled cells, so a mark can never be overwritten.
                    Button(
                        onClick = {
                            if (board[index].isEmpty() && winner == null) {
                                // The snapshot is taken before newBoard is changed, so the history
                                // keeps the board as it was when currentPlayer moved.
                                moveHistory.value.add(
                                    Pair(board.copyOf(), currentPlayer)
                                )

                                // Working on a copy gives setBoard a new array, which is what
                                // makes Compose see the change.
                                val newBoard = board.copyOf()
                                newBoard[index] = currentPlayer
                                val newWinner = checkWinner(newBoard)
                                // A move that fills the ninth cell and also completes a line
                                // counts as a win, not a draw. In that case newWinner is "X", so
                                // newIsDraw is false.
                                val newIsDraw = checkDraw(newBoard) && newWinner == null

                                setBoard(newBoard)
                                // The turn passes even on the winning move, so after a win the
                                // status line names the other player.
                                setCurrentPlayer(if (currentPlayer == "X") "O" else "X")
                                setWinner(newWinner)
                                setIsDraw(newIsDraw)
                            }
                        },
                        modifier = Modifier
                            .size(110.dp)
                            .padding(6.dp),
                        enabled = winner == null,
                        shape = MaterialTheme.shapes.large,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.White.copy(alpha = if (board[index].isNotEmpty()) 0.9f else 0.2f),
                            disabledContainerColor = Color.White.copy(alpha = 0.9f)
                        ),
                        border = BorderStroke(
                            width = 3.dp,
                            color = if (isWinCell) Color(0xFF4ECDC4) else if (currentPlayer == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4)
                        )
                    ) {
                        // An empty cell holds "", so no text is drawn in it.
                        Text(
                            text = board[index],
                            fontSize = 56.sp,
                            fontWeight = FontWeight.Black,
                            color = if (board[index] == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4)
                        )
                    }
                }
            }
        }

        // 胜利弹窗美化
        winner?.let {
            // onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog
            // open. Only the confirm button closes it, by clearing winner along with the rest of
            // the state.
            AlertDialog(
                onDismissRequest = {},
                title = { Text("胜利！", fontSize = 28.sp, fontWeight = FontWeight.Black, color = if (it == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4)) },
                text = { Text("$it 完成三连！", fontSize = 22.sp, color = if (it == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4), modifier = Modifier.padding(vertical = 8.dp)) },
                confirmButton = {
                    Button(
                        onClick = {
                            setBoard(arrayOf("", "", "", "", "", "", "", "", ""))
                            setCurrentPlayer("X")
                            setWinner(null)
                            setIsDraw(false)
                            moveHistory.value.clear()
                        },
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (it == "X") Color(0xFFFF6B6B) else Color(0xFF4ECDC4)
                        )
                    ) {
                        Text("再来一局", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                },
                containerColor = Color(0xFFFAFAFA),
                titleContentColor = Color.White,
                textContentColor = Color.White
            )
        }

        // isDraw is only true when the board is full with no winner. This dialog and the winner
        // dialog therefore never show together.
        if (isDraw) {
            AlertDialog(
                onDismissRequest = {},
                title = { Text("平局！", fontSize = 28.sp, fontWeight = FontWeight.Black) },
                text = { Text("再来一局决胜负！", fontSize = 22.sp, modifier = Modifier.padding(vertical = 8.dp)) },
                confirmButton = {
                    Button(
                        onClick = {
                            setBoard(arrayOf("", "", "", "", "", "", "", "", ""))
                            setCurrentPlayer("X")
                            setWinner(null)
                            setIsDraw(false)
                            moveHistory.value.clear()
                        },
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.DarkGray
                        )
                    ) {
                        Text("再来一局", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                },
                containerColor = Color(0xFFFAFAFA)
            )
        }
    }
}

// 辅助判断函数：单独方法
private fun checkWinPattern(board: Array<String>, winner: String, index: Int): Boolean {
    // The eight lines that win: three rows, three columns and two diagonals, given as board
    // indices.
    val patterns = arrayOf(
        arrayOf(0, 1, 2), arrayOf(3, 4, 5), arrayOf(6, 7, 8),
        arrayOf(0, 3, 6), arrayOf(1, 4, 7), arrayOf(2, 5, 8),
        arrayOf(0, 4, 8), arrayOf(2, 4, 6)
    )
    for (pattern in patterns) {
        // A cell is counted only if a line through it is entirely the winner's mark. For example,
        // with X on 0, 4 and 8, index 4 returns true through the diagonal. Index 1 returns true
        // only if 0, 1 and 2 are all X.
        if (index in pattern && pattern.all { board[it] == winner }) {
            return true
        }
    }
    return false
}

// 胜负判断
fun checkWinner(board: Array<String>): String? {
    // These are the same eight lines as in checkWinPattern. They are checked in this order, and
    // the first complete one found decides the result.
    val patterns = arrayOf(
        arrayOf(0, 1, 2), arrayOf(3, 4, 5), arrayOf(6, 7, 8),
        arrayOf(0, 3, 6), arrayOf(1, 4, 7), arrayOf(2, 5, 8),
        arrayOf(0, 4, 8), arrayOf(2, 4, 6)
    )
    for (pattern in patterns) {
        val a = pattern[0]
        val b = pattern[1]
        val c = pattern[2]
        // The isNotEmpty check stops a line of three empty cells from matching and returning "".
        // With it, an empty board returns null.
        if (board[a].isNotEmpty() && board[a] == board[b] && board[b] == board[c]) {
            return board[a]
        }
    }
    return null
}

// 平局逻辑
fun checkDraw(board: Array<String>): Boolean {
    // This only tests that every cell is filled. The caller rules out a win before treating a full
    // board as a draw, so a full board with three in a row still counts as a win.
    return board.all { it.isNotEmpty() }
}
