/*
 * Turns a SOAP response into typed lists of classifications, clients, events or generic database
 * records. Each method accepts either a Vector of SoapObject rows or a single SoapObject. It
 * builds one structure per row through that structure's constructor and returns the resulting
 * list, which may be empty.
 */
package com.norvevo.mobiletimer.database;

import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Deserialization {
    public static ArrayList<Structures.Clasificacion> clasificacionesDeserialization(Object object){
        ArrayList<Structures.Clasificacion> lstClasificaciones = new ArrayList<>();
        Structures.Clasificacion clasi;
        Vector clasificaciones;
        try{
            // The cast to Vector serves as the type test: a single SoapObject response makes it
            // throw ClassCastException, and the outer catch wraps that object as a one-element
            // list.
            clasificaciones = (Vector)object;
            // Any failure inside the loop, such as a non-SoapObject element or a constructor that
            // throws, stops reading and keeps the rows already added. A null response passes the
            // Vector cast, then size() throws here, so null yields an empty list.
            try{
                for(int i=0;i<clasificaciones.size();i++){
                    SoapObject teResp = (SoapObject)clasificaciones.get(i);

                    clasi = new Structures.Clasificacion(teResp);
                    lstClasificaciones.add(clasi);
                }
            }catch (Exception e){

            }
        }catch (Exception e){
            // A response that is neither a Vector nor a SoapObject throws ClassCastException from
            // here to the caller.
            SoapObject teResp = (SoapObject)object;

            clasi = new Structures.Clasificacion(teResp);
            lstClasificaciones.add(clasi);
        }

        return lstClasificaciones;
    }

    /**
     * Same Vector-or-single pattern as above, producing Cliente rows.
     */
    public static ArrayList<Structures.Cliente> clientesDeserialization(Object object){
        ArrayList<Structures.Cliente> lstClientes = new ArrayList<>();
        Structures.Cliente cliente;
        Vector clientes;
        try{
            clientes = (Vector)object;
            try{
                for(int i=0;i<clientes.size();i++){
                    SoapObject teResp = (SoapObject)clientes.get(i);

                    cliente = new Structures.Cliente(teResp);
                    lstClientes.add(cliente);
                }
            }catch (Exception e){

            }
        }catch (Exception e){
            SoapObject teResp = (SoapObject)object;

            cliente = new Structures.Cliente(teResp);
            lstClientes.add(cliente);
        }

        return lstClientes;
    }

    /**
     * Same pattern, producing Evento rows.
     */
    public static ArrayList<Structures.Evento> eventosDeserialization(Object object){
        ArrayList<Structures.Evento> lstEventos = new ArrayList<>();
        Structures.Evento evento;
        Vector eventos;
        try{
            eventos = (Vector)object;
            try{
                for(int i=0;i<eventos.size();i++){
                    SoapObject teResp = (SoapObject)eventos.get(i);

                    evento = new Structures.Evento(teResp);
                    lstEventos.add(evento);
                }
            }catch (Exception e){

            }
        }catch (Exception e){
            SoapObject teResp = (SoapObject)object;

            evento = new Structures.Evento(teResp);
            lstEventos.add(evento);
        }

        return lstEventos;
    }

    /**
     * Same pattern, producing generic DbRecord rows from any result set.
     */
    public static ArrayList<Structures.DbRecord> genericDeserialization(Object object){
        ArrayList<Structures.DbRecord> lstRows = new ArrayList<>();
        Structures.DbRecord registro;
        Vector rows;

        try{
            rows = (Vector)object;
            try{
                for(int i=0;i<rows.size();i++){
                    SoapObject teResp = (SoapObject)rows.get(i);

                    registro = new Structures.DbRecord(teResp);
                    lstRows.add(registro);
                }
            }catch (Exception e){

            }
        }catch (Exception e){
            SoapObject teResp = (SoapObject)object;

            registro = new Structures.DbRecord(teResp);
            lstRows.add(registro);
        }

        return lstRows;
    }
}
