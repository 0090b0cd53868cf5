/*
 * Keeps two independent timers: polling reloads the map every 60 seconds, and resultPolling asks
 * for the outcome of the latest lock command. Starting a map poll or refreshing once always
 * cancels the previous map poll, and every new command result poll cancels the one before it, so
 * at most one of each runs. Map reloads go through MapOverlayManager and the fence cache, with the
 * type colours saved in colors by the start methods. Results and errors reach the screen only
 * through the LiveData holders, posted on the main thread, and onCleared cancels both timers.
 */
package com.fentera.travelclient.home.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.BaseObserver
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.data.BikeControlResultData
import com.fentera.travelclient.common.data.BikeData
import com.fentera.travelclient.common.data.BikeTypeData
import com.fentera.travelclient.common.data.FenceDetailData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.FenceDatabase
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import com.fentera.travelclient.common.dataConvert
import com.fentera.travelclient.common.enums.BikeAction
import com.fentera.travelclient.common.oneStopService
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.home.map.BikeOrderInfo
import com.fentera.travelclient.home.map.MapOverlayManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The bikes and fences on the home map, and the control of one bike's lock.
 *
 * Map: bikes and fences are loaded for the user's campus and the chosen bike type and drawn through
 * MapOverlayManager; fences are kept in the local fence cache, which their markers read.
 *
 * Control: a command goes to the server, then its result is polled once a second. When the lock is
 * out of network reach the result carries a command for Bluetooth, which bleRequest hands to the
 * screen. Over Bluetooth the lock's public key is written first (bleWrite), every answer of the
 * lock is relayed to the server (relayLockMessage) and the server's reply written back; an empty
 * reply ends the handshake (disconnectEvent) and the command itself is written.
 */
class BikeViewModel : BaseViewModel() {
    /**
     * Gets the Boolean that MapOverlayManager.addBikeMarkers returns after a reload, or false when
     * that value is null.
     */
    val bikesLoaded = MutableLiveData<Boolean>()
    val bikesError = MutableLiveData<ApiException>()
    val parkingLoaded = MutableLiveData<Boolean>()
    val parkingError = MutableLiveData<ApiException>()

    val actionSucceeded = MutableLiveData<String>()
    val actionFailed = MutableLiveData<ApiException>()
    /**
     * Carries the result's bleMessage when the server says the command must go over Bluetooth.
     */
    val bleRequest = MutableLiveData<String>()
    /**
     * Gets every string to be written to the lock: first the public key, then each non-empty
     * server reply relayed by relayLockMessage.
     */
    val bleWrite = MutableLiveData<String>()
    val toastError = MutableLiveData<ApiException>()
    val connectFailure = MutableLiveData<ApiException?>()
    /**
     * Posted with an empty-message exception, not a server error, when the server's reply to a
     * lock message is empty.
     */
    val disconnectEvent = MutableLiveData<ApiException>()
    /**
     * Posted when 20 result polls pass without a final result, or when the last result is null.
     */
    val timeout = MutableLiveData<ApiException>()

    /**
     * The running periodic map reload; null after stopPolling.
     */
    private var polling: Disposable? = null
    /**
     * The running command result poll; replaced on each pollResult and never set back to null.
     */
    private var resultPolling: Disposable? = null
    /**
     * Null until a start method runs; each reload passes it to addBikeMarkers, so a later start
     * call swaps the colours for all later reloads.
     */
    private var colors: MutableMap<String, BikeTypeData>? = null

    fun startPolling(
        context: Context, aMap: AMap, typeUuid: String?, lat: Double, lng: Double,
        userLat: Double, userLng: Double, map: MutableMap<String, BikeTypeData>
    ) {
        colors = map
        // The lambda captures these coordinates, so every 60-second reload asks for the same point
        // until startPolling is called again.
        poll { loadBikes(context, aMap, typeUuid, lat, lng, userLat, userLng) }
    }

    fun refreshMarkers(context: Context, aMap: AMap, typeUuid: String, lat: Double, lng: Double) {
        // The periodic reload is stopped and not resumed: after a refresh the map changes only
        // when startPolling runs again.
        stopPolling()
        // No user position is sent on a one-off refresh.
        loadBikes(context, aMap, typeUuid, lat, lng, null, null)
    }

