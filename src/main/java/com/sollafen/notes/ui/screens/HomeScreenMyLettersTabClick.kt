package com.sollafen.notes.ui.screens

class HomeScreenMyLettersTabClick(private val isLoggedIn: Boolean, private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        // Tab 1 can only be selected while logged in.
        if (isLoggedIn) onTabSelected(1)
    }
}
