/*
 * Keeps at most one loading dialog in a static field: each show replaces it, and hideLoading
 * dismisses and clears it.
 */
package app.util;

import android.app.Activity;

/**
 * 加载菊花显示管理类
 */
public class LoadingManager {

	public static LoadingDialog loadingDialog;

	/**
	 * 显示loading
	 */
	public static void showLoading(Activity context) {
		showLoadingMessage(context, "正在加载");
	}
	
	/**
	 * 显示loading
	 */
	public static void showLoadingMessage(Activity context,String message) {
		try {
			// Dismissing the old dialog first keeps two from stacking when show is called twice.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除loading窗口
	 */
	public static void hideLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Cleared after dismiss so a later hideLoading does nothing.
			loadingDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
