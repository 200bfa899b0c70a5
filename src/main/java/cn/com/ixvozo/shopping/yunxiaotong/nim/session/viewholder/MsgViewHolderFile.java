/*
 * Renders a file message bubble with its icon, name and a status line that shows either the size
 * and download state or a transfer progress bar. bindContentView caches the attachment in
 * msgAttachment, and the display helpers read it from there. A tap opens a locally present file
 * through showFile. If the file is absent, the tap starts a download, with a confirmation dialog
 * first for large files. The tap also records the file name in disPlayName, so that a later bind
 * with a local path opens the file once. A long press offers delete, forward and, for sent
 * messages, withdraw.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.openfiles.OpenFiles;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.nim.file.FileIcons;

import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.session.helper.MessageHelper;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 文件消息显示ViewHolder
 */
public class MsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;             // 文件图标
    private TextView fileNameLabel;         // 文件名
    private TextView fileStatusLabel;       // 文件大小及下载状态
    private ProgressBar progressBar;        // 进度条
    /**
     * Reassigned from the message on every bind; initDisplay, loadImageView and
     * updateFileStatusLabel all read it, so it must be set before any of them runs.
     */
    private FileAttachment msgAttachment;   // 文件消息
    private RelativeLayout messageLayout;
    /**
     * Name of the file whose download a tap started; loadImageView opens the file when the bound
     * attachment's name equals it, then resets it to empty so later rebinds do not open it again.
     */
    private String disPlayName = "";

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        fileIcon = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = (TextView) view.findViewById(R.id.message_item_file_status_label);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
        messageLayout = (RelativeLayout) view.findViewById(R.id.message_item_file_detail_layout);
        // Tap on the file bubble: opens the file if it already exists at the attachment path,
        // otherwise downloads it.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field and is read from the message at tap time, so it
                // reflects whatever message the holder is bound to now.
                FileAttachment msgAttachment = ((FileAttachment) message.getAttachment());
                String path = msgAttachment.getPath();
                String extension = msgAttachment.getExtension();
                if (AttachmentStore.isFileExist(path)) {
                    // 点击打开
                    showFile(extension, path);
                } else {
                    // Set only on the download branch; the existing-file branch opens the file
                    // directly and leaves it untouched.
                    disPlayName = msgAttachment.getDisplayName();
                    // 10485760 bytes is 10 × 1024 × 1024, so confirmation is asked only for files
                    // over 10 MB when NetUtil.checkNet returns false; for example, a 12 MB file
                    // shows the dialog and a 5 MB file downloads at once. The dialog text refers
                    // to not being on wifi.
                    if (!NetUtil.checkNet(context) && msgAttachment.getSize() > 10485760l) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("温馨提醒");
                        alertDialog.setMessage("您当前未处于wifi环境下，是否继续下载");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 下载
                                downloadAttachment();
                            }
                        });
                        // Cancel only dismisses the dialog and no download starts.
                        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        downloadAttachment();
                    }
                }

            }
        });

        // Long press builds a menu whose item set depends on message direction and status.
        messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(view.getContext());
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                // Delete removes the message locally only: it broadcasts "deleteMessage.action"
                // carrying the message and notifies MessageHelper, with no server request.
                alertDialog.addItem(context.getString(R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent("deleteMessage.action");
                        intent.putExtra("immessage", message);
                        context.sendBroadcast(intent);
                        MessageHelper.getInstance().onRevokeMessage(message);
                    }
                });

                // Forward hands the whole message to the share list screen under the "immessage"
                // extra.
                alertDialog.addItem(context.getString(R.string.forward), new CustomAlertDialog.onSeparateItemClickListener() {
                    @Override
                    public void onClick() {
                        Intent intents = new Intent();
                        intents.setClass(context, YXTShareListActivity.class);
                        intents.putExtra("immessage", message);
                        context.startActivity(intents);
                    }
                });

                // Withdraw is offered only for outgoing messages that were sent successfully.
                if (message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.success) {
                    alertDialog.addItem(context.getString(R.string.withdrawn_msg), new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            // Network availability is checked first so an offline withdraw fails
                            // at once with a toast instead of issuing a request.
                            if (!NetworkUtil.isNetAvailable(context)) {
                                Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                            } else {
                                // Revokes on the server; on success it performs the same local
                                // removal as Delete.
                                NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        Intent intent = new Intent("deleteMessage.action");
                                        intent.putExtra("immessage", message);
                                        context.sendBroadcast(intent);
                                        MessageHelper.getInstance().onRevokeMessage(message);
                                    }

                                    @Override
                                    public void onFailed(int code) {
                                        // Code 508 gets the localized failure text, while any
                                        // other code is shown as a raw number in the toast.
                                        if (code == 508) {
                                            Toast.makeText(context, R.string.revoke_failed, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "revoke msg failed, code:" + code, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                        Toast.makeText(context, R.string.revoke_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
                alertDialog.show();
                // Returning true reports the long press as consumed.
                return true;
            }
        });
    }

    /**
     * Opens a local file in an external app chosen by extension, with one Intent builder for each
     * group of file types.
     */
    private void showFile(String extension, String path) {
        // Guarding null matters because a switch on a null String throws NullPointerException.
        if (extension == null) {

            ToastManager.showToast(context, "无法查看");
        } else {
            // String switch matching is exact and case-sensitive, so "PDF" or "jpeg" fall through
            // to the unknown-type toast.
            switch (extension) {
                case "pdf":
                    // startActivity throws when no installed app handles the intent; each case
                    // catches that and shows a toast instead of crashing.
                    try {
                        Intent intent = OpenFiles.getPdfFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "docx":
                case "doc":
                    try {
                        Intent intent = OpenFiles.getWordFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "xlsx":
                case "xls":
                    try {
                        Intent intent = OpenFiles.getExcelFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "pptx":
                case "ppt":
                    try {
                        Intent intent = OpenFiles.getPPTFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "txt":
                    try {
                        Intent intent = OpenFiles.getTextFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "png":
                case "gif":
                case "jpg":
                    try {
                        Intent intent = OpenFiles.getImageFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "mp3":
                    try {
                        Intent intent = OpenFiles.getAudioFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                case "mp4":
                    try {
                        Intent intent = OpenFiles.getVideoFileIntent(path);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ToastManager.showToast(context, "没有找到打开该文件的应用程序");
                    }
                    break;
                // Any extension not listed above, such as "zip", only produces the unknown-type
                // toast.
                default:
                    ToastManager.showToast(context, "未知文件类型!");
                    break;

            }
        }
    }


    @Override
    protected void onItemClick() {
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    /**
     * Chooses what the status area shows: file size when a local path exists, otherwise a state
     * taken from the attachment transfer status.
     */
    @Override
    protected void bindContentView() {

        msgAttachment = (FileAttachment) message.getAttachment();
        String path = msgAttachment.getPath();
        // Icon and name are filled in before the branch, so they are shown in every state.
        initDisplay();
        // A non-empty path means the file is on disk; this branch is also where a tap-triggered
        // download gets opened.
        if (!TextUtils.isEmpty(path)) {
            // 存在path
            loadImageView();
        } else {
            AttachStatusEnum status = message.getAttachStatus();
            switch (status) {
                case def:
                    updateFileStatusLabel();
                    break;
                case transferring:
                    fileStatusLabel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Scales the adapter's progress by 100 and truncates, so 0.456 becomes 45 on
                    // the bar.
                    int percent = (int) (getAdapter().getProgress(message) * 100);
                    progressBar.setProgress(percent);
                    break;
                case transferred:
                case fail:
                    updateFileStatusLabel();
                    break;
            }
        }
    }

    /**
     * Shows the size label without download state and hides the progress bar; it then opens the
     * file if a tap on this file started its download.
     */
    private void loadImageView() {
        // 文件已经存在，隐藏进度框，显示文件大小
        fileStatusLabel.setVisibility(View.VISIBLE);
        String s = FileUtil.formatFileSize(msgAttachment.getSize());
        fileStatusLabel.setText("" + s);
        progressBar.setVisibility(View.GONE);
        // Compares the bound attachment name with the name recorded at tap time; clearing
        // disPlayName before showFile limits the automatic open to one time.
        if (msgAttachment.getDisplayName().equals(disPlayName)) {
            disPlayName = "";
            // 点击打开
            FileAttachment msgAttachment = ((FileAttachment) message.getAttachment());
            String path = msgAttachment.getPath();
            String extension = msgAttachment.getExtension();
            showFile(extension, path);
        }
    }

    private void initDisplay() {
        // 显示图标和文件名
        int iconResId = FileIcons.smallIcon(msgAttachment.getDisplayName());
        fileIcon.setImageResource(iconResId);
        fileNameLabel.setText(msgAttachment.getDisplayName());
    }

    /**
     * Builds "size, two spaces, state", where the state is downloaded or not downloaded depending
     * on whether a file exists at getPathForSave rather than getPath.
     */
    private void updateFileStatusLabel() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.formatFileSize(msgAttachment.getSize()));
        sb.append("  ");
        String path = msgAttachment.getPathForSave();
        if (AttachmentStore.isFileExist(path)) {
            sb.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            sb.append(context.getString(R.string.file_transfer_state_undownload));
        }
        fileStatusLabel.setText(sb.toString());
    }

    @Override
    protected int leftBackground() {
        // Bubble drawables for the two sides: white on the left and blue on the right.
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }
}
