/*
 * Shows a help screen for a cloud album, with the title bar's spinner and right-hand actions
 * hidden and a text button labelled with the begin string shown. The album id and name arrive as
 * the intent extras "openAlbum" and "albumName"; the name becomes the title and the id is kept to
 * pass on. Back closes the screen, and the open-album button starts StartPhotoActivity with the
 * same id and then closes this one.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class PsHelpActivity extends JDBaseActivity implements View.OnClickListener {
    private TextView mTitleText;
    private LinearLayout mSearch;
    private LinearLayout mUpload;
    private LinearLayout mSetting;   
    private ImageView mSpinnerIcon;
    private LinearLayout mBack;
    private TextView mSelect;
    private ImageButton openAlbum;
    private long albumId;
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.ps_help_activity);
              
      mSpinnerIcon = (ImageView) findViewById(R.id.spinner);
      mSpinnerIcon.setVisibility(View.INVISIBLE);
      mSearch = (LinearLayout) findViewById(R.id.l_right_trans);
      mUpload = (LinearLayout) findViewById(R.id.right_upload);
      mSetting = (LinearLayout) findViewById(R.id.right_setting);
      mSearch.setVisibility(View.INVISIBLE);
      mUpload.setVisibility(View.INVISIBLE);
      mSetting.setVisibility(View.INVISIBLE);    
      mSelect = (TextView) findViewById(R.id.unselect);
      mSelect.setVisibility(View.VISIBLE);
      mSelect.setText(R.string.begin);

      mSelect.setOnClickListener(this);
      
      mTitleText = (TextView) findViewById(R.id.title_text);
      
      mBack = (LinearLayout) findViewById(R.id.back_left);
      mBack.setOnClickListener(this);
      
      openAlbum = (ImageButton) findViewById(R.id.open_cloud_album);
      openAlbum.setOnClickListener(this);
      
      // Defaults to 0 when the intent has no "openAlbum" extra, and that 0 is passed on unchanged
      // to the photo screen.
      albumId = getIntent().getLongExtra("openAlbum", 0);
      String albumName = getIntent().getStringExtra("albumName");
      mTitleText.setText(albumName);     
  }

  @Override
  public void onClick(View v) {
      // Only the back and open-album views have a case here; clicks on any other registered view
      // do nothing.
      switch(v.getId()){
          case R.id.back_left:
              
              finish();
              break;
          case R.id.open_cloud_album:
              startPhotoActivity();
              break;
      }      
  }
  
  private void startPhotoActivity(){
      Intent intent = new Intent(this, StartPhotoActivity.class);
      intent.putExtra("openAlbum", albumId);
      startActivity(intent);
      // Calling finish after startActivity takes this help screen off the back stack, so going
      // back from the photo screen skips it.
      finish();
  }
    
}
