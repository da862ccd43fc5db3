/*
 * Builds one OkHttpClient and one Gson per process and shares them across three Retrofit instances
 * that differ only in base URL: the general one from init's baseUrl, and the business and pet ones
 * from ApiConfig. init must run before any createService, createBusinessService, createPetService
 * or gson call. Each of those checks the initialized flag and throws IllegalStateException if it
 * is not set. Requests through all three clients pass through the same interceptors and timeouts.
 */
package com.ralrorix.petinfohelper.net.http

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ralrorix.petinfohelper.net.api.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络层入口（Application 单例）
 *
 * - 内部持单例 OkHttpClient 与 Retrofit
 * - 业务模块通过 createService() 同步获取服务
 * - 初始化受 init() 保护，未初始化使用 createService() 抛 IllegalStateException
 */
object NetworkManager {

    /**
     * Volatile so that a thread reading the flag without the lock sees init's write. init sets it
     * last, after every lateinit field has been assigned.
     */
    @Volatile
    private var initialized = false

    private lateinit var retrofit: Retrofit
    private lateinit var businessRetrofit: Retrofit
    private lateinit var petRetrofit: Retrofit
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var gson: Gson

    /**
     * 初始化网络层，重复调用时直接返回
     * @param context 应用上下文
     * @param baseUrl 服务器地址，默认使用 ApiConfig.BASE_URL
     * @param enableLog 是否启用 HttpLogger（默认启用）
     */
    @Synchronized
    fun init(context: Context, baseUrl: String = ApiConfig.BASE_URL, enableLog: Boolean = true) {
        // Later calls return here and ignore their arguments, so a different baseUrl or enableLog
        // has no effect until resetForTest clears the flag.
        if (initialized) return

        // Lenient mode lets Gson accept loosely formed JSON that strict parsing would reject.
        gson = GsonBuilder()
            .setLenient()
            .create()

        okHttpClient = OkHttpClient.Builder()
            .apply {
                // Application interceptors run in the order they are added, so HttpLogger, when
                // enabled, is outermost and receives each request before CommonHeaderInterceptor
                // sets its headers.
                if (enableLog) addInterceptor(HttpLogger())
                addInterceptor(CommonHeaderInterceptor())
            }
            .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(ApiConfig.CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()

        // Retrofit requires a base URL ending in "/"; a custom baseUrl without it makes build()
        // throw, and the initialized flag then stays false.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        businessRetrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.BUSINESS_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        petRetrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.PET_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        initialized = true
    }

    /**
     * 创建 Retrofit 接口代理
     * @param serviceClass Retrofit 接口 Class
     * @return 接口实例
     */
    fun <T : Any> createService(serviceClass: Class<T>): T {
        checkInitialized()
        return retrofit.create(serviceClass)
    }

    /**
     * 创建 Retrofit 接口代理的便捷方法
     */
    inline fun <reified T : Any> createService(): T = createService(T::class.java)

    fun <T : Any> createBusinessService(serviceClass: Class<T>): T {
        checkInitialized()
        return businessRetrofit.create(serviceClass)
    }

    inline fun <reified T : Any> createBusinessService(): T = createBusinessService(T::class.java)

    fun <T : Any> createPetService(serviceClass: Class<T>): T {
        checkInitialized()
        return petRetrofit.create(serviceClass)
    }

    inline fun <reified T : Any> createPetService(): T = createPetService(T::class.java)

    /**
     * 测试场景重置
     */
    @Synchronized
    fun resetForTest() {
        // Only the flag is cleared; the old clients stay in the lateinit fields until the next
        // init rebuilds and overwrites them.
        initialized = false
    }

    /** 获取 Gson 实例，需在 init 之后调用 */
    fun gson(): Gson {
        check(initialized) {
            "NetworkManager 必须先 init() 后才能使用 gson()"
        }
        return gson
    }

    private fun checkInitialized() {
        check(initialized) {
            "NetworkManager 必须先在 Application.onCreate 中调用 init() 初始化"
        }
    }
}
