/*
 * Abstract activity base that fixes the start-up order for every screen and gives it shared
 * helpers. onCreate sets the window flags, builds a Handler on the creating thread's looper,
 * inflates the subclass layout, then calls onInitView and onInitData in that order. The base
 * context and every string lookup go through the language stored by ShareHelper, so texts follow
 * the app's chosen language rather than the system one. Dialog helpers wrap the DialogX wait, tip
 * and message dialogs, and a CPU wake lock can be held until it is released.
 */
package com.torrara.arma.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torrara.arma.Config;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.helper.ShareHelper;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Layout weights kept for subclasses to read; 0.06666667f is 1/15, 0.083333336f is 1/12 and
	 * 0.1f is 1/10.
	 */
	protected float titlebar_layout_height_weight_port = 0.06666667f;

	protected float titlebar_layout_height_weight_land = 0.083333336f;

	protected float titlebar_back_width_weight_port = 0.1f;

	protected float titlebar_back_width_weight_land = 0.06666667f;
	
	/**
	 * Created lazily by acquireWakeLock and set back to null by releaseWakeLock, so null means no
	 * lock object exists yet.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Bound to the looper of the thread running onCreate; every message is passed to
	 * onHandlerMessage, so subclasses post here to run work on that thread.
	 */
	protected Handler mHandler;
	
	protected abstract int onLayout();
	
	protected abstract void onInitView();
	
	protected abstract void onInitData();
	
	/**
	 * Default is a windowed screen; override and return true to add FLAG_FULLSCREEN.
	 */
	protected boolean onFullScreen() {
		return false;
	}
	
	protected void onHandlerMessage(Message msg) {}
	
	/**
	 * Default keeps the screen on with FLAG_KEEP_SCREEN_ON; override and return false to let it
	 * turn off.
	 */
	protected boolean onKeepScreen() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, or Android throws,
		// so initWindow has to run first.
		initWindow();
		
		initHandler();
		
		setContentView(onLayout());
		
		// Views are set up before data so that onInitData can fill views that already exist.
		onInitView();
		
		onInitData();
	}
	
	private void initWindow() {
		// The title bar is removed for every subclass.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (onFullScreen()) 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (onKeepScreen()) 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initHandler() {
		mHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(@NonNull Message msg) {
				onHandlerMessage(msg);
			}
		};
	}
	
	@Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before any resources load makes this activity's resources
        // resolve in the stored app language.
        super.attachBaseContext(getLanguageContext(newBase, ShareHelper.getLanguage()));
    }
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// The incoming configuration is replaced by one from a language context, so a system
		// locale change does not override the stored app language.
		Context language_context = getLanguageContext(this, ShareHelper.getLanguage());
		super.onConfigurationChanged(language_context.getResources().getConfiguration());
	}

    protected Context getLanguageContext(Context context, Config.Language language) {
    	return Helper.getLanguageContext(context, language);
    }

    /**
     * Builds a fresh language context on each call, so the text follows whatever language is
     * stored at that moment.
     */
    protected String getStringValue(int id) {
		Context language_context = getLanguageContext(this, ShareHelper.getLanguage());

    	return language_context.getResources().getString(id);
	}
	
	/**
	 * Posted to the UI thread, so it may be called from worker threads; the dialog is not
	 * cancelable by the user.
	 */
	protected void waitMessage(int message_id) {
		runOnUiThread(() -> {
			WaitDialog.build().setCancelable(false).setMessageContent(getStringValue(message_id)).show();
		});
	}

	protected void waitMessage(String message) {
		runOnUiThread(() -> {
			WaitDialog.build().setCancelable(false).setMessageContent(message).show();
		});
	}
	
	/**
	 * The string is looked up inside the posted runnable, so the language is read when the tip is
	 * actually shown.
	 */
	private void tipMessage(int message_id, WaitDialog.TYPE dialog_type) {
		runOnUiThread(() -> {
			Context language_context = getLanguageContext(this, ShareHelper.getLanguage());
			TipDialog.show(language_context.getResources().getString(message_id), dialog_type);
		});
	}
	
	protected void tipWarning(int message_id) {
		tipMessage(message_id, WaitDialog.TYPE.WARNING);
	}

	protected void tipSuccess(int message_id) {
		tipMessage(message_id, WaitDialog.TYPE.SUCCESS);
	}
	
	/**
	 * Unlike the id versions this is not posted to the UI thread, so it must be called from that
	 * thread.
	 */
	protected void tipSuccess(String message) {
		TipDialog.show(message, WaitDialog.TYPE.SUCCESS);
	}

	protected void tipFailed(int message_id) {
		tipMessage(message_id, WaitDialog.TYPE.ERROR);
	}

	/**
	 * Passing -1 as cancel_id leaves out the cancel button; every other id must be a valid string
	 * resource or getString throws. Runs on the calling thread.
	 */
	protected void show_message_dialog(int title_id, int message_id, int ok_id, OnDialogButtonClickListener<MessageDialog> ok_listener, int cancel_id, OnDialogButtonClickListener<MessageDialog> cancel_listener, boolean cancelable) {
		Context language_context = getLanguageContext(this, ShareHelper.getLanguage());
		MessageDialog message_dialog = MessageDialog.build().setTitle(language_context.getResources().getString(title_id))
				.setMessage(language_context.getResources().getString(message_id))
				.setOkButton(language_context.getResources().getString(ok_id), ok_listener);
		if (cancel_id != -1) message_dialog.setCancelButton(language_context.getResources().getString(cancel_id), cancel_listener);
		message_dialog.setCancelable(cancelable);
		message_dialog.show();
	}

	protected void show_message_dialog(String title, String message, String ok_text, OnDialogButtonClickListener<MessageDialog> ok_listener, String cancel_text, OnDialogButtonClickListener<MessageDialog> cancel_listener, boolean cancelable) {
		MessageDialog message_dialog = MessageDialog.build().setTitle(title)
				.setMessage(message)
				.setOkButton(ok_text, ok_listener);
		// A null or empty cancel_text leaves out the cancel button.
		if (!TextUtils.isEmpty(cancel_text)) message_dialog.setCancelButton(cancel_text, cancel_listener);
		message_dialog.setCancelable(cancelable);
		message_dialog.show();
	}
	
	/**
	 * A partial wake lock keeps the CPU running with the screen allowed to turn off; it is tagged
	 * with the subclass's canonical name and acquired without a timeout, so it stays held until
	 * releaseWakeLock.
	 */
	protected void acquireWakeLock() {
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getCanonicalName());
		}
		// Wake locks are reference-counted by default, so the isHeld check stops repeated calls
		// from stacking acquires that a single release could not undo.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
			Alog.e("请求cpu保持运行");
		} else
			Alog.e("已经获取cup锁，不再重新获取");
	}
	
	protected void releaseWakeLock() {
		if (null != mWakeLock) {
			if (mWakeLock.isHeld()) 
				mWakeLock.release();
			// Dropping the object after release means the next acquireWakeLock builds a new lock.
			mWakeLock = null;
			Alog.e("cpu锁释放成功");
		}
	}
	
}
