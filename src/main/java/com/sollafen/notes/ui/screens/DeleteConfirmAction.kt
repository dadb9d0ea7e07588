/*
 * Builds the delete-confirm handler: it closes the dialog, runs the delete, then navigates back.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal fun DeleteConfirmAction(
    onDelete: () -> Unit,
    onBack: () -> Unit,
    showDeleteDialog: MutableState<Boolean>
): () -> Unit = {
    showDeleteDialog.value = false
    onDelete()
    onBack()
}
