/*
 * Hosts the app's single Compose screen. MainActivity keeps the dark-mode flag, wraps everything
 * in a light or dark MaterialTheme and tells MainScreen whether the window is wide. MainScreen
 * creates the nav controller and one ViewModel per screen, and pushes login results from the
 * profile ViewModel into the home, admission and insights ViewModels through keyed effects. It
 * defines one NavHost that two layouts share: a side rail on wide windows and a bottom bar
 * otherwise, each shown only on the four tab routes. Tab clicks go through navigateToTab so each
 * tab keeps its own back stack, and a login dialog drawn over the layout drives
 * ProfileViewModel.login.
 */
package com.rentatix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import com.rentatix.app.ui.admission.AdmissionViewModel
import com.rentatix.app.ui.files.FilesViewModel
import com.rentatix.app.ui.home.HomeViewModel
import com.rentatix.app.ui.insights.InsightsViewModel
import com.rentatix.app.ui.profile.ProfileViewModel
import com.rentatix.app.ui.rankings.RankingsViewModel

/**
 * 主屏幕 — 导航 + 登录弹窗
 *
 * 这个文件负责：
 * 1. 创建 NavHost，定义每个路由对应的 Screen + ViewModel
 * 2. 监听登录状态变化，联动更新各 ViewModel 的登录态
 * 3. 渲染导航栏和登录弹窗
 * 4. 自适应：isExpandedScreen = true 时用 NavigationRail（左侧），
 *    false 时用 NavigationBar（底部）
 */
