/*
 * Entry menus and login forms for the admin and settings areas. The three menus are
 * DesignImagePage calls with fixed action lists, and each action only invokes its callback. The
 * settings login runs SettingsLoginRequest in a coroutine tied to its screen, while the role-code
 * login hands the typed id and code to onLogin directly. SettingsHomeScreen turns a list of label
 * and callback pairs into one button per entry.
 */
package com.norroria.mafiabot.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
internal fun SettingsMenuScreen(onBack: () -> Unit, onAbout: () -> Unit, onRoleCode: () -> Unit, onLogout: () -> Unit) {
    DesignImagePage(
        Designs.Settings, "تنظیمات",
        listOf(
            DesignAction("ورود با کد نقش‌ها", "ویرایش نقش‌ها و سناریوها", onClick = onRoleCode),
            DesignAction("ورود به پنل تنظیمات", "خروج از حساب و ورود دوباره", onClick = onLogout),
            DesignAction("درباره ما", onClick = onAbout),
        ),
        onBack,
    )
}

@Composable
internal fun AdminGateScreen(onBack: () -> Unit, onRoleScenario: () -> Unit, onSettingsLogin: () -> Unit, onGameDeletions: () -> Unit) {
    DesignImagePage(
        Designs.AdminPanel, "پنل مدیریت",
        listOf(
            DesignAction("نقش‌ها و سناریوها", onClick = onRoleScenario),
            DesignAction("ورود به تنظیمات", onClick = onSettingsLogin),
            DesignAction("حذف بازی‌ها", "فهرست همه بازی‌ها", onClick = onGameDeletions),
        ),
        onBack,
    )
}

@Composable
internal fun RoleScenarioHubScreen(onBack: () -> Unit, onRoleManager: () -> Unit, onScenarioManager: () -> Unit, onAbout: () -> Unit) {
    DesignImagePage(
        Designs.AdminPanel, "نقش‌ها و سناریوها",
        listOf(
            DesignAction("مدیریت نقش‌ها", onClick = onRoleManager),
            DesignAction("مدیریت سناریوها", onClick = onScenarioManager),
            DesignAction("درباره ما", onClick = onAbout),
        ),
        onBack,
    )
}

/** Checks the id and password through SettingsLoginRequest and hands them to [onLogin] on success. */
@Composable
internal fun SettingsLoginScreen(onBack: () -> Unit, onForgot: () -> Unit, onLogin: (Long, String) -> Unit, startGameDeletion: Boolean) {
    // The scope belongs to this composition, so a login request that is still running is cancelled
    // when the screen leaves.
    val scope = rememberCoroutineScope()
    val id = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Here startGameDeletion only changes the title; it is also passed on to SettingsLoginRequest.
    AdminLoginPage(if (startGameDeletion) "ورود برای حذف بازی‌ها" else "ورود به تنظیمات", onBack) {
        AdminField("آیدی عددی تلگرام", id, number = true)
        AdminField("پسورد تنظیمات", password, secret = true)
        // The error line appears only while error holds text, and it is cleared at the start of
        // each attempt.
        if (error.value.isNotEmpty()) Text(error.value, color = TeamRed, fontSize = 13.sp)
        // The button is disabled while busy, so repeated taps cannot start a second request. This
        // screen only ever sets busy to true, and the request receives the same holder together
        // with error.
        GoldButton(if (busy.value) "در حال ورود…" else "ورود", enabled = !busy.value) {
            error.value = ""
            busy.value = true
            // An empty or non-numeric id is sent as 0L, and the password is passed as its state
            // holder rather than as its text.
            scope.launch { SettingsLoginRequest(startGameDeletion, id.value.trim().toLongOrNull() ?: 0L, password, onLogin, error, busy) }
        }
        TextButton(onForgot) { Text("پسورد را فراموش کرده‌ام", color = NeonBlue, fontSize = 13.sp) }
    }
}

@Composable
internal fun RoleCodeLoginScreen(onBack: () -> Unit, onLogin: (Long, String) -> Unit) {
    val id = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    AdminLoginPage("ورود با کد نقش‌ها", onBack) {
        AdminField("آیدی عددی تلگرام", id, number = true)
        AdminField("کد نقش‌ها یا پین مدیر", code, secret = true)
        // Unlike the settings login, this calls onLogin immediately with the trimmed code and has
        // no busy or error state.
        GoldButton("ورود") { onLogin(id.value.trim().toLongOrNull() ?: 0L, code.value.trim()) }
    }
}

@Composable
internal fun ForgotSettingsPasswordScreen(onBack: () -> Unit, onRecover: (String) -> Unit) {
    val email = remember { mutableStateOf("") }
    AdminPage("فراموشی پسورد", onBack) {
        Text("ایمیل بازیابی را وارد کنید تا لینک تغییر پسورد برایش ارسال شود.", color = TextMuted, fontSize = 13.sp)
        AdminField("ایمیل بازیابی", email)
        GoldButton("ارسال لینک تغییر پسورد") { onRecover(email.value.trim()) }
    }
}

@Composable
internal fun SettingsHomeScreen(
    onBack: () -> Unit, onGameDeletions: () -> Unit, onRefreshAds: () -> Unit, onAboutEditor: () -> Unit,
    onAccess: () -> Unit, onObservers: () -> Unit, onChangeRoleCode: () -> Unit, onChangePassword: () -> Unit,
) {
    AdminPage("پنل تنظیمات", onBack) {
        // Each pair becomes one full-width GoldButton in list order, and the last entry reuses
        // onBack.
        listOf(
            "حذف بازی‌ها" to onGameDeletions, "تبلیغات و بنر صفحه اول" to onRefreshAds, "ویرایش متن درباره ما" to onAboutEditor,
            "دسترسی مدیران نقش" to onAccess, "ناظران" to onObservers, "تغییر کد نقش‌ها" to onChangeRoleCode,
            "تغییر پسورد تنظیمات" to onChangePassword, "بازگشت" to onBack,
        ).forEach { (label, action) -> GoldButton(label, onClick = action) }
    }
}
