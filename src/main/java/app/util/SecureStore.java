/*
 * Saves and loads a string as UTF-8 text in a file named dy under PathManager's data directory.
 */
package app.util;

public class SecureStore {

    public static void saveEncrypted(String val) {
        FileUtil.writeText(PathManager.getDataPath() + "dy", val, "UTF-8");
    }

    public static String loadEncrypted() {
        return FileUtil.readText(PathManager.getDataPath() + "dy", "UTF-8");
    }


}
