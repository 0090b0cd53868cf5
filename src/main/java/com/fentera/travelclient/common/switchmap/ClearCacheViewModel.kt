/*
 * Only the children of each folder are deleted, so the cache folders themselves remain. A missing
 * external cache is dropped by listOfNotNull, and a null listing counts as an empty folder.
 */
package com.fentera.travelclient.common.switchmap

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.base_framework.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Deletes the app's internal and external cache folders (downloaded images included) off the main
 * thread; clearResult then tells whether everything went.
 */
class ClearCacheViewModel : BaseViewModel() {
    val clearResult = MutableLiveData<Boolean>()

    fun clearCache(context: Context) {
        val app = context.applicationContext
        Observable.fromCallable {
            // map runs every delete before all checks the results, so every file is still tried.
            // One failure in either folder makes the result false.
            listOfNotNull(app.cacheDir, app.externalCacheDir)
                .map { dir -> dir.listFiles().orEmpty().map { it.deleteRecursively() }.all { it } }
                .all { it }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ clearResult.value = it }, { clearResult.value = false })
    }
}
