/*
 * Runs an in-app web browser: a WebView with an address bar, progress indicators, a popup menu and
 * swipe-to-refresh. onCreate saves the address from the launching intent to preferences, binds and
 * themes the views, then setupWeb configures the WebView and loads that saved address, so the
 * preference is the hand-off between the intent, the address bar and every reload after a failure.
 * PageViewClient hands some links to other apps as intents, while ChromeViewClient drives the
 * progress tints, the spin animation and whether the address bar can be edited. The static
 * loadFailed flag, set on load errors and recomputed from the address text, decides whether a
 * refresh rebuilds the WebView setup or just reloads. A one-second scheduled task resets the
 * back-press counter.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.ViewIds;

/**
 * The base activity supplies getEditor, getPref and getConfig, used here for the saved address and
 * the theme colours.
 */
public class webActivity extends OpenVPNClientBase {

    //region RotateAnimation
    public RotateAnimation spinAnim = null;
    //endregion

    //region ImageView
    public ImageView backButton;
    public ImageView menuButton;
    public ImageView faviconImageView;
    public ImageView refreshImageView;
    public ImageView clearButton;
    public ImageView goButton;
    //endregion

    //region EditText
    public EditText urlInput;
    //endregion

    //region TextView
    public TextView titleTextView;
    //endregion

    //region ProgressBar
    public ProgressBar progressBar;
    /**
     * Both progress views are hidden together when loading ends or the device is offline; only
     * progressBar receives the numeric progress.
     */
    public ProgressBar loadingSpinner;
    //endregion

    //region SwipeRefreshLayout
    public SwipeRefreshLayout swipeLayout;
    //endregion

    //region WebView
    public WebView webView;
    //endregion

    //region int
    public int backPressedCount = -1;
    //endregion

    //region static boolean
    public static boolean loadFailed = false;
    //endregion

    //region Context
    public Context ctx;
    //endregion

    //region ScheduledExecutorService
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    //endregion


