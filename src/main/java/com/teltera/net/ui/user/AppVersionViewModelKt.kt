@file:JvmName("AppVersionViewModelKt")

package com.teltera.net.ui.user

/**
 * 比较服务端版本号与本地版本号（支持 x.y.z / x.y / x 数字格式）。
 * 返回正数 → 服务端版本更高（有更新）
 */
fun compareVersion(serverVersion: String, localVersion: String): Int {
    // Keeps only digits and dots, and unparsable parts become 0, so "v4.1" gives [4, 1].
    fun parse(s: String): List<Int> =
        s.replace(Regex("[^0-9.]"), "").split(".").map { it.toIntOrNull() ?: 0 }

    val server = parse(serverVersion)
    val local = parse(localVersion)
    // Missing parts count as 0, so "4.0" equals "4.0.0".
    val len = maxOf(server.size, local.size)
    for (i in 0 until len) {
        val s = server.getOrElse(i) { 0 }
        val l = local.getOrElse(i) { 0 }
        if (s != l) return s - l
    }
    return 0
}