    fun startParkingPolling(
        context: Context, aMap: AMap, typeUuid: String?, lat: Double, lng: Double,
        userLat: Double, userLng: Double, map: MutableMap<String, BikeTypeData>
    ) {
        colors = map
        // Same schedule as startPolling, but each tick reloads fences only.
        poll { loadParking(context, aMap, typeUuid, lat, lng) }
    }

    fun refreshParkingMarkers(context: Context, aMap: AMap, typeUuid: String, lat: Double, lng: Double) {
        // Stops periodic polling first, just as refreshMarkers does, then loads the fences once.
        stopPolling()
        loadParking(context, aMap, typeUuid, lat, lng)
    }

    fun clearMarkers() {
        MapOverlayManager.resetAll()
    }

    /** The operation area is filled in when the map is zoomed out too far to see its fences. */
    fun zoom(zoom: Float?) {
        // Example: zoom 14.5 shows the areas; zoom 15, 16 or null hides them.
        val filled = zoom != null && zoom < 15f
        MapOverlayManager.polygons.values.forEach { it.polygon.isVisible = filled }
    }

    /** True when the user rides outside every operation area on the map. */
    fun isInDangerousEdge(latLng: LatLng): Boolean {
        val areas = MapOverlayManager.polygons.values
        // With no areas on the map this is false, so an empty map never counts as outside.
        return areas.isNotEmpty() && areas.none { it.polygon.contains(latLng) }
    }

    fun getBikeIcon(bike: BikeData?, map: MutableMap<String, BikeTypeData>?): Int? {
        return MapOverlayManager.getBikeIconRes(bike, map)
    }

