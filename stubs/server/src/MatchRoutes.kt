/*
 * Stand-in for the backend's speed-match and wallet side: quiz categories/questions/answers/stats,
 * user-submitted questions (kept pending review), "my question sets", sending a match to one member
 * or a group (coins at the configured prices, refused when the balance is short), invitations and
 * their score, records; wallet asset, orders (they stay unpaid: no payment service here), recharge
 * and consume logs, withdrawal requests with the configured fee rate.
 */
package com.teltera.stub.server

import com.google.gson.JsonObject
import kotlin.math.roundToInt

private fun questionJson(q: QuestionRec) = linkedMapOf("id" to q.id, "category_id" to q.categoryId, "question" to q.question,
    "option_a" to q.a, "option_b" to q.b, "option_c" to q.c)

private fun StubState.configInt(key: String) = (config[key]?.first as Number).toInt()

private fun resultJson(inv: InvitationRec) = inv.score?.let { score ->
    mapOf("score" to score, "correct_count" to inv.questions.count { inv.answers?.get(it.id) == it.answer },
        "total" to inv.questions.size, "details" to inv.questions.map {
            mapOf("question_id" to it.id, "selected_option" to inv.answers?.get(it.id), "correct_answer" to it.answer,
                "is_correct" to (inv.answers?.get(it.id) == it.answer))
        })
}

private fun invQuestions(inv: InvitationRec) = inv.questions.map {
    linkedMapOf("id" to it.id, "question" to it.question, "option_a" to it.a, "option_b" to it.b, "option_c" to it.c)
}

private fun asset(u: UserRec) = linkedMapOf("user_id" to u.id, "cash_balance" to u.cash, "coin_balance" to u.coins,
    "recharge_coin_balance" to u.rechargeCoins, "free_coin_balance" to u.freeCoins, "update_time" to StubState.time(System.currentTimeMillis()))

/** Takes [cost] coins (free coins first) and logs it; refused when the balance is short. */
private fun StubState.spend(u: UserRec, cost: Int, type: String, targetId: Long?, desc: String) {
    ensureCoins(u, cost)
    val free = minOf(u.freeCoins, cost)
    u.freeCoins -= free
    u.rechargeCoins -= cost - free
    consumeLogs += ConsumeRec(nextId(), u.id, type, targetId, desc, cost, cost - free, free)
}

private fun ensureCoins(u: UserRec, cost: Int) {
    if (u.coins < cost) fail("金币余额不足（需要${cost}金币，当前${u.coins}金币），请先充值")
}

/** The questions of a send request, with the sender's answers; accepts snake_case and camelCase keys. */
private fun Call.sendQuestions(): List<InvitationQuestion> {
    fun JsonObject.s(vararg keys: String) = keys.firstNotNullOfOrNull { get(it)?.takeUnless { e -> e.isJsonNull }?.asString }
    val qs = objList("questions").mapIndexed { i, o ->
        val answer = o.s("answer", "correct_answer")?.lowercase()
        if (answer !in listOf("a", "b", "c")) fail("请为每道题设置答案")
        InvitationQuestion(i + 1, o.s("question") ?: throw Missing("question"), o.s("optionA", "option_a") ?: throw Missing("option_a"),
            o.s("optionB", "option_b") ?: throw Missing("option_b"), o.s("optionC", "option_c") ?: throw Missing("option_c"), answer!!)
    }
    if (qs.size < 5) fail("问题数量不能少于5题")
    if (qs.size > 20) fail("问题数量不能超过20题")
    return qs
}

private fun Call.invite(from: UserRec, to: Long, qs: List<InvitationQuestion>): InvitationRec {
    val inv = InvitationRec(state.nextId(), from.id, to, str("set_id") ?: str("source_set_id") ?: str("sourceSetId"), qs)
    state.invitations[inv.id] = inv
    state.notify(to, "speed_match", "新的速配邀请", "${from.nickname ?: "会员"}向你发送了速配邀请，快去答题吧", "match_invite")
    return inv
}

