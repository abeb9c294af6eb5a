package utils

import AlvoVik.IBKey
import account.AccountAnnotateData
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.icu.util.Currency
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.connection.util.BaseUtils
import com.ib.ibkey.model.IbKeyBaseTransactionModel
import contract.ContractInfo
import contract.SecType
import control.Control
import control.LinksCache
import control.Record
import control.Side
import cylerel.activity.orders.orderconditions.OrderConditionsMessage
import cylerel.activity.tradelaunchpad.TradeLaunchpadUtils
import cylerel.ibkey.model.IBKeyPlatformAccessor
import cylerel.shared.R
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.Config
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.uar.UARDataManager
import cylerel.shared.ui.AccountAnnotateFieldUtil
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.web.RestWebAppDataHolder
import java.util.Locale
import links.ILinksProcessor
import links.LinkData
import links.LinksDescriptor

abstract class SharedUtils {
    companion object
    {
        fun createAndSetupConfigItem(
            context: Context,
            iconResId: Int,
            title: String,
            subtitle: String,
            isEnabled: Boolean,
            onClick: () -> Unit
        ): View
        {
            // Inflating without a parent means the root's XML layout params are not applied here;
            // the view is returned unattached.
            val configItemView =
                LayoutInflater.from(context).inflate(R.layout.page_config_item, null)

            val icon = configItemView.findViewById<ImageView>(R.id.item_icon)
            icon.visibility = View.VISIBLE
            icon.setImageResource(iconResId)
            icon.imageTintList = ColorStateList.valueOf(
                BaseUIUtil.getColorFromTheme(
                    context,
                    android.R.attr.textColorPrimary
                )
            )

            val titleText = configItemView.findViewById<TextView>(R.id.item_title)
            titleText.text = title

            val subtitleText = configItemView.findViewById<TextView>(R.id.item_subtitle)
            subtitleText.text = subtitle
            subtitleText.visibility = View.VISIBLE

            configItemView.setOnClickListener { onClick() }
            configItemView.isEnabled = isEnabled
            // Disabled items stay visible at a quarter opacity, and a disabled view does not fire
            // its click listener from taps.
            configItemView.alpha = if (isEnabled) 1f else 0.25f
            return configItemView
        }

        /**
         * Sets up the given annotation icon with click handling.
         * Sets the icon visible if the data contains an annotation, else visibility is set to GONE.
         * @param iconView icon to be setup with click listener
         * @param clickableView container view which will receive the click event and must contain iconView
         * @param data [AccountAnnotateData] which represents data which would be displayed during annotation icon click
         * @param screen name of the current screen which will be sent for analytics logging, defaults to "Portfolio"
         */
        fun setupAnnotationIconWithClickableContainer(
            iconView: ImageView?,
            clickableView: View?,
            data: AccountAnnotateData?,
            screen: String = "Portfolio"
        ) {
            if (iconView == null || clickableView == null) {
                return
            }
            // Null data or a null condition counts as no annotation. Only a positive condition
            // shows the icon.
            val hasAnnotation = data?.condition()?.let { it > 0 } == true
            iconView.visibility = if (hasAnnotation) View.VISIBLE else View.GONE
            clickableView.isClickable = hasAnnotation
            // With null data the icon stays hidden, and no listener or image is set.
            data ?: return

            clickableView.setOnClickListener {
                AccountAnnotateFieldUtil.onAnnotationClick(
                    data,
                    screen,
                    ""
                )
            }
            clickableView.isClickable = hasAnnotation
            AccountAnnotateFieldUtil.setAnnotationIconImage(iconView, data.condition())
        }

        fun addBoldSpan(spannableStringBuilder: SpannableStringBuilder, wholeMsg: String, boldPartOfMsg: String) {
            // Only the first occurrence is bolded. Its offsets come from wholeMsg, so wholeMsg
            // must match the builder's text.
            val start = wholeMsg.indexOf(boldPartOfMsg)

            if (start != -1) {
                spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, start + boldPartOfMsg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * Adds a ImageSpan to the SpannableStringBuilder if the given drawable exists
         */
        fun addDrawableSpan(spannableStringBuilder: SpannableStringBuilder, drawable: Drawable?, wholeMsg: String) {
            drawable ?: return
            drawable.apply {
                // A drawable's bounds start empty, so it is sized to its intrinsic width and
                // height before the span draws it.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            val matchCharExIdx = wholeMsg.indexOf(" X ")
            if (matchCharExIdx == -1) {
                return
            }
            // The image replaces only the "X" between the two spaces (offset +1, length 1), so
            // both spaces stay as text. The offsets come from wholeMsg, so wholeMsg must match the
            // builder's text.
            spannableStringBuilder.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), matchCharExIdx + 1, matchCharExIdx + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Opens the link type or handles failure if occurred.
         * @param linksDescriptor represents the details of the link to be opened
         */
        @JvmStatic
        fun openLink(linksDescriptor: LinksDescriptor) {
            val type = linksDescriptor.linkType() ?: return
            val linkType: String = type.linkType()
            // A blank link type can neither be looked up in the cache nor requested.
            if (BaseUtils.isNull(linkType)) {
                return
            }
            // On a cache hit the link opens right away on the calling thread. Links are requested
            // only on a miss, and that result is handled on the UI thread because it starts an
            // activity.
            LinksCache.instance().cache()[linkType]?.let { links ->
                openLinkIfPresent(linksDescriptor, links)
            } ?: UARDataManager.getOrRequestLinks(linkType, object : ILinksProcessor {
                override fun onLinks(links: MutableMap<String?, MutableList<LinkData>?>) {
                    BaseTwsPlatform.invokeInUIThread {
                        // A response that lacks this link type opens nothing.
                        openLinkIfPresent(linksDescriptor, links[linkType] ?: emptyList())
                    }
                }

                // A failure is only logged, and no link is opened.
                override fun fail(reason: String?) {
                    S.err("Failed to get links for $linkType. Reason: ${BaseUtils.notNull(reason)}")
                }
            })
        }

        /**
         * Will iterate through the given list of links searching for the link id in the given
         * links descriptor. Will open the link from the list with the matching link id.
         * @param linksDescriptor object that represents the information of the link user wants to open
         * @param links list of links which contain the link represented by link descriptor
         */
        private fun openLinkIfPresent(linksDescriptor: LinksDescriptor, links: List<LinkData>) {
            val descriptorId = linksDescriptor.linkId() ?: return
            // Every link whose id matches is opened, so duplicate ids open more than once.
            links.forEach { link ->
                link.id()?.let {
                    if (it == descriptorId) {
                        openUrl(link)
                    }
                }
            }
        }

        /**
         * Opens the link represented by the link data.
         * An https link is opened in the webview activity inside the app,
         * any other link is opened in the browser.
         * @param linkData object that represents the information of the link user wants to open
         */
        fun openUrl(linkData: LinkData) {
            // if no url or header, do nothing
            val linkUrl = linkData.url() ?: return
            val header = linkData.header() ?: return

            // if there is no activity, don't open a link
            val activity: Activity = SharedFactory.topMostActivity() ?: return
            // Only https goes to the in-app web view, with SSO authentication skipped. Any other
            // scheme, including a missing one, goes to the browser through the SSO path.
            if (BaseLinkUtil.isHTTPSLink(Uri.parse(linkData.url()).scheme)) {
                val intent = Intent(activity, SharedFactory.getClassProvider().getGen2WebViewActivity())
                val webAppData = RestWebAppDataHolder()
                    .title(header)
                    .baseUrl(linkUrl)
                    .skipSsoAuthentication(true)
                intent.putExtra("cylerel.activity.webapp.url.data", webAppData)
                S.log("BaseLinksLogic.openInternalBrowser: $linkUrl", true)
                activity.startActivity(intent)
            } else {
                AssoAuthenticator.openBrowserForSSOLink(
                    activity,
                    linkUrl,
                    header
                )
            }
        }

        /**
         * Returns whether can generate challenge or not
         * Can generate challenge if uuid has not changed & it is activated.
         */
        fun canGenerateTwoFactorChallenge(): Boolean {
            val uuidChanged = Config.isUuidChanged()
            // A challenge needs both an activated app and an unchanged UUID; either one failing
            // returns false.
            return IBKey.isAppActivatedLite(
                        IbKeyBaseTransactionModel.moreLogs(),
                        IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance())
                    ) && !uuidChanged
        }

        /**
         * Returns a formatted CharSequence for the given currency and amount.
         * An empty amount or the "N/A" text is returned as it is.
         * The amount is formatted with the currency symbol; if the currency symbol
         * can not be resolved, only the signed amount is returned.
         * It also handles negative amounts and adds a '+' sign if required.
         *
         * @param currency the currency code to be used for formatting
         * @param amount the amount to be formatted
         * @return a formatted CharSequence with the currency symbol and amount
         */
        @JvmStatic
        @JvmOverloads
        fun getFormattedCurrencySymbolAndAmount(currency: String?, amount: String?, addPlusIfPositive: Boolean = false): CharSequence {
            var result = ""
            val toFormat = amount

            if (toFormat != null) {
                val preprocessedAmount = if (toFormat.isEmpty()) {
                    ""
                } else {
                    // The localized "N/A" text is returned without a sign or symbol.
                    if(BaseUtils.equals(toFormat, L.getString(R.string.N_A))) {
                        toFormat
                    } else {
                        val sb = StringBuilder()
                        toFormat.forEach {
                            if (it.isDigit()) {
                                sb.append(it)
                            }
                        }
                        // Only the digits decide whether a sign is shown. "-0.00" has all-zero
                        // digits, so it gets neither "-" nor "+". A value with no digits at all
                        // also counts as all zeros.
                        val allZeros = sb.all { it == '0' }
                        // The leading '-' is stripped here and re-added through prefix, so it ends
                        // up in front of the currency symbol rather than after it.
                        val isAmountNegative = toFormat[0] == '-'
                        var preprocessedAmount = if (isAmountNegative) toFormat.substring(1) else toFormat

                        val prefix = if (allZeros) {
                            ""
                        } else if(isAmountNegative) {
                            "-"
                        } else if(addPlusIfPositive) {
                            "+"
                        } else {
                            ""
                        }

                        try {
                            val currencySymbol = Currency.getInstance(currency).getSymbol(
                                Locale.getDefault(Locale.Category.FORMAT)) ?: (prefix + preprocessedAmount)

                            preprocessedAmount =
                                if (currencySymbol.length == 1) {
                                    prefix + currencySymbol + preprocessedAmount
                                } else {
                                    prefix + preprocessedAmount + " " + currencySymbol
                                }
                        } catch (e: Exception) {
                            preprocessedAmount = prefix + preprocessedAmount
                        }
                        preprocessedAmount
                    }
                }

                result = preprocessedAmount
            }
            // A null amount ends up as an empty string, and every result goes through
            // forceLTRTextDirection.
            return BaseUIUtil.forceLTRTextDirection(result)
        }

        @JvmStatic
        fun getColorBySide(side: Char?, context: Context): Int {
            val colorAttr =
                if (side == 'B' || side == 'I') {
                    R.attr.fg_blue_100
                }
                else if (side == 'S' || side == 'D') {
                    R.attr.fg_red_100
                }
                else {
                    R.attr.fg_primary
                }

            val color = BaseUIUtil.getColorFromTheme(context, colorAttr)
            return color
        }

        @JvmStatic
        fun colorSideOfDescription(context: Context, description: String?, side: Side?): SpannableString {
            val descText = BaseUtils.notNull(description)
            val descSpannable = SpannableString(descText)

            // colors the first occurrence of the substring, returns whether it was found
            fun colorSubstring(substring: String, side: Side): Boolean {
                // Matching ignores case, so a name matches however it is capitalized in the
                // description.
                val startIndex = descSpannable.indexOf(substring, startIndex = 0, ignoreCase = true)
                if (startIndex == -1) {
                    return false
                }
                val substringColor = getColorBySide(side.code(), context)
                descSpannable.setSpan(ForegroundColorSpan(substringColor), startIndex, startIndex + substring.length, 0)
                return true
            }
            side?.let {
                // longer names are checked first, so a shorter name contained in a longer one is not matched first;
                // only the first found name gets colored
                listOfNotNull(it.name(), it.tradeActionName())
                    .sortedByDescending { name -> name.length }
                    .any { s -> colorSubstring(s, it) }
            }

            return descSpannable
        }

        /**
         * Check whether the context is in Portrait Mode and the device is not a Tablet
         */
        fun isPortraitAndNotTablet(context: Context): Boolean {
            return BaseUIUtil.isPortraitMode(context) && !BaseUIUtil.isTablet()
        }

        fun getDailyPnlAndPercSpannable(
            context: Context,
            pnl: String?,
            percent: String?
        ): SpannableStringBuilder {
            val spannable = SpannableStringBuilder("")
            if(pnl != null) {
                // A null currency makes the symbol lookup throw, so only the sign is added: "12.5"
                // becomes "+12.5". The color is picked from the raw pnl, not from the formatted
                // text.
                val formattedPnl = getFormattedCurrencySymbolAndAmount(null, pnl, true)
                spannable.append(formattedPnl)
                spannable.setSpan(
                    ForegroundColorSpan(
                        BaseUIUtil.getMarketTextColor(pnl, context)
                    ), 0, formattedPnl.length, 0
                )
            }

            if(percent != null && percent.trim().isNotEmpty()) {
                val start = spannable.toString().length
                spannable.append(" ")
                spannable.append(
                    "(${getFormattedCurrencySymbolAndAmount(null, percent, true)})"
                )
                // The color starts after the separating space and covers both parentheses.
                spannable.setSpan(
                    ForegroundColorSpan(
                        BaseUIUtil.getMarketTextColor(percent, context)
                    ), start + 1, spannable.toString().length, 0
                )
            }
            return spannable
        }

        /**
         * Return a short symbol for the given record.
         * This method will return the symbol of the underlying or the symbol of the contract description for cash record
         */
        fun getShortSymbol(record: Record): String {
            val secType = record.secTypeObj()
            val descriptionContract = record.contractDescription1()
            val underlying = record.underlying()
            return getShortSymbol(secType, descriptionContract, underlying)
        }

        /**
         * Return a short symbol for parameters given.
         * This method will return the symbol of the underlying or the symbol of the contract description for cash record
         */
        @JvmStatic
        fun getShortSymbol(
            secType: SecType,
            descriptionContract: String?,
            underlying: String?
        ): String {
            // CASH uses the contract description and every other type uses the underlying. A null
            // value becomes "".
            return (if (secType == SecType.CASH) descriptionContract else underlying) ?: ""
        }

        fun getFormattedLastPriceWithChange(
            record: Record?,
            context: Context
        ): SpannableStringBuilder {
            // Create a SpannableStringBuilder to hold the formatted string
            val formattedString: SpannableStringBuilder = SpannableStringBuilder("")
            record ?: return formattedString
            // Append the last price to the formatted string
            var lastPrice: CharSequence? = TradeLaunchpadUtils.lastPrice(record)
            if (BaseUtils.isNotNull(lastPrice)) {
                formattedString.append(lastPrice)

                // Set the foreground and background colors for the last price
                val mktDataMode =
                    BaseUIUtil.getMktDataShowMode(record, record.getExchangeOrListingExchange(), false)
                val fg_color = BaseUIUtil.getShowModeFgColor(
                    mktDataMode,
                    -1,
                    true,
                    context
                )
                // -1 was passed as the default color, so -1 here means the mode has no color to
                // apply.
                if (fg_color != -1) {
                    formattedString.setSpan(
                        ForegroundColorSpan(fg_color), 0, formattedString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                val bg_color = BaseUIUtil.getShowModeBgColor(
                    mktDataMode,
                    -1,
                    true,
                    context
                )
                if (bg_color != -1) {
                    formattedString.setSpan(
                        BackgroundColorSpan(bg_color), 0, formattedString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            // Append the price change (if any) to the formatted string
            val change = record.changePrice()
            if (change != null && change.length != 0) {
                val changeColor: Int = BaseUIUtil.changeTextColor(
                    record.mktDataAvailability(),
                    change,
                    context
                )
                formattedString.append(" ")
                val formattedChange = BaseUIUtil.forceLTRTextDirection(BaseUIUtil.createPipsPrice(
                    change,
                    record.priceRenderingHint(),
                    false))

                formattedString.append(formattedChange)
                // The span start is measured back from the end, so it covers just the appended
                // change and not the price or the space.
                formattedString.setSpan(
                    ForegroundColorSpan(changeColor), formattedString.length - formattedChange.length,
                    formattedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Append the halted string (if any) to the formatted string
            var halted = TradeLaunchpadUtils.changeTextWithHalted(record)
            if (halted != null && halted.length != 0) {
                // The color is computed from the bare halted text, before the parentheses and
                // leading space are added.
                val changeColor: Int =
                    BaseUIUtil.changeTextColor(record.mktDataAvailability(), halted, context)
                halted = " (" + BaseUIUtil.forceLTRTextDirection(halted) + ")"
                formattedString.append(halted)
                formattedString.setSpan(
                    ForegroundColorSpan(changeColor), formattedString.length - halted.length,
                    formattedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Return the formatted string
            return formattedString
        }

        fun getFormattedSymbolExchange(
            symbol: String?,
            exchange: CharSequence?
        ): CharSequence {
            var newSymbol: CharSequence =
                SpannableStringBuilder("")
            // A blank symbol yields an empty result even when an exchange is given.
            if (symbol.isNullOrBlank()) {
                return newSymbol
            } else {
                (newSymbol as SpannableStringBuilder).append(symbol)
                (newSymbol as SpannableStringBuilder).setSpan(
                    StyleSpan(Typeface.BOLD),
                    newSymbol.length - symbol.length,
                    newSymbol.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // With no exchange, the bold symbol is returned without the LTR forcing applied below.
            if (exchange.isNullOrBlank()) {
                return newSymbol
            }
            // When the symbol already ends with the exchange, that tail is cut off so the exchange
            // appears once, in text scaled to 0.75. subSequence of a SpannableStringBuilder keeps
            // the bold span.
            if (newSymbol.endsWith(exchange)) {
                newSymbol = newSymbol.subSequence(0, newSymbol.length - exchange.length)
                newSymbol = SpannableStringBuilder(newSymbol)
            }
            newSymbol =
                SpannableStringBuilder(newSymbol).append(" ")
                    .append(exchange)
            (newSymbol as SpannableStringBuilder)
                .setSpan(
                    RelativeSizeSpan(0.75f),
                    newSymbol.length - exchange.length,
                    newSymbol.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            newSymbol = BaseUIUtil.forceLTRTextDirection(newSymbol)
            return newSymbol
        }

        fun getExchangeTimeZoneForConIdEx(conIdEx: String, callback: (String?) -> Unit) {
            val record = Control.instance().getRecord(conIdEx)
            val exchangeTimeZone = record.exchangeTimezone()
            // When the time zone is already known, the callback runs at once. Otherwise it is left
            // to ExchangeTimeZoneListener on the subscribed record.
            if (exchangeTimeZone == null) {
                record.subscribe(ExchangeTimeZoneListener(callback))
            } else {
                callback(exchangeTimeZone)
            }
        }

        fun getFileNameFromUrl(url: String): String {
            // return the string after the last slash but before the question mark
            val afterSlash = url.substringAfterLast("/");
            // The query is dropped but a fragment is not, so "a/b/report.pdf?v=2" gives
            // "report.pdf". A string without a slash is kept whole.
            return afterSlash.substringBefore("?");
        }

        fun getLongSymbolFromRecord(record: Record): String {
            return ContractInfo.getDescription(
                record.conidExchObj(),
                record.secType(),
                record.underlying(),
                record.contractDescription1(),
                record.contractDescription2(),
                record.contractDescription4(),
                record.companyName(),
                record.isEventTrading
            ).toString()
        }

        // Puts an ImageSpan at the indicated placeholder, sized according to the given text size and scale.
        fun setImageSpanAtPlaceHolder(spannableStringBuilder: SpannableStringBuilder, textSize: Int, scale: Float, iconPlaceholder: String, iconId: Int, tint: Int, context: Context): SpannableStringBuilder {
            val drawable = AppCompatResources.getDrawable(context, iconId) ?: return spannableStringBuilder
            val start = spannableStringBuilder.indexOf(iconPlaceholder)
            if (start == -1) {
                return spannableStringBuilder
            }

            drawable.setTint(tint)
            // This is height over width, so dividing the target height by it keeps the aspect
            // ratio. For example, textSize 40 and scale 1.5 give h 60, and an icon 48 wide and 24
            // high has ratio 0.5, so w is 120.
            val whRatio = drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth
            val size = textSize * scale
            val w: Int = (size / whRatio).toInt()
            val h: Int = (size).toInt()
            drawable.setBounds(0, 0, w, h)
            val imageSpan = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
            // Only the second character of the placeholder is replaced by the icon, so the
            // placeholder needs at least two characters. For " X " the icon covers the X and both
            // spaces stay.
            spannableStringBuilder.setSpan(imageSpan, start + 1, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableStringBuilder
        }

        /**
         * Given a list of order descriptions, combines them line by line separated with an OR
         */
        @JvmStatic
        fun formatOrderDescriptionListForOcaPostOrder(orderDescriptionList: List<String>, context: Context): SpannableStringBuilder {
            val spannableStringBuilder =            SpannableStringBuilder("")
            orderDescriptionList.forEachIndexed { index, orderDescription ->
                spannableStringBuilder.append(orderDescription)

                // No separator follows the last item, and an empty list gives an empty builder.
                if(index != orderDescriptionList.size - 1){
                    spannableStringBuilder.append("\n")

                    val desc =
                        L.getString(R.string.OR_LOWER_CASE)
                    spannableStringBuilder.append(desc).append(" ")
                    // lastIndex is the trailing space, so the span covers the "or" text plus that
                    // space. For example, ["A", "B"] gives "A\nor B" with "or " tinted.
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(
                            BaseUIUtil.getColorFromTheme(
                                context,
                                R.attr.fg_tertiary
                            )
                        ), spannableStringBuilder.lastIndex - desc.length, spannableStringBuilder.lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return spannableStringBuilder
        }

        /**
         * It requires a message with OrderConditionsMessage structure and then returns a summarize
         * text with the type of if order and number of conditions. Example:
         * "Submit if 1" means there is one condition.
         * OrderConditionsMessage return by deserialize some string to that format if the string has
         * any error, parsing the content will become null.
         */
        fun getOrderConditionsSummaryMessageFromJson(content: String?): String? {
            val message = content
                ?.let {
                    // Blank content, unparseable content, a missing orderConditions or an empty
                    // condition list all give null.
                    if (it.isBlank()) return null

                    it.parseFromJson(OrderConditionsMessage::class.java)
                } ?: return null
            val ifOrder = message.orderConditions ?: return null

            if (ifOrder.conditionList.isEmpty()) return null

            // The condition count follows the localized prefix after a space, e.g. "Submit if 1"
            // for one condition.
            val result = (if(ifOrder.isCancelOrder) R.string.CANCEL_IF else R.string.SUBMIT_IF)
                .let(L::getString) + " " + ifOrder.conditionList.size
            return BaseUIUtil.forceLTRTextDirection(result).toString()
        }
    }
}
