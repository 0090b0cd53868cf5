// Stand-in for the kotlinx.android.synthetic properties of layout activity_identification (the compiler plugin is not usable here).
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_identification

import android.app.Activity
import com.fentera.travelclient.R

/**
 * Each read calls findViewById again, whereas the synthetic plugin caches each view per activity
 * after the first lookup, so repeated reads here repeat the search.
 */
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
val Activity.tvToolbarTitle: android.widget.TextView get() = findViewById(R.id.tvToolbarTitle)
val Activity.llCampus2RealName: android.widget.LinearLayout get() = findViewById(R.id.llCampus2RealName)
val Activity.llIdSelectCampus: android.widget.LinearLayout get() = findViewById(R.id.llIdSelectCampus)
val Activity.rvCampus: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rvCampus)
val Activity.llIdRealName: android.widget.LinearLayout get() = findViewById(R.id.llIdRealName)
val Activity.cbIdCard: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.cbIdCard)
val Activity.cbPassport: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.cbPassport)
val Activity.etIdName: android.widget.EditText get() = findViewById(R.id.etIdName)
val Activity.tvIdNumType: android.widget.TextView get() = findViewById(R.id.tvIdNumType)
val Activity.etIdNum: android.widget.EditText get() = findViewById(R.id.etIdNum)
val Activity.rlIdUploadPic: android.widget.RelativeLayout get() = findViewById(R.id.rlIdUploadPic)
val Activity.ivAddIdPic1: android.widget.ImageView get() = findViewById(R.id.ivAddIdPic1)
val Activity.ivAddIdPic2: android.widget.ImageView get() = findViewById(R.id.ivAddIdPic2)
val Activity.llIdDepositWay: android.widget.LinearLayout get() = findViewById(R.id.llIdDepositWay)
val Activity.tvDepositMoney: android.widget.TextView get() = findViewById(R.id.tvDepositMoney)
val Activity.tvPayDeposit: android.widget.TextView get() = findViewById(R.id.tvPayDeposit)
val Activity.tvBuyVip: android.widget.TextView get() = findViewById(R.id.tvBuyVip)
val Activity.llPayDeposit: android.widget.LinearLayout get() = findViewById(R.id.llPayDeposit)
val Activity.tvPayDepositCost: android.widget.TextView get() = findViewById(R.id.tvPayDepositCost)
val Activity.cbWeChatPay: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.cbWeChatPay)
val Activity.cbAliPay: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.cbAliPay)
val Activity.btNext: android.widget.Button get() = findViewById(R.id.btNext)
