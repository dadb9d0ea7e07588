/*
 * Releases a CrossfadePlayer when a Compose disposable effect ends, either through the class's
 * dispose or through the onDispose result that the scope extension builds.
 */
package com.sollafen.notes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.sollafen.notes.ui.audio.CrossfadePlayer

internal class CrossfadePlayerDisposable(
    private val crossfadePlayer: CrossfadePlayer,
) : DisposableEffectResult {
    override fun dispose() {
        crossfadePlayer.release()
    }
}

internal fun DisposableEffectScope.CrossfadePlayerDisposable(crossfadePlayer: CrossfadePlayer): DisposableEffectResult = onDispose { crossfadePlayer.release() }
