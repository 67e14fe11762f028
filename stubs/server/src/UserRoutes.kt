/*
 * Stand-in for the backend's account side: SMS gateway (codes go to the log and StubState.smsCodes),
 * register/login/tokens, profile and options, members, follow/block/report, popups, config values
 * and pages, app info and download, feedback, push tokens, notification settings, uploads and real-name
 * verification (closed while unpaid; the face-check provider can't be reached from here).
 */
package com.teltera.stub.server

import java.util.Calendar
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

private val STRING_FIELDS = setOf("nickname", "avatar", "real_name", "education", "marital_status", "province", "city",
    "district", "occupation", "dating_declaration", "address", "bio", "username")
private val INT_FIELDS = setOf("gender", "age", "children_status", "birth_year", "height", "monthly_income", "body_type", "housing_status")
private val LIST_FIELDS = setOf("personality_traits", "hobbies", "life_photos")
private val ALIASES = mapOf("children_count" to "children_status", "housing" to "housing_status", "has_car" to "car_status",
    "personality_tags" to "personality_traits", "hobby_tags" to "hobbies")
/** Fields that can't change once the profile is completed (the app shows them locked). */
private val LOCKED = mapOf("real_name" to "真实姓名", "gender" to "性别", "province" to "户籍省", "city" to "户籍市",
    "district" to "户籍区县", "birth_year" to "出生年份", "marital_status" to "婚姻状况")

fun BackendStub.userJson(u: UserRec, viewer: UserRec? = null): Map<String, Any?> {
    val self = viewer == null || viewer.id == u.id
    val birthYear = u.profile["birth_year"] as Int?
    return linkedMapOf<String, Any?>("id" to u.id).apply {
        (STRING_FIELDS + INT_FIELDS + LIST_FIELDS + "car_status").forEach { put(it, u.profile[it]) }
        put("age", birthYear?.let { Calendar.getInstance().get(Calendar.YEAR) - it } ?: u.profile["age"])
        put("life_photos", u.profile["life_photos"] ?: emptyList<String>())
        put("is_verified", u.verified)
        put("profile_completed", u.profileCompleted)
        put("role", u.role)
        put("phone", if (self) u.phone else null)
        if (!self) put("real_name", null)
        put("username_last_modified", u.profile["username_last_modified"])
        put("is_followed", viewer?.following?.containsKey(u.id) == true)
        put("followed_at", viewer?.following?.get(u.id) ?: 0L)
        put("is_blocked", viewer?.blocked?.containsKey(u.id) == true)
        put("locked_fields", if (u.profileCompleted) LOCKED.keys.toList() else emptyList<String>())
    }
}

/** Applies the profile keys of the body (wire keys, or the request's camelCase/param names). */
private fun Call.applyProfile(u: UserRec) {
    for ((raw, v) in body.entrySet()) {
        val snake = raw.replace(Regex("([A-Z])")) { "_" + it.value.lowercase() }
        val key = ALIASES[snake] ?: snake
        if (v.isJsonNull) continue
        val value: Any? = when (key) {
            in STRING_FIELDS -> v.asString
            in INT_FIELDS -> v.asNumber.toInt()
            in LIST_FIELDS -> v.asJsonArray.map { it.asString }
            "car_status" -> v.asBoolean
            else -> continue
        }
        if (u.profileCompleted && key in LOCKED && value != u.profile[key] && !(value == "" && u.profile[key] == null))
            fail("${LOCKED[key]}已锁定，不可修改")
        if (key == "nickname" && (value as String).isBlank()) fail("昵称不能为空")
        if (key == "username" && value != u.profile["username"]) {
            if (state.users.values.any { it !== u && it.profile["username"] == value }) fail("用户名已被使用")
            u.profile["username_last_modified"] = StubState.time(System.currentTimeMillis())
        }
        u.profile[key] = value
    }
}

private fun Call.checkSms(phone: String, type: String, code: String?) {
    val rec = state.smsCodes.lastOrNull { it.phone == phone && it.type == type && !it.used }
    if (code.isNullOrBlank() || rec == null || rec.code != code || System.currentTimeMillis() - rec.sentAt > 5 * 60_000) fail("验证码错误或已过期")
    rec.used = true
}

