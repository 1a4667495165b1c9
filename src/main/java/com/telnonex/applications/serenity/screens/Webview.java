/*
 * Loads a list of URLs from the screen arguments into a WebView, moves on to later entries when a
 * load fails or the device is offline, and shows PDFs either as rendered pages in a pager or
 * through an external or online viewer. onCreateView reads the arguments into requestHeaders,
 * queryParams and fallbackUrls, configures the WebView and its client, then posts the first
 * non-empty URL to buildSleeptrackerSsid. buildSleeptrackerSsid routes each URL: PDFs are copied
 * or downloaded into cacheFile and handed to PdfPageAdapter, and other URLs get the query
 * parameters and headers and go to the WebView. The client callbacks share urlIndex with
 * buildSleeptrackerSsid, so failures step through fallbackUrls until none remain.
 */
package com.telnonex.applications.serenity.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.widgets.HackyViewPager;
import com.telnonex.payload.session.SessionManager;
import com.telnonex.payload.session.SessionManagerType;
import com.telnonex.support.AppContext;
import com.telnonex.widget.PageIndicatorView;
import com.telnonex.widget.ViewPicker;
import io.getstream.photoview.PhotoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Both constructors start with empty header and query maps and the default tab. onCreateView
 * refills them from getArguments(), which it reads without a null check, so arguments must be set
 * before the view is created.
 */
public class Webview extends ScreenWizardBase
{
    protected HackyViewPager pager;
    protected PageIndicatorView pageIndicator;
    /**
     * Switches the visible child by view id; buildSleeptrackerSsid selects pdf_view once a
     * PdfPageAdapter is on the pager.
     */
    protected ViewPicker viewPicker;

    /**
     * String resource id from the "titleresource" argument, 0 when absent. It is shown as a title
     * only in the wizard case handled in onCreateView, and it is passed on to the alternate-action
     * screen.
     */
    protected int titleResId;
    /**
     * Returned by getContainerId; taken from the "bottom bar tab active" argument, with
     * default_tab as the fallback.
     */
    private int activeTab;

    // Shows the pages of the cached PDF file as zoomable images
    protected class PdfPageAdapter extends PagerAdapter
    {
        /**
         * Opened over cacheFile in the constructor and closed through closeRenderer from
         * onDestroyView.
         */
        protected PdfRenderer renderer;

