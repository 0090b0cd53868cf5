/*
 * Runs the payment flows behind the pay screens on RxJava. requestPay and startPay create a server
 * payment order and, for Alipay or WeChat, launch the matching client through PayLauncher.
 * pollPayStatus confirms a payment with the server by payment order id, and loadPaySuccess fetches
 * the receipt. Most streams subscribe on the io scheduler and observe on the main thread. Results
 * are posted to the MutableLiveData fields declared next to each method.
 */
package com.fentera.travelclient.pay

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.PayOrderData
import com.fentera.travelclient.common.data.PaySuccessData
import com.fentera.travelclient.common.data.WXSuccessData
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.common.dataConvert
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.retryRequest
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Objects
import java.util.concurrent.TimeUnit

class PayViewModel : BaseViewModel() {
    /**
     * PayLauncher has no fields, so one instance serves every launch path.
     */
    private val payHelper = PayLauncher()
    val payOrderLive = MutableLiveData<PayOrderData>()
    val objectsLive = MutableLiveData<Objects>()
    val payErrorLive = MutableLiveData<ApiException>()
    val wxSuccessLive = MutableLiveData<WXSuccessData>()
    val wxErrorLive = MutableLiveData<ApiException>()


    /**
     * Set only by pollPayStatus: the payment order id on a confirmed payment, or an ApiException
     * otherwise.
     */
    val payResultLive = MutableLiveData<String>()
    val orderErrorLive = MutableLiveData<ApiException>()

    /**
     * Set by requestPay: paidDirectlyLive when the server settled the order with code 200, and
     * payOrderIdLive with the payment order uuid when a client was launched.
     */
    val paidDirectlyLive = MutableLiveData<String>()
    val payOrderIdLive = MutableLiveData<String>()
    val requestPayErrorLive = MutableLiveData<ApiException>()

