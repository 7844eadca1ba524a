package com.dalritor.update;

public interface IVersionCallback {
    default void onResult(VersionInfoBean versionInfoBean) {

    }
}
