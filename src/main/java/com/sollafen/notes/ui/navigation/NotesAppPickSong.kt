package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

internal class NotesAppPickSong(
    private val navController: NavHostController,
) : (String?) -> Unit {
    /**
     * A null initialUri is passed to Routes.pickSong as is.
     */
    override fun invoke(initialUri: String?) {
        navController.navigate(Routes.pickSong(initialUri))
    }
}
