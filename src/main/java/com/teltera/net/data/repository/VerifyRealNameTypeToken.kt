package com.teltera.net.data.repository

import com.google.gson.reflect.TypeToken
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.VerifyRealNameResponse

/**
 * 实名认证接口返回结果的类型
 */
class VerifyRealNameTypeToken: TypeToken<ApiResponse<VerifyRealNameResponse>>()