    //region onCreate
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.popwindow_webview);
        ctx = this;

        // The address goes into preferences before setupWeb runs, because setupWeb reads the
        // address from preferences, not from the intent; an empty extra keeps whatever address was
        // saved before.
        final String url = getIntent().getExtras().getString(StringDecoder.decode("", ""));
        if(!url.isEmpty())
            getEditor().putString(StringDecoder.decode("", ""),url).apply();
        // bindviews must run before setupWeb, which uses the webView, urlInput and progress fields
        // assigned there.
        bindviews();

        setupWeb();

        // the back press counter is reset every second, so a double press must be quick
        scheduler.scheduleAtFixedRate(() -> runOnUiThread(this::resetBackPressedCount), 0, 1, TimeUnit.SECONDS);

    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {
        // Cancels the periodic back-press reset so it stops posting work to the UI thread once the
        // activity is gone.
        scheduler.shutdownNow();
        super.onDestroy();
    }
    //endregion

    //region isUrl
    public final boolean isUrl(String target) {
        // The pattern is compiled on each call, and matches() needs the whole trimmed text to fit
        // it, so a URL embedded in other words does not count.
        Pattern regex = Pattern.compile(StringDecoder.decode("", "").trim());
        return regex.matcher(target.trim()).matches();
    }
    //endregion

    //region onBackPressed
    @Override
    public void onBackPressed() {
        // The counter is zeroed every second, so only two presses between two ticks close the
        // activity; a single press, or a second press after a tick, just steps back in WebView
        // history.
        backPressedCount++;
        if(backPressedCount == 2){
            backPressedCount = 0;
            super.onBackPressed();
            finish();
        }else
            if (webView.canGoBack()) {
                webView.goBack();
            }
    }

    //endregion

    //region onEditorAction
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Spaces are removed everywhere, not only at the ends, so "my site" becomes "mysite"
        // before it is checked and saved.
        final String url = urlInput.getText().toString().replace(" ","").trim();
        if(isValidUrl(url))
            getEditor().putString(StringDecoder.decode("", ""), url).apply();

        // When offline, a fixed page is loaded instead of the request and the loading indicators
        // are hidden directly.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            progressBar.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        else {
            String finalurl = url;

            // Text that isn't a URL is URL-encoded and given one of two fixed prefixes, picked by
            // whether the encoded text contains a fixed substring; empty text becomes a fixed
            // address. If encoding throws, the raw text goes through the same branches.
            if (!isUrl(finalurl)) {
                try {
                    finalurl = URLEncoder.encode(finalurl, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (finalurl.equals(""))
                    finalurl = StringDecoder.decode("", "");
                else if (finalurl.contains(StringDecoder.decode("", "")))
                    finalurl = StringDecoder.decode("", "") + finalurl;
                else
                    finalurl = StringDecoder.decode("", "") + finalurl;
            }
            webView.loadUrl(finalurl);
        }
        hideKeyboard(v);
        // Returning false leaves the editor action unconsumed, so default handling still runs.
        return false;
    }
    //endregion

    //region onRefresh
    public final void onRefresh(){
        // The refresh indicator is switched off in the same call, since the reload is only started
        // here and not awaited.
        swipeLayout.setRefreshing(true);
        refreshPageOrRetry();
        swipeLayout.setRefreshing(false);
    }
    //endregion

    //region refreshPageOrRetry
    public final void refreshPageOrRetry() {
        // After a failed load, setupWeb reloads the saved address rather than reloading the error
        // page currently shown; otherwise a plain reload is enough.
        if (loadFailed)
            setupWeb();
        else
            webView.reload();
        loadFailed = false;
    }
    //endregion

    //region startLoadingAnimation
    private void startLoadingAnimation() {
        // A new animation is built on each call, and onProgressChanged calls this for every
        // progress value between 1 and 99; it turns once per 2000 ms around a pivot at 0.37 of the
        // parent's size on each axis.
        spinAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_PARENT, 0.37f,
                Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnim.setDuration(2000);
        spinAnim.setRepeatCount(Animation.INFINITE);
        spinAnim.setRepeatMode(Animation.RESTART);

        // Clear and go are hidden while loading; resetLoadingState shows them again if the address
        // bar has text.
        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        refreshImageView.setVisibility(View.VISIBLE);
        refreshImageView.startAnimation(spinAnim);


        // loadFailed becomes true only if the address text contains either of two fixed substrings
        // and false otherwise, so this replaces any value set by onReceivedError.
        loadFailed =  urlInput.getText().toString().contains(StringDecoder.decode("", "")) ||
                urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    //endregion

    public final boolean isValidUrl(String url){
        // Text containing either of two fixed substrings, or empty text, is rejected; only
        // accepted text is saved as the address.
        if(url.contains(StringDecoder.decode("", ""))) return false;
        if(url.contains(StringDecoder.decode("", ""))) return false;
        return !url.isEmpty();
    }

    //region PageViewClient
    public class PageViewClient extends WebViewClient {
        /**
         * Returning true means another activity got the URL and the WebView skips it; false lets
         * the WebView load it. Branches are tried in order and only the first match runs, so if
         * its startActivity fails the method returns false without trying later branches.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // The address bar and favicon are updated first, so they show the link even when it
            // opens elsewhere.
            urlInput.setText(url);
            setFavicon(view.getFavicon());

            if ( url.contains(StringDecoder.decode("", ""))) {
                try {
                    // Intent-scheme links are parsed into an intent and narrowed by
                    // restrictToBrowsable before launch.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        restrictToBrowsable(intent);
                        ctx.startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {}
            } else if (url.contains(StringDecoder.decode("", ""))) {
                // Each of these branches wraps the URL in an intent with a fixed action; any
                // launch failure is swallowed and the WebView loads the URL instead.
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    ctx.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}
            } else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    ctx.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}
            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                try {
                    Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    ctx.startActivity(intent);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception ignored) {}
            } else if (url.contains(StringDecoder.decode("", "")) || url.startsWith(StringDecoder.decode("", ""))) {
                // For URLs with a further marker, one fixed substring is replaced and everything
                // from the first fixed delimiter onward is cut off before the intent is built.
                if(url.contains(StringDecoder.decode("", "")))
                {
                    url = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    url = url.substring(0,url.indexOf(StringDecoder.decode("", "")));
                }

                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    ctx.startActivity(intent);
                    return true;
                } catch (Exception ignored)     {}
            }else if (url.contains(StringDecoder.decode("", ""))) {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    ctx.startActivity(intent);
                    return true;
                } catch (Exception ignored) {}
            } else if (!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ignored) {}

                if (intent != null) {
                    restrictToBrowsable(intent);
                    try {
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {}
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Showing the URL here makes the address bar follow redirects as they start.
            urlInput.setText(url);
            setFavicon(view.getFavicon());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setFavicon(view.getFavicon());
            urlInput.setText(url);
            // The title is set here as well as in onReceivedTitle, so it is filled even if no
            // title callback came.
            titleTextView.setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is set before the error page loads, so a refresh runs setupWeb; which fixed
            // page is shown depends on connectivity.
            loadFailed = true;
            if (!NetworkUtils.isNetworkAvailable(webActivity.this)) {
                webView.loadUrl(StringDecoder.decode("", ""));
            } else {
                webView.loadUrl(StringDecoder.decode("", ""));
            }
        }
    }
    //endregion

    //region ChromeViewClient
    public class ChromeViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress){

            // All tints come from progressColor, which has its own colour only at exact multiples
            // of ten, e.g. 40 gets one while 37 falls back to the theme text colour.
            loadingSpinner.setIndeterminateTintList(ColorStateList.valueOf(progressColor(progress)));
            loadingSpinner.setProgressTintList(ColorStateList.valueOf(progressColor(progress)));

            progressBar.setIndeterminateTintList(ColorStateList.valueOf(progressColor(progress)));
            progressBar.setProgressTintList(ColorStateList.valueOf(progressColor(progress)));
            progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(progressColor(progress)));

            progressBar.setProgress(progress);
            // Secondary progress runs five ahead of the primary, e.g. 40 shows 45.
            progressBar.setSecondaryProgress(progress + 5);

            // The title view is hidden while it holds no text.
            titleTextView.setVisibility(Objects.equals(titleTextView.getText().toString(), "") ? View.GONE : View.VISIBLE);

            // Progress 0 or 100 counts as idle: the input is re-enabled and the loading UI reset;
            // any other value locks the input and restarts the spin.
            if (progress == 100 || progress == 0) {
                urlInput.setEnabled(true);
                resetLoadingState();
            }else {
                urlInput.setEnabled(false);
                startLoadingAnimation();
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title){
            super.onReceivedTitle(view, title);
            setFavicon(view.getFavicon());
            titleTextView.setText(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Site-provided icons replace the favicon as soon as they arrive; setFavicon handles a
            // null icon.
            setFavicon(icon);
        }
    }
    //endregion

    //region clearUrl
    public final void clearUrl(View v) {
        // Clears the saved address too; the empty text that follows fails isValidUrl in the text
        // watcher, so the empty value stays saved.
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlInput.getText().clear();
    }
    //endregion

    //region onGoClick
    public final void onGoClick(View v) {
        // Same steps as onEditorAction: strip spaces, save valid text, then load the fixed offline
        // page or the normalized address.
        final String url = urlInput.getText().toString().replace(" ","").trim();
        if(isValidUrl(url))
            getEditor().putString(StringDecoder.decode("", ""), url).apply();

        if (!NetworkUtils.isNetworkAvailable(this))
        {
            progressBar.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        else
        {
            String finalurl = url;
            if (!isUrl(finalurl)) {
                try {
                    finalurl = URLEncoder.encode(finalurl, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (finalurl.equals(""))
                    finalurl = StringDecoder.decode("", "");
                else if (finalurl.contains(StringDecoder.decode("", "")))
                    finalurl = StringDecoder.decode("", "") + finalurl;
                else
                    finalurl = StringDecoder.decode("", "") + finalurl;
            }
            webView.loadUrl(finalurl);
        }
        // The keyboard is hidden using the tapped button's window token.
        hideKeyboard(v);
    }
    //endregion

    //region hideKeyboard
    public void hideKeyboard(View v) {
        // The service is looked up by a decoded name and cast to InputMethodManager.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    //endregion

    //region bindviews
    public final void bindviews() {
        // All view fields are assigned here before any listener or setupWeb touches them.
        titleTextView = findViewById(ViewIds.titleTextView);
        urlInput = findViewById(ViewIds.urlEdittext);
        loadingSpinner = findViewById(ViewIds.loadingSpinner);
        progressBar = findViewById(ViewIds.progressBar);

        backButton = findViewById(ViewIds.backButton);
        menuButton = findViewById(ViewIds.menuButton);
        faviconImageView = findViewById(ViewIds.faviconImageView);
        webView = findViewById(ViewIds.webView);
        swipeLayout = findViewById(ViewIds.swiperefresh);
        refreshImageView = findViewById(ViewIds.refreshImageView);
        clearButton = findViewById(ViewIds.clearButton);
        goButton = findViewById(ViewIds.goButton);

        // Colours come from the theme config, with black or white text chosen by whether the theme
        // is light.
        refreshImageView.setColorFilter(getConfig().getPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        titleTextView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleTextView.setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(ViewIds.lowerlayout).setBackgroundColor(getConfig().getPrimaryColor());
        findViewById(ViewIds.createqrcode).setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        urlInput.setOnEditorActionListener(this::onEditorAction);

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // Every edit saves valid text, including setText calls from the page callbacks, so
                // the saved address follows navigation as well as typing.
                String url = urlInput.getText().toString().trim();
                if(isValidUrl(url))
                    getEditor().putString(StringDecoder.decode("", ""), url).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear and go are visible only while the address bar has text.
                clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // The range 0..100 matches the percentage that onProgressChanged passes.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        swipeLayout.setOnRefreshListener(this::onRefresh);
        // Downloads the page starts go to startDownload instead of being shown in the WebView.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> startDownload(url, userAgent, contentDisposition, mimetype, contentLength));

        backButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getTextColor(), android.graphics.PorterDuff.Mode.SRC_IN);

        // The toolbar back button closes the activity at once, unlike the double-press system
        // back.
        backButton.setOnClickListener(this::onBackClick);
        menuButton.setColorFilter(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showMenu);
        clearButton.setOnClickListener(this::clearUrl);
        goButton.setOnClickListener(this::onGoClick);
    }
    //endregion

    public final void setFavicon(Bitmap icon) {
        // view.getFavicon() can return null before a page supplies an icon, so the default
        // drawable is used then.
        if (icon != null) {
            faviconImageView.setImageBitmap(icon);
        } else {
            faviconImageView.setImageResource(DrawableIds.defaultFavicon);
        }
    }

    //region DownloadListener
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The WebView's cookies and user agent are copied into the request headers so the server
        // sees the same session as the page.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setMimeType(mimetype);

        // File Cookie
        String cookies = CookieManager.getInstance().getCookie(url);

        request.addRequestHeader(StringDecoder.decode("", ""), cookies);

        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);

        request.setDescription(StringDecoder.decode("", ""));

        // filename
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));

        request.allowScanningByMediaScanner();

        // The notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

        // enqueue hands the request to the system download service; the returned id is not kept.
        DownloadManager dm = (DownloadManager) getSystemService(StringDecoder.decode("", ""));

        dm.enqueue(request);
    }
    //endregion

    //region onBackClick

    public final void onBackClick(View v){
        finish();
    }

    //endregion

    //region onMenuItemSelected
    public final boolean onMenuItemSelected(MenuItem item) {
        // Item ids match showMenu: 1 forward, 2 back, 3 refresh or retry, 4 stop.
        int id = item.getItemId();
        switch (id) {
            case 1:
                if (webView.canGoForward()) {
                    // navigate to the next page
                    webView.goForward();
                }
                break;
            case 2:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 3:
                refreshPageOrRetry();
                break;
            case 4:
                // Stopping restores the idle address-bar state by hand and recomputes loadFailed
                // the same way resetLoadingState does.
                webView.stopLoading();
                urlInput.setEnabled(true);
                loadingSpinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);

                loadFailed =  urlInput.getText().toString().contains(StringDecoder.decode("", "")) ||
                        urlInput.getText().toString().contains(StringDecoder.decode("", ""));

                break;
        }
        // Returning true marks every menu click as handled.
        return true;
    }
    //endregion

    //region showMenu
    public final void showMenu(View v) {
        // Group, id and order share the same number, so the items appear in id order 1 to 4.
        PopupMenu menu = new PopupMenu(this, v);
        menu.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        menu.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        menu.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        menu.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        menu.setOnMenuItemClickListener(this::onMenuItemSelected);
        menu.show();
    }
    //endregion

    //region progressColor
    public final int progressColor(int progress){
        // Only exact matches get a dedicated colour; intermediate values fall through to the theme
        // text colour.
        if (progress == 10)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 20)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 30)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 40)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 50)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 60)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 70)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 80)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 90)
            return Color.parseColor(StringDecoder.decode("", ""));
        else if (progress == 100)
            return Color.parseColor(StringDecoder.decode("", ""));

        return getConfig().getTextColor();
    }
    //endregion

    //region resetLoadingState
    private void resetLoadingState(){
        // Undoes startLoadingAnimation: buttons return if there is text, indicators hide and the
        // spin stops; spinAnim is null until the first animation is built.
        hideKeyboard(urlInput);
        clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshImageView.setVisibility(View.GONE);
        refreshImageView.clearAnimation();

        if(spinAnim != null)
            spinAnim.cancel();

        loadFailed =  urlInput.getText().toString().contains(StringDecoder.decode("", "")) ||
                urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    //endregion

    //region resetBackPressedCount
    private void resetBackPressedCount() {
        // Runs on the UI thread through runOnUiThread, so it never races with onBackPressed.
        backPressedCount = 0;
    }
    //endregion

    private static void restrictToBrowsable(Intent intent) {
        // BROWSABLE limits matches to activities that accept links, clearing component and
        // selector stops the intent from naming a specific target, and the grant flags are removed
        // so no URI permissions pass to the launched app.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * Called from onCreate and after failed loads: it replaces both clients, applies settings,
     * then loads the saved address with the same normalization as onGoClick and shows the final
     * URL in the address bar.
     */
    public final void setupWeb(){
        // установка обработчика запросов
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ChromeViewClient());
        WebSettings webSettings = webView.getSettings();
        //region My
        webSettings.setJavaScriptEnabled(true);
        // Reads the current user agent and appends a fixed separator plus the app version.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(ctx));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Pages loaded over HTTPS may not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        //endregion
        String url = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        else {
            if (!isUrl(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals(""))
                    url = StringDecoder.decode("", "");
                else if (url.contains(StringDecoder.decode("", "")))
                    url = StringDecoder.decode("", "") + url;
                else
                    url = StringDecoder.decode("", "") + url;
            }
            webView.loadUrl(url);
        }
        // The address bar gets the final string, which may be encoded and prefixed; the text
        // watcher may then save it back.
        urlInput.setText(url);
        hideKeyboard(urlInput);
    }

    /**
     * Returns a fixed default string if the package lookup throws.
     */
    public static String getAppVersion(Context c) {
        String strVersion = StringDecoder.decode("", "");
        try {
            strVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVersion;
    }
}
