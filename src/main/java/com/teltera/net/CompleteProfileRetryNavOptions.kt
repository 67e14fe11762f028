/*
 * Navigation options that pop every entry above complete_profile and complete_profile itself, the
 * same entries CompleteProfileNavOptions removes.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

internal object CompleteProfileRetryNavOptions : Function1<NavOptionsBuilder, Unit> by { builder: NavOptionsBuilder ->
    builder.popUpTo("complete_profile", PopUpToInclusiveRetry)
}
