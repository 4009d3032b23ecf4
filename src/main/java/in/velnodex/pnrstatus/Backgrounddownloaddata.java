/*
 * Background service that downloads a zipped train schedule database and unpacks it into the app's
 * database directory. onCreate reads the "downloaddata" preference: an empty value is stored as
 * "1", a value of "1" starts DownloadTask, and a successful run stores "2". After one success,
 * later starts skip the download, while a failed run leaves "1" so the next start tries again.
 * DownloadTask streams the file to temp.zip in a tmp storage directory, extracts it, then on the
 * main thread records success and deletes the temp file.
 */
package in.velnodex.pnrstatus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import in.velnodex.pnrstatus.c.StorageUtils;
import in.velnodex.pnrstatus.c.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Backgrounddownloaddata extends Service {


    public int counter=0;
    String databaseDir;
    File tempZipFile;
    String downloadState;
    private LocationManager locationManager = null;
    SharedPreferences prefs;

    public Backgrounddownloaddata() {
    }

    public Backgrounddownloaddata(Context applicationContext) {
        super();
        Log.i("HERE", "here I am!");
    }
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        Log.e("BOOMBOOMTESTGPS", "onCreate");

        try {


            // The parent folder of the TrainSchedule.db path, which is where the zip is extracted.
            databaseDir = getDatabasePath("TrainSchedule.db").getParent();

            prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            downloadState=prefs.getString("downloaddata","");
            if(downloadState.equalsIgnoreCase("")) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("downloaddata","1");
                editor.commit();
                downloadState="1";
            }
            if(downloadState.equalsIgnoreCase("1")){
                // From Honeycomb on, AsyncTasks run one at a time by default, so the thread pool
                // executor keeps this download from waiting behind other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"https://apps.example/tt/TrainSchedule4.zip");
                else
                    new DownloadTask().execute("https://apps.example/tt/TrainSchedule4.zip");
            }
            
        } catch (java.lang.SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "network provider does not exist, " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        // Sends the RestartSensor action every time the service is destroyed, whether or not the
        // download finished.
        Intent broadcastIntent = new Intent("in.velnodex.backservice1.RestartSensor");
        sendBroadcast(broadcastIntent);
    }
    private class DownloadTask extends AsyncTask<String, String, Exception> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Exception doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The content length from this first connection is used only for the percentage;
                // the data itself is read through a second stream opened by openStream.
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);

                File tmpDir=StorageUtils.getStorageDir(Backgrounddownloaddata.this, "tmp");
                 tempZipFile = new File(tmpDir.getPath() + "/temp.zip");

                output = new FileOutputStream(tmpDir.getPath() + "/temp.zip");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percentage of bytes read so far: 512 of 2048 bytes gives 25. updateProgress
                    // ignores it.
                    publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // Extraction runs on this background thread, including the two-second pause inside
                // unzipDatabase.
                unzipDatabase(tempZipFile, new File(databaseDir));
            } catch (Exception e) {
                // Failures are returned rather than thrown so onPostExecute receives them;
                // handleResult does nothing for a non-null result, which leaves the preference at
                // "1".
                return e;
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Exception e) {
            handleResult(e);
        }

        protected void updateProgress(String... values) {

        }

        protected void handleResult(Exception e) {

            if (e == null) {


                try {

                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("downloaddata", "2");
                        editor.commit();
                        AppState.feedbackShown="no";
                    } finally {
                        // The temp zip is deleted even if saving the preference throws.
                        tempZipFile.delete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }




            }
        }

    }

    protected void unzipDatabase(File zipFile, File destDir) {
        ZipExtractor zipExtractor = new ZipExtractor(zipFile.getPath(), destDir.getPath() + File.separator);
        zipExtractor.extract();

        try {
            Thread.sleep(2000);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);

      // START_STICKY asks the system to recreate the service after it is killed, which runs
      // onCreate and its download check again.
      return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Handler handler = new Handler();
}
