/*
 * Holds the network layer's shared constants and small helpers: three base URLs, one for each
 * Retrofit client, along with timeouts, accepted success codes, and header names and values.
 * currentBaseUrl chooses between the release and debug addresses, isSuccessV2 and
 * isSuccessV2Strict classify a response code, and sanitizeHeaderValue rewrites text so that OkHttp
 * will accept it as a header value.
 */
package com.ralrorix.petinfohelper.net.api

/**
 * 网络层统一常量配置
 *
 * - 超时、Base URL、业务成功码、通用请求头
 */
object ApiConfig {

    const val BASE_URL = "https://api.petmemo-service.example/api/"
    const val BUSINESS_BASE_URL = "https://api.petmemo-service.example/api/petmemo/v1/"
    const val PET_BASE_URL = "https://api.petmemo-service.example/api/child/v1/"

    /**
     * The release and debug aliases both resolve to BASE_URL, so currentBaseUrl returns the same
     * string whichever flag it gets.
     */
    const val RELEASE_BASE_URL: String = BASE_URL

    /** 调试环境地址；当前与正式地址相同 */
    const val DEBUG_BASE_URL: String = BASE_URL

    const val CONNECT_TIMEOUT_SECONDS = 10L
    const val READ_TIMEOUT_SECONDS = 15L
    const val WRITE_TIMEOUT_SECONDS = 15L
    const val CALL_TIMEOUT_SECONDS = 30L

    const val CODE_SUCCESS = 0
    const val CODE_SUCCESS_V2 = 1
    const val CODE_HTTP_OK = 200

    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_USER_AGENT = "User-Agent"
    const val HEADER_OS_TYPE = "X-OS"
    const val USER_AGENT_DEFAULT = "PetMemo/1.0 (com.mengban.petfolio; Android)"
    const val OS_TYPE_ANDROID = "android"
    const val BEARER_PREFIX = "Bearer "

    /**
     * 返回当前 Base URL
     * @param isDebug 是否为调试环境
     */
    fun currentBaseUrl(isDebug: Boolean): String =
        if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL

    /**
     * 判断请求是否成功：code 为 0、1 或 200 均视为成功
     */
    fun isSuccessV2(code: Int?): Boolean =
        code == CODE_SUCCESS || code == CODE_SUCCESS_V2 || code == CODE_HTTP_OK

    /**
     * Only code 1 passes here, while isSuccessV2 also accepts 0 and 200; a null code fails both
     * checks.
     */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2

    /**
     * 清理请求头值：将控制字符与非 ASCII 字符替换为 '_'，避免 OkHttp 抛出 IllegalArgumentException
     */
    fun sanitizeHeaderValue(value: String): String = buildString {
        value.forEach { ch ->
            val code = ch.code
            // Only printable ASCII (32..126) is kept, one character at a time, so "A\tB" becomes
            // "A_B" and each non-ASCII UTF-16 unit turns into one underscore.
            append(if (code in 32..126) ch else '_')
        }
    }
}
