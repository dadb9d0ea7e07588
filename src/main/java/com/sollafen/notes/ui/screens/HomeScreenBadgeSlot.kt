package com.sollafen.notes.ui.screens

import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollafen.notes.ui.theme.ThemeKt

import kotlin.jvm.functions.Function2

internal class HomeScreenBadgeSlot(
    private val hasNewNotes: Boolean,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        `$changed`: Int,
    ) {
        BadgedBox(
            badge = {
                if (hasNewNotes) {
                    // The offset of -4dp x and 4dp y moves the dot left and down, closer to the
                    // icon.
                    Badge(
                        modifier = Modifier.offset(x = (-4).dp, y = 4.dp),
                        containerColor = ThemeKt.getPrimaryAccent(),
                    )
                }
            },
            content = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_2$app_release`(),
        )
    }
}
