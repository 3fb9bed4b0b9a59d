/*
 * Unzips a received zip archive next to itself and then lets the user open the extracted file in
 * another app. onCreate reads the archive path, password, real file name, message id and group
 * flag from the intent extras into fields that the listeners and the inner Unzip task read later.
 * The action button first checks read-storage permission and then starts Unzip. Unzip rejects
 * archives whose entries would land outside the target folder, extracts the rest, and reports the
 * percentage into progressText. On success it enables the open button, which sends a view intent
 * for the extracted file through a FileProvider URI.
 */
package com.velsavan.osmessenger.Activities.Zipper;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.master.permissionhelper.PermissionHelper;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipperActivity extends AppCompatActivity {
    /**
     * Status strings that doInBackground returns and onPostExecute compares; any other value,
     * including the empty string, takes the failure branch.
     */
    private final String resultError = "ERROR", resultSucces = "SUCCESS";
    private Button action, open;
    private TextView fileNameText,progressText;
    private File file;
    private String password,realFileName,filePathExtra,messageId;
    private Unzip unzip;
    private LocalDBHandler db;
    private PermissionHelper permissionHelper;
    private boolean isGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zipper);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressText = findViewById(R.id.progressText);
        action = findViewById(R.id.actionZip);
        open = findViewById(R.id.openZip);
        fileNameText =findViewById(R.id.fileNameZip);
        action.setOnClickListener(actionListener);
        open.setOnClickListener(openListener);
        progressText.setText("--");
        open.setEnabled(false);
        db = new LocalDBHandler(ZipperActivity.this);
        Bundle bundle = getIntent().getExtras();
        // The listeners and Unzip read file, password and realFileName, which are set only here
        // and only when the intent carries extras.
        if(bundle!=null){
            password = bundle.getString("password");
            realFileName = bundle.getString("realFileName");
            filePathExtra = bundle.getString("filePath");
            messageId = bundle.getString("messageId");
            fileNameText.setText(realFileName);
            isGroup = bundle.getBoolean("isGroup");
            file = new File(filePathExtra);
        }
    }

    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Extraction starts only when permission is already granted. Otherwise the click only
            // requests it, and because the permission callbacks start nothing, the user has to tap
            // again after granting.
            if(ContextCompat.checkSelfPermission(ZipperActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                // The path must name an existing regular file; a missing path or a directory only
                // shows the toast.
                if(file.exists() && !file.isDirectory()){
                    unzip = new Unzip(ZipperActivity.this);
                    unzip.setFilePath(file.getAbsolutePath());
                    // The archive extracts into its own folder, and that is the folder
                    // openListener searches for realFileName.
                    unzip.setTargetFilePath(file.getParent());
                    unzip.execute();
                }else{
                    ContentValues contentValues;
                    if(isGroup){
                        contentValues = new ContentValues();
                    }else{
                        contentValues = new ContentValues();
                    }
                    Toast.makeText(ZipperActivity.this,"File not found", Toast.LENGTH_LONG).show();
                }
            }else{
                setReadStoragePermission();
            }

        }
    };

    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The extracted file lies beside the zip; it is opened as the chat adapters open a downloaded file.
            File extracted = new File(file.getParent(), realFileName);
            // getFileExtensionFromUrl takes the text after the last dot, so "report.pdf" gives
            // "pdf" and then "application/pdf". A name with no known extension yields null, which
            // falls back to the wildcard type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(extracted.getName()));
            if (mime == null) {
                mime = "*/*";
            }
            // The URI authority comes from R.string.profidence. The file must sit under a path the
            // provider exposes, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ZipperActivity.this, getString(R.string.profidence), extracted);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets whichever app handles the intent read the content URI, which it
            // could not open otherwise.
            viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.setDataAndType(uri, mime);
            // Checking resolveActivity first avoids ActivityNotFoundException when no installed
            // app handles this MIME type.
            if (viewIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(viewIntent, "Open with"));
            } else {
                Toast.makeText(ZipperActivity.this, "Cannot find third party app to open this file", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper exists only after setReadStoragePermission has run, so results that arrive
        // before that are passed only to the superclass.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Progress values are whole percentages, and the result is one of the two status strings or
     * empty.
     */
    private class Unzip extends AsyncTask<String, Long, String> {
        private final WeakReference<ZipperActivity> mActivityRef;
        private String filePath,targetFilePath;
        public Unzip(ZipperActivity context){
            mActivityRef = new WeakReference<>(context);
        }

        public void setFilePath(String filePath){
            this.filePath = filePath;
        }

        public void setTargetFilePath(String targetFilePath) {
            this.targetFilePath = targetFilePath;
        }

        /**
         * Resolves each entry name against the target folder and canonicalises it, so ".." parts
         * are collapsed. With target /sd/a, the entry "../b.txt" resolves to /sd/b.txt, which
         * fails the prefix test and makes the method return false.
         */
        private boolean entriesWithinTarget(ZipFile zipFile, String targetDir) throws ZipException, IOException {
            String basePath = new File(targetDir).getCanonicalPath();
            // The separator is appended so that a sibling such as /sd/ab/x does not pass as lying
            // inside /sd/a.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            List fileHeaders = zipFile.getFileHeaders();
            // A null header list leaves nothing to check, so the archive is accepted.
            if (fileHeaders == null) {
                return true;
            }
            for (Object header : fileHeaders) {
                String entryPath = new File(targetDir, ((FileHeader) header).getFileName()).getCanonicalPath();
                // An entry that resolves to the target folder itself is allowed; every other path
                // must start with the folder plus a separator.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected String doInBackground(String... strings) {
            String retVal = "";
            try {
                ZipFile zipFile = new ZipFile(filePath);
                // In threaded mode extractAll returns at once, which is why the progress monitor
                // is polled afterwards.
                zipFile.setRunInThread(true);
                // The password is applied only to encrypted archives; plain archives ignore it.
                if(zipFile.isEncrypted()){
                    zipFile.setPassword(password);
                }
                // The check runs before extractAll, so nothing is written when any entry would
                // escape the folder.
                if(!entriesWithinTarget(zipFile, targetFilePath)){
                    return resultError;
                }
                zipFile.extractAll(targetFilePath);
                // Extraction runs in its own thread; poll its progress until it finishes
                ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                // The loop spins without sleeping for as long as the monitor reports busy,
                // publishing the current percentage on each pass, so the same value can be
                // published many times.
                while(progressMonitor.getState() == ProgressMonitor.STATE_BUSY)
                {
                    publishProgress((long)progressMonitor.getPercentDone());
                    if(isCancelled()){
                    }
                }

                // A final result that is neither error nor success leaves retVal empty, which
                // onPostExecute treats as failure.
                if(progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR){
                    retVal = resultError;
                }
                else{
                    if(progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS){
                        retVal = resultSucces;
                    }
                }


            } catch (ZipException e) {
                retVal = resultError;
            }catch(Exception e){
                retVal = resultError;
            }
            return retVal;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Shows the first published value with a percent sign, for example "57%".
            progressText.setText(values[0]+"%");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ContentValues contentValues;
            // Only an exact success string enables the open button; errors, exceptions and the
            // empty result all show the "Cannot extract file" toast.
            if(s.equals(resultSucces)){
                open.setEnabled(true);
                if(isGroup){
                    contentValues = new ContentValues();
                }else{
                    contentValues = new ContentValues();
                }
            }
            else{
                if(isGroup){
                    contentValues = new ContentValues();
                }else{
                    contentValues = new ContentValues();
                }
                Toast.makeText(ZipperActivity.this, "Cannot extract file", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setReadStoragePermission(){
        // Request code 3 is passed to the helper, and onRequestPermissionsResult forwards the
        // system's answer to it.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }
            @Override
            public void onPermissionDenied() {
            }
            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }



}
