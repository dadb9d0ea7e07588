package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.sollafen.notes.data.Note

/**
 * Edits apply only to unshared notes the user created. Otherwise body stays unchanged.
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
            if (newValue.text.length > body.value.text.length) {
                val cursor = newValue.selection.start
                // A newline just typed before the cursor continues a numbered list.
                if (cursor > 0 && newValue.text[cursor - 1] == '\n') {
                    val textBeforeBreak = newValue.text.substring(0, cursor - 1)
                    val lastLine = textBeforeBreak.substringAfterLast('\n')
                    val match = Regex("^(\\d+)\\.\\s(.*)$").find(lastLine)

                    if (match != null) {
                        val currentNumber = match.groupValues[1].toBigInteger()
                        val lineContent = match.groupValues[2]

                        // Enter on an empty item such as "3. " removes that marker and the
                        // newline, which ends the list.
                        if (lineContent.isEmpty()) {
                            val deleteStart = textBeforeBreak.length - lastLine.length
                            val deleteEnd = newValue.selection.start
                            val newText = newValue.text.removeRange(deleteStart, deleteEnd)
                            body.value = newValue.copy(text = newText, selection = TextRange(deleteStart))
                        } else {
                            // After "2. milk", Enter inserts "3. " and moves the cursor past it.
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
