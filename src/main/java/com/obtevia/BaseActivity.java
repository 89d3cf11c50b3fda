package com.obtevia;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity{
	protected final String TAG = getClass().getSimpleName();//获取本类的类名，用于调试与记录日志
	private ProgressDialog loadingDialg;

	/**
	 * 显示小菊花
	 */
	public void showLoadingDialog(){
		// Built and shown only on the first call; later calls keep the existing dialog and do not
		// show it again.
		if(loadingDialg == null){
			loadingDialg = new ProgressDialog(this);
			//设置进度条风格
			loadingDialg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialg.setIndeterminate(false);
			loadingDialg.setCancelable(true);
			loadingDialg.setMessage("正在加载数据");
			if(null != loadingDialg){
				loadingDialg.dismiss();
			}
			loadingDialg.show();
		}
	}
	//隐藏小菊花
	public void dismissLoadingDialog(){
		if (loadingDialg != null) {
			loadingDialg.dismiss();
		}
	}

}
