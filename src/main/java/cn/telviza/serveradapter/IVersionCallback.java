/*
 * Receives version info; onResult does nothing by default, so implementers override it.
 */
package cn.telviza.serveradapter;

import cn.telviza.serveradapter.model.VersionInfoBean;

public interface IVersionCallback {
    default void onResult(VersionInfoBean versionInfoBean) {

    }
}
