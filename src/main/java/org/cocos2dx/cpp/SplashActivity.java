/*
 * Shows a splash screen before starting AppActivity, choosing at random between a self-promotion
 * image, one of two third-party splash ads, or no splash at all. onCreate forwards lifecycle calls
 * to SuperActivity and schedules InitRunnable on a single-thread scheduler, which fetches the ad
 * config off the UI thread and then picks a branch by comparing a random 0–100 value against
 * configured weights. Ad callbacks, the close button and a 2.9-second timer all end in jump(),
 * which the isStartAppActivity flag guards so AppActivity starts once. The static _splashActivity
 * and scheduler are shared with the inner runnables, which post UI work back through
 * runOnUiThread.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.splash.SplashAd;
import com.qq.e.splash.SplashAdListener;
import com.zenrimex.adwhirl.AdBannerViewLayout;
import com.zenrimex.adwhirl.AdConfigManager;
import com.zenrimex.adwhirl.R;
import com.zenrimex.adwhirl.SuperActivity;
import com.zenrimex.obj.Ration;
import com.zenrimex.util.AdViewUtil;
import com.zenrimex.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {
	public Handler handler;

	/**
	 * Set before any ad view or self image is built; the show methods and click handlers read its
	 * key, key2 and packagename, so it must be assigned before they run.
	 */
	private Ration currentSplashRation;
	/**
	 * Points at the current instance; inner runnables and listeners use it to reach the UI thread
	 * and to start activities.
	 */
	public static SplashActivity _splashActivity;

    public static ScheduledExecutorService scheduler;
    /**
     * Latches to true on the first jump(), so later callbacks neither start AppActivity a second
     * time nor call finish again.
     */
    private boolean isStartAppActivity=false;
    
    /**
     * Set when an ad dismissal arrives while the window lacks focus; onRestart then completes the
     * pending jump.
     */
    public boolean baiduWaitingOnRestart = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_layout);
		// Must be assigned before the scheduler runs InitRunnable, which reads it.
		_splashActivity = this;
		isStartAppActivity =false;
		SuperActivity.onInit(this);
		
		// A new single-thread scheduler replaces the static one on every create; the previous one
		// is shut down after running the tasks already queued. Later tasks, including the image
		// update, run one at a time on it.
		if (scheduler != null) {
			scheduler.shutdown();
		}
		scheduler = Executors.newScheduledThreadPool(1);
		// A delay of zero runs the config fetch right away, but on the scheduler's thread rather
		// than the UI thread.
		scheduler.schedule(new InitRunnable(), 0, TimeUnit.SECONDS);
	}
	
    protected void onResume() {
        super.onResume();
        SuperActivity.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        SuperActivity.onPause(this);
    };
    
    protected void onStop() {
        super.onStop();
        SuperActivity.onStop(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        SuperActivity.onDestroy(this);
    }
    
    @Override
    public void onBackPressed() {
        // SuperActivity gets the first chance; default back handling runs only when it returns
        // false.
        if (!SuperActivity.onBackPressed(this))
            super.onBackPressed();
    }

	@Override
	protected void onRestart() {
		super.onRestart();

		// 百度的逻辑
		if(this.baiduWaitingOnRestart){
			baiduJumpWhenCanClick();
		}

	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key presses skip the superclass key handling; every other key goes to it.
		if (keyCode == KeyEvent.KEYCODE_BACK) return false;  
		else return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * Picks a third-party splash by weight: with weights baidu 30 and gdt 50, a factor of 20 shows
	 * the baidu ad, 60 shows gdt and 85 jumps straight on. A missing ration counts as weight 0. It
	 * runs on the scheduler thread, so the ad views are built through runOnUiThread.
	 */
	private void showSplashAd(){
		Ration baiduRation = SuperActivity.adViewManager.getSpcSplashAdRation("baidu");
		int baiduRationweight = ((baiduRation == null) ? 0 : baiduRation.weight);
		
		Ration gdtRation = SuperActivity.adViewManager.getSpcSplashAdRation("gdt");
		int gdtRationweight = ((gdtRation == null) ? 0 : gdtRation.weight);
		
		Random rand = new Random();
    	double factor = rand.nextDouble() * 100d;
    	
    	// The ration is looked up again here, so it may differ from baiduRation and gdtRation if the
    	// config changes in between.
    	if(factor < baiduRationweight){
    		currentSplashRation = SuperActivity.adViewManager.getSpcSplashAdRation("baidu");
    		_splashActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				showBaiduSplashAD();
    			}
    		});
    	}else if(factor < baiduRationweight + gdtRationweight){
    		currentSplashRation = SuperActivity.adViewManager.getSpcSplashAdRation("gdt");
    		_splashActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				showGdtSplashAD();
    			}
    		});
    	}else{
    		jump();
		}
    	
	}
	
	/**
	 * Builds the ad inside splashcontainer using the ration's key and key2; dismissal and failure
	 * both continue to AppActivity, while presenting does nothing.
	 */
	private void showGdtSplashAD() {
		Log.i("SplashScreen", "showGdtSplashAD");
		RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.splashcontainer);
		new SplashAd(this, adsParent, currentSplashRation.key, currentSplashRation.key2, new SplashAdListener() {
			@Override
			public void onAdDismissed() {
				jump();
			}

			@Override
			public void onAdFailed(int arg0) {
				jump();
			}

			@Override
			public void onAdPresent() {
			}
		});
	}

	/**
	 * Dismissal goes through baiduJumpWhenCanClick rather than straight to jump, so leaving waits
	 * until this activity has focus again; failure jumps at once.
	 */
	private void showBaiduSplashAD() {
		Log.i("SplashScreen", "showBaiduSplashAD");
		RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.splashcontainer);
		com.baidu.mobads.SplashAdListener listener = new com.baidu.mobads.SplashAdListener() {

			@Override
			public void onAdDismissed() {
				Log.i("SplashScreen", "onAdDismissed");
				baiduJumpWhenCanClick(); //跳转至您的应用主界面
			}

			@Override
			public void onAdFailed(String arg0) {
				Log.i("SplashScreen", "onAdFailed");
				jump();  //跳转至您的应用主界面
			}

			@Override
			public void onAdPresent() {
				Log.i("SplashScreen", "onAdPresent");
			}

			@Override
			public void onAdClick() {
				Log.i("SplashScreen", "onAdClick");
			}
		};

		// The credentials are set statically on the SDK class before the SplashAd is constructed.
		com.baidu.mobads.SplashAd.setAppSec(this, currentSplashRation.key);
		com.baidu.mobads.SplashAd.setAppSid(this, currentSplashRation.key2);
		new com.baidu.mobads.SplashAd(this, adsParent, listener, "", true, com.baidu.mobads.SplashAd.SplashType.REAL_TIME);
	}
	
	/**
	 * Jumps if the window has focus or a jump is already pending; otherwise it records the pending
	 * jump for onRestart. When called again from onRestart the flag is already true, so it jumps
	 * even without focus.
	 */
	private void baiduJumpWhenCanClick() {
		Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
		if (this.hasWindowFocus() || this.baiduWaitingOnRestart) {
			jump();
		} else {
			this.baiduWaitingOnRestart = true;
		}
	}
	
	private void jump() {
		if (!isStartAppActivity)
		{
			isStartAppActivity = true;
			startActivity(new Intent(this, AppActivity.class));
			this.finish();
		}
	}
	
	/**
	 * Shows the highest-numbered image 0 to 3 that decodes from the external-storage folder, and
	 * queues a fetch of the next number; for example, if images 0 and 1 exist, image 1 is shown
	 * and image 2 is requested. If none decode, the bundled asset for image 0 is tried, after
	 * which the request becomes image 3 on success or image 0 on failure.
	 */
	private void setSelfSplashAD(){		
		_splashActivity.runOnUiThread(new Runnable() {
			public void run() {
				Bitmap tbmp;
				// names the next image to fetch; stays empty once the last one is shown
				String pathfilename = "";
				{
					String pathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenrimex.com/";
					
					// For packagename "com.example.game" this gives "com_example_game0.jpg" when
					// bLocationForeign is set and "com_example_game0cn.jpg" otherwise.
					String child0 = (AdConfigManager.bLocationForeign? currentSplashRation.packagename.replace(".", "_") + "0.jpg": currentSplashRation.packagename.replace(".", "_") + "0cn.jpg");
					String child1 = (AdConfigManager.bLocationForeign? currentSplashRation.packagename.replace(".", "_") + "1.jpg": currentSplashRation.packagename.replace(".", "_") + "1cn.jpg");
					String child2 = (AdConfigManager.bLocationForeign? currentSplashRation.packagename.replace(".", "_") + "2.jpg": currentSplashRation.packagename.replace(".", "_") + "2cn.jpg");
					String child3 = (AdConfigManager.bLocationForeign? currentSplashRation.packagename.replace(".", "_") + "3.jpg": currentSplashRation.packagename.replace(".", "_") + "3cn.jpg");
					
					tbmp = BitmapFactory.decodeFile(pathStr + child0);
					Bitmap tbmp1 = BitmapFactory.decodeFile(pathStr + child1);
					Bitmap tbmp2 = BitmapFactory.decodeFile(pathStr + child2);
					Bitmap tbmp3 = BitmapFactory.decodeFile(pathStr + child3);
				
					if (tbmp3 != null){
						setSelfSplashBitmap(tbmp3); 
					}else if ( tbmp2 != null ){
						setSelfSplashBitmap(tbmp2); 
						pathfilename = child3;
						
					}else if(tbmp1 != null){
						setSelfSplashBitmap(tbmp1);
						pathfilename = child2;
					}else{
						if(tbmp != null){
							setSelfSplashBitmap(tbmp);
							pathfilename = child1;
						}else{
							String imgeScreenResourePath = "/assets/" + child0;
							// The file is read from the classpath /assets/ path; BitmapDrawable
							// decodes the stream in its constructor, so closing it straight
							// afterwards is fine.
							InputStream tis = getClass().getResourceAsStream(imgeScreenResourePath);
							BitmapDrawable tdrawable = new BitmapDrawable(tis);
							try {
								if (tis != null) tis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							tbmp = tdrawable.getBitmap();
							if(tbmp != null){
								setSelfSplashBitmap(tbmp);
								pathfilename = child3;
							}else{
								pathfilename = child0;
							}
						}
					}
				}
				
				// The fetch runs five seconds later on the single scheduler thread, queued behind
				// any other scheduled task and off the UI thread.
				scheduler.schedule(new UpdateAdImageRunnable(pathfilename), 5, TimeUnit.SECONDS);
			}
		});
	}
	
	/**
	 * Carries the chosen file name to checkUpdateAppImgOnOss; an empty name is passed through
	 * unchanged.
	 */
	protected class UpdateAdImageRunnable implements Runnable {		
		String _pathfilename;
		public UpdateAdImageRunnable(String pathfilename){
			_pathfilename = pathfilename;
		}
		@Override
        public void run() {
			SuperActivity.checkUpdateAppImgOnOss(_pathfilename);
        }
    }
	
	/**
	 * Displays the scaled bitmap, or the original when scaling returns null. Tapping the image
	 * opens a market link for the ration's package: getGoogleMarketUri when bLocationForeign is
	 * set, otherwise getQQMarketUri for channel "QQ" or getMarketUri for any other channel. It
	 * then hides the logo and overlays the close button.
	 */
	private void setSelfSplashBitmap(Bitmap tbmp){
		Bitmap scaleBmp = ImageUtils.sacleBitmap(this.getApplicationContext(), tbmp);
		
		ImageView Iv_Bg_sp = (ImageView) this.findViewById(R.id.iv_splashBg);
		Iv_Bg_sp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AdConfigManager.bLocationForeign)
				{
					_splashActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SuperActivity.getGoogleMarketUri(currentSplashRation.packagename))));
				}
				else
				{
					if (AdBannerViewLayout.getChannel(_splashActivity).equals("QQ"))
					{
						_splashActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SuperActivity.getQQMarketUri(currentSplashRation.packagename))));
					}
					else
					{
						_splashActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SuperActivity.getMarketUri(currentSplashRation.packagename))));
					}
				}
      	    	
			}
		});
		if(scaleBmp == null){
        	Iv_Bg_sp.setImageBitmap(tbmp);
        } else{
        	Iv_Bg_sp.setImageBitmap(scaleBmp);
        }
       
        ImageView iv_logo = (ImageView) this.findViewById(R.id.logo);
        iv_logo.setVisibility(View.GONE);
        
        addCloseButton();
	}

	
	/**
	 * Adds a full-screen overlay holding two images. A close image at the top right calls jump; a
	 * non-clickable image sits at the bottom left. Both take margins of px2dip(50), and each image
	 * is loaded from a classpath asset.
	 */
	public void addCloseButton(){
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout adLayout = new RelativeLayout(_splashActivity);
		adLayout.setLayoutParams(params0);
		// addContentView stacks the overlay above the existing splash layout instead of replacing
		// it.
		_splashActivity.addContentView(adLayout, params0);
		
		
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        
        
		String imgeScreenResourePath = "/assets/close_new.png";
		ImageView closeButton = new ImageView(_splashActivity);
		closeButton.setClickable(true);
		InputStream is = getClass().getResourceAsStream(imgeScreenResourePath);
		BitmapDrawable drawable = new BitmapDrawable(is);
		closeButton.setBackgroundDrawable(drawable);
		
		// The close button is sized to the drawable's intrinsic size, whereas the second image is
		// sized from its bitmap's width and height.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		param.rightMargin = SuperActivity.px2dip(_splashActivity, 50);  // 根据分辨率调整
		param.topMargin = SuperActivity.px2dip(_splashActivity, 50); //根据分辨率调整
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		adLayout.addView(closeButton, param);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jump();
			}
		});
		
		

		String imgeScreenResourePath1 = "/assets/googleplay.png";
		ImageView googleplayButton = new ImageView(_splashActivity);
		googleplayButton.setClickable(false);
		InputStream is1 = getClass().getResourceAsStream(imgeScreenResourePath1);
	
		BitmapDrawable drawable1 = new BitmapDrawable(is1);
		googleplayButton.setBackgroundDrawable(drawable1);
		try {
			is.close();
			is1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(drawable1.getBitmap().getWidth(),drawable1.getBitmap().getHeight());
		param1.leftMargin = SuperActivity.px2dip(_splashActivity, 50);  // 根据分辨率调整
		param1.bottomMargin = SuperActivity.px2dip(_splashActivity, 50); //根据分辨率调整
		param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param1.addRule(RelativeLayout.CENTER_VERTICAL);
		adLayout.addView(googleplayButton, param1);
	}
	
	/**
	 * Runs on the scheduler thread. It creates the config manager only once, holding the
	 * application context in a SoftReference, and fetches the config before any weight is read.
	 * For example, with splash_selfweight 40, a factor of 25 shows the self image and 70 leaves
	 * the choice to showSplashAd; when splash is disabled it jumps at once.
	 */
	protected class InitRunnable implements Runnable {
        public InitRunnable() {}		
		@Override
        public void run() {
			if(SuperActivity.adViewManager == null)
				SuperActivity.adViewManager = new AdConfigManager(new SoftReference<Context>(_splashActivity.getApplicationContext()));		

			SuperActivity.adViewManager.fetchConfig(); 

			if(AdViewUtil.configIsShowSplashAd){
				Random rand = new Random();
				double factor = rand.nextDouble() * 100d;
				if(factor < AdViewUtil.splash_selfweight) {
					currentSplashRation = SuperActivity.adViewManager.getSplashSelfRation();
					setSelfSplashAD();
					_splashActivity.runOnUiThread(new Runnable() {
						public void run() {
							 // The Handler is created inside runOnUiThread so it binds to the main
							 // looper; a Handler created on the scheduler thread would have no
							 // looper.
							 Handler handler = new Handler();
					        Runnable runnable = new Runnable(){
					            @Override
					            public void run() {
					                jump();
					            }
					        };
					        // The self image stays up for 2900 ms unless the close button jumps
					        // sooner; the isStartAppActivity guard makes whichever comes second do
					        // nothing.
					        handler.postDelayed(runnable, 2900);
						}
					});
				}
				else {
					showSplashAd();
				}
			} else {
				jump();
			}
		}
	}

	
}
