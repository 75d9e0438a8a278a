/*
 * Writes a string to a file path as UTF-8, replacing any earlier contents. An I/O failure is
 * logged through Timber and swallowed, so callers cannot tell whether the write happened.
 */
package com.lantalio.qav.uelog;

import com.lantalio.qav.logger.Timber;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static void writeFile(String path, String content) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Timber.e(e, "write %s failure", path);
        }
    }
}
