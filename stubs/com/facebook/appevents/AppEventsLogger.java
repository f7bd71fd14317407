// Stand-in for the Facebook SDK's AppEventsLogger: in-memory, no network.
// Every event is kept as "name[ value][ params]"; activateApp/deactivateApp log the SDK's own event names.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void activateApp(Context context)
    {
        sEvents.add("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context)
    {
        sEvents.add("fb_mobile_deactivate_app");
    }

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    /**
     * A test hook the SDK lacks; it returns a copy of the list.
     */
    public static List<String> getLoggedEvents()
    {
        return new ArrayList<>(sEvents);
    }

    public void logEvent(String eventName)
    {
        // Nothing is sent here, unlike the SDK, which uploads logged events.
        sEvents.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum)
    {
        sEvents.add(eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        sEvents.add(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        sEvents.add(eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        Bundle parameters = new Bundle(1);
        parameters.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }
}
