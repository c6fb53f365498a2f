package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.j;
import net.vallara.ads.common.i.c;
import net.vallara.ads.placement.Placement;

/** A load of interstitials for one placement: a(count, listener) starts it, c() cancels it. */
public class a_2 {

    public interface a_3 {
        void a(a_2 loader, List<j> ads);

        /** The load ended; error is null when every asked ad came. */
        void a(a_2 loader, c error);
    }

    private final Placement placement;
    private Placement.Request request;

    a_2(Placement placement) {
        this.placement = placement;
    }

    public void a(int count, final a_3 listener) {
        request = placement.load(count, new Placement.Callback() {
            @Override
            public void onAdsReceived(List<AcbAd> ads) {
                List<j> list = new ArrayList<>();
                for (AcbAd ad : ads) {
                    list.add((j) ad);
                }
                listener.a(a_2.this, list);
            }

            @Override
            public void onFinished(c error) {
                listener.a(a_2.this, error);
            }
        });
    }

    public void c() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
