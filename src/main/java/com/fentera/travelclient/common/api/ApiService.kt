/*
 * Declares the client's HTTP endpoints as a Retrofit interface: each method stands for one
 * request, its path, verb and parameters come from its annotations, and Retrofit generates the
 * implementation. Parameters travel as form fields under @FormUrlEncoded, as query parameters on
 * GET calls, or as a converted request body in getCampusLocations, addComplaint and
 * checkBikePosition. Every reply is typed as a BaseResponse wrapping the payload. The three login
 * and SMS calls return a Call, which sends nothing until it is executed or enqueued; all the rest
 * return an RxJava Observable, which needs an RxJava call adapter and sends the request only when
 * subscribed.
 */
package com.fentera.travelclient.common.api

import io.reactivex.Observable

import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.data.BikeControlResultData
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.data.CheckPositionData
import com.fentera.travelclient.common.data.ComplainListData
import com.fentera.travelclient.common.data.CouponListData
import com.fentera.travelclient.common.data.DepositApplyRecordListData
import com.fentera.travelclient.common.data.DepositDetailsData
import com.fentera.travelclient.common.data.DepositListData
import com.fentera.travelclient.common.data.DepositRecordData
import com.fentera.travelclient.common.data.FaultTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.data.InviteFriendsData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.LoginData
import com.fentera.travelclient.common.data.MyMessageData
import com.fentera.travelclient.common.data.MyMessageDetailData
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.common.data.NoticeData
import com.fentera.travelclient.common.data.OrderDetailsData
import com.fentera.travelclient.common.data.OrderRecordPageData
import com.fentera.travelclient.common.data.PayOrderData
import com.fentera.travelclient.common.data.PaySuccessData
import com.fentera.travelclient.common.data.PicUploadInfoData
import com.fentera.travelclient.common.data.RechargeConfigListData
import com.fentera.travelclient.common.data.ReserveTimesData
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.common.data.RideCardInfoData
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.common.data.TripPathData
import com.fentera.travelclient.common.data.UseBikeDetailsData
import com.fentera.travelclient.common.data.UserDO
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.data.VipDetailsData
import com.fentera.travelclient.common.data.data_request.ReqAddComplaintData
import com.fentera.travelclient.common.data.data_request.ReqCheckPositionData
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.common.enums.PayMethod

