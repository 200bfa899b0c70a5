/*
 * Part of the school API stand-in: UploadFile.aspx and UploadImages.aspx keep the posted files in memory under new
 * names, which the server gives back under /upload/ and /upload/small/ (ConstantYXT.FILE_HOST, REMOTE_URL_Original,
 * REMOTE_URL_SMALL).
 */
package cn.com.ixvozo.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class UploadEndpoints {

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /** UploadFile.aspx: the file posted as "file", named with the request's "Ext"; answers the new name. */
    Object uploadFile(JSONObject arg) throws SchoolStore.Refusal {
        if (!(arg.get("file") instanceof byte[])) {
            throw new SchoolStore.Refusal("上传失败");
        }
        return keep((byte[]) arg.get("file"), arg.getString("Ext"));
    }

    /**
     * UploadImages.aspx: the files posted as file0, file1, ...; answers their new names in that order (none for none:
     * the class circle's post screen sends its pictures, if any, before every post).
     */
    Object uploadImages(JSONObject arg) {
        JSONArray names = new JSONArray();
        for (int i = 0; arg.get("file" + i) instanceof byte[]; i++) {
            names.add(keep((byte[]) arg.get("file" + i), "jpg"));
        }
        return names;
    }

    /** The bytes of an uploaded file, or null. */
    byte[] file(String name) {
        return files.get(name);
    }

    private String keep(byte[] content, String ext) {
        String name = UUID.randomUUID() + "." + (ext == null || ext.isEmpty() ? "dat" : ext.replace(".", ""));
        files.put(name, content);
        return name;
    }
}
