/*
 * Hands the locale the user picked in the locale dialog back to its host.
 */
package com.lanrevio.pic.the.words.callback;

import com.lanrevio.pic.the.words.model.json.LocaleJson;

public interface LocaleDialogListener
{
    void onLocaleSelected(LocaleJson localeSelected);
}
