/*
 * Builds the app's Material 3 colour theme. NotesAppTheme picks the dark or light scheme, by
 * default following the system setting, and wraps the given composable content in MaterialTheme
 * with that scheme.
 */
package com.sollafen.notes.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BrandAccent = Color(0xFF378ADD)
val BrandOnAccent = Color(0xFFFFFFFF)
val PaperBackground = Color(0xFFFBF7F5)

val BrandAccentDark = Color(0xFF85B7EB)
val PrimaryAccent = Color(0xFFE07A5F)

/**
 * Colour slots not set here take the Material 3 light defaults.
 */
private val LightColors = lightColorScheme(
    primary = BrandAccent,
    onPrimary = BrandOnAccent,
    surface = Color(0xFFF7F6F3),
    onSurface = Color(0xFF1A1A1A),
    background = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFF1EFE8),
    error = Color(0xFFE24B4A)
)

/**
 * Primary uses BrandAccentDark. Unset slots take the Material 3 dark defaults.
 */
private val DarkColors = darkColorScheme(
    primary = BrandAccentDark,
    onPrimary = Color(0xFF042C53),
    surface = Color(0xFF1C1C1C),
    onSurface = Color(0xFFEDEDED),
    background = Color(0xFF121212),
    surfaceVariant = Color(0xFF2A2A2A),
    error = Color(0xFFF09595)
)

@Composable
fun NotesAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only the colour scheme is overridden; typography and shapes stay at the MaterialTheme
    // defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
