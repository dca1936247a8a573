/*
 * Hosts the main screen: a ViewPager holding a single HomeTwoFragment, under a transparent status
 * bar. onCreate also sets up PRDownloader and, when MANAGE_EXTERNAL_STORAGE is not granted, shows
 * a custom dialog that asks for it through XXPermissions. Back presses go to the fragment instead
 * of the activity. lzy_url and sp are this class's own static copies and are filled the same way
 * MainActivity fills its copies.
 */
package com.peltarix.ruanjiankv.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.just.agentweb.AgentWeb;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.adapter.PagerAdapter;
import com.peltarix.ruanjiankv.databinding.ActivityHomeBinding;
import com.peltarix.ruanjiankv.fragment.HomeTwoFragment;
import com.peltarix.ruanjiankv.utils.Utils;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.List;

import system.security.Dialogue;

public class HomeActivity extends AppCompatActivity {
	
	private ActivityHomeBinding binding;
	
	private ArrayList<Fragment> fragments;
	
	private PagerAdapter pagerAdapter;
	public static String lzy_url;
	public static SharedPreferences sp; 
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Dialogue.SoundEnable(this);
		super.onCreate(savedInstanceState);
		binding = ActivityHomeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		lzy_url = Utils.getAssetsFile(binding.getRoot().getContext(), "applist.json");
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		
		fragments = new ArrayList<>();
		fragments.add(new HomeTwoFragment());
		// The list order matters: onBackPressed expects index 0 to hold the HomeTwoFragment added
		// here.
		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		binding.viewpager.setAdapter(pagerAdapter);
		
		ImmersionBar.with(this).transparentStatusBar().init();
		
		// With the database enabled, PRDownloader keeps download state in a database.
		// Initialization happens here, before any download can start from the fragment.
		final PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
        .setDatabaseEnabled(true)
        .build();
       
        PRDownloader.initialize(this, config);

		
		// The dialog appears only when the permission is missing. Once it is granted, later
		// launches skip the whole block.
		if (!(XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE"))) {

			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

			// The buttons get null listeners here and receive real ones in the OnShowListener. The
			// dialog's buttons exist only after it is shown, and setting their click listeners
			// directly means a tap runs the code below instead of the default handling.
			builder.setPositiveButton("申请", null)
			.setNegativeButton("拒绝",null);
			AlertDialog permissionDialog = builder.create();

			permissionDialog.setTitle("申请权限");
			permissionDialog.setMessage(Html.fromHtml("为了保证"+"\"无极库\""+"能够正常的在你手机上运行跟使用，请您允许APP获取<font color = '#2196F3'>"+"\"读写手机储存\""+"</font>的权限"));
			permissionDialog.setOnShowListener(dialogInterface -> {
				Button button1 = permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button button2 = permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				button1.setOnClickListener(view -> {
					permissionDialog.dismiss();
					
				XXPermissions.with(HomeActivity.this).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new OnPermissionCallback() {
						
						@Override
						public void onGranted(List<String> permissions, boolean allGranted) {
							
							// A partial grant returns without showing a toast. Only a full grant
							// shows the success message.
							if (!allGranted) {
								return;
							}

							FancyToast.makeText(HomeActivity.this,"获取权限成功",FancyToast.LENGTH_SHORT, FancyToast.SUCCESS,false).show();
						}
						
						@Override
						public void onDenied(List<String> permissions, boolean doNotAskAgain) {
							
							if (doNotAskAgain) {
								// 如果是被永久拒绝就跳转到应用权限系统设置页面
								XXPermissions.startPermissionActivity(HomeActivity.this, permissions);
								

								
							} else {
								// Shown only on an ordinary denial. A permanent denial opens the
								// settings page and shows no toast.
								FancyToast.makeText(HomeActivity.this,"获取权限失败",FancyToast.LENGTH_SHORT, FancyToast.ERROR,false).show();
							}
						}
					});
				});
				button2.setOnClickListener(view -> {
					permissionDialog.dismiss();
					
				});
				
			});
			permissionDialog.show();
			
			// Width is 90% of the screen, and the division comes first. A 1080 px screen gives
			// 1080/10*9 = 972, and a 1085 px screen also gives 108*9 = 972.
			WindowManager.LayoutParams params = permissionDialog.getWindow().getAttributes();
			int width = this.getResources().getDisplayMetrics().widthPixels;
			params.width = width /10*9;
			permissionDialog.getWindow().setAttributes(params);
			permissionDialog.getWindow().setWindowAnimations(R.style.MyDialogScale);
		}
		
	}
	
	/**
	 * super.onBackPressed() is not called, so HomeTwoFragment alone decides what Back does. The
	 * cast assumes fragments holds that fragment at index 0, as onCreate sets up.
	 */
	@Override
	public void onBackPressed() {
		((HomeTwoFragment) fragments.get(0)).onBackPressed();
	}
	
	public static String km ="http://www.baidu.com/?",ff ="开";
	
	public static AgentWeb mAgentWeb;
}
