/*
 * Shows pages in a Gallery and adds zoom and pan to the selected child when it is a MyImageView. A
 * touch listener tracks pinch distance, applies zoom, and on finger lift animates the image back
 * into bounds. The gesture flags and scale fields it keeps are shared with onScroll, which either
 * pans the enlarged image or lets the Gallery change page. A GestureDetector fed from onTouchEvent
 * handles double taps, which toggle zoom, and single taps, which toggle the title and menu views.
 * setView and setLoadSuccess supply what single taps act on.
 */
package com.weltetia.cloud.jbox.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyGallery extends Gallery {
	/**
	 * Gates onSingleTapConfirmed; while this is false, taps leave the title and menu unchanged.
	 */
	private boolean isLoadSuccess;
	MyImageView imageView ;
	int screenWidth ;
	int screenHeight;
	private GestureDetector gestureScanner;   
	/**
	 * Finger distance at the first two-finger move of a gesture; zero means it has not been
	 * captured yet.
	 */
	float baseValue = 0;  
	/**
	 * Image scale at ACTION_DOWN; the pinch ratio is multiplied by this value.
	 */
	float originalScale  = 0;  
	/**
	 * Latest pinch ratio. ACTION_DOWN does not reset it, so it keeps the previous gesture's value
	 * until a new pinch updates it.
	 */
	float targetScale = 0;
	/**
	 * ACTION_DOWN resets these flags. SCALE marks a pinch ratio below 1, MOVE a one-finger move
	 * and TWOPOINTER a two-finger move. TWOPOINTER stays set for the rest of the gesture, which
	 * keeps onScroll idle.
	 */
	boolean SCALE = false;
	boolean MOVE = false;
	boolean TWOPOINTER = false;
	
	private LinearLayout menuContent;
	private RelativeLayout title_rl;
	private Activity activity;
	
	public MyGallery(Context context) {
		super(context);
		// The context must be an Activity or the cast throws; its display gives the screen size
		// used for centring and bounds checks.
		activity = (Activity)context;
		gestureScanner = new GestureDetector(new MySimpleGesture());
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity)context;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// Only this constructor sets the zoom and pan touch listener; every constructor builds
		// the gesture detector.
		gestureScanner = new GestureDetector(new MySimpleGesture());
		// The listener returns false, so each event still reaches onTouchEvent and the gesture
		// detector after the zoom state has been updated.
		setOnTouchListener(new OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//获得当前view，如果是imageView 则进行缩放
				View childView = getSelectedView();
				 
				 if ( childView instanceof MyImageView )
				{
					imageView = ( MyImageView )childView;
				
					switch (event.getAction()) {
					
					//当手指按下时，重置双指、缩放、移动状态
					case MotionEvent.ACTION_DOWN: 
						TWOPOINTER = false;
						SCALE = false;
						MOVE = false;
						baseValue = 0;
						// Capturing the current scale here makes the pinch ratio apply to the
						// scale the gesture started at.
						originalScale  = imageView.getScale(); 
						break;  
						
					//当手指抬起时 进行图片复位
					case MotionEvent.ACTION_UP: 
						
						//当手指抬起时进行 scale 小于 原始值 则进行动画效果 缩放
						if ( SCALE && imageView.getScaleRate() < 1.0f )
						{
							// The image snaps back only when the scaled image fits inside the
							// screen on both axes. The animated zoom returns it to the view's
							// scale rate, centred on the screen.
							boolean widthSameScreen = imageView.getScale()* imageView.getImageWidth() < screenWidth;
							boolean heightSameScreen = imageView.getScale()*imageView.getImageHeight()< screenHeight;
							if ( targetScale != 0  && widthSameScreen && heightSameScreen){
								imageView.zoomTo(imageView.getScaleRate(),screenWidth/2, screenHeight/2, 100f);
							}
						} 
						//当手指抬起时进行 scale(1 <-- n)落入(1 --> 2)
						if ( SCALE && imageView.getScaleRate() == 1.0f && (originalScale*targetScale) < 1.0f ){
							
							// Example: originalScale 1.2 times targetScale 0.5 gives 0.6, which is
							// below 1, so the image animates back to 1.0.
							imageView.zoomTo(1.0f, screenWidth/2, screenHeight/2, 100f);
						}
						
						// After a one-finger drag, the image is moved so that no gap shows at an
						// edge on an axis where it overflows, and it is centred on an axis where
						// it fits.
						if ( MOVE ) {
							float[] f = new float[9];
							imageView.getImageMatrix().getValues(f);
							float width = imageView.getScale()*imageView.getImageWidth(); 
							float height = imageView.getScale()*imageView.getImageHeight();
							
							// An image that fits on both axes stays where it is; the break leaves
							// the switch.
							if ( (int)width <= screenWidth 	&& (int)height <= screenHeight ) 
							{
								break;
							}
							// btPitch and rightPitch are the screen positions of the image's
							// bottom and right edges.
							float btPitch = f[Matrix.MTRANS_Y] + height;
							float rightPitch = f[Matrix.MTRANS_X] + width;
							//如果height小于手机高度，则居中
							if ( (int)height <= screenHeight)
							{
									//距离 = （屏幕 - 图片）/2- 左上坐标 相当于居中。
									float dis = (screenHeight - height)/2 - f[Matrix.MTRANS_Y];
								// Example: screen height 800, image height 600, top at 50 gives
								// dis = 100 - 50 = 50, so the image moves down 50 to sit centred.
								imageView.postTranslateDur(dis,  100f);
							}
							//如果height 大于 手机高度，图片上边在屏幕内则上移对齐顶部
							else if ( f[Matrix.MTRANS_Y] > 0 )
							{
								float dis = -f[Matrix.MTRANS_Y];
								imageView.postTranslateDur(dis, 100f);
							} 
							//图片下边在屏幕内则下移对齐底部
							else if ( btPitch < screenHeight )
							{
								
								// Example: screen height 800, image height 1200 and top at -500
								// put the bottom at 700, so dis = 100 pulls the bottom down to the
								// screen edge.
								float dis = screenHeight - btPitch;
								imageView.postTranslateDur(dis, 100f);
								
							}
							
							

							// The horizontal axis follows the same rules: centre when the image
							// fits, otherwise close a gap at the left or right edge.
							if ( (int)width <=  screenWidth ){
								float dis = (screenWidth - width )/2 - f[Matrix.MTRANS_X];
								//将剩余空间平分
								imageView.postTranslateDurX(dis, 100f);
							}
							//如果width 大于 手机宽度，图片左边或右边在屏幕内则移动对齐
							else{
								//如果左边坐标>0
								if ( f[Matrix.MTRANS_X] > 0 )
								{
									float dis = -f[Matrix.MTRANS_X];
									imageView.postTranslateDurX(dis, 100f);
								}
								else if ( rightPitch < screenWidth  )
								{
									float dis = screenWidth - rightPitch;
									imageView.postTranslateDurX(dis, 100f);
								}
							}
						}
						
					break; 
						
					//当手指移动时，
					case MotionEvent.ACTION_MOVE:
						//当两个手指按下后，scale值发生变化
						if ( event.getPointerCount() == 2)
						{
							// A second finger turns panning off for this gesture.
							TWOPOINTER = true;
							MOVE = false;
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离 
							
							// The first two-finger sample only records the distance; later samples
							// zoom. Example: fingers 200 px apart, then 300 px, give targetScale
							// 1.5, so a gesture that started at scale 1.0 zooms to 1.5 about the
							// screen centre.
							if (baseValue == 0) {  
								baseValue = value;  
							} else {  
								//如果坐标改变，计算距离比例
								
								targetScale = value / baseValue;
								imageView.zoomTo(originalScale*targetScale, screenWidth/2, screenHeight/2);
								
							}  
							//当计算出来的缩放值小于1 设置SCALE=TRUE
							if ( targetScale < 1.0f ) SCALE = true;
						} 
						else if ( event.getPointerCount() == 1 )
						{
							// One finger marks the gesture for edge realignment on ACTION_UP; the
							// panning itself happens in onScroll.
							MOVE = true;
						}
						break;
					}
				}
			
				return false;
			}
		});
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureScanner = new GestureDetector(new MySimpleGesture());
		activity = (Activity)context;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		
	}
	
	/*
	 * 判断是否由左向右滚动（增加与减小）
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

		// True when the finger ended to the right of where it started.
		return e2.getX() > e1.getX();

	}

	/*
	 * onFling 手指抛开后，根据滑动趋势进行模拟点击键盘左右键操作
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		
		// A fling moves exactly one item by simulating a D-pad key. A rightward finger movement
		// sends LEFT and a leftward one sends RIGHT.
		keyCode=isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		/*选定当前的显示图片项中。 
		 * KeyEvent.KEYCODE_DPAD_LEFT：模拟左键 而KeyEvent.KEYCODE_DPAD_RIGHT：模拟右键
		 */
		onKeyDown(keyCode, null);
		
		return true;
	}

	/*
	 * 重写onScroll方法
	 * @param e1
	 * 		The first down motion event that started the scrolling.
		@param e2
	 *      The move motion event that triggered the current onScroll.
		@param distanceX
	 *      The distance along the X axis that has been scrolled since the last
	 *      call to onScroll.
		@param distanceY
	 *      The distance along the Y axis that has been scrolled since the last
	 *      call to onScroll.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// During a two-finger gesture nothing scrolls or pans, so pinching never changes page.
		if 	(!TWOPOINTER)
		{
			View childView = getSelectedView();
			if (childView instanceof MyImageView)
			{
				imageView = (MyImageView)childView;
				float[] f = new float[9];
				imageView.getImageMatrix().getValues(f);
				float width = imageView.getScale()*imageView.getImageWidth(); 
				float height = imageView.getScale()*imageView.getImageHeight();
				
				// An image that fits on screen cannot be panned, so the drag scrolls the Gallery.
				if( (int)width <= screenWidth && (int)height <= screenHeight )
				{
					super.onScroll(e1, e2, distanceX, distanceY);
				}
				else
				{
					// leftPitch and rightPitch are the image's edges on screen. rect is where the
					// child view is visible, so rect.left > 0 or rect.right < screenWidth means
					// the Gallery has already scrolled partly off this item.
					float leftPitch = f[ Matrix.MTRANS_X ];
					float rightPitch = leftPitch + width;
					Rect rect = new Rect();
					imageView.getGlobalVisibleRect(rect);
					
					// A positive distanceX is a finger moving left. The Gallery scrolls once the
					// image's right edge is inside the screen; otherwise the image pans by the
					// negated distance to follow the finger. A negative distanceX mirrors this
					// with the left edge, and zero does nothing.
					if ( distanceX > 0)
					{
						//手指向左移动到左端不滑动Gallery
						if ( rect.left > 0 ) 
						super.onScroll(e1, e2, distanceX, distanceY);
						else if ( rightPitch  < screenWidth )
						{
							super.onScroll(e1, e2, distanceX, distanceY);
						}
						else 
						{
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
					else if ( distanceX < 0 )
					{
						//手指向右移动到右端不滑动Gallery
						if ( rect.right < screenWidth )
						super.onScroll(e1, e2, distanceX, distanceY);
						else if ( leftPitch  > 0 )
						{
							super.onScroll(e1, e2, distanceX, distanceY);
						}
						else 
						{
							imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
				
			}
			else
			{
					super.onScroll(e1, e2, distanceX, distanceY);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees each event first so it can report double and single taps; super then
		// handles scrolling and flings.
		gestureScanner.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	//单击、双击屏幕
	public class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		
		
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
		
			View childView = getSelectedView();
			
			 if ( childView instanceof MyImageView )
			{
				imageView = ( MyImageView )childView;
				// With a scale rate of 1, a double tap resets any zoom above 1 to 1 and otherwise
				// zooms to 2. With any other rate, a zoom above that rate resets to it, and
				// otherwise the image goes to scale 1.0.
				if ( imageView.getScaleRate() == 1.0f )
				{
					//如果当前缩放比例大于1.0，还原
					if ( imageView.getScale() > imageView.getScaleRate() )
					{
						imageView.zoomTo(1.0f, screenWidth/2, screenHeight/2);
						return true;
					}

					imageView.zoomTo(2.0f, screenWidth/2, screenHeight/2);
				}
				else {
					
					//如果当前缩放比例大于默认值，还原
					if ( imageView.getScale() > imageView.getScaleRate() )
					{
						imageView.zoomTo(imageView.getScaleRate(), screenWidth/2, screenHeight/2);
						return true;
					}

					imageView.zoomTo(1.0f, screenWidth/2, screenHeight/2);
					
				}
			} 
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The two views toggle independently. setView must have supplied both before
			// setLoadSuccess(true), because this method dereferences them.
			if ( isLoadSuccess ){
				if ( menuContent.getVisibility() == View.VISIBLE )
				{
					menuContent.setVisibility(View.GONE);
				}
				else{
					menuContent.setVisibility(View.VISIBLE);
				}
				

				if ( title_rl.getVisibility() == View.VISIBLE )
				{
					title_rl.setVisibility(View.GONE);
				}
				else
				{
					title_rl.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		
		
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}

	public void setView(RelativeLayout title_rl, LinearLayout menuContent) {
		this.title_rl = title_rl;
		this.menuContent = menuContent;
		
	}
	
	
}
