/*
 * Ad adapter registered under network type 999 that shows no network banner. Instead it calls a
 * method on the layout's adViewInterface, named by the ration key. A missing layout ends the call
 * silently. A missing interface or an empty key rolls over, and any reflection failure schedules a
 * rotation with delay 1.
 */
package com.zenrimex.adapters;

import com.zenrimex.adwhirl.AdBannerViewAdRegistry;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.obj.Ration;

import java.lang.reflect.Method;

public class EventAdapter extends AdViewAdapter {

    private static int networkType() {
        return 999;
    }

    public static void load(AdBannerViewAdRegistry registry) {
        registry.registerClass(networkType(), EventAdapter.class);
    }

    @Override
    public void initAdapter(AdBannerViewLayout adViewLayout,
                            Ration ration) {

    }

    @Override
    public void handle() {
        AdBannerViewLayout adViewLayout = adViewLayoutReference.get();
        // The reference may no longer hold the layout, and then there is nothing to act on.
        if (adViewLayout == null) return;
        if (adViewLayout.adViewInterface == null) {
            adViewLayout.rollover();
            return;
        }

        String key = ration.key;

        if (key.length() < 1) {
            adViewLayout.rollover();
            return;
        }

        // The ration key names a no-arg method to call on the ad view interface
        Class<?> myClass = adViewLayout.adViewInterface.getClass();
        Method method = null;
        try {
            // getMethod only matches public methods taking no arguments, inherited ones included.
            method = myClass.getMethod(key);
            method.invoke(adViewLayout.adViewInterface);
        }
        catch (Exception e) {
            // This also catches exceptions thrown inside the invoked method, since invoke wraps
            // them.
            adViewLayout.rotateThreadedDelayTime(1);
        }
    }
}
