package com.dorlato.padesa.amposta.models;

/**
 * A staff member offered as the new operator of a notice. aviso (the notice code) is not kept;
 * id is the local avisos _id the change is written to.
 */
public class Operador {

    private String codigo = "";
    private String nombre = "";
    private String id = "";

    public Operador(String codigo, String nombre, String aviso, String id)
    {
        this.codigo = codigo;
        this.nombre = nombre;
        this.id = id;
    }

    public String getCodigo() { return codigo; }

    public String getNombre() { return nombre; }

    /**
     * @return the local avisos _id (the 4th constructor argument)
     */
    public String getId() { return id; }
}
