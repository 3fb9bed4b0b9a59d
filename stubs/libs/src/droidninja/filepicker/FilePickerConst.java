/*
 * Stand-in for droidninja's FilePickerConst (droidninja.filepicker), which no registry here serves: the
 * request codes a pick comes back with and the result extras that hold the picked files' paths.
 */
package droidninja.filepicker;

public final class FilePickerConst {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;
    /** ArrayList<String> of file paths, in the result of REQUEST_CODE_PHOTO. */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    /** ArrayList<String> of file paths, in the result of REQUEST_CODE_DOC. */
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private FilePickerConst() {
    }
}
