/*
 * Shows ProgramModel articles as rows with title, date, thumbnail, suitable audience and source.
 * The list is supplied through setPrograms, and getCount reports 0 while that list is null or
 * empty. getView reuses tagged rows through ViewHolder and loads thumbnails through the shared
 * ImageLoader. getItem returns the position, not the model; getProgram returns the model.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.health_program.ProgramModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthDetailAdapter extends BaseAdapter {

    private Context context;
    private List<ProgramModel> programs;

    public HealthDetailAdapter(Context c) {
        this.context = c;
    }

    /**
     * Has no bounds check of its own, so valid positions are 0 to getCount() - 1.
     */
    public ProgramModel getProgram(int position) {
        return getPrograms().get(position);
    }

    public List<ProgramModel> getPrograms() {
        return programs;
    }

    /**
     * Stores the caller's list reference and does not notify observers; call notifyDataSetChanged
     * after setting it.
     */
    public void setPrograms(List<ProgramModel> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return (programs != null && programs.size() > 0) ? programs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the ProgramModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.health_detail_item, null);
            vh = new ViewHolder();
            vh.titleView = (TextView) convertView.findViewById(R.id.health_detail_title);
            vh.timeView = (TextView) convertView.findViewById(R.id.health_detail_time);
            vh.imageView = (ImageView) convertView.findViewById(R.id.health_detail_image);
            vh.fitPeopleView = (TextView)convertView.findViewById(R.id.fit_people);
            vh.sourceView = (TextView)convertView.findViewById(R.id.come);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ProgramModel program = getProgram(position);
        vh.titleView.setText(program.getTitle());
        vh.timeView.setText(program.getArticle_date());
        // The image request is made on every bind, so a recycled row is pointed at the current
        // row's thumbnail.
        ImageLoader.getInstance().displayImage(program.getMini_img(), vh.imageView);
        // Uses string concatenation, so a null value renders as the text "null" after the label.
        vh.fitPeopleView.setText("适合人群：" + program.getSuitable());
        vh.sourceView.setText("图文来自：" + program.getResource());

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView imageView;
        TextView fitPeopleView;
        TextView sourceView;
    }
}
