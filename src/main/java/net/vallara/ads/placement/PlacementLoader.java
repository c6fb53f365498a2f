package net.vallara.ads.placement;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.ads.common.i.AcbError;

/** A load of ads of type T for one placement: a(count, listener) starts it, c() cancels it. */
public class PlacementLoader<T extends AcbAd, L extends PlacementLoader<T, L>> {

    public interface Listener<L, T> {
        void a(L loader, List<T> ads);

        /** The load ended; error is null when every asked ad came. */
        void a(L loader, AcbError error);
    }

    private final Placement placement;
    private Placement.Request request;

    protected PlacementLoader(Placement placement) {
        this.placement = placement;
    }

    @SuppressWarnings("unchecked")
    public void a(int count, final Listener<L, T> listener) {
        request = placement.load(count, new Placement.Callback() {
            @Override
            public void onAdsReceived(List<AcbAd> ads) {
                List<T> list = new ArrayList<>();
                for (AcbAd ad : ads) {
                    list.add((T) ad);
                }
                listener.a((L) PlacementLoader.this, list);
            }

            @Override
            public void onFinished(AcbError error) {
                listener.a((L) PlacementLoader.this, error);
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
