/*
 * Hosts one WebView shared through WebBridge: onCreate and onStart move it into this activity's
 * page frame and point the bridge's context wrapper at this activity, and onDestroy hands both
 * back to the application context. Launch intents go through handleLaunchIntent, which answers a
 * call, passes the inbox or chat target to the running page as a bridge message, loads a new page
 * URL, or starts setup. Whenever no intent was handled, WebBridge.showHome runs instead. Lifecycle
 * callbacks report foreground state to CallStore, clear call notifications and may start the setup
 * guide. Most methods read root or pageFrame, so they must run only after onCreate has set them.
 */
package org.dorrezo.app;

import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.dorrezo.app.setup.GuideActivity;
import org.dorrezo.app.setup.SetupActivity;

import unnamed.ActivityCallback;
import unnamed.CallStore;
import unnamed.ConfigHolder;
import unnamed.ControllerHolder;
import unnamed.Navigator;
import unnamed.Subscription;
import unnamed.BackPressHandler;
import unnamed.BaseActivity;
import unnamed.EdgeToEdge;
import unnamed.CallController;
import unnamed.CallPhase;
import unnamed.PageState;
import unnamed.CallState;
import unnamed.ColorConverter;
import unnamed.IterableUtils;
import unnamed.CoroutineLauncher;
import unnamed.CoverRemover;
import unnamed.DeferredStartupTask;
import unnamed.DefaultArgs;
import unnamed.CallNotifications;
import kotlin.collections.EmptyList;
import unnamed.Failure;
import unnamed.Filter;
import unnamed.FilteredIterable;
import kotlin.collections.CollectionsKt;
import unnamed.ForegroundEvent;
import unnamed.GuideIntents;
import unnamed.GuideReason;
import unnamed.InsetsListeners;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LifecycleScopes;
import unnamed.ListSource;
import unnamed.PermissionKind;
import unnamed.PermissionState;
import unnamed.PipBuilderCompat;
import unnamed.PipelineStep;
import unnamed.PolicyKind;
import unnamed.Preconditions;
import unnamed.RecheckStep;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.RetryClickListener;
import unnamed.RoundedOutline;
import unnamed.SplashHandler;
import unnamed.SplashHandlerApi31;
import unnamed.StartupCoroutine;
import unnamed.StringUtils;
import unnamed.SystemBarsController;
import unnamed.SystemBarsControllerApi35;
import unnamed.Transform;
import unnamed.UrlHelper;
import unnamed.ViewWrapper;
import unnamed.VisualStateCallback;
import unnamed.WebBridge;

/**
 * Native UI host: renders the hosted web page inside a shared WebView.
 */
public final class MainActivity extends BaseActivity {

    /**
     * Set true in onStart and false in onStop. It is volatile, so reads on other threads see the
     * latest value.
     */
    public static volatile boolean isInForeground;

    /**
     * SystemClock.elapsedRealtime() taken at the last onStop, or 0 if no stop has happened yet.
     * Because it is static, it survives recreation of the activity, and onStart uses it to allow
     * the guide recheck at most once per 60 seconds.
     */
    public static long lastStoppedAt;

    /**
     * Container that attachWebView fills with the WebView, and whose on-screen rect becomes the
     * picture-in-picture source hint; set in onCreate.
     */
    public FrameLayout pageFrame;

    /**
     * Made visible in onCreate when WebBridge.failed is already set.
     */
    public View failureView;

    /**
     * The WebView attached to this activity. It is cleared in onDestroy, and onStart reattaches
     * whenever it is null or has no parent.
     */
    public WebView webView;

    /**
     * The cover currently added to the decor view; a new cover removes it before adding itself.
     */
    public LinearLayout coverView;

    public View placeholderView;

    /**
     * Disposed in onDestroy when set.
     */
    public Subscription subscription;

    public ControllerHolder loader;

    /**
     * Result of the last handleLaunchIntent call; when true it suppresses WebBridge.showHome and
     * both guide launches.
     */
    public boolean intentHandled;

    public WebBridge bridge;

    public ConfigHolder settings;

    public Navigator navigator;

    /**
     * Set when the WebView already holds the loaded app page at creation, or when the bridge
     * reports a failure.
     */
    public boolean loadFinished;

    public Uri deepLink;

