/*
 * Process-wide registry that builds each network provider on its first request and returns that
 * same object afterwards. The single Providers object comes from init, either with values passed
 * by the caller or, if getInstance finds none yet, from the Ads accessors. The MoPub mediator and
 * Tapjoy provider take their settings from the stored config, and all three receive the stored
 * keyword store.
 */
package com.cydero.ads.networks;

import android.app.Application;

import com.cydero.ads.Ads;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.mopub.MopubIncentivizedMediator;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.tapjoy.TapjoyProvider;
import com.cydero.ads.utils.keywords.KeywordStore;

import java.util.ArrayList;
import java.util.List;

public class Providers {

    /**
     * Holds the only Providers object; it is set by init and never cleared in this class.
     */
    private static Providers instance = null;

    protected Application application;
    protected AdManagerConfig config;
    protected KeywordStore keywordStore;

    /* the instance of the suppliers to be used through the library */
    private MopubMediator mopubMediator;
    private TapjoyProvider tapjoy;
    private MopubIncentivizedMediator mopubIncentivizedMediator;

    protected Providers(Application application, AdManagerConfig config, KeywordStore keywordStore) {
        this.application = application;
        this.config = config;
        this.keywordStore = keywordStore;
    }

    public static void init() {
        Providers.init(Ads.getApplication(), Ads.getConfig(), Ads.getKeywordStore());
    }

    /**
     * Has no effect once an instance exists, so the first call's arguments win and later arguments
     * are ignored.
     */
    public static void init(Application application, AdManagerConfig config, KeywordStore keywordStore) {
        if (instance == null)
            instance = new Providers(application, config, keywordStore);
    }

    public static Providers getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public NetworkConfig networkConfig() {
        return config.getNetworkConfig();
    }

    /**
     * The MoPub settings are read from the config only when the mediator is first built; later
     * calls return the existing mediator.
     */
    public MopubMediator getMopubMediator() {
        if (!isMopubMediatorInitialized()) {
            mopubMediator = new MopubMediator(networkConfig().getMopubConfig(), keywordStore);
        }
        return mopubMediator;
    }

    public TapjoyProvider getTapjoy() {
        if (!isTapjoyInitialized()) {
            tapjoy = new TapjoyProvider(networkConfig().getTapjoyConfig(), keywordStore);
        }
        return tapjoy;
    }

    /**
     * Unlike the other two providers, this mediator is built from the keyword store alone, with no
     * network settings.
     */
    public MopubIncentivizedMediator getMopubIncentivizedMediator() {
        if (!isMopubIncentivizedMediatorInitialized()) {
            mopubIncentivizedMediator = new MopubIncentivizedMediator(keywordStore);
        }
        return mopubIncentivizedMediator;
    }

    public boolean isMopubMediatorInitialized() {
        return mopubMediator != null;
    }

    public boolean isTapjoyInitialized() {
        return tapjoy != null;
    }

    private boolean isMopubIncentivizedMediatorInitialized() {
        return mopubIncentivizedMediator != null;
    }

    /**
     * Builds any provider not yet created and returns them in a fixed order: MoPub mediator,
     * Tapjoy, then MoPub incentivized mediator. Elements are typed Object, so callers must cast
     * them.
     */
    public static List<Object> getAllProviders() {
        final List<Object> providerList = new ArrayList<>();
        final Providers ps = Providers.getInstance();
        providerList.add(ps.getMopubMediator());
        providerList.add(ps.getTapjoy());
        providerList.add(ps.getMopubIncentivizedMediator());
        return providerList;
    }
}
