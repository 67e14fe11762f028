/*
 * Places the profile-completion screen in the navigation graph and handles its two exits. When the
 * profile is completed, it clears the shared popup, shows a short toast, and then builds and runs
 * a StartChatAndMainNav from the same context, controller and popup view model. When the user goes
 * back, it navigates to the login route and removes this step from the back stack.
 */
package com.teltera.net

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.auth.CompleteProfileScreen
import com.teltera.net.ui.popup.PopupViewModel

/**
 * The context is used both for the toast and for the hand-off, so it must stay valid while the
 * screen is shown.
 */
class CompleteProfileComposable(
        private val context: Context,
        private val navController: NavHostController,
        private val popupViewModel: PopupViewModel,
) {
        @Composable
        operator fun invoke(
                animatedScope: AnimatedContentScope,
                backStackEntry: NavBackStackEntry,
        ) {
                // On success the order is: clear the popup, show the toast, then invoke
                // StartChatAndMainNav at once. Any further navigation is left to that object.
                CompleteProfileScreen(
                        onCompleteClick = {
                                Log.d("NavGraph", "CompleteProfile success, navigating to main")
                                popupViewModel.clearPopup()
                                Toast.makeText(context, "资料已保存", Toast.LENGTH_SHORT).show()
                                StartChatAndMainNav(context, navController, popupViewModel)()
                        },
                        onNavigateBack = {
                                // 返回到登录页
                                navController.navigate("login") {
                                        // If login is already on top of the stack, it is reused
                                        // and no second copy is pushed.
                                        launchSingleTop = true
                                        // The profile step goes too, so Back from main, reached
                                        // later from login, cannot return to it.
                                        popUpTo("complete_profile") { inclusive = true }
                                }
                        },
                )
        }
}
