package app.filetask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetUtils {
    /**
     * 根据density将dp转换为px
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values. Example: 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5.
        return (int) (value * scale + 0.5f);
    }

    public static String readStream(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(conn.getInputStream());

            int length;
            byte[] b = new byte[8192];
            ByteArrayOutputStream bao = new ByteArrayOutputStream(8192);
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(b)) > 0) {
                bao.write(b, 0, length);
            }
            // Bytes are decoded with the platform default charset.
            return bao.toString();

        } finally {
            if (in != null) {
                // Only the stream is closed here; the connection is left to the caller.
                in.close();
            }
        }
    }

    /**
     * 模拟用户点击
     */
    public static void simulateTouch(ImageView container) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 20, 20, 0);
        // The up event comes one second after the down event, both at (20, 20). They are passed
        // straight to onTouchEvent without being dispatched.
        downTime += 1000;
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 20, 20, 0);
        container.onTouchEvent(downEvent);
        container.onTouchEvent(upEvent);

        // Obtained events go back to the pool once they have been delivered.
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * @return 是否有可用的网络连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Every state except unknown and absent counts as ready, including locked states.
        boolean simReady = simState != TelephonyManager.SIM_STATE_UNKNOWN
                && simState != TelephonyManager.SIM_STATE_ABSENT;

        return simReady;
    }
}
