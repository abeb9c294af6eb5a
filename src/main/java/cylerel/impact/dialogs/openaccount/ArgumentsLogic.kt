/*
 * Fills the feature list shown on the complete-application sheet. initUi hides the footnote when
 * impact global is allowed and attaches an ArgumentAdapter. The adapter filters the Argument enum
 * by two feature flags and binds each remaining entry's icon and text into an inflated row.
 */
package cylerel.impact.dialogs.openaccount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import control.AllowedFeatures
import control.Control
import cylerel.shared.R

abstract class ArgumentsLogic {
    class ArgumentAdapter(
        private val inflater: LayoutInflater
    ) : RecyclerView.Adapter<ArgumentAdapter.ArgumentViewHolder>() {

        /**
         * The list is computed once when the adapter is built, so later flag changes only show up
         * with a new adapter. Items keep enum declaration order. For example, with
         * allowImpactGlobal true and globalTrader false, the list is TRADE_IN_135_MARKETS,
         * NO_MINIMUM_BALANCES and IMPACT. With allowImpactGlobal false and globalTrader true, it
         * is ZERO_COMMISSIONS, NO_MINIMUM_BALANCES, FRACTIONAL_SHARES and AWARD_WINNING.
         */
        private val argumentList = run {
            val allowImpactGlobal = Control.instance().allowedFeatures().allowImpactGlobal()
            val globalTrader = AllowedFeatures.globalTrader()
            Argument.values().filter {
                it.isVisible(
                    allowImpactGlobal,
                    globalTrader,
                )
            }
        }

        override fun getItemCount(): Int {
            return argumentList.size
        }

        /**
         * There is only one row type, so viewType is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArgumentViewHolder {
            return ArgumentViewHolder(inflater)
        }

        override fun onBindViewHolder(holder: ArgumentViewHolder, position: Int) {
            val argument = argumentList[position]
            holder.iconIV.setImageResource(argument.iconId)
            holder.textTV.setText(argument.textId)
        }

        class ArgumentViewHolder(
            inflater: LayoutInflater
        ) : RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.impact_complete_application_argument,
                null
            )
        ) {
            /**
             * The row layout must provide imageView and textView, which are looked up once per
             * holder.
             */
            internal val iconIV: ImageView =
                this.itemView.findViewById(R.id.imageView)

            internal val textTV: TextView =
                this.itemView.findViewById(R.id.textView)
        }
    }

    /**
     * Each constant pairs a drawable with a string and decides its own visibility from the two
     * flags.
     */
    enum class Argument(
        @DrawableRes internal val iconId: Int,
        @StringRes internal val textId: Int
    ) {
        ZERO_COMMISSIONS(
            R.drawable.ic_zero_commissions,
            R.string.IMPACT_ZERO_COMMISSIONS
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return !allowImpactGlobal
            }
        },
        TRADE_IN_135_MARKETS(
            R.drawable.ic_impact_global,
            R.string.IMPACT_TRADE_IN_135_MARKETS
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return allowImpactGlobal
            }
        },
        NO_MINIMUM_BALANCES(
            R.drawable.ic_money_bag,
            R.string.IMPACT_NO_MINIMUM_BALANCES
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return true
            }
        },
        FRACTIONAL_SHARES(
            R.drawable.ic_impact_pizza_slice,
            R.string.IMPACT_TRADE_FRACTIONAL_SHARES
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return !allowImpactGlobal
            }
        },
        IMPACT(
            R.drawable.ic_donut_with_heart,
            R.string.IMPACT_MAKE_AN_IMPACT_WITH_INVESTMENT
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return !globalTrader
            }
        },
        AWARD_WINNING(
            R.drawable.ic_impact_award,
            R.string.IMPACT_COMPLETE_APPLICATION_AWARD_WINNING
        ) {
            override fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean {
                return globalTrader
            }
        };

        /**
         * Overridden by every constant. NO_MINIMUM_BALANCES is the only one that ignores both
         * flags.
         */
        internal abstract fun isVisible(allowImpactGlobal: Boolean, globalTrader: Boolean): Boolean
    }

    companion object {
        fun initUi(rootView: View) {
            // The footnote is hidden under the same flag that swaps ZERO_COMMISSIONS and
            // FRACTIONAL_SHARES for TRADE_IN_135_MARKETS.
            if (Control.instance().allowedFeatures().allowImpactGlobal()) {
                rootView.findViewById<View>(R.id.footnote).visibility = View.GONE
            }

            val argumentRecyclerView =
                rootView.findViewById<RecyclerView>(R.id.argumentRecyclerView)

            // Each call attaches a new adapter built with an inflater from the root view's
            // context.
            argumentRecyclerView.adapter =
                rootView.context
                    .let { context ->
                        LayoutInflater.from(context)
                    }.let { inflater ->
                        ArgumentAdapter(inflater)
                    }
        }
    }
}
