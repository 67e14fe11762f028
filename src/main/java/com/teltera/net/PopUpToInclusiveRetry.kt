/*
 * Sets inclusive on a popUpTo builder, exactly as PopUpToInclusive does.
 */
package com.teltera.net

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusiveRetry : Function1<PopUpToBuilder, Unit> by { builder: PopUpToBuilder -> builder.inclusive = true }
