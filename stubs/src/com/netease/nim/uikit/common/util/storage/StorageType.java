// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.util.storage.StorageType (the constant the app
// uses): the kinds of files UIKit keeps; each has its own folder.
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_TEMP
}
