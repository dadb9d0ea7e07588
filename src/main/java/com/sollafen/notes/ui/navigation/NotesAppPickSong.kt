package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class NotesAppPickSong(
    private val navController: NavHostController,
) : (String?) -> Unit {
    /**
     * A null noteId is passed to Routes.pickSong as is.
     */
    override fun invoke(noteId: String?) {
        navController.navigate(Routes.pickSong(noteId))
    }
}
