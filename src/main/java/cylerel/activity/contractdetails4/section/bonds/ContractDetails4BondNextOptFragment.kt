/*
 * Shows a bond's next option date in one text view and hides the inflated view until a non-null
 * date is known. updateFromRecordUi caches the latest date in optNextDate. Updates that arrive
 * before the view exists are therefore applied when onCreateViewGuarded inflates it.
 */
package cylerel.activity.contractdetails4.section.bonds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.connection.util.BaseUtils

import control.MktDataChangesSet
import control.Record

import cylerel.activity.contractdetails.BondDataField
import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails4.ContractDetails4BaseFragment
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.util.BaseUIUtil

/**
 * bond section - NEXT OPTION
 */
class ContractDetails4BondNextOptFragment :
    ContractDetails4BaseFragment<ContractDetails4SectionSubscription?>() {

    /**
     * These stay null until onCreateViewGuarded runs.
     */
    var textView: TextView? = null
    /**
     * The last next option value seen, used both as the change check and as the cache for view
     * creation.
     */
    var optNextDate: String? = null
    var contentView: View? = null

    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsData,
        vararg extraData: Any
    ): ContractDetails4SectionSubscription =
        ContractDetails4SectionSubscription(
            key,
            fragLogic,
            contractDetailsData,
            fragLogic.sectionDescriptor
        )


    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.contract_details_4_bond_next_option, group, false)
        textView = v.findViewById<View>(R.id.text_next_option_value) as TextView
        // hidden until a next option date arrives
        val cachedOpt = optNextDate
        // The text is set only for a non-null cached value, and the same check decides between
        // visible and gone.
        if (BaseUtils.isNotNull(cachedOpt)) {
            textView?.text = cachedOpt
        }
        BaseUIUtil.visibleOrGone(v, BaseUtils.isNotNull(cachedOpt))
        contentView = v
        return v
    }

    override fun loggerName(): String {
        return "ContractDetails4BondNextOptFragment"
    }

    override fun updateFromRecordUi(record: Record, set: MktDataChangesSet?) {
        val nextOpt = BondDataField.NEXT_OPTION.value(record)
        // Repeated updates with an unchanged value skip all view work.
        if (!BaseUtils.equals(optNextDate, nextOpt)) {
            optNextDate = nextOpt

            val contentView = contentView
            // Without a view, only the cache changes. With a view, a non-null value sets the text
            // and makes the view visible, while a null value leaves the view as it was.
            if (contentView != null && BaseUtils.isNotNull(nextOpt)) {
                textView?.text = nextOpt
                BaseUIUtil.visibleOrGone(contentView, true)
            }
        }
    }
}
