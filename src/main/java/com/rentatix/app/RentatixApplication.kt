package com.rentatix.app

import android.app.Application
import com.rentatix.app.data.remote.ApiClient
import com.rentatix.app.data.repository.AuthRepository

class RentatixApplication : Application() {
    val api by lazy { ApiClient(getString(R.string.base_url)) }
    val authRepo by lazy { AuthRepository(api) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: RentatixApplication
            private set
    }
}
