package com.ixtenex;

import android.app.AlertDialog;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class McSdkManager {

    private static final McSdkManager instance = new McSdkManager();

    /**
     * The game's channel name, set by the game. Empty until then.
     */
    public String umChannel = "";

    public static McSdkManager getInstance() {
        return instance;
    }

    /**
     * The UTF-8 text of an asset, or "" if it cannot be read.
     */
    public String getAssetFile(Context context, String fileName) {
        try (InputStream is = context.getResources().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The text between the first start tag after key and the next end tag, or "" if any is missing.
     */
    public String getStr(String text, String key, String start, String end) {
        int k = text.indexOf(key);
        if (k < 0) {
            return "";
        }
        int s = text.indexOf(start, k + key.length());
        if (s < 0) {
            return "";
        }
        s += start.length();
        int e = text.indexOf(end, s);
        if (e < 0) {
            return "";
        }
        return text.substring(s, e);
    }

    //隐私政策
    public void ysxy(Context context) {
        showText(context, "隐私政策", "ysxy.txt");
    }

    //用户服务协议
    public void yhxy(Context context) {
        showText(context, "用户服务协议", "yhxy.txt");
    }

    private void showText(Context context, String title, String fileName) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(getAssetFile(context, fileName))
                .setPositiveButton("确定", null)
                .show();
    }
}
