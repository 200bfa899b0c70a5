/*
 * Renders a chat message that carries a ShareAttachment as a card with a logo, a title and a
 * description, and wires up its interactions. bindContentView first styles the container for the
 * message direction through layoutDirection. It then fills the views from the four getDisplay
 * helpers, which all read the same attachment. A tap opens YXTShareWebViewActivity with the
 * attachment fields. A long press opens a menu to delete the message locally or forward it, and
 * for sent messages also to revoke it through the NIM message service.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareWebViewActivity;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.ShareAttachment;

import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog.onSeparateItemClickListener;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.helper.MessageHelper;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 会话窗口消息列表项分享消息容器类
 */
public class MsgViewHolderShare extends MsgViewHolderBase {

	@Override
	protected int getContentResId() {
		// Content layout whose container, image, title and description views bindContentView looks
		// up by id.
		return R.layout.nim_message_item_web;
	}

	/**
	 * Nothing is cached here; bindContentView fetches the views by id again on every bind.
	 */
	@Override
	protected void inflateContentView() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void bindContentView() {
		// Runs before the views are filled, so the container already has the bubble background and
		// padding for this direction.
		layoutDirection();
		ImageView image = (ImageView) findView(R.id.message_item_unsupport_image);
		BitmapImpl.getInstance().displayYxt(image, getDisplayLogo(),
				R.drawable.yxt_logo);
		TextView title = (TextView) findView(R.id.message_item_unsupport_title);
		// Black for received messages and white for sent ones; the description below follows the
		// same rule.
		title.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
		title.setText(getDisplayTitle());
		TextView text = (TextView) findView(R.id.message_item_unsupport_desc);
		text.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
		text.setText(getDisplayText());
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.message_item_unsupport_container);
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url, content, title and logo are read from the attachment when the tap
				// happens, not when the card is bound.
				Intent intent = new Intent();
				intent.setClass(context, YXTShareWebViewActivity.class);
				intent.putExtra("url", getDisplayUrl());
				intent.putExtra("content", getDisplayText());
				intent.putExtra("title", getDisplayTitle());
				intent.putExtra("logo", getDisplayLogo());
				context.startActivity(intent);
			}
		});
		rl.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final CustomAlertDialog alertDialog = new CustomAlertDialog(
						view.getContext());
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				// Delete only removes the message on this device: it broadcasts
				// deleteMessage.action with the message and notifies MessageHelper, with no server
				// call.
				alertDialog.addItem(
						context.getString(R.string.delete_has_blank),
						new onSeparateItemClickListener() {

							@Override
							public void onClick() {
								Intent intent = new Intent(
										"deleteMessage.action");
								intent.putExtra("immessage", message);
								context.sendBroadcast(intent);
								MessageHelper.getInstance().onRevokeMessage(
										message);
							}
						});
				// Forward passes the whole message to YXTShareListActivity under the immessage
				// extra.
				alertDialog.addItem(
						context.getString(R.string.forward),
						new onSeparateItemClickListener() {

							@Override
							public void onClick() {
								Intent intents = new Intent();
								intents.setClass(context,
										YXTShareListActivity.class);
								intents.putExtra("immessage", message);
								context.startActivity(intents);
							}
						});
				// Revoke is offered only for outgoing messages whose send status is success.
				if (message.getDirect() == MsgDirectionEnum.Out
						&& message.getStatus() == MsgStatusEnum.success) {
					alertDialog.addItem(
							context.getString(R.string.withdrawn_msg),
							new onSeparateItemClickListener() {

								@Override
								public void onClick() {
									// Without a network, a toast is shown and no revoke request is
									// sent.
									if (!NetworkUtil
											.isNetAvailable(context)) {
										Toast.makeText(
												context,
												R.string.network_is_not_available,
												Toast.LENGTH_SHORT).show();
										return;
									}
									NIMClient
											.getService(MsgService.class)
											.revokeMessage(message)
											.setCallback(
													new RequestCallback<Void>() {
														@Override
														public void onSuccess(
																Void param) {
															// Once the server accepts the revoke, the same local
															// removal as Delete runs: the broadcast, then
															// MessageHelper.onRevokeMessage.
															Intent intent = new Intent(
																	"deleteMessage.action");
															intent.putExtra(
																	"immessage",
																	message);
															context.sendBroadcast(intent);
															MessageHelper
																	.getInstance()
																	.onRevokeMessage(
																			message);
														}

														@Override
														public void onFailed(
																int code) {
															// Code 508 shows the localized revoke_failed text.
															// Any other code shows English text with the code
															// appended, so code 500 gives "revoke msg failed,
															// code:500".
															if (code == 508) {
																Toast.makeText(
																		context,
																		R.string.revoke_failed,
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																Toast.makeText(
																		context,
																		"revoke msg failed, code:"
																				+ code,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}

														// Exceptions show the localized revoke_failed text.
														@Override
														public void onException(
																Throwable exception) {
															Toast.makeText(
																	context,
																	R.string.revoke_failed,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
								}
							});
				}
				alertDialog.show();
				// Returning true consumes the long press, so the container's click listener does
				// not also fire.
				return true;
			}
		});
	}

	/**
	 * 根据消息的收发方向设置layout的方向
	 */

	private void layoutDirection() {
		// Received messages get the left selector with 15dp left and 10dp right padding; sent
		// messages get the right selector with those sides swapped. Top and bottom stay at 8dp
		// either way.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.message_item_unsupport_container);
		if (isReceivedMessage()) {
			rl.setBackgroundResource(R.drawable.nim_message_item_left_selector);
			rl.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8),
					ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
		} else {
			rl.setBackgroundResource(R.drawable.nim_message_item_right_selector);
			rl.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8),
					ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
		}
	}

	@Override
	protected int leftBackground() {
		// Returns 0 because layoutDirection applies the bubble background itself.
		return 0;
	}

	@Override
	protected int rightBackground() {
		return 0;
	}

	protected String getDisplayText() {
		// Each getDisplay helper casts the attachment to ShareAttachment, so every message bound
		// here must carry that attachment type.
		ShareAttachment attachment = (ShareAttachment) message.getAttachment();
		return attachment.getContent();
	}

	protected String getDisplayLogo() {
		ShareAttachment attachment = (ShareAttachment) message.getAttachment();
		return attachment.getLogo();
	}

	protected String getDisplayTitle() {
		ShareAttachment attachment = (ShareAttachment) message.getAttachment();
		return attachment.getTitle();
	}

	protected String getDisplayUrl() {
		ShareAttachment attachment = (ShareAttachment) message.getAttachment();
		return attachment.getUrl();
	}
}
