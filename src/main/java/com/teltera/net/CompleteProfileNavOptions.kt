package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 进主页时把 complete_profile（含自身）从返回栈中清除 */
internal object CompleteProfileNavOptions : Function1<NavOptionsBuilder, Unit> by { builder: NavOptionsBuilder ->
    builder.popUpTo("complete_profile", PopUpToInclusive)
}
