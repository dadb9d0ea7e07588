/*
 * Shows each string the flow emits as a short snackbar. Emit suspends until that snackbar is gone,
 * so messages appear one at a time.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarMessageCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value, duration = SnackbarDuration.Short)
    }
}
