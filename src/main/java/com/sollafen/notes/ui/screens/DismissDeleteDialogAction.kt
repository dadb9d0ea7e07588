/*
 * Returns a handler that hides the delete dialog by clearing its visibility flag.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal fun dismissDeleteDialogAction(
    showDeleteDialog: MutableState<Boolean>
): () -> Unit {
    return { showDeleteDialog.value = false }
}
