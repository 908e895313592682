/*
 * Bundles subscription offers with one currency code and a member price factor that defaults to 1.
 */
package com.ixbeto.teamstuff.model.data

data class ProSubscriptionBundles(
    val bundles: List<ProSubscriptionBundle> = emptyList(),
    val currencyIsoCode: String = "",
    val memberPriceFactor: Float = 1f
)
