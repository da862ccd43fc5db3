/*
 * Holds compile-time constants for the app's identity, publisher, agreement links, contact details
 * and splash countdown, read statically without creating any instance.
 */
package com.ralrorix.petinfohelper.config

object AppConfig {
    const val PACKAGE_NAME = "com.mengban.petfolio"
    const val APP_NAME = "萌伴宠护册"
    const val PUBLISHER = "Example Publisher Ltd."

    // 备案号
    const val ICP_NUMBER = ""

    // 对外信息
    const val CONTACT_EMAIL = ""
    const val PRIVACY_POLICY_URL = "https://agreement.example/agreement/APP_ID_PLACEHOLDER/privacy"
    const val USER_AGREEMENT_URL = "https://agreement.example/agreement/APP_ID_PLACEHOLDER/user"

    // 闪屏倒计时（秒）
    const val SPLASH_COUNTDOWN_SECONDS = 3
}