private fun Call.target(id: Long): UserRec {
    if (id == me.id) fail("不能给自己发送速配")
    val u = state.users[id]?.takeIf { !it.deactivated } ?: fail("用户不存在", 404)
    if (me.id in u.blocked) fail("对方已将你拉黑", 403)
    return u
}

fun BackendStub.matchRoutes() {
    route("GET", "/api/user/match/categories") {
        state.categories.sortedBy { it.third }.map { (id, name, order) ->
            mapOf("id" to id, "name" to name, "sort_order" to order, "question_count" to state.questions.count { it.approved && it.categoryId == id })
        }
    }
    fun Call.questionPage(categoryId: Int?, defaultSize: Int): Map<String, Any?> {
        val list = state.questions.filter { it.approved && (categoryId == null || it.categoryId == categoryId) }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", defaultSize).coerceIn(1, 200)
        return mapOf("questions" to list.drop((pageNo - 1) * size).take(size).map(::questionJson), "total" to list.size,
            "page" to pageNo, "page_size" to size)
    }
    route("GET", "/api/user/match/questions") { questionPage(query("category_id")?.toInt() ?: throw Missing("category_id"), 20) }
    route("GET", "/api/admin/match/questions") { questionPage(query("category_id")?.toInt(), 50) }
    route("POST", "/api/user/match/answer") {
        val q = state.questions.firstOrNull { it.approved && it.id == int("question_id") } ?: fail("题目不存在", 404)
        val selected = req("selected_option").lowercase()
        if (selected !in listOf("a", "b", "c")) fail("选项无效")
        me.quizAnswers[q.id] = selected
        mapOf("question_id" to q.id, "selected_option" to selected, "is_correct" to (selected == q.correct))
    }
    route("GET", "/api/user/match/stats") {
        fun stats(qs: List<QuestionRec>) = Triple(qs.size, qs.count { it.id in me.quizAnswers },
            qs.count { me.quizAnswers[it.id] == it.correct })
        val (total, answered, correct) = stats(state.questions.filter { it.approved })
        mapOf("total_questions" to total, "answered" to answered, "correct" to correct,
            "accuracy" to if (answered == 0) 0.0 else correct * 100.0 / answered,
            "category_stats" to state.categories.map { (id, name, _) ->
                val (t, a, c) = stats(state.questions.filter { it.approved && it.categoryId == id })
                mapOf("category_id" to id, "category_name" to name, "total" to t, "answered" to a, "correct" to c)
            })
    }
    route("POST", "/api/user/match/questions") {
        val categoryId = int("category_id") ?: throw Missing("category_id")
        if (state.categories.none { it.first == categoryId }) fail("分类不存在", 404)
        val text = req("question").trim().ifEmpty { fail("题目不能为空") }
        val opts = listOf(req("option_a"), req("option_b"), req("option_c")).map { it.trim() }
        if (opts.any { it.isEmpty() }) fail("选项不能为空")
        val q = QuestionRec(state.questions.maxOf { it.id } + 1, categoryId, text, opts[0], opts[1], opts[2],
            str("correct_answer")?.lowercase(), approved = false, submittedBy = me.id)
        state.questions += q
        Reply(mapOf("id" to q.id, "status" to "pending"), "提交成功，等待审核")
    }

    route("GET", "/api/user/my-question-sets") { me.questionSets.values.sortedByDescending { it["updatedAt"] as Long } }
    route("POST", "/api/user/my-question-sets") {
        val id = req("id")
        val name = req("name").trim().ifEmpty { fail("名称不能为空") }
        val now = System.currentTimeMillis()
        val set = linkedMapOf("id" to id, "name" to name, "items" to body.getAsJsonArray("items"),
            "createdAt" to (me.questionSets[id]?.get("createdAt") ?: now), "updatedAt" to now)
        me.questionSets[id] = set
        set
    }
    route("DELETE", "/api/user/my-question-sets/{id}") {
        me.questionSets.remove(path("id")) ?: fail("问题集不存在", 404)
        Reply(mapOf("deleted" to true), "已删除")
    }

    route("POST", "/api/match/send") {
        val from = verifiedMe()
        val to = target(long("target_user_id") ?: long("targetUserId") ?: throw Missing("target_user_id"))
        val qs = sendQuestions()
        val price = state.configInt("match_single_coin_price")
        ensureCoins(from, price)
        val inv = invite(from, to.id, qs)
        state.spend(from, price, "match_single", inv.id, "向${to.nickname}发送速配")
        Reply(mapOf("match_id" to inv.id, "matchId" to inv.id, "coin_balance" to from.coins), "速配邀请已发送")
    }
    route("POST", "/api/user/match/group") {
        val from = verifiedMe()
        val ids = (body.getAsJsonArray("target_user_ids") ?: throw Missing("target_user_ids")).map { it.asLong }.distinct()
        if (ids.size < 2) fail("群发速配至少需要选择2位会员")
        val targets = ids.map { target(it) }
        val qs = sendQuestions()
        val price = state.configInt("match_group_coin_price_per_person")
        val minCharge = state.configInt("match_group_min_charge")
        val cost = maxOf(price * targets.size, minCharge)
        ensureCoins(from, cost)
        val invs = targets.map { invite(from, it.id, qs) }
        state.spend(from, cost, "match_group", null, "群发速配${targets.size}人")
        Reply(mapOf("match_ids" to invs.map { it.id }, "status" to "sent", "message" to "已发送", "price_per_person" to price,
            "min_charge" to minCharge, "base_count" to targets.size, "total_cost" to cost, "coin_balance" to from.coins,
            "target_count" to targets.size, "question_count" to qs.size, "total_invitations" to invs.size), "群发成功")
    }
    route("GET", "/api/match/invitations") {
        val status = query("status")
        val list = state.invitations.values.filter { it.to == me.id && me.id !in it.hiddenFor && (status == null || it.status == status) }
            .sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map { inv ->
            val f = state.users[inv.from]
            linkedMapOf("id" to inv.id, "from_user_id" to inv.from, "from_user_name" to f?.nickname, "from_user_avatar" to f?.avatar,
                "questions" to invQuestions(inv), "status" to inv.status, "created_at" to StubState.time(inv.createdAt), "result" to resultJson(inv))
        }, list.size, pageNo, size)
    }
    route("POST", "/api/match/invitations/{id}/answer") {
        val inv = state.invitations[pathLong("id")]?.takeIf { it.to == me.id } ?: fail("邀请不存在", 404)
        if (inv.status != "pending") fail("该邀请已回答")
        val answers = objList("answers").associate { it.get("question_id").asInt to it.get("selected_option").asString.lowercase() }
        if (inv.questions.any { answers[it.id] !in listOf("a", "b", "c") }) fail("请回答全部问题")
        inv.answers = answers
        inv.score = inv.questions.count { answers[it.id] == it.answer } * 100.0 / inv.questions.size
        inv.status = "answered"
        state.notify(inv.from, "speed_match", "速配结果", "${me.nickname ?: "会员"}完成了你的速配，匹配度 ${"%.1f".format(inv.score)}分", "match_result")
        Reply(resultJson(inv), "答题完成")
    }
    route("DELETE", "/api/match/invitations/{id}") {
        val inv = state.invitations[pathLong("id")]?.takeIf { it.to == me.id || it.from == me.id } ?: fail("邀请不存在", 404)
        inv.hiddenFor += me.id
        Reply(mapOf("deleted" to true), "已删除")
    }
    route("GET", "/api/match/my-records") {
        val status = query("status")
        val list = state.invitations.values.filter { it.from == me.id && me.id !in it.hiddenFor && (status == null || it.status == status) }
            .sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map { inv ->
            val t = state.users[inv.to]
            linkedMapOf("id" to inv.id, "target_user_id" to inv.to, "target_user_name" to t?.nickname, "target_user_avatar" to t?.avatar,
                "question_count" to inv.questions.size, "status" to inv.status, "created_at" to StubState.time(inv.createdAt),
                "result" to resultJson(inv), "questions" to invQuestions(inv))
        }, list.size, pageNo, size)
    }

    route("GET", "/api/finance/asset") { asset(me) }
    route("POST", "/api/finance/create-order") {
        val amount = dbl("amount") ?: throw Missing("amount")
        if (amount <= 0 || amount > 50000) fail("金额无效")
        val type = str("order_type") ?: "recharge"
        if (type !in listOf("recharge", "real_name_verify")) fail("订单类型无效")
        if (type == "real_name_verify" && (me.realNamePaid || me.verified)) fail("您已支付实名认证费用")
        val coins = if (type == "recharge") (amount * state.coinsPerYuan).roundToInt() else 0
        val order = OrderRec("T" + System.currentTimeMillis() + state.nextId(), me.id, amount, coins, type,
            str("description") ?: "速配交友金币充值")
        state.orders[order.orderNo] = order
        // parameters for the WeChat SDK; there is no merchant account behind them, so no payment completes
        mapOf("order_no" to order.orderNo, "amount" to amount, "coin_amount" to coins, "prepay_id" to order.prepayId,
            "pay_params" to mapOf("appid" to "", "partnerid" to "", "prepayid" to order.prepayId, "package" to "Sign=WXPay",
                "noncestr" to order.prepayId.takeLast(16), "timestamp" to (order.createdAt / 1000).toString(), "sign" to "",
                "signType" to "RSA"))
    }
    route("GET", "/api/finance/query-order/{no}") {
        val o = state.orders[path("no")]?.takeIf { it.userId == me.id } ?: fail("订单不存在", 404)
        mapOf("order_no" to o.orderNo, "status" to o.status, "amount" to o.amount, "coin_amount" to o.coinAmount)
    }
    route("GET", "/api/finance/recharge-logs") {
        val list = state.orders.values.filter { it.userId == me.id && it.type == "recharge" }.sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).mapIndexed { i, o ->
            mapOf("id" to (pageNo - 1L) * size + i + 1, "order_no" to o.orderNo, "amount" to o.amount, "coin_amount" to o.coinAmount,
                "payment_channel" to "wechat", "status" to o.status, "create_time" to StubState.time(o.createdAt))
        }, list.size, pageNo, size)
    }
    route("GET", "/api/finance/consume-logs") {
        val list = state.consumeLogs.filter { it.userId == me.id }.sortedByDescending { it.createdAt }
        val pageNo = queryInt("page", 1).coerceAtLeast(1)
        val size = queryInt("page_size", 20).coerceIn(1, 100)
        page(list.drop((pageNo - 1) * size).take(size).map {
            mapOf("id" to it.id, "consume_type" to it.type, "target_id" to it.targetId, "target_desc" to it.desc, "cost_coin" to it.cost,
                "recharge_coin_used" to it.rechargeUsed, "free_coin_used" to it.freeUsed, "cash_transfer" to 0.0,
                "create_time" to StubState.time(it.createdAt))
        }, list.size, pageNo, size)
    }
    route("POST", "/api/finance/withdraw") {
        val amount = dbl("amount") ?: throw Missing("amount")
        if (amount <= 0) fail("提现金额无效")
        if (amount > me.cash) fail("可提现余额不足")
        val fee = Math.round(amount * (state.config["withdraw_fee_rate"]?.first as Number).toDouble()) / 100.0
        me.cash = Math.round((me.cash - amount) * 100) / 100.0
        state.withdrawals += mapOf("user" to me.id, "amount" to amount, "fee" to fee, "status" to "pending", "time" to System.currentTimeMillis())
        state.notify(me.id, "finance", "提现申请已提交", "提现 ¥${"%.2f".format(amount)}，手续费 ¥${"%.2f".format(fee)}，等待审核", "finance")
        Reply(mapOf("amount" to amount, "fee" to fee, "status" to "pending", "cash_balance" to me.cash, "coin_balance" to me.coins), "提现申请已提交")
    }
}
