package com.ralreno.core.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * An intent that lets another app show a received file, by the type its suffix names.
 */
public class OpenFileUtil {

    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(FileCore.getSuffix(file.getName()).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }
}
