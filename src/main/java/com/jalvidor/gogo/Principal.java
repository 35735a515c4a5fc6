/*
 * Plays background music and cheers out loud when the phone's acceleration swings away from the
 * direction of gravity. onCreate loads twelve cheer clips into a SoundPool, wires the buttons and
 * radio group that store the chosen song and voice in default SharedPreferences, and starts the
 * music. onResume registers the accelerometer and gravity sensors and rebuilds any player that
 * onStop released. onSensorChanged keeps the latest gravity vector and, for each accelerometer
 * reading outside a two-second lockout, measures the angle to gravity and counts runs of resting
 * and tilted readings. The second tilted reading in a row calls vitoreoAlCanto, which plays one of
 * six clips in the selected voice.
 */
package com.jalvidor.gogo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;

public class Principal extends Activity implements SensorEventListener  {
	private AdView adView;
	private long last_update = 0, last_movement = 0;
	private float prevX = 0, prevY = 0, prevZ = 0;
	private float curX = 0, curY = 0, curZ = 0;
	/**
	 * Latest gravity vector; it stays all zeros until a gravity reading arrives, and onResume sets
	 * it to (1,1,1) when the device has no gravity sensor.
	 */
	private float graX = 0, graY = 0, graZ = 0;
	double Angulo;
	/**
	 * Background music player; null means no player exists, which onStop leaves behind and
	 * onResume checks to build a new one.
	 */
	MediaPlayer mp=null;
	int estado=0;
    int contador_estado1=0;
    int contador_aplauso=0;
    
