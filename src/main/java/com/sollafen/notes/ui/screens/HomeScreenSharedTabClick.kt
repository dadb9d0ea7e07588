package com.sollafen.notes.ui.screens

class HomeScreenSharedTabClick(private val isLoggedIn: Boolean, private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        // Tapping the first tab does nothing while logged out.
        if (isLoggedIn) onTabSelected(0)
    }
}
