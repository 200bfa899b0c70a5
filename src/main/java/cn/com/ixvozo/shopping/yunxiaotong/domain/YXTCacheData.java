package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One slice of the storage chart: what takes the space (the app, free space, other) and its share in percent.
 */
public class YXTCacheData {

    private String name;
    private float value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
