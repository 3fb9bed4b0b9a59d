/*
 * Stand-in for droidninja's FilePickerActivity (droidninja.filepicker), which no registry here serves:
 * started by FilePickerBuilder, it lets the platform's content picker (ACTION_GET_CONTENT) choose the
 * files, copies each picked document into the app's cache (a content Uri has no path) and returns
 * RESULT_OK with the paths (the files chosen before first, at most the max count) under the result key
 * the builder gave. Declared in the manifest as droidninja.filepicker.FilePickerActivity.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    static final String EXTRA_TYPES = "droidninja.filepicker.TYPES";
    static final String EXTRA_SELECTED = "droidninja.filepicker.SELECTED";
    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    static final String EXTRA_RESULT_KEY = "droidninja.filepicker.RESULT_KEY";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (types == null || types.isEmpty()) {
            pick.setType("*/*");
        } else if (types.size() == 1) {
            pick.setType(types.get(0));
        } else {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Copying may take long (videos), so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
                if (selected != null) {
                    paths.addAll(selected);
                }
                int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
                for (Uri uri : uris) {
                    // Picks past the max count are dropped here without notice once the platform
                    // picker returns, because ACTION_GET_CONTENT has no way to cap how many are
                    // chosen; the library's own picker stops the user at the max while they select
                    // instead.
                    if (paths.size() >= max) {
                        break;
                    }
                    String path = toPath(uri);
                    if (path != null && !paths.contains(path)) {
                        paths.add(path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent result = new Intent();
                        result.putStringArrayListExtra(getIntent().getStringExtra(EXTRA_RESULT_KEY), paths);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** A file Uri is its path; a content Uri is copied into cache/filepicker/ under its display name. */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File dir = new File(getCacheDir(), "filepicker");
        dir.mkdirs();
        File out = new File(dir, new File(name == null ? "file" : name).getName());
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.close();
            in.close();
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
