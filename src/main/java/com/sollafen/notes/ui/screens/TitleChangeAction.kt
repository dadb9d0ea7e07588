/*
 * Returns a title edit handler that stores each new title and ignores edits on shared notes.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

import com.sollafen.notes.data.Note

internal fun titleChangeAction(
    note: Note,
    titleState: MutableState<String>
): (String) -> Unit {
    return {
        if (!note.isShared) titleState.value = it
    }
}
