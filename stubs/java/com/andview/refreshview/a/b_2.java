// Stand-in for XRefreshView's IHeaderCallBack (named b_2 as its callers name it): the
// pull-to-refresh header that XRefreshView drives.
package com.andview.refreshview.a;

public interface b_2 {
    /** onStateNormal: pulled less than the header height */
    void c();

    /** onStateReady: pulled far enough that a release refreshes */
    void d();

    /** onStateRefreshing */
    void e();

    /** onStateFinish */
    void a(boolean success);

    /** onHeaderMove(fraction of the header shown, offset, delta) */
    void a(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    /** hide */
    void a();

    /** show */
    void b();

    int getHeaderHeight();
}
