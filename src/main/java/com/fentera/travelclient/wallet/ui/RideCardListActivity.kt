/*
 * Lists the ride cards loaded by RideCardViewModel, selects the first card by default, and lets
 * the user pick another card and buy it through PayActivity. The list observer and item clicks
 * both write the shared selection (selectedUuid, selectedCost), and the buy button reads it. The
 * screen clears WalletRefreshFlag on start and closes itself on resume once the flag is set again.
 * It also closes when the message dialog is closed.
 */
package com.fentera.travelclient.wallet.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.binding.RideCardDetailsBinding
import com.fentera.travelclient.common.base.BaseBindingActivity
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.pay.PayActivity
import com.fentera.travelclient.wallet.ui.adapter.RideCardListAdapter
import com.fentera.travelclient.wallet.viewmodel.RideCardViewModel
import com.fentera.travelclient.widget.MessageDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RideCardListActivity : BaseBindingActivity<RideCardDetailsBinding>() {

    private lateinit var cardAdapter: RideCardListAdapter
    private lateinit var dialog: MessageDialog
    private val viewModel by lazy { ViewModelProvider(this)[RideCardViewModel::class.java] }

    /**
     * Both fields are always set together from the same card, first by the list observer and then
     * by item clicks.
     */
    private var selectedUuid: String? = null
    private var selectedCost: Double? = null

    override fun createBinding(): RideCardDetailsBinding {
        return RideCardDetailsBinding.inflate(layoutInflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The flag is cleared here so that onResume only finishes the screen when the flag is set
        // again after this screen opened.
        WalletRefreshFlag.refreshNeeded = false
        setToolBar(binding.toolbar, binding.tvToolbarTitle, "")
        cardAdapter = RideCardListAdapter()
        binding.rvRideCard.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        cardAdapter.bindToRecyclerView(binding.rvRideCard)
        dialog = MessageDialog(this)
        bindListeners()
        initLoadingDialog()
        // Either the list observer or the error observer hides the loading indicator.
        showLoading()
        viewModel.loadRideCards()
    }

    override fun onResume() {
        super.onResume()
        if (WalletRefreshFlag.refreshNeeded) { finish() }
    }

    private fun bindListeners() {
        dialog.setCloseListener(object : MessageDialog.OnCloseListener {
            // The dialog is only shown for an empty list or a load error, so closing it leaves the
            // screen.
            override fun onClose() { finish() }
        })
        
        cardAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The position indexes the adapter's current data, which holds the RideCardData
                // list set by the observer.
                val item = adapter!!.data[position] as RideCardData
                selectedUuid = item.uuid
                cardAdapter.setSelectedUuid(selectedUuid)
                // The cost is shown as a Double's text, so a whole cost of 10 displays as "10.0".
                selectedCost = item.cost.toDouble()
                binding.tvCost.text = "$selectedCost"
                showRemark(item.remark)
            }
        })
        
        binding.btBuy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PayActivity.startRideCard(this@RideCardListActivity, selectedCost!!, selectedUuid!!)
            }
        })
    }

    override fun initListener() {
        viewModel.rideCards.observe(this, { cards ->
            if (!cards.isNullOrEmpty()) {
                cardAdapter.setNewData(cards)
                // Preselecting the first card gives the buy button a cost and uuid before any item
                // is tapped.
                selectedCost = cards[0].cost.toDouble()
                selectedUuid = cards[0].uuid
                binding.tvCost.text = "$selectedCost"
                showRemark(cards[0].remark)
                setShow(binding.flRoot, true)
            } else {
                setShow(binding.flRoot, false)
                // With no cards, the content is hidden and the dialog is shown, and closing that
                // dialog finishes the screen.
                dialog.showMessage("")
            }
            hideLoading()
        })
        
        viewModel.rideCardsError.observe(this, {
            dialog.showMessage(it?.errorMessage)
            setShow(binding.flRoot, false)
            hideLoading()
        })
    }

    private fun showRemark(remark: String?) {
        // The text is cleared for a null or empty remark so the previous card's remark does not
        // stay visible.
        if (remark.isNullOrEmpty()) { binding.tvContent.text = ""; return }
        binding.tvContent.text = remark
    }

}
