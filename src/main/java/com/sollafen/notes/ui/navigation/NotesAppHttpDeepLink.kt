package com.sollafen.notes.ui.navigation

import androidx.navigation.NavDeepLinkDslBuilder

internal object NotesAppHttpDeepLink : (NavDeepLinkDslBuilder) -> Unit {
    /**
     * The ".*" wildcard (Navigation's only one; a bare "*" matches itself) accepts any host; the path segment becomes noteId.
     */
    override fun invoke(navDeepLink: NavDeepLinkDslBuilder) {
        navDeepLink.uriPattern = "http://.*/n/{noteId}"
    }
}
