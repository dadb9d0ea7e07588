package com.sollafen.notes.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.sollafen.notes.ui.audio.CrossfadePlayer

/**
 * Releases the player when the effect leaves composition or its keys change.
 */
internal fun DisposableEffectScope.CrossfadePlayerDisposable(crossfadePlayer: CrossfadePlayer): DisposableEffectResult = onDispose { crossfadePlayer.release() }
