/*
 * Holds a notice read from the server as read-only values, apart from two setters. avi_estado and
 * avi_visto can be changed in place after construction. Only 15 of the 43 constructor arguments
 * are kept. Callers must pass arguments in the exact order, because nearly all are Strings and a
 * swap still compiles.
 */
package com.dorlato.padesa.amposta.models;

/**
 * A notice as listed from the server (urgent, stopped and traceability lists). The constructor is
 * positional: the slots callers always fill with "" are named after the Avisos columns and not
 * kept. Values may be null (horasTrabajadas is null in the urgent and stop lists).
 */
public class Correctivo {

    /**
     * These "" defaults are overwritten by the constructor, including when it is given null.
     */
    private String _id = "";
    private String avi_codigo = "";
    private String avi_fecha = "";
    private String avi_averia = "";
    private String avi_operario = "";
    private String avi_estado = "";
    private String avi_maquina = "";
    private String avi_visto = "";
    private String avi_llmador = "";
    private String horasTrabajadas = "";
    private String estructura = "";
    private String maquina = "";
    private String averia = "";
    private String avi_accioncorr = "";
    private String avi_accioncorrtexto = "";

    /**
     * Takes 43 arguments. The int posicion (37th) and every slot not stored below are dropped, so
     * their values cannot be read back.
     */
    public Correctivo(String _id, String avi_codigo, String avi_nempresa, String avi_nedificio, String avi_nins,
                      String avi_nmaquina, String avi_serie, String avi_domicilio, String avi_fecha, String avi_averia,
                      String avi_urgencia, String avi_situacion, String avi_marca, String avi_modelo, String avi_poblacion,
                      String avi_fechar, String avi_reparado, String avi_numero, String avi_email, String avi_operario,
                      String avi_sec, String avi_estado, String avi_firmado, String avi_tipo, String avi_subtipo,
                      String avi_fechap, String avi_maquina, String avi_nequipo, String avi_maqcodigoint, String avi_observaciones,
                      String avi_visto, String avi_nestructura, String avi_tipo_departamento, String avi_llmador, String avi_categoria,
                      String avi_descripcion, int posicion, String horasTrabajadas, String estructura, String maquina,
                      String averia, String avi_accioncorr, String avi_accioncorrtexto)
    {
        this._id = _id;
        this.avi_codigo = avi_codigo;
        this.avi_fecha = avi_fecha;
        this.avi_averia = avi_averia;
        this.avi_operario = avi_operario;
        this.avi_estado = avi_estado;
        // avi_maquina is the 27th argument; the separate maquina field comes from the 40th.
        this.avi_maquina = avi_maquina;
        this.avi_visto = avi_visto;
        this.avi_llmador = avi_llmador;
        this.horasTrabajadas = horasTrabajadas;
        this.estructura = estructura;
        this.maquina = maquina;
        // averia is the 41st argument and is separate from avi_averia, the 10th.
        this.averia = averia;
        this.avi_accioncorr = avi_accioncorr;
        this.avi_accioncorrtexto = avi_accioncorrtexto;
    }

    public String get_id() { return _id; }

    public String getAvi_codigo() { return avi_codigo; }

    public String getAvi_fecha() { return avi_fecha; }

    public String getAvi_averia() { return avi_averia; }

    public String getAvi_operario() { return avi_operario; }

    public String getAvi_estado() { return avi_estado; }

    /**
     * Changes the status of this object only; nothing here writes it anywhere else.
     */
    public void setAvi_estado(String avi_estado) { this.avi_estado = avi_estado; }

    public String getAvi_maquina() { return avi_maquina; }

    public String getAvi_visto() { return avi_visto; }

    /**
     * Changes the seen flag of this object only.
     */
    public void setAvi_visto(String avi_visto) { this.avi_visto = avi_visto; }

    /**
     * @return the responsible person (shown as "responsable")
     */
    public String getAvi_llmador() { return avi_llmador; }

    /**
     * Returns whatever was passed, which may be null.
     */
    public String getHorasTrabajadas() { return horasTrabajadas; }

    public String getEstructura() { return estructura; }

    public String getMaquina() { return maquina; }

    public String getAveria() { return averia; }

    public String getAvi_accioncorr() { return avi_accioncorr; }

    /**
     * Last of the 43 arguments; empty for every CorrectivoTrazabilidad.
     */
    public String getAvi_accioncorrtexto() { return avi_accioncorrtexto; }
}
