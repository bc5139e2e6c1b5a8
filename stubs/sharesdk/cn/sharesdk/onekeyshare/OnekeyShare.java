// Stand-in for the outside sharing SDK, written from this app's calls only.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private String imagePath, imageUrl, titleUrl, title, text, url;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Unlike ShareSDK, there is no platform picker and nothing is sent: the callback runs once
	 * with a fixed Wechat platform, then a dialog lists the fields.
	 */
	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		if (callback != null) {
			callback.onShare(new Platform("Wechat"), params);
		}
		String msg = "标题：" + title + "\n内容：" + params.getText() + "\n链接：" + (url != null ? url : titleUrl)
				+ "\n图片：" + imagePath + (imageUrl != null ? " " + imageUrl : "");
		new AlertDialog.Builder(context).setTitle("分享").setMessage(msg).setPositiveButton("确定", null).show();
	}
}
