/*
 * Stand-in for the backend's database: the in-memory state behind BackendStub, public so that a
 * test can read it (e.g. the last SMS code) or set what only payment could set (coins, paid,
 * verified). The seed is operator configuration only: config values and pages, profile options,
 * match categories and questions, report reasons, one announcement, three popups and the published app.
 */
package com.teltera.stub.server

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UserRec(val id: Long, var phone: String, var password: String) {
    /** Profile fields under their wire keys (nickname, avatar, gender, birth_year, life_photos, …). */
    val profile = linkedMapOf<String, Any?>()
    var profileCompleted = false
    var verified = false
    var realNamePaid = false
    var rechargeCoins = 0
    var freeCoins = 0
    var cash = 0.0
    var role = "member"
    var deactivated = false
    val createdAt = System.currentTimeMillis()
    val following = linkedMapOf<Long, Long>() // user id -> followed at (ms)
    val blocked = linkedMapOf<Long, Long>()
    val viewedPopups = mutableSetOf<Int>()
    val pushTokens = mutableMapOf<String, Map<String, String?>>() // platform -> token, device_id
    val notificationSettings = linkedMapOf("speed_match" to true, "finance" to true, "feedback" to true)
    val questionSets = linkedMapOf<String, Map<String, Any?>>()
    val quizAnswers = linkedMapOf<Int, String>() // question id -> selected option
    val coins get() = rechargeCoins + freeCoins
    val nickname get() = profile["nickname"] as String?
    val avatar get() = profile["avatar"] as String?
}

class SmsCode(val phone: String, val type: String, val code: String, val sentAt: Long) { var used = false }

class Upload(val bytes: ByteArray, val contentType: String)

class PostRec(val id: Long, val authorId: Long, var content: String, val images: List<String>, val originalPostId: Long?) {
    val createdAt = System.currentTimeMillis()
    val likes = mutableSetOf<Long>()
    var forwardCount = 0
}

class CommentRec(val id: Long, val postId: Long, val userId: Long, val content: String, val images: List<String>,
                 val parentId: Long?, val replyToUserId: Long?, val replyToCommentId: Long?) {
    val createdAt = System.currentTimeMillis()
    val likes = mutableSetOf<Long>()
}

class MessageRec(val id: String, val from: Long, val to: Long, val type: Int, val content: String,
                 val image: String?, val audioUrl: String?, val audioDuration: Int?) {
    val createdAt = System.currentTimeMillis()
    var status = 1 // 1 sent, 2 delivered, 3 read
    var recalled = false
}

class NotificationRec(val id: Long, val userId: Long, val title: String, val content: String, val type: String) {
    val createdAt = System.currentTimeMillis()
    var read = false
}

class QuestionRec(val id: Int, val categoryId: Int, val question: String, val a: String, val b: String, val c: String,
                  val correct: String?, var approved: Boolean = true, val submittedBy: Long? = null)

class InvitationQuestion(val id: Int, val question: String, val a: String, val b: String, val c: String, val answer: String)

class InvitationRec(val id: Long, val from: Long, val to: Long, val setId: String?, val questions: List<InvitationQuestion>) {
    val createdAt = System.currentTimeMillis()
    var status = "pending"
    var answers: Map<Int, String>? = null
    var score: Double? = null
    val hiddenFor = mutableSetOf<Long>()
}

class OrderRec(val orderNo: String, val userId: Long, val amount: Double, val coinAmount: Int, val type: String,
               val description: String) {
    val createdAt = System.currentTimeMillis()
    val prepayId = "prepay_" + UUID.randomUUID().toString().replace("-", "").take(24)
    var status = "pending" // only payment (or a test) makes it "success"
}

class ConsumeRec(val id: Long, val userId: Long, val type: String, val targetId: Long?, val desc: String,
                 val cost: Int, val rechargeUsed: Int, val freeUsed: Int) { val createdAt = System.currentTimeMillis() }

/**
 * Unlike a database, this state lives only in process memory, so every record and the id counter
 * start again from the seed each time a StubState is created, and nothing a test writes outlives
 * the instance.
 */
class StubState {
    var baseUrl = "http://127.0.0.1/"
    private var seq = 1000L
    fun nextId(): Long = ++seq

