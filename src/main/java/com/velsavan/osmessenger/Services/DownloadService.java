package com.velsavan.osmessenger.Services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velsavan.osmessenger.Activities.Zipper.ZipperActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.FileMessageDownloadInterface;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads the file of one message per intent on the service's worker thread. The server sends
 * it as a password-protected zip (the chat adapters show the password), which is saved under
 * OSmesseger/Media/App/Download/{message id}/ so that ZipperActivity can extract it beside itself.
 * The local row then gets the saved path and isFileFinish 2 (or -1 when the download failed), and
 * the chat of download_has_targetID is told through the "download_has_finish" broadcast. A saved
 * zip is then opened in ZipperActivity with the password that the chat adapters copy for it.
 */
public class DownloadService extends IntentService {
    private LocalDBHandler db;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String messageId = intent.getStringExtra("message_id");
        boolean group = intent.getBooleanExtra("intent_group_download", false);
        String targetId = intent.getStringExtra("download_has_targetID");
        db = new LocalDBHandler(this);

        // The row's fileUrl is the full address; rows written before the upload finished have none.
        String fileUrl = null;
        String fileName = null;
        String passwordSource = messageId;
        Cursor cursor = group ? db.getGroupMessageById(messageId) : db.getPersonalMessageById(messageId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                fileUrl = cursor.getString(cursor.getColumnIndex("fileUrl"));
                fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                if (cursor.getInt(cursor.getColumnIndex("isForward")) == 1) {
                    passwordSource = cursor.getString(cursor.getColumnIndex("forwardFrom"));
                }
            }
            cursor.close();
        }
        if (fileUrl == null || fileUrl.isEmpty()) {
            fileUrl = (group ? Url.urlGetGroupFile : Url.urlGetPersonalFile) + messageId;
        }
        if (fileName == null || fileName.isEmpty()) {
            fileName = messageId;
        }
        String realFileName = new File(fileName).getName();

        String filePath = null;
        try {
            FileMessageDownloadInterface downloader = RetrofitServiceGenerator.createService(FileMessageDownloadInterface.class);
            Response<ResponseBody> response = downloader.downloadStream(fileUrl).execute();
            if (response.isSuccessful() && response.body() != null) {
                filePath = writeToDisk(response.body(), messageId, realFileName + ".zip");
            }
        } catch (IOException e) {
            Log.e("download", e.toString());
        }

        // isFileFinish: 2 downloaded, -1 failed.
        if (group) {
            db.updateChatFileStatusGroup(messageId, filePath, filePath != null ? 2 : -1);
        } else {
            db.updateChatFileStatusPersonal(messageId, filePath, filePath != null ? 2 : -1);
        }

        Intent downloadBroadcast = new Intent("download_has_finish");
        downloadBroadcast.putExtra("message_id_result", targetId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(downloadBroadcast);

        if (filePath != null) {
            Intent zipper = new Intent(this, ZipperActivity.class);
            zipper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            zipper.putExtra("password", StringUtils.substring(passwordSource, 12, 18).trim());
            zipper.putExtra("realFileName", realFileName);
            zipper.putExtra("filePath", filePath);
            zipper.putExtra("messageId", messageId);
            zipper.putExtra("isGroup", group);
            startActivity(zipper);
        }
    }

    private String writeToDisk(ResponseBody body, String messageId, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().toString()
                + "/OSmesseger/Media/App/Download/" + messageId + "/");
        dir.mkdirs();
        File file = new File(dir, name);
        InputStream inputStream = body.byteStream();
        OutputStream outputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            outputStream.close();
            inputStream.close();
        }
        return file.getAbsolutePath();
    }
}
