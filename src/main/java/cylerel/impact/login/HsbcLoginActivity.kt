/*
 * Shows the HSBC login screen: a swipeable carousel, one page per CarouselPage entry, with tab
 * dots and start/end chevrons, plus an optional region picker. TabLayoutMediator ties the tabs to
 * the pager. Tab selection updates currentIndex, which both chevrons read and which is saved
 * across recreation. Page backgrounds are built once, on first bind, by loading each page image at
 * a fixed size, mirroring it for RTL and painting a white polygon over it. Region changes flow
 * from a bottom-sheet dialog through changeRegionListener into Config and the label.
 */
package cylerel.impact.login

import amc.util.TwsColor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cylerel.activity.config.LoginOptionsActivity
import cylerel.app.Client
import cylerel.app.R
import cylerel.app.TwsPlatform
import cylerel.impact.welcome.CarouselPage
import cylerel.shared.activity.login.SelectRegionBottomSheetDialogFragment
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.i18n.L
import cylerel.shared.persistent.Config
import cylerel.shared.ui.component.ChevronView
import cylerel.shared.util.BaseUIUtil
import utils.inflate
import utils.S

class HsbcLoginActivity : ImpactLoginActivity() {

    companion object {
        /**
         * A single list shared by the adapter count, page binding and background building, so
         * position i means the same page everywhere.
         */
        private val PAGES = CarouselPage.getPages()
        private const val CURRENT_INDEX_INTENT_KEY = "intent_key_current_index"
        /**
         * The pixel size every page image is loaded at; getPathForBitmap's coordinates are in this
         * space too.
         */
        private const val ORIGINAL_BACKGROUND_WIDTH = 780
        private const val ORIGINAL_BACKGROUND_HEIGHT = 1028
    }

    private lateinit var m_indicator: TabLayout
    private lateinit var m_viewPager: ViewPager2
    private lateinit var m_startChevron: ChevronView
    private lateinit var m_endChevron: ChevronView
    private lateinit var m_selectedRegion: TextView
    private lateinit var m_adapter: ViewPagerAdapter

    private var m_chevronColorActive = 0
    private var m_chevronColorDisabled = 0

    /**
     * Mirrors the selected tab position; the chevrons use it to decide whether a neighbour page
     * exists.
     */
    private var currentIndex = 0

    /**
     * A cache with one bitmap per PAGES entry in the same order, filled on first use. It is also
     * the lock object for getCalculatedBackground.
     */
    private var calculatedBackgroundImages: ArrayList<Bitmap> = ArrayList()

    /**
     * A null provider is ignored. Otherwise the region code is persisted, the label is updated and
     * the login subscription's destroyDhRestIfNeeded is called.
     */
    private val changeRegionListener = object : SelectRegionBottomSheetDialogFragment.ISelectRegionListener {
        override fun onSelected(provider: OauthRegionProvider?) {
            provider?.let {
                Config.hsbcRegionCode(provider.regionCode)
                m_selectedRegion.text = provider.displayName
                Client.instance().loginSubscription().destroyDhRestIfNeeded()
                S.log("HSBC region changed to $provider", true)
            }
        }
    }

    override fun provideLoginLogic(): HsbcLoginActLogic {
        return HsbcLoginActLogic(this)
    }

    /**
     * Re-running the setup on resume refreshes the label from the stored region and re-wires the
     * change button.
     */
    override fun onResumeGuarded() {
        super.onResumeGuarded()

        setupRegionSelector()
    }

    override fun getThemeId(): Int {
        return R.style.Theme_ImpactBase_Light_HSBC
    }

    /**
     * Lets the layout draw behind a transparent status bar.
     */
    override fun initStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    public override fun onCreateGuarded(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreateGuarded(savedInstanceState)

        m_chevronColorActive = BaseUIUtil.getColorFromTheme(this, R.attr.impact_fg_strong)
        m_chevronColorDisabled = BaseUIUtil.getColorFromTheme(this, R.attr.impact_fg_disabled)

        m_viewPager = findViewById(R.id.view_pager)
        m_indicator = findViewById(R.id.indicator)
        m_startChevron = findViewById(R.id.chevron_start)
        m_endChevron = findViewById(R.id.chevron_end)
        m_selectedRegion = findViewById(R.id.selected_region)

        m_adapter = ViewPagerAdapter()
        m_viewPager.adapter = m_adapter

        // indicator tabs only show the current page and are not clickable
        TabLayoutMediator(
            m_indicator, m_viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, _: Int ->
                tab.view.isClickable = false
            }).attach()

