/*
 * Static helpers for an Android app. Most methods read one setting from the default
 * SharedPreferences, taking the key and default from string resources and returning a hard-coded
 * fallback if the lookup throws. parseRecordList turns database records into typed structure
 * lists, convertToDuoList turns those into Duo pairs of code and display text, and
 * filterListByName narrows such pairs by text. The date helpers parse yyyy-MM-dd strings and
 * format dates, building a new SimpleDateFormat on every call, so no state is shared between
 * calls.
 */
package com.norvevo.mobiletimer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvevo.mobiletimer.R;
import com.norvevo.mobiletimer.database.Structures;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Functions {
    /**
     * The stored value takes priority, then the resource default; the catch covers a missing
     * resource or a ClassCastException from getString when the key holds a non-String value.
     */
    public static String getServerIp(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_serverIp_key),
                    context.getString(R.string.pref_serverIp_defaultValue));
        } catch (Exception e) {
            // This fallback is used only when the lookup throws, not when the key is merely
            // absent, since the resource default already covers that case.
            return "10.0.0.1";
        }
    }

    /**
     * Reads the port under the pref_serverHost key and returns it as text, so callers must parse
     * it themselves.
     */
    public static String getServerPort(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_serverHost_key),
                    context.getString(R.string.pref_serverHost_defaultValue));
        } catch (Exception e) {
            return "8080";
        }
    }

    public static String getAcciones(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_acciones_key),
                    context.getString(R.string.pref_acciones_defaultValue));
        } catch (Exception e) {
            // A fixed ten-character fallback, returned only when reading the setting fails.
            return "0000000001";
        }
    }

    /**
     * The id is stored as a string and parsed here: "12" gives 12, while a non-numeric or empty
     * value throws NumberFormatException and yields 1.
     */
    public static int getUserId(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return Integer.parseInt(sharedPref.getString(
                    context.getString(R.string.pref_userId_key),
                    context.getString(R.string.pref_userId_defaultValue)));
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Same parsing pattern as getUserId: a stored "30" gives 30, and anything unparseable falls
     * back to 1.
     */
    public static int getDiasAntiguedad(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return Integer.parseInt(sharedPref.getString(
                    context.getString(R.string.pref_diasAnt_key),
                    context.getString(R.string.pref_diasAnt_defaultValue)));
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Matching is a case-insensitive substring test on the Duo's second value as text, so "ana"
     * matches "JUANA" and an empty name matches every entry. The source list is left untouched and
     * the order is kept.
     */
    public static ArrayList<Duo> filterListByName(ArrayList<Duo> listado, String name) {
        ArrayList<Duo> result = new ArrayList<>();
        for (int i = 0; i < listado.size(); i++) {
            if (listado.get(i).getSecond().toString().toUpperCase()
                    .contains(name.toUpperCase())) {
                result.add(listado.get(i));
            }
        }
        return result;
    }

    /**
     * type selects which structure each element is cast to, and every element must be of that type
     * or the cast throws ClassCastException. An unrecognised type matches no case, so the result
     * is an empty list rather than an error.
     */
    public static ArrayList<Duo> convertToDuoList(ArrayList<?> lista, String type) {
        ArrayList<Duo> result = new ArrayList<>();
        for (int i = 0; i < lista.size(); i++) {
            switch (type) {
                case "EVENTO":
                    result.add(new Duo(
                            ((Structures.Evento) lista.get(i)).getCodevent(),
                            ((Structures.Evento) lista.get(i)).getNombre()));
                    break;
                case "CLIENTE":
                    result.add(new Duo(
                            ((Structures.Cliente) lista.get(i)).getCodigo(),
                            ((Structures.Cliente) lista.get(i)).getNombre()));
                    break;
                case "EMPLEADO":
                    result.add(new Duo(
                            ((Structures.Empleado) lista.get(i)).getCodigo(),
                            ((Structures.Empleado) lista.get(i)).getNombre()));
                    break;
                // For tasks the label is the assignee name and the notes joined by one space, with
                // the transaction id as the code.
                case "TAREA":
                    result.add(new Duo(
                            ((Structures.Tarea) lista.get(i)).getTransacid(),
                            ((Structures.Tarea) lista.get(i)).getNombreEncargado()
                                    + " "
                                    + ((Structures.Tarea) lista.get(i)).getNotas()));
                    break;
            }
        }
        return result;
    }

    /**
     * The mail-related getters below all follow the same pattern and return an empty string if
     * reading the setting throws.
     */
    public static String getPersonalEmail(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_personalEmail_key),
                    context.getString(R.string.pref_personalEmail_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSenderName(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_senderName_key),
                    context.getString(R.string.pref_senderName_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAccountMail(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_accountMail_key),
                    context.getString(R.string.pref_accountMail_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAccountPass(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_accountPass_key),
                    context.getString(R.string.pref_accountPass_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMailServer(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_mailServer_key),
                    context.getString(R.string.pref_mailServer_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The port comes back as text, matching how it is stored.
     */
    public static String getMailPort(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getString(
                    context.getString(R.string.pref_mailPort_key),
                    context.getString(R.string.pref_mailPort_defaultValue));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stored as a real boolean, unlike the numeric settings above; true is returned both when the
     * key is missing and when reading fails.
     */
    public static boolean getTareasPropias(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPref.getBoolean(
                    context.getString(R.string.pref_tareasPropias_key),
                    true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Unlike the other getters this has no try/catch, so lookup errors propagate. substring(1)
     * drops the first character of the stored value ("a123" becomes "123"), so the value must have
     * at least one character or a StringIndexOutOfBoundsException is thrown.
     */
    public static String getAccionDefecto(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs
                .getString(context.getString(R.string.pref_accionDefecto_key),
                        context.getString(R.string.pref_accionDefecto_none))
                .substring(1);
    }

    /**
     * Classes are compared by name, and each record is handed to the matching structure's
     * constructor, which does the field mapping. An empty input gives an empty list of that type,
     * while a class outside these six returns null, so callers must check for it.
     */
    public static ArrayList<?> parseRecordList(ArrayList<Structures.DbRecord> registros, Class clase) {
        if (clase.getName().equals(Structures.Cliente.class.getName())) {
            ArrayList<Structures.Cliente> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.Cliente(registro));
            }
            return receptor;
        } else if (clase.getName().equals(Structures.Evento.class.getName())) {
            ArrayList<Structures.Evento> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.Evento(registro));
            }
            return receptor;
        } else if (clase.getName().equals(Structures.ActividadTimer.class.getName())) {
            ArrayList<Structures.ActividadTimer> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.ActividadTimer(registro));
            }
            return receptor;
        } else if (clase.getName().equals(Structures.Clasificacion.class.getName())) {
            ArrayList<Structures.Clasificacion> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.Clasificacion(registro));
            }
            return receptor;
        } else if (clase.getName().equals(Structures.Tarea.class.getName())) {
            ArrayList<Structures.Tarea> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.Tarea(registro));
            }
            return receptor;
        } else if (clase.getName().equals(Structures.Empleado.class.getName())) {
            ArrayList<Structures.Empleado> receptor = new ArrayList<>();
            for (Structures.DbRecord registro : registros) {
                receptor.add(new Structures.Empleado(registro));
            }
            return receptor;
        }

        return null;
    }

    /**
     * Parsing uses the device's default time zone, so the result is midnight local time. parse
     * reads from the start of the string and ignores trailing text. Unparseable input returns null
     * instead of throwing.
     */
    public static Date stringToDate(String fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(fecha);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * MMM yields an abbreviated month name in the device's default locale, so the exact output
     * text varies between devices.
     */
    public static String dateToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        return df.format(date);
    }

    /**
     * The caller supplies the pattern; an invalid pattern makes the SimpleDateFormat constructor
     * throw IllegalArgumentException.
     */
    public static String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

}
