/*
 * Tracks one ad request flow: a random UUID id, its creation time, an optional placement, and
 * facts learned later, such as which network loaded, the mediator, and whether a click was
 * recorded. The public constructors always generate a fresh id and start time; only the private
 * one accepts them from a caller. The id, start, placement and refresh flag are fixed after
 * construction, while the other three fields change through setters.
 */
package com.cydero.ads.funnel;

import com.cydero.ads.Placement;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class Funnel {
    private final String id;
    private final Date start;
    @Nullable
    private final Placement placement;
    @Nullable
    private AdNetwork loadedNetwork;
    @Nullable
    private AdNetwork mediator;

    /**
     * Fixed at construction; the single-argument constructor passes false.
     */
    private final boolean fromRefresh;

    private boolean hasRegisteredOnClick;

    public Funnel(@Nullable Placement placement) {
        this(placement, false);
    }

    public Funnel(@Nullable Placement placement, boolean fromRefresh) {
        this(UUID.randomUUID().toString(), placement, new Date(), fromRefresh);
    }

    private Funnel(String id, @Nullable Placement placement, Date startDate, boolean fromRefresh) {
        this.id = id;
        this.placement = placement;
        this.start = startDate;
        this.fromRefresh = fromRefresh;
    }

    public String getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Milliseconds since construction, returned boxed; for example, a funnel started at 1000 ms
     * and queried at 3500 ms gives 2500.
     */
    public Long sinceStart() {
        return System.currentTimeMillis() - getStart().getTime();
    }

    @Nullable
    public Placement getPlacement() {
        return placement;
    }

    @Nullable
    public String getPlacementPrimary() {
        // Null when the funnel was built without a placement; the same holds for the extras below.
        return placement != null ? placement.getPrimary() : null;
    }

    @Nullable
    public Map<String, String> getPlacementExtras() {
        return placement != null ? placement.getExtras() : null;
    }

    public void setLoadedNetwork(@Nullable AdNetwork loadedNetwork) {
        this.loadedNetwork = loadedNetwork;
    }

    @Nullable
    public AdNetwork getLoadedNetwork() {
        return loadedNetwork;
    }

    @Nullable
    public AdNetwork getMediator() {
        return mediator;
    }

    public void setMediator(@Nullable AdNetwork mediator) {
        this.mediator = mediator;
    }

    public boolean isFromRefresh() {
        return fromRefresh;
    }

    @Override
    public String toString() {
        return id;
    }

    public boolean hasRegisteredOnClick() {
        return hasRegisteredOnClick;
    }

    public void setHasRegisteredOnClick(boolean hasRegisteredOnClick) {
        this.hasRegisteredOnClick = hasRegisteredOnClick;
    }
}
