package com.velsavan.osmessenger.Utilities;

import java.io.File;

/**
 * The chats send a file only when it is smaller than their limit (200000000 bytes, "less than
 * 200 MB").
 */
public class FileSizeHelper {

    public boolean fileSizeChecker(File file, int maxBytes) {
        return file.length() < maxBytes;
    }
}
