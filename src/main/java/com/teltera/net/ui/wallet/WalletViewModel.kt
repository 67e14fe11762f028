/*
 * Drives a wallet screen by exposing StateFlows for the balance, withdrawal fee, submit and
 * loading flags, a single toast slot, the recharge agreement, and paged recharge and consume logs.
 * A recharge runs in three stages: startRecharge creates an order, keeps its number in
 * currentOrderNo and opens WeChat Pay; the payment result is later passed to handlePayResult; on
 * success that hands the number to queryOrderStatus, which polls the order and then refreshes the
 * logs and balance. handlePayResult depends on startRecharge having run earlier on this same
 * instance, because only that call sets currentOrderNo. Both log lists share one load-more flag,
 * while each list keeps its own page counters.
 */
package com.teltera.net.ui.wallet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.ConsumeLog
import com.teltera.net.data.model.FinanceAsset
import com.teltera.net.data.model.RechargeLog
import com.teltera.net.data.repository.UserRepository
import com.teltera.net.util.WeChatPayHelper
import com.teltera.net.util.WeChatPayResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 钱包页面ViewModel
 * 管理：余额展示、充值流程（创建订单→微信支付→查询到账）、提现
 *
 * ## 充值支付闭环
 * 1. startRecharge() → 创建预支付订单 → 调起微信
 * 2. handlePayResult() → 微信SDK返回成功 → 开始查询订单（最多10次，间隔2秒）
 * 3. queryOrderStatus() → 查询订单状态
 * 4. status=success → 刷新余额，提示充值成功
 * 5. status=closed/failed → 提示支付失败
 * 6. 超时 → 提示稍后查看余额
 *
 * ## 支付回调
 * - 支付成功/取消/失败分别处理
 */
