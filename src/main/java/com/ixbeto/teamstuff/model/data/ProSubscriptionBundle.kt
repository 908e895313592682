/*
 * Describes a pro subscription offer by its price in cents of the given currency, its length in
 * months and a priority value.
 */
package com.ixbeto.teamstuff.model.data

import com.ixbeto.teamstuff.model.payments.Currency

data class ProSubscriptionBundle(
        val id: Int = 0,
        val name: String = "",
        val priceCents: Int = 0,
        val durationMonths: Int = 0,
        val priority: Int = 0,
        val currency: Currency = Currency()
)