    public FrameLayout root;

    public List pendingItems = EmptyList.INSTANCE;

    public final ResultLauncher resultLauncher0;

    public final ResultLauncher fileChooserLauncher;

    public final ResultLauncher screenCaptureLauncher;

    public final ResultLauncher pagePermissionsLauncher;

    public final ResultLauncher installSourcesLauncher;

    public final ResultLauncher resultLauncher5;

    /** Waits for the screen-capture consent (screenCaptureLauncher): the result code and its data. */
    public Function2<Integer, Intent, Unit> screenConsentCallback;

    /** Waits for the return from the install-sources setting (installSourcesLauncher): whether installs are allowed. */
    public Function1<Boolean, Unit> installPermissionCallback;

    {
        // Every launcher is registered in the instance initializer, so registration happens during
        // construction, before any lifecycle callback runs.
        ResultContract notificationPermContract = new ResultContract((byte) 0);
        this.resultLauncher0 = registerResult(
                new ActivityCallback(this, (byte) 1), notificationPermContract);

        ResultContract fileChooserContract = new ResultContract((byte) 1);
        this.fileChooserLauncher = registerResult(
                new ActivityCallback(this, (byte) 2), fileChooserContract);

        ResultContract screenCaptureContract = new ResultContract((byte) 1);
        this.screenCaptureLauncher = registerResult(
                new ActivityCallback(this, (byte) 3), screenCaptureContract);

        ResultContract pagePermissionsContract = new ResultContract((byte) 2);
        this.pagePermissionsLauncher = registerResult(
                new ActivityCallback(this, (byte) 4), pagePermissionsContract);

        ResultContract installSourcesContract = new ResultContract((byte) 1);
        this.installSourcesLauncher = registerResult(
                new ActivityCallback(this, (byte) 5), installSourcesContract);

        ResultContract userInfoContract = new ResultContract((byte) 1);
        this.resultLauncher5 = registerResult(
                new ActivityCallback(this, (byte) 6), userInfoContract);
    }

    /**
     * Shows a full-screen "connecting" cover with the title passed in the intent; it is
     * removed once the WebView has rendered, or after 4 seconds at the latest.
     */
    public final void showCoverTitle(Intent intent) {
        if (intent == null) {
            return;
        }
        // The extra is removed right after it is read, so a second call with the same intent, for
        // example after getIntent() on recreation, finds no title and shows no cover.
        String checkTitle = intent.getStringExtra("org.dorrezo.app.extra.COVER_TITLE");
        if (checkTitle == null) {
            return;
        }
        intent.removeExtra("org.dorrezo.app.extra.COVER_TITLE");

        // The cover goes into the window's decor view rather than root, so it lies above the whole
        // content layout; without a ViewGroup decor no cover is shown.
        View decorView = getWindow().getDecorView();
        ViewGroup title = null;
        if (decorView instanceof ViewGroup) {
            title = (ViewGroup) decorView;
        }
        ViewGroup decor = title;
        if (decor == null) {
            return;
        }
        // Removing the previous cover first keeps at most one cover stacked in the decor.
        LinearLayout existingCover = coverView;
        if (existingCover != null) {
            decor.removeView(existingCover);
        }

        // Sizes are in dp and scaled by density: at density 2.0 the top padding of 140 becomes 280
        // px, the logo 132 becomes 264 px and its top margin 28 becomes 56 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout cover = new LinearLayout(this);
        cover.setOrientation(LinearLayout.VERTICAL);
        cover.setGravity(Gravity.CENTER_HORIZONTAL);
        cover.setPadding(0, (int) (140 * density), 0, 0);
        cover.setBackgroundColor(getColor(com.antigraviti.voip_flutter.R.color.brand_night));
        // A clickable cover consumes touches, so the WebView under it gets none while the cover is
        // shown.
        cover.setClickable(true);

        TextView headline = new TextView(this);
        headline.setText(getString(com.antigraviti.voip_flutter.R.string.call_connecting));
        // Alpha 0xC7 is 199/255, about 78% opaque white.
        headline.setTextColor(0xC7FFFFFF);
        headline.setTextSize(16);
        headline.setGravity(Gravity.CENTER);
        cover.addView(headline);

        ImageView logo = new ImageView(this);
        logo.setImageResource(com.antigraviti.voip_flutter.R.drawable.ic_logo);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logo.setOutlineProvider(new RoundedOutline((byte) 0));
        logo.setClipToOutline(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                (int) (132 * density), (int) (132 * density));
        logoParams.topMargin = (int) (28 * density);
        logo.setLayoutParams(logoParams);
        cover.addView(logo);

        TextView caller = new TextView(this);
        caller.setText(checkTitle);
        caller.setTextColor(0xFFFFFFFF);
        caller.setTextSize(28);
        caller.setGravity(Gravity.CENTER);
        caller.setMaxLines(2);
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams callerParams =
                new LinearLayout.LayoutParams(-2, -2);
        // Gives the caller text the same top margin as the logo.
        callerParams.topMargin = logoParams.topMargin;
        caller.setLayoutParams(callerParams);
        cover.addView(caller);

        decor.addView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView = cover;

        // The same runnable is handed to both triggers below: the render callback and the 4-second
        // timer.
        Runnable dismiss = new CoverRemover(this, cover, decor, (byte) 5);

        WebView view = webView;
        if (view != null) {
            // Posted only when a WebView is attached; otherwise only the timer dismisses the
            // cover.
            view.postVisualStateCallback(0L, new VisualStateCallback(this, dismiss));
        }
        FrameLayout frame = root;
        if (frame == null) {
            // Throws when onCreate has not yet set root.
            Intrinsics.throwUninitializedProperty("root");
            throw null;
        }
        frame.postDelayed(dismiss, 4000L);
    }

