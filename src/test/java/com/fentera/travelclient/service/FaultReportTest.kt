/*
 * Robolectric tests drive the fault-report screen against the stub backend held by BackendRule.
 * open() logs in, readies uploads and launches the screen, then waits until six fault types are
 * listed so that tests can tap types by position. A photo pick is simulated by writing a small
 * JPEG to the cache folder and answering the chooser's intent with that file's URI. Local refusals
 * are counted through ShadowToast, and server outcomes are read from the newest CommonAlertDialog.
 * allowUploads grants permissions up front; the camera test denies them again to reach the
 * permission-request path.
 */
package com.fentera.travelclient.service

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fentera.stubserver.BackendServer
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.extractBikeParam
import com.fentera.travelclient.home.ui.customer_service.FaultReportingActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.scan.CommScanActivity
import com.fentera.travelclient.started
import com.fentera.travelclient.widget.CommonAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Trusts the upload host, and lets the app use the camera and storage, as the user allowed. */
internal fun BackendRule.allowUploads() {
    // The JVM's default TLS context reads these properties, so HTTPS calls the app makes to the
    // stub server accept that server's certificate; the password must be the one the store was
    // written with.
    System.setProperty("javax.net.ssl.trustStore", server.trustStore())
    System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.TRUST_STORE_PASSWORD)
    val app = RuntimeEnvironment.getApplication()
    // With both permissions granted, tapping add-photo opens the chooser straight away instead of
    // a permission request, and pickPhoto relies on that.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // FileProvider keeps the folders of the first test's process; each test here has folders of its own.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** Taps add-photo, picks a picture from the gallery in the chooser and waits until its upload is listed. */
internal fun Activity.pickPhoto(add: Int) {
    val pics = findViewById<RecyclerView>(R.id.rvUploadPic).adapter!!
    val before = pics.itemCount
    findViewById<View>(add).performClick()
    // The tap must have started a chooser; the same intent is the request that receiveResult
    // answers below.
    val chooser = started()!!
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // The nanoTime suffix gives each pick its own file, since one test picks three photos in a
    // row.
    val photo = File(cacheDir, "gallery${System.nanoTime()}.jpg")
    photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    shadowOf(this).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    // The new row appears only after asynchronous work, so the wait polls until there is exactly
    // one more row than before the tap.
    awaitMain { pics.itemCount == before + 1 }
}

/** A gallery app's provider that names its photos but gives no file path. */
class NoPathProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("photo.jpg")) }
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

internal fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<CommonAlertDialog>().lastOrNull()

/**
 * The lookup fails with a null-pointer error if the id is not in this dialog's layout.
 */
