/*
 * Shows one pager page with up to four program thumbnails. newInstance packs the four models into
 * the fragment arguments, so they survive recreation. onCreateView reads them back, fills each
 * image slot or hides it, and tags each filled image with its model. onClick reads that tag and
 * opens the detail screen when the network is available.
 */
package com.jd.smart.ctrler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramDetailActivity;
import com.jd.smart.model.health_program.ProgramModel;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FoodItemFragment extends Fragment implements View.OnClickListener {
    private ImageView imageView1, imageView2, imageView3, imageView4;

    /**
     * Any of the models may be null, and a null leaves its slot hidden; the models must be
     * Serializable because they travel in the arguments bundle.
     */
    public static FoodItemFragment newInstance(ProgramModel programModel1,
            ProgramModel programModel2, ProgramModel programModel3, ProgramModel programModel4) {
        FoodItemFragment itemFragment = new FoodItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model1", programModel1);
        bundle.putSerializable("model2", programModel2);
        bundle.putSerializable("model3", programModel3);
        bundle.putSerializable("model4", programModel4);
        itemFragment.setArguments(bundle);

        return itemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A missing key and a stored null both yield null here, and either one hides the slot
        // below.
        ProgramModel programModel1 = getArguments().getSerializable("model1") == null ? null : (ProgramModel) getArguments().getSerializable("model1");
        ProgramModel programModel2 = getArguments().getSerializable("model2") == null ? null : (ProgramModel) getArguments().getSerializable("model2");
        ProgramModel programModel3 = getArguments().getSerializable("model3") == null ? null : (ProgramModel) getArguments().getSerializable("model3");
        ProgramModel programModel4 = getArguments().getSerializable("model4") == null ? null : (ProgramModel) getArguments().getSerializable("model4");

        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.food_item, null);
        imageView1 = (ImageView) view.findViewById(R.id.item1_image);
        imageView2 = (ImageView) view.findViewById(R.id.item2_image);
        imageView3 = (ImageView) view.findViewById(R.id.item3_image);
        imageView4 = (ImageView) view.findViewById(R.id.item4_image);

        if (programModel1 == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the other thumbnails
            // stay in position, and clearing the listener keeps a hidden slot from reacting to
            // taps.
            imageView1.setVisibility(View.INVISIBLE);
            imageView1.setOnClickListener(null);
        } else {
            imageView1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(programModel1.getMini_img(), imageView1);
            imageView1.setOnClickListener(this);
            // The tag is how onClick learns which model was tapped; only filled slots get both a
            // tag and this listener.
            imageView1.setTag(programModel1);
        }
        if (programModel2 == null) {
            imageView2.setVisibility(View.INVISIBLE);
            imageView2.setOnClickListener(null);
        } else {
            imageView2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(programModel2.getMini_img(), imageView2);
            imageView2.setOnClickListener(this);
            imageView2.setTag(programModel2);
        }
        if (programModel3 == null) {
            imageView3.setVisibility(View.INVISIBLE);
            imageView3.setOnClickListener(null);
        } else {
            imageView3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(programModel3.getMini_img(), imageView3);
            imageView3.setOnClickListener(this);
            imageView3.setTag(programModel3);
        }
        if (programModel4 == null) {
            imageView4.setVisibility(View.INVISIBLE);
            imageView4.setOnClickListener(null);
        } else {
            imageView4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(programModel4.getMini_img(), imageView4);
            imageView4.setOnClickListener(this);
            imageView4.setTag(programModel4);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        ProgramModel model = (ProgramModel) v.getTag();
        // When offline, the only effect is a short toast, and the detail screen is not opened.
        if (!NetUtils.checkNetWork()) {
            Toast.makeText(v.getContext(), getString(R.string.net_err),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The view's context is expected to be a JDBaseFragmentActivty, since startPageForward is
            // called on it.
            JDBaseFragmentActivty activty = (JDBaseFragmentActivty) v
                    .getContext();
            Intent intent = new Intent(v.getContext(),
                    HealthProgramDetailActivity.class);
            intent.putExtra("title", getString(R.string.health_food));
            // Only the model id goes to the detail screen; the health_food title string marks the
            // food section.
            intent.putExtra("data", model.getId());
            activty.startPageForward(intent);
        }
    }
}
