// Stand-in for XRefreshView's IFooterCallBack (named a_2 as its callers name it): the load-more
// footer that XRefreshView drives.
package com.andview.refreshview.a;

import com.andview.refreshview.XRefreshView;

public interface a_2 {
    /** callWhenNotAutoLoadMore */
    void a(XRefreshView xRefreshView);

    /** onStateReady */
    void a();

    /** onStateRefreshing */
    void b();

    /** onReleaseToLoadMore */
    void c();

    /** onStateFinish */
    void a(boolean hideFooter);

    /** onStateComplete */
    void d();

    /** show */
    void b(boolean show);

    /** isShowing */
    boolean e();

    int getFooterHeight();
}
