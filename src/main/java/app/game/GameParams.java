/*
 * A Serializable holder for a mini-game's play URL, name, icon, download URL and task parameters.
 * fromJson fills it from an ad JSON object and takes the game id from the play URL's query.
 */
package app.game;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 小游戏参数
 */
public class GameParams implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class's fields
     * change.
     */
    private static final long serialVersionUID = 1L;

    public String gameId;
    public String playUrl;
    public String gameIcon;
    public String gameName;
    public String downloadUrl;
    public String taskParams;

    // 从广告json中读取
    public static GameParams fromJson(String json) {
        GameParams params = new GameParams();
        try {
            JSONObject obj = new JSONObject(json);
            // optString returns "" for missing keys, so these fields are empty rather than null
            // when absent.
            params.playUrl = obj.optString("h5_game_url");
            params.gameName = obj.optString("product_name");
            params.downloadUrl = obj.optString("package_url");
            params.gameIcon = obj.optString("product_icon");
            // taskParams stays null when the key is absent, which tells absent apart from an empty
            // string.
            if (obj.has("task_params")) {
                params.taskParams = obj.optString("task_params");
            }
            // The game id is the play URL's game_id query value. It is null when that parameter is
            // missing.
            params.gameId = Uri.parse(params.playUrl).getQueryParameter("game_id");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("json", "game params error = " + e.getMessage());
        }
        return params;
    }
}