@HiltViewModel
class WalletViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "WalletViewModel"
    }

    /** 当前待支付的订单号（支付成功后查询到账用） */
    private var currentOrderNo: String? = null

    /** 订单状态查询协程 */
    private var queryJob: Job? = null

    /** 资产信息 */
    private val _asset = MutableStateFlow<FinanceAsset?>(null)
    /**
     * Stays null until a loadAsset call succeeds, and withdraw only patches the balance locally
     * when a value is already present here.
     */
    val asset: StateFlow<FinanceAsset?> = _asset.asStateFlow()

    /** 提现手续费率 */
    private val _withdrawFeeRate = MutableStateFlow(0.0)
    /**
     * Starts at 0.0 and keeps its last value when the fee request fails, so a failed refresh never
     * resets a previously loaded rate.
     */
    val withdrawFeeRate: StateFlow<Double> = _withdrawFeeRate.asStateFlow()

    /** 提现手续费说明文字 */
    private val _withdrawFeeDescription = MutableStateFlow<String?>(null)
    /**
     * Null when the fee config carries no description or has not been loaded yet.
     */
    val withdrawFeeDescription: StateFlow<String?> = _withdrawFeeDescription.asStateFlow()

    /** 加载状态 */
    private val _isLoading = MutableStateFlow(false)
    /**
     * Only loadAsset toggles this flag, so with two overlapping loadAsset calls the first one to
     * finish clears it while the second is still running.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** 充值/提现提交中 */
    private val _isSubmitting = MutableStateFlow(false)
    /**
     * Shared by startRecharge and withdraw; each resets it in finally, which also covers the early
     * return when WeChat is not installed.
     */
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /** 提示消息 */
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * A single slot: a newer message overwrites an unread one, and the UI must call
     * clearToastMessage after showing it.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    /**
     * Resetting to null matters because StateFlow does not re-emit a value equal to the current
     * one, so the same text set twice in a row would otherwise not be shown again.
     */
    fun clearToastMessage() { _toastMessage.value = null }

    // ==================== 充值/消费记录 ====================

    /** 充值记录列表 */
    private val _rechargeLogs = MutableStateFlow<List<RechargeLog>>(emptyList())
    /**
     * Replaced wholesale on a first load and appended to on a load-more; consumeLogs below follows
     * the same rule.
     */
    val rechargeLogs: StateFlow<List<RechargeLog>> = _rechargeLogs.asStateFlow()

    /** 消费记录列表 */
    private val _consumeLogs = MutableStateFlow<List<ConsumeLog>>(emptyList())
    val consumeLogs: StateFlow<List<ConsumeLog>> = _consumeLogs.asStateFlow()

    /** 充值记录：当前页码 / 是否还有更多数据 */
    private var rechargePage = 1
    /**
     * rechargePage holds the last page that loaded successfully; it changes only on success, so a
     * failed load-more retries the same next page.
     */
    private var rechargeHasMore = true

    /** 消费记录：当前页码 / 是否还有更多数据 */
    private var consumePage = 1
    /**
     * Same paging rule as the recharge counters, but for the consume list.
     */
    private var consumeHasMore = true

    /** 是否正在加载更多（列表底部加载中） */
    private val _isLoadingMore = MutableStateFlow(false)
    /**
     * One flag for both lists, so while a recharge load-more is running, a consume load-more
     * returns at once without requesting anything.
     */
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    /** 当前选中的 Tab：0=充值记录, 1=消费记录 */
    private val _selectedTab = MutableStateFlow(0)
    /**
     * Values other than 0 and 1 are stored but cause selectTab to load nothing.
     */
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    // ==================== 充值协议状态 ====================

    /** 充值协议文本（null=未加载, 非空=已加载） */
    private val _rechargeAgreement = MutableStateFlow<String?>(null)
    /**
     * Once any non-null text is stored, loadRechargeAgreement never requests again for the life of
     * this ViewModel.
     */
    val rechargeAgreement: StateFlow<String?> = _rechargeAgreement.asStateFlow()

    /** 协议加载中 */
    private val _agreementLoading = MutableStateFlow(false)
    /**
     * True only while an agreement request is in flight.
     */
    val agreementLoading: StateFlow<Boolean> = _agreementLoading.asStateFlow()

    /** 切换 Tab */
    fun selectTab(tab: Int) {
        _selectedTab.value = tab
        // Logs load only when the list is empty, so switching tabs does not refetch; a server that
        // returns an empty list leads to a new request on every switch back.
        if (tab == 0 && _rechargeLogs.value.isEmpty()) loadRechargeLogs()
        if (tab == 1 && _consumeLogs.value.isEmpty()) loadConsumeLogs()
    }

    /**
     * 加载充值协议文本
     *
     * 结果缓存到 [_rechargeAgreement]，已加载过则不再重复请求。
     *
     * ## 实现步骤
     * 1. 调用 userRepository.getRechargeAgreement() 从后端获取协议内容
     * 2. 成功：将协议文本存入 _rechargeAgreement
     * 3. 失败：显示错误 Toast
     * 4. 异常：显示错误 Toast
     *
     * @see UserRepository.getRechargeAgreement
     */
    fun loadRechargeAgreement() {
        // 已有缓存，无需重复请求
        if (_rechargeAgreement.value != null) return

        // The cache check runs before launching, so two calls made before the first response
        // arrives both send a request.
        viewModelScope.launch {
            _agreementLoading.value = true
            try {
                val result = userRepository.getRechargeAgreement()
                if (result.isSuccess) {
                    // A successful but empty result stores fallback text, which counts as loaded
                    // and blocks any later retry.
                    _rechargeAgreement.value = result.getOrNull() ?: "协议内容加载失败"
                    Log.d(TAG, "加载充值协议成功")
                } else {
                    // On failure the agreement stays null, so the next call tries again.
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取协议失败"
                    Log.e(TAG, "加载充值协议失败: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                _toastMessage.value = "加载协议失败: ${e.message}"
                Log.e(TAG, "加载充值协议异常", e)
            } finally {
                _agreementLoading.value = false
            }
        }
    }

    /**
     * 加载资产信息
     * 依次请求：资产 + 手续费设置
     */
    fun loadAsset() {
        // The asset and fee requests run one after the other; an exception thrown by the asset
        // request skips the fee request entirely.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 加载资产
                val assetResult = userRepository.getFinanceAsset()
                if (assetResult.isSuccess) {
                    _asset.value = assetResult.getOrNull()
                    Log.d(TAG, "加载资产成功")
                } else {
                    _toastMessage.value = assetResult.exceptionOrNull()?.message ?: "获取资产失败"
                    Log.e(TAG, "加载资产失败: ${assetResult.exceptionOrNull()?.message}")
                }

                // 加载手续费设置（失败不影响展示，使用默认值）
                val feeResult = userRepository.getWithdrawFeeRate()
                // A failed fee request shows no toast and leaves the previous rate and description
                // in place.
                if (feeResult.isSuccess) {
                    val config = feeResult.getOrNull()
                    // A successful result with a null config sets the rate to 0.0 and clears the
                    // description.
                    _withdrawFeeRate.value = config?.rate ?: 0.0
                    _withdrawFeeDescription.value = config?.description
                    val rate = _withdrawFeeRate.value
                    val desc = _withdrawFeeDescription.value
                    Log.d(TAG, "手续费率: ${rate}%, 描述: ${desc}")
                }
            } catch (e: Exception) {
                // Only thrown exceptions reach here; failures returned as a Result are handled in
                // the branches above.
                _toastMessage.value = "获取资产失败: ${e.message}"
                Log.e(TAG, "加载资产异常", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 发起充值（第一步：创建订单 → 调起微信）
     *
     * 完整流程：
     * 1. 检查微信是否已安装
     * 2. 创建预支付订单
     * 3. 从返回数据中取出 pay_params（支付参数）
     * 4. 调起微信支付（WeChatPayHelper.launchPay）
     *
     * @param amount 充值金额
     */
    fun startRecharge(amount: Double) {
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                // 先检查微信是否已安装
                if (!WeChatPayHelper.isWxInstalled()) {
                    _toastMessage.value = "请先安装微信客户端后再充值"
                    return@launch
                }

                Log.d(TAG, "开始创建预支付订单: amount=$amount")

                // 1. 创建预支付订单
                val orderResult = userRepository.createOrder(amount)
                if (orderResult.isSuccess) {
                    val orderData = orderResult.getOrNull()
                    // orderNo and prepayId are logged separately here; currentOrderNo below comes
                    // from orderNo only.
                    Log.d(TAG, "预支付订单创建成功: orderNo=${orderData?.orderNo}, prepayId=${orderData?.prepayId}")

                    // 保存订单号，供支付成功后查询到账使用
                    currentOrderNo = orderData?.orderNo

                    // 2. 从返回数据中获取 pay_params
                    val payParams = orderData?.payParams
                    // When payParams is null, the order number saved just above stays in
                    // currentOrderNo.
                    if (payParams != null) {
                        Log.d(TAG, "将调起微信支付, payParams: appId=${payParams.appId}, prepayId=${payParams.prepayId}, partnerId=${payParams.partnerId}")
                        // The returned flag only says whether WeChat could be opened; the actual
                        // payment outcome arrives later through handlePayResult.
                        val launched = WeChatPayHelper.launchPay(payParams)
                        // Clearing the order number here means a later success callback takes the
                        // no-order path in handlePayResult instead of polling.
                        if (!launched) {
                            _toastMessage.value = "调起微信支付失败"
                            // 调起失败，清空 currentOrderNo，避免错误触发查询到账
                            currentOrderNo = null
                        }
                    } else {
                        _toastMessage.value = "创建订单失败：缺少支付参数"
                        Log.e(TAG, "pay_params 为空")
                    }
                } else {
                    // 解析后端错误，给用户友好提示
                    var error = orderResult.exceptionOrNull()?.message ?: "创建订单失败"
                    Log.e(TAG, "创建订单失败: $error")
                    // The server text is matched by substring: a message containing "openid"
                    // becomes the WeChat-login prompt, while one containing "系统繁忙" is wrapped in a
                    // retry hint that keeps the original text.
                    if (error.contains("微信登录") || error.contains("openid") || error.contains("open_id")) {
                        error = "请先使用微信登录后再充值"
                    } else if (error.contains("下单失败") || error.contains("系统繁忙")) {
                        error = "支付服务暂不可用，请稍后重试\n（错误：$error）"
                    }
                    _toastMessage.value = error
                }
            } catch (e: Exception) {
                // Exceptions from the helper calls or createOrder land here; returned failures are
                // handled in the else branch above.
                _toastMessage.value = "充值请求失败: ${e.message}"
                Log.e(TAG, "充值异常", e)
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    /**
     * 处理微信支付结果回调
     *
     * 支付成功后轮询查询到账，直到成功或超时。
     *
     * @param result 支付结果
     */
    fun handlePayResult(result: WeChatPayResult) {
        // 实名认证的支付回调不在此处理，忽略
        when (result) {
            is WeChatPayResult.Success -> {
                // Real-name verification results return here before any state changes, so
                // currentOrderNo is kept for a recharge that may still be pending.
                if (result.orderType == "real_name_verify") return
            }
            is WeChatPayResult.Cancelled -> {
                if (result.orderType == "real_name_verify") return
            }
            is WeChatPayResult.Error -> {
                if (result.orderType == "real_name_verify") return
            }
        }

        // Only recharge results reach this point, so every branch below ends by clearing
        // currentOrderNo.
        when (result) {
            is WeChatPayResult.Success -> {
                Log.d(TAG, "微信支付成功，开始查询到账: orderNo=$currentOrderNo")
                // Copied into a local so the value is still available after currentOrderNo is
                // cleared at the end of this branch.
                val orderNo = currentOrderNo
                if (orderNo != null) {
                    // 显示查询中提示
                    _queryStatus.value = "支付成功，正在确认到账..."
                    // 开始查询订单状态
                    queryOrderStatus(orderNo)
                } else {
                    // 没有订单号，直接提示并刷新
                    Log.w(TAG, "orderNo为空，直接刷新资产")
                    // Without an order number the payment cannot be checked, so both the logs and
                    // the balance are reloaded directly.
                    _toastMessage.value = "支付成功"
                    // Page counters are reset first so loadRechargeLogs replaces the list starting
                    // from page 1.
                    rechargePage = 1; rechargeHasMore = true
                    loadRechargeLogs(); loadAsset()
                }
                // Cleared after polling has started; queryOrderStatus works on its own copy of the
                // order number.
                currentOrderNo = null
            }
            is WeChatPayResult.Cancelled -> {
                Log.d(TAG, "用户取消支付")
                _toastMessage.value = "已取消支付"
                currentOrderNo = null
            }
            is WeChatPayResult.Error -> {
                Log.e(TAG, "支付失败: ${result.message}")
                // The helper's error text is shown to the user exactly as received.
                _toastMessage.value = result.message
                currentOrderNo = null
            }
        }
    }

    /** 查询中状态消息（null=不显示） */
    private val _queryStatus = MutableStateFlow<String?>(null)
    /**
     * Only the successful-payment path sets this; every terminal branch of the polling loop sets
     * it back to null.
     */
    val queryStatus: StateFlow<String?> = _queryStatus.asStateFlow()

    /**
     * 查询订单状态
     *
     * 支付成功后轮询查询到账，等待服务端更新订单状态。
     *
     * ## 查询策略
     * - 总共最多查询10次
     * - 每次间隔 2秒
     *
     * ## 结果处理
     * - success → 刷新余额 + 提示充值成功
     * - closed/failed → 提示支付失败
     * - 超时 → 提示稍后查看余额
     *
     * @param orderNo 订单编号
     */
    private fun queryOrderStatus(orderNo: String) {
        // Cancelling the previous poll means only the most recent order is ever being checked.
        queryJob?.cancel()
        queryJob = viewModelScope.launch {
            // Ten attempts with a 2000 ms wait between them means nine waits, so polling gives up
            // after about 18 seconds plus request time.
            val maxAttempts = 10
            val influenceDelay = 2000L

            for (attempt in 1..maxAttempts) {
                Log.d(TAG, "查询订单状态 第${attempt}次: orderNo=$orderNo")
                // A failed query still uses up one of the ten attempts.
                val result = userRepository.queryOrder(orderNo)
                if (result.isSuccess) {
                    val queryResult = result.getOrNull()
                    // A null result or an unknown status such as "pending" falls through to the
                    // else branch and keeps polling.
                    when (queryResult?.status) {
                        "success" -> {
                            // 到账成功，刷新余额
                            Log.d(TAG, "订单已到账: coinAmount=${queryResult?.coinAmount}")
                            _queryStatus.value = null
                            _toastMessage.value = "充值成功"
                            // Resetting to page 1 lets loadRechargeLogs replace the list so the
                            // new recharge appears at the top.
                            rechargePage = 1; rechargeHasMore = true
                            loadRechargeLogs(); loadAsset()
                            return@launch
                        }
                        "closed", "failed" -> {
                            // 支付失败
                            Log.e(TAG, "订单状态异常: status=${queryResult?.status}")
                            _queryStatus.value = null
                            // Only "closed" and "failed" end polling early with a failure; any
                            // other status keeps polling.
                            _toastMessage.value = "支付失败，请联系客服"
                            return@launch
                        }
                        else -> {
                            // pending 等状态，继续轮询
                            Log.d(TAG, "订单状态: ${queryResult?.status}，等待到账...")
                        }
                    }
                } else if (result.isFailure) {
                    Log.e(TAG, "查询订单失败: ${result.exceptionOrNull()?.message}")
                }

                // 同一延迟重试，保持2秒间隔
                if (attempt < maxAttempts) {
                    // No wait after the last attempt, so the timeout message appears right after
                    // the tenth query.
                    delay(influenceDelay)
                }
            }

            // 超时
            Log.w(TAG, "查询订单超时 (${maxAttempts} 次)")
            // Reached only when none of the ten queries returned "success", "closed" or "failed".
            _queryStatus.value = null
            // The balance is still refreshed after this, in case the credit landed after the last
            // query.
            _toastMessage.value = "支付处理中，请稍后查看余额"
            // 超时后也刷新一次余额（可能已到账）
            loadAsset()
        }
    }

    /**
     * 提现申请
     *
     * @param amount 提现金额
     */
    fun withdraw(amount: Double) {
        // Shares isSubmitting with startRecharge, so the UI can block both actions with one flag.
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val result = userRepository.withdraw(amount)
                if (result.isSuccess) {
                    // Example: current cash 100.0, withdrawing 30.0: a returned cashBalance of
                    // 50.0 is used as is, while a null or 0.0 gives 100.0 - 30.0 = 70.0; the coin
                    // balance falls back to the current value when none is returned.
                    val withdrawResult = result.getOrNull()
                    _toastMessage.value = "提现申请已提交"
                    // 先用返回的余额更新本地资产（现金余额无有效值时按提现金额扣减），再从服务端刷新
                    _asset.value = _asset.value?.let { current ->
                        current.copy(
                            cashBalance = withdrawResult?.cashBalance?.takeIf { it > 0.0 } ?: (current.cashBalance - amount),
                            coinBalance = withdrawResult?.coinBalance ?: current.coinBalance
                        )
                    }
                    // The server reload overwrites the estimated local balance set just above.
                    loadAsset()
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "提现失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "提现失败: ${e.message}"
                Log.e(TAG, "提现异常", e)
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    // ==================== 充值/消费记录加载 ====================

    /**
     * 加载充值记录
     *
     * @param isLoadMore true=加载更多（追加到列表），false=首次加载（替换列表）
     */
    fun loadRechargeLogs(isLoadMore: Boolean = false) {
        // A first load (isLoadMore false) skips every guard, so it can run alongside a load-more
        // and both may write the list.
        viewModelScope.launch {
            if (isLoadMore) {
                // Stops a second load-more while one is running, and any load-more once the server
                // has reported no further pages.
                if (!rechargeHasMore || _isLoadingMore.value) return@launch
                _isLoadingMore.value = true
            }
            try {
                // Example: with rechargePage at 2, a load-more requests page 3, while a first load
                // always requests page 1.
                val page = if (isLoadMore) rechargePage + 1 else 1
                val result = userRepository.getRechargeLogs(page = page, pageSize = 20)
                if (result.isSuccess) {
                    // Checked with isSuccess just above, so getOrThrow cannot throw here; the
                    // result is a list paired with a has-more flag.
                    val (list, hasMore) = result.getOrThrow()
                    if (isLoadMore) {
                        _rechargeLogs.value = _rechargeLogs.value + list
                    } else {
                        _rechargeLogs.value = list
                    }
                    // Stored only after success, so rechargePage always matches the last page
                    // actually merged into the list.
                    rechargePage = page
                    rechargeHasMore = hasMore
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取充值记录失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取充值记录失败: ${e.message}"
            } finally {
                // Only load-more sets the shared flag, so only load-more clears it; first loads
                // show no loading state here.
                if (isLoadMore) _isLoadingMore.value = false
            }
        }
    }

    /**
     * 加载消费记录
     *
     * @param isLoadMore true=加载更多（追加到列表），false=首次加载（替换列表）
     */
    fun loadConsumeLogs(isLoadMore: Boolean = false) {
        viewModelScope.launch {
            if (isLoadMore) {
                // Uses the same shared load-more flag as the recharge list, so the two lists block
                // each other's load-more.
                if (!consumeHasMore || _isLoadingMore.value) return@launch
                _isLoadingMore.value = true
            }
            try {
                // Example: with consumePage at 4, a load-more requests page 5; a first load resets
                // to page 1.
                val page = if (isLoadMore) consumePage + 1 else 1
                val result = userRepository.getConsumeLogs(page = page, pageSize = 20)
                if (result.isSuccess) {
                    val (list, hasMore) = result.getOrThrow()
                    if (isLoadMore) {
                        _consumeLogs.value = _consumeLogs.value + list
                    } else {
                        _consumeLogs.value = list
                    }
                    // Like the recharge list, the page counter and has-more flag change only after
                    // a successful response.
                    consumePage = page
                    consumeHasMore = hasMore
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取消费记录失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取消费记录失败: ${e.message}"
            } finally {
                if (isLoadMore) _isLoadingMore.value = false
            }
        }
    }

    /** 消费类型转中文名 */
    fun getConsumeTypeName(type: String?): String = when (type) {
        "question" -> "答题消费"
        "unlock" -> "解锁消费"
        "gift" -> "送礼物"
        "real_name_verify" -> "实名认证"
        else -> type ?: "其它"
    }

    /** 支付渠道转中文名 */
    fun getPaymentChannelName(channel: String?): String = when (channel) {
        "wechat" -> "微信支付"
        "alipay" -> "支付宝"
        else -> channel ?: "其它"
    }

    /** 状态转中文名 */
    fun getStatusName(status: String?): String = when (status) {
        "success" -> "成功"
        "failed" -> "失败"
        "pending" -> "处理中"
        else -> status ?: "未知"
    }
}
