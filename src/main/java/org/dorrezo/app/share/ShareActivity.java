package org.dorrezo.app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Failure;
import unnamed.ShareInbox;
import unnamed.TaskRunner;

/** Takes a share from another app into the inbox, off the main thread, and hands it to the page. */
public final class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            finish();
            return;
        }
        new Thread(() -> {
            Object result;
            try {
                result = ShareInbox.importShare(this, intent);
            } catch (Throwable thrown) {
                result = new Failure(thrown);
            }
            runOnUiThread(new TaskRunner(this, result, (byte) 22));
        }).start();
    }
}
