package com.dorlato.padesa.amposta.models;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID: adding or removing fields keeps older streams
 * readable, but retyping a field such as position makes them fail to load.
 */
public class Operaciones implements Serializable{

    private static final long serialVersionUID = -5435670920302756945L;
    private String opd_operacion = "";
    private String codOperaciones = "";
    private String Operaciones = "";
    private String Resultado = "";
    private String ope_tipo= "";
    /**
     * Resultado and ResultadoNro are separate strings, and setting one leaves the other unchanged.
     */
    private String ResultadoNro = "";
    private String id = "";
    /**
     * position defaults to 0 and the constructor always sets it. No range is enforced, so a
     * negative value is stored as given.
     */
    private int position = 0;

    /**
     * The seven String arguments are mutually assignable, so keep this order: id, opd_operacion,
     * codOperaciones, Operaciones, Resultado, ResultadoNro, ope_tipo.
     */
    public Operaciones (String id, String opd_operacion, String codOperaciones, String Operaciones, String Resultado, String ResultadoNro, String ope_tipo, int position)
    {
        setId(id);
        setOpd_operacion(opd_operacion);
        setCodOperaciones(codOperaciones);
        setOperaciones (Operaciones);
        setResultado(Resultado);
        setResultadoNro (ResultadoNro);
        setOpe_tipo(ope_tipo);
        setPosition(position);
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(int position) {this.position = position;}


    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the ope_tipo
     */
    public String getOpe_tipo() {
        return ope_tipo;
    }

    /**
     * @param ope_tipo the ope_tipo to set
     */
    public void setOpe_tipo(String ope_tipo) {
        this.ope_tipo = ope_tipo;
    }

    /**
     * @return the opd_operacion
     */
    public String getOpd_operacion() {
        return opd_operacion;
    }

    /**
     * @param opd_operacion the opd_operacion to set
     */
    public void setOpd_operacion(String opd_operacion) {
        this.opd_operacion = opd_operacion;
    }
    public void setCodOperaciones(String codOperaciones) {
        this.codOperaciones = codOperaciones;
    }
    /**
     * @return the codOperaciones
     */
    public String getCodOperaciones() {
        return codOperaciones;
    }
    /**
     * @param Operaciones the Operaciones to set
     */
    public void setOperaciones(String Operaciones) {
        this.Operaciones = Operaciones;
    }
    /**
     * @param Resultado the Resultado to set
     */
    public void setResultado(String Resultado) {
        this.Resultado = Resultado;
    }
    /**
     * @return the Operaciones
     */
    public String getOperaciones() {
        return Operaciones;
    }
    /**
     * @return the Resultado
     */
    public String getResultado() {
        return Resultado;
    }

    /**
     * @param ResultadoNro the ResultadoNro to set
     */
    public void setResultadoNro(String ResultadoNro) {
        this.ResultadoNro = ResultadoNro;
    }

    /**
     * @return the ResultadoNro
     */
    public String getResultadoNro() {
        return ResultadoNro;
    }

}
