/*
 * Drives the home screen: loadHomeData polls every 60 seconds for the user profile, any unfinished
 * bike order and the bike types of the relevant campus, and publishes each through LiveData. For a
 * logged-in user, profile and order are fetched together and merged. The order is mapped into a
 * BikeOrderInfo, and whether that has a status decides if bike types come from the session campus
 * or from the campus nearest the given coordinates. Several steps write UserSession fields
 * (campusId, isGeneralFence, phone, campus name) that later calls such as loadLocations read, so
 * their results depend on polling having run. cancelPolling stops the loop through the stored
 * subscription.
 */
package com.fentera.travelclient.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.model.LatLng
import com.fentera.baselibrary.ble.BleManager
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.data.BikeOrderData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.common.data.LocationData
import com.fentera.travelclient.common.data.UserData
import com.fentera.travelclient.common.data.data_request.ReqAddComplaintData
import com.fentera.travelclient.common.dataConvert
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.retryRequest
import com.fentera.travelclient.common.transform
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.map.BikeOrderInfo
import com.fentera.travelclient.map.CoordinateHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class HomeViewModel : BaseViewModel() {
    private val bikeOrderState = MutableLiveData<BikeOrderInfo>()
    val orderState: MutableLiveData<BikeOrderInfo>
        get() = bikeOrderState

    private val bikeTypeData = MutableLiveData<LinkedHashMap<String, BikeTypeData>>()
    val bikeTypes: MutableLiveData<LinkedHashMap<String, BikeTypeData>>
        get() = bikeTypeData
    private val loginData = MutableLiveData<UserData>()
    val userData: MutableLiveData<UserData>
        get() = loginData

    /**
     * Shared by the polling loop and submitComplaint, so an observer cannot tell from this field
     * alone which call failed.
     */
    val errorLiveData = MutableLiveData<ApiException>()
    private val locationsData = MutableLiveData<List<LocationData>>()
    val locations: MutableLiveData<List<LocationData>>
        get() = locationsData
    val locationsError = MutableLiveData<ApiException>()
    val submitSuccessLiveData = MutableLiveData<String?>()

    /**
     * Subscription of the current polling loop, captured in onSubscribe; cancelPolling uses it to
     * stop the interval.
     */
    private var disposable: Disposable? = null

    // 已选择校区、已认证，且已交押金（没有校区用户信息时视为可用）
    fun isAccountReady(user: UserData?): Boolean {
        // Checks run in order and the first failure returns false. authed is compared with false,
        // so a null authed passes. Example: campus "c1", authed null, campusUserDO null gives
        // true; the same user with campusUserDO.deposited null gives false.
        if (user == null || user.userDO == null) return false
        if (user.userDO!!.campus.isNullOrEmpty()) return false
        if (user.userDO!!.authed == false) return false
        if (user.campusUserDO != null) {
            return if (user.campusUserDO!!.deposited != true) false else true
        }
        return true
    }

    private object OrderStateMapper {
        /**
         * With null input, or a wxOrderStatus other than 1, 2 or 3, the result keeps a null
         * status, which loadHomeData reads as "no active order".
         */
        fun toOrderState(bikeOrderData: BikeOrderData?): BikeOrderInfo {
            val d = BikeOrderInfo()
            if (bikeOrderData != null) {
                d.bikeId = bikeOrderData.bikeDTO?.bikeDO?.uuid
                d.deviceId = bikeOrderData.bikeDTO?.bikeDO?.deviceId
                d.bikeTypeUuid = bikeOrderData.bikeDTO?.bikeDO?.bikeType
                d.bikeCode = bikeOrderData.bikeDTO?.bikeDO?.bikeCode
                // Overwrites the campusId that the zip step just took from the user profile, so an
                // open order's campus wins. A null orderDTO or campus throws here, which errors
                // the whole polling stream.
                UserSession.campusId = bikeOrderData.orderDTO?.campus!!
                UserSession.isGeneralFence = bikeOrderData.campusGeneralFence
                // Status 1 is an order being ridden: riding is started and live power, mileage,
                // duration, cost and position are copied.
                if (bikeOrderData.orderDTO.wxOrderStatus == 1) {
                    d.status = 1
                    d.startRiding()
                    d.power = bikeOrderData.bikeDTO?.bikePowerDO?.power
                    d.mileage = "${bikeOrderData.bikeDTO?.bikePowerDO?.mileage}"
                    d.useTime = bikeOrderData.orderDTO?.durationTime
                    d.cost = NumberUtils.formatDecimal(bikeOrderData.cyclingCost)
                    val bikeGpsDO = bikeOrderData.bikeDTO?.bikeGpsDO
                    val lat = bikeGpsDO?.lat
                    val lng = bikeGpsDO?.lng
                    if (CoordinateHelper.hasValidCoordinates(lat, lng)) {
                        d.bikeLocation = LatLng(lat!!, lng!!)
                    }
                } else if (bikeOrderData.orderDTO.wxOrderStatus == 2) {
                    d.status = 2
                    d.remainTime = bikeOrderData.orderTime
                    d.power = bikeOrderData.bikeDTO?.bikePowerDO?.power
                    d.mileage = "${bikeOrderData.bikeDTO?.bikePowerDO?.mileage}"
                    val bikeGpsDO = bikeOrderData.bikeDTO?.bikeGpsDO
                    val lat = bikeGpsDO?.lat
                    val lng = bikeGpsDO?.lng
                    if (CoordinateHelper.hasValidCoordinates(lat, lng)) {
                        // Repeats the assignment made on the power line above, so power is set
                        // whether or not the coordinates are valid.
                        d.power = bikeOrderData.bikeDTO?.bikePowerDO?.power
                        d.bikeLocation = LatLng(lat!!, lng!!)
                    }
                    BleManager.getInstance().disconnectAll()
                } else if (bikeOrderData.orderDTO.wxOrderStatus == 3) {
                    // Status 3 only records the order id and the return time, formatted as a
                    // Chinese date string for display.
                    d.status = 3
                    d.orderId = bikeOrderData.orderDTO.uuid
                    d.lockTime = "${DateUtils.format(bikeOrderData.orderDTO.returnTime, "yyyy年MM月dd日 HH:mm")}"
                }
            }
            return d
        }
    }

    private object NearCampusLoader {
        /**
         * With hasLoggedCampus the session campus is used directly. Otherwise the nearest campus
         * to lat/lng is looked up and validated by CampusValidator before its bike types are
         * requested. Both branches end on the main thread for the observers.
         */
        fun loadBikeTypes(
            lat: Double,
            lng: Double,
            hasLoggedCampus: Boolean
        ): Observable<List<BikeTypeData>> {
            return if (hasLoggedCampus) {
                ApiClient.getService()
                    .getBikeTypes(UserSession.campusId)
                    .oneStopService()
            } else {
                ApiClient.getService()
                    .getNearbyCampus(lat, lng)
                    .retryRequest()
                    .subscribeOn(Schedulers.io())
                    .flatMap(CampusValidator)
                    .retryRequest()
                    .dataConvert()
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }

    private object CampusValidator :
        Function<BaseResponse<CampusData>, Observable<out BaseResponse<List<BikeTypeData>>>> {
        /**
         * A non-200 code or a missing campus throws through error(), which RxJava turns into an
         * error for the stream. A logged-in user bound to a different campus gets ApiException
         * -2020, whose data holds the nearby campus uuid and name so the UI can offer a switch.
         * Only an accepted campus is written to UserSession before its bike types are fetched.
         */
        override fun apply(
            res: BaseResponse<CampusData>
        ): Observable<out BaseResponse<List<BikeTypeData>>> {
            if (res.code != 200) error(res.msg.toString())
            if (res.data == null) error("没有找到附近的区域")
            if (UserSession.isLogin && UserSession.campusId.length > 0 && UserSession.campusId != res.data!!.uuid) {
                return Observable.error(
                    ExceptionHandler.handleException(
                        ApiException(
                            -2020,
                            "您的绑定区域与当前所在区域不一样，切换校区后可以正常使用",
                            listOf(res.data!!.uuid, res.data!!.name)
                        )
                    )
                )
            }
            // 未登录或区域一致时，以当前所在区域为准
            UserSession.campusId = res.data!!.uuid
            UserSession.isGeneralFence = res.data!!.generalFence
            return ApiClient.getService().getBikeTypes(res.data!!.uuid)
        }
    }

    /**
     * The first tick fires at once, then one follows every 60 seconds. cancelPolling runs first so
     * that repeated calls never stack intervals. Any error inside a tick terminates the whole
     * interval until loadHomeData is called again.
     */
    fun loadHomeData(lat: Double, lng: Double) {
        // flatMap merges every tick's request, so a response slower than 60 seconds can overlap
        // with the next tick.
        cancelPolling()
        Observable.interval(0, 60, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap(object :
                    Function<Long, Observable<List<BikeTypeData>>> {
                    override fun apply(tick: Long):
                            Observable<List<BikeTypeData>> {

                        return if (UserSession.isLogin) {
                            // zip waits for both the profile and the unfinished-order call and
                            // then runs the merge once per pair.
                            Observable.zip(
                                ApiClient.getService()
                                    .fetchUserInfo()
                                    .oneStopService(),
                                ApiClient.getService().getNotFinishOrder().retryRequest().transform(),
                                object : BiFunction<UserData, BaseResponse<BikeOrderData>,
                                        BikeOrderInfo> {
                                    override fun apply(
                                        userData: UserData,
                                        bikeOrderInfo: BaseResponse<BikeOrderData>
                                    ): BikeOrderInfo {
                                        // Missing profile fields become empty strings, so
                                        // UserSession never holds null here.
                                        UserSession.serviceUserPhone = userData.userDO?.phone ?: ""
                                        UserSession.campusId = userData.userDO?.campus ?: ""
                                        UserSession.campusName = userData.campusDO?.name ?: ""
                                        loginData.value = userData
                                        // Fails only when the code is not 200 and status is not
                                        // true. For example, code 500 with status true still
                                        // passes and its data is mapped.
                                        if (bikeOrderInfo.code != 200 && bikeOrderInfo.status != true) {
                                            error(bikeOrderInfo.msg.toString())
                                        }
                                        return OrderStateMapper.toOrderState(bikeOrderInfo.data)
                                    }
                                }
                            )
                                .flatMap(object : Function<BikeOrderInfo,
                                        Observable<List<BikeTypeData>>> {
                                    override fun apply(orderInfo: BikeOrderInfo):
                                            Observable<List<BikeTypeData>> {
                                        // The order state is posted before bike types load, so
                                        // observers see it even if the bike type request fails.
                                        orderState.value = orderInfo
                                        // Any mapped status (1, 2 or 3) means an order exists, so
                                        // the session campus set during mapping is trusted instead
                                        // of the location lookup.
                                        return NearCampusLoader.loadBikeTypes(
                                            lat, lng,
                                            orderInfo.status != null
                                        )
                                    }
                                })
                        } else {
                            // A logged-in check failing means no profile or order is fetched; bike
                            // types always come from the nearest campus.
                            NearCampusLoader.loadBikeTypes(lat, lng, false)
                        }
                    }
                })
            .subscribe(object : BaseObserver<List<BikeTypeData>?>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Kept after the parent's handling so cancelPolling can dispose this loop
                    // later.
                    disposable = d
                }

                override fun onSuccess(t: List<BikeTypeData>?) {
                    if (t != null) {
                        // LinkedHashMap keeps the server's order of bike types. A repeated uuid
                        // keeps its first position but takes the later element's value.
                        val map = LinkedHashMap<String, 
                                BikeTypeData>()
                        for (element in t) {
                            map[element.uuid] = element
                        }
                        bikeTypes.value = map
                    } else {
                        // A null list is reported as an error rather than clearing the map that
                        // was last posted.
                        errorLiveData.value = ApiException(msg = "获取车型失败")
                    }
                }

                override fun onBusinessError(e: ApiException) {
                    errorLiveData.value = e
                }
            })
    }


    fun cancelPolling() {
        disposable?.let {
            // Disposes only a live subscription; an already disposed one is left in the field.
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
                disposable = null
            }
        }
    }

    fun loadLocations(bikeTypeId: String, lat: Double, lng: Double) {
        // Reads UserSession.campusId as polling last left it, so the fence search targets
        // whichever campus the latest tick accepted.
        ApiClient.getService()
            .getNearestFence(UserSession.campusId, bikeTypeId, lat, lng)
            .transform()
            .dataConvert()
            .subscribe(object : BaseObserver<List<LocationData>?>() {
                override fun onSuccess(t: List<LocationData>?) {
                    locations.value = t
                }

                override fun onBusinessError(e: ApiException) {
                    locationsError.value = e
                }
            })
    }

    /**
     * Posts the new complaint's uuid on success; failures go to errorLiveData.
     */
    fun submitComplaint(content: String, orderId: String?, images: List<String?>?) {
        ApiClient.getService()
            .addComplaint(ReqAddComplaintData(content, orderId, images?.filterNotNull()))
            .oneStopService()
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(t: String?) {
                    submitSuccessLiveData.value = t
                }

                override fun onBusinessError(e: ApiException) {
                    errorLiveData.value = e
                }
            })
    }
}