    /** setAutoEnter mechanism unsupported on API<31; called manually from onUserLeaveHint instead. */
    public final boolean tryEnterPictureInPicture() {
        // A finishing or destroyed activity, or a device without the PiP feature, never enters.
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }
        // PiP requires a connected call with a non-empty remoteId and pipAllowed set in the
        // current CallStore page state.
        CallState pipState = CallStore.state.getValue();
        PageState snapshot = pipState.page;
        if (snapshot.status != CallPhase.CONNECTED || StringUtils.isEmpty(snapshot.remoteId)
                || !snapshot.pipAllowed) {
            return false;
        }
        // Already being in PiP counts as success, and no bridge message is sent.
        if (isInPictureInPictureMode()) {
            return true;
        }
        // The page is sent true before the request. A refused request, or one that throws
        // IllegalStateException, is followed by false, so the page's flag ends up matching the
        // outcome.
        WebBridge.send("pictureInPicture", Boolean.TRUE, false);
        boolean entered = false;
        try {
            // Requests auto-enter as well, which buildPipParams applies only on API 31 and above.
            entered = enterPictureInPictureMode(buildPipParams(true));
        } catch (IllegalStateException stateEx) {
        }
        if (!entered) {
            WebBridge.send("pictureInPicture", Boolean.FALSE, false);
        }
        return entered;
    }

    /**
     * Returns true only for ANSWER with a non-empty callId whose answerCall succeeds; every other
     * path returns false, and the caller then runs WebBridge.showHome. Each recognised action
     * rewrites the intent's action to MAIN, so the same intent seen again falls to the default
     * branch. Unknown actions keep their action.
     */
    public final boolean handleLaunchIntent(Intent intent) {
        try {
            String action = (intent == null) ? null : intent.getAction();
            // A missing or null callId becomes "", which ANSWER treats as no call.
            String id = intent == null ? "" : intent.getStringExtra("callId");
            if (id == null) {
                id = "";
            }
            if (action != null) {
                switch (action) {
                    case "org.dorrezo.app.action.ANSWER":
                        intent.setAction(Intent.ACTION_MAIN);
                        if (id.length() > 0
                                && CallController.getInstance(this).answerCall(id)) {
                            return true;
                        }
                        return false;
                    case "org.dorrezo.app.action.OPEN_INBOX":
                        intent.setAction(Intent.ACTION_MAIN);
                        String messageId = intent.getStringExtra("messageId");
                        String inboxTarget = StringUtils.take(80, messageId != null ? messageId : "");
                        WebView inboxView = WebBridge.obtain(this);
                        // When the WebView already shows an app URL with path /app and no failure
                        // is flagged, the target is sent to the live page and no reload happens.
                        // Otherwise the failure flag is reset and the page reloads with an inbox
                        // query, using "1" when the target is empty.
                        if (UrlHelper.isAppUrl(inboxView.getUrl())) {
                            String inboxUrl = inboxView.getUrl();
                            String inboxPath = null;
                            if (inboxUrl != null) {
                                inboxPath = Uri.parse(inboxUrl).getPath();
                            }
                            if (Intrinsics.areEqual(inboxPath, "/app") && !WebBridge.failed) {
                                WebBridge.send("openInbox", inboxTarget, true);
                                return false;
                            }
                        }
                        WebBridge.failed = false;
                        inboxView.loadUrl("https://voip.example/app?inbox="
                                + URLEncoder.encode(StringUtils.isEmpty(inboxTarget) ? "1" : inboxTarget, "UTF-8"));
                        return false;
                    case "org.dorrezo.app.action.OPEN_CHAT":
                        intent.setAction(Intent.ACTION_MAIN);
                        String phoneExtra = intent.getStringExtra("phone");
                        if (phoneExtra == null) {
                            phoneExtra = "";
                        }
                        StringBuilder digits = new StringBuilder();
                        // Keeps only the digits: "+1 (555) 010-2030" becomes "15550102030", whose
                        // 11 digits pass the check below.
                        for (int i = 0, len = phoneExtra.length(); i < len; i++) {
                            char c = phoneExtra.charAt(i);
                            if (Character.isDigit(c)) {
                                digits.append(c);
                            }
                        }
                        String chatPhone = digits.toString();
                        int chatPhoneLen = chatPhone.length();
                        // A digit count outside 6 to 15 is ignored, with nothing sent and nothing
                        // loaded.
                        if (6 <= chatPhoneLen && chatPhoneLen < 16) {
                            WebView chatView = WebBridge.obtain(this);
                            if (UrlHelper.isAppUrl(chatView.getUrl())) {
                                String chatUrl = chatView.getUrl();
                                String chatPath = null;
                                if (chatUrl != null) {
                                    chatPath = Uri.parse(chatUrl).getPath();
                                }
                                // The same choice as for the inbox: message the live /app page, or
                                // reset the failure flag and reload with a chat query.
                                if (Intrinsics.areEqual(chatPath, "/app") && !WebBridge.failed) {
                                    WebBridge.send("openChat", chatPhone, true);
                                    return false;
                                }
                            }
                            WebBridge.failed = false;
                            chatView.loadUrl("https://voip.example/app?chat=" + URLEncoder.encode(chatPhone, "UTF-8"));
                            return false;
                        }
                        return false;
                    case "org.dorrezo.app.action.SETUP":
                        intent.setAction(Intent.ACTION_MAIN);
                        startActivity(new Intent(this, SetupActivity.class));
                        return false;
                    // Only app URLs whose path starts with "/g/" are opened through
                    // WebBridge.open. Other links are dropped, but the action is still rewritten
                    // to MAIN.
                    case Intent.ACTION_VIEW:
                        Uri data = intent.getData();
                        String dataStr = (data == null) ? null : data.toString();
                        String incomingUrl = (dataStr == null) ? "" : dataStr;
                        intent.setAction(Intent.ACTION_MAIN);
                        if (UrlHelper.isAppUrl(incomingUrl)) {
                            Uri appUri = intent.getData();
                            String uriPath = (appUri == null) ? null : appUri.getPath();
                            if (uriPath != null && uriPath.startsWith("/g/")) {
                                WebBridge.open(this, incomingUrl, true);
                                return false;
                            }
                        }
                        return false;
                    default:
                        return false;
                }
            }
            return false;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including checked ones from
            // URLEncoder.encode; the throw keyword here is never reached.
            throw sneakyThrow(thrown);
        }
    }

    /** Apply the theme's background color to the screen and system bars. */
    public final void applyBackgroundColor(String color) {
        Object colorOrFailure;
        try {
            // Any failure to parse, for example "blue-ish", falls back to #edf4ff.
            colorOrFailure = Color.parseColor(color);
        } catch (Throwable t) {
            colorOrFailure = new Failure(t);
        }
        int fallback = Color.parseColor("#edf4ff");
        int background = (colorOrFailure instanceof Failure) ? fallback : (Integer) colorOrFailure;

        FrameLayout rootView = root;
        if (rootView == null) {
            Intrinsics.throwUninitializedProperty("root");
            throw null;
        }
        rootView.setBackgroundColor(background);

        // Decide the status bar icon color from the CIE Y (relative luminance).
        ThreadLocal xyzHolder = ColorConverter.CACHE;
        // One scratch array per thread, created on first use and kept in ColorConverter.CACHE.
        double[] xyz = (double[]) xyzHolder.get();
        if (xyz == null) {
            xyz = new double[3];
            xyzHolder.set(xyz);
        }
        int r = Color.red(background);
        int g = Color.green(background);
        int b = Color.blue(background);
        // The array must hold exactly X, Y and Z; any other length ends in the IllegalArgument at
        // the bottom.
        if (xyz.length == 3) {
            // sRGB linearisation: a channel below 0.04045 is divided by 12.92, and any other
            // channel goes through ((c + 0.055) / 1.055)^2.4. For #edf4ff, red 237 gives 0.929 and
            // then about 0.846, green 244 gives about 0.905, and blue stays 1.0.
            double red = r / 255.0D;
            double redLinear = (red < 0.04045D) ? red / 12.92D : Math.pow((red + 0.055D) / 1.055D, 2.4D);
            double green = g / 255.0D;
            double greenLinear = (green < 0.04045D) ? green / 12.92D : Math.pow((green + 0.055D) / 1.055D, 2.4D);
            double blue = b / 255.0D;
            double blueLinear = (blue < 0.04045D) ? blue / 12.92D : Math.pow((blue + 0.055D) / 1.055D, 2.4D);

            // The standard sRGB-to-XYZ matrix, scaled to 0–100; only Y is read below.
            xyz[0] = ((redLinear * 0.4124D) + (greenLinear * 0.3576D) + (blueLinear * 0.1805D)) * 100.0D;
            xyz[1] = ((redLinear * 0.2126D) + (greenLinear * 0.7152D) + (blueLinear * 0.0722D)) * 100.0D;
            xyz[2] = ((redLinear * 0.0193D) + (greenLinear * 0.1192D) + (blueLinear * 0.9505D)) * 100.0D;

            // For #edf4ff, Y = 0.2126·0.846 + 0.7152·0.905 + 0.0722·1.0 ≈ 0.899, which is above
            // 0.5, so light bars are requested.
            boolean lightBg = (xyz[1] / 100.0D) > 0.5D;
            Window window = getWindow();
            FrameLayout layout = root;
            if (layout == null) {
                Intrinsics.throwUninitializedProperty("root");
                throw null;
            }
            ViewWrapper wrapper = new ViewWrapper(layout);

            SystemBarsController controller;
            // Picks the bar controller by API level: 35 and up, 30 to 34, and below 30.
            if (Build.VERSION.SDK_INT >= 35) {
                controller = new SystemBarsControllerApi35(window, wrapper, (byte) 1);
            } else if (Build.VERSION.SDK_INT >= 30) {
                controller = new SystemBarsController(window, wrapper, (byte) 1);
            } else {
                controller = new SystemBarsController(window, wrapper, (byte) 0);
            }

            // Status bar and navigation bar always get the same lightness.
            controller.setLightStatusBars(lightBg);
            controller.setLightNavigationBars(lightBg);
            return;
        }
        Preconditions.throwIllegalArgument("outXyz must have a length of 3.");
    }

    public final PictureInPictureParams buildPipParams(boolean autoEnter) {
        // The source hint is pageFrame's visible rect in window coordinates, and an empty rect is
        // not passed on.
        Rect sourceHint = new Rect();
        FrameLayout frameView = pageFrame;
        if (frameView == null) {
            Intrinsics.throwUninitializedProperty("pageFrame");
            throw null;
        }
        frameView.getGlobalVisibleRect(sourceHint);
        PictureInPictureParams.Builder builder =
                new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(3, 4));
        if (!sourceHint.isEmpty()) {
            builder.setSourceRectHint(sourceHint);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            // Auto-enter exists only from API 31; older versions rely on onUserLeaveHint instead.
            PipBuilderCompat.setAutoEnterEnabled(builder, autoEnter);
        }
        PictureInPictureParams params = builder.build();
        return params;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash and EdgeToEdge.enable run before super.onCreate. The exit listener is
        // attached only afterwards.
        SplashHandler splash = Build.VERSION.SDK_INT >= 31
                ? new SplashHandlerApi31(this)
                : new SplashHandler(this);
        splash.install();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        splash.setExitListener(new ActivityCallback(this, (byte) 7));
        // The layout must provide root, page, failure, retry and failure_server with these view
        // types, or the casts below fail.
        setContentView(com.antigraviti.voip_flutter.R.layout.activity_main);

        View rootView = findViewById(com.antigraviti.voip_flutter.R.id.root);
        root = (FrameLayout) rootView;

        View pageView = findViewById(com.antigraviti.voip_flutter.R.id.page);
        pageFrame = (FrameLayout) pageView;

        View failView = findViewById(com.antigraviti.voip_flutter.R.id.failure);
        failureView = failView;

        Button retryButton = (Button) findViewById(com.antigraviti.voip_flutter.R.id.retry);
        retryButton.setOnClickListener(new RetryClickListener(this));

        // Server host shown on the failure page
        TextView hostTextView = (TextView) findViewById(com.antigraviti.voip_flutter.R.id.failure_server);
        Uri parsed = Uri.parse("https://voip.example");
        // Shows only the host part of the fixed server URL.
        hostTextView.setText(parsed.getHost());

        FrameLayout insetsRoot = root;
        if (insetsRoot == null) {
            Intrinsics.throwUninitializedProperty("root");
            throw null;
        }
        InsetsListeners.apply(insetsRoot, new ActivityCallback(this, (byte) 0));

        // The shared WebView's context wrapper is pointed at this activity, and the bridge's
        // activity is set before attaching. onStart repeats this, and onDestroy undoes it.
        WebView web = WebBridge.obtain(this);
        MutableContextWrapper ctxWrapper = WebBridge.contextWrapper;
        if (ctxWrapper != null) {
            ctxWrapper.setBaseContext(this);
        }
        WebBridge.activity = this;
        attachWebView(web);
        // Starts from the same colour that applyBackgroundColor uses as its fallback.
        applyBackgroundColor("#edf4ff");

        // A WebView that already finished loading the app page counts as loaded.
        if (UrlHelper.isAppUrl(web.getUrl()) && web.getProgress() == 100) {
            this.loadFinished = true;
        }

        FrameLayout root2 = root;
        if (root2 == null) {
            Intrinsics.throwUninitializedProperty("root");
            throw null;
        }

        DeferredStartupTask failCallback = new DeferredStartupTask(this, (byte) 12);
        // DeferredStartupTask runs on the main thread 4 seconds after creation, through root's
        // message queue.
        root2.postDelayed(failCallback, 4000L);

        // Back presses go to BackPressHandler, registered with this activity as its lifecycle
        // owner.
        getBackDispatcher().register(new BackPressHandler(this), this);
        CoroutineLauncher.launch(LifecycleScopes.scopeOf(this), null, null, new StartupCoroutine(
                this,
                null,
                (byte) 4), 3);

        // An intent already handled before a recreation, or relaunched from history, is not handled again.
        Intent initialIntent = getIntent();
        int intentFlags = (initialIntent == null) ? 0 : initialIntent.getFlags();
        // True only on a fresh start. After a rotation, the saved bundle holds true, so the value
        // is false: the intent is not handled again and the home page is shown instead.
        boolean handledHandle = ((savedInstanceState == null)
                || !savedInstanceState.getBoolean("dorrezo.intentHandled"))
                && (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & intentFlags) == 0;
        this.intentHandled = handledHandle && handleLaunchIntent(getIntent());
        if (!this.intentHandled) {
            WebBridge.showHome(this);
        }
        // WebBridge.failed is static, so a failure from before this instance shows the failure
        // view at once and counts as finished loading.
        if (WebBridge.failed) {
            this.loadFinished = true;
            View fv2 = this.failureView;
            if (fv2 == null) {
                Intrinsics.throwUninitializedProperty("failure");
                throw null;
            }
            fv2.setVisibility(View.VISIBLE);
        }

        // The cover, like the launch intent, is shown only on a fresh start.
        if (handledHandle) {
            showCoverTitle(getIntent());
        }

        // Show the setup guide once per setup version, unless a launch intent was handled.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("dorrezo", 0);
        // A missing setup_version falls back to the old setup_seen flag, counted as version 1. For
        // example, a user with only setup_seen=true reads 1, below 3, so the guide starts unless
        // an intent was handled.
        int concreteSetup = prefs.getInt("setup_version",
                prefs.getBoolean("setup_seen", false) ? 1 : 0);
        boolean setupNeeded = true;
        if (concreteSetup >= 3) {
            setupNeeded = false;
        } else {
            if (this.intentHandled) {
                setupNeeded = false;
            }
        }
        if (setupNeeded) {
            // Version 3 is written before the guide starts, so this branch runs once; apply()
            // writes to disk asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("setup_version", 3);
            editor.apply();
            GuideReason firstRun = GuideReason.FIRST_RUN;
            // Setting shown here keeps onStart's recheck from launching a second guide.
            GuideActivity.shown = true;
            Intent guideIntent = GuideIntents.createIntent(this, firstRun, DefaultArgs.DEFAULT);
            startActivity(guideIntent);
        }
    }

    @Override
    public final void onDestroy() {
        Subscription sub = this.subscription;
        if (sub != null) {
            // Disposed before the WebView is released.
            sub.dispose();
        }

        // Release the shared WebView from this activity if it is still the host.
        if (WebBridge.activity == this) {
            // Only the current host lets go. When a newer instance has already taken the WebView,
            // it stays where it is.
            WebBridge.activity = null;
            View pooled = WebBridge.webView;
            if (pooled != null) {
                ViewParent parent = pooled.getParent();
                ViewGroup pvParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                // The WebView leaves this activity's views, and its wrapper is pointed back at the
                // application context, so the WebView no longer refers to this activity.
                if (pvParent != null) pvParent.removeView(pooled);
                MutableContextWrapper pvCtx = WebBridge.contextWrapper;
                if (pvCtx != null) pvCtx.setBaseContext(pooled.getContext().getApplicationContext());
            }
        }

        webView = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, for example in showCoverTitle, see the new
        // intent.
        setIntent(intent);
        // A running instance has no saved-state check; only history relaunches skip handling and
        // the cover.
        boolean notFromHistory = (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & intent.getFlags()) == 0;
        this.intentHandled = notFromHistory && handleLaunchIntent(intent);
        if (!this.intentHandled) {
            WebBridge.showHome(this);
        }
        if (notFromHistory) {
            showCoverTitle(intent);
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The page learns every mode change, including exits the system makes on its own.
        WebBridge.send("pictureInPicture", isInPictureInPictureMode, false);

        FrameLayout rootView = root;
        if (rootView == null) {
            Intrinsics.throwUninitializedProperty("root");
            throw null;
        }
        // Window size and insets change with PiP, so insets are requested again.
        rootView.requestApplyInsets();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any recreation skips launch-intent handling and the cover in onCreate.
        outState.putBoolean("dorrezo.intentHandled", true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        isInForeground = true;
        WebView currentView = webView;
        // Reattaches whenever this activity has no WebView or its WebView has no parent.
        ViewParent detachedParent = currentView != null ? currentView.getParent() : null;
        if (detachedParent == null) {
            WebView web = WebBridge.obtain(this);
            MutableContextWrapper showWrapper = WebBridge.contextWrapper;
            if (showWrapper != null) {
                showWrapper.setBaseContext(this);
            }
            WebBridge.activity = this;
            attachWebView(web);
        }
        // The controller instance is obtained before the foreground event is dispatched, as in
        // onStop.
        CallController.getInstance(this);
        CallStore.dispatch(new ForegroundEvent(true));

        // Cancel active notifications with id 46.
        CallNotifications helper = CallController.getInstance(this).notifications;
        // Every active notification with id 46 is cancelled, whatever its tag.
        NotificationManager systemManager = ((Context) helper.context).getSystemService(NotificationManager.class);
        if (systemManager != null) {
            StatusBarNotification[] activeNotifications = systemManager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotifications) {
                if (notification.getId() == 46) {
                    CallNotifications notifier = helper;
                    String tag = notification.getTag();
                    notifier.manager.cancel(tag, 46);
                }
            }
        }

        // Bring the guide back (at most once a minute) when a permission check fails.
        if (!GuideActivity.shown && !this.intentHandled && !isFinishing()
                && (lastStoppedAt == 0L || SystemClock.elapsedRealtime() - lastStoppedAt >= 60000L)
                && !CallStore.state.getValue().hasActiveCall()) {
            // The guide recheck needs: no guide shown yet in this process, no handled intent, not
            // finishing, at least 60 s since the last stop or no stop yet, and no active call. For
            // example, stopped at 100000 ms and started at 130000 ms gives 30000 < 60000, so there
            // is no recheck.
            SharedPreferences pending = getApplicationContext().getSharedPreferences("dorrezo", 0);
            int resolvedVersion = pending.getInt("setup_version",
                    pending.getBoolean("setup_seen", false) ? 1 : 0);
            // Also requires setup version 3 or above and a wall-clock time past guide_quiet_until;
            // the default of 0 means no quiet period.
            if (resolvedVersion >= 3
                    && System.currentTimeMillis() >= pending.getLong("guide_quiet_until", 0L)) {
                List<PermissionKind> permissions = PermissionKind.getEntries();
                // One PermissionState per PermissionKind entry: whether it needs special handling,
                // whether it is granted, and the stored maker_done_<name> flag.
                ArrayList<PermissionState> set = new ArrayList<>(IterableUtils.sizeHint(permissions));
                for (PermissionKind permission : permissions) {
                    PolicyKind typeFactory = PolicyKind.INSTANCE;
                    set.add(new PermissionState(permission,
                            PolicyKind.needsSpecialPermission(typeFactory, permission),
                            typeFactory.isGranted(this, permission),
                            pending.getBoolean("maker_done_" + permission.name(), false)));
                }
                GuideReason target = GuideReason.RECHECK;
                DefaultArgs args = DefaultArgs.DEFAULT;
                List guideItems = CollectionsKt.toMutableList(
                        new FilteredIterable(
                                new PipelineStep(
                                        new PipelineStep(
                                                new PipelineStep(new ListSource(set, (byte) 0),
                                                        new Transform((byte) 7), (byte) 0),
                                                new RecheckStep(target, args, (byte) 10),
                                                (byte) 0),
                                        new Transform((byte) 8), (byte) 1),
                                new Filter((byte) 9),
                                (byte) 3));
                // The guide starts only when the pipeline leaves at least one item.
                if (!guideItems.isEmpty()) {
                    GuideActivity.shown = true;
                    startActivity(GuideIntents.createIntent(this, target, args));
                }
            }
        }
    }

    @Override
    public final void onStop() {
        isInForeground = false;
        CallController.getInstance(this);
        CallStore.dispatch(new ForegroundEvent(false));
        // The WebView of a failed page is detached from the bridge while the activity is stopped.
        if (WebBridge.failed && WebBridge.webView != null) {
            WebBridge.detach();
        }
        // Recorded on every stop and read by onStart's 60-second check.
        lastStoppedAt = SystemClock.elapsedRealtime();
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // On API 31+ PiP is entered automatically; on lower versions, we enter PiP
        // directly when the user leaves the app.
        if (Build.VERSION.SDK_INT < 31) {
            // The result is ignored; a refused entry only sends false to the page.
            tryEnterPictureInPicture();
        }
    }

    /** Detaches the WebView from its current parent container and puts it inside the page frame. */
    public final void attachWebView(WebView web) {
        ViewParent parent = web.getParent();
        ViewGroup vg = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (vg != null) {
            // A view can have only one parent, so addView below would fail if the old parent kept
            // it.
            vg.removeView(web);
        }
        FrameLayout frame = pageFrame;
        if (frame == null) {
            Intrinsics.throwUninitializedProperty("pageFrame");
            throw null;
        }
        // Clears anything else in the frame, so the WebView is its only child.
        frame.removeAllViews();
        FrameLayout frame2 = pageFrame;
        if (frame2 == null) {
            Intrinsics.throwUninitializedProperty("pageFrame");
            throw null;
        }
        // -1 is MATCH_PARENT for both width and height.
        frame2.addView(web, -1, -1);
        webView = web;
    }

    /** Rethrows checked exceptions (e.g. from URLEncoder) without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any throwable passes through unchanged.
        throw (T) thrown;
    }
}
