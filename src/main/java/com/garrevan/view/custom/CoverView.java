package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrevan.base.util.FileUtil;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ImageView;

/**
 * 备注  遮罩效果 其他控件前面的background
 */
public class CoverView extends View{

	public CoverView(Context context) {
        super(context);
    }

	private Canvas mCanvas;
	private Bitmap bitmap;

	public void makeCover(int ARGB) {

		DisplayMetrics outMetrics = new DisplayMetrics();
	    outMetrics = getResources().getDisplayMetrics();

		int screenWeight = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;
		// Fills one int per screen pixel with the cover colour. At 1080x1920 that is 2,073,600
		// ints, about 8 MB, before the bitmap copy.
		int[] colors = new int[screenWeight * screenHeight];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ARGB;
		}
		/*
		 * static Bitmap createBitmap (int[] colors, int width, int height,
		 * Bitmap.Config config) Returns a immutable bitmap with the specified
		 * width and height, with each pixel value set to the corresponding
		 * value in the colors array.
		 */
		bitmap = Bitmap.createBitmap(colors, screenWeight, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas();
		mCanvas.drawBitmap(bitmap, 0, 0, null);

	}


	/**
	 * 生成遮罩，steadyView 中各控件图片的近乎不透明区域在遮罩上镂空
	 */
	public void makeCover(XmlContainer container, int ARGB, String[] steadyView) {

		DisplayMetrics outMetrics = new DisplayMetrics();
	    outMetrics = getResources().getDisplayMetrics();

		int screenWeight = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;
		int[] colors = new int[screenWeight * screenHeight];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = ARGB;
		}

		int[] viewAtlocation = new int[2];
		if(steadyView != null && steadyView.length > 0){
			for(int i = 0; i < steadyView.length; i ++){
				String steadyID = steadyView[i];
				/*
				 *  steadyView与xml中id值对应就可
				 *  eg：若xml为<View id="panda">
				 *  	则调用控制方法时，传进来的steadyID需为"panda"
				 */
				 BaseView steadyBaseView = container.getView(steadyID);
				 if (steadyBaseView != null) {
					 steadyBaseView.getView().getLocationOnScreen(viewAtlocation);

					 // 控件起始位置，减去状态栏高度
					 int startX = viewAtlocation[0];
					 // Row 0 of the cover is taken to sit just under the status bar, so the status
					 // bar height is subtracted from the screen Y.
					 int startY = viewAtlocation[1] - ViewManager.getStatusHeight();

					 int viewWidth  = steadyBaseView.getView().getWidth();

					 int viewHeight = steadyBaseView.getView().getHeight() -1;

					 Bitmap bitmapStatus = null;
					 // A value that starts with "#" is a colour, not an image file, so only file
					 // images can cut holes in the cover.
					 if (steadyBaseView.getBkImg() != null && !steadyBaseView.getBkImg().startsWith("#")) {
						Bitmap bMap = FileUtil.loadBitmapFromCache(container.getDevice(), steadyBaseView.getBkImg());
						// On a cache miss this view is skipped and cuts no hole in the cover.
						if (bMap == null) {
							continue;
						}
						bitmapStatus = Bitmap.createScaledBitmap(bMap, viewWidth, viewHeight, true);
					}
					// For an ImageView, img is used only when no background image was loaded.
					if (steadyBaseView instanceof ImageView) {
						//加载图片
						if (bitmapStatus == null && steadyBaseView.getImg() != null && !steadyBaseView.getImg().startsWith("#")) {
							Bitmap tmp = FileUtil.loadBitmapFromCache(container.getDevice(),steadyBaseView.getImg());
							if(tmp == null){
								continue;
							}
							bitmapStatus = Bitmap.createScaledBitmap(tmp, viewWidth, viewHeight, true);
						}
					}
					//透明图片被局部覆盖
					if (bitmapStatus != null) {
				        for(int j = 0; j < viewHeight; j++){
				        	// pos is the colors index of row j of the view at startX. For example,
				        	// width 1080, startX 100, startY 200 and j 0 give 216100.
				        	int pos = (startY + j) * screenWeight + startX;
				        	if (startY + j < 0 || startY + j >= screenHeight) {
				        		continue;
				        	}
				        	for(int k = pos; k < (pos + viewWidth); k++){
				        		if (startX + (k - pos) < 0 || startX + (k - pos) >= screenWeight) {
				        			continue;
				        		}
				        		int temp = bitmapStatus.getPixel(k - pos,j) & 0xFF000000;
				        		// The right shift of the signed int sign-extends the alpha byte:
				        		// 0xFF gives -1, 0xE3 gives -29 and 0x00 gives 0. So only alpha
				        		// 227 to 255, the nearly opaque pixels, become holes.
				        		int alphaTemp = temp >> 24;
				        		if(alphaTemp > -30 && alphaTemp < 0){ // 透明 or 平滑边界
				        			colors[k] = 0x00FFFFFF; // 透明处为镂空
				        		}
				        	}
				        }
					}
				 }

			}
		}


		/*
		 * static Bitmap createBitmap (int[] colors, int width, int height,
		 * Bitmap.Config config) Returns a immutable bitmap with the specified
		 * width and height, with each pixel value set to the corresponding
		 * value in the colors array.
		 */
		bitmap = Bitmap.createBitmap(colors, screenWeight, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas();
		mCanvas.drawBitmap(bitmap, 0, 0, null);

	}

	@Override
	protected void onDraw (Canvas canvas){

		// bitmap is set only by makeCover, so a makeCover call must come before this view is first
		// drawn.
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);

	}

}
