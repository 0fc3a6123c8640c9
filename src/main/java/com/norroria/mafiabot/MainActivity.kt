/*
 * Starts the app by showing the Compose root MafiabotApp as this activity's whole content.
 */
package com.norroria.mafiabot

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norroria.mafiabot.ui.MafiabotApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MafiabotApp() }
    }
}
