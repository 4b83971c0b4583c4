/*
 * Copies the files named in the assets.lst asset from the APK assets into the app's external files
 * directory, skipping any that already exist there. The list holds one relative path per line.
 * copyMissingAssets drives the work: it sets externalDir, reads the list, collects the missing
 * paths and then copies each with copyAsset. copyAsset relies on externalDir already being set.
 */
package com.obnoro.kangxi.business.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetRelease2Phone {
    private final AssetManager assets;
    private File externalDir;
    private final Context context;

    public AssetRelease2Phone(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    /**
     * Returns the target file, or null when the asset itself is missing; that
     * FileNotFoundException is logged and skipped rather than failing the whole copy.
     */
    protected File copyAsset(String sourcePath) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {
            in = assets.open(new File(sourcePath).getPath());
            outFile = new File(externalDir, sourcePath);
            // Creates the nested folders for paths like a/b/c.txt so the output stream can be
            // opened.
            outFile.getParentFile().mkdirs();
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (read == 0) {
                    // 读到 0 字节时改为逐字节读取
                    read = in.read();
                    // A single-byte read blocks until data or the end of the stream, so -1 here
                    // ends the copy instead of looping on zero-length reads.
                    if (read < 0) {
                        break;
                    }
                    out.write(read);
                } else {
                    out.write(buffer, 0, read);
                }
            }
        } catch (FileNotFoundException e) {
            Log.w("AssetRelease2Phone", "\u5ffd\u7565\u4e86\u4e00\u4e2a\u6e90\u6587\u4ef6\u4e0d\u5b58\u5728\u7684\u5f85\u590d\u5236\u6587\u4ef6 : " + sourcePath);
        } finally {
            // Both streams are closed in finally, so a failed write still releases them; out is
            // closed first.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return outFile;
    }

    /**
     * 拷贝缺失的文件
     *
     * @return 是否拷贝成功
     */
    public boolean copyMissingAssets() throws IOException {
        List<String> missingAssets = new ArrayList<>();
        // Null when external storage is unavailable; in that case nothing is copied and false is
        // returned.
        externalDir = context.getExternalFilesDir(null);
        if (null == externalDir) {
            return false;
        }
        List<String> assetList = readAssetList();
        if (null == assetList) {
            return false;
        }
        for (String asset : assetList) {
            File file = new File(externalDir, asset);
            // Only existence is checked, so a file already present is left as it is; a blank line
            // resolves to the directory itself and is never copied.
            if (!file.exists()) {
                // A path listed twice is added twice and copied twice, with the second copy
                // overwriting the first.
                missingAssets.add(asset);
            }
        }
        for (String sourcePath : missingAssets) {
            copyAsset(sourcePath);
        }
        return true;
    }

    protected List<String> readAssetList() throws IOException {
        List<String> list = new ArrayList<>();
        InputStream inputStream = assets.open(new File("assets.lst").getPath());
        if (null == inputStream) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        // Lines are kept verbatim with no trimming, so surrounding spaces become part of the path.
        while (null != (line = reader.readLine())) {
            list.add(line);
        }
        reader.close();
        inputStream.close();
        return list;
    }
}
