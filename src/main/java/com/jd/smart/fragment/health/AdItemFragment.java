/*
 * Shows one ad image on a page, built from a ProductDataInfo passed in the arguments. Images load
 * through Universal Image Loader, which uses a placeholder style only when a default drawable was
 * supplied. A click listener is attached only when the product has a URL.
 */
package com.jd.smart.fragment.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.smart.R;
import com.jd.smart.fragment.TabHomeFragment;
import com.jd.smart.model.ProductDataInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdItemFragment extends Fragment {
	String source;
	ProductDataInfo productInfo;

	private int defaultImageRes;

	private DisplayImageOptions displayOptions = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Arguments are required here; onCreate reads the bundle without a null check.
		productInfo = (ProductDataInfo) bundle.getSerializable("item");
		source = bundle.getString("source");
		// -1 is the fallback when "defalt_imgres" is absent; it means there is no default image,
		// and the display options then stay null.
		defaultImageRes = bundle.getInt("defalt_imgres", -1);
		if (defaultImageRes != -1)
			displayOptions = TabHomeFragment.createAdOptions(defaultImageRes);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ad_item, null);
		ImageView tv = (ImageView) rootView.findViewById(R.id.tv_test);
		// With null options, the image loads with the loader's own defaults.
		if (displayOptions != null) {
			ImageLoader.getInstance().displayImage(
					productInfo.getImg(), tv, displayOptions);
		} else {
			ImageLoader.getInstance().displayImage(productInfo.getImg(), tv);
		}
		// Without a URL the image is not clickable, and no AdItemClickListener is created.
		if (!TextUtils.isEmpty(productInfo.getUrl())) {
			tv.setOnClickListener(new AdItemClickListener(this));
		}
		return rootView;
	}
}
