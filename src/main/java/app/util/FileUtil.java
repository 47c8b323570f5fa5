/*
 * Helpers that read and write whole files as bytes or text, create empty files and filter a
 * directory listing by extension. Each helper catches its own exceptions and prints the trace.
 * readText builds on readBytes and writeText on writeBytes, so a failure in the byte layer appears
 * as a null result or a false return. hasExtension and listFilesWithExtension are instance
 * methods, while the others are static.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    private boolean hasExtension(String path, String extension) {

        // When there is no dot, lastIndexOf gives -1, so the substring is the whole path and is
        // compared as if it were the extension.
        int dotPosition = path.lastIndexOf(".");
        int pathLength = path.length();

        String fileExt = path.substring(dotPosition + 1, pathLength);
        fileExt = fileExt.toLowerCase();

        // Only the file's side is lowercased, so extension must be passed in lowercase: "a/b.TXT"
        // matches "txt" but never "TXT".
        return fileExt.equals(extension);
    }

    /**
     * 读取文本
     */
    public static String readText(String path, String encode) {

        String resultText = null;

        byte[] bytes = readBytes(path);
        try {
            // When readBytes returned null, this throws inside the try, so the method returns null
            // instead of throwing.
            resultText = new String(bytes, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultText;
    }

    /**
     * 获取特定后缀名的文件列表
     */
    public List<String> listFilesWithExtension(String path, String extension) {

        List<String> result = new ArrayList<String>();

        try {

            File rootFile = new File(path);
            // listFiles returns null for a path that is not a readable directory; the loop then
            // throws and the catch returns the empty list.
            File[] subFiles = rootFile.listFiles();

            for (int i = 0; i < subFiles.length; i++) {

                File itemFile = subFiles[i];

                String itemFilePath = itemFile.getPath();
                if (hasExtension(itemFilePath, extension)) {
                    // Adds the child's full path, not its bare name, and does not recurse into
                    // subdirectories.
                    result.add(itemFilePath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 读取字节
     */
    public static byte[] readBytes(String path) {

        byte[] result = null;

        try (FileInputStream inStream = new FileInputStream(path)) {

            // The array is sized from available() and filled by one read() call, whose count is
            // not checked.
            int streamSize = inStream.available();

            result = new byte[streamSize];
            inStream.read(result);

        }
        catch (Exception e) {
            e.printStackTrace();
            // Resets the result because the exception may come after the array was allocated, so
            // callers see null rather than a partly filled buffer.
            result = null;
        }

        return result;
    }


    /**
     * 触摸文件（如果文件不存在就建立一个文件
     */
    public static String touchFile(String path) {

        File file = new File(path);

        if (!file.exists()) {
            try {
                // A failed create only prints the trace; the method still returns the path, so
                // callers cannot tell whether the file exists.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }

    /**
     * 写入字节
     */
    public static boolean writeBytes(String path, byte[] bytes) {
        // Opening the stream creates or truncates the file, so the bytes replace any earlier
        // contents.
        try (FileOutputStream outStream = new FileOutputStream(path)) {

            outStream.write(bytes);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void writeText(String path, String text, String encode) {
        try {

            byte[] bytes = text.getBytes(encode);
            // The boolean from writeBytes is dropped, so a failed write is silent here.
            writeBytes(path, bytes);

        } catch (Exception e) {
            // Also catches a bad charset name and a null text, so the method never throws.
            e.printStackTrace();
        }
    }
}
