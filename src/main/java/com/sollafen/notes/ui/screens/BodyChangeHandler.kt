/*
 * Filters edits to a note body held in a TextFieldValue state and keeps numbered lists going. Each
 * incoming value is first checked against the 500-word limit. If the text grew and the cursor sits
 * right after a newline, the line before it is tested for an "N. " prefix, and the list is either
 * continued or ended. The class and the top-level function run the same steps, but the function
 * also drops every edit unless isMyOwnCreated is true and note.isShared is false.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.sollafen.notes.data.Note

/**
 * Writes each accepted value back into bodyState, which is the only state it touches.
 */
internal class BodyChangeHandler(
    private val bodyState: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        // Words are runs of non-whitespace; a leading space yields an empty first piece, which the
        // filter drops.
        val words = newValue.text.split(Regex("\\s+")).filter { it.isNotBlank() }
        // Above 500 words only edits that shorten the text are accepted; cursor and selection moves
        // leave the text as it is and still apply.
        if (words.size > 500 && newValue.text != bodyState.value.text && newValue.text.length >= bodyState.value.text.length) return

        // A newline typed after a numbered line continues the list; on an empty item the prefix is removed
        if (newValue.text.length > bodyState.value.text.length && newValue.selection.start > 0
            && newValue.text[newValue.selection.start - 1] == '\n'
        ) {
            // This is the text up to, but not including, the newline just typed, so its last line
            // is the one the user finished.
            val textBefore = newValue.text.substring(0, newValue.selection.start - 1)
            val currentLine = textBefore.substringAfterLast('\n')
            val numberedRegex = Regex("^(\\d+)\\.\\s(.*)$")
            val match = numberedRegex.find(currentLine)
            if (match != null) {
                // BigInteger keeps a very long run of digits from overflowing when it is
                // incremented.
                val num = match.groupValues[1].toBigInteger()
                val lineContent = match.groupValues[2]
                if (lineContent.isEmpty()) {
                    // Example: "1. a\n2. \n" with cursor 9 gives a textBefore of length 8 and a
                    // line of length 3, so lineStart is 5. "2. \n" is then removed and the cursor
                    // lands at 5, which ends the list.
                    val lineStart = textBefore.length - currentLine.length
                    val newText = newValue.text.removeRange(lineStart, newValue.selection.start)
                    bodyState.value = newValue.copy(text = newText, selection = TextRange(lineStart))
                } else {
                    // Example: after "3. milk" and Enter, "4. " is inserted at the cursor and the
                    // cursor moves three places past it.
                    val prefix = "${num + 1.toBigInteger()}. "
                    val newText = StringBuilder(newValue.text).insert(newValue.selection.start, prefix)
                    bodyState.value = newValue.copy(
                        text = newText.toString(),
                        selection = TextRange(newValue.selection.start + prefix.length)
                    )
                }
            } else {
                bodyState.value = newValue
            }
        } else {
            bodyState.value = newValue
        }
    }
}

/**
 * Runs the same steps as the class, returned as a lambda over body; when the ownership check
 * fails, the new value is ignored and the field keeps its old text.
 */
internal fun BodyChangeHandler(
    isMyOwnCreated: Boolean,
    note: Note,
    body: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit = { newValue ->
    if (isMyOwnCreated && !note.isShared) {
        val wordCount = newValue.text.split(Regex("\\s+")).filter { it.isNotBlank() }.size
        // Past 500 words, only edits that shorten the text are accepted, so deleting still works;
        // cursor and selection moves leave the text as it is and still apply.
        if (wordCount <= 500 || newValue.text == body.value.text || newValue.text.length < body.value.text.length) {
            // Only growth can have inserted a newline, so deletions and cursor moves are stored as
            // they are.
            if (newValue.text.length > body.value.text.length) {
                val cursor = newValue.selection.start
                if (cursor > 0 && newValue.text[cursor - 1] == '\n') {
                    val textBeforeBreak = newValue.text.substring(0, cursor - 1)
                    val lastLine = textBeforeBreak.substringAfterLast('\n')
                    val match = Regex("^(\\d+)\\.\\s(.*)$").find(lastLine)

                    if (match != null) {
                        val currentNumber = match.groupValues[1].toBigInteger()
                        val lineContent = match.groupValues[2]

                        if (lineContent.isEmpty()) {
                            // This is the start of the empty item's line; removing up to the
                            // cursor takes out both the prefix and the new newline.
                            val deleteStart = textBeforeBreak.length - lastLine.length
                            val deleteEnd = newValue.selection.start
                            val newText = newValue.text.removeRange(deleteStart, deleteEnd)
                            body.value = newValue.copy(text = newText, selection = TextRange(deleteStart))
                        } else {
                            val nextNumber = "${currentNumber + 1.toBigInteger()}. "
                            val finalText = StringBuilder(newValue.text)
                                .insert(newValue.selection.start, nextNumber)
                                .toString()
                            body.value = newValue.copy(
                                text = finalText,
                                selection = TextRange(newValue.selection.start + nextNumber.length)
                            )
                        }
                    } else {
                        body.value = newValue
                    }
                } else {
                    body.value = newValue
                }
            } else {
                body.value = newValue
            }
        }
    }
}
