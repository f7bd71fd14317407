/*
 * Two static purchase-report methods, each taking a value and a currency code; both bodies are
 * empty.
 */
package com.lanrevio.pic.the.words.manager;

public class AdWordsConversionManager {

    public static void reportFirstInAppPurchase(float value, String currencyCode) {
    }

    public static void reportInAppPurchase(float value, String currencyCode) {
    }
}
