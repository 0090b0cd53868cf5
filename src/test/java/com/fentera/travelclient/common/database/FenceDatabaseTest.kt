/*
 * Checks FenceDatabase storage under Robolectric. Fences saved as a set can be found by fenceId.
 * An update copies only modifyTime and type and returns the number of rows it changed. Fence
 * detail points are found and deleted per fence.
 */
package com.fentera.travelclient.common.database

import com.fentera.baselibrary.database.model.LocalFenceDetailsData
import com.fentera.travelclient.common.data.FenceListData
import com.fentera.travelclient.common.database.local_data.LocalFenceData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FenceDatabaseTest {

    private val db = FenceDatabase.instance

    /**
     * Every field is set so that an update can be shown to leave the other fields alone.
     */
    private fun fence(id: String) = LocalFenceData().apply {
        fenceId = id
        campusId = "c1"
        bikeType = "b1"
        modifyTime = 1L
        type = 2
        centerLat = 30.5
        centerLng = 114.25
    }

    @Test
    fun savedFencesAreFoundById() {
        db.saveFences(setOf(fence("f1"), fence("f2")))

        val found = db.findFenceById("f2")!!
        assertEquals("c1", found.campusId)
        assertEquals(2, found.type)
        assertEquals(114.25, found.centerLng!!, 0.0)
        assertNull(db.findFenceById("f3"))
    }

    @Test
    fun updateFenceCopiesOnlyModifyTimeAndTypeAndCountsRows() {
        db.saveFences(setOf(fence("f1")))

        // The 1.0 and 2.0 passed with the update must not reach the stored center, and campusId
        // and centerLat keep their saved values.
        assertEquals(1, db.updateFence(FenceListData(1.0, 2.0, 99L, 5, "f1")))
        val updated = db.findFenceById("f1")!!
        assertEquals(99L, updated.modifyTime)
        assertEquals(5, updated.type)
        assertEquals("c1", updated.campusId)
        assertEquals(30.5, updated.centerLat!!, 0.0)

        // An unknown id updates no rows and returns 0 rather than failing.
        assertEquals(0, db.updateFence(FenceListData(1.0, 2.0, 99L, 5, "unknown")))
    }

    @Test
    fun fenceDetailsAreFoundAndDeletedPerFence() {
        db.saveFenceDetails(listOf(point("f1", 1.0), point("f1", 2.0), point("f2", 3.0)))

        // The points come back in insertion order, and the point saved for f2 is left out.
        assertEquals(listOf(1.0, 2.0), db.findFenceDetails("f1").map { it.lat })
        assertEquals(2, db.deleteFenceDetails("f1"))
        // A second delete finds nothing and returns 0.
        assertEquals(0, db.deleteFenceDetails("f1"))
        assertEquals(1, db.findFenceDetails("f2").size)
    }

    private fun point(id: String, lat: Double) = LocalFenceDetailsData().apply {
        fenceId = id
        this.lat = lat
        lng = lat
    }
}
