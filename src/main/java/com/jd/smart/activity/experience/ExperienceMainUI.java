/*
 * Shows a swipeable gallery of five demo device pages, with page dots, a name label, an action
 * button and a panel of readings. The readings come from public static fields, which act as state
 * shared with the device screens. onResume redraws them through refreshValues, and onDestroy puts
 * them back to their initial values. onCreate builds the pager and dots, then the value views,
 * then posts a request for config items. Choosing a page recolors the readings and relabels the
 * button; a button click opens the screen for currentIndex. The time between onCreate and
 * onDestroy is reported as an event duration.
 */
package com.jd.smart.activity.experience;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ZoomOutPageTransformer;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.entity.StringEntity;

/**
 * The activity is its own listener for three roles: page changes from the pager, clicks on the
 * back and action buttons, and touches on the action button.
 */
public class ExperienceMainUI extends JDBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Holds one dot per entry of imageResIds, in the same order as the pager positions, so
	 * onPageSelected can highlight a dot by the page index.
	 */
	private ImageView dotViews[];
	private TextView nameText;
	private Button experienceButton;
	private LinearLayout pointContainer;
	private ImagePagerAdapter adapter;
	long startTime;
	/**
	 * Page order matters: onPageSelected and onClick switch on the index 0 to 4, and index 4 is
	 * the last page. The array length also sets getCount, the dot count and the last-page test.
	 * Adding an entry needs matching switch cases and a matching item in R.array.emu_.
	 */
	private int imageResIds[] = { R.drawable.airpurifier, R.drawable.light,
			R.drawable.curtain, R.drawable.air, R.drawable.emu_more };

	private TextView numberText;
	private TextView numberSymbol;
	private TextView humidityText;
	private TextView humiditySymbol;

	private TextView lightText;
	private TextView lightSymbol;
	private TextView colorTemperatureText;
	private TextView colorTemperatureSymbol;

	private TextView pmNumber;
	private TextView pmName;
	private TextView pmSymbol;
	private ImageView backButton, headImage;

	/**
	 * These static fields live beyond this activity. onDestroy writes the same literals back, so a
	 * changed default must be changed in both places.
	 */
	public static int temperature = 26;
	public static boolean powerOn = true;
	public static int lastState = 0;
	public static int pendingLevel = 0;
	public static boolean autoMode = true;
	public static int timerValue = 0;
	public static int delayValue = 0;
	public static boolean soundOn = true;

	public static int colorMode = 2;
	public static int levelIndex = 1;
	public static int lightBrightness = 70;
	public static int lightOffset = 20;

	public static int humidity = 60;

	public static int lightExtra = 0;
	public static float colorTemperature = 6.2f;

	public static int pmValue = 6;

	/**
	 * updateHeadImage only handles 0, 10 and 20; any other value leaves the head image as it was.
	 * refreshValues also copies this into lightOffset unless it is 100.
	 */
	public static int deviceState = 20;

	private void initViews() {

		// Must run before initDots, because pointContainer is assigned here and initDots adds the
		// dots to it.
		backButton = (ImageView) findViewById(R.id.emu_back);
		backButton.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.emu_headImage);
		nameText = (TextView) findViewById(R.id.emu_name);
		// currentIndex is still 0 here, so the first name from R.array.emu_ is shown, matching the
		// pager's first page.
		nameText.setText(getResources().getStringArray(R.array.emu_)[currentIndex]);
		experienceButton = (Button) findViewById(R.id.emu_exprience);
		experienceButton.setOnTouchListener(this);
		experienceButton.setOnClickListener(this);
		pointContainer = (LinearLayout) findViewById(R.id.emu_point);
		viewPager = (ViewPager) findViewById(R.id.emu_image);
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		// With five pages, a limit of 3 keeps up to three pages on each side alive. From page 0,
		// pages 1 to 3 stay built and instantiateItem is not called again for them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.paper_margin));
		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
		containerLayout.setOnTouchListener(new ExperienceTouchListener(this));
		initDots();
	}

	/**
	 * Runs from onResume, so values changed on a device screen show up on return. It needs the
	 * views from initValueViews, which onCreate sets up before the first onResume.
	 */
	private void refreshValues() {
		// The light reading is a sum. With the defaults, deviceState 20 is not 100, so lightOffset
		// becomes 20, and 0 + 70 + 20 shows 90. When deviceState is 100, lightOffset keeps
		// whatever value it had before.
		numberText.setText(temperature + "");
		humidityText.setText(humidity + "");
		if (deviceState != 100) {
			lightOffset = deviceState;
		}
		lightText.setText((lightExtra + lightBrightness + lightOffset) + "");
		colorTemperatureText.setText(colorTemperature + "");
		pmNumber.setText(pmValue + "");
		updateHeadImage();
	}

	ViewPager viewPager;
	private RelativeLayout containerLayout;

	/**
	 * onCreate calls this once, after initViews. The colors set at the end match case 0 of
	 * onPageSelected, because the pager starts on page 0 and onPageSelected has not run yet.
	 */
	private void initValueViews() {
		numberText = (TextView) findViewById(R.id.emu_number);
		numberSymbol = (TextView) findViewById(R.id.emu_symbol);
		numberText.setTypeface(FontLoader.loadFont(this, 0));

		humidityText = (TextView) findViewById(R.id.emu_wetness_number);
		humidityText.setTypeface(FontLoader.loadFont(this, 0));
		humiditySymbol = (TextView) findViewById(R.id.emu_wetness_symbol);
		humiditySymbol.setTypeface(FontLoader.loadFont(this, 0));
		
		lightText = (TextView) findViewById(R.id.emu_light_number);
		lightText.setTypeface(FontLoader.loadFont(this, 0));
		lightSymbol = (TextView) findViewById(R.id.emu_light_symbol);
		lightSymbol.setTypeface(FontLoader.loadFont(this, 0));
		colorTemperatureText = (TextView) findViewById(R.id.emu_ct_number);
		colorTemperatureText.setTypeface(FontLoader.loadFont(this, 0));
		colorTemperatureSymbol = (TextView) findViewById(R.id.emu_ct_symbol);
		colorTemperatureSymbol.setTypeface(FontLoader.loadFont(this, 0));


		pmNumber = (TextView) findViewById(R.id.emu_pm_number);
		pmNumber.setTypeface(FontLoader.loadFont(this, 0));
		pmSymbol = (TextView) findViewById(R.id.emu_pm_symbol);
		pmSymbol.setTypeface(FontLoader.loadFont(this, 0));
		pmName = (TextView) findViewById(R.id.emu_pm_name);
		pmName.setTypeface(FontLoader.loadFont(this, 0));

		numberText.setTextColor(Color.parseColor("#00ffea"));
		numberSymbol.setTextColor(Color.parseColor("#00ffea"));
		humidityText.setTextColor(Color.parseColor("#00ffea"));
		humiditySymbol.setTextColor(Color.parseColor("#00ffea"));
		colorTemperatureText.setTextColor(Color.WHITE);
		colorTemperatureSymbol.setTextColor(Color.WHITE);
		pmNumber.setTextColor(Color.WHITE);
		pmSymbol.setTextColor(Color.WHITE);
		lightText.setTextColor(Color.WHITE);
		lightSymbol.setTextColor(Color.WHITE);

	}

	private void initDots() {
		// Each dot is 12 by 12 raw pixels, while its left margin is converted from dp. The first
		// dot starts highlighted to match page 0.
		dotViews = new ImageView[imageResIds.length];
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView dotView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					12, 12);
			params.leftMargin = ScreenUtils.dpToPx(this, 5.0625f);
			dotViews[i] = dotView;
			if (i == 0) {
				// 默认选中第一个
				dotView.setBackgroundResource(R.drawable.icon_dot_h);
			} else {
				dotView.setBackgroundResource(R.drawable.page_unselected);
			}

			pointContainer.addView(dotView, params);
		}
	}

	/**
	 * Each page is a new ImageView. isViewFromObject compares by identity, so destroyItem can cast
	 * the object it gets back to ImageView and remove it.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		final ExperienceMainUI mainUi = ExperienceMainUI.this;

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			ImageView iv = (ImageView) object;
			container.removeView(iv);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ExperienceMainUI.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(480, 800);
			imageView.setLayoutParams(params);
			// position indexes imageResIds directly, so it must stay below getCount, which is that
			// array's length.
			imageView.setImageResource(imageResIds[position]);
			container.addView(imageView, position);

			// The listener does nothing, but setting it makes the image clickable, so taps on a
			// page are consumed by the image.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}

	int currentIndex = 0;

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// Invalidating on every scroll frame makes the container redraw while pages move. The null
		// check guards against callbacks before initViews has assigned the field.
		if (containerLayout != null) {
			containerLayout.invalidate();
		}
	}

	@Override
	public void onPageSelected(int index) {
		// Only the dot at the selected index gets the highlighted drawable; all others are reset.
		for (int i = 0; i < dotViews.length; i++) {
			if (index == i) {
				dotViews[i].setBackgroundResource(R.drawable.icon_dot_h);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.page_unselected);
			}
		}
		// This is true only for the last page. With five images, index 4 gives 5 == 4 + 1, so the
		// button gets the "更多体验" label; every other page gets "进入体验".
		if (imageResIds.length == (index + 1)) {
			experienceButton.setText("更多体验");
		} else {
			experienceButton.setText("进入体验");
		}

		// onClick reads this to choose which screen to open, so it must be updated on every
		// selection.
		currentIndex = index;
		nameText.setText((getResources().getStringArray(R.array.emu_))[index]);
		/*
		 * 在页签切换的时候改变文字颜色
		 */
		switch (index) {
		// Each case paints the readings tied to that page in #00ffea and the rest white. Page 0
		// highlights temperature and humidity, page 1 PM, page 2 light and color temperature, page
		// 3 light only, and page 4 none.
		case 0:
			numberText.setTextColor(Color.parseColor("#00ffea"));
			numberSymbol.setTextColor(Color.parseColor("#00ffea"));
			humidityText.setTextColor(Color.parseColor("#00ffea"));
			humiditySymbol.setTextColor(Color.parseColor("#00ffea"));
			colorTemperatureText.setTextColor(Color.WHITE);
			colorTemperatureSymbol.setTextColor(Color.WHITE);
			pmNumber.setTextColor(Color.WHITE);
			pmSymbol.setTextColor(Color.WHITE);
			lightText.setTextColor(Color.WHITE);
			lightSymbol.setTextColor(Color.WHITE);
			break;
		case 1:
			pmNumber.setTextColor(Color.parseColor("#00ffea"));
			pmSymbol.setTextColor(Color.parseColor("#00ffea"));
			colorTemperatureText.setTextColor(Color.WHITE);
			colorTemperatureSymbol.setTextColor(Color.WHITE);
			numberText.setTextColor(Color.WHITE);
			numberSymbol.setTextColor(Color.WHITE);
			humidityText.setTextColor(Color.WHITE);
			humiditySymbol.setTextColor(Color.WHITE);
			lightText.setTextColor(Color.WHITE);
			lightSymbol.setTextColor(Color.WHITE);
			colorTemperatureText.setTextColor(Color.WHITE);
			colorTemperatureSymbol.setTextColor(Color.WHITE);
			break;
		case 2:
			lightText.setTextColor(Color.parseColor("#00ffea"));
			lightSymbol.setTextColor(Color.parseColor("#00ffea"));
			colorTemperatureText.setTextColor(Color.parseColor("#00ffea"));
			colorTemperatureSymbol.setTextColor(Color.parseColor("#00ffea"));
			numberText.setTextColor(Color.WHITE);
			numberSymbol.setTextColor(Color.WHITE);
			humidityText.setTextColor(Color.WHITE);
			humiditySymbol.setTextColor(Color.WHITE);
			pmNumber.setTextColor(Color.WHITE);
			pmSymbol.setTextColor(Color.WHITE);
			break;
		case 3:
			lightText.setTextColor(Color.parseColor("#00ffea"));
			lightSymbol.setTextColor(Color.parseColor("#00ffea"));
			numberText.setTextColor(Color.WHITE);
			numberSymbol.setTextColor(Color.WHITE);
			humidityText.setTextColor(Color.WHITE);
			humiditySymbol.setTextColor(Color.WHITE);
			colorTemperatureText.setTextColor(Color.WHITE);
			colorTemperatureSymbol.setTextColor(Color.WHITE);
			pmNumber.setTextColor(Color.WHITE);
			pmSymbol.setTextColor(Color.WHITE);
			break;
		case 4:
			numberText.setTextColor(Color.WHITE);
			numberSymbol.setTextColor(Color.WHITE);
			humidityText.setTextColor(Color.WHITE);
			humiditySymbol.setTextColor(Color.WHITE);
			lightText.setTextColor(Color.WHITE);
			lightSymbol.setTextColor(Color.WHITE);
			colorTemperatureText.setTextColor(Color.WHITE);
			colorTemperatureSymbol.setTextColor(Color.WHITE);
			pmNumber.setTextColor(Color.WHITE);
			pmSymbol.setTextColor(Color.WHITE);
			break;
		}
	}

	/**
	 * Null until a value is stored. While it is null, the action button on the last page does
	 * nothing.
	 */
	String buyUrl;

	/**
	 * The request is posted with a null body, and the handler gets this activity so it can work
	 * with it when the response arrives.
	 */
	private void loadConfigItems() {
		ResponseCallback jsonHandler = new BuyUrlResponseHandler(this);
		HttpUtils.post("https://gw.vendor.example/c/service/getConfigItems", (StringEntity) null,
				jsonHandler);
	}

	@Override
	public void onClick(View view) {
		// Both the back button and the action button call this method; other view ids fall through
		// and are ignored.
		switch (view.getId()) {
		case R.id.emu_back:
			finish();
			break;
		case R.id.emu_exprience:
			Intent intent = null;
			// Cases 0 to 3 follow the page order in imageResIds. Case 4 opens the shop screen and
			// passes buyUrl under the "buy_url" extra.
			switch (currentIndex) {
			case 0:
				intent = new Intent(this, AirPurifierUI.class);
				startPage(intent);
				break;
			case 1:
				intent = new Intent(this, LightUI.class);
                startPage(intent);
				break;
			case 2:
                intent = new Intent(this, CurtainUI.class);
                startPage(intent);
				break;
			case 3:
                intent = new Intent(this, AirConditionUI.class);
                startPage(intent);
				break;
			case 4:
				// Guards the last page until buyUrl has been received; no intent is started before
				// then.
				if (buyUrl != null) {
					intent = new Intent(this, SmartShopActivity.class);
					intent.putExtra("buy_url", buyUrl);
					startPage(intent);
				}
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This start time is subtracted in onDestroy to get the duration of the visit.
		startTime = System.currentTimeMillis();
		setContentView(R.layout.expericence_main_ui);
		// initViews must come before initValueViews and loadConfigItems. Value views are only
		// needed once refreshValues or onPageSelected runs, and both come after onCreate returns.
		initViews();
		initValueViews();
		loadConfigItems();
	}

	@Override
	protected void onDestroy() {
		// Writes each shared static back to its field initializer, so the next visit starts from
		// the same demo values whatever the device screens changed.
		temperature = 26;
		powerOn = true;
		lastState = 0;
		pendingLevel = 0;
		autoMode = true;
		timerValue = 0;
		delayValue = 0;
		soundOn = true;
		colorMode = 2;
		levelIndex = 1;
		lightBrightness = 70;
		lightOffset = 20;
		humidity = 60;
		lightExtra = 0;
		colorTemperature = 6.2f;
		pmValue = 6;
		deviceState = 20;
		super.onDestroy();

		// Duration is milliseconds since onCreate; for example, a visit opened at 1000 and closed
		// at 61000 reports 60000.
		long needTime = System.currentTimeMillis() - startTime;
		MobJaAgentProxy.onEventDuration(activity,
				"Stay_Equipment_LifeExperience", needTime);
	}

	@Override
	protected void onResume() {
		// Values are redrawn before super.onResume. This also covers returns from the device
		// screens, which change the shared statics.
		refreshValues();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 根据设备状态、颜色模式和档位选择头部图片
	private void updateHeadImage() {
		// With the defaults, deviceState 20, colorMode 2 and levelIndex 1 give main_wh_open. In
		// each state, colorMode values outside 0 to 2 use the default image. levelIndex values
		// outside 0 to 2 leave the image unchanged, because the inner switches have no default.
		switch (deviceState) {
		case 0:
			switch (colorMode) {
			case 0:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cd_close);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_wd_close);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warmd_close);
					break;
				}
				break;
			case 1:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cm_close);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_wm_close);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warmm_close);
					break;
				}
				break;
			case 2:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cl_close);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_wh_close);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_wl_close);
					break;
				}
				break;
			default:
				headImage.setImageResource(R.drawable.main_nol_close);
				break;
			}
			break;
		// In state 10, colorMode 0 shows main_close_half at every level, and colorMode 1 and 2
		// choose the same images.
		case 10:
			switch (colorMode) {
			case 0:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_close_half);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_close_half);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_close_half);
					break;
				}
				break;
			case 1:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cold_half);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_white_half);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warm_half);
					break;
				}
				break;
			case 2:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cold_half);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_white_half);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warm_half);
					break;
				}
				break;
			default:
				headImage.setImageResource(R.drawable.main_close_half);
				break;
			}
			break;
		// State 20 follows the same shape: colorMode 0 and the fallback use main_lclose_open,
		// while modes 1 and 2 choose by level.
		case 20:
			switch (colorMode) {
			case 0:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_lclose_open);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_lclose_open);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_lclose_open);
					break;
				}
				break;
			case 1:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cl_open);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_wh_open);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warmh_open);
					break;
				}
				break;
			case 2:
				switch (levelIndex) {
				case 0:
					headImage.setImageResource(R.drawable.main_cl_open);
					break;
				case 1:
					headImage.setImageResource(R.drawable.main_wh_open);
					break;
				case 2:
					headImage.setImageResource(R.drawable.main_warmh_open);
					break;
				}
				break;
			default:
				headImage.setImageResource(R.drawable.main_lclose_open);
				break;
			}
			break;
		}
	}

	/**
	 * 按钮触摸监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Text turns white on ACTION_DOWN and goes back to the red on ACTION_UP. Other actions
		// leave the color as it is.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 恢复
			experienceButton.setTextColor(Color.parseColor("#e4393c"));
			break;
		case MotionEvent.ACTION_DOWN:
			// 按下时文字变白
			experienceButton.setTextColor(Color.WHITE);
			break;

		}
		// Returning false lets the button still handle the event itself, so onClick still fires
		// after the color change.
		return false;
	}
}