@Composable
fun MainScreen(
    isExpandedScreen: Boolean = false,
    isDark: Boolean = false,
    onToggleDark: (Boolean) -> Unit = {},
) {
    // The shared authRepo on the application object is used twice: to build ProfileViewModel and
    // to read the token after login.
    val app = RentatixApplication.instance
    // Remembered, so the same controller survives recomposition; the NavHost, both navigation item
    // sets and every route share it.
    val navController = rememberNavController()

    // ViewModel 声明 — Compose 的 viewModel() 自动管理生命周期
    val homeVM: HomeViewModel = viewModel()
    val admissionVM: AdmissionViewModel = viewModel()
    val rankingsVM: RankingsViewModel = viewModel()
    val insightsVM: InsightsViewModel = viewModel()
    val filesVM: FilesViewModel = viewModel()

    // ProfileViewModel 需要 repository 构造注入，所以用 factory
    val profileVM: ProfileViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // create is generic over T, so the concrete ProfileViewModel has to be cast;
            // modelClass is ignored because this factory serves only this one call.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ProfileViewModel(app.authRepo) as T
        }
    )

    // Each new value from the state flows triggers a recomposition, which refreshes the routes and
    // the dialog below.
    val homeState by homeVM.state.collectAsState()
    val profileState by profileVM.state.collectAsState()

    // 登录成功后联动其他 ViewModel
    LaunchedEffect(profileState.isLoggedIn) {
        // A logged-out profile does nothing here; the reset is driven by the effect on homeState
        // below.
        if (profileState.isLoggedIn) {
            // 登录后给 homeVM 塞 token 和用户名
            homeVM.onLoginSuccess(app.authRepo.token, profileState.username)
            // 录取评估可以从档案带入 GPA 和雅思
            admissionVM.setLoggedIn(profileState.gpa, profileState.ieltsTotal)
            insightsVM.setLoggedIn(profileState.gpa, profileState.ieltsTotal)
        }
    }
    // 未登录时录取评估使用默认的 GPA 和雅思
    LaunchedEffect(homeState.isLoggedIn) {
        if (!homeState.isLoggedIn) {
            admissionVM.setLoggedIn(89.6, 5.0)
        }
    }

    // Only these four routes count as tabs, and list order is display order. Any other route hides
    // the navigation.
    val bottomItems = listOf(
        BottomNavItem("home", "首页", Icons.Filled.Home, Icons.Outlined.Home),
        BottomNavItem("rankings", "排名", Icons.Filled.Leaderboard, Icons.Outlined.Leaderboard),
        BottomNavItem("files", "文件", Icons.Filled.Folder, Icons.Outlined.Folder),
        BottomNavItem("profile", "我的", Icons.Filled.Person, Icons.Outlined.Person),
    )

    // This recomposes on every navigation. It is null before the NavHost has set its graph, which
    // makes showNav false on the very first frame.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // For example, on "admission", "insights", "file-detail" or "chat" the rail or bar disappears,
    // and the screen itself has to offer a way back.
    val showNav = bottomItems.any { it.route == currentRoute }

    // A local composable lets both layout branches share one graph definition; only one branch
    // calls it in any composition.
    @Composable
    fun RentatixNavHost(modifier: Modifier = Modifier) {
        // navigateToTab pops back to this start destination, so "home" always stays at the bottom
        // of the stack.
        NavHost(navController = navController, startDestination = "home", modifier = modifier) {
            composable("home") { HomeRoute(navController = navController, homeVM = homeVM) }
            composable("admission") {
                // Both state snapshots are passed down, so this route recomposes when either the
                // home or the profile state changes.
                AdmissionRoute(vm = admissionVM, homeState = homeState, profileState = profileState, navController = navController)
            }
            composable("rankings") {
                RankingsRoute(vm = rankingsVM)
            }
            composable("insights") {
                InsightsRoute(vm = insightsVM, navController = navController)
            }
            composable("files") {
                FilesRoute(vm = filesVM, navController = navController)
            }
            // Gets the same filesVM as the "files" route, so anything the list screen leaves in
            // that ViewModel is visible here.
            composable("file-detail") {
                FileDetailRoute(vm = filesVM, navController = navController)
            }
            composable("profile") {
                ProfileRoute(vm = profileVM, navController = navController, homeVM = homeVM)
            }
            composable("chat") {
                // Unlike the other routes, chat receives the application object itself rather than
                // a ViewModel.
                ChatRoute(app = app, navController = navController)
            }
        }
    }

    // ─── 自适应布局 ───
    // 大屏用 Row：左边 NavigationRail + 右边 Content
    // 小屏用 Scaffold：底部 NavigationBar + Content
    if (isExpandedScreen) {
        // The rail surface is fixed at 80 dp and the NavHost fills the rest of the row.
        Row(modifier = Modifier.fillMaxSize()) {
            // 左侧 Navigation Rail
            if (showNav) {
                Surface(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(80.dp),
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 2.dp,
                ) {
                    NavigationRail(
                        modifier = Modifier
                            .fillMaxHeight()
                            .windowInsetsPadding(WindowInsets.statusBars)
                            .padding(top = 16.dp),
                        containerColor = Color.Transparent,
                    ) {
                        RailNavItems(bottomItems, currentRoute, navController, isDark, onToggleDark)
                    }
                }
            }

            // 右侧内容区
            RentatixNavHost(modifier = Modifier.fillMaxSize())
        }
    } else {
        // Scaffold's innerPadding includes the bottom bar's height. Passing it to the NavHost
        // keeps content out from under the bar, and the padding shrinks when showNav hides it.
        Scaffold(
            bottomBar = {
                if (showNav) {
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface,
                        tonalElevation = 1.dp,
                    ) {
                        BottomNavItems(bottomItems, currentRoute, navController, isDark, onToggleDark)
                    }
                }
            },
        ) { innerPadding ->
            RentatixNavHost(modifier = Modifier.padding(innerPadding))
        }
    }

    // ─── 登录弹窗 ───
    if (profileState.showLogin) {
        // Remembered inside the if, so both fields leave composition when showLogin turns false
        // and start empty each time the dialog reopens.
        var user by remember { mutableStateOf("") }
        var pass by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { profileVM.hideLogin() },
            title = { Text("") },
            text = {
                Column {
                    OutlinedTextField(
                        value = user,
                        onValueChange = { user = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("") },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = pass,
                        onValueChange = { pass = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // Shown under the fields only while loginError is non-null.
                    profileState.loginError?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Color(0xFFEF4444), fontSize = 13.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { profileVM.login(user, pass) },
                    enabled = !profileState.isLoading && user.isNotBlank() && pass.isNotBlank(),
                ) {
                    // While loading, the spinner takes the label's place inside the button.
                    if (profileState.isLoading) {
                        CircularProgressIndicator(
                            color = Color(0xFF0D1A2E),
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { profileVM.hideLogin() }) {
                    Text("")
                }
            },
        )
    }
}

/**
 * Pops everything above the start destination and saves that stack under the tab being left.
 * restoreState brings back a tab's saved stack, and launchSingleTop stops a repeated tap from
 * pushing a duplicate. Example: home → files → file-detail, then tapping rankings saves files and
 * file-detail and shows rankings; tapping files again restores files with file-detail on top.
 */
private fun navigateToTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.startDestinationId) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * The RowScope receiver is needed because NavigationBarItem is a RowScope extension. It draws one
 * item per tab plus a final dark-mode item that is never selected and whose click passes the
 * inverted flag to onToggleDark.
 */
@Composable
private fun RowScope.BottomNavItems(
    items: List<BottomNavItem>,
    currentRoute: String?,
    navController: NavHostController,
    isDark: Boolean,
    onToggleDark: (Boolean) -> Unit,
) {
    // Selection is an exact string match with the current route, so a null route selects nothing.
    items.forEach { item ->
        val selected = currentRoute == item.route
        NavigationBarItem(
            selected = selected,
            onClick = { navigateToTab(navController, item.route) },
            icon = {
                Icon(
                    if (selected) item.selectedIcon else item.unselectedIcon,
                    contentDescription = item.label,
                )
            },
            label = { Text(item.label) },
            colors = NavigationBarItemDefaults.colors(
                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
            ),
        )
    }
    // 深色模式切换
    NavigationBarItem(
        selected = false,
        onClick = { onToggleDark(!isDark) },
        icon = {
            Icon(
                if (isDark) Icons.Filled.LightMode else Icons.Filled.DarkMode,
                contentDescription = null,
            )
        },
    )
}

/**
 * Mirrors BottomNavItems for the rail. It takes the ColumnScope receiver that NavigationRailItem
 * needs and keeps the default indicator color.
 */
@Composable
private fun ColumnScope.RailNavItems(
    items: List<BottomNavItem>,
    currentRoute: String?,
    navController: NavHostController,
    isDark: Boolean,
    onToggleDark: (Boolean) -> Unit,
) {
    items.forEach { item ->
        val selected = currentRoute == item.route
        NavigationRailItem(
            selected = selected,
            onClick = { navigateToTab(navController, item.route) },
            icon = {
                Icon(
                    if (selected) item.selectedIcon else item.unselectedIcon,
                    contentDescription = item.label,
                )
            },
            label = { Text(item.label) },
        )
    }
    // 深色模式切换
    NavigationRailItem(
        selected = false,
        onClick = { onToggleDark(!isDark) },
        icon = {
            Icon(
                if (isDark) Icons.Filled.LightMode else Icons.Filled.DarkMode,
                contentDescription = null,
            )
        },
    )
}

/** The start: MainScreen in a light or dark MaterialTheme, with the rail on a window 840 dp wide and over. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // rememberSaveable keeps the choice through configuration changes such as rotation.
            // MainScreen only reports changes through onToggleDark.
            var isDark by rememberSaveable { mutableStateOf(false) }
            // The default dark and light schemes supply the surface, background and
            // primaryContainer colors that the navigation and surfaces read.
            MaterialTheme(colorScheme = if (isDark) darkColorScheme() else lightColorScheme()) {
                Surface(color = MaterialTheme.colorScheme.background) {
                    MainScreen(
                        isExpandedScreen = LocalConfiguration.current.screenWidthDp >= 840,
                        isDark = isDark,
                        onToggleDark = { isDark = it },
                    )
                }
            }
        }
    }
}
