/*
 * Retrofit declaration of backend HTTP calls. All but one method POST their request object as the
 * body, and each returns an RxJava2 Observable of BaseResponse wrapping its payload. Paths are
 * resolved against the base URL of the Retrofit instance in ApiServeProvider, which creates and
 * caches the implementation. With the RxJava2 call adapter, no request goes out until the
 * Observable is subscribed.
 */
package com.sylelio.zd.net.api

import com.sylelio.zd.login.LoginCodeSendRequest
import com.sylelio.zd.login.LoginRequest
import com.sylelio.zd.login.LoginResponse
import com.sylelio.zd.main.home.data.HomeInfo
import com.sylelio.zd.main.home.data.HomeRequest
import com.sylelio.zd.main.home.data.OrderAuthInfo
import com.sylelio.zd.main.mine.data.MineInfo
import com.sylelio.zd.main.source.data.ProvCityInfo
import com.sylelio.zd.main.source.data.SourceFilterInfo
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.main.source.data.SourcePageRequest
import com.sylelio.zd.net.api.base.BasePageResponse
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.BaseResponse
import com.sylelio.zd.search.data.SearchAssociateRequest
import com.sylelio.zd.search.data.SearchInfo
import com.sylelio.zd.splash.UpdateInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiServe {
  /**
   * 用户登录
   */
  @POST("a/user/v1/login.json")
  fun userLogin(@Body request: LoginRequest): Observable<BaseResponse<LoginResponse>>

  /**
   * 退出登录
   */
  @POST("a/user/v1/logout.json")
  fun userLogout(@Body request: BaseRequest): Observable<BaseResponse<Boolean>>

  /**
   * 验证码发送
   */
  @POST("a/user/v1/code.json")
  fun userCode(@Body request: LoginCodeSendRequest): Observable<BaseResponse<Boolean>>

  /**
   * 更新信息
   */
  @POST("a/appVersion/v1/getVersion.json")
  fun checkUpdate(@Body request: BaseRequest): Observable<BaseResponse<List<UpdateInfo>>>

  /**
   * 获取首页数据
   *
   */
  @POST("a/home/v2/homeInfo.json")
  fun homeBannerInfo(@Body request: HomeRequest): Observable<BaseResponse<HomeInfo>>

  /**
   * 我的
   *
   */
  @POST("a/user/v1/homepage.json")
  fun userHomePage(@Body request: BaseRequest): Observable<BaseResponse<MineInfo>>

  /**
   * 电话提示
   */
  @POST("a/user/v1/phone.json")
  fun customPhone(@Body request: BaseRequest): Observable<BaseResponse<String>>

  /**
   * 判断订单是否为可编辑
   */
  @POST("a/order/document/judgeDocument")
  fun judgeDocument(@Body request: BaseRequest): Observable<BaseResponse<OrderAuthInfo>>

  /**
   * These four listings take the same SourcePageRequest and return one page of SourceInfo inside
   * BasePageResponse; they differ only in endpoint path.
   */
  @POST("a/product/spu/v1/list/easyRepayment.json")
  fun easyRepaymentList(@Body request: SourcePageRequest):
      Observable<BaseResponse<BasePageResponse<SourceInfo>>>

  @POST("a/product/spu/v1/list/freeReplace.json")
  fun freeReplaceList(@Body request: SourcePageRequest):
      Observable<BaseResponse<BasePageResponse<SourceInfo>>>


  @POST("a/product/spu/v1/list/querySpuForSp.json")
  fun querySpuForSp(@Body request: SourcePageRequest):
      Observable<BaseResponse<BasePageResponse<SourceInfo>>>

  @POST("a/product/spu/v1/list.json")
  fun spuList(@Body request: SourcePageRequest):
      Observable<BaseResponse<BasePageResponse<SourceInfo>>>

  /**
   * Both filter-condition calls take a plain BaseRequest and return SourceFilterInfo; only the
   * path differs.
   */
  @POST("a/resource/v1/spuConditionWithFinancePlan.json")
  fun spuConditionWithFinance(@Body request: BaseRequest):
      Observable<BaseResponse<SourceFilterInfo>>

  @POST("a/resource/v1/spuCondition.json")
  fun spuCondition(@Body request: BaseRequest):
      Observable<BaseResponse<SourceFilterInfo>>

  /**
   * Unlike the listing calls, the result is an unpaged list of SearchInfo.
   */
  @POST("a/home/v1/spuList.json")
  fun searchAssociate(@Body request: SearchAssociateRequest):
      Observable<BaseResponse<List<SearchInfo>>>

  /**
   * The only GET: it sends no body or parameters and returns a list of ProvCityInfo.
   */
  @GET("a/location/querySpuAreaLocation.json")
  fun querySpuAreaLocation(): Observable<BaseResponse<List<ProvCityInfo>>>

}
