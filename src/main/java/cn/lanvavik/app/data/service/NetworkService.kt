/*
 * Builds one Retrofit client on AppConfig.API_HOST and creates every API interface from it. An
 * interceptor reads the stored user's token on each request, so a login or logout takes effect on
 * the next call without rebuilding anything. Answers are parsed by the shared gson, and calls are
 * subscribed on the io scheduler.
 */
package cn.lanvavik.app.data.service

import cn.lanvavik.app.AppConfig
import cn.lanvavik.app.data.dto.message.Message
import cn.lanvavik.app.data.model.UserModel
import cn.lanvavik.app.data.service.api.FinanceApi
import cn.lanvavik.app.data.service.api.MessageApi
import cn.lanvavik.app.data.service.api.SquareApi
import cn.lanvavik.app.data.service.api.StockApi
import cn.lanvavik.app.data.service.api.UsersApi
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers

/**
 * The backend's APIs. Requests run on the io scheduler and carry the logged-in user's token.
 */
object NetworkService {
    /**
     * registerTypeHierarchyAdapter routes Message and all its subclasses through
     * Message.deserialize. The same instance parses Retrofit answers and serialises ShareModel's
     * message bodies.
     */
    val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Message::class.java, JsonDeserializer { json, _, context -> Message.deserialize(json, context) })
            .create()

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.API_HOST)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = UserModel.getUser()?.token
                // With no stored user or no token, the request goes out unchanged; otherwise a
                // copy is sent with the token header set.
                chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("token", token).build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()

    /**
     * Each interface is created once, when NetworkService is first touched. That is also when
     * AppConfig.API_HOST is read, so a system property set after that point has no effect.
     */
    val squareApi: SquareApi = retrofit.create(SquareApi::class.java)
    val usersApi: UsersApi = retrofit.create(UsersApi::class.java)
    val messageApi: MessageApi = retrofit.create(MessageApi::class.java)
    val financeApi: FinanceApi = retrofit.create(FinanceApi::class.java)
    val stockApi: StockApi = retrofit.create(StockApi::class.java)
}
