/*
 * Binds deposit refund application records, showing campus, amount, application and processing
 * times, refund progress and refund type. The progress and type strings are compared with the
 * toString of RefundStatus and RefundType constants, then mapped through valueOf to each
 * constant's label and, for progress, its colour. Tapping the progress text opens
 * ServiceCenterActivity only when the record's progress equals NEED_PEOPLE. clearData empties the
 * list and refreshes it.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.DepositApplyRecordData
import com.fentera.travelclient.common.enums.RefundStatus
import com.fentera.travelclient.common.enums.RefundType
import com.fentera.travelclient.home.ui.customer_service.ServiceCenterActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.intentFor

class DepositApplyAdapter : BaseQuickAdapter<DepositApplyRecordData, BaseViewHolder>(R.layout.item_deposit_apply_record) {
    override fun convert(helper: BaseViewHolder?, item: DepositApplyRecordData?) {
        bindRecord(helper, item)
    }

    protected fun bindRecord(holder: BaseViewHolder?, record: DepositApplyRecordData?) {
        if (record == null) {
            return
        }

        holder?.run {
            setText(R.id.tvCampus, record.campusName)

            // When cost is null, tvDeposit is cleared on this bind.
            record.cost?.let {
                setText(R.id.tvDeposit, "${NumberUtils.formatDecimal(record.cost)}元")
            } ?: setText(R.id.tvDeposit, "")

            // A missing time shows "无" instead of a formatted date, and processTime below follows
            // the same rule.
            if (record.createTime == null) {
                setText(R.id.tvApplyTime, "无")
            } else {
                setText(R.id.tvApplyTime, DateUtils.format(record.createTime))
            }

            if (record.processTime == null) {
                setText(R.id.tvProcessTime, "无")
            } else {
                setText(R.id.tvProcessTime, DateUtils.format(record.processTime))
            }

            // A null progress sets nothing on tvProcessState in this bind. tvProcessWay below
            // differs: it falls back to "无".
            record.applyRefundProgress?.let {
                when (it) {
                    // valueOf runs only for strings that matched a constant, and any other string
                    // takes the else branch and blanks the text.
                    RefundStatus.SUCCESS.toString(), RefundStatus.WAIT.toString(), RefundStatus.CANCEL.toString(), RefundStatus.FAIL.toString() -> {
                        setText(R.id.tvProcessState, RefundStatus.valueOf(it).label)
                        setTextColor(R.id.tvProcessState, Color.parseColor(RefundStatus.valueOf(it).color))
                    }

                    // This gives the same label and colour mapping as the branch above, listed on
                    // its own.
                    RefundStatus.NEED_PEOPLE.toString() -> {
                        setText(R.id.tvProcessState, RefundStatus.valueOf(it).label)
                        setTextColor(R.id.tvProcessState, Color.parseColor(RefundStatus.valueOf(it).color))
                    }

                    else -> {
                        setText(R.id.tvProcessState, "")
                    }
                }
            }

            // The listener is set again on each bind and reads the record of this bind, so a
            // reused row acts on its current record.
            getView<TextView>(R.id.tvProcessState).setOnClickListener {
                if (record.applyRefundProgress == RefundStatus.NEED_PEOPLE.toString()) {
                    mContext.startActivity(mContext.intentFor<ServiceCenterActivity>())
                }
            }

            // A null type shows "无", while a type that matches neither AUTO nor MEMBER shows empty
            // text.
            record.applyRefundType?.let {
                when (it) {
                    RefundType.AUTO.toString(), RefundType.MEMBER.toString() -> {
                        setText(R.id.tvProcessWay, RefundType.valueOf(it).label)
                    }
                    else -> {
                        setText(R.id.tvProcessWay, "")
                    }
                }
            } ?: setText(R.id.tvProcessWay, "无")
        }
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
