/*
 * Loads a fixed set of sound files through an Audio object and plays one at random, never the same
 * one twice in a row. loadAll must run before playRandom, which reads the shared static sounds
 * array and the last index played.
 */
package com.bramelia.android.GroceryNinja;

import android.util.Log;

import com.bramelia.android.game.framework.Audio;
import com.bramelia.android.game.framework.Sound;

import java.util.Random;

public class NinjaSounds {
	 public static Sound[] sounds;
	 private static String[] soundName ={"ninja1.wav", "ninja2.wav", "ninja4.wav", "ninja6.wav",
		 "ryan04.wav", "ryan06.wav", "ryan07.wav", "ryan10.wav",  
		 "ryan13.wav",  "ryan14.wav",  "ryan16.wav",  "ryan18.wav"};
	 public static Random r = new Random();
	 /**
	  * Starts at -1, so the first pick can be any sound.
	  */
	 private static int lastS = -1;
	 
	 public static void loadAll( Audio audio ) {
		 sounds = new Sound[soundName.length];
		 for( int i =0; i < soundName.length; i++ ) {
			 sounds[i] = audio.newSound( soundName[i]);
		 }
	 }
	 
	 public static void playRandom() {
		 int s;
		 // Pick a sound other than the one played last.
		 while( true ) {
			 // Draws again until the index differs from the last one played.
			 s = r.nextInt( sounds.length );
			 if( s != lastS ) {
				lastS = s;
				break;
			 }
		 }
		 Log.d( "tag", "Playing sound # " + s );
		 sounds[s].play( 1 );
	 }
	}
