package com.sollafen.notes.ui.navigation

import androidx.navigation.NavDeepLinkDslBuilder

internal object NotesAppHttpDeepLink : (NavDeepLinkDslBuilder) -> Unit {
    /**
     * The "*" host wildcard accepts any domain; the path segment becomes noteId.
     */
    override fun invoke(navDeepLink: NavDeepLinkDslBuilder) {
        navDeepLink.uriPattern = "http://*/n/{noteId}"
    }
}
