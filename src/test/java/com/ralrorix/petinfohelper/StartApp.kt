package com.ralrorix.petinfohelper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity (`mvn -B -q test -Dtest=StartApp`) and prints what its start screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val main = TestUi.main()
        println(TestUi.texts(TestUi.root(main)).filter { it.isShown && it.text.isNotBlank() }.joinToString("\n") { it.text })
    }
}
