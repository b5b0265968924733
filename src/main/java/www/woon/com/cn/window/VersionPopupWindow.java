package www.woon.com.cn.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import www.woon.com.cn.R;

/**
 * 新版本提示. 确定后用浏览器打开安装包地址; status "1" 为强制更新, 不能取消.
 */
public class VersionPopupWindow {

	private Activity activity;
	private String status;
	private String apkUrl;

	public VersionPopupWindow(Activity activity, String status, String apkUrl) {
		this.activity = activity;
		this.status = status;
		this.apkUrl = apkUrl;
	}

	public void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.s_version_yes);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
			}
		});
		if ("1".equals(status)) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
