package app.ads.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private boolean hasExtension(String filename, String extension) {
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase().equals(extension);
    }

    public static String readFileAsString(String filePath, String charsetName) {
        byte[] fileBytes = readFileBytes(filePath);
        String strFileContent = null;
        try {
            strFileContent = new String(fileBytes, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strFileContent;
    }

    public  List<String> listFilesWithExtension(String folderPath, String extension) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            File folder = new File(folderPath);
            File[] listOfFiles = folder.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                File file = listOfFiles[i];
                if (hasExtension(file.getPath(), extension)) {
                    result.add(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] readFileBytes(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            byte[] b = new byte[fis.available()];
            fis.read(b);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static boolean writeBytes(String filePath, byte[] buffer) {
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(buffer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeString(String filePath, String buffer, String charsetName) {
        try {
            return writeBytes(filePath, buffer.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
