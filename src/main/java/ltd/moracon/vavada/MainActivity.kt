/*
 * A single screen wraps a full-screen WebView around a server address kept in shared preferences
 * and watches connectivity while it runs. onCreate reads the stored address, starts loading it,
 * asks the Realtime Database for a newer address and saves that for the next launch. It also
 * fetches a push token and passes it to the site as a cookie. A WebViewClient sends phone, mail
 * and Telegram links to other apps, shows a progress bar and swaps in a local error page when
 * offline. A network callback and an integer flag shared with myCheckIsInternetOnline drive the
 * lost and restored snackbars.
 */
package ltd.moracon.vavada

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import ltd.moracon.vavada.databinding.ActivityMainBinding
import android.content.Context

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    /**
     * Time in milliseconds of the last back press made with no WebView history left; onBackPressed
     * compares it to the current time to spot a second press within 2000 ms.
     */
    private var backPressedTime: Long = 0
    /**
     * Holds the push token on success, or the exception text on failure. It is assigned only
     * inside the online branch of onCreate, so it stays unset when the app starts offline.
     */
    lateinit var tokenForFirebase: String
    lateinit var tokenPushServiceType: String
    lateinit var tokenHmsFromThread: String
    private lateinit var firebaseDatabase: DatabaseReference
    /**
     * Address read from the database node Data/site/url. It is set only inside the success
     * listener.
     */
    private lateinit var firebaseUrl: String
    /**
     * Kept so onDestroy can unregister the same callback object that onCreate registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onPause() {
        super.onPause()
        // Writes the in-memory cookies, including the push_token cookie, to storage so they
        // survive if the process is killed while in the background.
        CookieManager.getInstance().flush()
    }

    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let { (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Скрываем системные панели (полноэкранный режим)
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )






        // При старте программы сразу проверяем подключен ли интернет, если нет - переключаемся на фрагмент "Нет интернет соединения"
        if (!isOnline()) {
            // An offline start hides the WebView behind the no-internet layout. The code below
            // still reads the stored address and loads it into the hidden view.
            binding.myWebView.loadUrl("about:blank")
            binding.myWebView.visibility = View.GONE
            binding.constraintNoInternet.visibility = View.VISIBLE
        }

// Получаем URL от firebase и записываем в saredPref

        val sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val defaultUrl = "https://app-server.example"
        // On a first launch nothing is stored yet, so the hard-coded default is used. toString
        // turns the nullable result into a String.
        val storedUrl = sharedPreferences.getString("URL", defaultUrl).toString()


        firebaseDatabase =
            FirebaseDatabase
                .getInstance("https://your-project-id-default-rtdb.asia-southeast1.firebasedatabase.app")
                .getReference("Data")


        // The fetch is asynchronous, and the WebView has already loaded storedUrl by the time it
        // returns. A changed address therefore takes effect only after a restart, which is why the
        // dialog asks for one.
        firebaseDatabase.child("site").get().addOnSuccessListener {
            if (it.exists()) {
                firebaseUrl = it.child("url").value.toString()
                if (firebaseUrl != storedUrl) {
                    showErrorAlertDialog("Обновление установлено, пожалуйста перезапустите приложение!")
                }
                // The address is saved even when it equals the stored one. apply writes it in the
                // background without blocking the main thread.
                sharedPreferences.edit().apply {
                    putString("URL", firebaseUrl)
                    apply()
                }
                Toast.makeText(this, "Сервер определен", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this, "Сервер не определен", Toast.LENGTH_SHORT).show()
            }
        }.addOnFailureListener {
            Toast.makeText(this, "Failed get server data", Toast.LENGTH_SHORT).show()
        }


        // Реагируем на запрет уведомлений на любой версии андроид
        val notificationManager = NotificationManagerCompat.from(this)

        // areNotificationsEnabled covers every Android version through the compat class. The
        // dialog appears on each launch while notifications stay off.
        if (!notificationManager.areNotificationsEnabled()) {
            showRequestAlertDialog("Для работы приложения необходимо разрешение на получение уведомлений.")
        }


        // Проверяем наличие интернета, если он есть, то проверяем на наличие GMS и получаем токен пуш нотификаций
        if (isOnline()) {
            if (isGmsAvailable(this)) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.e("MyLog", "Token GMS received")
                        tokenForFirebase = task.result
                        tokenPushServiceType = "GMS"
                        // The cookie is scoped to storedUrl with path=/, so the site receives it
                        // on every path of that host. A page that loaded before the token arrived
                        // sees it only on later requests.
                        CookieManager.getInstance().setCookie(
                            storedUrl,
                            "push_token=${tokenForFirebase}; path=/"
                        )
                        return@addOnCompleteListener
                    }
                    // A failed task still assigns both fields, with the exception's text standing
                    // in place of a token.
                    tokenForFirebase = task.exception.toString()
                    tokenPushServiceType = "GMS"
                }
            } else {
                tokenForFirebase = "Not support GMS or HMS"
            }
        }


        if (binding.myWebView != null) {
            val webSettings: WebSettings = binding.myWebView.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.loadWithOverviewMode = true
            // This plain client is replaced a few lines later by the custom one.
            binding.myWebView.webViewClient = WebViewClient()
            binding.myWebView.loadUrl(storedUrl)

            binding.myWebView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    if (view != null) {
                        // The URL check stops a loop: loading the error page starts another page
                        // load, and without the check that load would be stopped and redirected
                        // again.
                        if (!isOnline() && url != "file:///android_asset/error.html") {
                            view.stopLoading()
                            binding.myWebView.loadUrl("file:///android_asset/error.html")
                        } else {
                            binding.myProgressBar.visibility = View.VISIBLE
                            super.onPageStarted(view, url, favicon)
                        }
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.myProgressBar.visibility = View.GONE
                    super.onPageFinished(view, url)
                }

                @SuppressLint("NewApi")
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // tel: must be a prefix, but mailto: and tg: match anywhere in the URL. A
                    // missing handler app throws ActivityNotFoundException, which is swallowed, so
                    // the tap does nothing.
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    } else if (url.contains("mailto:")) {
                        val mailIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try { view.context.startActivity(mailIntent) } catch (e: ActivityNotFoundException) { }
                    } else if (url.contains("tg:")) {
                        val tgIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try { view.context.startActivity(tgIntent) } catch (e: ActivityNotFoundException) { }
                    } else {
                        // Every other link is loaded into the same WebView. Returning true on
                        // every branch keeps all navigation inside the app instead of opening a
                        // browser.
                        view.loadUrl(url)
                    }
                    return true
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                }
            }
        }

        // Acts as a two-state flag, 1 after a loss has been reported and 0 otherwise. The
        // callbacks below capture it and pass it through myCheckIsInternetOnline on each change.
        var itWasDisconnected = 0

        itWasDisconnected = myCheckIsInternetOnline(itWasDisconnected)


        val connectivityManager =
            (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager)
        val networkRequest = NetworkRequest.Builder().build()
        // The default NetworkRequest matches networks with internet capability. onAvailable and
        // onLost both just re-run the online check against the current state instead of trusting
        // which event fired.
        connectivityManager.registerNetworkCallback(networkRequest,
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    itWasDisconnected = myCheckIsInternetOnline(itWasDisconnected)
                }

                override fun onLost(network: Network) {
                    itWasDisconnected = myCheckIsInternetOnline(itWasDisconnected)
                }
            }.also { networkCallback = it }
        )

        // Код для кнопки Переподключение на фантке "Нет интернета"
        binding.btnReconnect.setOnClickListener {
            // This relaunches the activity with its own intent, so the whole onCreate sequence
            // runs again, including the connectivity check and the page load.
            finish()
            startActivity(intent)
        }


    }


    private fun showErrorAlertDialog(messageText: String) {

        val builder = AlertDialog.Builder(this)
        builder.setMessage(messageText)
        // The OK button has an empty handler, so it only closes the dialog.
        builder.setPositiveButton("OK") { dialogInterface: DialogInterface, i ->

        }
        builder.setCancelable(true)
        builder.create().show()
    }

    private fun showRequestAlertDialog(messageText: String) {

        val builder = AlertDialog.Builder(this)
        builder.setMessage(messageText)
        builder.setPositiveButton("Разрешить") { dialogInterface: DialogInterface, i ->
            val intent: Intent = Intent()
            // Picks a settings screen by API level. On 8.0 and above it uses the public per-app
            // notification screen. From 5.0 to 7.1 it uses the same action string with the package
            // and uid extras read on those versions. Below 5.0 it falls back to the app details
            // page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // For Android 8.0 and above
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, builder.context.packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // For Android 5.0 to Android 7.1
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", builder.context.packageName)
                intent.putExtra("app_uid", builder.context.applicationInfo.uid)
            } else {
                // For below Android 5.0
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + builder.context.packageName)
            }
            builder.context.startActivity(intent)

        }
        builder.setNegativeButton("Отказать") { dialogInterface: DialogInterface, i ->
            Toast.makeText(this, "УВЕДОМЛЕНИЯ ОТКЛЮЧЕНЫ", Toast.LENGTH_SHORT).show()
        }
        // Cancelling with back or an outside tap shows the same toast as the negative button.
        builder.setOnCancelListener {
            Toast.makeText(this, "УВЕДОМЛЕНИЯ ОТКЛЮЧЕНЫ", Toast.LENGTH_SHORT).show()
        }
        builder.setCancelable(true)
        builder.create().show()
    }

    /**
     * This maps the current state and the previous flag to a new flag. With flag 0 and offline, it
     * shows a red indefinite snackbar and returns 1. With flag 1 and online, it shows a green
     * snackbar, which takes the place of the red one since only one snackbar shows at a time, and
     * returns 0. With flag 0 and online, it does nothing and returns 0.
     */
    internal fun myCheckIsInternetOnline(itWasDisconnected: Int): Int {
        var wasDisconnected = itWasDisconnected
        if (!isOnline()) {
            val snack = Snackbar.make(
                binding.root,
                "НЕТ ИНТЕРНЕТ СОЕДИНЕНИЯ",
                Snackbar.LENGTH_INDEFINITE
            )
                .setTextColor(Color.WHITE)
                .setBackgroundTint(Color.RED)
            snack.show()
            wasDisconnected = 1
        } else if (wasDisconnected == 1) {
            val snack = Snackbar.make(
                binding.root,
                "СОЕДИНЕНИЕ ВОССТАНОВЛЕНО",
                Snackbar.LENGTH_LONG
            )
                .setTextColor(Color.WHITE)
                .setBackgroundTint(Color.parseColor("#00aa00"))
            snack.show()
            wasDisconnected = 0
        }
        return wasDisconnected
    }

    private fun isOnline(): Boolean {
        val cm =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // This is true whenever any active default network exists, even one without working
        // internet access.
        return (cm.activeNetworkInfo != null)
    }

    /**
     * A null context is treated as unavailable. Any result other than SUCCESS also counts as
     * unavailable, including services that are present but need an update.
     */
    private fun isGmsAvailable(context: Context?): Boolean {
        var isAvailable = false
        if (context != null) {
            val googleApiAvailability: GoogleApiAvailability =
                GoogleApiAvailability.getInstance()
            isAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS
        }
        Log.i("MyLOG", "isGmsAvailable: $isAvailable")
        return isAvailable
    }

    override fun onBackPressed() {
        if (binding.myWebView.canGoBack()) {
            // When the current page is the local 404 asset, it steps back twice, past the 404 and
            // the page before it.
            if (binding.myWebView.url.toString() == "file:///android_asset/404.html") {
                binding.myWebView.goBack()

            }
            binding.myWebView.goBack()
        } else {
            // Double-press exit: a press at 10000 ms shows the toast and stores 10000. The next
            // press at 11500 exits because 12000 > 11500. A press at 12500 would only show the
            // toast again. finishAffinity closes every activity in the task.
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                finishAffinity()
            } else {
                Toast.makeText(
                    applicationContext,
                    "Нажмите еще раз для выхода",
                    Toast.LENGTH_SHORT
                ).show()
            }
            backPressedTime = System.currentTimeMillis()
        }
    }
}
