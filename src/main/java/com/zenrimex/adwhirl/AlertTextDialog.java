/*
 * Shows a modal popup inflated from the exit-game layout, centered on a parent view, with a title,
 * a message and up to two buttons. The popup and message view live in static fields, so each call
 * replaces the earlier references, and getPw returns the latest popup for callers that need to
 * dismiss it.
 */
package com.zenrimex.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AlertTextDialog {
	private static PopupWindow mPopupWindow;
	private static TextView edtMessage;

	/**
	 * WindowParent must already be attached to a window, since showAtLocation takes its window
	 * token; call this on the UI thread.
	 */
	public static void ShowMessage(Activity activity, View WindowParent, String title,
			String message, String onBtn1Text, View.OnClickListener onBtn1,
			String onBtn2Text, View.OnClickListener onBtn2) {
		
	LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 根据刚定义好的布局文件获取界面
		View alertDialogView = layoutInflater.inflate(
				R.layout.popup_exitgame_dialog, null, false);
	
		// The true flag makes the popup focusable, so it takes touches and key events while it is
		// shown.
		mPopupWindow = new PopupWindow(alertDialogView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// A null title or message keeps the layout's default text.
		TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.alertTitle);
		if (title != null) {
			txtTitle.setText(title);
		}
		edtMessage = (TextView) alertDialogView.findViewById(R.id.alertMessage);
		if (message != null) {
			edtMessage.setText(message);
		}

		// 设置正面按钮
		Button btn1 = (Button) alertDialogView.findViewById(R.id.alertBtn1);
		// A button without a listener is hidden but keeps its space, because it uses INVISIBLE
		// rather than GONE. Its text changes only when both a listener and a text are given.
		if (onBtn1 != null) {
			btn1.setOnClickListener(onBtn1);

			if (onBtn1Text != null) {
				btn1.setText(onBtn1Text);
			}
		} else {
			btn1.setVisibility(View.INVISIBLE);
		}

		// 设置负面按钮
		Button btn2 = (Button) alertDialogView.findViewById(R.id.alertBtn2);
		if (onBtn2 != null) {
			btn2.setOnClickListener(onBtn2);

			if (onBtn2Text != null) {
				btn2.setText(onBtn2Text);
			}
		} else {
			btn2.setVisibility(View.INVISIBLE);
		}
		
		// 在WindowParent中居中显示
		mPopupWindow.showAtLocation(WindowParent, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}

	public static PopupWindow getPw() {
		return mPopupWindow;
	}

	public static void setPw(PopupWindow pw) {
		mPopupWindow = pw;
	}
}
