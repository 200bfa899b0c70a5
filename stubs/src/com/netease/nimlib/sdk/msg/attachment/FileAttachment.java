// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.attachment.FileAttachment (the called getters).
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    /** Where the file is (or will be) on this device. */
    protected String pathForSave;
    protected String displayName;
    protected String extension;
    protected long size;

    /** The local file's path, or null while the file is not on this device. */
    public String getPath() {
        return pathForSave != null && new File(pathForSave).isFile() ? pathForSave : null;
    }

    public String getPathForSave() {
        return pathForSave;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        json.put("name", displayName);
        json.put("ext", extension);
        json.put("size", size);
        if (!send) {
            json.put("path", pathForSave);
        }
        return json.toJSONString();
    }
}
