/*
 * Shows each collected string as a short snackbar on the given host.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * showSnackbar suspends until the snackbar is dismissed, so messages appear one after another.
 */
internal fun SnackbarMessageCollector(snackbarHostState: SnackbarHostState) = FlowCollector<String> { message: String ->
    snackbarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Short
    )
}
