/*
 * Carries the signed fields a client needs to start an app payment, mapped from lowercase JSON
 * keys; every field defaults to empty text except signType, which defaults to RSA.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PayParams(
    @SerializedName("appid") val appId: String = "",
    @SerializedName("partnerid") val partnerId: String = "",
    @SerializedName("prepayid") val prepayId: String = "",
    @SerializedName("package") val packageValue: String = "",
    @SerializedName("noncestr") val nonceStr: String = "",
    @SerializedName("timestamp") val timeStamp: String = "",
    @SerializedName("sign") val sign: String = "",
    @SerializedName("signType") val signType: String = "RSA"
)
