/*
 * Shared setup for the tests: configurar writes the service host and port into the default
 * preferences and swaps the AsyncTask executor so tasks run on the calling thread; each test calls
 * it before building any activity or calling DataManager. consultar and valor read the database
 * through DataManager's select. nuevaTarea creates data, dobleToque drives touch input, and idle
 * drains the main looper.
 */
package com.norvevo.mobiletimer;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.helpers.StringManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

// Test helper: points the app's settings at the web service stand-in (stubs/start.sh) on
// 127.0.0.1 and $PORT (8080), runs AsyncTasks inline, and reads the database through the app.
public class StandIn {
    /**
     * Read once from the PORT environment variable, falling back to 8080; configurar stores it
     * under pref_serverHost_key, which holds the port.
     */
    public static final String PUERTO = System.getenv().getOrDefault("PORT", "8080");

    public static Context configurar() {
        preferencia(R.string.pref_serverIp_key, "127.0.0.1");
        preferencia(R.string.pref_serverHost_key, PUERTO);
        // Runnable::run executes each AsyncTask body right away, so its results are in place when
        // the calling code goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    public static void preferencia(int clave, String valor) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so an activity built right after sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(clave), valor).commit();
    }

    public static ArrayList<Structures.DbRecord> consultar(String query) {
        return DataManager.genericSelectOnMainThread(RuntimeEnvironment.getApplication(), query);
    }

    // The value of the first column of the first row
    public static String valor(String query) {
        // Throws if the query failed and gave null, or returned no rows; toString gives the
        // column's value as text.
        return consultar(query).get(0).getCampos().get(0).getValor().toString();
    }

    // A new task of user 1 with these notes; returns its TRANSACID
    public static int nuevaTarea(String notas) {
        // The crearTarea SQL yields the new TRANSACID as its first value; the fixed client,
        // employee, due date and priority are what TareasActivityTest's edit expects to find.
        return Integer.parseInt(valor(StringManager.crearTarea(
                1, "C001", "Acme Dominicana", notas, "E01", "2030-01-31", "2")));
    }

    public static void dobleToque(View v) {
        // Two down/up pairs at (1,1), 100 ms apart and each 50 ms long, so a double-tap detector
        // sees one double tap; idle then runs whatever the gesture posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static void idle() {
        // Runs every task queued on the main looper now, since Robolectric does not run them on
        // its own.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
