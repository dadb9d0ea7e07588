package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.sollafen.notes.data.Note

internal fun bodyChangeAction(
    note: Note,
    bodyState: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit {
    // Shared notes ignore every body edit.
    return { newValue ->
        if (!note.isShared) {
            val words = newValue.text.split(Regex("\\s+")).filter { it.isNotBlank() }
            
            // Past 500 words, any edit that doesn't shorten the text is dropped, so only deletions
            // get through; cursor and selection moves leave the text as it is and still apply.
            if (words.size > 500 && newValue.text != bodyState.value.text && newValue.text.length >= bodyState.value.text.length) {
                // Reject input if over 500 words and not deleting text
            } else {
                // Numbered list continuation on Enter
                if (newValue.text.length > bodyState.value.text.length && newValue.selection.start > 0) {
                    val insertedIndex = newValue.selection.start - 1
                    // A newline just before the cursor means Enter was typed, or pasted text ended
                    // with one.
                    if (insertedIndex >= 0 && newValue.text[insertedIndex] == '\n') {
                        val beforeNewline = newValue.text.substring(0, insertedIndex)
                        val currentLine = beforeNewline.substringAfterLast('\n')
                        
                        // Matches "3. milk": digits, a dot, one whitespace character, then the
                        // item text.
                        val regex = "^(\\d+)\\.\\s(.*)$".toRegex()
                        val match = regex.find(currentLine)
                        if (match != null) {
                            val currentNum = match.groupValues[1].toBigInteger()
                            val content = match.groupValues[2]
                            if (content.isEmpty()) {
                                // Empty list item: remove its marker and the new line
                                val markerStartIndex = beforeNewline.length - currentLine.length
                                val newText = newValue.text.removeRange(markerStartIndex, newValue.selection.start)
                                bodyState.value = newValue.copy(
                                    text = newText,
                                    selection = TextRange(markerStartIndex)
                                )
                            } else {
                                // Auto-Increment: Insert the next sequential list marker
                                val nextMarker = "${currentNum + 1.toBigInteger()}. "
                                // After "3. milk" and Enter, "4. " goes in after the newline and
                                // the cursor moves past it.
                                val newText = StringBuilder(newValue.text).insert(newValue.selection.start, nextMarker).toString()
                                bodyState.value = newValue.copy(
                                    text = newText,
                                    selection = TextRange(newValue.selection.start + nextMarker.length)
                                )
                            }
                        } else {
                            bodyState.value = newValue
                        }
                    } else {
                        bodyState.value = newValue
                    }
                } else {
                    bodyState.value = newValue
                }
            }
        }
    }
}
