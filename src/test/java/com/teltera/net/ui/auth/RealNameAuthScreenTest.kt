/*
 * Tests the paid real-name verification screen. After the fee notice and price appear, agreeing
 * and choosing WeChat Pay ends at the install prompt, and the stub records no order.
 */
package com.teltera.net.ui.auth

import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@RunWith(RobolectricTestRunner::class)
@Config(application = HiltTestApplication::class)
class RealNameAuthScreenTest : AuthScreenTest() {
    @Test
    fun paidVerificationShowsAgreementAndPriceAndStopsAtPayment() {
        signIn(user("13800000004", completed = true))
        show { RealNameAuthScreen({}, {}) }
        waitText("实名认证需支付认证费用")
        waitText("¥9.9")
        click("同意协议并支付")
        click("微信支付")
        waitText("请先安装微信客户端后再支付")
        assertTrue(stub.state.orders.isEmpty())
    }
}
