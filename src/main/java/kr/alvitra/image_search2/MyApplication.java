package kr.alvitra.image_search2;

import android.app.Application;

/**
 * Process-wide state: whether the next image pick crops, and how many times the main screen has
 * been paused since the ad count was last reset.
 */
public class MyApplication extends Application {

	private boolean imgFlag = false;
	private int adViewCnt = 0;

	public boolean isImgFlag() {
		return imgFlag;
	}

	public void setImgFlag(boolean imgFlag) {
		this.imgFlag = imgFlag;
	}

	public int getAdViewCnt() {
		return adViewCnt;
	}

	public void setAdViewCnt(int adViewCnt) {
		this.adViewCnt = adViewCnt;
	}
}
