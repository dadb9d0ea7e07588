package com.sollafen.notes

import android.app.Application
import androidx.work.Configuration
import com.sollafen.notes.api.RetrofitClient

/**
 * Gives RetrofitClient the application context and WorkManager its configuration: there is no
 * manifest merger, so WorkManager initialises on demand from this provider.
 */
class NotesApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        RetrofitClient.init(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
