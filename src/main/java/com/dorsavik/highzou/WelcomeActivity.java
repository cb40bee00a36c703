/*
 * Shows a full-screen splash screen, then opens the next screen. If the version stored on the
 * application object differs from the installed version name, it opens ShowActivity and stores the
 * new name; otherwise it opens MainActivity.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity { 
	private MyApplication myApplication;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.welcome_view); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏		 
		myApplication=(MyApplication)WelcomeActivity.this.getApplicationContext();
		final String VersionName=SystemHelper.getAppVersionName(this);
		// The task runs once on the timer's own thread 300 ms after scheduling and sleeps 200 ms
		// more, so the switch comes about half a second after onCreate. It then cancels the timer
		// so its thread ends.
		final Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  		  
            public void run() {  
            	try {
                	Thread.sleep(200);
    		        } catch (InterruptedException e) {
    		                e.printStackTrace();
    		        }
            	Intent it = new Intent();    		
        		// Right after an install or an update the names differ, so ShowActivity appears
        		// once. Because the new name is then stored, later launches go to MainActivity.
        		if(!myApplication.getVersion().equals(VersionName)){    			
        			it.setClass(WelcomeActivity.this,ShowActivity.class);
        			myApplication.setVersion(VersionName);    			
        		}else{
        			it.setClass(WelcomeActivity.this,MainActivity.class);
        		} 
        		startActivity(it);
        		finish();
        		timer.cancel();
        		} 
        }, 300);  
	
	}
}
