package cn.com.ixvozo.library.utils;

/**
 * Only declared as a field type (YXTMemberCenterFragment.selectPictureHelper); nothing calls it.
 */
public class SelectPictureHelper {
}
