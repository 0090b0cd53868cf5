/*
 * Checks the personal info screen for the logged-in rider and the two-step phone change. The first
 * step checks the current number, and the second sends an SMS code to the new number and binds it.
 * shownInfo relaunches the screen and waits for its data, so calling it again at the end reads the
 * new number from the server.
 */
package com.fentera.travelclient.mine

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fentera.travelclient.BackendRule
import com.fentera.travelclient.R
import com.fentera.travelclient.RIDER
import com.fentera.travelclient.awaitMain
import com.fentera.travelclient.home.ui.HomeActivity
import com.fentera.travelclient.launch
import com.fentera.travelclient.mine.ui.ChangePhoneFirstStepActivity
import com.fentera.travelclient.mine.ui.ChangePhoneSecondStepActivity
import com.fentera.travelclient.mine.ui.PersonalInfoActivity
import com.fentera.travelclient.wallet.opened
import com.fentera.travelclient.target
import com.fentera.travelclient.wallet.find
import com.fentera.travelclient.wallet.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {
    @get:Rule
    val backend = BackendRule()

    private fun shownInfo(): PersonalInfoActivity =
        launch<PersonalInfoActivity>().also { a -> awaitMain { a.find<TextView>(R.id.tvPhoneNum).text.isNotEmpty() } }

    @Test
    fun riderSeesMaskedInfoAndMovesToANewPhoneInTwoSteps() {
        backend.login()
        val info = shownInfo()
        assertEquals("张三", info.text(R.id.tvName))
        assertEquals("138****0001", info.text(R.id.tvPhoneNum))
        // The ID number keeps six leading and four trailing digits, with eight asterisks between
        // them.
        assertEquals("420106********1236", info.text(R.id.tvIdNum))
        assertEquals("东湖校区", info.text(R.id.tvCampus))

        info.find<Button>(R.id.btChangePhone).performClick()
        val first = launch<ChangePhoneFirstStepActivity>(info.next())
        val old = first.find<EditText>(R.id.etCurrentPhoneNum)
        // This is not the logged-in number, so the first step refuses it.
        old.setText("13800000009")
        first.find<Button>(R.id.btNext).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "原手机号不正确" }
        // A wrong number opens no screen.
        assertNull(first.opened())
        old.setText(RIDER)
        first.find<Button>(R.id.btNext).performClick()
        val second = launch<ChangePhoneSecondStepActivity>(first.next())
        second.find<EditText>(R.id.etPhoneNum).setText("13900000005")
        second.find<Button>(R.id.btRequestConfirmCode).performClick()
        awaitMain { backend.server.smsCode("13900000005") != null }
        // With a wrong code, the phone stays bound to the old number and the screen stays open.
        second.find<EditText>(R.id.etConfirmCode).setText("000000")
        second.find<Button>(R.id.btSure).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        second.find<EditText>(R.id.etConfirmCode).setText(backend.server.smsCode("13900000005"))
        second.find<Button>(R.id.btSure).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "改绑手机号成功" }
        // After the change, the app returns home.
        assertEquals(HomeActivity::class.java.name, second.next().target())
        assertEquals("139****0005", shownInfo().text(R.id.tvPhoneNum))
    }
}
