/*
 * Application class that, at process start, initializes the WeChat login and pay helpers, creates
 * the notification channel and installs a process-wide Coil image loader.
 */
package com.teltera.net

import android.app.Application
import android.net.Uri
import coil.Coil
import coil.ImageLoader
import coil.map.Mapper
import com.teltera.net.util.NotificationHelper
import com.teltera.net.util.WeChatLoginHelper
import com.teltera.net.util.WeChatPayHelper
import com.teltera.net.util.resolveImageUrl
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class TelteRaApp : Hilt_TelteRaApp() {

    override fun onCreate() {
        // Hilt performs application injection in this call, so it runs before the helper setup.
        super.onCreate()
        WeChatLoginHelper.init(this)
        WeChatPayHelper.init(this)
        // 进程启动时创建通知渠道
        NotificationHelper.ensureChannel(this)

        val imageLoader = ImageLoader.Builder(this)
            .components {
                // String image sources pass through resolveImageUrl; a null result keeps the
                // original string, which is then parsed as a Uri.
                add(Mapper<String, Uri> { data, _ ->
                    Uri.parse(resolveImageUrl(data) ?: data)
                }, String::class.java)
            }
            .build()
        // Installed as Coil's singleton, so default image requests use this mapper.
        Coil.setImageLoader(imageLoader)
    }
}
