/*
 * Version reply filled by Gson by field name: the offered version, its download url, an update
 * level in type, and the notes in remark.
 */
package cn.telviza.serveradapter.model;

public class VersionInfoBean {
    private String version;
    private int type;       //大于1时提示更新，大于2时强制更新
    private String url;
    private String remark;  //更新说明，以";"分隔

    public String getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }
}