        /**
         * cacheFile must already hold the complete PDF, because it is opened read-only here. A
         * missing file, or content PdfRenderer cannot parse, makes this constructor throw.
         */
        PdfPageAdapter() throws IOException
        {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY));
        }

        @Override
        public int getCount()
        {
            // A closed renderer throws IllegalStateException, so after closeRenderer the pager
            // sees zero pages instead of crashing.
            int res = 0;
            try
            {
                res = renderer.getPageCount();
            }
            catch (IllegalStateException ex)
            {
            }
            return res;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is the PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int b)
        {
            final PhotoView photoView = new PhotoView(getHostActivity());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photoView);
            // Rendering is posted so that it runs after the view has been laid out; renderPage
            // draws nothing while the height is still 0.
            photoView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    renderPage(photoView, b);
                }
            });
            return photoView;
        }

        /**
         * Null-checked so it can be called even if no renderer was ever opened.
         */
        public void closeRenderer()
        {
            if (renderer != null)
                renderer.close();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View) object;

            // renderPage stores the page bitmap as the view tag. The tag is null when the page was
            // never rendered, for example when the fragment was not resumed.
            Bitmap bitmap = (Bitmap) view.getTag();
            if (bitmap != null)
                bitmap.recycle();

            // Recycling happens before removal so the bitmap memory is freed as soon as the pager
            // drops the page.
            container.removeView((View) object);
        }

        private void renderPage(PhotoView photoView, int index)
        {
            // Draws only while the fragment is resumed and the view has a non-zero height;
            // otherwise this call leaves the view empty.
            if (isResumed())
            {
                if (photoView.getHeight() != 0)
                {
                    // PdfRenderer allows only one page open at a time, so each page opened here is
                    // closed again below, after it has been rendered.
                    PdfRenderer.Page page = renderer.openPage(index);

                    int height = page.getHeight();
                    int width = page.getWidth();
                    // The bitmap is the page size in points at 4 bytes per pixel. A 612×792 page
                    // gives a 612×792 bitmap of 1,938,816 bytes.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    photoView.setImageBitmap(bitmap);
                    page.close();
                    photoView.setTag(bitmap);

                    // The loading indicator is hidden once any page has been drawn.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    protected final String pdfMimeType = "application/pdf";
    /**
     * Prefix the WebView uses for app asset URLs; stripping it gives the path passed to
     * AssetManager.open.
     */
    protected final String assetPrefix = "file:///android_asset/";

    /**
     * The PDF URL is appended URL-encoded after this prefix. onPageStarted also checks for it, so
     * loading the viewer does not trigger the PDF handling again.
     */
    protected final String pdfViewerUrl = "https://docs.google.com/gview?embedded=true&url=";

    protected View loadingView;
    protected View rootView;
    protected WebView webView;

    /**
     * One fixed file in the app cache directory, shared by buildSleeptrackerSsid and
     * PdfPageAdapter. Each PDF load here overwrites it.
     */
    protected final File cacheFile = new File(SleepzApplication.getInstance().getCacheDir(), "temp.pdf");

    /**
     * Taken from the "strings" argument and tried in order. Null or empty entries are skipped.
     */
    protected String[] fallbackUrls;
    /**
     * Position in fallbackUrls shared by onCreateView, buildSleeptrackerSsid and the client
     * callbacks. Each fallback step moves it forward, and it is never reset.
     */
    protected int urlIndex = 0;

    /**
     * Used when the caller supplies its own wizard screen id; the no-argument constructor uses
     * WizardScreen.WEBVIEW.
     */
    public Webview(WizardScreen id)
    {
        super(id);
        requestHeaders = new HashMap<>();
        queryParams = new HashMap<>();
        activeTab = AppResources.Ids.default_tab;
    }

    public Webview()
    {
        super(WizardScreen.WEBVIEW);
        requestHeaders = new HashMap<>();
        queryParams = new HashMap<>();
        activeTab = AppResources.Ids.default_tab;
    }

    /**
     * Sent with every WebView load and with the HTTP PDF download, including any Authorization
     * header built in onCreateView.
     */
    protected HashMap<String, String> requestHeaders;
    /**
     * Keys mapped to values that are already URL-encoded; they are appended only to URLs that do
     * not start with "file:".
     */
    protected HashMap<String, String> queryParams;

    /**
     * Routes one URL. A URL ending in ".pdf", in any case, is copied from the assets or downloaded
     * into cacheFile and shown in the pager. A ".pdf" URL with neither prefix returns without
     * loading anything. Other URLs get the query parameters, can be swapped for a fallback when
     * offline, and go to the WebView with requestHeaders.
     */
    protected void buildSleeptrackerSsid(String url)
    {
        if (url.toLowerCase().endsWith(".pdf"))
        {
            if (url.startsWith(assetPrefix))
            {
                try
                {
                    // Copy the PDF asset into the cache file and show it in the pager
                    InputStream inputStream = getHostActivity().getAssets().open(url.substring(assetPrefix.length()));
                    // The asset is copied fresh on each call, replacing whatever an earlier PDF
                    // left in cacheFile.
                    OutputStream outputStream = new FileOutputStream(cacheFile);
                    try
                    {
                        CommonUtils.copy(inputStream, outputStream);
                    }
                    finally
                    {
                        // The finally block closes both streams even when the copy fails. The
                        // output is flushed before closing so the file is complete before the
                        // renderer reads it.
                        inputStream.close();
                        outputStream.flush();
                        outputStream.close();
                    }
                    // The adapter is created only after the file is closed, because its
                    // constructor opens cacheFile right away.
                    pager.setAdapter(new PdfPageAdapter());
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    // The method returns before the view switch, so the pager stays hidden;
                    // pressing OK leaves the screen.
                    createDialogBuilder().setTitle(AppResources.Strings.error_title)
                            .setMessage("Failed to write to cache directory. Cannot open PDF.")
                            .setNegativeButton(AppResources.Strings.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    goBack();
                                }
                            })
                            .show();
                    return;
                }
                viewPicker.setDisplayViewId(AppResources.Ids.pdf_view);
            }
            else if (url.startsWith("http"))
            {
                // The download runs off the main thread. doInBackground returns the exception, or
                // null on success, and onPostExecute handles the result on the UI thread.
                new AsyncTask<String, Void, Object>() {
                    @Override
                    protected Object doInBackground(String ...params) {
                        try
                        {
                            HttpURLConnection urlConnection = (HttpURLConnection)new URL(params[0]).openConnection();
                            // Connect and read timeouts are 10 seconds each, given in milliseconds
                            // (10 × 1000).
                            urlConnection.setConnectTimeout(10 * 1000);
                            urlConnection.setReadTimeout(10 * 1000);
                            // The same headers as the WebView load are sent, so an Authorization
                            // header also applies to the download.
                            for (String header: requestHeaders.keySet())
                                urlConnection.addRequestProperty(header, requestHeaders.get(header));

                            try
                            {
                                // The try-with-resources blocks close both streams, and disconnect
                                // runs in the outer finally even if the copy throws.
                                try(InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream())) {
                                    try(OutputStream outputStream = new FileOutputStream(cacheFile)) {
                                        CommonUtils.copy(inputStream, outputStream);
                                    }
                                }
                            }
                            finally
                            {
                                urlConnection.disconnect();
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure is returned as the result instead of thrown. This
                            // includes HTTP status 400 and above, for which getInputStream throws.
                            return ex;
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object exception)
                    {
                        // The result is dropped when the fragment is no longer resumed, so no
                        // dialog or view change happens on a paused screen.
                        if (isResumed())
                        {
                            if (exception != null && exception instanceof Exception)
                            {
                                createDialogBuilder().setTitle(AppResources.Strings.error_title)
                                        .setMessage("Failed to download PDF. Cannot open PDF. (" + ((Exception)exception).getMessage() + ")")
                                        .setNegativeButton(AppResources.Strings.ok, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which)
                                            {
                                                goBack();
                                            }
                                        })
                                        .show();
                            }
                            else
                            {
                                try
                                {
                                    // Content that PdfRenderer cannot open makes this constructor
                                    // throw, and the catch below reports it.
                                    pager.setAdapter(new PdfPageAdapter());
                                    viewPicker.setDisplayViewId(AppResources.Ids.pdf_view);

                                }
                                catch (Exception e)
                                {
                                    createDialogBuilder().setTitle(AppResources.Strings.error_title)
                                            .setMessage("Problem opening PDF. Cannot open PDF. (" + e.getMessage() + ")")
                                            .setNegativeButton(AppResources.Strings.ok, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which)
                                                {
                                                    goBack();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }
                }.execute(url);
            }

            // Every ".pdf" URL stops here, so it never reaches the WebView through this method.
            return;
        }
        // Remote URLs get the extra parameters, an offline fallback and no caching; file: URLs
        // only get the default cache mode.
        if (!url.startsWith("file:"))
        {
            // Append the extra query parameters to the URL
            if (!queryParams.isEmpty())
            {
                StringBuilder queryParamsStr = new StringBuilder();
                String fmt = "?";
                if (url.contains("?"))
                    fmt = "&";
                if ((fmt.equals("&")) && (url.contains("&")))
                    fmt = "";
                for (String key: queryParams.keySet())
                {
                    String value = queryParams.get(key);
                    queryParamsStr.append(fmt);
                    queryParamsStr.append(key);
                    queryParamsStr.append('=');
                    queryParamsStr.append(value);
                    fmt = "&";
                }
                url += queryParamsStr.toString();
            }

            // When offline, switch to the next fallback URL
            ConnectivityManager connectivityManager = (ConnectivityManager)getHostActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Offline means no ConnectivityManager, no active network, or one that is not
            // connected. In that case the URL is replaced by fallbackUrls[urlIndex] and the index
            // advances; with urlIndex 1 of 3, entry 1 is loaded as is and urlIndex becomes 2.
            if ((connectivityManager == null) || (connectivityManager.getActiveNetworkInfo() == null) || (!connectivityManager.getActiveNetworkInfo().isConnected()))
            {
                if (urlIndex < fallbackUrls.length)
                    url = fallbackUrls[urlIndex++];
            }
            // LOAD_NO_CACHE makes each remote load go to the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        else
        {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.loadUrl(url, requestHeaders);
    }

    /**
     * rootView is inflated only once and kept, so a later call reuses the same views and runs the
     * remaining setup on them again. The view ends by posting the first usable URL rather than
     * loading it at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        boolean isHtml = (rootView == null);
        if (isHtml)
        {
            try
            {
                // The full layout is used only outside the wizard and when "showNoBars" is not
                // true; otherwise the layout without bars is used.
                rootView = ((!isInWizard()) && ((bundle == null) || !bundle.getBoolean("showNoBars"))) ? inflateScreen(inflater, container, AppResources.Layouts.webview_screen) : inflateScreen(inflater, container, AppResources.Layouts.webview_screen_no_bars);
            }
            catch (Exception ex)
            {
                // An inflation failure whose message mentions "webview" closes the screen and
                // returns no view; onResume then sees a null webView.
                if ((ex.getMessage() != null) && (ex.getMessage().contains("webview")))
                {
                    // The WebView could not be created, so close the screen
                    goBack();
                    return null;
                }
            }
        }

        // The arguments bundle is dereferenced here without a check, so the screen needs arguments
        // to be set.
        fallbackUrls = bundle.getStringArray("strings");
        titleResId = getInitialIndex();

        boolean useEmailReportScaling = bundle.getBoolean("useEmailReportScaling");
        // The credentials default to "", so the length checks below need no null checks.
        String username = bundle.getString("username", "");
        String password = bundle.getString("password", "");
        String token = bundle.getString("token", "");

        final String alternameWebviewActionURL = bundle.getString("alternameWebviewActionURL", null);
        // The alternate action is offered only when its URL is given. The label falls back to the
        // alternate_action_label string.
        final String alternameWebviewActionLabel = bundle.getString("alternameWebviewActionLabel", getHostActivity().getString(AppResources.Strings.alternate_action_label));

        activeTab = bundle.getInt("bottom bar tab active", AppResources.Ids.default_tab);

        // Both maps are cleared because this method can run again on the same instance. Without
        // this, headers and parameters from the earlier arguments would still be sent.
        requestHeaders.clear();
        queryParams.clear();

        // Builds "language-country,language"; a locale of en and GB gives "en-GB,en".
        requestHeaders.put("Accept-Language", AppContext.getLocaleOrUs(isAdded()).getLanguage() + "-" + AppContext.getLocaleOrUs(isAdded()).getCountry() + "," + AppContext.getLocaleOrUs(isAdded()).getLanguage());

        // The values of the extra bundle are URL-encoded and appended as query parameters
        Bundle query = bundle.getBundle("extrabundle");
        if (query != null)
        {
            for (String key: query.keySet())
            {
                Object value = query.get(key);
                if (value != null)
                {
                    try
                    {
                        // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". A value
                        // that fails to encode is logged, and its key is left out. Null values are
                        // skipped.
                        value = URLEncoder.encode(value.toString(), "UTF-8");
                        queryParams.put(key, value.toString());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        webView = rootView.findViewById(AppResources.Ids.webview);

        // In release builds the long click is consumed (the handler returns true), so the
        // WebView's own long-press handling does not run there. Haptic feedback is on only in
        // debug builds.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return (!AppConfig.DEBUG);
            }
        });
        webView.setHapticFeedbackEnabled(AppConfig.DEBUG);

        // Remote debugging of the page contents is switched on only in debug builds.
        if (AppConfig.DEBUG)
            WebView.setWebContentsDebuggingEnabled(true);

        if (alternameWebviewActionURL != null)
        {
            Button button = rootView.findViewById(AppResources.Ids.alternate_action_button);
            // The button appears only if the inflated layout contains it. The WebView background
            // is made transparent at the same time.
            if (button != null)
            {
                button.setVisibility(View.VISIBLE);
                button.setText(alternameWebviewActionLabel);
                webView.setBackgroundColor(0);

                // set a different url
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The new screen gets only the alternate URL and the title, so the
                        // credentials, headers and extra parameters of this screen are not passed
                        // on.
                        Bundle args = new Bundle();
                        args.putStringArray("strings", new String[]{alternameWebviewActionURL});
                        args.putInt("titleresource", titleResId);

                        openScreenWithArgs(new Webview(), args);
                    }
                });
            }
        }

        viewPicker = (ViewPicker) rootView.findViewById(AppResources.Ids.view_picker);
        pager = (HackyViewPager) rootView.findViewById(AppResources.Ids.pdf_pager);
        pageIndicator = (PageIndicatorView) rootView.findViewById(AppResources.Ids.page_indicator);
        // Binds the indicator to the PDF pager so it follows the rendered pages.
        pageIndicator.setViewPager(pager);
        loadingView = rootView.findViewById(AppResources.Ids.loading_view);
        final View errorView = rootView.findViewById(AppResources.Ids.error_view);
        // Hidden until onReceivedError runs out of fallbacks on a non-lookup error.
        errorView.setVisibility(View.INVISIBLE);

        // Without URLs, only the wizard title is set up; it shows when there is a token, a
        // positive title id and the screen is in the wizard. With URLs, an Authorization header is
        // built instead.
        if ((fallbackUrls == null) || (fallbackUrls.length == 0))
        {
            if (token.length() != 0)
            {
                if ((titleResId > 0) && isInWizard())
                {
                    TextView txtTitle = rootView.findViewById(AppResources.Ids.title_text);
                    if (txtTitle != null)
                    {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setText(titleResId);
                    }
                }
            }
        }
        else
        {
            String auth = "";
            // Basic auth wins when both username and password are non-empty; otherwise a non-empty
            // token gives Bearer. Username "u" and password "p" encode "u:p" to "dTpw", and
            // NO_WRAP keeps the value on one header line.
            if ((username.length() != 0) && (password.length() != 0))
            {
                try
                {
                    auth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
                }
                catch (UnsupportedEncodingException ignore)
                {
                }
            } else if (token.length() != 0)
                auth = "Bearer " + token;
            // The header is added only when one of the two cases produced a value.
            if (auth.length() != 0)
                requestHeaders.put("Authorization", auth);
        }

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom works, but no on-screen zoom buttons are shown.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Overview mode with a wide viewport and the smallest initial scale starts the page zoomed
        // out to its full width. onStop removes this flag from the arguments, so a rebuild from
        // the same arguments skips it.
        if (useEmailReportScaling)
        {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
        }

        if (bundle.getBoolean("transparentWebviewBool"))
            webView.setBackgroundColor(0);

        // With mixed content never allowed, an HTTPS page cannot load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.getSettings().setDomStorageEnabled(true);

        // Lets pages load file: and content: URLs in this WebView.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        webView.setWebViewClient(new WebViewClient()
        {
            // The PDF check and the loading indicator in onPageStarted apply only to the first
            // page this client sees; later navigations skip both.
            boolean pageStarted = false;
            // Limits the token refresh on HTTP 401 to one attempt for this client.
            boolean authRetried = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Reaching any URL that contains the configured close URL ends the screen without
                // further handling.
                if (url.contains(ConfigManager.getSendFeedbackCloseUrl()))
                {
                    // Close the screen when the close URL is reached
                    goBack();
                }
                else
                {
                    if (!pageStarted)
                    {
                        pageStarted = true;

                        // The match is case-insensitive and anywhere in the URL. Viewer URLs are
                        // excluded so that loading the online viewer does not start this branch
                        // again.
                        if ((url.toLowerCase().contains(".pdf")) && (!url.startsWith(pdfViewerUrl)))
                        {
                            // Asset PDFs are copied to the cache and opened in an external viewer,
                            // other PDFs are shown through the online document viewer
                            String path;
                            try
                            {
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                List<ResolveInfo> resolved;
                                if (url.startsWith(assetPrefix))
                                {
                                    path = url.substring(assetPrefix.length());

                                    // A separate file from cacheFile, served through FileProvider
                                    // so that another app can open it with a content URI.
                                    final File pdf = new File(getHostActivity().getCacheDir(), "Sleeptracker.pdf");

                                    InputStream inputStream = getHostActivity().getAssets().open(path);
                                    OutputStream outputStream = new FileOutputStream(pdf);
                                    try
                                    {
                                        CommonUtils.copy(inputStream, outputStream);
                                        intent.setDataAndType(FileProvider.getUriForFile(getHostActivity(), CommonUtils.getFileProviderAuthority(), pdf), pdfMimeType);
                                    }
                                    finally
                                    {
                                        inputStream.close();
                                        outputStream.flush();
                                        outputStream.close();
                                    }
                                    // MATCH_DEFAULT_ONLY lists only activities that can take the
                                    // intent through startActivity. When one exists, the PDF opens
                                    // there and this screen closes.
                                    resolved = getHostActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                                    if (resolved.size() > 0)
                                    {
                                        startActivity(intent);
                                        goBack();
                                    }
                                    else
                                    {
                                        // With no PDF app, the dialog offers the configured store
                                        // link and keeps this screen open.
                                        createDialogBuilder().setTitle(AppResources.Strings.error_title)
                                                .setMessage(AppResources.Strings.no_pdf_viewer_message)
                                                .setNegativeButton(AppResources.Strings.cancel, null)
                                                .setPositiveButton(AppResources.Strings.get_pdf_viewer, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which)
                                                    {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getMarketplacePdfViewerUrl())));
                                                    }
                                                })
                                                .show();
                                    }
                                }
                                else
                                {
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    HashMap<String, String> viewerHeaders = new HashMap<>(requestHeaders);
                                    viewerHeaders.remove("Authorization");
                                    webView.loadUrl(pdfViewerUrl + URLEncoder.encode(url, "UTF-8"), viewerHeaders);
                                }
                            }
                            catch (Exception ex)
                            {
                                // A missing asset, a failed copy or an encoding failure gives the
                                // same error dialog, and the screen stays open.
                                createDialogBuilder().setTitle(AppResources.Strings.error_title)
                                        .setMessage(AppResources.Strings.pdf_open_error)
                                        .setNegativeButton(AppResources.Strings.ok, null)
                                        .show();
                            }
                        }
                        else
                            loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.INVISIBLE);
                // Shows the WebView again after onReceivedError hid it during a fallback load.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                int status = errorResponse.getStatusCode();
                super.onReceivedHttpError(view, request, errorResponse);
                // Applies only to a 401 on the main frame, once per client, and only while
                // urlIndex is inside the array. The work is posted so that the token lookup and
                // the reload run after this callback returns.
                if ((status == HttpURLConnection.HTTP_UNAUTHORIZED) && request.isForMainFrame() && !authRetried && (urlIndex < fallbackUrls.length))
                {
                    authRetried = true;
                    // Refresh the bearer token and load the current URL again
                    view.post(() -> {
                        try
                        {
                            // If the token lookup fails or returns nothing, the old Authorization
                            // header is kept and the load is retried with it.
                            String token = SessionManager.getInstance(SessionManagerType.ACTRACK).getToken();
                            if (token != null && token.length() != 0)
                                requestHeaders.put("Authorization", "Bearer " + token);
                        } catch (Exception ignore) {
                        }

                        // The URL reloaded is the entry at urlIndex. On the first load that is the
                        // URL that failed, because the initial posted load does not advance
                        // urlIndex.
                        buildSleeptrackerSsid(fallbackUrls[urlIndex]);
                    });
                }
            }

            @Override
            public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl)
            {
                if (urlIndex < fallbackUrls.length)
                {
                    // The WebView is hidden while the fallback loads; onPageFinished shows it
                    // again.
                    webView.setVisibility(View.INVISIBLE);

                    // Null or empty entries are skipped, and the first remaining entry is loaded
                    // with urlIndex moved past it. With {"a", "", "c"} and urlIndex 1, "c" is
                    // loaded and urlIndex becomes 3, so the next error falls through to the
                    // handling below.
                    while (urlIndex < fallbackUrls.length)
                    {
                        if ((fallbackUrls[urlIndex] == null) || (fallbackUrls[urlIndex].isEmpty()))
                            urlIndex += 1;
                        else
                            break;
                    }
                    if (urlIndex != fallbackUrls.length)
                    {
                        buildSleeptrackerSsid(fallbackUrls[urlIndex++]);
                        return;
                    }
                }

                // -2 is WebViewClient.ERROR_HOST_LOOKUP. A failed host lookup shows the network
                // message and leaves the screen; other errors show errorView.
                if (errorCode == -2)
                    showLogDialog();
                else
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadResource(final WebView view, final String url)
            {
                super.onLoadResource(view, url);

                // Any resource ending in ".pdf" opens a new screen holding only that URL, and that
                // screen's buildSleeptrackerSsid takes the PDF branch.
                if (url.toLowerCase().endsWith(".pdf"))
                {
                    Bundle args = new Bundle();
                    args.putStringArray("strings", new String[]{url});

                    pushScreenWithArgs(new Webview(), args);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                // Both overloads return the default result, so every request loads normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // about:blank closes the screen, and the URL still goes through the checks below.
                if(url.equals("about:blank"))
                    goBack();

                if(url.startsWith("tel:"))
                {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place a
                    // call. Returning true stops the WebView from loading the tel: URL, whether or
                    // not an app was found.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try
                    {
                        startActivity(intent);
                        goBack();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getHostActivity(), "There is no phone app installed.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                if(url.startsWith("mailto:"))
                {
                    final String to = url.substring(7);
                    final String[] TO = {to};
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, TO);
                    try
                    {
                        startActivity(intent);
                        goBack();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getHostActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                // Any other URL gets the default result and loads in the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                // The argument credentials, which may be empty strings, are given only to hosts
                // that appear in fallbackUrls. Other hosts get the default handling, which cancels
                // the request.
                if (isFallbackHost(host))
                    handler.proceed(username, password);
                else
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
            }
        });

        // Skip to the first entry that is not null or empty
        int end = (fallbackUrls == null) ? 0 : fallbackUrls.length;
        // Stops at the first entry that is non-null and non-empty, or at the end of the array.
        while (urlIndex < end)
        {
            if ((fallbackUrls[urlIndex] == null) || (fallbackUrls[urlIndex].isEmpty()))
                urlIndex += 1;
            else
                break;
        }

        // Nothing is loaded when the array is null or empty, or when every entry is null or empty.
        if ((end != 0) && (urlIndex != end))
        {
            // Load the first URL on the next UI pass
            rootView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // urlIndex is not advanced here, so it still points at the entry being loaded.
                    buildSleeptrackerSsid(fallbackUrls[urlIndex]);
                }
            });
        }

        return rootView;
    }

    /**
     * In the wizard, the saved intro screen is cleared. Elsewhere, JavaScript is switched off
     * while paused and switched back on by onResume, and the cache mode is reset to default.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (isInWizard())
            AppPrefs.setIntroLastScreen("");
        else
        {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * Removing the flag means a screen rebuilt from these arguments loads without the zoomed-out
     * scaling.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        getArguments().remove("useEmailReportScaling");
    }

    /**
     * Closes the renderer before the view goes away. The cast relies on PdfPageAdapter being the
     * only adapter ever set on this pager.
     */
    @Override
    public void onDestroyView()
    {
        if ((pager != null) && (pager.getAdapter() != null))
        {
            PdfPageAdapter adapter = (PdfPageAdapter)pager.getAdapter();
            if (adapter != null)
                adapter.closeRenderer();
        }
        super.onDestroyView();
    }

    /**
     * Opens a fresh copy of this screen with the same arguments in place of this one.
     */
    private void reloadScreen(boolean immediate)
    {
        swapScreen(new Webview(), getArguments(), immediate);
    }

    /**
     * A null webView means onCreateView returned before setup. In that case the screen is replaced
     * at once by a new copy built from the same arguments.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (webView == null)
        {
            reloadScreen(true);
            return;
        }
        else
            webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * While the WebView has history, each call steps back one page and returns false. The base
     * result is returned only when no history remains.
     */
    @Override
    public boolean isSupported()
    {
        if (webView != null)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
                return false;
            }
        }
        return super.isSupported();
    }

    @Override
    protected int getInitialIndex()
    {
        // Reads the "titleresource" argument, which is 0 when absent.
        return getArguments().getInt("titleresource");
    }

    /**
     * Compares the host with the host of each non-null fallback URL, ignoring case. A null host or
     * a null array gives false.
     */
    private boolean isFallbackHost(String host)
    {
        if ((fallbackUrls == null) || (host == null))
            return false;
        for (String fallbackUrl : fallbackUrls)
        {
            if ((fallbackUrl != null) && host.equalsIgnoreCase(Uri.parse(fallbackUrl).getHost()))
                return true;
        }
        return false;
    }

    /**
     * Shows the no-network message and leaves the screen at once, without waiting for OK.
     */
    protected void showLogDialog()
    {
        createDialogBuilder().setMessage(AppResources.Strings.no_network_message)
        .setNegativeButton(AppResources.Strings.ok, null)
        .show();
        goBack();
    }

    @Override
    public int getContainerId()
    {
        // The tab id chosen in onCreateView from the "bottom bar tab active" argument.
        return activeTab;
    }
}