    double KINCREMENTO=0.1;
    int INTERVALO1min=1;
    int INTERVALO1max=10;
    int INTERVALO2min=10;
    int INTERVALO2max=30;
    int INTERVALO3min=30;
    int INTERVALO3max=50;
    /**
     * Tilt threshold in degrees: angles below 30 count as resting, angles of 30 or more count as
     * tilted.
     */
    int INTERVALO4min=30;
    int INTERVALO4max=90;
    int contI1=0;
    int contI2=0;
    int contI4=0;
    int contI3=0;
    int contI5=0;
    // Starts as if EMPIEZOACONTAREN (2) resting readings had come, so from startup a resting
    // reading clears the tilt count and only consecutive tilts cheer.
    int contIp1=2;
    int contIp2=0;
    /**
     * Run of tilted readings; a cheer fires only when it equals EMPIEZOACONTAREN, so a held tilt
     * cheers once until a resting run clears it.
     */
    int contIp4=0;
    int contIp3=0;
    int contIp5=0;
    int veces=0;
    /**
     * Readings in a row needed before a resting run clears the tilt run, or before a tilted run
     * cheers.
     */
    int EMPIEZOACONTAREN=2;
    int INTERVALOANT=0;
    double maximo=0;
    File archivo=null;
    /**
     * Sensor timestamp, in nanoseconds, of the last cheer.
     */
    long detectado=0;
    /**
     * Lockout after a cheer: 2,000,000,000 ns is 2 s, and accelerometer readings in that window
     * are dropped without being counted.
     */
    long KDIFERENCIA=2000000000;

    
    SoundPool soundPool;
    OutputStreamWriter escritor;
  	/**
  	 * Sound IDs from SoundPool.load; vitoreoAlCanto picks the female or male ID with the same
  	 * number.
  	 */
  	int idfemenino1, idfemenino2, idfemenino3, idfemenino4, idfemenino5, idfemenino6, idmasculino1, idmasculino2,idmasculino3,idmasculino4,idmasculino5,idmasculino6;
  	int primeraEje = -1;

 
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mp==null){
			// One stream at most, so only one cheer sounds at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			idfemenino1= soundPool.load(this, R.raw.femenino1, 0);
			idfemenino2= soundPool.load(this, R.raw.femenino2, 0);
			idfemenino3= soundPool.load(this, R.raw.femenino3, 0);
			idfemenino4= soundPool.load(this, R.raw.femenino4, 0);
			idfemenino5= soundPool.load(this, R.raw.femenino5, 0);
			idfemenino6= soundPool.load(this, R.raw.femenino6, 0);
			idmasculino1= soundPool.load(this, R.raw.masculino1, 0);
			idmasculino2= soundPool.load(this, R.raw.masculino2, 0);
			idmasculino3= soundPool.load(this, R.raw.masculino3, 0);
			idmasculino4= soundPool.load(this, R.raw.masculino4, 0);
			idmasculino5= soundPool.load(this, R.raw.masculino5, 0);
			idmasculino6= soundPool.load(this, R.raw.masculino6, 0);
	 
			setContentView(R.layout.activity_principal);
			
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Button btnCambia = findViewById(R.id.btnCambiaMusica);
        btnCambia.setOnClickListener(new View.OnClickListener() {
       	public void onClick(View v) {  
       		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            Intent myintent = new Intent(path);
            myintent.setType("audio/mp3");
            myintent.setAction(Intent.ACTION_GET_CONTENT);
            myintent.addCategory(Intent.CATEGORY_OPENABLE);
 
            // The chooser's result reaches onActivityResult with request code 1.
            startActivityForResult(Intent.createChooser(myintent,
                    "select music"), 1);
            
            onResume();
       	}      		
        });
	    

      	
        Button btnDefecto = findViewById(R.id.btnMusicaDefecto);
        btnDefecto.setOnClickListener(new View.OnClickListener() {
       	public void onClick(View v) {  
       
       		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Principal.this);
       		Editor editor = pref.edit();
       		// An empty song path is what onCreate and onResume read as using the bundled track.
       		editor.putString("cancion", "");
       		editor.commit();
       		
       		// The old player is stopped and released before a new one is built, so two tracks
       		// never play together.
       		if (mp != null && mp.isPlaying()) {
    	    	  mp.stop();
       		}
       		if (mp != null) {
       			mp.release();
       		}
       		
       	    mp=MediaPlayer.create(v.getContext(), R.raw.musiqueta);
 			mp.setVolume(0.5f, 0.5f);
 			mp.start();
       	
       	}      		
       });
        


        RadioGroup rg = findViewById(R.id.gruporb);
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the female button is tested; any other checked state stores masculino as
				// true, which onCreate reads back to check the male button.
				RadioButton radioB = findViewById(R.id.btnFemenino1);
				if (radioB.isChecked()) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Principal.this);
		       		Editor editor = pref.edit();
		       		editor.putBoolean("masculino", false);
		       		editor.commit();
				}
				else {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Principal.this);
		       		Editor editor = pref.edit();
		       		editor.putBoolean("masculino", true);
		       		editor.commit();
				}
					
			}
		});
      
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String cancion =pref.getString("cancion", "");
        // With no saved song, the bundled track plays.
        if (cancion.length()==0){
     	    mp=MediaPlayer.create(this, R.raw.musiqueta);
  			mp.setVolume(0.5f, 0.5f);
  			mp.start();
        }
       else{

    	    mp=MediaPlayer.create(this,Uri.parse(cancion));
    	    // A saved song that can't be played, deleted say, falls back to the bundled track too.
    	    if (mp==null) mp=MediaPlayer.create(this, R.raw.musiqueta);
    		mp.setVolume(0.5f, 0.5f);
    	    mp.start();
      }
        
        // Only the male choice is restored from the preference.
        Boolean vitmas = pref.getBoolean("masculino",false);
        if (vitmas){
        	RadioButton radioB = findViewById(R.id.btnMasculino2);
        	radioB.setChecked(true);
        }
      

      //Admob
      adView = new AdView(this, AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      LinearLayout layout = findViewById(R.id.LLPpal);
      layout.addView(adView);
      adView.loadAd(new AdRequest());
 }
 
}
    

            


    
	/**
	 * The path of the picked song is stored for later launches, while the URI itself is played
	 * now, with the bundled track as fallback; a cancelled pick changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        switch(requestCode) {
	        case 1:
	        	
	        	Uri selectedAudioUri = data.getData();
	        	String selectedAudioPath = getPathAudio(selectedAudioUri);
	        	//Almacenar en SharedPreferences
	        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        	Editor editor = pref.edit();
	        	editor.putString("cancion", selectedAudioPath);
	        	editor.commit();
	        	
	        	mp=MediaPlayer.create(this,selectedAudioUri);
	        	if (mp==null) mp=MediaPlayer.create(this, R.raw.musiqueta);
	 			mp.setVolume(0.5f, 0.5f);
	 			mp.start();
	 			
	        	break;
	        }
	    }
	}
	    
	/**
	 * Returns the DATA column for the URI. When there is no cursor, no such column, no row or the
	 * value is null, it falls back to the URI's path.
	 */
	private String getPathAudio(Uri uriAudio) {
	    	
	    	String resultado=null;
	    	String[] projection = {MediaStore.Audio.Media.DATA};
	        // managedQuery leaves closing the cursor to the activity.
	        Cursor cursor = managedQuery(uriAudio, projection, null, null, null);
	        if(cursor!=null){
	            int column_index = cursor
	            .getColumnIndex(MediaStore.Audio.Media.DATA);
	            if (column_index>=0 && cursor.moveToFirst())
	            	resultado= cursor.getString(column_index);
	        }
	        if (resultado==null) {
	        	resultado=uriAudio.getPath();
	        }
	        return resultado;
	        
   }
	 
	@Override
  	public void onSaveInstanceState(Bundle savedInstanceState) {
	 	super.onSaveInstanceState(savedInstanceState);
	 	savedInstanceState.putInt("primeraEje", primeraEje);
 	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
		
		if (sensors.size() > 0) {
		  // Only the first sensor of each type is used, delivered at the UI rate.
		  sm.registerListener(this, sensors.get(0),
		    SensorManager.SENSOR_DELAY_UI);
		 }
		sensors = sm.getSensorList(Sensor.TYPE_GRAVITY);
		if (sensors.size() > 0) {
			  sm.registerListener(this, sensors.get(0),SensorManager.SENSOR_DELAY_UI);
		}
		else{
			// Without a gravity sensor, angles are measured against this fixed diagonal instead of
			// real gravity.
			graX=1;
			graY=1;
			graZ=1;
		}
		// The player that onStop released starts again with the saved song, as at startup.
		if (mp==null){
			String cancion = PreferenceManager.getDefaultSharedPreferences(this).getString("cancion", "");
			if (cancion.length()>0) mp=MediaPlayer.create(this,Uri.parse(cancion));
			if (mp==null) mp=MediaPlayer.create(this, R.raw.musiqueta);
			mp.setVolume(0.5f, 0.5f);
			mp.start();
		}
	}
		

	
	@Override
	protected void onStop() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Both sensors share this listener, so one call unregisters them together.
		sm.unregisterListener(this);
	 	
        if(mp!=null && mp.isPlaying()) {
    	  mp.stop();
       }
       if(mp!=null){
    	  mp.release();
    	  mp=null;
       }
	  
	  super.onStop();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

