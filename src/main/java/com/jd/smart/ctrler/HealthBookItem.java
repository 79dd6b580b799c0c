/*
 * Shows one pager page of up to two health-book entries, each with a title and a thumbnail.
 * newInstance stores both models in the arguments. onCreateView fills or hides the left and right
 * containers and tags each filled container with its model. onClick uses that tag to open the
 * detail screen when the network is available.
 */
package com.jd.smart.ctrler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramDetailActivity;
import com.jd.smart.model.health_program.ProgramModel;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HealthBookItem extends Fragment implements View.OnClickListener {
    private View leftContainer, rightContainer;
    private ImageView leftImage, rightImage;
    private TextView leftTitle, rightTitle;

    /**
     * Either model may be null, which hides that side; the models must be Serializable to travel
     * in the arguments bundle.
     */
    public static HealthBookItem newInstance(ProgramModel model1,
                                                              ProgramModel model2) {
        HealthBookItem item = new HealthBookItem();

        Bundle args = new Bundle();
        args.putSerializable("model1", model1);
        args.putSerializable("model2", model2);
        item.setArguments(args);

        return item;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ProgramModel programModel1 = getArguments().getSerializable("model1") == null ? null : (ProgramModel) getArguments().getSerializable("model1");
        ProgramModel programModel2 = getArguments().getSerializable("model2") == null ? null : (ProgramModel) getArguments().getSerializable("model2");
        // With a null parent the root's XML layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.health_book_item, null);
        leftContainer = view.findViewById(R.id.left_book_container);
        rightContainer = view.findViewById(R.id.right_book_container);
        leftImage = (ImageView) view.findViewById(R.id.left_picture);
        rightImage = (ImageView) view.findViewById(R.id.right_picture);
        leftTitle = (TextView) view.findViewById(R.id.left_title);
        rightTitle = (TextView) view.findViewById(R.id.right_title);
        if (programModel1 == null) {
            // The whole container, title included, becomes INVISIBLE, which keeps its space so the
            // right entry does not shift; dropping the listener stops taps on the empty side.
            leftContainer.setVisibility(View.INVISIBLE);
            leftContainer.setOnClickListener(null);
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            leftTitle.setText(programModel1.getTitle());
            ImageLoader.getInstance().displayImage(programModel1.getMini_img(), leftImage);
            // The container, not the image, carries the tag and listener, so a tap anywhere on the
            // entry opens it.
            leftContainer.setTag(programModel1);
            leftContainer.setOnClickListener(this);
        }
        if (programModel2 == null) {
            rightContainer.setVisibility(View.INVISIBLE);
            rightContainer.setOnClickListener(null);
        } else {
            rightContainer.setVisibility(View.VISIBLE);
            rightTitle.setText(programModel2.getTitle());
            ImageLoader.getInstance().displayImage(programModel2.getMini_img(), rightImage);
            rightContainer.setOnClickListener(this);
            rightContainer.setTag(programModel2);
        }
        return view;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        ProgramModel model = (ProgramModel) v.getTag();
        // When there is no network, the user sees a toast and stays on this page.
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
            // Passes only the model id, with the health_book title string marking the book
            // section.
            intent.putExtra("title", getString(R.string.health_book));
            intent.putExtra("data", model.getId());
            activty.startPageForward(intent);
        }
    }
}
