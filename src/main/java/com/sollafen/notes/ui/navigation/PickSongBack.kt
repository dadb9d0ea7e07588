/*
 * Callback that returns from the pick-song screen by popping the back stack.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

/** Back from pick-song. */
internal class PickSongBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