public void onAccuracyChanged(Sensor sensor, int accuracy) {
}
 
public void onSensorChanged(SensorEvent event) {
	// Sensor callbacks and the counters they update share this activity's state, so each event is
	// handled whole under its lock.
	synchronized (this) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {	
			long current_time = event.timestamp;
			// During the lockout after a cheer, readings are neither measured nor counted.
			if (current_time - detectado >=KDIFERENCIA){
			       curX = event.values[0];
			       curY = event.values[1];
			       curZ = event.values[2];
			       double modulo=Math.sqrt(curX * curX + curY* curY+ curZ * curZ);
			       double moduloGra =Math.sqrt(graX * graX + graY* graY+ graZ * graZ);
			       // Phone flat and still: cur and gra are both about (0,0,9.8), cos is 1, so 0
			       // degrees. Cur (9.8,0,9.8) against that gravity gives 96.04/(13.86*9.8) =
			       // 0.707, so 45 degrees. A zero-length vector, such as gravity before its first
			       // reading, gives 0/0 = NaN, and so does a cosine that rounding pushes past 1.
			       Angulo=Math.acos(((curX * graX + curY* graY+ curZ * graZ))/(modulo*moduloGra));	   
			       Angulo =Math.toDegrees(Angulo);

				   if (Angulo<INTERVALO4min){
				       		contIp1++;
				       		// Example outside the lockout, angles 45, 50, 50, 10, 10: 45 makes
				       		// contIp4 1, 50 makes it 2 and cheers, the next 50 makes it 3 with no
				       		// cheer, and the two 10s bring contIp1 to 2 and clear contIp4. The
				       		// next two tilts then cheer again.
				       		if (contIp1>=EMPIEZOACONTAREN){
				        		contI1++;
				        		contIp2=0;
				        		contIp3=0;
				        		contIp4=0;
				        		contIp5=0;
				        		INTERVALOANT=0;
				        		
				        	}
				       }
				       else{
				        	// A NaN angle fails both comparisons, so this check keeps it from
				        	// counting as tilted.
				        	if (Angulo>=INTERVALO4min){
				        		contIp4++;
				        		if (contIp4>=EMPIEZOACONTAREN){
				        			contI4++;
				        			if (contIp4==EMPIEZOACONTAREN){
				        				vitoreoAlCanto();
				        				// The lockout starts from this reading's timestamp.
				        				detectado = current_time;
				        				// Clearing the resting run means two fresh resting
				        				// readings are needed before contIp4 can be cleared.
				        				contIp1=0;
				        				contIp2=0;
				        				contIp3=0;
				        				contIp5=0;
				 			            }
				        		}				        	
				        	}
				        }
			}
		}

		 
		else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			// Only the newest gravity vector is kept; it is used by the next accelerometer
			// reading.
			graX = event.values[0];
	        graY = event.values[1];
	        graZ = event.values[2];

			}
		}
	
    	
 }


