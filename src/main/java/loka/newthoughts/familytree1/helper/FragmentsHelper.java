/*
 * Wires an action bar's tab navigation to a ViewPager so that each follows the other.
 * setupFragments adds three tabs that share one listener, which moves the pager to the chosen
 * tab's position. A page-change listener selects the matching tab when the user swipes.
 * getTitleTextView builds the styled label used for every tab, both when a tab is added and again
 * each time it is selected.
 */
package loka.newthoughts.familytree1.helper;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import loka.newthoughts.familytree1.R;
import loka.newthoughts.familytree1.fragments.MyPagerAdapter;

public class FragmentsHelper {

    public static final int ACTIVITY_YOU=100001;
    public static final int ACTIVITY_SPOUSE=100002;
    public static final int ACTIVITY_FATHER=100003;
    public static final int ACTIVITY_MOTHER=100004;
    public static final int ACTIVITY_CHILD=100005;
    public static final int ACTIVITY_SIBLING=100006;

    public static void setupFragments(
            final MyPagerAdapter mAdapter, final ViewPager mViewPager, final ActionBar actionBar, final Context context) {
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(true);
        // One listener instance serves all three tabs, so it tells them apart by position rather
        // than by tab object.
        ActionBar.TabListener tabListener =  new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Each selection swaps in a freshly built label for positions 0 to 2; any other
                // position only moves the pager.
                switch (tab.getPosition()) {
                    case 0:
                        tab.setCustomView(getTitleTextView(context, R.string.you1));
                        break;
                    case 1:
                        tab.setCustomView(getTitleTextView(context, R.string.you2));
                        break;
                    case 2:
                        tab.setCustomView(getTitleTextView(context, R.string.you3));
                        break;
                }
                // Tab position and page index are the same number, so selecting tab 1 shows page
                // 1.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // This is the reverse direction of the tab listener: a swipe selects the tab, and that
        // tab's onTabSelected then runs as for a tap.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        TextView titleTextView;
        titleTextView = getTitleTextView(context, R.string.you1);
        // The custom view replaces plain tab text, so the tab shows the all-caps, centered label
        // from getTitleTextView.
        ActionBar.Tab tab = actionBar.newTab().setCustomView(titleTextView).setTabListener(tabListener);
        actionBar.addTab(tab);

        titleTextView = getTitleTextView(context, R.string.you2);
        ActionBar.Tab tab2 = actionBar.newTab().setCustomView(titleTextView).setTabListener(tabListener);
        actionBar.addTab(tab2);

        titleTextView = getTitleTextView(context, R.string.you3);
        ActionBar.Tab tab3 = actionBar.newTab().setCustomView(titleTextView).setTabListener(tabListener);
        actionBar.addTab(tab3);

        // Each select() runs onTabSelected, so the pager is moved to page 2, then 1, then 0;
        // because the first tab is selected last, page 0 and its tab end up current.
        tab3.select();
        tab2.select();
        tab.select();

        // All three pages are made and keep their views, so an unsaved photo or text survives a
        // tab change.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Builds an all-caps, centered label in the wheat color that fills its tab; id is a string
     * resource id, not literal text, and is resolved through the context.
     */
    public static TextView getTitleTextView(Context context, int id) {
        TextView textView = new TextView(context);
        textView.setAllCaps(true);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.wheat));
        textView.setText(id);
        return textView;
    }
}
