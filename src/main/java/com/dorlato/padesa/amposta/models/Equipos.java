package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID: adding or removing fields keeps older streams
 * readable, but changing a field's type makes them fail to load.
 */
public class Equipos implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;

    private String equipo = "";
    private String nequipo = "";
    private String situacion = "";
    private String dim_numero = "";
    private String dim_diario = "";
    private String idlocal = "";
    private String dim_fecha_revisado = "";
    private String ope_gama= "";

    /**
     * @param ope_gama the ope_gama to set
     */
    public void setOpe_gama(String ope_gama) {
        this.ope_gama = ope_gama;
    }

    /**
     * @return the ope_gama
     */
    public String getOpe_gama() {
        return ope_gama;
    }

    /**
     * @return the idlocal
     */
    public String getIdlocal() {
        return idlocal;
    }

    /**
     * @param idlocal the idlocal to set
     */
    public void setIdlocal(String idlocal) {
        this.idlocal = idlocal;
    }

    /**
     * @param dim_fecha_revisado the dim_fecha_revisado to set
     */
    public void setDimFechaRevisado(String dim_fecha_revisado) {
        this.dim_fecha_revisado = dim_fecha_revisado;
    }

    /**
     * @return the dim_fecha_revisado
     */
    public String getDim_fecha_revisado() {
        return dim_fecha_revisado;
    }

    /**
     * @return the dim_diario
     */
    public String getDim_diario() {
        return dim_diario;
    }

    /**
     * @param dim_diario the dim_diario to set
     */
    public void setDim_diario(String dim_diario) {
        this.dim_diario = dim_diario;
    }

    private String revisado = "";

    /**
     * Argument order differs from field declaration order, and all nine are Strings, so a swapped
     * argument compiles without error. Each value goes through its setter, and a null argument
     * replaces the empty-string default with null.
     */
    public Equipos (String idlocal, String equipo, String nequipo, String situacion, String revisado, String dim_numero, String dim_diario, String dim_fecha_revisado, String ope_gama)
    {
        setIdlocal(idlocal);
        setEquipo(equipo);
        setNequipo (nequipo);
        setSituacion (situacion);
        setRevisado(revisado);
        setDim_numero(dim_numero);
        setDim_diario(dim_diario);
        setDimFechaRevisado(dim_fecha_revisado);
        setOpe_gama(ope_gama);
    }

    /**
     * @return the equipo
     */
    public String getEquipo() {
        return equipo;
    }

    /**
     * @return the nequipo
     */
    public String getNequipo() {
        return nequipo;
    }
    /**
     * @param equipo the equipo to set
     */
    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    /**
     * @param nequipo the nequipo to set
     */
    public void setNequipo(String nequipo) {
        this.nequipo = nequipo;
    }

    public String getSituacion() {
        return situacion;
    }

    public String getRevisado(){
        return revisado;
    }
    /**
     * @param situacion the situacion to set
     */
    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    /**
     * @param revisado the revisado to set
     */
    public void setRevisado (String revisado) {
        this.revisado= revisado;
    }

    /**
     * @return the dim_numero
     */
    public String getDim_numero() {
        return dim_numero;
    }
    /**
     * @param dim_numero the dim_numero to set
     */
    public void setDim_numero (String dim_numero) { this.dim_numero = dim_numero;
    }


}
