package cylerel.activity.calendar;

import cylerel.activity.base.BaseSingleFragmentActivity;

/**
 * The calendar screen (link tool "cld"): the calendar web app, with the web-app data holder of
 * the start intent.
 */
public class CalendarActivity extends BaseSingleFragmentActivity<CalendarFragment> {

    @Override
    public CalendarFragment createFragment() {
        final CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
