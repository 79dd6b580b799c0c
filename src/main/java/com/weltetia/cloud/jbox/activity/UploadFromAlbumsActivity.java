/*
 * Shows the device's photo albums in a grid and opens UploadFromPictureActivity for the album
 * tapped. Each onStart creates the adapter if needed and starts an AlbumsLoaderThread that refills
 * albums; AlbumsMessageHandler then hands the list to the adapter or reveals the empty view.
 * onStop clears the adapter's drawable cache and drops it, so the next start rebuilds it. The
 * targetFile and parentFiles extras from the launching intent are passed on.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.adapter.SimpleAlbumAdapter;
import com.weltetia.cloud.jbox.domain.JDAlbumFile;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadFromAlbumsActivity extends JDBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "UploadFromAlbumsActivity";
	/**
	 * EMPTY and ALBUMS name the codes 0 and 1 that the loader sends and the handler switches on as
	 * literals.
	 */
	@SuppressWarnings("unused")
	private static final int EMPTY = 0;
	private static final int ALBUMS = 1;

	private GridView albumGridView = null;
	SimpleAlbumAdapter albumAdapter = null;
	RelativeLayout empty_view = null;
	/**
	 * Created in a field initializer on the main thread, so the loader's messages are handled
	 * there.
	 */
	Handler handler = new AlbumsMessageHandler(this);
	/**
	 * Cleared and refilled by the loader thread, then read by the handler and by onItemClick
	 * through a grid position.
	 */
	final List<JDAlbumFile> albums = new ArrayList<JDAlbumFile>();
	private TextView title = null;
	private JDFile targetFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_activity);
		
		if(getIntent().getExtras() != null){
			targetFile = (JDFile) this.getIntent().getExtras().get("targetFile");
		}
		title = (TextView) findViewById(R.id.title_text);
		// Caps the title at the screen width minus 35dp and 30dp, 65dp in all.
		title.setMaxWidth(DisplayUtils.getDisplayWidth()-DPIUtil.dip2px(35)-DPIUtil.dip2px(30));
		title.setText(R.string.choose_albums);
		empty_view = (RelativeLayout) findViewById(R.id.my_store_no_file);
		empty_view.setVisibility(View.GONE);
		
		findViewById(R.id.spinner).setVisibility(View.GONE);
		findViewById(R.id.right_upload).setVisibility(View.GONE);
		findViewById(R.id.l_right_trans).setVisibility(View.GONE);
		findViewById(R.id.right_setting).setVisibility(View.GONE);
		findViewById(R.id.divider).setVisibility(View.GONE);
		findViewById(R.id.imageview_logout).setVisibility(View.GONE);
		findViewById(R.id.layout_button).setVisibility(View.GONE);
		LinearLayout back = (LinearLayout)findViewById(R.id.back_left);
		back.setTag("后退");
		back.setOnClickListener(this);
		albumGridView = (GridView) findViewById(R.id.album_grid);
		albumGridView.setOnItemClickListener(this);
	}
	
	private void initAlbums() {
		if( albumAdapter == null )
		{
			albumAdapter = new SimpleAlbumAdapter(this, handler);
			albumGridView.setAdapter(albumAdapter);
		}
		getAllAlbums();
	}
	private void getAllAlbums() {
		AlbumsLoaderThread albumsLoader = new AlbumsLoaderThread(this);
		albumsLoader.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initAlbums();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the adapter makes initAlbums build a new one on the next start and makes the
		// handler skip results arriving while stopped.
		if(albumAdapter != null){
			albumAdapter.clearDrawableCache();
			albumAdapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes albums directly, so it assumes the grid shows albums in list
		// order.
		String albumId = albums.get(position).getAlbumId();
		Intent intent = new Intent(this, UploadFromPictureActivity.class);
		intent.putExtra("albumId", albumId);
		// Passes on the parent files only when the launching intent carried extras.
		if(this.getIntent().getExtras() != null){
			intent.putExtra("parentFiles",(ArrayList<JDFile>)this.getIntent().getExtras().get("parentFiles"));
		}
		if(targetFile != null){
			intent.putExtra("targetFile", targetFile);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout receives this tag in onCreate, so only it finishes the activity.
		if(v.getTag().equals("后退")){
			finish();
		}
	}

}
