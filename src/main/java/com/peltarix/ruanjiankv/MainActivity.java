/*
 * Shows a splash screen for about five seconds and then opens HomeActivity. onCreate reads
 * "applist.json" from assets into the static lzy_url, opens the private "sp" preferences into the
 * static sp, and schedules timerTask on the Timer. Each tick runs on the timer's thread and hands
 * its work to the UI thread, which decrements duration and starts HomeActivity once it drops below
 * 1.
 */
package com.peltarix.ruanjiankv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.peltarix.ruanjiankv.activity.HomeActivity;
import com.peltarix.ruanjiankv.databinding.ActivityMainBinding;
import com.peltarix.ruanjiankv.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import system.security.Dialogue;

public class MainActivity extends AppCompatActivity {
	
	private ActivityMainBinding binding;
	
	/**
	 * Number of one-second ticks before the switch. The first tick comes after 1000 ms and leaves
	 * 4, so the fifth tick, about 5 s after onCreate, leaves 0 and opens HomeActivity.
	 */
	private int duration = 5;
	
	private Timer timer = new Timer();
	
	public static String lzy_url;
	public static SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Dialogue.SoundEnable(this);
		super.onCreate(savedInstanceState);
		binding = ActivityMainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		lzy_url = Utils.getAssetsFile(binding.getRoot().getContext(), "applist.json");
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		timer.schedule(timerTask, 1000, 1000);
	}
	
	// Leaving the splash screen early stops the countdown, so the home screen does not open.
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	// Counts down once per second, then opens the home screen
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			
			// duration, the binding and startActivity are touched only on the UI thread, never on
			// the Timer's own thread.
			runOnUiThread(() -> {
				
				duration--;
				TransitionManager.beginDelayedTransition(binding.root, new AutoTransition());
				if (duration < 1) {
					
					timer.cancel();
					startActivity(new Intent(MainActivity.this, HomeActivity.class));
					finish();
				}
			});


		}
	};
	
}
