/*
 * Process-wide sync signals: a StateFlow flag for whether new notes are available, and a hot
 * SharedFlow of network error messages for one-off alerts.
 */
package com.sollafen.notes.util

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

object SyncState {
    private val _hasNewNotes = MutableStateFlow(false)
    val hasNewNotes: StateFlow<Boolean> = _hasNewNotes

    /**
     * There is no replay, so collectors miss errors sent before they subscribe. The one-slot
     * buffer lets tryEmit succeed without suspending.
     */
    private val _networkError = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val networkError: SharedFlow<String> = _networkError.asSharedFlow()

    fun setNewNotesAvailable(available: Boolean) {
        _hasNewNotes.value = available
    }

    fun notifyNetworkError(message: String = "Network is unreachable. Please check your connection.") {
        // With no collectors the message is dropped. If the buffer is full, tryEmit returns false
        // and the message is lost.
        _networkError.tryEmit(message)
    }
}
