package com.drasavik.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The application base: keeps the app context and runs the start-up hooks in order. */
open class MainApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = this
    }

    override fun onCreate() {
        super.onCreate()
        initAppComponents()
        runStartupFlow()
    }

    /** Hook for the app's components (registries, services); runs first in onCreate. */
    open fun initAppComponents() {}

    /** Hook for work that needs the components in place; runs after initAppComponents. */
    open fun runStartupFlow() {}

    companion object {
        lateinit var appContext: Application
        val application: Application get() = appContext
        fun getContext(): Context = appContext
    }
}

/** Whether the user has paid to remove ads; there is no billing here, so never. */
class AdSettings {
    fun isAdFree(): Boolean = false
}

/** Whether a real (SDK) splash ad is on screen; none is ever shown here. */
class SplashState {
    fun isRealShowing(): Boolean = false
}

open class VDBaseActivity : AppCompatActivity() {
    private val adSettings = AdSettings()

    fun getAdSettings(): AdSettings = adSettings

    open fun canShowPauseAd(): Boolean = !adSettings.isAdFree()
}

open class BaseActivity : VDBaseActivity() {
    private val splashState = SplashState()

    fun splashState(): SplashState = splashState

    fun setupToolbar(toolbar: Toolbar) = setSupportActionBar(toolbar)

    fun getActionBarCompat(): ActionBar? = supportActionBar

    /** Returns false to swallow a back press. */
    open fun handleBackPress(): Boolean = true

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (handleBackPress()) {
            super.onBackPressed()
        }
    }
}

open class BaseFragment : Fragment()

/** Class names of the screens other modules open, and services registered by key. */
object ActivityRegistry {
    private var mainActivity: String? = null
    private var playerActivity: String? = null
    private val services = HashMap<String, Any>()

    fun registerMainActivity(name: String) {
        mainActivity = name
    }

    fun registerPlayerActivity(name: String) {
        playerActivity = name
    }

    fun registerService(key: String, service: Any) {
        services[key] = service
    }

    fun getMainActivity(): String = mainActivity!!

    fun getVideoPlayerActivityName(): String? = playerActivity

    /** The screen that receives a link (com.drasavik.extra.target_url): the main screen. */
    fun getLinkActivityName(): String? = mainActivity
}

typealias ActivityRoutes = ActivityRegistry

/** Records in the log which entry screens were opened. */
object ActivityMonitor {
    fun track(activity: Activity) {
        Logger.log("ActivityMonitor", "opened ${activity.javaClass.simpleName}")
    }
}

private const val KEY_DEBUG_MODE = "com.drasavik.sp.key.debug_mode"

private fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.appContext)

object AppSettings {
    var deviceId: String = ""
    var appVersion: String = ""

    /** The developer mode that DeveloperMode.enable() switched on. */
    fun isDebugMode(): Boolean = prefs().getBoolean(KEY_DEBUG_MODE, false)
}

object DeveloperMode {
    fun enable() {
        prefs().edit().putBoolean(KEY_DEBUG_MODE, true).apply()
    }
}

object DeviceInfo {
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(MainApplication.appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getAppVersion(): String {
        val context = MainApplication.appContext
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}

object AppConfig {
    /** 0 lets the splash screen use its own default. */
    fun getSplashTimeout(): Long = 0

    fun splashAdMaxShowCount(): Int = 3

    fun loginRedirectUrls(): Collection<String> = listOf("https://www.instagram.com/")

    @JvmStatic
    fun getFirestorePrefix(): String = "vd"

    /** A dev build is one whose ad configuration is in debug mode. */
    @JvmStatic
    fun isDevBuild(): Boolean = AppAdConfig.debug
}

/** Per-platform switch for parsing copied links; a platform is on unless switched off. */
object PlatformConfig {
    fun isEnabled(platformName: String?): Boolean =
        platformName != null && prefs().getBoolean("com.drasavik.sp.key.platform_enabled_$platformName", true)
}

/** Content of the quit sheet; with no title stored the sheet keeps its own layout. */
object SheetConfig {
    private fun value(key: String, default: String?): String? = prefs().getString("com.drasavik.sp.key.sheet_$key", default)

    fun closeEventName(): String = "quit_sheet_close"
    fun title(): String? = value("title", null)
    fun subtitle1(): String? = value("subtitle1", null)
    fun subtitle2(): String? = value("subtitle2", null)
    fun startColor(): String = value("start_color", "#1565C0")!!
    fun endColor(): String = value("end_color", "#0D47A1")!!
    fun textColor(): String = value("text_color", "#FFFFFF")!!
}

/** The app ships no dynamic feature modules, so installing them only records that it ran. */
object DynamicFeatureManager {
    var installed = false
        private set

    fun installDynamicModules() {
        installed = true
        Logger.log("DynamicFeatureManager", "no dynamic modules to install")
    }
}

object MemoryManager {
    fun clearCaches() {
        Glide.get(MainApplication.appContext).clearMemory()
    }
}

object ThemeManager

object PreferenceStore

/** Services that other modules look up by key. */
class HowToUseItem

class DiffBusinessService

class BrowserApp

/** Day stamps as yyyyMMdd in the device's time zone. */
object DateStamp {
    fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    fun isToday(stamp: String): Boolean = stamp == today()
}
