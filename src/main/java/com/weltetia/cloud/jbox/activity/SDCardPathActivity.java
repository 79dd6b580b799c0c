/*
 * Lets the user pick a folder by walking down from a root directory given as the File extra
 * "file", listing at each level only subfolders that can be read and written, sorted without
 * regard to case. parent_paths holds the trail of visited folders, ending with the current one;
 * children_paths holds the current listing and is the same list the adapter shows. initListView is
 * the single step that moves to a folder, updating both lists, the title, the empty view and the
 * choose button. Tapping a row goes deeper, back or a pick from the title popup goes up the trail,
 * the choose button saves the current folder as "download_path", and the new-folder dialog creates
 * a subfolder and relists.
 */
package com.weltetia.cloud.jbox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.view.DropListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 路径盘
 *
 */
public class SDCardPathActivity extends JDBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Created on the first non-empty listing and reused afterwards, always over the children_paths
     * list.
     */
    MyAdapter adapter;
    TextView title;
    private LinearLayout back;
    DropListView droplistview;
    Button choose_btn;
    private ListView listview;
    /**
     * The trail from the root to the current folder. filterList and the popup replace it with a
     * new list rather than trimming it in place.
     */
    List<String> parent_paths = new ArrayList<String>();
    /**
     * Cleared and refilled on every listing; since the adapter holds this same instance,
     * notifyDataSetChanged is enough to show new rows.
     */
    List<String> children_paths = new  ArrayList<String>();
    private String stringPath = null;
    private String rootPath = null;
    String prefix = "您选择文件夹：";
    RelativeLayout rl;
    ImageView spinner;
    private RelativeLayout title_relativelayout = null;
    PopupWindow mPop ;
    private Button btn = null;
    private RelativeLayout empty_view = null;
    private LinearLayout listviewlayout = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_path);
        empty_view = (RelativeLayout)findViewById(R.id.my_store_no_file);
        empty_view.setVisibility(View.GONE);
        listviewlayout = (LinearLayout)findViewById(R.id.linearlayout1);
       title =(TextView)findViewById(R.id.title_text);
        title.setMaxWidth(200);
       title.setText(rootPath);
        spinner = (ImageView)findViewById(R.id.spinner);
        LinearLayout right_upload = (LinearLayout)findViewById(R.id.right_upload);
        right_upload.setVisibility(View.GONE);
        LinearLayout l_right_trans = (LinearLayout)findViewById(R.id.l_right_trans);
        l_right_trans.setVisibility(View.GONE);
        LinearLayout right_setting = (LinearLayout)findViewById(R.id.right_setting);
        right_setting.setVisibility(View.GONE);
        btn = (Button)findViewById(R.id.title_btn_new);
        btn.setVisibility(View.VISIBLE);
        btn.setTag("新建文件夹");
        btn.setOnClickListener(this);
        listview = (ListView)findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        back = (LinearLayout)findViewById(R.id.back_left); 
        back.setVisibility(View.VISIBLE);
        
        back.setOnClickListener(this);
        title_relativelayout = (RelativeLayout)findViewById(R.id.title_type_label_layout);
        title_relativelayout.setOnClickListener(this);
        choose_btn = (Button) findViewById(R.id.choose);
        choose_btn.setOnClickListener(this);
        // The prefix is read from the button's layout text before any folder name is appended to
        // it.
        prefix = (String) choose_btn.getText();
        // This throws if the intent has no extras or if "file" is not a File, so the caller must
        // pass a File.
        rootPath = ((File)getIntent().getExtras().get("file")).getAbsolutePath();
        initListView(rootPath);
    }

    public class ViewHolder{
        ImageView iv;
        TextView filename;
    }
    
    public class MyAdapter extends BaseAdapter{
        private Context context;
        private List<String> paths = null;
        public MyAdapter(Context context,List<String> paths){
            this.context = context;
            this.paths = paths;
        }
        
        public void cleardata(){
            this.paths.clear();
        }
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call but is replaced by the tagged one when a view
            // is reused.
            ViewHolder vh= new ViewHolder();
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.downloadpath_item, null);
                vh.iv = (ImageView)convertView.findViewById(R.id.image);
                vh.filename = (TextView)convertView.findViewById(R.id.file_name);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }
            // Every row gets the folder icon because initListView only lists directories.
            vh.iv.setImageResource(R.drawable.common_folder);
            File f = new File(paths.get(position));
            vh.filename.setText(f.getName());
            return convertView;
        }
        public void setPath(List<String> path){
            this.paths = path;
        }
    }
    /**
     * Orders paths case-insensitively, so "/sd/apps" comes before "/sd/DCIM", which comes before
     * "/sd/music".
     */
    public class StrCompare implements Comparator<String>{

        @Override
        public int compare(String object1, String object2) {
            return object1.compareToIgnoreCase(object2);
        }
    } 

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes children_paths, the adapter's own list, so the tapped row's folder
        // is opened.
        initListView(children_paths.get(position));       
    }
    //删除最后一个路径,回到上一层
    private void backToParentItem(){
        // This needs at least two entries, which onBack checks. With [/sd, /sd/a, /sd/a/b],
        // lastIndex is 2, the target is /sd/a, the trail is cut to [/sd, /sd/a], and initListView
        // finds /sd/a already present, so it is not added again.
        int lastIndex = parent_paths.size()-1;
        String str = parent_paths.get(lastIndex-1);
        filterList(lastIndex-1);
        initListView(str);
    }
    //过滤list
    private void filterList(int last){
        // Keeps entries 0 through last inclusive, in a new list.
        List<String> tempList = new ArrayList<String>();
        for(int i=0;i<=last;i++){
            tempList.add(parent_paths.get(i));
        }
        parent_paths = tempList;
    }

    final void initListView(String path){
        if(!path.equals(rootPath)){
            choose_btn.setText(prefix);
        }
        // getWidth is 0 before the first layout, so the minimum width is applied on the first
        // call.
        if(title_relativelayout.getWidth()<100){
            title_relativelayout.setMinimumWidth(100);
        }
        // A folder already on the trail is not added a second time; descending appends the new
        // folder at the end.
        if(!parent_paths.contains(path)){
            parent_paths.add(path);
        }
        if(children_paths.size()!=0){
            children_paths.clear();
        }
        File f = new File(path);
        title.setText(f.getName());
        // listFiles returns null when the path cannot be listed, and the loop is then skipped.
        File[] files = f.listFiles();
        for(int i=0;files != null && i<files.length;i++){
            File f2 = files[i];
            // Only folders that can be both read and written are offered, since the chosen folder
            // is meant for saving.
            if(f2.isDirectory() && f2.canRead() && f2.canWrite()){
                children_paths.add(f2.getAbsolutePath());
            }
        }
        // With no subfolders the list area is hidden and the empty view shown; the adapter is not
        // touched in this branch.
        if(children_paths.size() == 0){
            listviewlayout.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }else{
            Collections.sort(children_paths, new StrCompare());
            listviewlayout.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            if(adapter == null){
                adapter = new MyAdapter(this, children_paths);
            }else{
                adapter.setPath(children_paths);
            }
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // stringPath is updated even for an empty folder, so choosing still saves the folder now
        // shown.
        stringPath = path;
        // The button text becomes the prefix plus the folder's name, e.g. the prefix followed by
        // "Music" for /sd/Music.
        StringBuffer chooseBtnText = new StringBuffer().append(prefix).append(new File(stringPath).getName());
        choose_btn.setText(chooseBtnText);
    }
    /**
     * 监听返回
     */
    @Override
    public boolean onBack(){
        // With fewer than two entries the trail is at its first folder and the screen closes;
        // otherwise it goes up one level. Returning true marks the back press as handled.
        if(parent_paths.size() < 2){
            finish();
        }else{    
            backToParentItem();  
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.choose:
            // Saves the folder currently listed, which initListView sets, under the key
            // "download_path".
            savePreference("download_path", stringPath);
            finish();
            break;
        case R.id.title_type_label_layout:
            initPopupWindow();
            break;
        case R.id.back_left:
            finish();
            break;
        }
        // The == test holds because the tag was set to this same string literal in onCreate, and
        // Java interns string literals.
        if(v.getTag()=="新建文件夹"){
            postToUiHandler(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = new AlertDialog.Builder(SDCardPathActivity.this).create();
                    View view = LayoutInflater.from(SDCardPathActivity.this).inflate(R.layout.newfile_dialog, null);
                    final EditText newfiletextview =(EditText)view.findViewById(R.id.newfile_et);
                    Button cancel = (Button)view.findViewById(R.id.newfile_cancel);
                    Button confirm = (Button)view.findViewById(R.id.newfile_confirm);
                    dialog.setView(view);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String filename = newfiletextview.getText().toString();
                            // Blank or whitespace-only names are refused with a toast, and the
                            // dialog stays open.
                            if(filename.trim().equals("")){
                                postToUiHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("文件夹不能为空");
                                    }
                                });
                            }else{
                                boolean createfile = true;
                                // Duplicates are checked only against the listed subfolders, by
                                // exact name; a folder of that name that was left out for lack of
                                // read or write access is not caught here, and mkdirs then reports
                                // failure.
                                for(int i=0;i<children_paths.size();i++){
                                    File f = new File(children_paths.get(i));
                                    if(f.getName().equals(filename)){
                                        createfile = false;
                                    }
                                }
                                if(createfile){
                                    // The last trail entry is the current folder, the same one
                                    // held in stringPath.
                                    File createfile_path = new File(parent_paths.get(parent_paths.size()-1)+"/"+filename);
                                    // mkdirs returns false when the folder could not be made,
                                    // including when it already exists, and the toast shows
                                    // success or failure accordingly.
                                    boolean created = createfile_path.mkdirs();
                                    // The folder is listed again, so a first folder made in an
                                    // empty one shows in place of the empty view.
                                    initListView(stringPath);
                                    showToast(filename + (created ? "创建成功" : "创建失败"));
                                }else{
                                    postToUiHandler(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("文件夹已存在");
                                        }
                                    });
                                }
                                // The dialog closes after a create attempt or a duplicate warning,
                                // but not after an empty name.
                                dialog.dismiss();
                            }
                            
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
    /**
     * The popup and its list are built once and reused; each opening reloads the list from the
     * current trail.
     */
    private void initPopupWindow() {
        if(mPop==null){
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
            droplistview = (DropListView)view.findViewById(R.id.drop_listview);
            droplistview.setItemsCanFocus(false);
            mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_upload));
        }
        droplistview.addDataList(null, parent_paths);
        droplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPop.dismiss();
                // position indexes the trail. initListView opens that folder without adding it
                // again, and parent_paths is then replaced by the list DropListView returns, so
                // later back presses walk that list.
                String path = parent_paths.get(position);
                initListView(path);
                droplistview.filterListAndNotifyDataChange(position);
                parent_paths = droplistview.getFilterPathList();
            }
        });
        // Showing a popup on a finishing activity is avoided by this check.
        if(!isFinishing()){
            mPop.showAsDropDown(findViewById(R.id.title_type_label_layout));
        }
    }
}
