package com.teltera.net.data.remote

import android.app.Application
import java.net.SocketTimeoutException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorHandlerTest {
    private val handler = ErrorHandler()

    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun httpFailuresBecomeTheMessagesTheScreensShow() {
        val validation = handler.handleException(
            httpError(422, """{"detail":[{"loc":["body","phone"],"msg":"field required"},{"loc":["body","password"],"msg":"too short"}]}""")
        )
        assertEquals(ApiError.ValidationError("「手机号」field required\n「密码」too short"), validation)
        assertEquals(ApiError.AuthError("密码错误"), handler.handleException(httpError(401, """{"message":"密码错误"}""")))
        assertEquals(ApiError.AuthError("登录已过期，请重新登录"), handler.handleException(httpError(401, "not json")))
        assertEquals(ApiError.ServerError(502, "服务器错误，请稍后重试"), handler.handleException(httpError(502, "")))
        assertEquals(ApiError.NetworkError("请求超时，请检查网络连接"), handler.handleException(SocketTimeoutException()))
    }

    @Test
    fun responseCodesMapToTheirErrors() {
        assertEquals(ApiError.ServerError(503, "服务暂时不可用"), handler.handleResponse(503, ""))
        assertEquals(ApiError.ValidationError("手机号已注册"), handler.handleResponse(409, "手机号已注册"))
        assertEquals("请求参数有误", handler.getUserMessage(handler.handleResponse(400, null)))
    }
}
