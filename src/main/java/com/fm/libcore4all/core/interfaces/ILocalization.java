/*
 * Looks up localized strings and string arrays by enum key and reports the locale in use.
 */
package com.fm.libcore4all.core.interfaces;

import java.util.Locale;

public interface ILocalization {

    String getStringByKey(Enum key);

    String[] getArrayByKey(Enum key);

    Locale getLocaleByAppManager();

    String getISO3LanguageAsNoStatic(IAppLogger logger);
}