private fun Call.login(u: UserRec): Map<String, Any?> {
    val token = UUID.randomUUID().toString().replace("-", "")
    val online = stub.sockets.online(u.id)
    // one session per account: older tokens stop working and an online device is told so
    state.tokens.entries.removeIf { it.value == u.id }
    state.tokens[token] = u.id
    stub.sockets.forceLogout(u.id, token, "您的账号已在其他设备登录")
    return linkedMapOf("token" to token, "access_token" to token, "token_type" to "bearer", "user" to stub.userJson(u),
        "duplicate_login" to online, "message" to if (online) "您的账号已在其他设备登录，该设备已被下线" else null)
}

/** Stores uploaded bytes and gives back their absolute URL. */
fun Call.store(bytes: ByteArray, contentType: String, ext: String): String {
    val name = UUID.randomUUID().toString().replace("-", "") + ext
    state.uploads[name] = Upload(bytes, contentType)
    return stub.baseUrl + "uploads/" + name
}

/** The multipart part "file" of the request, as (bytes, content type, file name). */
fun Call.filePart(): Triple<ByteArray, String, String>? {
    val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: return null
    MultipartReader(request.body.clone(), boundary).use { reader ->
        while (true) {
            val part = reader.nextPart() ?: return null
            val disposition = part.headers["Content-Disposition"] ?: ""
            if (!disposition.contains("name=\"file\"")) continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "file"
            return Triple(part.body.readByteArray(), part.headers["Content-Type"] ?: "application/octet-stream", fileName)
        }
    }
}

fun Call.verifiedMe(): UserRec = me.also { if (!it.verified) fail("请先完成实名认证", 403) }

