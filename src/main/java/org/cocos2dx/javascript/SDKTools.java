/*
 * Static helpers: logcat logging under fixed tags, a null-or-empty check, int-to-dotted-IP
 * conversion, file copying and three asynchronous OkHttp GET helpers. The network helpers share
 * one pattern: they return at once when the callback is null and report bad arguments through
 * onFailure on the caller's thread. Otherwise they enqueue a request on a new OkHttpClient and
 * report through onSuccess or onFailure from OkHttp's background thread.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SDKTools {

    //打开关闭日志
    public static boolean debug = true;
    /**
     * Chunk size copyFile uses for each read and write.
     */
    public final static int BUF_SIZE = 8192;

    public static void openAndroidLog(){
        debug = true;
    }

    /**
     * 打印sdk日志
     */
    public static void sdkLog(String message){
        // Logs only while debug is on; log below writes regardless of the flag.
        if(debug){
            Log.i("SDKTools", "[SDKTools Android]-" + message);
        }
    }
    
    public static void log(String message){
            Log.i("SDKTools", "[SDKTools Android Force]-" + message);
    }
    
    /**
     * 输出到cocos控制台
     */
    public static void jsLog(String message){
            Log.i("cc.log", message);
    }

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String string){
		if(null == string || "".equals(string)){
			return true;
		}
		return false;
	}


	public static String intToIp(int ip){
		int part1 = (ip >> 24) & 0xff;
		int part2 = (ip >> 16) & 0xff;
		int part3 = (ip >> 8) & 0xff;
		int part4 = ip & 0xff;
		
		StringBuilder sb = new StringBuilder();
		sb.append(part4).append(".").append(part3).append(".").append(part2).append(".").append(part1);
		return sb.toString();
	}
	
    /**
     * Returns outString once the copy finishes, or "" when either path is empty or any exception
     * occurs; an existing output file is overwritten.
     */
    public static String copyFile(String inString, String outString){
    	if(SDKTools.isEmpty(inString)) return "";
    	if(SDKTools.isEmpty(outString)) return "";
    	InputStream inStream = null;
		BufferedInputStream bis = null;
		OutputStream outStream = null;
		try {
			 inStream = new FileInputStream(inString);
			 bis= new BufferedInputStream(inStream);
			 outStream = new BufferedOutputStream(
			new FileOutputStream(outString));
			 byte buf[] = new byte[BUF_SIZE]; // 设置缓冲区
			int c;
			// Stops when read returns -1 at end of file; with a positive length, read never
			// returns 0, so the copy is not cut short.
			while ((c = bis.read(buf, 0, BUF_SIZE)) > 0) {
				outStream.write(buf, 0, c);
			}
			outStream.close();
			bis.close();
			inStream.close();
		} catch (FileNotFoundException e){
			e.printStackTrace();
			return "";
		}catch (Exception e){
			e.printStackTrace();
			return "";
		} finally {
			try {
				// Closing again here covers the exception paths, where the closes at the end of
				// the try were skipped.
				if (outStream != null) outStream.close();
				if (bis != null) bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return outString;
    }

    public static void okHttpGet(final String url, final DownloadCallback callback) {
	    if (callback == null) {
	        return;
        }
		// An empty url fails at once on the calling thread, before any request is made.
		if (url == null || "".equalsIgnoreCase(url)) {
            callback.onFailure("url is null");
            return;
        }
        OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.get()
				.url(url)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				callback.onFailure("okhttp onFailure");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The whole body is read into one string and passed to onSuccess; any non-2xx
					// status goes to onFailure instead.
					callback.onSuccess(response.body().string());
				} else {
					response.close();
					callback.onFailure("okhttp onResponse fail");
				}
			}
		});
    }

    /**
     * Saves the response body to savePath, replacing any existing file, and reports success only
     * after the stream has been written and closed.
     */
    public static void downloadFile(final String url, final String savePath, final DownloadCallback callback) {
	    if (callback == null) {
	        return;
        }
		if (url == null || "".equalsIgnoreCase(url)) {
            callback.onFailure("url is null");
            return;
        }
        if (savePath == null || "".equalsIgnoreCase(savePath)) {
            callback.onFailure("savePath is null");
            return;
        }
        OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.get()
				.url(url)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				callback.onFailure("okhttp onFailure");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					try (InputStream is = response.body().byteStream();
						 OutputStream os = new BufferedOutputStream(new FileOutputStream(savePath))) {
						// Copies in 2048-byte chunks until read returns -1; try-with-resources
						// closes both streams even when a write fails.
						byte[] buff = new byte[2048];
						while (true) {
							int readed = is.read(buff);
							if (readed == -1) {
								break;
							}
							os.write(buff, 0, readed);
						}
						os.close();
						callback.onSuccess("download success.");
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure("okhttp onResponse success,but save file fail.");
					}
				} else {
					response.close();
					callback.onFailure("okhttp onResponse fail");
				}
			}
		});
    }

    public static void downloadResources(JSONObject jsonObject, final String dir, final DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        // optString yields "" when "image" is absent, so a missing key is reported as an empty
        // url.
        final String url = jsonObject.optString("image");
        if (url == null || "".equalsIgnoreCase(url)) {
            callback.onFailure("image url is null");
            return;
        }
        if (dir == null) {
            callback.onFailure("dir is null");
            return;
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // quality defaults to 100 when the key is absent; a present value that cannot be read as a
        // number gives 0 from optInt.
        final int quality = jsonObject.has("quality") ? jsonObject.optInt("quality") : 100;
        // format is copied into this final local because the anonymous Callback can capture only
        // final or effectively final variables. Only "JPEG" or "PNG", in any letter case, change
        // the choice; any other value keeps JPEG.
        final Bitmap.CompressFormat compressFormat;
        if (jsonObject.has("compressFormat")) {
            String formatStr = jsonObject.optString("compressFormat");
            if ("JPEG".equalsIgnoreCase(formatStr)) {
                format = Bitmap.CompressFormat.JPEG;
            }
            if ("PNG".equalsIgnoreCase(formatStr)) {
                format = Bitmap.CompressFormat.PNG;
            }
            compressFormat = format;
        } else {
            compressFormat = format;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onFailure("okhttp onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        byte[] buff = response.body().bytes();
                        // decodeByteArray returns null for bytes it cannot decode; onFailure then
                        // runs before any file is made.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                        if (bitmap == null) {
                            throw new IOException("not an image");
                        }
                        // The name is the current time in milliseconds plus everything from the
                        // url's last dot, so ".../cat.png" saved at 12345 ms becomes dir +
                        // "/12345.png". The suffix comes from the url, not from compressFormat; a
                        // url with no dot makes substring throw, which ends in onFailure.
                        String suffix = url.substring(url.lastIndexOf("."));
                        String savePath = dir + "/" + System.currentTimeMillis() + suffix;
                        FileOutputStream outputStream = new FileOutputStream(savePath);
                        bitmap.compress(compressFormat, quality, outputStream);
                        outputStream.close();
                        // onSuccess receives the full saved path, unlike downloadFile, which
                        // passes a fixed message.
                        callback.onSuccess(savePath);
                    } catch (Exception e) {
                        callback.onFailure("okhttp onResponse success,but process resource exception");
                        e.printStackTrace();
                    }
                } else {
                    callback.onFailure("okhttp onResponse fail");
                }
            }
        });
    }
}
