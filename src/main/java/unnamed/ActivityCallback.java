package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import org.dorrezo.app.MainActivity;
import org.dorrezo.app.call.IncomingCallActivity;

/**
 * The activities' callbacks, by kind: 0 the insets of the main screen; 1 to 6 the results of
 * MainActivity's launchers 0 to 5; 7 the end of the splash screen; 8 the ringing screen's content.
 */
public final class ActivityCallback implements View.OnApplyWindowInsetsListener, ResultCallback, Function2 {
    public final Activity host;
    public final byte kind;

    public ActivityCallback(Activity host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The page keeps clear of the bars, the cutout and the keyboard; in picture-in-picture it fills the window.
        if (host.isInPictureInPictureMode()) {
            view.setPadding(0, 0, 0, 0);
        } else if (Build.VERSION.SDK_INT >= 30) {
            Insets pad = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.ime());
            view.setPadding(pad.left, pad.top, pad.right, pad.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return Build.VERSION.SDK_INT >= 30 ? WindowInsets.CONSUMED : insets.consumeSystemWindowInsets();
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity activity = (MainActivity) host;
        switch (kind) {
            case 2:
                pickedFiles(activity, (ActivityResultData) result);
                return;
            case 3: {
                Function2 consent = activity.screenConsentCallback;
                activity.screenConsentCallback = null;
                if (consent != null) {
                    consent.invoke(((ActivityResultData) result).getResultCode(), ((ActivityResultData) result).getData());
                }
                return;
            }
            case 4:
                grantPage((Map) result);
                return;
            case 5: {
                Function1 allowed = activity.installPermissionCallback;
                activity.installPermissionCallback = null;
                if (allowed != null) {
                    allowed.invoke(activity.getPackageManager().canRequestPackageInstalls());
                }
                return;
            }
            default:
                // A permission or setting may have changed: bring the call service up to date.
                if (!Boolean.FALSE.equals(result)) {
                    CallController.getInstance(activity).refreshService();
                }
        }
    }

    /** Kind 8: the ringing screen's content, drawn into the frame it is given. */
    @Override
    public Object invoke(Object frame, Object changed) {
        RingingScreen.show((IncomingCallActivity) host, (ViewGroup) frame);
        return Unit.INSTANCE;
    }

    /** Kind 7: the splash screen has shown; it goes as soon as the app draws. */
    public void onSplashExit(View splashView) {
        ((android.window.SplashScreenView) splashView).remove();
    }

    /** The file chooser's picks are copied into the cache off the main thread, then handed to the page. */
    private static void pickedFiles(MainActivity activity, ActivityResultData result) {
        ValueCallback<Uri[]> callback = WebBridge.fileCallback;
        WebBridge.fileCallback = null;
        if (callback == null) {
            return;
        }
        Intent data = result.getData();
        ArrayList<Uri> picked = new ArrayList<>();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
            if (picked.isEmpty() && data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (picked.isEmpty()) {
            callback.onReceiveValue(null);
            return;
        }
        Uri[] uris = picked.toArray(new Uri[0]);
        new Thread(() -> {
            Uri[] copies;
            try {
                copies = (Uri[]) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SuspendTask(activity, uris, null, (byte) 5));
            } catch (InterruptedException e) {
                copies = uris;
            }
            Uri[] handed = copies;
            activity.runOnUiThread(() -> callback.onReceiveValue(handed));
        }).start();
    }

    /** Grants the page the capture resources whose permission the user gave. */
    private static void grantPage(Map granted) {
        PermissionRequest request = WebBridge.permissionRequest;
        WebBridge.permissionRequest = null;
        if (request == null) {
            return;
        }
        ArrayList<String> resources = new ArrayList<>();
        for (String resource : request.getResources()) {
            String permission = PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO
                    : PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA : null;
            if (permission != null && Boolean.TRUE.equals(granted.get(permission))) {
                resources.add(resource);
            }
        }
        if (resources.isEmpty()) {
            request.deny();
        } else {
            request.grant(resources.toArray(new String[0]));
        }
    }
}
