package com.velsavan.osmessenger.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.velsavan.osmessenger.R;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The one picture of a personal or group profile: picked from the gallery, then sent as the
 * multipart "userfile" part.
 */
public class ProfilePictureHelper {

    /** Opens the picker for one image; the answer comes to the activity's onActivityResult. */
    public static void pick(Activity activity) {
        FilePickerBuilder.getInstance().setMaxCount(1)
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.AppTheme)
                .enableVideoPicker(false)
                .enableCameraSupport(false)
                .enableImagePicker(true)
                .pickPhoto(activity);
    }

    /** The picture picked through pick(), or null when the result is not a picked picture. */
    public static File picked(int requestCode, int resultCode, Intent data) {
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA);
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                return new File(selectedPhotos.get(0));
            }
        }
        return null;
    }

    /** The picture as the "userfile" part, typed by its extension (image/* when unknown). */
    public static MultipartBody.Part part(File picture) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(picture.getName()));
        RequestBody requestFile = RequestBody.create(MediaType.parse(mime != null ? mime : "image/*"), picture);
        return MultipartBody.Part.createFormData("userfile", picture.getName(), requestFile);
    }
}
