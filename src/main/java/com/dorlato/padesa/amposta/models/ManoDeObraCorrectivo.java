package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Matches ManoDeObra field for field but is a separate type. Converting between the two means
 * copying each value. Time fields are unvalidated strings.
 */
public class ManoDeObraCorrectivo implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;
    private long idlocal = 0;
    private String usuario = "";
    private String nombre_usuario = "";
    private String fecha = "";
    private String desde = "";
    private String hasta = "";
    private String idremoto = "";


    /**
     * Parameter order matches ManoDeObra, with idlocal last even though it is the first field
     * declared. The other arguments are all Strings, so swapped arguments compile.
     */
    public ManoDeObraCorrectivo (String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto, long idlocal )
    {
        setIdlocal(idlocal);
        setUsuario(usuario);
        setNombre_usuario(nombre_usuario);
        setFecha (fecha);
        setDesde (desde);
        setHasta (hasta);
        setIdremoto(idremoto);
    }


    /**
     * idlocal starts at 0 until set, so a stored 0 cannot be told apart from a value never
     * assigned.
     */
    public long getIdlocal() {return idlocal;}

    public void setIdlocal(long idlocal) {
        this.idlocal = idlocal;
    }

    /**
     * @return the idremoto
     */
    public String getIdremoto() {
        return idremoto;
    }

    /**
     * @param idremoto the idremoto to set
     */
    public void setIdremoto(String idremoto) {
        this.idremoto = idremoto;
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
