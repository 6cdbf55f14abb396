/*
 * A form screen for creating or editing a task with a client, an assigned employee, a priority,
 * notes and a due date, saved through a database call. onCreate fills the fields from a serialized
 * task when the "envact" extra is true, otherwise it starts blank with today's date. Double taps
 * open pickers: a search screen for client or employee (results arrive in onActivityResult), a
 * priority dialog or a date dialog. Each picker stores a code in a field next to the visible
 * label. Saving asks for confirmation, then savingProcess validates and creates or edits the
 * record in the background and shows the outcome as a toast.
 */
package com.norvevo.mobiletimer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.norvevo.mobiletimer.database.DataManager;
import com.norvevo.mobiletimer.database.Structures;
import com.norvevo.mobiletimer.helpers.BusquedaActivity;
import com.norvevo.mobiletimer.helpers.Duo;
import com.norvevo.mobiletimer.helpers.Functions;
import com.norvevo.mobiletimer.helpers.StringManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TareasActivity extends AppCompatActivity {
    /**
     * Kept so the anonymous gesture listeners can pass the activity itself as the date dialog's
     * context.
     */
    Activity mActivity = this;
    EditText txtCliente, txtPrioridad, txtDetalle, txtEmpleado, txtFechaLimite;
    Structures.Tarea tarea;
    /**
     * The cod* fields and prioridad hold the codes that get saved, while the EditTexts show only
     * labels; fechaLimite is always kept as yyyy-MM-dd for the database call and the date picker.
     */
    String nombre, notas, codcliente, codEmpleado, prioridad, fechaLimite;
    ArrayList<Duo> prioridades;
    String[] opciones;
    /**
     * Index of the row chosen in the priority dialog, used as an index into prioridades.
     */
    int dialogOption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tareas);
        txtCliente = (EditText)findViewById(R.id.txtClienteTareas);
        txtEmpleado = (EditText)findViewById(R.id.txtEmpleadoTareas);
        txtPrioridad = (EditText)findViewById(R.id.txtPrioridadTareas);
        txtDetalle = (EditText)findViewById(R.id.txtDetailTareas);
        txtFechaLimite = (EditText)findViewById(R.id.txtFechaTareas);
        // If the "tarea" bundle extra is missing, the cast below throws and the exception is
        // ignored, so tarea keeps this fresh instance and its transacid decides create versus edit
        // on save.
        tarea = new Structures.Tarea();
        try{
            tarea = (Structures.Tarea) getIntent().getBundleExtra("tarea").getSerializable("value");
        }catch (Exception e){}
        // Edit mode copies the stored codes along with their labels, so a task that is saved again
        // without changes still passes validation.
        if(getIntent().getBooleanExtra("envact",false)){
            txtCliente.setText(tarea.getNombre());
            codcliente = tarea.getNumEntidad();
            txtEmpleado.setText(tarea.getNombreEncargado());
            codEmpleado = tarea.getCodemp();
            txtPrioridad.setText(tarea.getPrioridadDescription());
            prioridad = tarea.getPrioridad();
            txtDetalle.setText(tarea.getNotas());
            txtFechaLimite.setText(Functions.dateToString(tarea.getFechaLimite()));
            fechaLimite = Functions.dateToString(tarea.getFechaLimite(),"yyyy-MM-dd");
        }else{
            // Empty codes mean "not chosen yet"; validarInformacion rejects any of them that stays
            // empty.
            codcliente = "";
            codEmpleado = "";
            prioridad = "";
            txtFechaLimite.setText(Functions.dateToString(Calendar.getInstance().getTime()));
            fechaLimite = Functions.dateToString(Calendar.getInstance().getTime(),"yyyy-MM-dd");
        }
        // The codes "1", "2" and "3" are what gets saved; opciones repeats the labels in the same
        // order, so a dialog row index maps straight back to its Duo.
        prioridades = new ArrayList<>();
        prioridades.add(new Duo("1","Alta"));
        prioridades.add(new Duo("2","Media"));
        prioridades.add(new Duo("3","Baja"));
        opciones = new String[3];
        for(int i = 0; i < prioridades.size();i++){
            opciones[i] = prioridades.get(i).getSecond().toString();
        }
        FloatingActionButton fabSave = (FloatingActionButton)findViewById(R.id.fabSaveTareas);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecord();
            }
        });
        FloatingActionButton fabCancel = (FloatingActionButton)findViewById(R.id.fabCancelTareas);
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRecord();
            }
        });
        // Each field gets its own detector, and only a double tap acts; its listener returns true
        // to mark the gesture consumed.
        final GestureDetector gestureDetectorOne = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                Intent intent = new Intent(getApplicationContext(), BusquedaActivity.class);
                intent.putExtra("lista", "CLIENTE");
                // Request code 1 marks a client pick and 2 an employee pick; onActivityResult
                // relies on these numbers to tell them apart.
                startActivityForResult(intent,1);
                return true;
            }
        });
        final GestureDetector gestureDetectorTwo = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                selectPrioridad();
                return true;
            }
        });
        final GestureDetector gestureDetectorThree = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                Intent intent = new Intent(getApplicationContext(), BusquedaActivity.class);
                intent.putExtra("lista", "EMPLEADO");
                startActivityForResult(intent,2);
                return true;
            }
        });
        final GestureDetector gestureDetectorFour = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // The picker opens on the current fechaLimite by slicing yyyy-MM-dd: characters
                // 0–3 give the year, 5–6 the month and 8 onward the day. The month has 1
                // subtracted because DatePickerDialog months count from zero, so "03" becomes 2.
                DatePickerDialog dpd = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, so the picker's month is passed unchanged and only the year is
                        // offset.
                        Date f = new Date(year - 1900, month, dayOfMonth);
                        txtFechaLimite.setText(Functions.dateToString(f));
                        fechaLimite = Functions.dateToString(f,"yyyy-MM-dd");
                    }
                },Integer.parseInt(fechaLimite.substring(0,4)),Integer.parseInt(fechaLimite.substring(5, 7)) - 1,Integer.parseInt(fechaLimite.substring(8)));
                dpd.show();
                return true;
            }
        });
        // Without these listeners the detectors would never see touches, because a GestureDetector
        // only reacts to events fed into it.
        txtCliente.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorOne.onTouchEvent(motionEvent);
            }
        });
        txtPrioridad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorTwo.onTouchEvent(motionEvent);
            }
        });
        txtEmpleado.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorThree.onTouchEvent(motionEvent);
            }
        });
        txtFechaLimite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetectorFour.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the cancel button instead of closing
        // the screen at once.
        cancelRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen returns a Duo inside the "item" bundle: first is the code to save,
        // second the label to show. A cancelled search leaves the earlier choice in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Duo cliente = (Duo) data.getBundleExtra("item").getSerializable("value");
            txtCliente.setText(cliente.getSecond().toString());
            codcliente = cliente.getFirst().toString();
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Duo empleado = (Duo) data.getBundleExtra("item").getSerializable("value");
            txtEmpleado.setText(empleado.getSecond().toString());
            codEmpleado = empleado.getFirst().toString();
        }
    }

    private void saveRecord(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("¿Desea finalizar este proceso?");
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new savingProcess().execute();
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Client name and notes are read when the dialog opens, not when it is confirmed; the
        // background task reads these fields rather than the views.
        nombre = txtCliente.getText().toString();
        notas = txtDetalle.getText().toString();
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The screen closes only after confirmation and returns no result to its caller.
     */
    private void cancelRecord(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("¿Esta seguro que desea cancelar este proceso?");
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void selectPrioridad() {
        // Reset on every open, so the first row ("Alta") is preselected; confirming without
        // tapping a row stores code "1".
        dialogOption = 0;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Prioridad");
        alertDialogBuilder.setSingleChoiceItems(opciones,dialogOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogOption = which;
            }
        });
        alertDialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label goes to the field and the matching code to prioridad, both
                        // taken from the same index so they stay paired.
                        txtPrioridad.setText(prioridades.get(dialogOption).getSecond().toString());
                        prioridad = prioridades.get(dialogOption).getFirst().toString();
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Every check runs even after one fails; all five values must be non-empty. fechaLimite is not
     * checked because onCreate and the date picker always set it.
     */
    private boolean validarInformacion(){
        boolean res = true;
        if(nombre.equals("")) res = false;
        if(codcliente.equals("")) res = false;
        if(codEmpleado.equals("")) res = false;
        if(prioridad.equals("")) res = false;
        if(notas.equals("")) res = false;

        return res;
    }

    private void showMessage(String msj){
        Toast.makeText(this,msj,Toast.LENGTH_LONG).show();
    }

    /**
     * Validation and the database call run in doInBackground, off the UI thread; the resulting
     * message is shown in onPostExecute on the UI thread.
     */
    private class savingProcess extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() { super.onPreExecute(); }
        @Override
        protected String doInBackground(Void... voids) {
            String msj;
            if(validarInformacion()){
                try{
                    int userId = Functions.getUserId(getApplicationContext());
                    int recordId = tarea.getTransacid();
                    // A transacid of 0 selects the create query; any other value edits that
                    // record.
                    if(recordId == 0){
                        ArrayList<Structures.DbRecord> recs = DataManager.genericSelectOnBackGround(getApplicationContext(), StringManager.crearTarea(userId,codcliente,nombre,notas,codEmpleado,fechaLimite,prioridad));
                        // On create, any returned row counts as success; an empty result is turned
                        // into an exception so the catch below reports it.
                        if(recs.size()>0){

                        }else{
                            throw new Exception("Ha ocurrido un error durante la creacion de la actividad");
                        }
                    }else{
                        ArrayList<Structures.DbRecord> recs = DataManager.genericSelectOnBackGround(getApplicationContext(), StringManager.editarTarea(recordId,codcliente,nombre,notas,codEmpleado,fechaLimite,prioridad));
                        if(recs.size()>0){
                            // On edit, the first column of the first returned row acts as a
                            // status: "0" means the update failed, any other value counts as
                            // success.
                            if(recs.get(0).getCampos().get(0).getValor().toString().equals("0"))
                                throw new Exception("Ha ocurrido un error durante la modificacion de la actividad");
                        }else{
                            throw new Exception("Ha ocurrido un error durante la modificacion de la actividad");
                        }
                    }
                    msj = "Proceso finalizado exitosamente";
                    // finish is called before the message is returned, so the toast can still
                    // appear after this screen has closed.
                    finish();
                }catch (Exception e){
                    // Failures from either query, and from the user id lookup, end up here, with
                    // the exception text added to the message shown.
                    msj = "Error: " + e.toString();
                }
            }else{
                msj = "Error: Falta informacion por colocar en el formulario";
            }
            return msj;
        }
        @Override
        protected void onPostExecute(String msj) {
            super.onPostExecute(msj);
            showMessage(msj);
        }
    }
}
