/*
 * Opens About from Home and waits for the server's about text.
 */
package com.norroria.mafiabot

import org.junit.Test

class HomeTest : AppTest() {
    @Test fun homeOpensAboutWithTheServersText() {
        launch()
        click("درباره")
        waitFor("ابزار گرداننده بازی مافیا")
    }
}
