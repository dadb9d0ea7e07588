/*
 * Builds a handler that only hides the delete dialog and deletes nothing.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.MutableState

internal fun DismissDeleteAction(showDeleteDialog: MutableState<Boolean>): () -> Unit = { showDeleteDialog.value = false }