private void vitoreoAlCanto(){
	
	// Math.random() is in [0,1), so times 6 truncated gives 0 to 5, and adding 1 gives 1 to 6.
	int rand = (int) (Math.random() * 6) + 1;
	// The voice comes from the radio button's state when the cheer plays, not from the stored
	// preference.
	RadioButton radioB = findViewById(R.id.btnFemenino1);
	switch (rand) {
	case 1:
  	// Full volume on both channels, priority 1, no loop, normal rate.
  	if (radioB.isChecked()) 
		soundPool.play(idfemenino1, 1, 1, 1, 0, 1f);
  	else
  		soundPool.play(idmasculino1, 1, 1, 1, 0, 1f);
    break;
	case 2:
  	if (radioB.isChecked()) 
		soundPool.play(idfemenino2, 1, 1, 1, 0, 1f);
  	else
  		soundPool.play(idmasculino2, 1, 1, 1, 0, 1f);
    break;
	case 3:
	  	if (radioB.isChecked()) 
  		soundPool.play(idfemenino3, 1, 1, 1, 0, 1f);
	  	else
	  		soundPool.play(idmasculino3, 1, 1, 1, 0, 1f);
	    break;
	case 4:
	  	if (radioB.isChecked()) 
  		soundPool.play(idfemenino4, 1, 1, 1, 0, 1f);
	  	else
	  		soundPool.play(idmasculino4, 1, 1, 1, 0, 1f);
	    break;
	case 5:
	  	if (radioB.isChecked()) 
  		soundPool.play(idfemenino5, 1, 1, 1, 0, 1f);
	  	else
	  		soundPool.play(idmasculino5, 1, 1, 1, 0, 1f);
	    break;
	case 6:
	  	if (radioB.isChecked()) 
  		soundPool.play(idfemenino6, 1, 1, 1, 0, 1f);
	  	else
	  		soundPool.play(idmasculino6, 1, 1, 1, 0, 1f);
	    break;
}

}

	
	
    
 
}