fun BackendStub.userRoutes() {
    route("POST", "/api/auth/send-sms", public = true) {
        val phone = req("phone")
        if (!phone.matches(Regex("1\\d{10}"))) fail("手机号格式不正确")
        val type = str("type") ?: "register"
        if (type == "deactivate" && state.userByPhone(phone) == null) fail("该手机号未注册")
        val code = (100000..999999).random().toString()
        state.smsCodes += SmsCode(phone, type, code, System.currentTimeMillis())
        println("[sms] to $phone ($type): $code")
        Reply(null, "验证码已发送")
    }
    route("POST", "/api/user/register", public = true) {
        val phone = req("phone")
        val password = req("password")
        if (state.userByPhone(phone) != null) fail("该手机号已注册")
        if (password.length < 6) fail("密码长度不能少于6位")
        checkSms(phone, "register", str("sms_code"))
        val u = UserRec(state.nextId(), phone, password)
        u.profile["nickname"] = str("nickname")?.takeIf { it.isNotBlank() } ?: "用户" + phone.takeLast(4)
        state.users[u.id] = u
        Reply(userJson(u), "注册成功")
    }
    route("POST", "/api/user/login", public = true) {
        val phone = req("phone")
        val u = state.userByPhone(phone)
        val password = str("password")
        if (password != null) {
            if (u == null || u.password != password) fail("手机号或密码错误")
        } else {
            checkSms(phone, "register", str("verification_code"))
            if (u == null) fail("该手机号未注册，请先注册")
        }
        Reply(login(u), "登录成功")
    }
    route("POST", "/api/user/wechat-check-bind", public = true) { fail("微信登录服务暂不可用，请使用手机号登录", 503) }
    route("POST", "/api/user/wechat-login", public = true) { fail("微信登录服务暂不可用，请使用手机号登录", 503) }
    route("POST", "/api/user/deactivate") {
        // the body is the SMS code as a bare JSON string
        val code = runCatching { com.google.gson.JsonParser.parseString(bodyText).asString }.getOrNull()
        checkSms(me.phone, "deactivate", code)
        me.deactivated = true
        state.tokens.entries.removeIf { it.value == me.id }
        Reply(null, "账号已注销")
    }
    route("PUT", "/api/user/password") {
        val newPassword = req("new_password")
        if (newPassword.length < 6) fail("密码长度不能少于6位")
        val old = str("old_password")
        if (old != null) { if (old != me.password) fail("原密码错误") } else checkSms(me.phone, "deactivate", str("verification_code"))
        me.password = newPassword
        Reply(true, "密码修改成功")
    }

    route("GET", "/api/user/profile") { userJson(me) }
    route("PUT", "/api/user/profile") { applyProfile(me); Reply(userJson(me), "资料已更新") }
    route("POST", "/api/user/complete-profile") {
        val u = me
        for (k in listOf("nickname", "gender", "marital_status", "province", "city")) req(k)
        if (int("gender") !in listOf(1, 2)) fail("性别无效")
        applyProfile(u)
        u.profileCompleted = true
        Reply(userJson(u), "资料已完善")
    }
    route("GET", "/api/user/profile/options", public = true) { state.profileOptions }
    route("GET", "/api/user/profile/birth-years", public = true) { mapOf("years" to state.birthYears()) }

    route("GET", "/api/users/latest") {
        val gender = when (query("gender")) { "男", "1", "male" -> 1; "女", "2", "female" -> 2; else -> null }
        val search = query("search") ?: query("keyword")
        state.users.values.reversed().asSequence()
            .filter { !it.deactivated && it.id != me.id && it.id !in me.blocked }
            .filter { query("exclude_admin") == "false" || it.role != "admin" }
            .filter { gender == null || it.profile["gender"] == gender }
            .filter { search == null || it.nickname?.contains(search) == true || it.id.toString() == search }
            .take(queryInt("limit", 10)).map { userJson(it, me) }.toList()
    }
    route("GET", "/api/user/{id}") {
        val u = state.users[pathLong("id")]?.takeIf { !it.deactivated } ?: fail("用户不存在", 404)
        userJson(u, me)
    }
    route("POST", "/api/user/{id}/follow") {
        val id = pathLong("id")
        if (id == me.id) fail("不能关注自己")
        if (state.users[id]?.deactivated != false) fail("用户不存在", 404)
        me.following.putIfAbsent(id, System.currentTimeMillis())
        Reply(mapOf("is_followed" to true), "关注成功")
    }
    route("DELETE", "/api/user/{id}/follow") { me.following.remove(pathLong("id")); Reply(mapOf("is_followed" to false), "已取消关注") }
    route("GET", "/api/user/following") {
        val size = queryInt("page_size", 50)
        me.following.entries.reversed().mapNotNull { state.users[it.key]?.takeIf { u -> !u.deactivated } }
            .drop((queryInt("page", 1) - 1) * size).take(size).map { userJson(it, me) }
    }
    route("POST", "/api/user/{id}/block") {
        val id = pathLong("id")
        if (id == me.id) fail("不能拉黑自己")
        if (state.users[id] == null) fail("用户不存在", 404)
        me.blocked.putIfAbsent(id, System.currentTimeMillis())
        me.following.remove(id)
        Reply(mapOf("is_blocked" to true), "已拉黑")
    }
    route("DELETE", "/api/user/{id}/block") { me.blocked.remove(pathLong("id")); Reply(mapOf("is_blocked" to false), "已取消拉黑") }
    route("GET", "/api/user/blocked") { me.blocked.keys.reversed().mapNotNull { state.users[it] }.map { userJson(it, me) } }
    route("GET", "/api/user/report-reasons", public = true) { mapOf("reasons" to state.userReportReasons) }
    route("POST", "/api/user/{id}/report") {
        val id = pathLong("id")
        if (id == me.id) fail("不能举报自己")
        if (state.users[id] == null) fail("用户不存在", 404)
        val reason = req("reason").ifBlank { fail("请选择举报原因") }
        state.reports += mapOf("kind" to "user", "reporter" to me.id, "target" to id, "reason" to reason, "description" to str("description"))
        Reply(mapOf("reported" to true), "举报已提交，我们会尽快处理")
    }

    route("GET", "/api/user/popups") {
        state.popups.filter { (it["id"] as Int) !in me.viewedPopups }.sortedByDescending { it["priority"] as Int }
    }
    route("POST", "/api/user/popups/{id}/viewed") {
        val id = path("id").toInt()
        if (state.popups.none { it["id"] == id }) fail("弹窗不存在", 404)
        me.viewedPopups += id
        mapOf("viewed" to true)
    }

    route("GET", "/api/admin/config/get/{key}", public = true) {
        val key = path("key")
        val (value, description) = state.config[key] ?: fail("配置项不存在", 404)
        mapOf("config_key" to key, "config_value" to value, "description" to description)
    }
    route("GET", "/api/app/info", public = true) { state.appInfo }
    route("GET", "/api/app/download/{app_id}", public = true) {
        if (path("app_id") != state.appInfo["id"]) fail("应用不存在", 404)
        MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(state.appPackage))
    }
    route("POST", "/api/feedback") {
        val content = req("content").trim().ifEmpty { fail("反馈内容不能为空") }
        val id = state.nextId()
        state.feedback += mapOf("id" to id, "user" to me.id, "content" to content, "images" to strList("images"), "contact" to str("contact"))
        state.notify(me.id, "feedback", "反馈已收到", "感谢您的反馈，我们会尽快处理。", "feedback")
        mapOf("id" to id, "message" to "感谢您的反馈")
    }
    route("POST", "/api/user/push-token") {
        val platform = req("platform")
        me.pushTokens[platform] = mapOf("token" to req("token"), "device_id" to str("device_id"))
        Reply(null, "推送令牌已上报")
    }
    route("DELETE", "/api/user/push-token") { me.pushTokens.remove(req("platform")); Reply(null, "推送令牌已删除") }
    route("GET", "/api/user/notification-settings") { me.notificationSettings }
    route("PUT", "/api/user/notification-settings") {
        for (key in me.notificationSettings.keys) body.get(key)?.takeIf { it.isJsonPrimitive }?.let { me.notificationSettings[key] = it.asBoolean }
        me.notificationSettings
    }

    route("POST", "/api/upload/images") {
        val part = filePart()
        val urls = if (part != null) listOf(store(part.first, part.second.takeIf { it.startsWith("image/") && it != "image/*" } ?: "image/jpeg", ".jpg"))
        else (strList("images") ?: throw Missing("images")).map {
            val bytes = runCatching { java.util.Base64.getMimeDecoder().decode(it.substringAfter("base64,")) }.getOrNull()
            if (bytes == null || bytes.isEmpty()) fail("图片数据无效")
            store(bytes, "image/jpeg", ".jpg")
        }
        if (urls.isEmpty()) fail("请选择图片")
        mapOf("urls" to urls)
    }
    route("GET", "/uploads/{name}", public = true) {
        val up = state.uploads[path("name")] ?: fail("文件不存在", 404)
        MockResponse().setHeader("Content-Type", up.contentType).setBody(Buffer().write(up.bytes))
    }

    route("GET", "/api/user/real-name/payment-status") {
        val order = state.orders.values.lastOrNull { it.userId == me.id && it.type == "real_name_verify" }
        mapOf("paid" to me.realNamePaid, "order_no" to order?.orderNo, "paid_time" to null, "cost_coin" to null)
    }
    route("POST", "/api/user/real-name/certify") {
        if (me.verified) fail("您已完成实名认证")
        if (!me.realNamePaid) fail("请先支付实名认证费用", 403)
        val name = req("real_name").trim()
        val idCard = req("id_card").trim()
        if (name.isEmpty()) fail("请填写真实姓名")
        if (!idCard.matches(Regex("\\d{17}[\\dXx]"))) fail("身份证号格式不正确")
        val certifyId = UUID.randomUUID().toString().replace("-", "")
        state.realNameRequests += mapOf("certify_id" to certifyId, "user" to me.id, "real_name" to name, "id_card" to idCard)
        mapOf("certify_id" to certifyId, "verify_url" to stub.baseUrl + "realname/verify/" + certifyId)
    }
    route("GET", "/realname/verify/{id}", public = true) {
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><p>人脸核验服务在此环境中不可用。</p></body></html>")
    }
    route("POST", "/api/user/real-name/verify") {
        val id = req("certify_id")
        if (state.realNameRequests.none { it["certify_id"] == id && it["user"] == me.id }) fail("认证记录不存在", 404)
        if (me.verified) return@route mapOf("passed" to true, "attack_risk" to "", "score" to 100.0, "retryable" to false)
        // the liveness provider can't be reached, so nothing passes here
        throw ApiFail(400, "人脸核验服务暂不可用，认证未通过", 400,
            mapOf("passed" to false, "attack_risk" to "", "score" to 0.0, "retryable" to true))
    }
    route("POST", "/api/user/real-name-auth") {
        if (!me.realNamePaid) fail("请先支付实名认证费用", 403)
        for (k in listOf("idCardFront", "idCardBack", "facePhoto")) req(k)
        state.realNameRequests += mapOf("user" to me.id, "photos" to true)
        Reply(false, "资料已提交，等待人工审核")
    }
}
