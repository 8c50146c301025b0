/*
 * Plays Speex voice clips through CMSpeexPlayer, downloading remote clips into the audio directory
 * first. play resolves a cached or local file and hands it to startPlayback, or starts an
 * AudioLoadTask whose result reaches startPlayback on the main thread. While a clip plays, a wake
 * lock keeps the screen on and the proximity sensor switches output between loudspeaker and
 * earpiece. stop releases both and restores the loudspeaker.
 */
package com.norrovan.csp.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.norrovan.core.utils.Log;
import com.norrovan.csp.speex.recorder.CMSpeexPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Process-wide singleton; each getInstance call hands in the current Context, which must be an
 * Activity, because speaker mode casts it.
 */
public class AudioPlayTool {
    private static AudioPlayTool instance = null;
    private Context context;
    private final AudioManager audioManager;
    private final PowerManager.WakeLock wakeLock;
    private final ProximitySensorProxy proximitySensor;
    /**
     * Target path of the latest download, written from the background thread by downloadAudio.
     */
    private String filePath;
    /**
     * The current download; a later play of an uncached URL cancels it before starting a new one.
     */
    private AudioLoadTask loadTask;

    private boolean speakerMode = true;

    private AudioPlayTool(Context context){
        this.context = context;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "AudioPlayTool");
        // Built after context is assigned, because the proxy's constructor reads the outer context
        // to get the SensorManager.
        proximitySensor = new ProximitySensorProxy(new ProximityChangeListener() {
            @Override
            public void onProximityChanged(boolean isNear) {
                // Near the ear selects the earpiece; moving away selects the loudspeaker.
                setSpeakerPlayMode(!isNear);
            }
        });
    }

    public static synchronized AudioPlayTool getInstance(Context context){
        if(instance == null){
            instance = new AudioPlayTool(context);
        }
        // The stored Context is replaced on every call, so applySpeakerMode always casts the most
        // recent caller's Context.
        instance.context = context;
        return instance;
    }

    public void play(final String filePath, String audioName){
        // The clip named audioName in the audio directory is tried first, so a cached copy plays
        // even when filePath is empty.
        String cachePath = Constants.audioDir + audioName;
        if(fileExists(cachePath)) {
            startPlayback(cachePath);
            return;
        }

        if(TextUtils.isEmpty(filePath)){
            Log.d("AudioPlayTool", "file path is null");
            return;
        }
        String fileName = filePath;
        if(filePath.startsWith("http")){
            // A URL maps to audioDir plus its hashCode plus ".spx", the same name downloadAudio
            // writes, so a second play of that URL finds the cached file.
            fileName = cachePathFor(filePath);
        }

        if(fileExists(fileName)) {
            startPlayback(fileName);
        }
        else if(!filePath.startsWith("http")) {
            Log.d("AudioPlayTool", "local audio file not exit " + filePath);
            Log.d("testuser ", "record file name : " + this.filePath);
        } else{
            if(loadTask != null) {
                // AsyncTask does not run onPostExecute for a cancelled task, so only the newest
                // download starts playback.
                loadTask.cancel(true);
            }
            loadTask = new AudioLoadTask();
            loadTask.execute(new String[] { filePath });
        }

    }


    private static boolean fileExists(String filePath) {
        File file = new File(filePath);

        // Directories are rejected even when the path exists.
        return !file.isDirectory() && file.exists();
    }

    private static String cachePathFor(String url) {
        return Constants.audioDir + url.hashCode() + ".spx";
    }

    /**
     * Works as a toggle: when the player is already playing, the call pauses it and ignores
     * filePath, and the wake lock and sensor stay held until stop.
     */
    private void startPlayback(String filePath){
        CMSpeexPlayer player = CMSpeexPlayer.getInstance();
        if(!player.isPlaying()){
            player.play(filePath);
            // Every start resets output to the loudspeaker; the sensor switches it to the earpiece
            // only after a near reading.
            setSpeakerPlayMode(true);
            // isRegistered is true only while a sensor object is held, so on a device with no
            // proximity sensor register is tried again on every start.
            if(!proximitySensor.isRegistered()){
                proximitySensor.register();
            }
            if(!wakeLock.isHeld()){
                wakeLock.acquire();
            }
        }else{
            player.pause();
        }
    }

    public long getPlaybackPosition(){
        CMSpeexPlayer player = CMSpeexPlayer.getInstance();
        return player.getCurrentPosition();
    }

    public void seekTo(long msecond){
        CMSpeexPlayer player = CMSpeexPlayer.getInstance();
        player.seekTo(msecond);
    }

    public void stop(){
        CMSpeexPlayer player = CMSpeexPlayer.getInstance();
        player.stop();
        // Checked first because a reference-counted WakeLock throws when released while not held.
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
        proximitySensor.unregister();
        setSpeakerPlayMode(true);
    }

    private void setSpeakerPlayMode(boolean speakerMode){
        Log.d("AudioPlayTool", "setSpeakerPlayMode: " + speakerMode);
        applySpeakerMode(speakerMode);
        this.speakerMode = speakerMode;
    }

    /**
     * Loudspeaker mode lets the volume keys drive the music stream in normal mode; earpiece mode
     * turns the speakerphone off, hands the volume keys to the voice-call stream and enters
     * in-call mode.
     */
    private void applySpeakerMode(boolean speakerMode){
        if(speakerMode){
            audioManager.setSpeakerphoneOn(true);
            ((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }else{
            audioManager.setSpeakerphoneOn(false);
            ((Activity)context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Converts raw proximity readings into near and far changes, calling the listener only when
     * the state flips.
     */
    class ProximitySensorProxy implements SensorEventListener {

        private final ProximityChangeListener listener;
        private final SensorManager sensorManager;
        private Sensor sensor;
        private float maxRange;
        private boolean isNear = false;

        ProximitySensorProxy(ProximityChangeListener listener) {
            this.listener = listener;
            sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }

        void register() {
            if (sensorManager != null) {
                if (sensor == null) {
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
                if (sensor != null) {
                    // The maximum range is read again on each register and sets the near threshold
                    // in onSensorChanged.
                    maxRange = sensor.getMaximumRange();
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
        public boolean isRegistered() {
            return sensor != null;
        }
        void unregister() {
            if (sensorManager != null && sensor != null) {
                try {
                    sensorManager.unregisterListener(this);
                } catch (Exception e) {
                    Log.w("AudioPlayTool", "ProximitySensorProxy unregisterListener error!");
                }
                // Clearing sensor makes isRegistered false, so the next startPlayback registers
                // the listener again.
                sensor = null;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.values.length > 0) {
                    // A reading below a quarter of the maximum range counts as near: with a 5 cm
                    // range the cutoff is 1.25 cm, so a reading of 0 is near and 5 is far.
                    if (event.values[0] < maxRange / 4) {
                        // isNear suppresses repeated events in the same state, so the speaker mode
                        // changes once per transition.
                        if (!isNear && listener != null) {
                            isNear = true;
                            listener.onProximityChanged(true);
                        }
                    } else {
                        if (isNear && listener != null) {
                            isNear = false;
                            listener.onProximityChanged(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ProximityChangeListener{
        /**
         *  接近改变回调
         * @param isNear 是否靠近传感器
         */
        void onProximityChanged(boolean isNear);
    }

    /**
     * Raw AsyncTask: doInBackground downloads on a worker thread, and onPostExecute plays the
     * returned path on the main thread.
     */
    private class AudioLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadAudio((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                playDownloadedFile((String)result);
            }
        }


        /**
         * On a non-200 response or an exception this returns null, so nothing is played.
         */
        protected String downloadAudio(String... params) {
            InputStream isStream = null;
            FileOutputStream fos = null;
            String downloaded = null;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection hc = (HttpURLConnection) url
                        .openConnection();
                hc.setRequestMethod("GET");
                // Connecting and reading are each allowed up to 60 seconds.
                hc.setConnectTimeout(60000);
                hc.setReadTimeout(60000);
                hc.connect();

                if(hc.getResponseCode() == HttpURLConnection.HTTP_OK){
                    isStream = hc.getInputStream();

                    // The file is written under the same cache name that play checks, and the path
                    // is stored in the shared filePath field.
                    filePath = cachePathFor(params[0]);
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);

                    byte[] buffer = new byte[8192];
                    int readLen;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((readLen = isStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, readLen);
                    }
                    fos.flush();
                    // A path is returned only after the whole body has been copied and flushed.
                    downloaded = filePath;
                }
            } catch (Exception e) {
                // download failed: a partly written file is removed and null is returned
                if (fos != null) {
                    new File(filePath).delete();
                }
            } finally {
                if (isStream != null) {
                    try {
                        isStream.close();
                    } catch (Exception e) {
                        // ignore close exception
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        // ignore close exception
                    }
                }

            }
            return downloaded;
        }

        protected void playDownloadedFile(String filePath) {
            startPlayback(filePath);
        }


    }
}
