package net.vallara.ads.c;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.m;
import net.vallara.ads.common.i.c;
import net.vallara.ads.placement.Placement;

/** A load of rewarded videos for one placement: a(count, listener) starts it, c() cancels it. */
public class a_2 {

    public interface a_3 {
        void a(a_2 loader, List<m> ads);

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
                List<m> list = new ArrayList<>();
                for (AcbAd ad : ads) {
                    list.add((m) ad);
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
