/*
 * Plays short DTMF key tones for dialpad characters, the default notification sound once, and the
 * default ringtone on loop. The static map turns '0'-'9', '#' and '*' into ToneGenerator tone ids,
 * and both key-tone methods block the calling thread while tones play.
 */
package cn.daltetor.comm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

import java.util.HashMap;

public class ToneUtils {
private static final HashMap<Character, Integer> mToneMap = new HashMap<Character, Integer>();   
	

  static {   
	  mToneMap.put(Character.valueOf('1'),ToneGenerator.TONE_DTMF_1);   
	  mToneMap.put(Character.valueOf('2'),ToneGenerator.TONE_DTMF_2);   
	  mToneMap.put(Character.valueOf('3'),ToneGenerator.TONE_DTMF_3);   
	  mToneMap.put(Character.valueOf('4'),ToneGenerator.TONE_DTMF_4);   
	  mToneMap.put(Character.valueOf('5'),ToneGenerator.TONE_DTMF_5);   
	  mToneMap.put(Character.valueOf('6'),ToneGenerator.TONE_DTMF_6);   
	  mToneMap.put(Character.valueOf('7'),ToneGenerator.TONE_DTMF_7);   
	  mToneMap.put(Character.valueOf('8'),ToneGenerator.TONE_DTMF_8);   
	  mToneMap.put(Character.valueOf('9'),ToneGenerator.TONE_DTMF_9);   
	  mToneMap.put(Character.valueOf('0'),ToneGenerator.TONE_DTMF_0);   
	  mToneMap.put(Character.valueOf('#'),ToneGenerator.TONE_DTMF_P);   
	  mToneMap.put(Character.valueOf('*'),ToneGenerator.TONE_DTMF_S);   
  }
  
  public static int getDtmfId(char key){
	  Integer tmp = mToneMap.get(Character.valueOf(key));
	  // Any other character, such as 'A', falls back to the '*' tone, so a tone id is always
	  // found.
	  if(tmp == null){
		  tmp = mToneMap.get(Character.valueOf('*'));
	  }
	  return tmp.intValue();
  }
  
  public static void playKeyTone(CharSequence key){
	  // Only the first character is played, and an empty key makes charAt throw.
	  int tone = getDtmfId(key.charAt(0));
	  ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	  tg.startTone(tone, 100);
	  try {
		// Sleeping for the tone's 100 ms before release lets the tone finish.
		Thread.sleep(100);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	  tg.release();
  }
  
  public static void playNumberTone(Context context,String sequence)
  {
	  final int max = sequence.length() ;
	  ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	  for(int i=0;i<max;i++){
		  char key = sequence.charAt(i);
		  // Each tone lasts 100 ms and the loop sleeps as long, so a five-digit sequence blocks
		  // for about 500 ms.
		  tg.startTone(getDtmfId(key), 100);
		  try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	  }
	  tg.release();	 
  }
  
  
  
  
  public static Ringtone playRingtone(Context context)
  {
	  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	  Ringtone r = RingtoneManager.getRingtone(context, notification);
	  r.play();
	  // Returned so the caller can stop the sound.
	  return r ;
  }
  
  public static MediaPlayer playRingtoneLoop(final Context context) {
	  MediaPlayer mMediaPlayer = null ;
	  try{
		    Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		    mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(context, alert);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// At ring volume 0 the player comes back unprepared and silent rather than null, so
			// the caller still owns it and must release it.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mMediaPlayer.setLooping(true) ;
				mMediaPlayer.prepare();
				mMediaPlayer.start() ;
			}
	  }catch(Exception e) {
		  e.printStackTrace(); 
		  // Any failure releases the player and returns null.
		  if (mMediaPlayer != null)
			  mMediaPlayer.release();
		  mMediaPlayer = null ;
	  }
	  return mMediaPlayer ;
	}
}
