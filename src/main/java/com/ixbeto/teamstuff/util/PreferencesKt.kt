@file:JvmName("PreferencesKt")

package com.ixbeto.teamstuff.util

/**
 * No Pro access at all: neither an own subscription nor a Pro team's member onboarding.
 */
fun Preferences.isBasic(): Boolean = !isProSubscribed() && !isProMemberOnboarding()

/**
 * Pro access through a Pro team's member onboarding (the trial), without an own subscription.
 */
fun Preferences.isPremium(): Boolean = isProMemberOnboarding() && !isProSubscribed()
