/*
 * Pairs a two-letter code with a display name; the name defaults to the code. toString returns the
 * name, so printing an item shows the name. Through @JvmOverloads, Java also gets a constructor
 * that takes the code alone.
 */
package com.gallaza.gallazaSdk.UI.CountriesSelectionView

import android.content.Context
import java.util.Locale

/**
 * A country to pick, named in the language of the screens; two items are the same country when
 * their codes match, whatever their case.
 */
class CountryItem @JvmOverloads constructor(val countryCode: String, val name: String = countryCode) {

    constructor(country: CountryEnum, index: Int, context: Context) :
            this(country.name, Locale("", country.name).getDisplayCountry(context.resources.configuration.locale))

    val iso3: String
        get() = CountryEnum.getCountryISO3(countryCode)

    override fun equals(other: Any?) = other is CountryItem && other.countryCode.equals(countryCode, true)

    /**
     * Uppercasing keeps hashCode in step with the case-insensitive equals: "lt" and "LT" hash
     * alike.
     */
    override fun hashCode() = countryCode.uppercase().hashCode()

    override fun toString() = name
}
