package com.sollafen.notes.ui.screens

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.sollafen.notes.ui.theme.ThemeKt

import kotlin.jvm.functions.Function3

internal class HomeScreenTabIndicator(
    private val selectedTab: Int,
) : Function3<List<TabPosition>, Composer?, Int, Unit> {
    override fun invoke(
        tabPositions: List<TabPosition>,
        composer: Composer?,
        `$changed`: Int,
    ) {
        // selectedTab indexes tabPositions directly, so it must lie in 0 until tabPositions.size,
        // or get throws IndexOutOfBoundsException.
        TabRowDefaults.SecondaryIndicator(
            modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions.get(selectedTab)) },
            color = ThemeKt.getPrimaryAccent()
        )
    }
}
