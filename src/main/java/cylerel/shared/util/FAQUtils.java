/*
 * Opens help pages in the FAQ web-app activity. The setupViewForFAQ_WL overloads wire a click on a
 * view to openFaq, or hide the view when the allow predicate fails. The openFaq overloads supply
 * missing arguments, find the topmost activity and start the intent built by openFaqPrepareIntent.
 * That method combines the base URL from getFaqBaseUrl with the tag as the relative URL inside a
 * RestWebAppDataHolder. openFaqContainerIntent instead builds the same activity intent from a full
 * URL plus query parameters.
 */
package cylerel.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.connection.util.BaseUtils;

import control.AllowedFeatures;
import control.Control;

import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.MiscUrlStorage;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import utils.S;

public abstract class FAQUtils {
    /**
     * The argument is ignored. The predicate is true only for builds that are not white-labeled.
     */
    public static final Predicate s_showFAQBuildCriteria = (o) -> !Control.whiteLabeled();

    public static String fixConvTag() {
        // Returns the FAQ tag for the conversion topic, chosen by the global-trader feature.
        return AllowedFeatures.globalTrader() ? "globaltrader_fxconv" : "fxconv_impact";
    }

    public static void setupViewForFAQ_WL(View view, String tag) {
        setupViewForFAQ_WL(view, tag, null);
    }

    public static void setupViewForFAQ_WL(View view, final String tag, Integer titleId) {
        setupViewForFAQ_WL(view, tag, titleId, false);
    }

    public static void setupViewForFAQ_WL(View view, final String tag, Integer titleId, boolean isTransparentResource) {
        // The title resource is resolved only when the view is clicked. A null titleId leaves the
        // page without a title.
        setupViewForFAQ(view, s_showFAQBuildCriteria, v -> openFaq(tag, titleId != null ? L.getString(titleId) : null, isTransparentResource));
    }

    public static void setupViewForFAQ(View view, Predicate faqAllowPredicate, View.OnClickListener clickListener) {
        if (view != null) {
            // The predicate is tested with null, so it must decide without an argument.
            if (faqAllowPredicate.test(null)) {
                view.setOnClickListener(clickListener);
            } else {
                // When FAQ is not allowed, the view is hidden instead of left without a click
                // handler.
                BaseUIUtil.visibleOrGone(view, false);
            }
        }
    }

    public static void openFaq(String tag, int titleResId) {
        // A resource id of 0 means no title.
        openFaq(tag, titleResId == 0 ? null : L.getString(titleResId));
    }

    public static void openFaq(String tag, String title) {
        openFaq(tag, title, false);
    }

    public static void openFaq(String tag, String title, boolean isTransparentResource) {
        // Needs a visible activity. If none is on top, the failure is logged and nothing opens.
        Activity activity = SharedFactory.topMostActivity();
        if (activity != null ) {
            openFaq(activity, tag, title, isTransparentResource);
        } else {
            S.err("LinksUtils.openFAQ Failed to open FAQ page '" + tag + "' due absent activity");
        }
    }

    public static void openFaq(Context ctx, String tag, String title, boolean isTransparentResource) {
        ctx.startActivity(openFaqPrepareIntent(ctx, tag, title, null, isTransparentResource));
    }

    public static Intent openFaqPrepareIntent(Context ctx, String tag, String title, List displayRules) {
        return openFaqPrepareIntent(ctx, tag, title, displayRules, false);
    }

    /**
     * The intent is null when no base URL can be found. Otherwise it carries the data holder and
     * the transparency flag as extras.
     */
    public static Intent openFaqPrepareIntent(Context ctx, String tag, String title, List displayRules, boolean isTransparentResource) {
        String url = getFaqBaseUrl();
        if (BaseUtils.isNotNull(url)) {
            Intent xIntent =  new Intent(ctx, SharedFactory.getClassProvider().getFAQWebAppActivity());
            RestWebAppDataHolder dataHolder = new RestWebAppDataHolder()
                    .baseUrl(url)
                    .relUrl(tag)
                    .title(title)
                    .displayRules(displayRules);
            xIntent.putExtra(  "cylerel.activity.webapp.url.data", dataHolder);
            xIntent.putExtra("cylerel.activity.transparent", isTransparentResource);
            return xIntent;
        } else {
            S.err(String.format("'%s' misc url is missing using! Couldn't open FAQ page for '%s' tag.", "faq_tag", tag));
            return null;
        }
    }

    public static String getFaqBaseUrl() {
        // new mechanics for links in faq uses server response
        // then old mechanics for embedded links in faq uses misc urls
        // and at last it use old hardcoded value of base url
        String l = Config.INSTANCE.serverLinksUrl("faq");
        // The lookup order is: the link from the server response, then the stored misc FAQ URL,
        // then the built-in default passed to miscUrlOrFallback.
        return BaseUtils.isNull(l)?
                LinksUtils.miscUrlOrFallback(MiscUrlStorage.faqBaseUrl(), "https://faq.example/portal.proxy/v1/portal/faq/tag/"):
                l;
    }

    /**
     * Uses url as the base URL with no tag and no check for null. It attaches the query map and
     * sets no transparency extra.
     */
    public static Intent openFaqContainerIntent(Context ctx, String url, String title, List displayRules, Map queryMap) {
        Intent xIntent =  new Intent(ctx, SharedFactory.getClassProvider().getFAQWebAppActivity());
        RestWebAppDataHolder dataHolder = new RestWebAppDataHolder()
                .baseUrl(url)
                .title(title)
                .displayRules(displayRules)
                .uriQuery(queryMap);

        xIntent.putExtra(  "cylerel.activity.webapp.url.data", dataHolder);
        return xIntent;
    }
}
