package net.vallara.ads.base;

import net.vallara.ads.common.i.AcbError;

/**
 * A rewarded video ad. a() tells whether it expired, b(adChance) shows it, O_() releases it; the
 * listener hears rewarded a(amount), clicked a(), a failed display a(error), closed b() and
 * displayed c().
 */
public abstract class AcbRewardedVideoAd extends AcbAd {

    public interface a_2 {
        void a(int amount);

        void a();

        void a(AcbError error);

        void b();

        void c();
    }

    private a_2 listener;

    public AcbRewardedVideoAd(AdInfo adInfo) {
        super(adInfo);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void b(String adChance) {
        if (shown || isExpired()) {
            notifyShowFailed(AcbError.create(0, "ad already shown or expired"));
            return;
        }
        shown = true;
        setAdChance(adChance);
        doShow();
    }

    /** Logs that a rewarded video could be shown at this ad chance. */
    public void c(String adChance) {
        logEvent("rewarded_video_can_show");
    }

    /** Shows the vendor's rewarded video. */
    protected abstract void doShow();

    /** The vendor closed the video. */
    protected void onAdClosed() {
        notifyClosed();
    }

    @Override
    void onEvent(Event event, AcbError error) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case DISPLAYED:
                listener.c();
                break;
            case CLICKED:
                listener.a();
                break;
            case CLOSED:
                listener.b();
                break;
            case SHOW_FAILED:
                listener.a(error);
                break;
            case REWARDED:
                listener.a(1);
                break;
            default:
                break;
        }
    }
}
