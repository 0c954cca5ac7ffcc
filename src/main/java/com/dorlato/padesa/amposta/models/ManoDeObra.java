package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * fecha, desde and hasta are plain strings. No date or time format is checked here, and the caller
 * decides whether desde comes before hasta.
 */
public class ManoDeObra implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;
    private String usuario = "";
    private String nombre_usuario = "";
    private String fecha = "";
    private String desde = "";
    private String hasta = "";
    private String idremoto = "";
    private long idlocal = 0;


    /**
     * Six String arguments come before the long idlocal. Swapping two of them, for example desde
     * and hasta, compiles without error.
     */
    public ManoDeObra (String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto, long idlocal)
    {
        setUsuario(usuario);
        setNombre_usuario(nombre_usuario);
        setFecha (fecha);
        setDesde (desde);
        setHasta (hasta);
        setIdremoto(idremoto);
        setIdlocal(idlocal);
    }


    /**
     * idlocal defaults to 0 and is a long, not a String as in Gastos and Equipos.
     */
    public long getIdlocal() {return idlocal;}

    public void setIdlocal(long idlocal) {
        this.idlocal = idlocal;
    }

    /**
     * @param idremoto the idremoto to set
     */
    public void setIdremoto(String idremoto) {
        this.idremoto = idremoto;
    }

    /**
     * @return the idremoto
     */
    public String getIdremoto() {
        return idremoto;
    }

    /**
     * @param usuario the usuario to set
     */
    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    /**
     * @param fecha the fecha to set
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * @param desde the desde to set
     */
    public void setDesde(String desde) {
        this.desde = desde;
    }

    /**
     * @param hasta the hasta to set
     */
    public void setHasta(String hasta) {
        this.hasta = hasta;
    }


    /**
     * @return the usuario
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * @return the fecha
     */
    public String getFecha() {
        return fecha;
    }

    /**
     * @return the desde
     */
    public String getDesde() {
        return desde;
    }

    /**
     * @return the hasta
     */
    public String getHasta() {
        return hasta;
    }

    /**
     * @return the nombre_usuario
     */
    public String getNombre_usuario() {
        return nombre_usuario;
    }

    /**
     * @param nombre_usuario the nombre_usuario to set
     */
    public void setNombre_usuario(String nombre_usuario) {
        this.nombre_usuario = nombre_usuario;
    }
}
