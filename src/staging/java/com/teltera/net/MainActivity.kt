package com.teltera.net

import androidx.activity.ComponentActivity

/**
 * Build placeholder, not part of the app: util/ and service/ name MainActivity (notification and
 * badge intents) before the real src/main/java/com/teltera/net/MainActivity.kt can be compiled.
 * Delete this file and its pom entry when MainActivity.kt is staged.
 */
class MainActivity : ComponentActivity()
