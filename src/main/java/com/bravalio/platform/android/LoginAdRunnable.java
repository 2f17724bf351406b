/*
 * Shows an image ad in a floating window over the current activity before the login window, or
 * goes straight to the login view when there is nothing to show. `Xinyd.showADView` posts it to
 * the UI thread. It reads the ad bitmap, link and activity from static `Constant` fields. Clicks
 * on the image go to `LoginAdClickListener`. The close button's `LoginAdCloseListener` gets the
 * window manager, the layout and the login arguments.
 */
package com.bravalio.platform.android;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.db.TimeRecordDBManager;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.utility.XinydUtils;

class LoginAdRunnable implements Runnable {

	private final Xinyd.XydLoginListener xydLoginListener;
	private final boolean isLandscape;

	LoginAdRunnable(Xinyd.XydLoginListener xydLoginListener, boolean isLandscape) {
		this.xydLoginListener = xydLoginListener;
		this.isLandscape = isLandscape;
	}

	@Override
	public void run() {
		// The ad is skipped when the bitmap is missing or has zero area, when the link is empty,
		// or when `TimeRecordDBManager` says not to show it. The zero-area test also means `pich`
		// is non-zero when `ratio` is computed below.
		if (Constant.platformGameAdPic == null || Constant.platformGameAdPic.getWidth() * Constant.platformGameAdPic.getHeight() == 0 || TextUtils.isEmpty(Constant.platformGameAdLinkUrl) || !TimeRecordDBManager.shouldShowAd(Constant.activity)){
			XinydUtils.logE("ad skip");
			try {
				// On the skip path the login view opens directly. A `XinydLoginException` is only
				// printed, so the listener is not told of it.
				Xinyd.showLoginView(xydLoginListener,isLandscape);
			} catch (XinydLoginException e) {
				e.printStackTrace();
			}

		}else {
			WindowManager wm = Constant.activity.getWindowManager();
			//设置广告布局
			RelativeLayout layout = new RelativeLayout(Constant.activity);
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(Color.BLUE);
			//广告关闭按钮
			Button closebutton = new Button(Constant.activity);
			RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
					XinydUtils.dip2px(Constant.activity, 20), XinydUtils.dip2px(Constant.activity, 20));
			closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closebutton.setLayoutParams(closeButtonLayoutParams);
			// The close icon is looked up by name in `Constant.resPackageName`, which `Xinyd.init`
			// defaults to the app's package name.
			closebutton.setBackgroundDrawable(Constant.activity.getResources().getDrawable(Constant.activity.getResources().
					getIdentifier("com_facebook_close", "drawable", Constant.resPackageName)));
			closebutton.setOnClickListener(new LoginAdCloseListener(this, wm, layout, xydLoginListener, isLandscape));
			//广告图片imageview
			ImageView imageView = new ImageView(Constant.activity);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			imageView.setImageBitmap(Constant.platformGameAdPic);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new LoginAdClickListener(this));
			//添加到layout
			layout.addView(imageView);
			layout.addView(closebutton);
			//计算展示大小
			int picw = Constant.platformGameAdPic.getWidth();
			int pich = Constant.platformGameAdPic.getHeight();
			int resultw;
			int resulth;
			double ratio = (double)picw/pich;
			XinydUtils.logE("ad w:h="+ratio);
			Display display = Constant.activity.getWindowManager().getDefaultDisplay();
			int activityw = display.getWidth();
			int activityh = display.getHeight();
			// The longer screen side decides the branch, and the other side keeps the image's
			// aspect ratio. For a 1920x1080 display and an 800x600 image (ratio 1.333), the height
			// is 720 and the width is 960. On a 1080x1920 display the width is 720 and the height
			// is 540. A square display takes the portrait branch.
			if(activityw>activityh){
				resulth = (int)(activityh*2.0/3.0);
				resultw = (int)(resulth*ratio);
			}else{
				resultw = (int)(activityw*2.0/3.0);
				resulth = (int)(resultw/ratio);
			}
			XinydUtils.logE("ad result size : "+resultw+","+resulth);
			WindowManager.LayoutParams param = new WindowManager.LayoutParams(
					resultw,	//广告的宽
					resulth,	//广告的高
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					PixelFormat.TRANSLUCENT);
			// The window has the computed size and no gravity set here. It stays until something
			// removes `layout`, such as the close listener that was handed `wm` and `layout`.
			wm.addView(layout, param);

		}

	}
}
