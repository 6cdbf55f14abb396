/*
 * Records one timed work activity: client, action, event, task, start and end times, notes and a
 * discount in minutes. When the intent's "envact" flag is set, the fields are prefilled from a
 * serialized ActividadTimer; otherwise the form starts empty at the current time. Double-tapping
 * the client, event or task box opens a search screen whose result fills that box and its code,
 * and double-tapping the action box opens a single-choice list built from classification data
 * loaded in onCreate. Saving copies the box texts into fields and asks for confirmation. A
 * background task then validates them, computes the hours, and creates the record when the
 * activity id is 0 or edits it otherwise. Cancel and back both ask before closing.
 */
package com.norvevo.mobiletimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.helpers.BusquedaActivity;
import com.norvevo.mobiletimer.helpers.CustomDialogTwo;
import com.norvevo.mobiletimer.helpers.Duo;
import com.norvevo.mobiletimer.helpers.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimerActivitiesActivity extends AppCompatActivity {
    EditText txtCliente, txtAccion, txtHoraInicio,txtHoraFin, txtDetalle, txtEvento, txtTarea;
    CheckBox chkTarea;
    /**
     * Minutes subtracted from the elapsed time in calcTotalHoras; it is truncated to int only when
     * passed to storage.
     */
    double descuento;
    /**
     * Index of the row currently picked in the action dialog; selectAccion resets it to 0 each
     * time the dialog opens.
     */
    int dialogOption;
    /**
     * acciones and opciones are parallel: opciones[i] is the description of acciones.get(i), so a
     * dialog index maps straight back to its Clasificacion.
     */
    ArrayList<Structures.Clasificacion> acciones;
    String[] opciones;
    /**
     * The code fields are set by lookups or the prefill. nombre, horaInicio, horaFin and notas are
     * filled only in saveRecord, so the save task reads the text as it was when the confirmation
     * dialog opened. tareaConcluida holds "T" or "F".
     */
    String codcliente, codAccion, horaInicio, horaFin, notas, nombre, codevent, tareaConcluida;
    int tareaid;
    /**
     * The id of this object decides create versus edit in the save task; 0 means create.
     */
    Structures.ActividadTimer actividad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_activities);
        txtCliente = (EditText) findViewById(R.id.txtClienteTimerAct);
        txtAccion = (EditText) findViewById(R.id.txtAccionTimerAct);
        txtHoraInicio = (EditText) findViewById(R.id.txtStartTimeTimerAct);
        txtHoraFin = (EditText) findViewById(R.id.txtEndTimeTimerAct);
        txtDetalle = (EditText) findViewById(R.id.txtDetailTimerAct);
        txtEvento = (EditText) findViewById(R.id.txtEventoTimerAct);
        txtTarea = (EditText) findViewById(R.id.txtTareaTimerAct);
        chkTarea = (CheckBox) findViewById(R.id.chkTareaTimerAct);

        descuento = 0;
        // Loaded once per screen; the option labels below are built from this same list so indexes
        // line up.
        acciones = DataManager.getClasificacionDetail(this);
        opciones = new String[acciones.size()];
        for(int i = 0; i < acciones.size(); i++) {
            opciones[i] = acciones.get(i).getDescrip();
        }
        // An empty instance is created first so it stays in place when the intent has no
        // "actividad" bundle or the cast fails, because the exception is swallowed.
        actividad = new Structures.ActividadTimer();
        try{
            actividad = (Structures.ActividadTimer) getIntent().getBundleExtra("actividad").getSerializable("value");
        }catch(Exception ex){}
        if(getIntent().getBooleanExtra("envact", false)){
            txtCliente.setText(actividad.getNombre());
            codcliente = actividad.getCodcliente();
            txtAccion.setText(actividad.getNombreAccion());
            codAccion = actividad.getCodaccion();
            txtDetalle.setText(actividad.getNotas());
            txtEvento.setText(actividad.getNombreEvento());
            codevent = actividad.getCodevent();
            txtTarea.setText(actividad.getNombreTarea());
            tareaid = actividad.getTareaId();
            // String.valueOf turns a null value into "null", so a missing flag leaves the box
            // unchecked instead of throwing. The flag is also copied at the next line because the
            // change listener is not attached yet.
            chkTarea.setChecked(String.valueOf(actividad.getTareaConcluida()).equals("T"));
            tareaConcluida = actividad.getTareaConcluida();
            // A positive id means a stored record is being edited, so its times and discount are
            // kept. Otherwise only the start time is set to now and the end stays blank until
            // stop.
            if(actividad.getId() > 0){
                txtHoraInicio.setText(actividad.getHoraInicio());
                txtHoraFin.setText(actividad.getHoraFin());
                descuento = actividad.getDescuentoMinutos();
            }else{
                txtHoraInicio.setText(actualTime());
            }

        }else {
            txtHoraInicio.setText(actualTime());
            // A fresh form starts with empty codes, task id 0 and the task not done. Validation
            // rejects empty client and action codes.
            codcliente = "";
            codAccion = "";
            codevent = "";
            tareaid = 0;
            tareaConcluida = "F";
            // Unless the configured default action code is "000", that code is preselected and its
            // description shown. If no classification matches, the code is still set but the box
            // stays empty.
            if (!Functions.getAccionDefecto(this).equals("000")) {
                codAccion = Functions.getAccionDefecto(this);
                for (Structures.Clasificacion clas : acciones) {
                    if (clas.getCodigo().equals(codAccion)) {
                        txtAccion.setText(clas.getDescrip());
                        break;
                    }
                }
            }
        }
        // Instanciando el FAB1
        FloatingActionButton fabStop = (FloatingActionButton) findViewById(R.id.fabStopTimerAct);
        // The three buttons run the same handlers as the matching menu items.
        fabStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stopRecord();
            }
        });
        // Instanciando el FAB2
        FloatingActionButton fabSave = (FloatingActionButton) findViewById(R.id.fabSaveTimerAct);
        fabSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveRecord();
            }
        });
        // Instanciando el FAB3
        FloatingActionButton fabCancel = (FloatingActionButton) findViewById(R.id.fabCancelTimerAct);
        fabCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelRecord();
            }
        });
        // ------------------- ON DOUBLE TAP  ---------------------------
        final GestureDetector gestureDetectorOne = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent intent = new Intent(getApplicationContext(), BusquedaActivity.class);
                intent.putExtra("lista", "CLIENTE");
                startActivityForResult(intent, 1);
                return true;
            }
        });
        final GestureDetector gestureDetectorTwo = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                selectAccion();
                return true;
            }
        });
        final GestureDetector gestureDetectorThree = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent intent = new Intent(getApplicationContext(), BusquedaActivity.class);
                intent.putExtra("lista", "EVENTO");
                // Passes the currently selected client code, which is empty if no client has been
                // picked yet.
                intent.putExtra("ccli", codcliente);
                startActivityForResult(intent, 2);
                return true;
            }
        });
        final GestureDetector gestureDetectorFour = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent intent = new Intent(getApplicationContext(), BusquedaActivity.class);
                intent.putExtra("lista", "TAREA");
                startActivityForResult(intent, 3);
                return true;
            }
        });
        // Asignacion del Gesture a los EditText
        txtCliente.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorOne.onTouchEvent(event);
            }
        });
        txtAccion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorTwo.onTouchEvent(event);
            }
        });
        txtEvento.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorThree.onTouchEvent(event);
            }
        });
        txtTarea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetectorFour.onTouchEvent(event);
            }
        });

        // Keeps tareaConcluida in step with the box so the save task sends "T" or "F".
        chkTarea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tareaConcluida = (isChecked) ? "T" : "F";
            }
        });

        //habilita el botomn atras
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_timer_activities, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Stop, save and cancel mirror the floating buttons; the discount is reachable only from
        // this menu.
        if (id == R.id.action_stopRecord) {
            stopRecord();
            return true;
        }
        if (id == R.id.action_saveRecord) {
            saveRecord();
            return true;
        }
        if (id == R.id.action_cancelRecord) {
            cancelRecord();
            return true;
        }
        if (id == R.id.action_addDiscountRecord) {
            addDiscount();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as cancel instead of closing at once.
        cancelRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Each result carries a Duo whose first value is the code and second the display text. A
        // cancelled search leaves the fields unchanged. The request codes differ, so at most one
        // branch runs.
        if(requestCode == 1 && resultCode == RESULT_OK){
            Duo res = (Duo) data.getBundleExtra("item").getSerializable("value");
            txtCliente.setText(res.getSecond().toString());
            codcliente = res.getFirst().toString();
        }if(requestCode == 2 && resultCode == RESULT_OK){
            Duo res = (Duo) data.getBundleExtra("item").getSerializable("value");
            txtEvento.setText(res.getSecond().toString());
            codevent = res.getFirst().toString();
        }if(requestCode == 3 && resultCode == RESULT_OK){
            Duo res = (Duo) data.getBundleExtra("item").getSerializable("value");
            txtTarea.setText(res.getSecond().toString());
            // Task ids are stored as int, so a non-numeric first value would throw
            // NumberFormatException here.
            tareaid = Integer.parseInt(res.getFirst().toString());
        }
    }

    private void stopRecord(){
        // Only the end time is stamped; pressing stop again overwrites it with the newer time.
        txtHoraFin.setText(actualTime());
    }

    private void saveRecord(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¿Desea finalizar este proceso?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new savingProcess().execute();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // These snapshots are taken while the dialog is being shown, before the user confirms; the
        // code fields stay live.
        nombre = txtCliente.getText().toString();
        horaInicio = txtHoraInicio.getText().toString();
        horaFin = txtHoraFin.getText().toString();
        notas = txtDetalle.getText().toString();

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void cancelRecord(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¿Esta seguro que desea cancelar este proceso?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes without saving; anything entered is discarded.
                finish();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void selectAccion() {
        // Starting at 0 preselects the first option, so confirming without tapping picks
        // acciones.get(0).
        dialogOption = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acciones");

        builder.setSingleChoiceItems(opciones, dialogOption,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogOption = which;

                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtAccion.setText(acciones.get(dialogOption).getDescrip());
                        codAccion = acciones.get(dialogOption).getCodigo();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void addDiscount(){
        // The dialog is shown before its views are looked up, and the box is prefilled with the
        // current discount, for example "0.0" on a new form.
        final CustomDialogTwo dialog = new CustomDialogTwo(this);
        dialog.setTitle("Descuento en Minutos");
        dialog.show();
        Button yes = (Button) dialog.findViewById(R.id.btn_ok2);
        final EditText txt = (EditText) dialog.findViewById(R.id.txtDialogCodigoProducto);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = txt.getText().toString();
                try {
                    // Text that does not parse, such as an empty box, resets the discount to 0
                    // rather than keeping the old value.
                    descuento = Double.parseDouble(val);
                } catch (Exception ex) {
                    descuento = 0;
                }
                dialog.dismiss();
            }
        });
        txt.setInputType(InputType.TYPE_CLASS_NUMBER);
        txt.setText(String.valueOf(descuento));
    }

    private String actualTime(){
        // Gives 24-hour text such as "09:05", the "H:M" shape that calcTotalHoras splits on the
        // last colon.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        return df.format(cal.getTime());
    }

    private void showMessage(String msj){
        Toast.makeText(this,msj, Toast.LENGTH_LONG).show();
    }

    /**
     * Metodo que agrupa los resultados de las validaciones
     * de los campos del formulario
     * @return si todo fue correcto devuelve un true de lo contrario false
     */
    private boolean validarInformacion(){
        // Name, client and action codes, both times and notes must all be non-empty. Event and
        // task are optional, and one failure is enough to return false.
        boolean res = true;
        // Validación de los campos de texto
        if(nombre.equals(""))
            res = false;
        if(codcliente.equals(""))
            res = false;
        if(codAccion.equals(""))
            res = false;
        if(horaInicio.equals(""))
            res = false;
        if(horaFin.equals(""))
            res = false;
        if(notas.equals(""))
            res = false;

        // Devuelve check de la validación
        return res;
    }

    private double calcTotalHoras(){
        // Hours and minutes are subtracted separately. For 22:30 to 01:15 this gives difHoras -21
        // and difMinutos -15, a total of -1275. Text that is not a number here throws, and the
        // save task reports the error.
        double difHoras = Integer.parseInt(horaFin.substring(0, horaFin.lastIndexOf(":"))) - Integer.parseInt(horaInicio.substring(0, horaInicio.lastIndexOf(":")));
        double difMinutos = Integer.parseInt(horaFin.substring(horaFin.lastIndexOf(":") + 1)) - Integer.parseInt(horaInicio.substring(horaInicio.lastIndexOf(":") + 1));
        // A negative total means the end falls after midnight, so one day is added: -21 + 24 = 3
        // and 180 - 15 = 165 minutes. With a discount of 15 the result is (165 - 15) / 60 = 2.5.
        // Equal times give 0.
        if ((difHoras * 60) + difMinutos < 0)
            difHoras += 24; // Terminada despues de la medianoche
        double res = ((difHoras * 60) + difMinutos - descuento) / 60;
        return res;
    }

    /**
     * Runs validation and storage off the UI thread. onPostExecute then shows the resulting
     * message as a toast on the UI thread.
     */
    private class savingProcess extends AsyncTask<Void, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String msj;
            // Validation reads the snapshots taken in saveRecord, so it checks what was on screen
            // when saving was requested.
            if(validarInformacion()){
                try{
                    int user_id = Functions.getUserId(getApplicationContext());
                    int id = actividad.getId();
                    int actualizado;
                    // Creation returns an int where 0 means failure, while editing returns a
                    // boolean mapped to 1 or 0. Either failure is turned into an exception so both
                    // share the catch below.
                    if(id == 0){
                        // The hours use the double discount, but the stored minutes value is
                        // truncated to int.
                        actualizado = DataManager.createTimerRecord(getApplicationContext(), user_id, codcliente, codAccion, horaInicio, horaFin, notas, nombre, calcTotalHoras(), (int)descuento, codevent, tareaid, tareaConcluida);
                        if(actualizado == 0)
                            throw  new Exception("Ha ocurrido un error durante la creacion de la actividad");
                    } else {
                        actualizado = DataManager.editTimerRecord(getApplicationContext(), id,codcliente, codAccion, horaInicio, horaFin, notas, nombre, calcTotalHoras(), (int)descuento, codevent, tareaid, tareaConcluida) ? 1 : 0;
                        if(actualizado == 0)
                            throw  new Exception("Ha ocurrido un error durante la modificacion de la actividad");
                    }

                    msj = "Proceso finalizado exitosamente";
                    // On success finish is requested before returning; the message is still shown
                    // by onPostExecute.
                    finish();
                } catch (Exception ex){
                    // Any failure, including a storage error or a time that does not parse, ends
                    // here. The screen stays open so the user can correct it.
                    msj = "Error: " + ex.toString();
                }
            } else {
                msj = "Error: Falta informacion por colocar en el formulario";
            }
            return msj;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showMessage(s);
        }
    }

}
