/*
 * Subclasses add each page's view in instantiateItem and take it away in destroyItem;
 * isViewFromObject matches a view against the key object instantiateItem returned.
 */
package app.ui;

import android.view.View;

/**
 * Supplies the pages of a GuideViewPager.
 */
public abstract class PagerAdapterBase {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page's view to the pager and returns its key object.
     */
    public abstract Object instantiateItem(GuideViewPager pager, int position);

    public abstract void destroyItem(GuideViewPager pager, int position);
}
