/*
 * Shows the splash image for three seconds, then chooses the next screen. On first launch it opens
 * the guide and clears the first-launch flag. On later launches it opens the home screen if
 * checkLogged passes, and the login screen otherwise.
 */
package com.solrovo.activity;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solrovo.R;
import com.solrovo.base.BaseActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.utils.PreferenceHelper;
import com.solrovo.utils.ScreenUtils;

public class SplashActivity extends BaseActivity{
	private ImageView mImgSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersion();
		setContentView(R.layout.activity_splash);
		initView();
	}
	
	protected void initView(){
		mImgSplash=(ImageView) findViewById(R.id.img_splash);
		mImgSplash.setMaxWidth(ScreenUtils.getScreenWidth(this));
		mImgSplash.setMaxHeight(ScreenUtils.getScreenHeight(this));
		// An alpha animation from 1 to 1 leaves the image unchanged; it only serves as a 3000 ms
		// timer whose end callback does the routing.
		AlphaAnimation alphaAnimation=new AlphaAnimation(1f,1f);
		alphaAnimation.setDuration(3000);
		mImgSplash.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A missing flag counts as true, so a fresh install always sees the guide once.
				Boolean  isFirstLaunch=PreferenceHelper.readBoolean(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, true);
				if(isFirstLaunch){
					openActivity(GuideActivity.class);
					finish();
					// The flag is written false after the guide opens, so later launches go
					// straight to home or login.
					PreferenceHelper.write(SplashActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
				}else{
					if(checkLogged()){
						openActivity(HomeActivity.class);
					}else{
						openActivity(LoginActivity.class);
					}					
					finish();
				}
				
			}
		});
	}
	
}
