/*
 * Loads the preference screen and fills the default-action list from
 * DataManager.getClasificacionDetail, with a none entry placed first.
 */
package com.norvevo.mobiletimer;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;

import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Las acciones del grupo configurado; Functions.getAccionDefecto quita el primer caracter
        ArrayList<Structures.Clasificacion> acciones = DataManager.getClasificacionDetail(this);
        // A null result is handled like an empty list, leaving only the none entry.
        if (acciones == null) {
            acciones = new ArrayList<>();
        }
        // Both arrays get one extra slot for the none entry at index 0. For example, 3
        // classifications give length 4, and classification i lands at i + 1.
        String[] nombres = new String[acciones.size() + 1];
        String[] valores = new String[acciones.size() + 1];
        nombres[0] = "Ninguna";
        valores[0] = getString(R.string.pref_accionDefecto_none);
        for (int i = 0; i < acciones.size(); i++) {
            nombres[i + 1] = acciones.get(i).getDescrip();
            // The stored value is the code with an A prefix; for example, code 7 is stored as A7.
            valores[i + 1] = "A" + acciones.get(i).getCodigo();
        }
        ListPreference lpAccion = (ListPreference) findPreference(getString(R.string.pref_accionDefecto_key));
        lpAccion.setEntries(nombres);
        lpAccion.setEntryValues(valores);
    }
}
