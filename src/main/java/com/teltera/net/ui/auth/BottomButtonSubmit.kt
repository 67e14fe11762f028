/*
 * Click callback that simply invokes the onSubmit function it was built with.
 */
package com.teltera.net.ui.auth

internal class BottomButtonSubmit(private val onSubmit: () -> Unit) : () -> Unit {
    override fun invoke() {
        onSubmit()
    }
}