internal fun CommonAlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class FaultReportTest {
    @get:Rule
    val backend = BackendRule()

    private fun open(): FaultReportingActivity {
        backend.login()
        backend.allowUploads()
        val a = launch<FaultReportingActivity>()
        // Six fault types mean the list came from the backend, so tapType can find view holders by
        // position.
        awaitMain { a.findViewById<RecyclerView>(R.id.rvFaultType).adapter!!.itemCount == 6 }
        return a
    }

    private fun FaultReportingActivity.tapType(position: Int) =
        findViewById<RecyclerView>(R.id.rvFaultType).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun aFaultWithAScannedBikeAndAPhotoIsReported() {
        val a = open()
        // The scan entry opens CommScanActivity. Its RESULT extra is a URL, and the assert that
        // follows checks that the screen filled the bike code from the URL's bike parameter.
        a.findViewById<View>(R.id.llScanBikeCode).performClick()
        val scan = a.started()!!
        assertEquals(CommScanActivity::class.java.name, scan.component!!.className)
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("RESULT", "https://qr.example/b?bike=100002"))
        assertEquals("100002", a.findViewById<EditText>(R.id.etBikeCode).text.toString())
        a.tapType(0)
        a.tapType(3)
        a.findViewById<EditText>(R.id.etContent).setText("锁打不开，后轮没气")
        a.pickPhoto(R.id.ivAddFailurePic)
        a.findViewById<View>(R.id.btSubmitFailure).performClick()
        // A successful submit shows a CommonAlertDialog, so the wait ends only after the server
        // has answered.
        awaitMain { alert() != null }
        assertEquals("感谢您的反馈", alert()!!.text(R.id.tvNormalTitle))
    }

    @Test
    fun missingFieldsAreRefusedBeforeAnyRequestAndAnUnknownBikeByTheServer() {
        val a = open()
        val submit = a.findViewById<View>(R.id.btSubmitFailure)
        val toasts = ShadowToast.shownToastCount()
        submit.performClick()                                   // no bike code
        a.findViewById<EditText>(R.id.etBikeCode).setText("100001")
        submit.performClick()                                   // no fault type
        a.tapType(1)
        a.tapType(1)                                            // tapped twice: unselected again
        submit.performClick()
        a.tapType(1)
        submit.performClick()                                   // no description
        // There are four refusals in all: no bike code, no type, a type selected and then
        // unselected, and no description. No alert shows, so none of them brought a server reply.
        assertEquals(toasts + 4, ShadowToast.shownToastCount())
        assertNull(alert())

        // An unknown code with every other field filled passes the local checks. This refusal is
        // therefore the server's, and it appears in the alert's message rather than in a toast.
        a.findViewById<EditText>(R.id.etBikeCode).setText("999999")
        a.findViewById<EditText>(R.id.etContent).setText("刹车失灵")
        submit.performClick()
        awaitMain { alert() != null }
        assertEquals("车辆编号不存在，请核对后重新输入", alert()!!.text(R.id.tvNormalMessage))
    }

    @Test
    fun atMostThreePhotosAndDeletingOneOffersTheButtonAgain() {
        val a = open()
        val add = a.findViewById<View>(R.id.ivAddFailurePic)
        // After two photos the add button stays visible; the third photo hides it, so a report
        // takes at most three.
        repeat(2) { a.pickPhoto(R.id.ivAddFailurePic) }
        assertEquals(View.VISIBLE, add.visibility)
        a.pickPhoto(R.id.ivAddFailurePic)
        assertEquals(View.GONE, add.visibility)
        val pics = a.findViewById<RecyclerView>(R.id.rvUploadPic)
        // Rows are laid out after the adapter changes, so the test waits for the middle row's view
        // holder before tapping its delete icon.
        awaitMain { pics.findViewHolderForAdapterPosition(1) != null }
        pics.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(2, pics.adapter!!.itemCount)
        assertEquals(View.VISIBLE, add.visibility)
    }

    @Test
    fun aPhotoFromTheDownloadsFolderIsAddedAndOneWithoutAFilePathIsRefused() {
        val a = open()
        val pics = a.findViewById<RecyclerView>(R.id.rvUploadPic).adapter!!
        val photo = File(a.cacheDir, "download.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // newer Android's downloads provider: the document id is "raw:" and the file's path
        val downloads = "com.android.providers.downloads.documents"
        // DocumentsContract treats a URI as a document URI only when a provider for its authority
        // answers PROVIDER_INTERFACE, so one is registered under the downloads authority.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        a.findViewById<View>(R.id.ivAddFailurePic).performClick()
        // The document id is raw: followed by the photo's absolute path, so the app can read the
        // file straight from the id.
        shadowOf(a).receiveResult(a.started()!!, Activity.RESULT_OK, Intent().setData(DocumentsContract.buildDocumentUri(downloads, "raw:" + photo.path)))
        awaitMain { pics.itemCount == 1 }

        Robolectric.setupContentProvider(NoPathProvider::class.java, "photos.example")
        a.findViewById<View>(R.id.ivAddFailurePic).performClick()
        shadowOf(a).receiveResult(a.started()!!, Activity.RESULT_OK, Intent().setData(Uri.parse("content://photos.example/1")))
        // With no path to read, the app shows the pic_get_error toast and adds nothing, which
        // leaves only the download's row.
        assertEquals(a.getString(R.string.pic_get_error), ShadowToast.getTextOfLatestToast())
        assertEquals(1, pics.itemCount)
    }

    @Test
    fun thePickerOpensAsSoonAsTheUserAllowsTheCamera() {
        backend.login()
        backend.allowUploads()
        val app = RuntimeEnvironment.getApplication()
        // This undoes the grants that allowUploads just made, so the add tap must first ask for
        // permissions.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = launch<FaultReportingActivity>()
        a.findViewById<View>(R.id.ivAddFailurePic).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", a.started()!!.action)
        // the user allows the camera; storage is never granted from Android 13 on
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result goes straight to the fragment tagged RxPermissions. Permissions and results
        // pair by index, so storage is denied and the camera is granted.
        a.supportFragmentManager.findFragmentByTag("RxPermissions")!!.onRequestPermissionsResult(42,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_CHOOSER, a.started()!!.action)
    }

    @Test
    fun bikeCodeIsTheScannedTextItselfOrTheBikeParameterOfAUrl() {
        // Traced cases: a seven-digit text comes back unchanged, and a URL yields its bikeNo
        // value. A URL without that parameter, a six-digit text, an empty text and null all give
        // null.
        assertEquals("1000001", extractBikeParam("1000001"))
        assertEquals("200001", extractBikeParam("https://qr.example/b?from=wx&bikeNo=200001&x=1"))
        assertNull(extractBikeParam("https://qr.example/b?from=wx"))
        assertNull(extractBikeParam("100001"))      // six digits and no URL
        assertNull(extractBikeParam(""))
        assertNull(extractBikeParam(null))
    }
}