    val users = linkedMapOf<Long, UserRec>()
    val tokens = linkedMapOf<String, Long>()
    val smsCodes = mutableListOf<SmsCode>()
    val uploads = linkedMapOf<String, Upload>()
    val posts = linkedMapOf<Long, PostRec>()
    val comments = linkedMapOf<Long, CommentRec>()
    val messages = linkedMapOf<String, MessageRec>()
    /** (user, partner) -> time before which the user deleted the conversation. */
    val clearedConversations = mutableMapOf<Pair<Long, Long>, Long>()
    val notifications = linkedMapOf<Long, NotificationRec>()
    val invitations = linkedMapOf<Long, InvitationRec>()
    val orders = linkedMapOf<String, OrderRec>()
    val consumeLogs = mutableListOf<ConsumeRec>()
    val withdrawals = mutableListOf<Map<String, Any?>>()
    val reports = mutableListOf<Map<String, Any?>>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val realNameRequests = mutableListOf<Map<String, Any?>>()

    /** The last SMS code sent to [phone] (of [type] when given). */
    fun lastSmsCode(phone: String, type: String? = null): String? =
        smsCodes.lastOrNull { it.phone == phone && (type == null || it.type == type) }?.code

    fun userIdFor(token: String?): Long? = tokens[token]?.takeIf { users[it]?.deactivated == false }
    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone && !it.deactivated }

    /** Coins the app gets for a recharge of one yuan. */
    var coinsPerYuan = 10

    val config = linkedMapOf<String, Pair<Any, String>>(
        "help_page" to ("<h3>帮助中心</h3><p>注册：使用手机号获取验证码后设置密码。</p><p>速配：选择题目并设定答案，对方作答后显示匹配度。</p><p>如有问题，请在“意见反馈”中联系客服。</p>" to "帮助页面"),
        "agreement_user" to ("<h3>用户协议</h3><p>用户应提供真实资料，文明交友，不得发布违法、骚扰或诈骗信息。</p>" to "用户协议"),
        "agreement_privacy" to ("<h3>隐私政策</h3><p>我们仅为提供服务收集必要的信息，不会向第三方出售您的个人信息。</p>" to "隐私政策"),
        "agreement_software_license" to ("<h3>软件许可协议</h3><p>本软件仅供个人非商业使用。</p>" to "软件许可协议"),
        "agreement_member" to ("<h3>实名认证服务协议</h3><p>实名认证需支付认证费用，认证通过后可使用发帖、评论、速配及发起聊天等功能。</p>" to "实名认证协议"),
        "agreement_recharge" to ("<h3>充值协议</h3><p>金币用于速配等服务，充值后不可退还。</p>" to "充值协议"),
        "withdraw_fee_rate" to (1.0 to "手续费率 1.00%"),
        "real_name_verify_price" to (9.9 to "实名认证价格（元）"),
        "match_single_coin_price" to (10 to "单人速配金币价格"),
        "match_group_coin_price_per_person" to (5 to "群发速配每人金币价格"),
        "match_group_min_charge" to (20 to "群发速配最低消费金币"),
    )

    /** The package that /api/app/download serves: a placeholder zip (an APK is one), not an installable app. */
    val appPackage: ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("README.txt")); it.write("TelteRa update placeholder".toByteArray()) }
    }.toByteArray()

    /** The published version: system property teltera.published_version, else the app's own. */
    private val version = System.getProperty("teltera.published_version").orEmpty().ifEmpty { "4.0.52" }

    /** version_code as the manifest's versionCode counts it: 4.0.52 -> 40052. */
    var appInfo = linkedMapOf<String, Any?>("id" to "teltera-android", "version" to version,
        "version_code" to version.split('.').fold(0) { code, part -> code * 100 + (part.toIntOrNull() ?: 0) },
        "file_name" to "teltera-$version.apk", "file_size" to appPackage.size.toLong(), "upload_time" to time(System.currentTimeMillis()),
        "download_url" to "/api/app/download/teltera-android")

    val userReportReasons = mutableListOf("虚假资料", "骚扰信息", "诈骗或索要钱财", "色情低俗", "其他")
    val postReportTypes = mutableListOf("垃圾广告", "色情低俗", "违法信息", "人身攻击", "其他")

    val announcements = mutableListOf(PostRec(1L, 0L, "【公告】欢迎加入！请完善资料并文明交友，谨防网络诈骗。", emptyList(), null))

    /** Shown in turn (priority, highest first), each once: the announcement, a fullscreen one, the match invitation. */
    val popups = mutableListOf<Map<String, Any?>>(linkedMapOf("id" to 1, "popup_type" to "announcement", "title" to "系统公告",
        "content" to "请勿向陌生人转账，谨防诈骗。", "image_url" to null, "link_url" to null, "link_type" to null, "priority" to 3,
        "show_frequency" to "once", "display_mode" to "dialog", "display_duration" to 0, "action" to null),
        linkedMapOf("id" to 2, "popup_type" to "activity", "title" to "周末相亲会", "content" to "本周六下午，线下见面交友，名额有限。",
            "image_url" to null, "link_url" to null, "link_type" to null, "priority" to 2, "show_frequency" to "once",
            "display_mode" to "fullscreen", "display_duration" to 5, "action" to null),
        linkedMapOf("id" to 3, "popup_type" to "match_invite", "title" to "速配邀请", "content" to "出几道题，看看谁和你最合拍。",
            "image_url" to null, "link_url" to "/match/create", "link_type" to "inapp", "priority" to 1, "show_frequency" to "once",
            "display_mode" to "dialog", "display_duration" to 0, "action" to null))

    val categories = mutableListOf(Triple(1, "生活习惯", 1), Triple(2, "情感观念", 2))
    val questions = mutableListOf(
        QuestionRec(1, 1, "周末你更喜欢怎样度过？", "宅在家里", "出门游玩", "看情况", "c"),
        QuestionRec(2, 1, "你的作息习惯是？", "早睡早起", "晚睡晚起", "不规律", "a"),
        QuestionRec(3, 1, "你平时做饭吗？", "经常做", "偶尔做", "从不做", "b"),
        QuestionRec(4, 1, "你喜欢养宠物吗？", "喜欢", "不喜欢", "无所谓", "a"),
        QuestionRec(5, 1, "旅行时你更喜欢？", "跟团游", "自由行", "在家休息", "b"),
        QuestionRec(6, 2, "吵架后你通常会？", "主动沟通", "等对方先开口", "冷静后再谈", "c"),
        QuestionRec(7, 2, "你认为婚后财务应该？", "共同管理", "各自管理", "一方管理", "a"),
        QuestionRec(8, 2, "你希望多久见一次面？", "每天", "每周", "有空就见", "b"),
        QuestionRec(9, 2, "你更看重对方的？", "性格", "外貌", "经济条件", "a"),
        QuestionRec(10, 2, "婚后你希望和父母？", "一起住", "分开住", "住得近", "c"),
    )

    val profileOptions: Map<String, Any?> by lazy {
        fun opts(vararg pairs: Pair<Any, String>) = pairs.map { mapOf("value" to it.first, "label" to it.second) }
        fun labels(vararg s: String) = s.map { mapOf("value" to it, "label" to it) }
        val cities = linkedMapOf("北京" to listOf("北京"), "上海" to listOf("上海"), "广东" to listOf("广州", "深圳", "佛山"),
            "浙江" to listOf("杭州", "宁波", "温州"), "四川" to listOf("成都", "绵阳"))
        linkedMapOf("genders" to opts(1 to "男", 2 to "女"),
            "children_status" to opts(0 to "无子女", 1 to "有子女(随我)", 2 to "有子女(不随我)"),
            "education_levels" to labels("高中及以下", "大专", "本科", "硕士", "博士"),
            "maritalStatuses" to labels("未婚", "离异", "丧偶"),
            "income_levels" to opts(1 to "5000元以下", 2 to "5000-10000元", 3 to "10000-20000元", 4 to "20000元以上"),
            "body_types" to opts(1 to "偏瘦", 2 to "匀称", 3 to "健壮", 4 to "微胖"),
            "housing_statuses" to opts(1 to "已购房", 2 to "租房", 3 to "与父母同住"),
            "car_statuses" to opts(true to "已购车", false to "未购车"),
            "personality_traits" to labels("开朗", "内向", "稳重", "幽默", "细心"),
            "hobbies" to labels("运动", "旅行", "读书", "音乐", "美食", "电影"),
            "birthYears" to birthYears(),
            "provinces" to labels(*cities.keys.toTypedArray()),
            "cities" to cities)
    }

    fun birthYears(): List<Int> {
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        return ((year - 70)..(year - 18)).reversed().toList()
    }

    fun notify(userId: Long, setting: String?, title: String, content: String, type: String) {
        if (setting != null && users[userId]?.notificationSettings?.get(setting) == false) return
        val id = nextId()
        notifications[id] = NotificationRec(id, userId, title, content, type)
    }

    companion object {
        fun time(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
    }
}
