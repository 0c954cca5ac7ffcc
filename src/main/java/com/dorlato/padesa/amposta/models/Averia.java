package com.dorlato.padesa.amposta.models;

/**
 * A fault type (incidencias_averia: iav_id, iav_nombre) offered in a pick list.
 */
public class Averia {

    private String codigo = "";
    private String nombre = "";

    public Averia(String codigo, String nombre)
    {
        this.codigo = codigo;
        this.nombre = nombre;
    }

    public String getCodigo() { return codigo; }

    public String getNombre() { return nombre; }
}
