package com.teltera.net.testing

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.AndroidEntryPoint
import org.robolectric.Shadows.shadowOf

/** Hilt host activity for one screen under test (hiltViewModel() needs an entry point). */
@AndroidEntryPoint(ComponentActivity::class)
class HostActivity : Hilt_HostActivity()

/** Launches [HostActivity] (made known to the package manager) showing [content], and returns it. */
fun showInHost(content: @Composable () -> Unit): ComponentActivity {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
        name = HostActivity::class.java.name; packageName = app.packageName
    })
    lateinit var shown: ComponentActivity
    ActivityScenario.launch(HostActivity::class.java).onActivity { shown = it; it.setContent { content() } }
    return shown
}
