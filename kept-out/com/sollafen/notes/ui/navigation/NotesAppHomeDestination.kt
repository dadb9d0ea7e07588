/*
 * Renders the home screen from navigation-level state by reading each State holder's value, so the
 * composable reads those holders whenever it composes. The phone-verified flag, user phone and
 * name, upload permission and next upload date come straight from the view model on each
 * composition. User actions go to numbered action objects built from the view model, the nav
 * controller or both; the save action also gets the shared and own note lists as State holders
 * rather than as their current values.
 */
package com.sollafen.notes.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.sollafen.notes.data.Note
import com.sollafen.notes.ui.screens.HomeScreen
import com.sollafen.notes.viewmodel.NotesViewModel

/**
 * Takes State holders rather than plain values, so every holder is read here, inside this
 * composable, instead of by its caller.
 */
@Composable
internal fun NotesAppHomeDestination(
    viewModel: NotesViewModel,
    notes: State<List<Note>>,
    sharedNotes: State<List<Note>>,
    isLoggedIn: State<Boolean>,
    selectedTab: State<Int>,
    hasNewNotes: State<Boolean>,
    isSyncing: State<Boolean>,
    canLoadMoreShared: State<Boolean>,
    cooldownDays: State<Int>,
    navController: NavHostController,
) {
    // cooldownDays becomes uploadCooldownDays, while nextUploadDate is read directly from the view
    // model.
    HomeScreen(
        notes = notes.value,
        sharedNotes = sharedNotes.value,
        isLoggedIn = isLoggedIn.value,
        isPhoneVerified = viewModel.isPhoneVerified(),
        userPhone = viewModel.getUserPhone(),
        userName = viewModel.getUserName(),
        selectedTab = selectedTab.value,
        hasNewNotes = hasNewNotes.value,
        isSyncing = isSyncing.value,
        canLoadMoreShared = canLoadMoreShared.value,
        canUploadNote = viewModel.canUploadNewNote(),
        nextUploadDate = viewModel.nextUploadDate,
        uploadCooldownDays = cooldownDays.value,
        onSendOtp = NotesAppHomeAction1(viewModel),
        onVerifyOtp = NotesAppHomeAction2(viewModel),
        onAddKey = NotesAppHomeAction3(navController),
        onEditKey = NotesAppHomeAction4(navController),
        onSaveKey = NotesAppHomeAction5(viewModel, navController, sharedNotes, notes),
        onTabSelect = NotesAppHomeAction6(viewModel),
        onPublishNote = NotesAppHomeAction7(viewModel),
        onNoteClick = NotesAppHomeAction8(navController),
        onLogout = NotesAppHomeAction9(viewModel),
        onAddPhone = NotesAppHomeAction10(viewModel),
    )
}
