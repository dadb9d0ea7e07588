package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

/** Opens the pick-song screen. */
internal class PickSongOpen(private val navController: NavHostController) : (String?) -> Unit {
    /**
     * A null initialUri is passed to Routes.pickSong unchanged.
     */
    override fun invoke(initialUri: String?) { navController.navigate(Routes.pickSong(initialUri)) }
}
