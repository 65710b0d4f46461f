/*
 * Holds five strings from one line of the country code list. Comparisons follow a static rule
 * shared by every instance, so setSortRule changes how all lists sort from then on.
 */
package com.ralreno.onconference.util;

/**
 * One line of the country code list; lists sort by the rule last set.
 */
public class CountryCode implements Comparable<CountryCode> {

    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_PHONE_CODE = 1;

    private static int sortRule = SORT_BY_NAME;

    public final String phoneCode;
    public final String mcc;
    public final String iso2;
    public final String iso3;
    public final String countryName;

    public CountryCode(String phoneCode, String mcc, String iso2, String iso3, String countryName) {
        this.phoneCode = phoneCode;
        this.mcc = mcc;
        this.iso2 = iso2;
        this.iso3 = iso3;
        this.countryName = countryName;
    }

    public static void setSortRule(int rule) {
        sortRule = rule;
    }

    @Override
    public int compareTo(CountryCode o) {
        // Phone codes compare as text, so "86" sorts before "9", and equal codes fall back to the
        // name. Any rule other than 1 sorts by name.
        if (sortRule == SORT_BY_PHONE_CODE) {
            int c = phoneCode.compareTo(o.phoneCode);
            return c != 0 ? c : countryName.compareTo(o.countryName);
        }
        return countryName.compareTo(o.countryName);
    }
}