import java.math.BigDecimal
import java.util.Objects

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * 用户登录
     */
    @POST("/app/android/v1/user/login/shanyan")
    @FormUrlEncoded
    fun loginWithShanyan(
        @Field("token") token: String,
    ): Call<BaseResponse<LoginData>>


    /**
     * 平台登录
     */
    @FormUrlEncoded
    @POST("/app/v1/user/login")
    fun loginWithPhone(
        @Field("phone") phone: String,
        @Field("code") code: String,
    ): Call<BaseResponse<LoginData>>

    /**
     * 刷新口令
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/user/refreshToken")
    fun refreshToken(
        @Field("refreshToken") refreshToken: String,
    ): Observable<BaseResponse<LoginData>>

    /**
     * 短信验证码
     */
    @POST("/app/v1/user/sms/register")
    @FormUrlEncoded
    fun sendRegisterSms(
        @Field("phone") phone: String,
    ): Call<BaseResponse<String>>

    /**
     * 检查版本更新
     */
    @FormUrlEncoded
    @POST("/app/v1/version/check")
    fun checkVersion(
        @Field("version") version: Long,
    ): Observable<BaseResponse<AppVersionData>>

    /**
     * 换绑电话
     * 验证原手机
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/changePhone/verifyOldPhone")
    fun verifyOldPhone(
        @Field("oldPhone") phone: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 换绑电话
     * 更换新绑定电话
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/changePhone/verifyNewPhone")
    fun verifyNewPhone(
        @Field("code") code: String,
        @Field("phone") phone: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 附近校区推荐
     */
    @FormUrlEncoded
    @POST("/app/v1/campus/nearByCampus")
    fun getNearbyCampus(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<CampusData>>

    /**
     * 根据定位获取附近校区列表
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/campus/nearByCampusList")
    fun getNearbyCampusList(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<List<CampusData>>>

    /**
     * 获取区域位置数据
     */
    @POST("/app/v1/campus/location")
    fun getCampusLocations(
        @Body ids: List<String>,
    ): Observable<BaseResponse<List<FenceDetailData>>>

    /**
     * 获取最近的区域
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/campus/fence/nearestFence")
    fun getNearestFence(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<List<LocationData>>>

    /**
     * 搜索校园场地
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/fence/search")
    fun searchFences(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
        @Field("name") name: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<List<SearchReturnFenceData>>>

    /**
     * 获取附近单车列表
     */
    @GET("/app/v1/bike/nearby")
    fun getNearbyBikes(
        @Query("campus") campus: String,
        @Query("bikeType") bikeType: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("userLat") userLat: Double?,
        @Query("userLng") userLng: Double?,
    ): Observable<BaseResponse<List<BikeData>>>

    /**
     * 获取车辆类型列表
     */
    @GET("/wx/v1/bikeType/list")
    fun getBikeTypes(
        @Query("campus") campus: String,
    ): Observable<BaseResponse<List<BikeTypeData>>>

    /**
     * 获取基础区域
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/baseFence")
    fun getBaseFences(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
    ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 获取运营区域
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/baseFenceForOperation")
    fun getOperationFences(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
    ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 其他区域点坐标查找
     */
    @FormUrlEncoded
    @POST("/app/v2/campus/fence/otherFenceV2")
    fun getOtherFences(
        @Field("campus") campus: String,
        @Field("bikeType") bikeType: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<List<FenceListData>>>

    /**
     * 获取充值配置列表
     */
    @Headers("access_token: ")
    @GET("/app/v1/campus/rechargeConfig")
    fun getRechargeConfig(): Observable<BaseResponse<RechargeConfigListData>>

    /**
     * 获取单车故障类型
     */
    @Headers("access_token: ")
    @GET("/wx/v1/feedback/type/list")
    fun getFaultTypes(): Observable<BaseResponse<List<FaultTypeData>>>

    /**
     * 发送反馈信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/feedback/add")
    fun addFeedback(
        @Field("bike") bike: String?,
        @Field("content") content: String,
        @Field("userFeedbackType") userFeedbackType: List<Int>,
        @Field("images") images: List<String>?,
    ): Observable<BaseResponse<Objects>>

    /**
     * 获取消息分页
     */
    @Headers("access_token: ")
    @GET("/app/v2/message/page")
    fun getMessagePage(
        @Query("page") page: Int,
        @Query("size") size: Int,
    ):Observable<BaseResponse<List<MyMessageData>>>


    /**
     * 获取我的行程
     */
    @GET("/wx/v1/bikeOrder/list")
    @Headers("access_token: ")
    fun getMyTrips(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<BaseResponse<List<MyTripData>>>

    /**
     * 行程轨迹历史记录
     */
    @GET("/wx/v1/bikeOrder/location/history")
    @Headers("access_token: ")
    fun getTripPathHistory(
        @Query("bikeOrder") bikeOrder: String,
    ): Observable<BaseResponse<List<TripPathData>>>

    /**
     * 添加新投诉或举报
     */
    @Headers("access_token: ")
    @POST("/wx/v1/complain/add")
    fun addComplaint(
        @Body data: ReqAddComplaintData,
    ): Observable<BaseResponse<String>>

    /**
     * 获取投诉列表
     */
    @Headers("access_token: ")
    @GET("/wx/v1/complain/page")
    fun getComplainPage(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<BaseResponse<List<ComplainListData>>>

    /**
     * 获取投诉详情
     */
    @Headers("access_token: ")
    @GET("/wx/v1/complain/getDetail")
    fun getComplainDetail(
        @Query("uuid") uuid: String,
    ): Observable<BaseResponse<MyMessageDetailData>>

    /**
     * 获取财务记录
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v2/moneyDetails/bill")
    fun getMoneyBill(
        @Field("token") token: String,
        @Field("pageSize") pageSize: Int,
    ): Observable<BaseResponse<OrderRecordPageData>>

    /**
     * 获取用户月卡信息接口
     */
    @Headers("access_token: ")
    @GET("/app/v2/card/get")
    fun getRideCardInfo(): Observable<BaseResponse<RideCardInfoData>>

    /**
     * 校区相关月卡列表接口
     */
    @Headers("access_token: ")
    @POST("/app/v1/card/campus/list")
    fun getRideCampusCards(): Observable<BaseResponse<List<RideCardData>>>

    /**
     * 获取邀请码相关数据接口
     */
    @Headers("access_token: ")
    @GET("/app/v1/user/generateInvitationCode")
    fun getInvitationCode(): Observable<BaseResponse<InviteFriendsData>>

    /**
     * 获取缴纳押金的价格
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/deposit/info")
    fun getDepositInfo(
        @Field("campus") campus: String,
    ): Observable<BaseResponse<BigDecimal>>

    /**
     * 押金记录接口
     */
    @GET("/wx/v1/moneyDetails/deposit")
    @Headers("access_token: ")
    fun getDepositRecords(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ):Observable<BaseResponse<DepositRecordData>>

    /**
     * 申请押金退款服务
     */
    @GET("/app/v2/deposit/apply")
    @Headers("access_token: ")
    fun applyDeposit(
        @Query("campus") campus: String
    ): Observable<BaseResponse<Objects>>

    /**
     * 查看主动退款记录接口
     */
    @GET("/wx/v1/deposit/apply/list")
    @Headers("access_token: ")
    fun getDepositApplyList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<DepositApplyRecordListData>>

    /**
     * 我的押金信息接口
     */
    @GET("/wx/v1/deposit/now")
    @Headers("access_token: ")
    fun getCurrentDeposit(): Observable<BaseResponse<DepositDetailsData>>

    /**
     * 我的押金列表接口
     */
    @GET("/app/v2/deposit/list")
    @Headers("access_token: ")
    fun getDepositList(): Observable<BaseResponse<List<DepositListData>>>

    /**
     * 取消申请押金退款
     */
    @GET("/app/v2/deposit/cancel")
    @Headers("access_token: ")
    fun cancelDepositApply(): Observable<BaseResponse<Objects>>

    /**
     * 优惠券分页接口
     */
    @GET("/wx/v1/coupon/page")
    @Headers("access_token: ")
    fun getCouponPage(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<BaseResponse<CouponListData>>

    /**
     * 获取蓝牙公钥
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v1/bike/ble/getPublicKey")
    fun getBlePublicKey(
        @Field("bike") bike: String,
    ): Observable<BaseResponse<String>>

    /**
     * 获取未完成订单
     */
    @GET("/wx/v1/bikeOrder/notFinish")
    @Headers("access_token: ")
    fun getNotFinishOrder(): Observable<BaseResponse<BikeOrderData>>

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order")
    fun createBikeOrder(
        @Field("bike") bike: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<Objects>>

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order/cancel")
    fun cancelBikeOrder(
        @Field("bike") bike: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 租车服务
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/rent")
    fun rentBike(
        @Field("bike") bike: String,
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
    ): Observable<BaseResponse<Objects>>
    /**
     * 检查车辆位置
     */
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/checkBikePosition")
    fun checkBikePosition(
        @Body data: ReqCheckPositionData,
    ): Observable<BaseResponse<CheckPositionData>>
    /**
     * 单车控制服务
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bike/control")
    fun controlBike(
        @Field("bike") bike: String,
        @Field("bikeAction") bikeAction: String,
    ):Observable<BaseResponse<String>>
    /**
     * 单车控制结果查询服务
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bike/control/result")
    fun getBikeControlResult(
        @Field("bike") bike: String,
    ): Observable<BaseResponse<BikeControlResultData>>
    /**
     * BLE服务发送命令
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/bike/ble/message")
    fun sendBleMessage(
        @Field("message") message: String,
        @Field("deviceId") deviceId: String,
    ): Observable<BaseResponse<String>>
    /**
     * 还车服务
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/return")
    fun returnBike(
        @Field("bike") bike: String,
        @Field("bikeAction") bikeAction: String,
    ): Observable<BaseResponse<String>>
    /**
     * 获取预约次数信息
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/order/times")
    fun getReserveTimes(
        @Field("bike") bike: String,
    ): Observable<BaseResponse<ReserveTimesData>>
    /**
     * 获取订单详情接口
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/details")
    fun getOrderDetails(
        @Field("order") order: String,
    ): Observable<BaseResponse<OrderDetailsData>>
    /**
     * 获取订单支付状态接口
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/bikeOrder/needPay")
    fun getOrderNeedPay(
        @Field("order") order: String,
    ): Observable<BaseResponse<BikeOrderData>>
    /**
     * 根据车辆编号获取车辆详情
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v2/bike/details/bikeCode")
    fun getBikeDetailsByCode(
        @Field("bikeCode") bikeCode: String,
    ): Observable<BaseResponse<UseBikeDetailsData>>


    /**
     * 根据二维码内容获取车辆详情
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/app/v2/bike/details/qrContent")
    fun getBikeDetailsByQr(
        @Field("lat") lat: Double,
        @Field("lng") lng: Double,
        @Field("qrContent") qrContent: String,
    ): Observable<BaseResponse<UseBikeDetailsData>>

    /**
     * 获取支付状态
     */
    @GET("/app/v2/bikeOrder/paySuccess")
    @Headers("access_token: ")
    fun getPaySuccess(
        @Query("order") order: String
    ):Observable<BaseResponse<PaySuccessData>>

    /**
     * 创建支付订单
     */
    @Headers("access_token: ")
    @FormUrlEncoded
    @POST("/app/v1/pay/createOrder")
    fun createPayOrder(
        @Field("payType") payType: PayItemType,
        @Field("payMethod") payMethod: PayMethod,
        @Field("amount") amount: Double,
        @Field("item") item: String?,
    ): Observable<BaseResponse<PayOrderData>>

    /**
     * 支付订单
     */
    @Headers("access_token: ")
    @FormUrlEncoded
    @POST("/app/v1/bikeOrder/pay")
    fun payBikeOrder(
        @Field("order") order: String,
        @Field("balance") balance: Double,
        @Field("virtualBalance") virtualBalance: Double,
        @Field("payMethod") payMethod: PayMethod,
        @Field("cash") cash: Double?,
        @Field("card") card: String?,
        @Field("coupon") coupon: String?,
    ): Observable<BaseResponse<PayOrderData>>

    /**
     * 刷新支付结果
     */
    @Headers("access_token: ")
    @FormUrlEncoded
    @POST("/app/v1/pay/resultConfirm")
    fun confirmPayResult(
        @Field("payOrder") order: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 获取图片上传账户
     */
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/picUploadSignature")
    fun getPicUploadSignature(): Observable<BaseResponse<PicUploadInfoData>>

    /**
     * 获取投诉图片上传账户
     */
    @Headers("access_token: ")
    @POST("/wx/v1/complain/picUploadSignature")
    fun getComplainPicUploadSignature(): Observable<BaseResponse<PicUploadInfoData>>

    /**
     * 获取认证图片上传帐户
     */
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/picUploadSignature")
    fun getAuthPicUploadSignature(): Observable<BaseResponse<PicUploadInfoData>>

    /**
     * 身份证认证
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/idCardAuth")
    fun submitIdCardAuth(
        @Field("cardId") cardId: String,
        @Field("realname") realname: String,
    ): Observable<BaseResponse<UserDO>>

    /**
     * 护照信息认证
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/auth/passportAuth")
    fun submitPassportAuth(
        @Field("picA") picA: String,
        @Field("picB") picB: String,
        @Field("passportID") passportId: String,
        @Field("realname") name: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 绑定校区接口
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/campus/bind")
    fun bindCampus(
        @Field("campus") campus: String,
    ): Observable<BaseResponse<UserDO>>

    /**
     * 切换校区接口
     */
    @FormUrlEncoded
    @Headers("access_token: ")
    @POST("/wx/v1/user/campus/switch")
    fun switchCampus(
        @Field("campus") campus: String,
    ): Observable<BaseResponse<Objects>>

    /**
     * 获取用户信息接口
     */
    @Headers("access_token: ")
    @POST("/wx/v1/user/info")
    fun fetchUserInfo(): Observable<BaseResponse<UserData>>

    /**
     * 获取客服电话
     */
    @GET("/app/v1/customer/phone")
    fun getCustomerPhone(
        @Query("campus") campus: String
    ): Observable<BaseResponse<String>>

    /**
     * 获取VIP列表
     */
    @GET("/app/v2/vip/list")
    @Headers("access_token: ")
    fun getVipDetails():Observable<BaseResponse<VipDetailsData>>


    /**
     * 公告列表接口
     */
    @GET("/app/v2/notice/list")
    fun getNoticeList(
        @Query("campus") campus: String
    ):Observable<BaseResponse<List<NoticeData>>>

    /**
     * 轮播公告列表接口
     */
    @GET("/app/v2/notice/list-lunbo")
    fun getCarouselNotices(
        @Query("campus") campus: String
    ):Observable<BaseResponse<List<NoticeData>>>

    /**
     * 消息详情
     */
    @GET("/app/v2/message/getMessageDetail")
    @Headers("access_token: ")
    fun getMessageDetail(
        @Query("uuid") uuid: String
    ):Observable<BaseResponse<MyMessageDetailData>>



}
