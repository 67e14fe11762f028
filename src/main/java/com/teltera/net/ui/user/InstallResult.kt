package com.teltera.net.ui.user

/**
 * 安装结果枚举
 */
enum class InstallResult {
    STARTED,        // 安装已启动
    /**
     * Kept apart from FAILED, so a caller can tell a missing permission from a failed install.
     */
    NEED_PERMISSION, // 需要授权安装权限
    FAILED          // 安装失败
}
