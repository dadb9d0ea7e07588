/*
 * Wraps navigation to the phone verification screen as a no-argument callback.
 */
package com.sollafen.notes.ui.navigation

import androidx.navigation.NavHostController

/** Opens the phone verification flow. */
internal class OpenVerifyPhone(private val navController: NavHostController) : () -> Unit {
    /**
     * navigate throws for a route the graph lacks.
     */
    override fun invoke() { navController.navigate("verify_phone") }
}
