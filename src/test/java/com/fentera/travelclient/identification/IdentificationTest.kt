/*
 * Drives the rider identification screen end to end under Robolectric against the BackendRule
 * server. Each test logs a rider in, opens IdentificationActivity, picks a campus, fills the
 * real-name step and checks where the flow goes next. The helpers open and pickCampus must run in
 * that order, because picking reads the campus rows that open waits for. Each test uses a
 * different phone number, so each sees its own account state: one must pay a deposit, one lands on
 * a deposit-free campus, one covers the deposit with a VIP package, and one is placed where no
 * campus is near.
 */
package com.fentera.travelclient.identification

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.common.api.ApiClient
import com.fentera.travelclient.common.enums.PayMethod
import com.fentera.travelclient.common.switchmap.UserStepViewModel
import com.fentera.travelclient.home.rent
import com.fentera.travelclient.next
import com.fentera.travelclient.common.enums.PayItemType
import com.fentera.travelclient.identification.ui.FinishIdentificationActivity
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.login.LoginActivity1
import com.fentera.travelclient.mine.ui.PersonalInfoActivity
import com.fentera.travelclient.mine.ui.VIPDetailsActivity
import com.fentera.travelclient.mine.next
import com.fentera.travelclient.mine.shownAlert
import com.fentera.travelclient.pay.IntentKeys
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.service.allowUploads
import com.fentera.travelclient.service.text
import com.fentera.travelclient.target
import kotlinx.android.synthetic.main.activity_identification.*
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.payOpenedOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IdentificationTest {
    /**
     * Every helper and test here goes through this rule for login, uploads and server-side changes
     * such as expiring tokens or marking orders paid.
     */
    @get:Rule
    val backend = BackendRule()

    /** Opens identification for a new rider and waits for the campuses near the test location. */
    private fun open(phone: String): IdentificationActivity {
        backend.login(phone)
        // The wait ends only once the campus list has at least one row, which pickCampus depends
        // on.
        return launch<IdentificationActivity>().also { a -> awaitMain { a.rvCampus.adapter!!.itemCount > 0 } }
    }

    private fun IdentificationActivity.pickCampus(name: String) {
        // Maps every adapter position to its bound row view; findViewHolderForAdapterPosition
        // returns null for rows not laid out, so this relies on all campus rows being on screen,
        // and first throws NoSuchElementException if no row carries the name.
        val row = (0 until rvCampus.adapter!!.itemCount).map { rvCampus.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.find<TextView>(R.id.tvName).text == name }
        row.find<View>(R.id.radioName).performClick()
        // Ticking the radio button alone does not advance; btNext moves to the real-name step,
        // which the wait below confirms by llIdRealName becoming visible.
        btNext.performClick()
        awaitMain { llIdRealName.visibility == View.VISIBLE }
    }

    /**
     * A blank 40×30 ARGB bitmap is enough for the screen to accept as an ID photo; below it is
     * written out as a JPEG at quality 90.
     */
    private fun photo() = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)

    @Test
    fun newRiderPicksCampusIdentifiesByPassportAndIsSentToPayTheDeposit() {
        backend.allowUploads()
        val a = open("13900000002")
        // Three campuses are expected near the default test location.
        assertEquals(3, a.rvCampus.adapter!!.itemCount)
        a.pickCampus("东湖校区")

        a.cbPassport.performClick()
        a.etIdName.setText("Anna Berg")
        a.etIdNum.setText("P 1234567")
        // The ID field drops the space, so "P 1234567" becomes "P1234567", eight characters.
        assertEquals("P1234567", a.etIdNum.text.toString())
        // The original drawables are kept so the waits below can tell when each ImageView receives
        // a new drawable object.
        val blank1 = a.ivAddIdPic1.drawable
        val blank2 = a.ivAddIdPic2.drawable
        // photo 1 from the camera: the camera app writes where the FileProvider uri points
        a.ivAddIdPic1.performClick()
        val chooser = a.next { it.action == Intent.ACTION_CHOOSER }
        // The camera intent is the first initial intent of the chooser, and its EXTRA_OUTPUT is
        // where the photo must land.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", out.scheme)
        // Writes the JPEG where the camera app would: in the DCIM folder under the app's external
        // files, named by the uri's last segment, so the screen finds a file behind its content
        // uri.
        File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), out.lastPathSegment!!).outputStream().use { photo().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result carries no data intent, as a camera writing to EXTRA_OUTPUT returns, so the
        // screen must read the photo from the uri it handed out.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null)
        awaitMain { a.ivAddIdPic1.drawable !== blank1 }
        // photo 2 from the gallery
        a.ivAddIdPic2.performClick()
        // A gallery pick returns a uri in the result data, so this file under the cache dir is
        // passed as a file uri.
        val gallery = File(a.cacheDir, "page2.jpg").apply { outputStream().use { photo().compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(a).receiveResult(a.next { it.action == Intent.ACTION_CHOOSER }, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gallery)))
        awaitMain { a.ivAddIdPic2.drawable !== blank2 }
        a.btNext.performClick()
        // With both photos set, btNext moves on to the deposit step.
        awaitMain { a.llIdDepositWay.visibility == View.VISIBLE }
        // 99.0 is this campus's deposit, and the same amount is carried to PayActivity below.
        assertEquals("99.0", a.tvDepositMoney.text.toString())

        a.tvBuyVip.performClick()
        assertEquals(VIPDetailsActivity::class.java.name, a.next().target())
        // a failed deposit lookup is told (the session ran out meanwhile); signed in again, the deposit is paid
        backend.server.expireAccessTokens()
        a.tvPayDeposit.performClick()
        assertEquals("登录过期，请重新登录", shownAlert().text(R.id.tvNormalMessage))
        // After the alert the app opens the login screen; logging in again with the same phone
        // restores the session without leaving this activity.
        assertEquals(LoginActivity1::class.java.name, a.next().target())
        backend.login("13900000002")
        a.tvPayDeposit.performClick()
        val pay = a.next()
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // PayActivity takes its item type and amount from extras, so the deposit arrives as 99.0
        // from the step above.
        assertEquals(PayItemType.DEPOSIT, pay.getSerializableExtra(IntentKeys.payType))
        assertEquals(99.0, pay.getDoubleExtra(IntentKeys.amount, 0.0), 0.0)

        // personal info masks the short passport number too
        val info = launch<PersonalInfoActivity>()
        val id = info.find<TextView>(R.id.tvIdNum)
        awaitMain { id.text.isNotEmpty() }
        // The mask keeps a fixed eight asterisks: the first six characters P12345 stay and the
        // remaining two are hidden, so the shown text is longer than the number itself.
        assertEquals("P12345********", id.text.toString())
    }

    @Test
    fun wrongIdNumberIsShownThenIdCardAtDepositFreeCampusFinishes() {
        val a = open("13900000003")
        a.pickCampus("南湖校区")
        a.etIdName.setText("李四")
        // This number and the one below differ only in the last character. With the standard ID
        // weights the first 17 digits sum to 167, and 167 mod 11 is 2, which maps to check
        // character X, so ...0021 fails and ...002X passes.
        a.etIdNum.setText("110105194912310021")
        a.btNext.performClick()
        assertEquals("身份证号码不正确", shownAlert().text(R.id.tvNormalMessage))
        // The error keeps the rider on the real-name step.
        assertEquals(View.VISIBLE, a.llIdRealName.visibility)

        a.etIdNum.setText("11010519491231002X")
        // IME_ACTION_GO on the number field submits the step the same way btNext does.
        a.etIdNum.onEditorAction(EditorInfo.IME_ACTION_GO)
        awaitMain { a.isFinishing }
        // This campus asks no deposit, so the screen finishes and opens
        // FinishIdentificationActivity.
        assertEquals(FinishIdentificationActivity::class.java.name, a.next().target())
    }

    @Test
    fun vipBoughtAtTheDepositStepStandsForTheDepositAndTheRiderCanRent() {
        val a = open("13900000005")
        a.pickCampus("东湖校区")
        a.etIdName.setText("王五")
        a.etIdNum.setText("11010519491231002X")
        a.btNext.performClick()
        awaitMain { a.llIdDepositWay.visibility == View.VISIBLE }
        a.tvBuyVip.performClick()
        // The VIP screen is launched from the intent the deposit step opened, so it gets the same
        // extras.
        val vip = launch<VIPDetailsActivity>(a.next())
        val packages = vip.find<RecyclerView>(R.id.rvVip)
        // This campus offers two packages, and the first is selected before opening.
        awaitMain { packages.adapter!!.itemCount == 2 }
        packages.findViewHolderForAdapterPosition(0)!!.itemView.find<View>(R.id.llVip).performClick()
        vip.find<View>(R.id.btOpenVip).performClick()
        val pay = launch<PayActivity>(vip.next())
        pay.find<View>(R.id.btGoToPay).performClick()
        // Completes, on the backend, the payment for the order the pay screen opened.
        backend.payOpenedOrder(pay)
        // The pay screen finishes only after it learns of the payment; awaitMain gets 20_000 here
        // rather than its default wait.
        awaitMain(20_000) { pay.isFinishing }

        // A fresh UserStepViewModel asks for the rider's identification step, and it must be 4
        // once the VIP stands for the deposit.
        assertEquals(4, UserStepViewModel().run { stepLiveData.next { checkIdentificationStep() } }!!.step)
        // with no deposit paid, the ride only needs the campus's least balance
        val recharge = ApiClient.getService().createPayOrder(PayItemType.RECHARGE, PayMethod.ZHIFUBAO, 5.0, null).blockingFirst()
        backend.server.markPaid(recharge.data.payOrderDO.uuid)
        // rent answering 200 shows the bike can be rented with no deposit paid.
        assertEquals(200, rent("bike-100001").code)
    }

    @Test
    fun noCampusNearbyIsToldAndTheScreenCloses() {
        // This location has no backend campus near it, so the campus lookup comes back empty.
        AMapLocationClient.setTestLocation(39.90, 116.40)
        backend.login("13900000004")
        val a = launch<IdentificationActivity>()
        val dialog = shownAlert()
        assertEquals("未获取到周边车辆\n该地区尚未开通运营", dialog.text(R.id.tvNormalMessage))
        // The alert's single button closes the screen.
        dialog.find<View>(R.id.tvSingleButton).performClick()
        assertTrue(a.isFinishing)
    }
}
