/*
 * Reads a whole text file from the app's assets folder into a String.
 */
package br.com.calnotia.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileUtil {

    private AssetFileUtil() {
    }

    /** Le um arquivo texto (UTF-8) da pasta assets. */
    public static String readTextFile(Context context, String assetPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            // Copies the file in 4096-byte chunks until read returns -1, then decodes all the
            // bytes as UTF-8 at once. This keeps a multibyte character that spans two chunks
            // intact, and the finally block closes the stream even when reading fails.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
