/*
 * Sets fixed User-Agent and X-OS headers on each outgoing request. When UserPrefs holds a
 * non-empty access token, it also sets an Authorization header of "Bearer " plus that token, and
 * every value first goes through ApiConfig.sanitizeHeaderValue.
 */
package com.ralrorix.petinfohelper.net.http

import com.ralrorix.petinfohelper.net.api.ApiConfig
import com.ralrorix.petinfohelper.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 通用请求头拦截器
 *
 * - 注入固定 User-Agent、X-OS
 * - 注入 Bearer Token（已登录时）
 */
class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value the caller already set under the same name instead of adding
        // a second one.
        val request = chain.request().newBuilder()
            .header(
                ApiConfig.HEADER_USER_AGENT,
                ApiConfig.sanitizeHeaderValue(ApiConfig.USER_AGENT_DEFAULT)
            )
            .header(
                ApiConfig.HEADER_OS_TYPE,
                ApiConfig.sanitizeHeaderValue(ApiConfig.OS_TYPE_ANDROID)
            )

        // The token is looked up inside intercept, so each request uses whatever UserPrefs returns
        // at that moment.
        val accessToken = UserPrefs.accessToken
        if (!accessToken.isNullOrEmpty()) {
            request.header(
                ApiConfig.HEADER_AUTHORIZATION,
                ApiConfig.sanitizeHeaderValue(
                    ApiConfig.BEARER_PREFIX + accessToken
                )
            )
        }

        return chain.proceed(request.build())
    }
}
