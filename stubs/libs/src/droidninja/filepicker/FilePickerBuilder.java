/*
 * Stand-in for droidninja's FilePickerBuilder (droidninja.filepicker), which no registry here serves:
 * collects what to pick and starts FilePickerActivity for result. pickPhoto comes back with request code
 * FilePickerConst.REQUEST_CODE_PHOTO and the paths in KEY_SELECTED_MEDIA, pickFile with REQUEST_CODE_DOC
 * and KEY_SELECTED_DOCS.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;

public class FilePickerBuilder {
    // The document types of "doc support": pdf, Word, Excel, PowerPoint and plain text.
    private static final String[] DOC_TYPES = {"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain"};

    private int maxCount = 9;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;
    private boolean imagePicker = true;
    private boolean videoPicker;
    private boolean docSupport = true;
    private final ArrayList<String> fileTypes = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.imagePicker = enable;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videoPicker = enable;
        return this;
    }

    /** Camera capture is not offered by the platform's content picker, so this changes nothing. */
    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        this.docSupport = enable;
        return this;
    }

    /** Adds a kind of file, given by its extensions (".mp3", ...), to what pickFile offers. */
    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        for (String extension : extensions) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", ""));
            if (type != null && !fileTypes.contains(type)) {
                fileTypes.add(type);
            }
        }
        return this;
    }

    public void pickPhoto(Activity context) {
        ArrayList<String> types = new ArrayList<>();
        if (imagePicker) {
            types.add("image/*");
        }
        if (videoPicker) {
            types.add("video/*");
        }
        start(context, types, FilePickerConst.REQUEST_CODE_PHOTO, FilePickerConst.KEY_SELECTED_MEDIA);
    }

    public void pickFile(Activity context) {
        ArrayList<String> types = new ArrayList<>(fileTypes);
        if (docSupport) {
            for (String type : DOC_TYPES) {
                types.add(type);
            }
        }
        start(context, types, FilePickerConst.REQUEST_CODE_DOC, FilePickerConst.KEY_SELECTED_DOCS);
    }

    private void start(Activity context, ArrayList<String> types, int requestCode, String resultKey) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_TYPES, types);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        intent.putExtra(FilePickerActivity.EXTRA_RESULT_KEY, resultKey);
        context.startActivityForResult(intent, requestCode);
    }
}