        // Both a missing bundle and a missing key give 0, the first page.
        currentIndex = (savedInstanceState?.getInt(CURRENT_INDEX_INTENT_KEY)) ?: 0

        // Fires for swipes (through the mediator) and for chevron clicks alike, so this is the one
        // place currentIndex changes.
        m_indicator.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentIndex = tab.position
                setChevronColorsDependingOnIndex()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Selecting the neighbouring tab moves the pager via the mediator. The bounds checks make
        // each chevron a no-op at its end: with 3 tabs at index 2, the end chevron does nothing.
        m_startChevron.setOnClickListener {
            if (currentIndex > 0) {
                m_indicator.getTabAt(currentIndex - 1)?.select()
            }
        }
        m_endChevron.setOnClickListener {
            if ((currentIndex + 1) < m_indicator.tabCount) {
                m_indicator.getTabAt(currentIndex + 1)?.select()
            }
        }

        setChevronColorsDependingOnIndex()

        setupRegionSelector()
    }

    /**
     * When the selector is disabled, the container is hidden and nothing else is wired. When
     * enabled, a dialog still attached after recreation is looked up by its tag and given the
     * current listener, because the listener object belongs to this activity instance.
     */
    private fun setupRegionSelector() {
        val showRegionSelector = Config.hsbcShowRegionSelector()

        findViewById<View?>(R.id.select_region_container)?.visibility = if (showRegionSelector) View.VISIBLE else View.GONE
        if (showRegionSelector) {
            m_selectedRegion.text = OauthRegionProvider.findLocalRegionOrDefault().displayName
            findViewById<View>(R.id.change_region).setOnClickListener {
                showRegionSelector()
            }

            // This tag must match the one used in showRegionSelector, or a restored dialog would
            // keep no listener.
            val dialog = supportFragmentManager.findFragmentByTag("SELECT.REGION.BOTTOM.SHEET.DIALOG.FRAGMENT")
            if (dialog != null) {
                // re-attach the listener to an already shown dialog
                (dialog as SelectRegionBottomSheetDialogFragment).regionSelectionListener = changeRegionListener
            }
        }
    }

    /**
     * Also reached from HsbcLoginActLogic.onLoginClick when no region has been chosen.
     */
    override fun showRegionSelector() {
        val dialog = SelectRegionBottomSheetDialogFragment.newInstance()
        dialog.regionSelectionListener = changeRegionListener
        dialog.show(supportFragmentManager, "SELECT.REGION.BOTTOM.SHEET.DIALOG.FRAGMENT")
    }

    override fun onSaveInstanceStateGuarded(outState: Bundle?) {
        super.onSaveInstanceStateGuarded(outState)

        // Read back in onCreateGuarded.
        outState?.putInt(CURRENT_INDEX_INTENT_KEY, currentIndex)
    }

    override fun contentLayoutId(): Int {
        return R.layout.hsbc_login_activity
    }

    /**
     * Back leaves the login screen by finishing it and then destroying the app through
     * TwsPlatform.
     */
    override fun onBackPressed() {
        finish()
        TwsPlatform.instanceNonNull().destroyApp(true)
    }

    /**
     * Uses the same bounds as the chevron click handlers. For example, with 4 tabs at index 0,
     * start is disabled and end is active.
     */
    private fun setChevronColorsDependingOnIndex() {
        if (currentIndex > 0) {
            m_startChevron.color(m_chevronColorActive)
        } else {
            m_startChevron.color(m_chevronColorDisabled)
        }

        if ((currentIndex + 1) < m_indicator.tabCount) {
            m_endChevron.color(m_chevronColorActive)
        } else {
            m_endChevron.color(m_chevronColorDisabled)
        }
    }

    override fun supportsAutofill(): Boolean {
        return false
    }

    override fun initToolbar(toolbarResInt: Int) {
        // we have no toolbar
    }

    /**
     * The first call builds every background. Later calls read the cache, and an out-of-range
     * index returns null so the ImageView shows nothing. If PAGES is empty, the cache stays empty
     * and is rebuilt on each call.
     */
    private fun getCalculatedBackground(index: Int): Bitmap? {
        synchronized(calculatedBackgroundImages) {
            if (calculatedBackgroundImages.isEmpty()) {
                calculatedBackgroundImages = calculateBackgrounds()
            }
            return if (index < 0 || index >= calculatedBackgroundImages.size) null
            else calculatedBackgroundImages[index]
        }
    }

    /**
     * In RTL each image is flipped horizontally by a -1 x-scale. Otherwise it is copied as a
     * mutable ARGB_8888 bitmap so the Canvas can draw on it. The same path and white fill are used
     * for every page.
     */
    private fun calculateBackgrounds(): ArrayList<Bitmap> {
        val calculatedBackgrounds = ArrayList<Bitmap>()
        val isRtl = BaseUIUtil.isInRtl()
        val path = getPathForBitmap(isRtl)
        val paint = Paint().apply {
            style = Paint.Style.FILL
            color = TwsColor.WHITE
        }
        for (page in PAGES) {
            val base = BaseUIUtil.loadImageFromResourceForSize(resources, page.imageResource(), ORIGINAL_BACKGROUND_WIDTH, ORIGINAL_BACKGROUND_HEIGHT)
            val image = if (isRtl) {
                val matrix = Matrix()
                matrix.preScale(-1f, 1f)
                Bitmap.createBitmap(base, 0, 0, ORIGINAL_BACKGROUND_WIDTH, ORIGINAL_BACKGROUND_HEIGHT, matrix, false)
            } else {
                base.copy(Bitmap.Config.ARGB_8888, true)
            }
            Canvas(image).drawPath(path, paint)
            calculatedBackgrounds.add(image)
        }
        return calculatedBackgrounds
    }

    /**
     * The LTR polygon runs from the implicit start (0,0) to (260,0), (0,260), (780,1028) and
     * (0,1028), then closes, since 780/3 is 260. This fills a small top-left corner triangle plus
     * a diagonal wedge down to the bottom-left. The RTL branch gives the horizontal mirror:
     * (780,0), (520,0), (780,260), (0,1028), (780,1028).
     */
    private fun getPathForBitmap(isRtl: Boolean): Path {
        val path = Path()
        if (isRtl) {
            path.moveTo(ORIGINAL_BACKGROUND_WIDTH.toFloat(), 0f)
            path.lineTo(2f * ORIGINAL_BACKGROUND_WIDTH / 3f, 0f)
            path.lineTo(ORIGINAL_BACKGROUND_WIDTH.toFloat(), ORIGINAL_BACKGROUND_WIDTH / 3f)
            path.lineTo(0f, ORIGINAL_BACKGROUND_HEIGHT.toFloat())
            path.lineTo(ORIGINAL_BACKGROUND_WIDTH.toFloat(), ORIGINAL_BACKGROUND_HEIGHT.toFloat())
        } else {
            path.lineTo(ORIGINAL_BACKGROUND_WIDTH / 3f, 0f)
            path.lineTo(0f, ORIGINAL_BACKGROUND_WIDTH / 3f)
            path.lineTo(ORIGINAL_BACKGROUND_WIDTH.toFloat(), ORIGINAL_BACKGROUND_HEIGHT.toFloat())
            path.lineTo(0f, ORIGINAL_BACKGROUND_HEIGHT.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Holds the title, description and background views of one carousel page, and registers
     * LoginOptionsActivity's backdoor click listener on the wl_logo view.
     */
    inner class LoginPageViewHolder(pageView: View) : RecyclerView.ViewHolder(pageView) {
        val m_title: TextView = pageView.findViewById(R.id.title_text)
        val m_description: TextView = pageView.findViewById(R.id.title_description)
        val m_backgroundImage: ImageView = pageView.findViewById(R.id.background_image)

        init {
            LoginOptionsActivity.addBackdoorClickListener(pageView.findViewById(R.id.wl_logo))
        }

        /**
         * An index outside PAGES leaves the views as they were. Otherwise texts come from the
         * page's resource ids and the background from the shared cache.
         */
        fun onBindViewHolder(index: Int) {
            if (index < 0 || index >= PAGES.size) {
                return
            }
            m_title.text = L.getString(PAGES[index].titleResId())
            m_description.text = L.getString(PAGES[index].descriptionResId())
            m_backgroundImage.setImageBitmap(getCalculatedBackground(index))
        }
    }

    /**
     * The item count equals PAGES.size, so the mediator creates exactly one indicator tab per
     * page.
     */
    inner class ViewPagerAdapter : RecyclerView.Adapter<LoginPageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginPageViewHolder {
            return LoginPageViewHolder(parent.inflate(R.layout.hsbc_login_carousel_page))
        }

        override fun onBindViewHolder(holder: LoginPageViewHolder, index: Int) {
            holder.onBindViewHolder(index)
        }

        override fun getItemCount(): Int {
            return PAGES.size
        }
    }
}
