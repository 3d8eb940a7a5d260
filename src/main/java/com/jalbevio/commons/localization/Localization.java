/*
 * Gives the country code of the JVM's default locale, for example "US" for en_US, or an empty
 * string when the locale has no country.
 */
package com.jalbevio.commons.localization;

import java.util.Locale;

public class Localization {
    private static final Localization instance = new Localization();

    public static Localization getInstance() {
        return instance;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
