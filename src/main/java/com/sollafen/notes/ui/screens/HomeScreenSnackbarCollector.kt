package com.sollafen.notes.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

class HomeScreenSnackbarCollector(private val snackbarHostState: SnackbarHostState) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // showSnackbar suspends until dismissed or timed out, so messages show one at a time.
        snackbarHostState.showSnackbar(value, duration = SnackbarDuration.Short)
    }
}
