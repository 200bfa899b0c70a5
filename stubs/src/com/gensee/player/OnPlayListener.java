// Stand-in for the Gensee SDK's com.gensee.player.OnPlayListener: what a live class player reports to its screen
// (join and leave, people, video and documents, messages, mic and camera, roll call, lottery, file share, ...).
package com.gensee.player;

import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * This stub's Player calls only onJoin, onPublish, onErr, onLeave, onMicNotify and onRollcall; the
 * other methods never fire, unlike in the Gensee SDK.
 */
public interface OnPlayListener {
    void onJoin(int result);

    void onUserJoin(UserInfo user);

    void onUserLeave(UserInfo user);

    void onUserUpdate(UserInfo user);

    void onReconnecting();

    void onLeave(int reason);

    void onCaching(boolean isCaching);

    void onDocSwitch(int docId, String docName);

    void onVideoBegin();

    void onVideoEnd();

    void onAudioLevel(int level);

    /**
     * Only ERR_PARAM (-107) arrives here in this stub.
     */
    void onErr(int errCode);

    void onPublish(boolean isOn);

    void onPageSize(int pos, int w, int h);

    void onVideoDataNotify();

    void onSubject(String subject);

    void onRosterTotal(int total);

    void onPublicMsg(long time, String msg);

    void onInvite(int type, boolean isInvite);

    void onMicNotify(int notify);

    void onCameraNotify(int notify);

    void onLiveText(String lang, String text);

    void onLottery(int cmd, String luckys);

    void onRollcall(int maxTime);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int result, String srcPath, String dstPath);

    void onVideoSize(int width, int height, boolean isAs);

    void onModuleFocus(int moduleId);

    void onScreenStatus(boolean isAs);

    void onIdcList(List<PingEntity> idcList);

    void onLiveInfo(LiveInfo info);

    void onThirdVote(String uuid);

    void onRewordEnable(boolean showReward, boolean showRedBag);

    void onRedBagTip(RewardResult result);

    void onGetUserInfo(UserInfo[] users);

    void onGotoPay(PayInfo payInfo);
}