    @SuppressLint("CheckResult")
    fun requestPay(
        activity: Activity,
        orderId: String,
        discountTotal: Double = 0.0,
        cost: Double = 0.0,
        amount: Double? = 0.0,
        payMethod: PayMethod? = null
    ,rideCardId:String?=null,couponId:String?=null) {

        // Written in map on the io thread and read in onSuccess on the main thread. map sets it
        // before returning its value, so onSuccess sees the flag for this response.
        var paidDirectly = false

        // A null payMethod is sent to the server as BALANCE, but the null branch below accepts
        // only code 200.
        ApiClient.getService().payBikeOrder(orderId, discountTotal, cost, payMethod ?: PayMethod.BALANCE,amount,rideCardId,couponId)
            .subscribeOn(Schedulers.io())
            .map { response ->
                when (payMethod) {
                    PayMethod.ZHIFUBAO -> {
                        when (response.code) {
                            // Code 201 means a client payment is needed. payV2 runs synchronously
                            // on this io thread, its result map is dropped, and the uuid is
                            // emitted. A null data or str throws NullPointerException here.
                            201 -> {
                                payHelper.payWithAlipay(activity, response.data?.str!!)
                                response.data.payOrderDO.uuid
                            }

                            200 -> {
                                paidDirectly = true
                                ""
                            }

                            else -> throw IllegalStateException(response.msg)
                        }
                    }

                    PayMethod.WEIXIN -> {
                        when (response.code) {
                            // payWithWechat only sends the request to WeChat, so the uuid is
                            // emitted without waiting for the payment.
                            201 -> {
                                payHelper.payWithWechat(activity, response.data?.str!!)
                                response.data.payOrderDO.uuid
                            }

                            200 -> {
                                paidDirectly = true
                                ""
                            }

                            else -> throw IllegalStateException(response.msg)
                        }
                    }

                    // With no payMethod only a direct payment succeeds. Any other explicit method,
                    // BALANCE included, reaches the else branch and throws after the server call
                    // has been made.
                    null -> {
                        if (response.code != 200) throw IllegalStateException(response.msg)
                        paidDirectly = true
                        ""
                    }

                    else -> throw IllegalStateException("请选择支付方式")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<String>(){
                // A 200 response puts "" into paidDirectlyLive. A 201 response puts the uuid into
                // payOrderIdLive for both Alipay and WeChat.
                override fun onSuccess(result: String?) {
                    if (paidDirectly) {
                        paidDirectlyLive.value = result
                    } else {
                        payOrderIdLive.value = result
                    }
                }

                override fun onBusinessError(exception: ApiException) {
                    requestPayErrorLive.value = exception
                }
            })
    }

    val payIdLive = MutableLiveData<String?>()
    val payIdErrorLive = MutableLiveData<ApiException>()
    @SuppressLint("CheckResult")
    fun startPay(
        activity: Activity,
        payType: PayItemType,
        payMethod: PayMethod,
        orderId: Double,
        itemName: String?
    ) {
        // Same launch flow as requestPay, but with no direct-payment case. Any method other than
        // ZHIFUBAO or WEIXIN throws, and the uuid goes to payIdLive.
        ApiClient.getService().createPayOrder(
            payType,
            payMethod,
            orderId,
            itemName
        )
            .dataConvert()
            .subscribeOn(Schedulers.io())
            .map { orderData ->
                when (payMethod) {
                    PayMethod.ZHIFUBAO -> {
                        payHelper.payWithAlipay(activity, orderData.str)
                        orderData.payOrderDO.uuid
                    }
                    PayMethod.WEIXIN -> {
                        payHelper.payWithWechat(activity, orderData.str)
                        orderData.payOrderDO.uuid
                    }
                    else -> throw IllegalStateException("请选择支付方式")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseObserver<String>(){
                override fun onSuccess(result: String?) {
                    payIdLive.value=result
                }

                override fun onBusinessError(exception: ApiException) {
                    payIdErrorLive.value=exception
                }

            })
    }

    @SuppressLint("CheckResult")
    fun pollPayStatus(payOrderId: String) {
        // pendingCount and response belong to this one poll, so each new call starts from zero.
        var pendingCount = 0
        var response: BaseResponse<Objects>? = null
        // Starts at once and ticks every 3 seconds. concatMap issues one query per tick, in
        // order, and only the last response of the poll is passed on.
        Observable.interval(0, 3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .concatMap {
                ApiClient.getService().confirmPayResult(payOrderId)
            }.takeUntil {
                when (it.code) {
                    201 -> {
                        // Trace: replies of 201, 201, 201 stop on the third reply, at the tick six
                        // seconds in or later if replies are slow, with response set. A 200 at any
                        // point stops with response set. Any other code stops with response still
                        // null.
                        pendingCount++
                        if (pendingCount < 3) {
                            return@takeUntil false
                        } else {
                            response = it
                        }
                    }
                    200 -> {
                        response = it
                    }
                }
                return@takeUntil true
            }.takeLast(1).observeOn(AndroidSchedulers.mainThread())
            .retryRequest()
            .subscribe(object : BaseObserver<BaseResponse<Objects>>() {
            // The emitted result is not read; the outcome comes from the response captured in
            // takeUntil. A 200 reports the payment order id. A third 201 reports "支付失败". A null
            // response reports "支付失败" with no code.
            override fun onSuccess(result: BaseResponse<Objects>?) {
                response?.let {
                    when (it.code) {
                        200 -> {
                            payResultLive.value = payOrderId
                        }
                        201 -> {
                            orderErrorLive.value = ApiException(it.code, "支付失败")

                        }
                        else -> orderErrorLive.value = ApiException(it.code, it.msg)
                    }
                }?:run{
                    orderErrorLive.value = ApiException(msg = "支付失败")
                }
            }

            override fun onBusinessError(exception: ApiException) {
                orderErrorLive.value = exception
            }
        })
    }

    /**
     * Set by loadPaySuccess and observed by PaySuccessActivity.
     */
    val paySuccessLive = MutableLiveData<PaySuccessData>()
    val paySuccessErrorLive = MutableLiveData<ApiException>()

    @SuppressLint("CheckResult")
    fun loadPaySuccess(orderId: String) {
        ApiClient.getService().getPaySuccess(orderId)
            .oneStopService()
            ?.subscribe(object :BaseObserver<PaySuccessData>(){
                override fun onSuccess(result: PaySuccessData?) {
                    paySuccessLive.value=result
                }

                override fun onBusinessError(exception: ApiException) {
                    paySuccessErrorLive.value=exception
                }

            })
    }


    /**
     * Launches Alipay off the main thread and sets pollResultLive to true once payWithAlipay
     * returns, whatever the payment outcome. The result map is dropped, and an error leaves every
     * LiveData unchanged.
     */
    @SuppressLint("CheckResult")
    fun payAlipayAsync(activity: Activity, orderInfo: String) {
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .map {
                payHelper.payWithAlipay(activity, orderInfo)
                true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Boolean) {
                    pollResultLive.value = t
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Set only by payAlipayAsync.
     */
    val pollResultLive = MutableLiveData<Boolean>()

    @SuppressLint("CheckResult")
    fun payWechatAsync(activity: Activity, encodedPayReq: String) {
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .map {
                payHelper.payWithWechat(activity, encodedPayReq)
                true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {

                }

            })
    }
}
