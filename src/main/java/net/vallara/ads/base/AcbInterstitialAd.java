package net.vallara.ads.base;

import net.vallara.ads.common.i.AcbError;

/**
 * An interstitial ad. a() tells whether it expired, b(adChance) shows it, O_() releases it; the
 * listener hears displayed a(), clicked b(), closed c() and a failed display a(error).
 */
public abstract class AcbInterstitialAd extends AcbAd {

    public interface a_2 {
        void a();

        void a(AcbError error);

        void b();

        void c();
    }

    private a_2 listener;

    public AcbInterstitialAd(AdInfo adInfo) {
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
        onShow();
    }

    public void show() {
        b(adInfo.getPlacementName());
    }

    /** Shows the vendor's interstitial. */
    protected abstract void onShow();

    @Override
    void onEvent(Event event, AcbError error) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case DISPLAYED:
                listener.a();
                break;
            case CLICKED:
                listener.b();
                break;
            case CLOSED:
                listener.c();
                break;
            case SHOW_FAILED:
                listener.a(error);
                break;
            default:
                break;
        }
    }
}
