package com.dorlato.padesa.amposta.models;

/**
 * One machine line of a preventive order (table diamedi), kept as a snapshot while the lines are
 * refreshed from the server. Only the fields the merge reads are kept.
 */
public class Diamedi {

    public String equipo, revisado, dim_diario, dim_comentarios;

    public Diamedi(String equipo, String nombre, String situacion, String revisado, String dim_numero, String dim_diario, String dim_comentarios, String ope_gama)
    {
        this.equipo = equipo;
        this.revisado = revisado;
        this.dim_diario = dim_diario;
        this.dim_comentarios = dim_comentarios;
    }
}
