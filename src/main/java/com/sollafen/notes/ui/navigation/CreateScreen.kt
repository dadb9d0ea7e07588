package com.sollafen.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.sollafen.notes.ui.screens.CreateNoteScreen
import com.sollafen.notes.viewmodel.NotesViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The create destination. The pick-song screen stores its choice under "audio_uri" in this
 * entry's saved state, and it is passed on as the initial audio.
 */
@Composable
internal fun CreateScreen(
    viewModel: NotesViewModel,
    navController: NavHostController,
    cooldownDays: Int
) {
    // Captured once, so the flow stays bound to the create entry even while pick-song is on top.
    val entry = remember { navController.currentBackStackEntry }
    val audioUriFlow: StateFlow<String?> = remember(entry) {
        entry?.savedStateHandle?.getStateFlow<String?>("audio_uri", null) ?: MutableStateFlow<String?>(null)
    }
    val audioUri by audioUriFlow.collectAsStateWithLifecycle()

    CreateNoteScreen(
        onBack = NotesAppPopBackStack(navController),
        onCompleteSend = NotesAppSelectTabAndPop(viewModel, navController),
        onSave = AddNote(viewModel),
        onPickSongClick = NotesAppPickSong(navController),
        onVerifyPhoneClick = NotesAppVerifyPhone(navController),
        onNotifyBackendShare = NotesAppNotifyBackendNoteReady(viewModel),
        isPhoneVerified = viewModel.isPhoneVerified,
        canUploadNewNote = viewModel.canUploadNewNote,
        nextUploadDate = viewModel.nextUploadDate,
        cooldownDays = cooldownDays,
        initialAudioUri = audioUri,
        onRefreshShareFrequency = NotesAppFetchShareFrequency(viewModel),
        onCheckRecipientVerified = NotesAppCheckRecipientPhoneVerified(viewModel)
    )
}
