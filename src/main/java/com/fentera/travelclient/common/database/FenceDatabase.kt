/*
 * Keeps a local LitePal cache of fences and of each fence's detail points. Both are looked up by
 * fenceId through one shared, lazily created instance.
 */
package com.fentera.travelclient.common.database

import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import org.litepal.LitePal

class FenceDatabase {

    companion object {
        // 首次使用时初始化数据库
        val instance: FenceDatabase by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // Opening the database before building the object means the first read of instance
            // does that work, and SYNCHRONIZED makes it run once even when threads race.
            LitePal.getDatabase()
            FenceDatabase()
        }
    }

    /**
     * Returns the first stored row with this fenceId, or null when none exists.
     */
    fun findFenceById(fenceId: String): LocalFenceData? {
        return LitePal.where("fenceId = ?", fenceId).findFirst(LocalFenceData::class.java)
    }

    fun saveFences(fenceList: Set<LocalFenceData>) {
        LitePal.saveAll(fenceList)
    }

    /**
     * Changes only modifyTime and type on every row whose fenceId matches fence.uuid. It returns
     * how many rows changed, which is 0 when none match.
     */
    fun updateFence(fence: FenceListData): Int {
        val updateFence = LocalFenceData().apply {
            modifyTime = fence.modifyTime
            type = fence.type
        }
        return updateFence.updateAll("fenceId = ?", fence.uuid)
    }

    fun saveFenceDetails(latLngList: List<LocalFenceDetailsData>) {
        LitePal.saveAll(latLngList)
    }

    fun findFenceDetails(fenceId: String) =
        LitePal.where("fenceId = ?", fenceId).find(LocalFenceDetailsData::class.java)

    /**
     * Deletes every detail row for this fence and returns the count deleted.
     */
    fun deleteFenceDetails(fenceId: String): Int? =
        LitePal.deleteAll(LocalFenceDetailsData::class.java, "fenceId = ?", fenceId)

}