    /** Gives a bike marker back its battery icon once it is no longer selected. */
    fun resetMarker(context: Context, marker: Marker, map: MutableMap<String, BikeTypeData>?, hasOrder: Boolean) {
        marker.hideInfoWindow()
        // A marker that carries no BikeData still has its info window hidden, but its icon stays
        // as it is.
        val bike = marker.`object` as? BikeData ?: return
        // While the user has an order the icon is left unchanged.
        if (!hasOrder) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MapOverlayManager.createBikePowerIcon(context, bike, map)))
        }
    }

    /** Marks the bike of a ride or reservation on the map; without one the mark is removed. */
    fun updateOrderMarker(context: Context, aMap: AMap, info: BikeOrderInfo?, map: MutableMap<String, BikeTypeData>?) {
        val location = info?.bikeLocation
        // Only status 1 or 2 with both a location and a bike id shows a mark; status 3, null info
        // or a missing location clears it.
        if ((info?.status == 1 || info?.status == 2) && location != null && info.bikeId != null) {
            MapOverlayManager.showSelectedBike(
                context, aMap, info.bikeId!!, location, info.bikeTypeUuid.orEmpty(), 0, info.power ?: 0, map
            )
        } else {
            MapOverlayManager.clearSelectedMarker()
        }
    }

    fun sendAction(bikeId: String?, action: String) {
        // A null id is sent as an empty string; once the server accepts, commandObserver starts
        // polling with Bluetooth allowed.
        ApiClient.getService().controlBike(bikeId.orEmpty(), action).oneStopService()
            ?.subscribe(commandObserver(bikeId, action))
    }

    fun returnBike(bikeId: String?) {
        // The RETURN name is sent with the request and also used to match the results polled
        // afterwards.
        ApiClient.getService().returnBike(bikeId.orEmpty(), BikeAction.RETURN.name).oneStopService()
            ?.subscribe(commandObserver(bikeId, BikeAction.RETURN.name))
    }

    /** Polls the result of a command already written over Bluetooth. */
    fun queryStatus(bikeId: String?, action: String) {
        // With bleAllowed false a BLE status is not final, so the poll waits for SUCCESS or FAIL
        // or runs out after 20 tries.
        pollResult(bikeId, action, false)
    }

    /** The lock is connected: its public key is written to it first. */
    fun writePublicKey(bikeId: String?) {
        ApiClient.getService().getBlePublicKey(bikeId.orEmpty()).oneStopService()
            ?.subscribe(object : BaseObserver<String>() {
                override fun onSuccess(data: String?) {
                    // A null or empty key posts nothing, so no write to the lock happens.
                    if (!data.isNullOrEmpty()) bleWrite.value = data
                }

                override fun onBusinessError(exception: ApiException) {
                    toastError.value = exception
                }
            })
    }

    /** Relays what the lock sent to the server and writes the server's reply back to the lock. */
    fun relayLockMessage(data: String?, deviceId: String?) {
        // Nothing to relay: no request is sent and no holder is posted.
        if (data.isNullOrEmpty()) return
        ApiClient.getService().sendBleMessage(data, deviceId.orEmpty()).oneStopService()
            ?.subscribe(object : BaseObserver<String>() {
                override fun onSuccess(data: String?) {
                    if (data.isNullOrEmpty()) {
                        // The empty reply ends the handshake, so the screen goes on to write the
                        // command.
                        disconnectEvent.value = ApiException(msg = "")
                    } else {
                        bleWrite.value = data
                    }
                }

                override fun onBusinessError(exception: ApiException) {
                    // Relay errors go to connectFailure, while errors fetching the key go to
                    // toastError.
                    connectFailure.value = exception
                }
            })
    }

    /**
     * Shared by sendAction and returnBike; what the server returns on acceptance is ignored and
     * only starts the result poll.
     */
    private fun commandObserver(bikeId: String?, action: String) = object : BaseObserver<String>() {
        override fun onSuccess(data: String?) {
            pollResult(bikeId, action, true)
        }

        override fun onBusinessError(exception: ApiException) {
            actionFailed.value = exception
        }
    }

    /**
     * Asks for the result once a second, up to 20 times, until the lock has answered. A lock out
     * of network reach ends the poll with bleRequest when bleAllowed, else the poll goes on.
     */
    private fun pollResult(bikeId: String?, action: String, bleAllowed: Boolean) {
        // Cancels the poll of any earlier command, so only the latest command can post a result.
        resultPolling?.dispose()
        // Counts the results of this poll only; the takeUntil lambda captures and increments it.
        var tries = 0
        // The first request goes out after one second; concatMap waits for each reply before the
        // next, so a slow reply delays later requests instead of overlapping them.
        Observable.interval(1, 1, TimeUnit.SECONDS)
            .concatMap { ApiClient.getService().getBikeControlResult(bikeId.orEmpty()).dataConvert() }
            .takeUntil { ++tries >= 20 || isFinal(it, action, bleAllowed) }
            .takeLast(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BikeControlResultData>() {
                override fun onSubscribe(d: Disposable) {
                    // Kept so the next pollResult or onCleared can cancel this poll.
                    resultPolling = d
                }

                override fun onSuccess(data: BikeControlResultData?) {
                    when {
                        // Checked again because the last result may be the 20th one, which is not
                        // final; that case counts as a timeout.
                        data == null || !isFinal(data, action, bleAllowed) -> timeout.value = ApiException(msg = "")
                        data.status == "SUCCESS" -> actionSucceeded.value = data.message.orEmpty()
                        data.status == "FAIL" -> actionFailed.value = ApiException(msg = data.message.orEmpty())
                        else -> bleRequest.value = data.bleMessage
                    }
                }

                override fun onBusinessError(exception: ApiException) {
                    // A failed request ends the poll with actionFailed, and no timeout is posted.
                    actionFailed.value = exception
                }
            })
    }

    private fun isFinal(result: BikeControlResultData, action: String, bleAllowed: Boolean): Boolean {
        // A result for another action is never final; a result with no bikeAction is judged by its
        // status alone.
        if (result.bikeAction != null && result.bikeAction != action) return false
        return result.status == "SUCCESS" || result.status == "FAIL" || (bleAllowed && result.status == "BLE")
    }

    private fun poll(load: () -> Unit) {
        stopPolling()
        // A delay of 0 runs the first load at once, then one load every 60 seconds on the main
        // thread.
        polling = Observable.interval(0, 60, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { load() }
    }

    private fun stopPolling() {
        polling?.dispose()
        polling = null
    }

    private fun loadBikes(
        context: Context, aMap: AMap, typeUuid: String?, lat: Double, lng: Double, userLat: Double?, userLng: Double?
    ) {
        // A null type is sent as an empty string for both fences and bikes.
        val type = typeUuid.orEmpty()
        // zip waits for both the fence pair and the bike list; an error in either ends the reload
        // with bikesError.
        Observable.zip(
            loadFences(type, lat, lng),
            ApiClient.getService().getNearbyBikes(UserSession.campusId, type, lat, lng, userLat, userLng)
                .dataConvert().defaultIfEmpty(emptyList()),
            BiFunction { fences: Pair<List<FenceDetailData>, List<FenceDetailData>>, bikes: List<BikeData> -> fences to bikes }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { (fences, bikes) ->
                MapOverlayManager.resetAll()
                // All old overlays were cleared just before, so fences are drawn first and bikes
                // after them.
                drawFences(context, aMap, fences)
                // The Boolean from addBikeMarkers becomes the result; drawFences' own Boolean is
                // dropped here.
                MapOverlayManager.addBikeMarkers(context, aMap, bikes.toMutableList(), colors)
            }
            .subscribe(object : BaseObserver<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    bikesLoaded.value = data ?: false
                }

                override fun onBusinessError(exception: ApiException) {
                    bikesError.value = exception
                }
            })
    }

    private fun loadParking(context: Context, aMap: AMap, typeUuid: String?, lat: Double, lng: Double) {
        loadFences(typeUuid.orEmpty(), lat, lng)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { drawFences(context, aMap, it) }
            .subscribe(object : BaseObserver<Boolean>() {
                override fun onSuccess(data: Boolean?) {
                    parkingLoaded.value = data ?: false
                }

                override fun onBusinessError(exception: ApiException) {
                    parkingError.value = exception
                }
            })
    }

    private fun drawFences(context: Context, aMap: AMap, fences: Pair<List<FenceDetailData>, List<FenceDetailData>>): Boolean {
        // The base and operation fences are drawn with true and the other fences with false; only
        // the second call's result is returned.
        MapOverlayManager.updateFences(context, aMap, true, fences.first.toMutableList())
        return MapOverlayManager.updateFences(context, aMap, false, fences.second.toMutableList())
    }

    /** The campus's base and operation fences, and the other fences near the point, with outlines. */
    private fun loadFences(type: String, lat: Double, lng: Double): Observable<Pair<List<FenceDetailData>, List<FenceDetailData>>> {
        val api = ApiClient.getService()
        val campus = UserSession.campusId
        // concat runs the base request and then the operation request, and reduce joins their
        // lists. Example: 2 base and 3 operation fences give one list of 5, base ones first; a
        // reply with no item counts as an empty list.
        val base = Observable.concat(
            api.getBaseFences(campus, type).dataConvert().defaultIfEmpty(emptyList()),
            api.getOperationFences(campus, type).dataConvert().defaultIfEmpty(emptyList())
        ).reduce(emptyList<FenceListData>()) { all, some -> all + some }.toObservable()
        val other = api.getOtherFences(campus, type, lat, lng).dataConvert().defaultIfEmpty(emptyList())
        // Pairs the outlines of the campus fences with those of the nearby fences, in that order.
        return Observable.zip(
            base.concatMap { outlines(it, campus, type) },
            other.concatMap { outlines(it, campus, type) },
            BiFunction { b: List<FenceDetailData>, o: List<FenceDetailData> -> b to o }
        )
    }

    private fun outlines(fences: List<FenceListData>, campus: String, type: String): Observable<List<FenceDetailData>> {
        // An empty list skips both the cache write and the outline request.
        if (fences.isEmpty()) return Observable.just(emptyList())
        // The cache is written before the outlines are requested, and all the fence ids go in one
        // getCampusLocations request.
        return Observable.fromCallable { cacheFences(fences, campus, type) }
            .concatMap { ApiClient.getService().getCampusLocations(fences.map { it.uuid }).dataConvert() }
            .defaultIfEmpty(emptyList())
    }

    /** Stores new fences in the local fence cache and updates those whose modifyTime changed. */
    private fun cacheFences(fences: List<FenceListData>, campus: String, type: String) {
        val database = FenceDatabase.instance
        val added = mutableSetOf<LocalFenceData>()
        for (fence in fences) {
            // Each fence is looked up on its own; a uuid listed twice before saving is missed by
            // this lookup, since saving comes after the loop.
            val local = database.findFenceById(fence.uuid)
            if (local == null) {
                // New fences are collected and saved together after the loop.
                added.add(LocalFenceData().apply {
                    fenceId = fence.uuid
                    campusId = campus
                    bikeType = type
                    modifyTime = fence.modifyTime
                    this.type = fence.type
                    centerLat = fence.lat
                    centerLng = fence.lon
                })
            } else if (local.modifyTime != fence.modifyTime || local.type != fence.type) {
                database.updateFence(fence)
            }
        }
        if (added.isNotEmpty()) database.saveFences(added)
    }

    override fun onCleared() {
        // Both timers are cancelled so no callbacks post after the view model is gone.
        stopPolling()
        resultPolling?.dispose()
    }
}
