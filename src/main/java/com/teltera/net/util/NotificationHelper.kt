/*
 * Builds and shows status-bar notifications for chat and system messages, and can also play a
 * short alert sound and vibrate on its own. The companion's ensureChannel always registers the two
 * chat channels, and registers the two system channels only while SystemNotificationPrefs reports
 * them enabled; setSystemChannelEnabled deletes the system channels and then runs ensureChannel,
 * so that preference decides whether they come back. An injected instance creates the chat channel
 * and a one-stream SoundPool when constructed, and its show methods post one notification per
 * sender (2000 plus the sender ID) or a single system notification (1999) while keeping the
 * launcher badge in step through BadgeHelper. playNotificationSound, stopSound and release share
 * the soundPool, soundId and lastStreamId fields, and after release the next playNotificationSound
 * builds the pool again.
 */
package com.teltera.net.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import com.teltera.net.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 通知辅助类
 * 负责聊天消息、系统消息的通知展示和 SoundPool 播放
 */
@Singleton
class NotificationHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        /**
         * The same ID names the channel at creation and is the filter in clearChatNotifications,
         * so both places follow any change to it.
         */
        const val CHANNEL_ID = "chat_message_channel_v3"
        const val CHANNEL_NAME = "聊天消息"

        /** 系统消息通知渠道(推送 type="system") */
        const val SYSTEM_CHANNEL_ID = "system_notification_channel_v1"
        const val SYSTEM_CHANNEL_NAME = "系统通知"

        /**
         * Chat notification IDs add the sender ID to this base; see showMessageNotification for a
         * worked value.
         */
        const val NOTIFICATION_BASE_ID = 2000

        /** 系统消息通知 ID（聊天通知为 2000 + 用户 ID） */
        const val SYSTEM_NOTIFICATION_ID = 1999

        /**
         * 全局确保通知渠道已创建
         * 创建聊天、系统通知渠道以及对应的小米推送渠道
         */
        @JvmStatic
        fun ensureChannel(context: Context) {
            // Notification channels exist only from API 26, so on older versions nothing is
            // created and notifications rely on the builder's own priority and defaults.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            // One try covers all four creations, so an exception from any of them skips the ones
            // after it and is only logged.
            try {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "新消息通知"
                    setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                    setShowBadge(true)
                }
                // The first creation of a channel ID fixes its sound and importance for the user.
                // Re-creating the same ID with new settings leaves those as they were, and so does
                // re-creating it after a delete, so changing them needs a new ID.
                context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(channel)

                // 系统消息通知渠道由 SystemNotificationPrefs 开关决定:
                // 开启时以 IMPORTANCE_DEFAULT 创建,关闭时不创建
                val systemImportance = if (SystemNotificationPrefs.isEnabled(context))
                    NotificationManager.IMPORTANCE_DEFAULT
                else
                    NotificationManager.IMPORTANCE_NONE
                // The system channel object is built even when systemImportance is
                // IMPORTANCE_NONE, but in that case it is never registered below.
                val systemChannel = NotificationChannel(
                    SYSTEM_CHANNEL_ID,
                    SYSTEM_CHANNEL_NAME,
                    systemImportance
                ).apply {
                    description = "系统消息通知（速配邀请、充值到账、举报处理等）"
                    setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                    setShowBadge(true)
                }
                // A deleted channel comes back with its old settings, importance included, when its
                // ID is created again. So while the switch is off the system channels stay deleted,
                // and switching on brings them back as they were while on.
                if (systemImportance != NotificationManager.IMPORTANCE_NONE) context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(systemChannel)

                // 小米推送专用渠道 162016（聊天消息）/ 162594（系统通知）
                val xiaomiChatChannel = NotificationChannel(
                    XIAOMI_CHANNEL_ID_CHAT,
                    XIAOMI_CHANNEL_NAME_CHAT,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "新消息通知（小米推送）"
                    setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                    setShowBadge(true)
                }
                // The XIAOMI_CHANNEL_ID_CHAT channel is always registered with IMPORTANCE_HIGH,
                // like CHANNEL_ID, whatever the system switch says.
                context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(xiaomiChatChannel)

                // XIAOMI_CHANNEL_ID_SYSTEM shares systemImportance with SYSTEM_CHANNEL_ID, so the
                // two system channels are registered or left out together.
                val xiaomiSystemChannel = NotificationChannel(
                    XIAOMI_CHANNEL_ID_SYSTEM,
                    XIAOMI_CHANNEL_NAME_SYSTEM,
                    systemImportance
                ).apply {
                    description = "系统消息通知（小米推送：速配邀请、充值到账、举报处理等）"
                    setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    enableVibration(true)
                    setShowBadge(true)
                }
                if (systemImportance != NotificationManager.IMPORTANCE_NONE) context.getSystemService(NotificationManager::class.java)
                    .createNotificationChannel(xiaomiSystemChannel)
            } catch (e: Exception) {
                // Only the message is logged; callers get no sign that some channels may be
                // missing.
                android.util.Log.e("NotificationHelper", "创建通知渠道失败: ${e.message}")
            }
        }

        // ==================== 小米兼容渠道 ====================

        /** 小米推送聊天消息渠道 ID */
        const val XIAOMI_CHANNEL_ID_CHAT = "162016"
        const val XIAOMI_CHANNEL_NAME_CHAT = "聊天消息（小米）"

        /** 小米推送系统通知渠道 ID */
        const val XIAOMI_CHANNEL_ID_SYSTEM = "162594"
        const val XIAOMI_CHANNEL_NAME_SYSTEM = "系统通知（小米）"

        /**
         * 设置系统消息渠道开/关(由设置页调用)。
         * 渠道创建后 App 端无法修改其重要性,只能删除重建:
         * 删除系统通知渠道 → 用最新开关态重新创建。
         */
        @JvmStatic
        fun setSystemChannelEnabled(context: Context, enabled: Boolean) {
            // Below API 26 there are no channels to delete, so the call does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            try {
                // If no NotificationManager is available, the method returns with nothing deleted.
                val nm = context.getSystemService(NotificationManager::class.java) ?: return
                // Deleting is what turns the channels off; ensureChannel creates them again only
                // while the switch is on.
                nm.deleteNotificationChannel(SYSTEM_CHANNEL_ID)
                // Both system channels are deleted together, so they come back, or stay gone, as a
                // pair.
                nm.deleteNotificationChannel(XIAOMI_CHANNEL_ID_SYSTEM)
                // This also re-creates the two chat channels, but their IDs already exist, so
                // their sound and importance stay as they are.
                ensureChannel(context) // 开关开启时重新创建(SystemNotificationPrefs.isEnabled)
                // The enabled argument only shapes this log text; whether the channels return is
                // read from SystemNotificationPrefs inside ensureChannel, so the preference has to
                // be stored before this call.
                android.util.Log.d("NotificationHelper", "系统通知渠道已${if (enabled) "开启" else "关闭"}(删除重建)")
            } catch (e: Exception) {
                android.util.Log.e("NotificationHelper", "设置系统通知渠道开关失败: ${e.message}")
            }
        }
    }

    // SoundPool 实例
    private var soundPool: SoundPool? = null
    /**
     * 0 means no sound is loaded; playNotificationSound checks for that value before it plays.
     */
    private var soundId: Int = 0
    /**
     * 0 means no stream to stop; stopSound skips stop while it holds 0.
     */
    private var lastStreamId: Int = 0

    /**
     * The channel is created first, so any show call made after construction posts to a channel
     * that exists; the sound load below finishes asynchronously, and only its listener reports the
     * result.
     */
    init {
        // Only CHANNEL_ID is created here; the system and XIAOMI_* channels come from
        // ensureChannel.
        createNotificationChannel()
        initSoundPool()
    }

    /**
     * 清除所有聊天消息渠道的状态栏通知，供进入聊天页面时调用
     */
    fun clearChatNotifications() {
        try {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
                ?: return

            // From API 26 only notifications in CHANNEL_ID are cancelled, so system notifications
            // and ones posted to XIAOMI_CHANNEL_ID_CHAT remain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Each notification is cancelled by ID alone, which matches how the show methods
                // post them, without a tag.
                notificationManager.activeNotifications
                    .filter { NotificationCompat.getChannelId(it.notification) == CHANNEL_ID }
                    .forEach { notificationManager.cancel(it.id) }
            } else {
                // Before API 26 there is no channel to tell notifications apart, so every
                // notification of the app is cancelled, the system one included.
                notificationManager.cancelAll()
            }

            // 重置桌面角标为 0
            BadgeHelper.setBadge(context, 0)
            android.util.Log.d("NotificationHelper", "已清除聊天渠道通知并重置桌面角标为0")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "清除聊天通知失败: ${e.message}")
        }
    }

    /**
     * 清除所有系统消息渠道的状态栏通知，供进入系统消息页面时调用
     */
    fun clearSystemNotifications() {
        try {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
                ?: return

            // Below API 26 nothing is cancelled here; only the log line runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.activeNotifications
                    .filter {
                        // Only SYSTEM_CHANNEL_ID is matched; notifications in
                        // XIAOMI_CHANNEL_ID_SYSTEM are left in place.
                        NotificationCompat.getChannelId(it.notification) == SYSTEM_CHANNEL_ID
                    }
                    .forEach { notificationManager.cancel(it.id) }
            }
            android.util.Log.d("NotificationHelper", "已清除系统通知渠道通知")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "清除系统通知失败: ${e.message}")
        }
    }

    /**
     * 创建聊天消息通知渠道
     */
    private fun createNotificationChannel() {
        // This repeats the chat part of ensureChannel. Whichever of the two runs first fixes the
        // channel's sound and importance, so their settings are kept identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "新消息通知"
                setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                enableVibration(true)
                setShowBadge(true)
            }
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    /**
     * 初始化 SoundPool 播放消息提示音
     */
    private fun initSoundPool() {
        // If building the pool fails, soundPool may stay null or soundId may stay 0; both cases
        // send playNotificationSound to its fallback branch.
        try {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // With one stream, a new play while a sound is still running takes over from the older
            // stream.
            soundPool = SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build()

            // A status of 0 means the sample loaded; any other value is only logged, and soundId
            // keeps the ID that load returned.
            soundPool?.setOnLoadCompleteListener { _, _, status ->
                if (status != 0) {
                    android.util.Log.e("NotificationHelper", "SoundPool 加载声音失败: status=$status")
                } else {
                    android.util.Log.d("NotificationHelper", "SoundPool 声音加载完成")
                }
            }

            // 加载系统默认通知提示音，失败只记录日志，不影响其他通知功能
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            if (defaultSoundUri != null) {
                try {
                    // SoundPool.load cannot take a content URI, so the default tone is opened as
                    // an AssetFileDescriptor through the content resolver.
                    val afd = context.contentResolver.openAssetFileDescriptor(defaultSoundUri, "r")
                    if (afd != null) {
                        // If the pool is null, soundId becomes 0 and the sound counts as not
                        // loaded.
                        soundId = soundPool?.load(afd, 1) ?: 0
                        afd.close()
                    }
                } catch (e: Exception) {
                    android.util.Log.e("NotificationHelper", "无法从 URI 加载声音: ${e.message}")
                }
            }
            android.util.Log.d("NotificationHelper", "SoundPool 初始化完成, soundId=$soundId")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "SoundPool 初始化失败: ${e.message}")
        }
    }

    /**
     * 显示通知（带标题和内容）
     * 每个联系人分配独立的通知 ID，同时触发声音和状态栏横幅
     */
    fun showMessageNotification(title: String, content: String, fromUserId: Long, unreadCount: Int = 1) {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP brings an existing MainActivity forward and drops anything above it,
                // instead of adding another copy.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // 携带目标用户ID，MainActivity 收到后可跳转到对应聊天页面
                putExtra("open_chat", fromUserId)
            }
            // Long.toInt keeps the low 32 bits. That Int serves as the PendingIntent request code
            // and, plus 2000, as the notification ID, so sender 42 gets request code 42 and
            // notification 2042, and a new message from 42 replaces the earlier one.
            val requestCode = fromUserId.toInt()
            // Intents that differ only in extras count as the same PendingIntent, so the
            // per-sender request code keeps each sender's intent apart; FLAG_UPDATE_CURRENT writes
            // the newest extras into it.
            val pendingIntent = PendingIntent.getActivity(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // 未读数不大于 0 时按 1 处理
            val safeUnread = if (unreadCount > 0) unreadCount else 1
            // safeUnread turns 0 or -3 into 1 and keeps 5 as 5, so this method never sets the
            // number or badge to 0. From API 26, PRIORITY_HIGH and DEFAULT_ALL give way to the
            // channel's own settings.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setNumber(safeUnread)
                .build()

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            val notificationId = NOTIFICATION_BASE_ID + requestCode
            // Posting again with an ID that is still shown updates that notification in place.
            notificationManager.notify(notificationId, notification)

            // 同步桌面角标（与通知栏未读数一致）
            BadgeHelper.setBadge(context, safeUnread)

            // The log records the caller's unreadCount, not the adjusted safeUnread.
            android.util.Log.d("NotificationHelper", "显示通知: $title - $content (unreadCount=$unreadCount)")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "显示通知失败: ${e.message}")
        }
    }

    /**
     * 显示通知（带标题、内容、静音模式）
     * 通过设置 setSilent(true) 让 Android 系统不会触发默认通知音
     *
     * @param unreadCount 该用户的未读消息数（0 时不更新角标也不显示 NUMBER；>0 时作为系统角标数）
     */
    fun showSilentNotification(
        title: String,
        content: String,
        fromUserId: Long,
        unreadCount: Int = 0
    ) {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("open_chat", fromUserId)
            }
            val requestCode = fromUserId.toInt()
            val pendingIntent = PendingIntent.getActivity(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // setSilent keeps this post from making a sound even though CHANNEL_ID is
            // IMPORTANCE_HIGH.
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setSilent(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // 仅当 unreadCount > 0 时显示徽章数字
            if (unreadCount > 0) {
                // With 0 or below, no number is set on the notification.
                builder.setNumber(unreadCount)
            }
            val notification = builder.build()

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            val notificationId = NOTIFICATION_BASE_ID + requestCode
            // The ID scheme matches showMessageNotification, so silent and sounding posts for the
            // same sender replace each other.
            notificationManager.notify(notificationId, notification)

            // 同步桌面角标（真实未读数）
            if (unreadCount > 0) {
                // With 0 the badge keeps its old value; showMessageNotification would set it to 1.
                BadgeHelper.setBadge(context, unreadCount)
            }

            android.util.Log.d("NotificationHelper", "显示静音通知: $title - $content (unreadCount=$unreadCount)")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "显示静音通知失败: ${e.message}")
        }
    }

    /**
     * 显示系统消息通知（系统通知渠道）
     * 点击打开 MainActivity 并携带 type=system，跳转到消息页
     */
    fun showSystemNotification(title: String, content: String) {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // This is the same key and value that PushClickRouter.isSystemMessage checks for.
                putExtra("type", "system")
            }
            // The fixed request code means every system post refreshes one PendingIntent.
            val pendingIntent = PendingIntent.getActivity(
                context, SYSTEM_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Posted to SYSTEM_CHANNEL_ID. While the switch is off that channel is not registered,
            // so from API 26 the notification is not shown.
            val notification = NotificationCompat.Builder(context, SYSTEM_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build()
            // One ID for all system messages, so the newest count replaces the previous one.
            context.getSystemService(NotificationManager::class.java)
                .notify(SYSTEM_NOTIFICATION_ID, notification)
            android.util.Log.d("NotificationHelper", "显示系统通知: $title - $content")
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "显示系统通知失败: ${e.message}")
        }
    }

    /**
     * 检测是否为小米品牌设备（含 Redmi / Poco / Black Shark）
     */
    private fun isXiaomiBrandDevice(): Boolean {
        // A null MANUFACTURER or BRAND becomes an empty string, which matches none of the names.
        val mfr = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        // MANUFACTURER is checked against four names and BRAND against two.
        return mfr == "xiaomi" || mfr == "redmi" || mfr == "poco" || mfr == "blackshark"
            || brand == "xiaomi" || brand == "redmi"
    }

    /**
     * 小米兜底：当 SoundPool 不可用时，改用 RingtoneManager 播放系统默认通知音。
     * 仅在小米设备上调用。
     */
    private fun playFallbackRingtone() {
        try {
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // getRingtone can return null, for example when no tone can be resolved; the else
            // branch below logs that case.
            val ringtone = RingtoneManager.getRingtone(context, defaultSoundUri)
            if (ringtone != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone.audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                } else {
                    @Suppress("DEPRECATION")
                    ringtone.streamType = android.media.AudioManager.STREAM_NOTIFICATION
                }
                // The Ringtone is not kept in a field, so stopSound cannot stop it; it plays once
                // to the end.
                ringtone.play()
                android.util.Log.d("NotificationHelper", "兜底发声已播放（小米设备，SoundPool 不可用）")
            } else {
                android.util.Log.w("NotificationHelper", "兜底发声失败: Ringtone 为空")
            }
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "兜底发声失败: ${e.message}")
        }
    }

    /**
     * 播放通知音效（SoundPool）
     */
    fun playNotificationSound() {
        try {
            // The pool is built lazily here after release, or after a failed init.
            if (soundPool == null) {
                initSoundPool()
            }
            val sp = soundPool
            if (sp != null && soundId != 0) {
                // 停止之前的播放
                sp.stop(lastStreamId)
                // Full left and right volume, priority 1, loop 0 (play once) and normal rate. If
                // the play fails, 0 is stored, and stopSound then skips it.
                lastStreamId = sp.play(soundId, 1f, 1f, 1, 0, 1f)
                android.util.Log.d("NotificationHelper", "SoundPool 播放通知声音, streamId=$lastStreamId")
            } else {
                android.util.Log.w("NotificationHelper", "SoundPool 或 soundId 无效，无法播放声音")
                // 小米兜底：用系统 Ringtone 直接播放
                if (isXiaomiBrandDevice()) {
                    playFallbackRingtone()
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "播放通知声音失败: ${e.message}")
        }
    }

    /**
     * 停止声音播放
     */
    fun stopSound() {
        try {
            if (lastStreamId != 0) {
                soundPool?.stop(lastStreamId)
                // The reset makes further stopSound calls do nothing until a new play starts.
                lastStreamId = 0
            }
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "停止声音失败: ${e.message}")
        }
    }

    /**
     * 释放 SoundPool 资源
     */
    fun release() {
        try {
            soundPool?.release()
            // A null pool makes the next playNotificationSound run initSoundPool again.
            soundPool = null
            soundId = 0
            lastStreamId = 0
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "释放 SoundPool 失败: ${e.message}")
        }
    }

    /**
     * 震动提示
     */
    fun vibrate() {
        try {
            // If the service is missing or is not a Vibrator, the cast yields null and nothing
            // vibrates.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A single 200 ms pulse at the device's default strength; the older call below
                    // gives the same duration.
                    it.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(200)
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("NotificationHelper", "震动失败: ${e.message}")
        }
    }
}
