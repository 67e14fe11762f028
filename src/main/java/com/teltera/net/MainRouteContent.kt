package com.teltera.net

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.main.MainScreen

/**
 * MainRouteContent — 主界面路由入口
 *
 * 首次组合时启动一次副作用，并渲染 MainScreen。
 */
class MainRouteContent(
    private val pendingSystemMessage: MutableState<Boolean>,
    private val context: Context,
    private val navController: NavHostController
) {
    /**
     * Keyed on Unit, the startup effect is not restarted by recomposition, but it runs again
     * whenever this route leaves composition and is composed anew, such as on returning to it.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // 仅在首次组合时执行
        LaunchedEffect(Unit) { MainRouteStartup(context)() }

        // Every callback except MainRouteCallback13 is built around the same navController.
        // pendingSystemMessage is passed as the MutableState itself, not its value, so MainScreen
        // sees later changes to it.
        MainScreen(
            onNavigateToLandmarks = MainRouteCallback2(navController),
            onNavigateToAiParse = MainRouteCallback3(navController),
            onNavigateToAiChat = MainRouteCallback4(navController),
            onNavigateToCollection = MainRouteCallback5(navController),
            onNavigateToHoroscope = MainRouteCallback6(navController),
            onNavigateToComments = MainRouteCallback7(navController),
            onNavigateToCheckin = MainRouteCallback8(navController),
            onNavigateToMining = MainRouteCallback9(navController),
            onNavigateToEncyclopedia = MainRouteCallback10(navController),
            onNavigateToVisas = MainRouteCallback11(navController),
            onNavigateToLiveChat = MainRouteCallback12(navController),
            onNavigateToTraveler = MainRouteCallback13,
            onNavigateToLogin = MainRouteCallback14(navController),
            onNavigateToProfile = MainRouteCallback15(navController),
            onNavigateToNotifications = MainRouteCallback16(navController),
            onNavigateToSystemMessages = MainRouteCallback17(navController),
            onNavigateToAttendance = MainRouteCallback18(navController),
            onNavigateToEmotionWall = MainRouteCallback19(navController),
            onNavigateToPlanner = MainRouteCallback20(navController),
            onNavigateToBlindBox = MainRouteCallback21(navController),
            onNavigateToPublish = MainRouteCallback22(navController),
            onNavigateToPostDetail = MainRouteCallback23(navController),
            pendingSystemMessage = pendingSystemMessage
        )
    }
}
