package com.dalritor.voicesup

import android.app.Application
import com.dalritor.voicesup.utils.ads.UserUtils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Screens call UserUtils without a context, so it is set up before any screen starts.
        UserUtils.init(this)
    }
}
